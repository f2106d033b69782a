/*
 * Shows a pull-to-refresh list of sheets matching a sheet number and a time range, fetched 20 per
 * page, and imports the row the user taps. initData reads the sheet type from the arguments, maps
 * it to a transaction code and runs the first query. selectSheet sends a request built from the
 * form and currentPage, and its callback posts the result to mHandler, which replaces or extends
 * the list depending on currentPage. Tapping a row fetches that one sheet, and on success notifies
 * the listener and removes this fragment. currentPage is shared by the query button, refresh,
 * load-more and the handler.
 */
package com.taltetro.sheet.IM;

import android.annotation.SuppressLint;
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
import com.taltetro.util.Loger;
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
 * 单据引入
 */
public class ImIntroduceSheetFrag extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private String TAG = "ImIntroduceSheetFrag";
    private ImageButton mIbBack;
    private TextView mTvQuerySheet;
    private EditText mEtSheetNo, mEtStartTime, mEtEndTime;
    private DateTimePickerDlg mDateTimePickerDlg;
    private XListView mXLvMaster;
    private WmSheetMasterAdapter mWmSheetMasterAdapter;
    /**
     * On page 1 this field is replaced by the list delivered in the result message, and later
     * pages are appended to that same list.
     */
    private List<t_pm_sheet_master> masterList = new ArrayList<>();
    /**
     * 1-based page index sent as Index; reset to 1 by the query button and refresh, incremented by
     * load-more, and set to 0 after a failed query.
     */
    private int currentPage = 1;
    private OnInstroduceSheetListener mOnInstroduceSheetListener;
    /**
     * "MI" for sheet type 2, "MO" for type 3, otherwise left as it was; sent as TransNo in every
     * query.
     */
    public String transNo;
    public int sheetType;

    /**
     * A handler built with no looper argument is tied to the creating thread's looper, so list and
     * adapter updates run there rather than on whatever thread runs the query callback.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.SELECT_PM_SHEET_SUCCESS:
                    onLoad();
                    List<t_pm_sheet_master> list = (List<t_pm_sheet_master>) msg.obj;
                    // Example: after a failure sets currentPage to 0, load-more raises it to 1, so
                    // the new result replaces the list instead of being appended.
                    if (currentPage == 1) {
                        masterList = list;
                    } else {
                        masterList.addAll(list);
                    }
                    mWmSheetMasterAdapter.setDatas(masterList);
                    mWmSheetMasterAdapter.notifyDataSetChanged();

                    // Re-enabled on every success, then turned off again when a page comes back
                    // short. Example: page 2 returning 13 rows takes the list from 20 to 33 and
                    // hides load-more; a page of exactly 20 leaves it on.
                    mXLvMaster.setPullLoadEnable(true);

                    if (list.size() < 20) {
                        mXLvMaster.setPullLoadEnable(false);
                    }
                    break;
                case Constant.Msg.SELECT_PM_SHEET_FAILED:
                    // msg.obj here is the string selectSheet built from the failure object.
                    AlertDialogUtils.show(getContext(), msg.obj.toString());
                    onLoad();
                    // The list is emptied below, so the next load-more starts again from page 1.
                    currentPage = 0;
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_instroduce_sheet,
                container, false);
        initialize(rootView);
        initData();
        return rootView;
    }

    private void initialize(View rootView) {
        mIbBack = (ImageButton) rootView.findViewById(R.id.ib_back);
        mTvQuerySheet = (TextView) rootView.findViewById(R.id.tv_query_sheet);
        mEtSheetNo = (EditText) rootView.findViewById(R.id.et_sheet_no);
        mEtStartTime = (EditText) rootView.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText) rootView.findViewById(R.id.et_end_time);
        mXLvMaster = (XListView) rootView.findViewById(R.id.xlv_master);
        // Load-more stays off until a result arrives with a full page.
        mXLvMaster.setPullLoadEnable(false);
        mXLvMaster.setXListViewListener(this);
        // Both time fields are filled through the date picker on touch, so the soft keyboard is
        // kept from opening for them.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard(mEtEndTime);
        mIbBack.setOnClickListener(this);
        mTvQuerySheet.setOnClickListener(this);
        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);
        mXLvMaster.setOnItemClickListener(this);

        // One picker serves both time fields; setTime rebinds its callback each time it opens.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);

        // Default query window is today from 08:00 to 23:59.
        String startTime = DateUtil.getToday() + " 08:00";
        String endTime = DateUtil.getToday() + " 23:59";

        mEtStartTime.setText(startTime);
        mEtEndTime.setText(endTime);

        mWmSheetMasterAdapter = new WmSheetMasterAdapter(getContext());
        mWmSheetMasterAdapter.setDatas(masterList);
        mXLvMaster.setAdapter(mWmSheetMasterAdapter);

    }

    /**
     * Reads the sheet type under "INTENT_DATA_KEY"; without that key, sheetType and transNo keep
     * their current values.
     */
    private void initData() {
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("INTENT_DATA_KEY")) {
            sheetType = extras.getInt("INTENT_DATA_KEY");
            switch (sheetType) {
                case 2:
                    transNo = "MI";
                    break;
                case 3:
                    transNo = "MO";
                    break;
            }
        }

        // The null check keeps a missing transNo from throwing; the comparison ignores case.
        if (transNo != null && transNo.equalsIgnoreCase("MO"))
            mWmSheetMasterAdapter.setMO(true);
        else
            mWmSheetMasterAdapter.setMO(false);

        // The first query asks for page 1, since currentPage starts at 1.
        selectSheet();
    }

    @Override
    public synchronized void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_query_sheet:
                // Resetting to page 1 makes the handler replace the list rather than append to it.
                currentPage = 1;
                selectSheet();
                break;
            case R.id.tv_add_sheet:
                addSheetAction();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts, so one tap opens the picker once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int id = v.getId();
            switch (id) {
                case R.id.et_start_time:
                    setTime(mEtStartTime);
                    break;
                case R.id.et_end_time:
                    setTime(mEtEndTime);
                    break;
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    private void setTime(final EditText et) {
        // The callback is replaced on each call so the chosen date goes into the field touched
        // last.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String finalDate) {
                if (et != null)
                    et.setText(finalDate);
            }
        });
        mDateTimePickerDlg.show();
    }

    /**
     * 单据查询
     */
    private void selectSheet() {
        SheetSelRequest sheetSelRequest = new SheetSelRequest();
        // Values go to the server exactly as typed, with no format check.
        sheetSelRequest.begintime = mEtStartTime.getText().toString();
        sheetSelRequest.endtime = mEtEndTime.getText().toString();
        sheetSelRequest.sheet_no = mEtSheetNo.getText().toString();
        sheetSelRequest.oper_id = DbDao.getSysParms("OperId");
        sheetSelRequest.TransNo = transNo;
        sheetSelRequest.Index = currentPage;
        // The page size must stay in step with the short-page test in mHandler, which also uses
        // 20.
        sheetSelRequest.Size = 20;
        sheetSelRequest.sheetType = sheetType;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // The progress dialog is closed in the callback, and the result is handed to mHandler
        // instead of touching views here.
        SheetActions.shareInstance(getActivity(), mHandler).importSheet(sheetSelRequest, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object object) {
                ProgressFragmentUtils.dismiss();
                Message message = new Message();
                if (!result) {
                    message.what = Constant.Msg.SELECT_PM_SHEET_FAILED;
                    // On failure the returned object is turned into text for the alert.
                    message.obj = object.toString();
                } else {
                    List<t_pm_sheet_master> list = (List<t_pm_sheet_master>) object;
                    message.what = Constant.Msg.SELECT_PM_SHEET_SUCCESS;
                    message.obj = list;
                }
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 单据查询(单张)
     */
    private void selectPmSheetSingle(t_pm_sheet_master single_master) {
        // Used for sheet type 3: asks for the tapped sheet by its number and branch, flagged as an
        // import into this device's branch. On success the listener is told and this fragment is
        // removed; on failure an alert shows and the fragment stays.
        SheetSelRequestSingle sheetSelRequestSingle = new SheetSelRequestSingle();
        sheetSelRequestSingle.sheet_no = single_master.sheet_no;
        sheetSelRequestSingle.branch_no = single_master.branch_no;
        sheetSelRequestSingle.isIntroduce = true;
        sheetSelRequestSingle.isIntroduce_branchno = DbDao.getSysParms("BranchNo");
        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        SheetActions.shareInstance(getActivity(), mHandler).selectImSheetSingle(sheetSelRequestSingle, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object object) {
                ProgressFragmentUtils.dismiss();
                Loger.e(TAG, "selectPmSheetSingle-result = " + result);
                if (!result) {
                    AlertDialogUtils.show(getActivity(), object.toString());
                    return;
                } else {
                    if (mOnInstroduceSheetListener != null)
                        mOnInstroduceSheetListener.OnInstroduceComplete();
                    mBaseFragmentListener.remove(ImIntroduceSheetFrag.this);
                }
            }
        });
    }

    /**
     * 单据查询(单张)
     */
    private void selectImSheetSingle(t_pm_sheet_master single_master) {
        // Used for sheet type 2: sends the same single-sheet request and handles the outcome the
        // same way as selectPmSheetSingle, without the log line.
        SheetSelRequestSingle sheetSelRequestSingle = new SheetSelRequestSingle();
        sheetSelRequestSingle.sheet_no = single_master.sheet_no;
        sheetSelRequestSingle.branch_no = single_master.branch_no;
        sheetSelRequestSingle.isIntroduce = true;
        sheetSelRequestSingle.isIntroduce_branchno = DbDao.getSysParms("BranchNo");
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectImSheetSingle(sheetSelRequestSingle, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object object) {
                ProgressFragmentUtils.dismiss();
                if (!result) {
                    AlertDialogUtils.show(getActivity(), object.toString());
                    return;
                } else {
                    if (mOnInstroduceSheetListener != null)
                        mOnInstroduceSheetListener.OnInstroduceComplete();
                    mBaseFragmentListener.remove(ImIntroduceSheetFrag.this);
                }
            }
        });
    }

    /**
     * 转入新增单据
     */
    private void addSheetAction() {
        // Sheet types 8, 7 and 1 open the matching create screen, each given the base activity as
        // its listener before being added. Any other type does nothing.
        switch (sheetType) {
            case 8:
                PiSheetCreateFrag piSheetCreateFrag = new PiSheetCreateFrag();
                piSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(piSheetCreateFrag);
                break;
            case 7:
                PoSheetCreateFrag poSheetCreateFrag = new PoSheetCreateFrag();
                poSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(poSheetCreateFrag);
                break;
            case 1:
                YhSheetCreateFrag yhSheetCreateFrag = new YhSheetCreateFrag();
                yhSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(yhSheetCreateFrag);
                break;
        }

    }

    /**
     * On API 10 and below the field takes no text input at all. Newer levels hide the window's
     * soft input and call setShowSoftInputOnFocus(false) by reflection. If that method is missing
     * or the call fails, the exception is printed and only the window-level hiding applies.
     */
    @SuppressLint("NewApi")
    private void hideKeyBoard(EditText et) {
        // 禁止系统键盘弹出
        if (Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(et, false);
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
        if (masterList != null && masterList.size() > 0 && position >= 1 && position - 1 < masterList.size()) {
            t_pm_sheet_master immaster = masterList.get(position - 1);
            // Sheet types other than 2 and 3 ignore the tap.
            switch (sheetType) {
                case 3:
                    selectPmSheetSingle(immaster);
                    break;
                case 2:
                    selectImSheetSingle(immaster);
                    break;
            }
        }
    }

    /**
     * Stops both the refresh and load-more indicators, whichever one started the query, and stamps
     * the refresh time.
     */
    private void onLoad() {
        mXLvMaster.stopRefresh();
        mXLvMaster.stopLoadMore();
        mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // Clearing first makes stale rows disappear while the new query runs; page 1 makes the
        // handler replace the list.
        masterList.clear();
        mWmSheetMasterAdapter.notifyDataSetChanged();
        currentPage = 1;
        selectSheet();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the query; on failure the handler resets it to 0.
        currentPage++;
        selectSheet();
    }

    /**
     * The listener is told when a tapped sheet has been imported; it may be left null.
     */
    public void setOnInstroduceSheetListener(OnInstroduceSheetListener listener) {
        mOnInstroduceSheetListener = listener;
    }
}
