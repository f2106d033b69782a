/*
 * Lists stock-transfer sheet masters for delivery inbound (sheetType 2) or outbound (sheetType 3),
 * and opens create or detail screens for them. A subclass supplies transNo, and the public
 * sheetType field picks the title and which fragment opens. The query button, pull-to-refresh,
 * load-more and the audit radio group all go through selectImSheet. It builds a paged request from
 * the time, number and audit fields and posts the result to mHandler as a message. The handler
 * replaces or appends rows according to currentPage and switches load-more on or off, and tapping
 * a row fetches that single sheet and opens its detail fragment.
 */
package com.taltetro.sheet.IM;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.adapter.ImSheetMasterAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SelectMiSheetSingleResponse;
import com.taltetro.data.SheetSelRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.MI.MiSheetCreateFrag;
import com.taltetro.sheet.MI.MiSheetDetailFrag;
import com.taltetro.sheet.MO.MoSheetCreateFrag;
import com.taltetro.sheet.MO.MoSheetDetailFrag;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 库存转移（入出库）基类
 */
public abstract class ImSheetBaseFrag extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,
        RadioGroup.OnCheckedChangeListener {
    private String TAG = "MiSheetFrag";

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvQuerySheet;
    private EditText mEtSheetNo;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    private RadioGroup mRgAudit;
    private RadioButton mRbNotAudited;
    private RadioButton mRbAudited;
    private RadioButton mRbAll;
    private TextView mTvAddSheet;
    private Button mBtnQuery;
    /**
     * Read by setTitle, addSheetAction, toDetailAction and the list query. Only 2 and 3 have
     * behaviour: other values leave the title as it is and make the add and detail actions do
     * nothing. It must be set before onCreateView, since setTitle reads it there.
     */
    public int sheetType;           // 单据类型
    /**
     * Filled by the subclass in setTransNo, which onCreateView calls before initialize, and copied
     * into every list query as TransNo.
     */
    public String transNo;          // 事务号

    // sheet master
    private XListView mXLvMaster;
    private ImSheetMasterAdapter mImSheetMasterAdapter;
    /**
     * Backing list for the adapter. On a first-page success this field is replaced by the returned
     * list, so later clears and appends act on that list.
     */
    private List<t_pm_sheet_master> imMasterList = new ArrayList<t_pm_sheet_master>();


    private DateTimePickerDlg mDateTimePickerDlg;

   /**
    * 1-based page number sent as Index. Query, refresh and audit changes reset it to 1. Load-more
    * increments it before querying, and a refused or failed query rolls that increment back.
    */
   private int currentPage = 1; // 列表分页页码

    /**
     * 设置事务号
     */
    public abstract void setTransNo();

    /**
     * Whatever setTransNo leaves in transNo is sent with each query, so it runs before initialize.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_im_sheet_base, container, false);
        setTransNo();
        initialize(view);
        return view;
    }

    private void initialize(View parent){
        mIbBack = (ImageButton)parent.findViewById(R.id.ib_back);
        mTvTitle = (TextView)parent.findViewById(R.id.tv_title);
        mTvQuerySheet = (TextView)parent.findViewById(R.id.tv_query_sheet);
        mEtSheetNo = (EditText)parent.findViewById(R.id.et_sheet_no);
        mEtStartTime = (EditText)parent.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText)parent.findViewById(R.id.et_end_time);
        mRgAudit = (RadioGroup)parent.findViewById(R.id.rg_audit);
        mRbNotAudited = (RadioButton)parent.findViewById(R.id.rb_not_audited);
        mRbAudited = (RadioButton)parent.findViewById(R.id.rb_audited);
        mRbAll = (RadioButton)parent.findViewById(R.id.rb_all);
        mTvAddSheet = (TextView)parent.findViewById(R.id.tv_add_sheet);
        mXLvMaster = (XListView) parent.findViewById(R.id.xlv_master);

        // Load-more starts off and is turned on only after a full page of 20 results arrives in
        // mHandler.
        mXLvMaster.setPullLoadEnable(false);
        mXLvMaster.setXListViewListener(this);

        mRgAudit.setOnCheckedChangeListener(this);

        // Keeps the soft keyboard away from the two time fields, which are edited through the
        // picker opened in onTouch.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard(mEtEndTime);

        mIbBack.setOnClickListener(this);
        mTvQuerySheet.setOnClickListener(this);
        mTvAddSheet.setOnClickListener(this);

        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);

        mXLvMaster.setOnItemClickListener(this);

        // One picker instance serves both time fields; setTime swaps its listener for each use.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);
        //初始化时间
        String startTime = DateUtil.getToday() + " 08:00";
        // Default range is today from 08:00 to 23:59. selectImSheet compares both fields using the
        // pattern yyyy-MM-dd HH:mm.
        String endTime = DateUtil.getToday() + " 23:59";
        mEtStartTime.setText(startTime);
        mEtEndTime.setText(endTime);

        mImSheetMasterAdapter = new ImSheetMasterAdapter(getContext());
        // The adapter holds the same list object the fragment fills, so it starts empty until a
        // query returns.
        mImSheetMasterAdapter.setDatas(imMasterList);
        mXLvMaster.setAdapter(mImSheetMasterAdapter);

        setTitle();
    }

    /**
     * 设置标题
     */
    private void setTitle(){
        // Only types 2 (inbound delivery) and 3 (outbound delivery) set a title; any other value
        // keeps the layout's text.
        switch (sheetType){
            case 2:
                mTvTitle.setText("配送入库");
                break;
            case 3:
                mTvTitle.setText("配送出库");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:              // 关闭
                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_query_sheet:       // 查询
                // A new search starts from the first page, so the handler replaces the rows
                // instead of appending.
                currentPage = 1;
                selectImSheet();
                break;
            case R.id.tv_add_sheet:         // 添加单据
                addSheetAction();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The picker opens on ACTION_UP, once per tap. Returning false lets the EditText still
        // handle the touch itself.
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:

                switch (v.getId()){
                    case R.id.et_start_time:         // 开始时间
                        setTime(mEtStartTime);
                        break;
                    case R.id.et_end_time:           // 结束时间
                        setTime(mEtEndTime);
                        break;
                }
                break;
        }
        return false;
    }

    private void setTime(final EditText et){
        // The listener is replaced on every call, so the chosen value goes to whichever field was
        // tapped last.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String dateTime) {
                if(null != et){
                    et.setText(dateTime);
                }
            }
        });
        mDateTimePickerDlg.show();
    }

    /**
     * 查询库存转移单
     */
    private void selectImSheet(){
        String strStart = mEtStartTime.getText().toString();
        String strEnd = mEtEndTime.getText().toString();
        int result = DateUtil.compareDate(new SimpleDateFormat("yyyy-MM-dd HH:mm"), strStart, strEnd);
        // A result of 1 is treated as start later than end. The query is refused, onLoad stops any
        // refresh or load-more spinner, and the page increment from onLoadMore is undone so the
        // next load asks for the same page.
        if(1 == result){
            AlertDialogUtils.show(getActivity(), "开始时间不能比结束时间大！");
            onLoad();
            if(currentPage > 1){
                currentPage--;
            }
            return;
        }

        SheetSelRequest request = new SheetSelRequest();
        request.begintime = strStart;
        request.endtime = strEnd;
        request.sheet_no = mEtSheetNo.getText().toString();
        // The operator id comes from the local system parameters; both branch filters are sent
        // empty.
        request.oper_id = DbDao.getSysParms("OperId");
        request.branch_no = "";
        request.d_branch_no = "";

        // approveFalg stays null when All is checked, so no audit filter is sent; "0" selects
        // unaudited and "1" audited sheets.
        String audit = null;
        if(mRbNotAudited.isChecked()){           // 没审核
            audit = "0";
        }else if(mRbAudited.isChecked()){        // 审核
            audit = "1";
        }else if(mRbAll.isChecked()){

        }
        request.approveFalg = audit;
        request.TransNo = transNo;
        request.DataGrantBranch = "";
        request.Index = currentPage;
        // Page size 20 must agree with the size check in mHandler that decides whether more pages
        // can be loaded.
        request.Size = 20;
        request.sheetType = sheetType;

        // The progress dialog is dismissed in the callback for both outcomes.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        // The result is passed to mHandler so list changes run on the handler's thread. Codes
        // SELECT_MI_SHEET_SUCCESS and SELECT_MI_SHEET_FAILED must match the cases in handleMessage.
        SheetActions.shareInstance(getActivity(), mHandler).selectSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object object) {
                ProgressFragmentUtils.dismiss();
                Message msg = new Message();
                if(!success){
                    msg.what = Constant.Msg.SELECT_MI_SHEET_FAILED;
                    msg.obj = object.toString();
                }else{
                    // On success the object is cast to a list of masters; the handler then appends
                    // or replaces according to currentPage.
                    List<t_pm_sheet_master> result = (List<t_pm_sheet_master>) object;
                    msg.what = Constant.Msg.SELECT_MI_SHEET_SUCCESS;
                    msg.obj = result;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 查询一个库存转移单
     */
    private void selectImSheetSingle(final t_pm_sheet_master master){
        SheetSelRequestSingle requestSingle = new SheetSelRequestSingle();
        // Only the sheet number and branch identify the sheet for the single-sheet query.
        requestSingle.sheet_no = master.sheet_no;
        requestSingle.branch_no = master.branch_no;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectImSheetSingle(requestSingle, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object object) {
                ProgressFragmentUtils.dismiss();
                // Failures are shown straight from the callback; a success opens the detail
                // fragment for the current sheetType.
                if(!success){
                    AlertDialogUtils.show(getActivity(), object.toString());
                } else {
                    SelectMiSheetSingleResponse response = (SelectMiSheetSingleResponse) object;
                    toDetailAction(response);
                }
            }
        });
    }

    /**
     * 跳转到单据详情
     */
    private void toDetailAction(SelectMiSheetSingleResponse response){
        Bundle bundle = new Bundle();
        // The whole response travels under INTENT_DATA_KEY. Type 2 opens the inbound detail
        // fragment, type 3 the outbound one, and other types do nothing.
        bundle.putSerializable("INTENT_DATA_KEY", response);
        switch (sheetType){
            case 2:
                // 配送入库
                MiSheetDetailFrag detailFrag = new MiSheetDetailFrag();
                detailFrag.setArguments(bundle);
                // The new fragment gets the hosting activity as its listener before it is added,
                // so it can add or remove fragments itself.
                detailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(detailFrag);
                break;
            case 3:
                // 配送出库
                MoSheetDetailFrag moSheetDetailFrag = new MoSheetDetailFrag();
                moSheetDetailFrag.setArguments(bundle);
                moSheetDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(moSheetDetailFrag);
                break;
        }
    }

    /**
     * 添加单据处理
     */
    private void addSheetAction(){
        // Opens an empty create screen for the same sheet type; unlike the detail path, no
        // arguments are passed.
        switch (sheetType){
            case 2:
                // 配送入库
                MiSheetCreateFrag frag = new MiSheetCreateFrag();
                frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(frag);
                break;
            case 3:
                // 配送出库
                MoSheetCreateFrag moSheetCreateFrag = new MoSheetCreateFrag();
                moSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(moSheetCreateFrag);
                break;
        }
    }

    /**
     * 实现隐藏键盘功能，实现不同api，不同的方式
     * @param edittext
     */
    private void hideKeyBoard(EditText edittext) {
        // API level 10 and below only lose the keyboard by dropping the input type. Newer levels
        // hide it for the whole window and call setShowSoftInputOnFocus(false) through reflection;
        // if that call fails, the stack trace is printed and the field keeps its normal input
        // type.
        if (Build.VERSION.SDK_INT <= 10) {
            edittext.setInputType(InputType.TYPE_NULL);
        }else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edittext, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Runs on the thread that built this fragment. It receives SELECT_MI_SHEET_SUCCESS with a page
     * of masters or SELECT_MI_SHEET_FAILED with an error text.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Constant.Msg.SELECT_MI_SHEET_SUCCESS:                 // 查询成功
                    onLoad();
                    List<t_pm_sheet_master> result = (List<t_pm_sheet_master>) msg.obj;
                    // Page 1 replaces the list reference with the result, and later pages append
                    // to it. For example, pages of 20 and 7 rows give 27 rows.
                    if(currentPage == 1){
                        imMasterList = result;
                    } else {
                        imMasterList.addAll(result);
                    }
                    mImSheetMasterAdapter.setDatas(imMasterList);
                    mImSheetMasterAdapter.notifyDataSetChanged();

                    // 如果加载的list数量小于请求的数量， 就不加载更多了
                    mXLvMaster.setPullLoadEnable(true);
                    // Load-more is enabled, then disabled again when the page holds fewer than 20
                    // rows. A page of exactly 20 leaves it on even if no rows follow.
                    if(result.size() < 20){
                        mXLvMaster.setPullLoadEnable(false);
                    }
                    break;
                case Constant.Msg.SELECT_MI_SHEET_FAILED:              // 操作失败
                    AlertDialogUtils.show(getContext(), msg.obj.toString());
                    onLoad();

                    // 查询不出结果时，也需要将以前的结果清空
                    if(currentPage > 1){
                        currentPage--;
                    } else if(null != imMasterList){
                        imMasterList.clear();
                        mImSheetMasterAdapter.setDatas(imMasterList);
                        mImSheetMasterAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(null != imMasterList && imMasterList.size() > 0) {
            // Position 0 maps to no row: position 1 selects imMasterList index 0, and positions
            // past the end are ignored.
            int j = position - 1;
            if (j >= 0 && j < imMasterList.size()) {
                selectImSheetSingle(imMasterList.get(j));
            }
        }
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the refresh time. It runs on
     * every outcome, including a query refused for its time range.
     */
    private void onLoad() {
        // 停止加载数据
        mXLvMaster.stopRefresh();
        mXLvMaster.stopLoadMore();

        mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // Rows are cleared and shown empty at once, before the first page is fetched again.
        imMasterList.clear();
        mImSheetMasterAdapter.notifyDataSetChanged();
        currentPage = 1;
        selectImSheet();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the query; selectImSheet and the failure case in mHandler
        // step it back if the load does not succeed.
        currentPage++;
        selectImSheet();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changing the audit filter reruns the search from page 1 with the current field values.
        currentPage = 1;
        selectImSheet();
    }
}
