/*
 * Shows sales and receipt totals plus a payment breakdown for a start and end time. Each query
 * sends isBranch, which comes from the IS_BRANCH_KEY argument and is N by default, together with
 * the stored branch and operator ids. initData reads the arguments, fills today's 08:00 to 23:59
 * window and runs querySaleDaySummary, and choosing a new time in setTime runs it again at once.
 * The query callback posts to mHandler, which hands the result to showSaleDaySummary to fill the
 * totals and the list. Tapping either total opens a detail fragment with the same time texts and
 * isBranch value.
 */
package com.taltetro.frags;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.PayDetailAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.PayDetail;
import com.taltetro.data.SaleDaySummaryResponse;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售汇总
 */
public class SaleQueryFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = "SaleQueryFrag";
    private ImageButton mIbBack;
    private TextView mTvTitle;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    private RelativeLayout mRlTodaySale;
    private RelativeLayout mRlTodayReceive;
    private TextView mTvTodaySale;
    private TextView mTvTodayReceive;
    private ListView mLvPayDetail;
    /**
     * Read from IS_LEFT_MENU_IN_KEY; it decides whether back returns to the main page through the
     * activity or removes this fragment.
     */
    private boolean isLeftMenuIn;
    private DateTimePickerDlg mDateTimePickerDlg;

    private PayDetailAdapter payDetailAdapter;

    /**
     * Data for payDetailAdapter; showSaleDaySummary either swaps it for the response's list or
     * empties it.
     */
    private List<PayDetail> payDetails = new ArrayList<>();
    /**
     * Sent as the isBranch query parameter and passed on to both detail fragments. Only Y,
     * compared ignoring case, changes the title.
     */
    private String isBranch = "N";

    public SaleQueryFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_query_sale, container, false);
        // initialize must come first, because initData writes the title and time fields and starts
        // the first query.
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mEtStartTime = (EditText) view.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText) view.findViewById(R.id.et_end_time);

        // Both time fields are made keyboard-less before their touch listeners are set, so a tap
        // opens the picker rather than the soft keyboard.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard(mEtEndTime);

        mRlTodaySale = (RelativeLayout) view.findViewById(R.id.rl_today_sale);
        mRlTodayReceive = (RelativeLayout) view.findViewById(R.id.rl_today_receive);
        mTvTodaySale = (TextView) view.findViewById(R.id.tv_today_sale);
        mTvTodayReceive = (TextView) view.findViewById(R.id.tv_totay_receive);
        mLvPayDetail = (ListView) view.findViewById(R.id.lv_pay_detail);

        mIbBack.setOnClickListener(this);
        mRlTodaySale.setOnClickListener(this);
        mRlTodayReceive.setOnClickListener(this);
        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);

        // Shared by both time fields; setTime replaces its listener on each open.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);

        payDetailAdapter = new PayDetailAdapter(getActivity());
        payDetailAdapter.setDatas(payDetails);
        mLvPayDetail.setAdapter(payDetailAdapter);
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("IS_LEFT_MENU_IN_KEY")) {
                isLeftMenuIn = bundle.getBoolean("IS_LEFT_MENU_IN_KEY");
            }

            if (bundle.containsKey("IS_BRANCH_KEY")) {
                isBranch = bundle.getString("IS_BRANCH_KEY");
                if (isBranch.equalsIgnoreCase("Y")) {
                    mTvTitle.setText("门店销售");
                }
            }
        }
        // The default window is today 08:00 to 23:59. It is written to the fields and queried
        // right away, so the screen opens with today's figures.
        String startTime = DateUtil.getToday() + " 08:00";
        String endTime = DateUtil.getToday() + " 23:59";

        mEtStartTime.setText(startTime);
        mEtEndTime.setText(endTime);

        querySaleDaySummary(startTime, endTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // When opened from the left menu, back rebuilds the main page through the
                // activity, which must then be a MainPageActivity. Otherwise the fragment just
                // removes itself.
                if (isLeftMenuIn) {
                    MainPageActivity mainPageActivity = (MainPageActivity) getActivity();
                    mainPageActivity.attachMainPageFragment();
                } else {
                    mBaseFragmentListener.remove(this);
                }
                break;
            case R.id.rl_today_sale:
                QueryTodaySaleFrag querySaleInfoFrag = new QueryTodaySaleFrag();
                Bundle args1 = new Bundle();
                // The detail screen gets the field texts as they stand now, plus isBranch, so it
                // covers the window last picked here.
                args1.putString("startTime", mEtStartTime.getText().toString());
                args1.putString("endTime", mEtEndTime.getText().toString());
                args1.putString("IS_BRANCH_KEY", isBranch);
                querySaleInfoFrag.setArguments(args1);
                // The child is wired to the same base activity as this fragment before it is
                // added.
                querySaleInfoFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(querySaleInfoFrag);
                break;
            case R.id.rl_today_receive:
                QueryTodayReceiveFrag queryReceiveDetailFrag = new QueryTodayReceiveFrag();
                Bundle args = new Bundle();
                args.putString("startTime", mEtStartTime.getText().toString());
                args.putString("endTime", mEtEndTime.getText().toString());
                args.putString("IS_BRANCH_KEY", isBranch);
                queryReceiveDetailFrag.setArguments(args);
                queryReceiveDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(queryReceiveDetailFrag);
                break;
        }
    }

    private void querySaleDaySummary(String startTime, String endTime) {
        // Branch and operator ids are read from stored system parameters on every call, not from
        // the fragment arguments.
        String branchNo = DbDao.getSysParms("BranchNo");
        String operId = DbDao.getSysParms("OperId");

        // The request names the SaleDaySummary query and carries five parameters: the branch flag,
        // both ids and both time texts.
        GeneralQueryRequest request = new GeneralQueryRequest("SaleDaySummary");
        request.addParam(new GeneralQueryParam("isBranch", isBranch));
        request.addParam(new GeneralQueryParam("branchNo", branchNo));
        request.addParam(new GeneralQueryParam("operId", operId));
        request.addParam(new GeneralQueryParam("startTime", startTime));
        request.addParam(new GeneralQueryParam("endTime", endTime));

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Success with a non-null summary is forwarded as what QUERY_SALE_DAY_SUMMARY_SUCCESS.
        // Failure and a null summary go out as what QUERY_SALE_DAY_SUMMARY_FAILED with text.
        GeneralQuery.saleDaySummaryQuery(getActivity(), new Handler(), request, (success, data) -> {
            // Dismissed before branching, so the progress dialog closes on success, failure and
            // empty results alike.
            ProgressFragmentUtils.dismiss();
            if (!success) {
                Message msg = new Message();
                msg.obj = "今日销售汇总查询失败\n" + data;
                msg.what = Constant.Msg.QUERY_SALE_DAY_SUMMARY_FAILED;
                mHandler.sendMessage(msg);
            } else {
                SaleDaySummaryResponse saleDaySummary = (SaleDaySummaryResponse) data;
                if (saleDaySummary != null) {
                    Message msg = new Message();
                    msg.obj = saleDaySummary;
                    msg.what = Constant.Msg.QUERY_SALE_DAY_SUMMARY_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = "没有查询到今日销售汇总数据！";
                    msg.what = Constant.Msg.QUERY_SALE_DAY_SUMMARY_FAILED;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs the fragment, where the views are updated.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_SALE_DAY_SUMMARY_SUCCESS:
                    SaleDaySummaryResponse saleDaySummary = (SaleDaySummaryResponse) msg.obj;
                    showSaleDaySummary(saleDaySummary);
                    break;
                case Constant.Msg.QUERY_SALE_DAY_SUMMARY_FAILED:
                    // A failure blanks both totals but leaves the payment list as it was; the
                    // message text is shown in a toast.
                    showSaleDaySummary(null);
                    Toast.makeText(mTvTodaySale.getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void showSaleDaySummary(SaleDaySummaryResponse saleDaySummary) {
        if (saleDaySummary != null) {
            // Both amounts are shown with a ￥ prefix after ExtFunc.formatDoubleValue.
            mTvTodaySale.setText("￥" + ExtFunc.formatDoubleValue(saleDaySummary.sale_money));
            mTvTodayReceive.setText("￥" + ExtFunc.formatDoubleValue(saleDaySummary.pay_amount));

            if (saleDaySummary.payDetails != null && saleDaySummary.payDetails.size() > 0) {
                // A non-empty breakdown replaces the field with the response's own list and
                // reattaches the adapter, so a later clear acts on that list.
                payDetails = saleDaySummary.payDetails;
                payDetailAdapter.setDatas(payDetails);
                mLvPayDetail.setAdapter(payDetailAdapter);
            } else {
                // An empty or missing breakdown clears whatever list is current, so rows from an
                // earlier range do not linger.
                if (payDetails != null) {
                    payDetails.clear();
                }
                payDetailAdapter.setDatas(payDetails);
                mLvPayDetail.setAdapter(payDetailAdapter);
            }
        } else {
            mTvTodaySale.setText("");
            mTvTodayReceive.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The picker opens only on finger-up, so one tap opens it once. Returning false lets the
        // field still receive the touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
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

    private void setTime(final EditText et) {
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {

            @Override
            public void onDateTimeChanged(String time) {

                // No range check is made here: once the chosen text is set, both fields are read
                // and the summary is queried at once.
                if (et != null) {
                    et.setText(time);

                    String startTime = mEtStartTime.getText().toString();
                    String endTime = mEtEndTime.getText().toString();
                    querySaleDaySummary(startTime, endTime);
                }
            }

        });

        mDateTimePickerDlg.show();
    }

    private void hideKeyBoard(EditText editText) {
        // On SDK 10 and below the field's input type is set to TYPE_NULL so no keyboard appears.
        // Newer versions keep the input type and instead hide the keyboard through the window and
        // setShowSoftInputOnFocus.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // Looked up by reflection and called with false. A NoSuchMethodException is only
                // printed, leaving the window-level hiding as the sole measure.
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, new Object[]{Boolean.valueOf(false)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
