/*
 * Lists sheet masters page by page, 20 rows at a time, filtered by time range, sheet number and
 * operator, and lets the user pick one to introduce. onCreateView binds the views, then reads
 * sheetType from the arguments and runs the first query. selectSheet sends the request through
 * SheetActions. Its callback posts a Message to mHandler, which either replaces masterList or
 * appends to it, depending on currentPage. The refresh, load-more and query actions all share
 * currentPage. Tapping a row fetches that sheet with the introduce flag set, notifies the listener
 * on success and removes this fragment.
 */
package com.taltetro.sheet.WM;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taltetro.adapter.WmSheetMasterAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SheetSelRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.interfaces.OnInstroduceSheetListener;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.PI.PiSheetCreateFrag;
import com.taltetro.sheet.PO.PoSheetCreateFrag;
import com.taltetro.sheet.YH.YhSheetCreateFrag;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.SheetActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;
import com.taltetro.view.XListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks, touches, row taps and XListView refresh and load-more; initialize wires
 * each of these to its view.
 */
public class WmIntroduceSheetFrag extends BaseFragment implements View.OnClickListener,View.OnTouchListener
        , AdapterView.OnItemClickListener, XListView.IXListViewListener{
    private String TAG="WmIntroduceSheetFrag";
    /**
     * Comes from the INTENT_DATA_KEY argument and is sent with each query; addSheetAction also
     * uses it to choose a create screen.
     */
    public int sheetType;
    /**
     * Is set only when sheetType is 5 (SO) or 6 (RI); for any other value it stays null and is
     * sent as null.
     */
    public String transNo;
    private ImageButton mIbBack;
    private TextView mTvQuerySheet;
    private EditText mEtSheetNo;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    private XListView mXLvMaster;
    private DateTimePickerDlg mDateTimePickerDlg;
    private OnInstroduceSheetListener mOnInstroduceSheetListener;
    /**
     * Is sent as the request Index; page 1 replaces the list, and any higher page appends to it.
     */
    private int currentPage = 1; //当前页数
    /**
     * Is replaced by the returned list object on a page-1 success, so the handler passes it to the
     * adapter again each time.
     */
    private List<t_pm_sheet_master> masterList
            = new ArrayList<>();
    private WmSheetMasterAdapter mWmSheetMasterAdapter;

   /**
    * Funnels query results through Messages, so the list and adapter are updated on the thread
    * that owns this handler.
    */
   Handler mHandler =
         new Handler(){
          @Override
          public void handleMessage(Message msg) {
           switch (msg.what){
            //单据查询
            case Constant.Msg.SELECT_PM_SHEET_SUCCESS:
             onLoad();
             List<t_pm_sheet_master> list =
              (List<t_pm_sheet_master>)msg.obj;
             // For example, a refresh loads page 1 and replaces the rows, while a second load-more
             // requests page 3 and appends its rows.
             if (currentPage == 1){
              masterList = list;
             }else{
              masterList.addAll(list);
             }

             mWmSheetMasterAdapter.setDatas(masterList);
             mWmSheetMasterAdapter.notifyDataSetChanged();
             mXLvMaster.setPullLoadEnable(true);
             // Page size is 20, so a page of 13 rows marks the end and disables load-more. A full
             // page of exactly 20 keeps it enabled, and the next empty page then disables it.
             if (list.size() < 20){
              mXLvMaster.setPullLoadEnable(false);
             }
             break;
            // On failure, the handler shows the message, stops both indicators and empties the
            // list.
            case Constant.Msg.SELECT_PM_SHEET_FAILED:
             AlertDialogUtils.show(getContext()
                     ,msg.obj.toString());
             onLoad();
             // The next load-more starts again from page 1 so it fills the emptied list.
             currentPage = 0;
             if (masterList != null){
              masterList.clear();
              mWmSheetMasterAdapter.setDatas(masterList);
              mWmSheetMasterAdapter.notifyDataSetChanged();
             }
             break;
           }
          }
         };


    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before initData, because selectSheet reads the edit texts that
        // initialize fills.
        View view = inflater.inflate(R.layout.frag_instroduce_sheet,container,false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton)view.findViewById(R.id.ib_back);
        mTvQuerySheet = (TextView)view.findViewById(R.id.tv_query_sheet);
        mEtSheetNo = (EditText)view.findViewById(R.id.et_sheet_no);
        mEtStartTime = (EditText)view.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText) view.findViewById(R.id.et_end_time);
        mXLvMaster = (XListView)view.findViewById(R.id.xlv_master);
        // Load-more stays off until the first successful query turns it on.
        mXLvMaster.setPullLoadEnable(false);
        mXLvMaster.setXListViewListener(this);
        // The time fields are filled from the picker, so the soft keyboard is suppressed for them.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard(mEtEndTime);
        mIbBack.setOnClickListener(this);
        mTvQuerySheet.setOnClickListener(this);
        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);
        mXLvMaster.setOnItemClickListener(this);
        // One dialog serves both time fields; setTime rebinds its listener to whichever field was
        // tapped.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);
        // The default range runs from today 08:00 to today 23:59.
        String todayBegin = DateUtil.getToday() + " 08:00";
        String todayEnd = DateUtil.getToday() + " 23:59";
        mEtStartTime.setText(todayBegin);
        mEtEndTime.setText(todayEnd);
        mWmSheetMasterAdapter = new WmSheetMasterAdapter(getContext());
        mWmSheetMasterAdapter.setDatas(masterList);
        mXLvMaster.setAdapter(mWmSheetMasterAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // If the key is absent, sheetType stays 0 and transNo stays null, but the query is still
        // sent.
        if (bundle != null && bundle.containsKey("INTENT_DATA_KEY")) {
            sheetType = bundle.getInt("INTENT_DATA_KEY");
            switch (sheetType){
                case 5:
                    transNo = "SO";
                    break;
                case 6:
                    transNo = "RI";
                    break;
            }
        }
        // The first query uses currentPage 1, so its results replace the empty list.
        selectSheet();
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
       case R.id.ib_back:
        mBaseFragmentListener.remove(this);
        break;
       case R.id.tv_query_sheet:
           // Resetting to page 1 makes the new filter's results replace the current rows instead
           // of being appended.
           currentPage = 1;
        selectSheet();
        break;
          case R.id.tv_add_sheet:
              // Opens a create screen only for sheet types 1, 7 and 8; any other type does
              // nothing.
              addSheetAction();
              break;
      }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            // Acting only on ACTION_UP opens the picker once per tap. Returning false still lets
            // the EditText handle the event itself.
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.et_start_time:
                        setTime(mEtStartTime);
                        break;
                    case R.id.et_end_time:
                        setTime(mEtEndTime);
                        break;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /***
     * 设置时间
     *
     * @param editText
     */
    private void setTime(final EditText editText) {
        // Replacing the listener on every call ensures the chosen time goes to the field tapped
        // last, not an earlier one.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String datetime) {
                if (editText != null) {
                    editText.setText(datetime);
                }
            }
        });
        //显示日期选择窗口
        mDateTimePickerDlg.show();
    }

    /**
     * 查询单据
     */
    private void selectSheet(){
       SheetSelRequest sheetSelRequest = new SheetSelRequest();
       sheetSelRequest.begintime =  mEtStartTime.getText().toString();
       sheetSelRequest.endtime = mEtEndTime.getText().toString();
       sheetSelRequest.sheet_no = mEtSheetNo.getText().toString();
       // The operator id is read from the locally stored system parameters.
       sheetSelRequest.oper_id = DbDao.getSysParms("OperId");
       sheetSelRequest.TransNo = transNo;
       sheetSelRequest.Index = currentPage;
       // This must match the threshold of 20 in the handler, which decides when load-more is
       // disabled.
       sheetSelRequest.Size = 20;
       sheetSelRequest.sheetType = sheetType;
       // The dialog is dismissed in the callback on both success and failure.
       ProgressFragmentUtils.show(getActivity(),"请稍后...");
       SheetActions.shareInstance(getActivity(), mHandler)
       .importSheet(sheetSelRequest, new SheetActions.GeneralQueryListener() {
        @Override
        public void onComplete(boolean result, Object obj) {
         ProgressFragmentUtils.dismiss();
         // On failure, obj carries text; on success it carries the list. The handler relies on
         // this when it casts or calls toString.
         Message msg = new Message();
         if (!result){
          msg.what = Constant.Msg.SELECT_PM_SHEET_FAILED;
          msg.obj = obj.toString();
         }else {
          List<t_pm_sheet_master> list
                  = (List<t_pm_sheet_master>) obj;
          msg.what = Constant.Msg.SELECT_PM_SHEET_SUCCESS;
          msg.obj = list;
         }
         mHandler.sendMessage(msg);
        }
       });
    }

  private void selectWmSheetSingle(
          t_pm_sheet_master tPmSheetMaster){
       SheetSelRequestSingle sheetSelRequestSingle
               = new SheetSelRequestSingle();
       // The sheet is identified by both its number and its branch.
       sheetSelRequestSingle.sheet_no = tPmSheetMaster.sheet_no;
       sheetSelRequestSingle.branch_no = tPmSheetMaster.branch_no;
       // 通用单据引入
      sheetSelRequestSingle.isIntroduce = true;
      // The introducing branch is the local BranchNo system parameter, not the sheet's own branch.
      sheetSelRequestSingle.isIntroduce_branchno = DbDao.getSysParms("BranchNo");
       ProgressFragmentUtils.show(getActivity(),"请稍后...");
       SheetActions.shareInstance(getActivity(), mHandler)
       .selectWmSheetSingle(sheetSelRequestSingle,
              new SheetActions.GeneralQueryListener() {
        @Override
        public void onComplete(boolean result, Object o) {
         ProgressFragmentUtils.dismiss();
         if (!result){
          // On failure, only a dialog is shown and this fragment stays open, so the user can pick
          // again.
          AlertDialogUtils.show(getActivity(), o.toString());
         }else {
          /**
           * 页面跳转
           */
          if (mOnInstroduceSheetListener != null){
              // The listener is optional; the fragment is removed after a successful introduce
              // either way.
              mOnInstroduceSheetListener.OnInstroduceComplete();
          }
          mBaseFragmentListener.remove(WmIntroduceSheetFrag.this);
         }
        }
       });
  }

    private void addSheetAction() {
        BaseFragment baseFragment = null;
        switch (sheetType){
            case 1:
                baseFragment = new YhSheetCreateFrag();
                break;
            case 7:
                baseFragment = new PoSheetCreateFrag();
                break;
            case 8:
                baseFragment = new PiSheetCreateFrag();
                break;
        }
        if (baseFragment != null) {
            // The new screen must get its listener before it is added, or it could not add or
            // remove fragments itself.
            baseFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(baseFragment);
        }
    }

    private void hideKeyBoard(EditText editText){
        // On SDK 10 or lower, disabling the input type blocks the keyboard. Newer versions hide
        // the window's keyboard and call setShowSoftInputOnFocus(false) by reflection, which keeps
        // focus and touch working.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // Failures are only printed, and the field then keeps its default keyboard
                // behaviour.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (masterList != null && masterList.size() > 0){
            // 列表第一行是下拉刷新头
            int index = i -1;
            // For example, position 1 maps to row 0. The header at position 0 gives -1, and a
            // footer position past the last row is ignored.
            if (index >= 0 && index < masterList.size()){
                selectWmSheetSingle(masterList.get(index));
            }
        }
    }

    private  void onLoad() {
        // Both indicators are stopped because this runs after either a refresh or a load-more,
        // whichever started the query.
        mXLvMaster.stopRefresh();
        mXLvMaster.stopLoadMore();
        mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // The rows are cleared at once, so stale data disappears while the page-1 query is
        // running.
        masterList.clear();
        mWmSheetMasterAdapter.notifyDataSetChanged();
        currentPage = 1;
        selectSheet();
    }

    @Override
    public void onLoadMore() {
        // After a failed query currentPage is 0, so this increment requests page 1 again.
        currentPage +=1;
        selectSheet();
    }

    /**
     * This listener is called only after a selected sheet has been introduced successfully.
     */
    public void setOnInstroduceSheetListener(OnInstroduceSheetListener onInstroduceSheetListener) {
        mOnInstroduceSheetListener = onInstroduceSheetListener;
    }
}
