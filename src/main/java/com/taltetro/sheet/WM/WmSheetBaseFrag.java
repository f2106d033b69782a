/*
 * Lists wholesale sheet masters page by page and opens detail or create screens for the sheet kind
 * held in sheetType. The query button, a change of audit radio, pull-to-refresh and load-more each
 * set currentPage and call selectWmSheet. selectWmSheet builds a SheetSelRequest from the filter
 * fields and posts the result to mHandler, where handleMessage replaces or appends masterList and
 * refreshes the adapter. A row tap fetches that one sheet and opens its detail fragment, and the
 * add button opens a create fragment. onCreateView calls the abstract setTransNo before any view
 * setup, so transNo and sheetType can be assigned before setTitle and the queries read them.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.adapter.WmSheetMasterAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SelectWmSheetSingleResponse;
import com.taltetro.data.SheetSelRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.RI.RiSheetCreateFrag;
import com.taltetro.sheet.RI.RiSheetDetailFrag;
import com.taltetro.sheet.SO.SoSheetCreateFrag;
import com.taltetro.sheet.SO.SoSheetDetailFrag;
import com.taltetro.sheet.SS.SsSheetCreateFrag;
import com.taltetro.sheet.SS.SsSheetDetailFrag;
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
 * 批发相关单据主界面：批发订单、批发出库单、批发退货单
 */

public abstract class WmSheetBaseFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {
    private String TAG = "WmSheetBaseFrag";

    /** 列表布局 */
    private XListView mXLvMaster;
    private TextView mTvTitle;
    private ImageButton mIbBack;
    private TextView mTvQuerySheet;
    private EditText mEtSheetNo;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    private RadioGroup mRgAudit;
    private RadioButton mRbNotAudited;
    private RadioButton mRbAudited;
    private RadioButton mRbAll;
    private TextView mTvAddSheet;

    /**
     * One picker dialog serves both time fields; setTime swaps its listener before each show.
     */
    private DateTimePickerDlg mDateTimePickerDlg;

    private WmSheetMasterAdapter mWmSheetMasterAdapter;

    /** 主单 */
    private List<t_pm_sheet_master> masterList = new ArrayList<>();

    /** 参数 */
    private int currentPage = 1; // 当前页码
    public String transNo; // 单据性质
    /**
     * Also sent as request.sheetType. Values 4, 5 and 6 each pick a title, a detail fragment and a
     * create fragment; any other value leaves the title unset and makes row taps and the add
     * button open nothing.
     */
    public int sheetType;

