/*
 * Lets the user search sheets by number and time range, page through the results 20 at a time, and
 * tap one to import it. selectSheet builds a request from the input fields and sends it through
 * SheetActions. Its callback posts a message to mHandler, which merges the returned page into
 * masterList and refreshes the adapter. Tapping a row calls selectPmSheetSingle, which on success
 * notifies the registered listener and removes this fragment. currentPage is shared paging state:
 * a new query or a refresh sets it to 1, load-more increments it, and a failure sets it to 0.
 * sheetType and transNo are read from the arguments before the adapter is built.
 */
package com.taltetro.sheet.PM;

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

import com.taltetro.adapter.PmSheetMasterAdapter;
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

public class PmIntroduceSheetFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private String TAG = "PmIntroduceSheetFrag";
    private ImageButton mIbBack;
    private EditText mEtSheetNo;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    private TextView mTvQuerySheet;
    private XListView mXLvMaster;
    private DateTimePickerDlg mDateTimePickerDlg;

    /**
     * Rows of every page loaded so far, in order; row positions in the list view are one higher
     * than indexes here.
     */
    private List<t_pm_sheet_master> masterList = new ArrayList<t_pm_sheet_master>();
    private PmSheetMasterAdapter mPmSheetMasterAdapter;
    /**
     * One-based index of the page most recently requested.
     */
    private int currentPage = 1;
    public int sheetType;
    public String transNo;

    private OnInstroduceSheetListener mOnInstroduceSheetListener;

    /**
     * Receives the results that selectSheet's callback posts, so list and adapter updates are made
     * from this handler.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.SELECT_PM_SHEET_SUCCESS:
                    onLoad();
                    List<t_pm_sheet_master> masters = (List<t_pm_sheet_master>) msg.obj;
                    // A first page replaces the list object with the returned one, so later pages
                    // are appended to that list.
                    if (currentPage == 1){
                        masterList = masters;
                    }else {
                        masterList.addAll(masters);
                    }

                    mPmSheetMasterAdapter.setDatas(masterList);
                    mPmSheetMasterAdapter.notifyDataSetChanged();
                    mXLvMaster.setPullLoadEnable(true);
                    // The page size is 20, so a shorter page means the end was reached; for
                    // example, 13 rows turn load-more off and 20 leave it on.
                    if (masters.size() < 20){
                        mXLvMaster.setPullLoadEnable(false);
                    }
                    break;
                // On failure the message is shown and rows already shown are cleared; paging
                // restarts from page 1.
                case Constant.Msg.SELECT_PM_SHEET_FAILED:
                    AlertDialogUtils.show(getContext(), msg.obj.toString());
                    onLoad();
                    // The list is emptied below, so the next load-more starts again from page 1.
                    currentPage = 0;
                    if (masterList != null){
                        masterList.clear();
                        mPmSheetMasterAdapter.setDatas(masterList);
                        mPmSheetMasterAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_instroduce_sheet, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvQuerySheet = (TextView) view.findViewById(R.id.tv_query_sheet);
        mEtSheetNo = (EditText) view.findViewById(R.id.et_sheet_no);
        mEtStartTime = (EditText) view.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText) view.findViewById(R.id.et_end_time);
        mXLvMaster = (XListView) view.findViewById(R.id.xlv_master);
        // Load-more stays off until a successful page shows that more rows may exist.
        mXLvMaster.setPullLoadEnable(false);
        mXLvMaster.setXListViewListener(this);

        // The time fields are filled from the picker dialog, so the soft keyboard is kept from
        // opening on them.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard(mEtEndTime);

        mIbBack.setOnClickListener(this);
        mTvQuerySheet.setOnClickListener(this);
        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);
        mXLvMaster.setOnItemClickListener(this);



        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);

        // Default range is today from 08:00 to 23:59.
        String startTime = DateUtil.getToday()+" 08:00";
        String endTime = DateUtil.getToday()+" 23:59";
        mEtStartTime.setText(startTime);
        mEtEndTime.setText(endTime);



        Bundle bundle = getArguments();
        if (bundle!=null){
            // Maps the type to its code: 1 gives "YH", 7 gives "PO", 8 gives "PI"; without the
            // key, or with any other value, sheetType and transNo keep whatever values they
            // already had.
            if (bundle.containsKey("INTENT_DATA_KEY")){
                sheetType = bundle.getInt("INTENT_DATA_KEY");
                switch (sheetType){
                    case 1:
                        transNo = "YH";
                        break;
                    case 7:
                        transNo = "PO";
                        break;
                    case 8:
                        transNo = "PI";
                        break;
                }
            }
        }
        // Created after sheetType is read, because the adapter takes the type at construction.
        mPmSheetMasterAdapter = new PmSheetMasterAdapter(getContext(), sheetType);
        mPmSheetMasterAdapter.setDatas(masterList);
        mXLvMaster.setAdapter(mPmSheetMasterAdapter);
    }


    private void initData() {
        // Runs the first query as soon as the view exists, using the default time range.
        selectSheet();
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_add_sheet:
                addSheetAction();
                break;
            case R.id.tv_query_sheet:
                // A new search starts over from the first page, and the success handler then
                // replaces the list.
                currentPage = 1;
                selectSheet();
                break;

        }
    }




    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Opens the picker only on finger release; returning false lets the field still handle the
        // touch normally.
        if(event.getAction()==MotionEvent.ACTION_UP){
            switch (v.getId()){
                case R.id.et_start_time:
                    setTime(mEtStartTime);
                    break;
                case R.id.et_end_time:
                    setTime(mEtEndTime);
                    break;

            }
        }
        return false;
    }

    private void setTime(final EditText et){
        // One dialog is shared by both fields, so the listener is replaced on each call to write
        // into the field that was touched.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String dateTime) {
                if (et != null){
                    et.setText(dateTime);
                }
            }
        });

        mDateTimePickerDlg.show();
    }



    private void selectSheet(){
        SheetSelRequest sheetSelRequest = new SheetSelRequest();
        sheetSelRequest.begintime = mEtStartTime.getText().toString() ;
        sheetSelRequest.endtime = mEtEndTime.getText().toString();
        sheetSelRequest.sheet_no = mEtSheetNo.getText().toString();
        // The operator id comes from the stored system parameter "OperId".
        sheetSelRequest.oper_id = DbDao.getSysParms("OperId");
        sheetSelRequest.TransNo = transNo;
        sheetSelRequest.Index = currentPage;
        // Must match the 20 that the success handler compares against to decide whether load-more
        // stays on.
        sheetSelRequest.Size = 20;
        sheetSelRequest.sheetType = sheetType;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).importSheet(sheetSelRequest, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                ProgressFragmentUtils.dismiss();
                // The result goes through mHandler rather than updating the list here; on failure,
                // the result's text becomes the message shown to the user.
                Message msg =  new Message();
                if (!isSuccess) {
                    msg.what = Constant.Msg.SELECT_PM_SHEET_FAILED;
                    msg.obj = object.toString();
                }else {
                    List<t_pm_sheet_master> masters = (List<t_pm_sheet_master>)object;
                    msg.what = Constant.Msg.SELECT_PM_SHEET_SUCCESS;
                    msg.obj = masters;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    private void selectPmSheetSingle(t_pm_sheet_master t_pm_sheet_master){
        // Only the sheet number and branch are sent; isIntroduce marks the request as an import.
        SheetSelRequestSingle sheetSelRequest = new SheetSelRequestSingle();
        sheetSelRequest.sheet_no = t_pm_sheet_master.sheet_no;
        sheetSelRequest.branch_no = t_pm_sheet_master.branch_no;
        sheetSelRequest.isIntroduce = true;
        sheetSelRequest.sheetType = sheetType;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectPmSheetSingle(sheetSelRequest, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                ProgressFragmentUtils.dismiss();
                // On failure the fragment stays open with an alert; on success the listener is
                // told first, then the fragment removes itself.
                if (!isSuccess) {
                    AlertDialogUtils.show(getActivity(), object.toString());
                }else {
                    if (mOnInstroduceSheetListener != null){
                        mOnInstroduceSheetListener.OnInstroduceComplete();
                    }
                    mBaseFragmentListener.remove(PmIntroduceSheetFrag.this);
                }
            }
        });
    }


    private void addSheetAction(){
        switch (sheetType) {
            case 1:
                YhSheetCreateFrag yhSheetCreateFrag = new YhSheetCreateFrag();
                // Each new screen gets the base activity as its listener before being added; a
                // sheetType other than 1, 7 or 8 adds nothing.
                yhSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(yhSheetCreateFrag);
                break;
            case 7:
                PoSheetCreateFrag poSheetCreateFrag = new PoSheetCreateFrag();
                poSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(poSheetCreateFrag);
                break;
            case 8:
                PiSheetCreateFrag piSheetCreateFrag = new PiSheetCreateFrag();
                piSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(piSheetCreateFrag);
                break;

        }
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard(EditText editText) {
        // On SDK 10 and below, clearing the input type stops the keyboard; newer versions hide the
        // keyboard for the whole window and also turn off keyboard-on-focus for this field.
        if(Build.VERSION.SDK_INT <= 10){
            editText.setInputType(InputType.TYPE_NULL);
        }else {

            this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Called through reflection, so if the method is missing the NoSuchMethodException is
            // caught and only printed, and the field keeps its default behaviour.
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (masterList == null || masterList.size() <= 0 || position - 1 < 0 || position - 1 >= masterList.size()) {
            return;
        }
        // Row position 3, for example, selects masterList index 2.
        selectPmSheetSingle(masterList.get(position - 1));
    }

    /**
     * Ends any pull-refresh or load-more spinner and stamps the refresh time; called on both
     * success and failure.
     */
    private void onLoad() {
        mXLvMaster.stopRefresh();
        mXLvMaster.stopLoadMore();
        mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
    }


    @Override
    public void onRefresh() {
        // Clears the rows at once so stale data is not shown while page 1 reloads.
        masterList.clear();
        mPmSheetMasterAdapter.notifyDataSetChanged();
        currentPage = 1;
        selectSheet();
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request, so after page 1 this asks for page 2, which
        // the handler appends.
        currentPage++;
        selectSheet();
    }

    /**
     * The listener is called once a sheet has been imported successfully, just before this
     * fragment removes itself.
     */
    public void setOnInstroduceSheetListener(OnInstroduceSheetListener onInstroduceSheetListener) {
        mOnInstroduceSheetListener = onInstroduceSheetListener;
    }



}