    /**
     * Called once from onCreateView before initialize, so whatever it assigns is in place when
     * setTitle and the queries run.
     */
    public abstract void setTransNo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_wm_sheet_base, container, false);
        setTransNo();
        initialize(v);
        return v;
    }

    /**
     * Query callbacks post here, and handleMessage runs on the looper of the thread that created
     * this Handler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SELECT_PM_SHEET_SUCCESS carries one page of sheet masters, sent by selectWmSheet
                // on success.
                case Constant.Msg.SELECT_PM_SHEET_SUCCESS:
                    onLoad();

                    List<t_pm_sheet_master> list = (List<t_pm_sheet_master>) msg.obj;
                    // Page 1 replaces the list and later pages append to it; for example, rows
                    // 1–20 arrive first and page 2 adds rows 21–40.
                    if (currentPage == 1) {
                        masterList = list;
                    } else {
                        masterList.addAll(list);
                    }
                    mWmSheetMasterAdapter.setDatas(masterList);
                    mWmSheetMasterAdapter.notifyDataSetChanged();

                    // Each request asks for 20 rows, so a shorter page marks the end. For example,
                    // 45 sheets arrive as 20, 20 and 5, and load-more turns off after the third
                    // page.
                    mXLvMaster.setPullLoadEnable(true);
                    // 判断是否还有数据可以加载
                    if (list.size() < 20) {
                        mXLvMaster.setPullLoadEnable(false);
                    }
                    break;

                // SELECT_PM_SHEET_FAILED carries the error text. The list is emptied so rows from
                // the previous filter do not stay on screen under the new one.
                case Constant.Msg.SELECT_PM_SHEET_FAILED:
                    AlertDialogUtils.show(getContext(), msg.obj.toString());
                    onLoad();
                    // After a failure the next query starts at page 1 again, so its result
                    // replaces the list instead of appending.
                    currentPage = 1;
                    mXLvMaster.setPullLoadEnable(false);
                    if (masterList != null) {
                        masterList.clear();
                        mWmSheetMasterAdapter.setDatas(masterList);
                        mWmSheetMasterAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void initialize(View v) {
        mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvQuerySheet = (TextView) v.findViewById(R.id.tv_query_sheet);
        mEtSheetNo = (EditText) v.findViewById(R.id.et_sheet_no);
        mEtStartTime = (EditText) v.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText) v.findViewById(R.id.et_end_time);
        mRgAudit = (RadioGroup) v.findViewById(R.id.rg_audit);
        mRbNotAudited = (RadioButton) v.findViewById(R.id.rb_not_audited);
        mRbAudited = (RadioButton) v.findViewById(R.id.rb_audited);
        mRbAll = (RadioButton) v.findViewById(R.id.rb_all);
        mTvAddSheet = (TextView) v.findViewById(R.id.tv_add_sheet);
        mXLvMaster = (XListView) v.findViewById(R.id.xlv_master);
        // Load-more stays off until the first page arrives; the SELECT_PM_SHEET_SUCCESS branch
        // decides after that.
        mXLvMaster.setPullLoadEnable(false);
        mXLvMaster.setXListViewListener(this);

        mRgAudit.setOnCheckedChangeListener(this);
        // Tapping either time field opens the picker instead of the soft keyboard.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard(mEtEndTime);
        mIbBack.setOnClickListener(this);
        mTvQuerySheet.setOnClickListener(this);
        mTvAddSheet.setOnClickListener(this);
        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);
        mXLvMaster.setOnItemClickListener(this);

        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);

        // The default range runs from 08:00 to 23:59 on the day DateUtil.getToday gives;
        // selectWmSheet parses both fields with the pattern yyyy-MM-dd HH:mm.
        String todayStart = DateUtil.getToday() + " 08:00";
        String todayEnd = DateUtil.getToday() + " 23:59";
        mEtStartTime.setText(todayStart);
        mEtEndTime.setText(todayEnd);

        mWmSheetMasterAdapter = new WmSheetMasterAdapter(getContext());
        // The adapter starts on the empty list, and handleMessage hands it the current list after
        // each result.
        mWmSheetMasterAdapter.setDatas(masterList);
        mXLvMaster.setAdapter(mWmSheetMasterAdapter);
        setTitle();
    }

    private void setTitle() {
        switch (sheetType) {
            case 4:
                mTvTitle.setText("批发订单");
                break;
            case 5:
                mTvTitle.setText("批发出库单");
                break;
            case 6:
                mTvTitle.setText("批发退货单");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_query_sheet:
                // The query button always restarts at page 1, so its results replace the list.
                currentPage = 1;
                selectWmSheet();
                break;
            case R.id.tv_add_sheet:
                addSheetAction();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP opens the picker, so one tap shows it once rather than once on press and
        // again on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final EditText et;
            switch (v.getId()) {
                case R.id.et_start_time:
                    et = mEtStartTime;
                    setTime(et);
                    break;
                case R.id.et_end_time:
                    et = mEtEndTime;
                    setTime(et);
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the EditText still handle the touch itself, for example to take
        // focus.
        return false;
    }

    private void setTime(final EditText et) {
        // The listener is replaced on every call, so the shared dialog writes into whichever field
        // was tapped last.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String date) {
                if (et != null) {
                    et.setText(date);
                }
            }
        });
        mDateTimePickerDlg.show();
    }

    /**
     * 查询批发单据
     */
    private void selectWmSheet() {
        // 预处理
        String startTime = mEtStartTime.getText().toString();
        String endTime = mEtEndTime.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // A result of 1 from compareDate is treated as the start being later than the end.
        // currentPage is stepped back because onLoadMore has already raised it, and onLoad stops
        // the list's spinner.
        if (DateUtil.compareDate(sdf, startTime, endTime) == 1) {
            AlertDialogUtils.show(getActivity(), "开始时间不能比结束时间大！");
            if (currentPage > 1) {
                currentPage--;
            }
            onLoad();
            return;
        }

        SheetSelRequest request = new SheetSelRequest();
        request.begintime = startTime;
        request.endtime = endTime;
        request.sheet_no = mEtSheetNo.getText().toString();
        // The operator id comes from the stored system parameters; both branch fields are sent
        // empty.
        request.oper_id = DbDao.getSysParms("OperId");
        request.branch_no = "";
        request.d_branch_no = "";

        // "0" asks for unaudited sheets and "1" for audited ones; null is sent when All is checked
        // or when no button is checked.
        String approveFalg = null;
        if (mRbNotAudited.isChecked()) {
            approveFalg = "0";
        } else if (mRbAudited.isChecked()) {
            approveFalg = "1";
        } else if (mRbAll.isChecked()) {
            approveFalg = null;
        }
        request.approveFalg = approveFalg;

        request.TransNo = transNo;
        request.DataGrantBranch = "";
        // Index is the page number, starting at 1. The 20 in Size must match the 20 the success
        // branch uses to detect the last page.
        request.Index = currentPage;
        request.Size = 20;
        request.sheetType = sheetType;

        // The progress dialog is dismissed in the callback on both success and failure.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectSheet(request, new SheetActions.GeneralQueryListener() {

            @Override
            public void onComplete(boolean success, Object data) {
                ProgressFragmentUtils.dismiss();

                // Results are posted to mHandler instead of being applied here, so list and
                // adapter changes happen in handleMessage.
                Message msg = new Message();
                if (!success) {
                    msg.what = Constant.Msg.SELECT_PM_SHEET_FAILED;
                    msg.obj = data.toString();
                    mHandler.sendMessage(msg);

                } else {
                    @SuppressWarnings("unchecked")
                    List<t_pm_sheet_master> list = (List<t_pm_sheet_master>) data;

                    msg.what = Constant.Msg.SELECT_PM_SHEET_SUCCESS;
                    msg.obj = list;
                    // 将消息发送到 Handler
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    // 查询单笔接口
    private void selectWmSheetSingle(t_pm_sheet_master sheetMaster) {
        // The sheet number together with the branch number picks out the single sheet.
        SheetSelRequestSingle request = new SheetSelRequestSingle();
        request.sheet_no = sheetMaster.sheet_no;
        request.branch_no = sheetMaster.branch_no;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectWmSheetSingle(request,
                new SheetActions.GeneralQueryListener() {

                    @Override
                    public void onComplete(boolean success, Object data) {
                        ProgressFragmentUtils.dismiss();
                        if (!success) {
                            AlertDialogUtils.show(getActivity(), data.toString());

                        } else {
                            SelectWmSheetSingleResponse single = (SelectWmSheetSingleResponse) data;
                            toDetailAction(single);
                        }
                    }
                });
    }

    /**
     * 根据不同单据类型，处理启动新界面事件
     */
    private void toDetailAction(SelectWmSheetSingleResponse single) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_DATA_KEY", single);

        // Types 4, 5 and 6 map to the Ss, So and Ri detail fragments. Each one gets the response
        // as its arguments and the host activity as its listener, then is pushed through add.
        switch (sheetType) {
            case 4:
                SsSheetDetailFrag ssSheetDetail = new SsSheetDetailFrag();
                ssSheetDetail.setArguments(bundle);
                ssSheetDetail.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(ssSheetDetail);
                break;
            case 5:
                SoSheetDetailFrag soSheetDetail = new SoSheetDetailFrag();
                soSheetDetail.setArguments(bundle);
                soSheetDetail.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(soSheetDetail);
                break;
            case 6:
                RiSheetDetailFrag riSheetDetailFrag = new RiSheetDetailFrag();
                riSheetDetailFrag.setArguments(bundle);
                riSheetDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(riSheetDetailFrag);
                break;
            default:
                break;
        }
    }

    /**
     * 新增单据
     */
    private void addSheetAction() {
        // Same mapping as toDetailAction, but to create fragments, and with no arguments.
        switch (sheetType) {
            case 4:
                SsSheetCreateFrag ssSheetCreateFrag = new SsSheetCreateFrag();
                ssSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(ssSheetCreateFrag);
                break;
            case 5:
                SoSheetCreateFrag soSheetCreateFrag = new SoSheetCreateFrag();
                soSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(soSheetCreateFrag);
                break;
            case 6:
                RiSheetCreateFrag riSheetCreateFrag = new RiSheetCreateFrag();
                riSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(riSheetCreateFrag);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏键盘事件
     */
    private void hideKeyBoard(EditText et) {
        // On API 10 and below the field's input type is cleared. On newer versions the window's
        // soft input is hidden and setShowSoftInputOnFocus(false) is called by reflection.
        // Reflection errors are only printed, and the window setting applies to the whole activity
        // window.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);

        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et, false);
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
     * 选中 listView，触发进入详情界面事件
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // position counts the list header at row 0.
        if (masterList == null || masterList.size() <= 0) {
            return;
        }

        // 第 0 行为列表头部
        if (position > 0 && position - 1 < masterList.size()) {
            // For example, position 1 maps to masterList.get(0); positions beyond the data rows
            // are ignored.
            selectWmSheetSingle(masterList.get(position - 1));
        }
    }

    /**
     * Runs after every result, every failure and every rejected date range, so the pull header and
     * footer stop spinning; it then stamps the refresh time.
     */
    private void onLoad() {
        mXLvMaster.stopRefresh();
        mXLvMaster.stopLoadMore();
        mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // The list is cleared at once, so old rows vanish while page 1 loads.
        masterList.clear();
        mWmSheetMasterAdapter.setDatas(masterList);
        mWmSheetMasterAdapter.notifyDataSetChanged();
        currentPage = 1;
        selectWmSheet();
    }

    @Override
    public void onLoadMore() {
        // Raised before the query runs. selectWmSheet lowers it again if the date range is
        // rejected, and a failed query resets it to 1.
        currentPage++;
        selectWmSheet();
    }

    /**
     * 审核标记变化事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any change of audit filter restarts at page 1.
        currentPage = 1;
        selectWmSheet();
    }
}
