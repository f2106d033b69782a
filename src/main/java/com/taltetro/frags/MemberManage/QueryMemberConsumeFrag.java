/*
 * Shows a member's consumption records for a time range, fetched 20 rows per page through
 * GeneralQuery and listed in a pull-to-refresh XListView. A query starts from the search button,
 * the Enter key, a scanned code, an RF card read, a LAKALA card read, a changed date, a refresh or
 * a load-more, and each of these goes through queryVipSale. The query callback posts its outcome
 * to mHandler, which replaces or extends the shared row list and moves currentPage. Card reading
 * starts in onResume and stops in onPause, and the LAKALA module is torn down again in
 * onDestroyView or on Back.
 */
package com.taltetro.frags.MemberManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.CardPayFlowAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.CardPayflow;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class QueryMemberConsumeFrag extends BaseFragment implements View.OnClickListener ,View.OnKeyListener , OnReadCardCompleteListener,XListView.IXListViewListener {

    /**
     * Log tag used by onKey.
     */
    private String TAG = "QueryMemberConsumeFrag";

    private ImageButton mIbBack;
    private EditText mEtSearch;
    private ImageButton mIbSearch;
    private ImageButton mIbScan;

    private TextView mTvStartTime;
    private TextView mTvEndTime; //结束时间
    private XListView mXLvCardPayFlow;

    private CardPayFlowAdapter cardPayFlowAdapter;

    /**
     * The adapter is given this same list object, so rows shown on screen change only through
     * clear or addAll on it followed by notifyDataSetChanged.
     */
    private List<CardPayflow> cardPayflows = new ArrayList<>();

    private DateTimePickerDlg mDateTimePickerDlg;

    /**
     * Read once in initialize; the lifecycle and Back code use it to decide whether the LAKALA
     * magnetic card module is driven.
     */
    private SystemSettingUtils.DeviceType deviceType;

    /**
     * The 1-based page the next query asks for. New searches reset it to 1, onLoadMore raises it,
     * and the failure branch of mHandler lowers it again.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_member_consume_query,container,false);
        initialize(v);
        return v;
    }

    private void initialize(View view){
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mIbScan = (ImageButton) view.findViewById(R.id.ib_scan);
        mIbSearch = (ImageButton) view.findViewById(R.id.ib_search);
        mTvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        mXLvCardPayFlow = (XListView) view.findViewById(R.id.xlv_card_pay_flow);
        // Load-more stays off until a page comes back with a full 20 rows.
        mXLvCardPayFlow.setPullLoadEnable(false);
        mXLvCardPayFlow.setXListViewListener(this);

        mIbBack.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
        mIbSearch.setOnClickListener(this);
        mEtSearch.setOnKeyListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);

        // The default range covers today from 08:00 to 23:59; setTime later replaces either end.
        String startTime = DateUtil.getToday()+" 08:00";
        String endTime = DateUtil.getToday()+" 23:59";
        mTvStartTime.setText(startTime);
        mTvEndTime.setText(endTime);

        cardPayFlowAdapter = new CardPayFlowAdapter(getActivity());
        cardPayFlowAdapter.setDatas(cardPayflows);
        mXLvCardPayFlow.setAdapter(cardPayFlowAdapter);

        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);
        deviceType = SystemSettingUtils.getDeviceType();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_back:

                // Card reading is stopped before the fragment is removed, so a card read after
                // leaving does not start a query here.
                RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();

                if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA) {
                    LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
                }
                mBaseFragmentListener.remove(QueryMemberConsumeFrag.this);
                break;
            case R.id.tv_start_time:
                setTime(mTvStartTime);
                break;
            case R.id.tv_end_time:
                setTime(mTvEndTime);
                break;
            case R.id.ib_scan:
                showScanFragment();
                break;
            case R.id.ib_search:
                // A new search restarts at page 1 and empties the visible list before the request
                // goes out.
                currentPage = 1;
                if(cardPayflows != null){
                    cardPayflows.clear();
                    cardPayFlowAdapter.notifyDataSetChanged();
                }
                queryVipSale();
                break;
        }
    }

    private void showScanFragment(){
        MemberScanFragment memberScanFragment = new MemberScanFragment();
        // The scanned code only fills the search box; no query is started until the user searches.
        memberScanFragment.setCompleteBlock(qrCode -> {
            mEtSearch.setText(qrCode);
            mEtSearch.setSelection(qrCode.length());
        });
        memberScanFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(memberScanFragment);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Loger.e(TAG,"keyCode = "+keyCode);
        // Only the key-up of Enter runs a query, so one press gives one request even though down
        // and up both arrive here.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                currentPage = 1;
                if(cardPayflows != null){
                    cardPayflows.clear();
                    cardPayFlowAdapter.notifyDataSetChanged();
                }
                queryVipSale();
            }
        }
        // Returning false leaves the key event to the EditText as well.
        return false;
    }

    /**
     * 查询会员消费记录
     */
    private void queryVipSale() {
        String vipNo = mEtSearch.getText().toString().trim();
        String startTime = mTvStartTime.getText().toString().trim();
        String endTime = mTvEndTime.getText().toString().trim();
        String customizationParam = DbDao.getSysParms("wpos_customization_zhjjsj");
        // && binds tighter than ||, so the query runs when the customization parameter equals "1"
        // or when a member number was typed; with the parameter set, an empty member number is
        // sent as is.
        if (!TextUtils.isEmpty(customizationParam) && customizationParam.equals("1") || !TextUtils.isEmpty(vipNo)) {
            String branchNo = DbDao.getSysParms("BranchNo");
            GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("VipSaleQuery");
            generalQueryRequest.addParam(new GeneralQueryParam("branchNo", branchNo));
            generalQueryRequest.addParam(new GeneralQueryParam("vipNo", vipNo));
            generalQueryRequest.addParam(new GeneralQueryParam("startTime", startTime));
            generalQueryRequest.addParam(new GeneralQueryParam("endTime", endTime));
            // Pages are 1-based with 20 rows each. The QUERY_MEMBER_CONSUME_SUCCESS handler's
            // "fewer than 20" check relies on this page size, so change both together.
            generalQueryRequest.PageIndex = currentPage;
            generalQueryRequest.PageSize = 20;
            ProgressFragmentUtils.show(getActivity(), "请稍后...");
            // The callback first removes the progress dialog and stops the list's refresh and
            // load-more spinners, then posts the outcome to mHandler. Both a failed call and an
            // empty page are sent as QUERY_MEMBER_CONSUME_FAILED.
            GeneralQuery.vipSaleQuery(getActivity(), new Handler(), generalQueryRequest, (result, obj) -> {
                ProgressFragmentUtils.dismiss();
                onLoad();
                if (!result) {
                    Message message = new Message();
                    message.obj = "会员消费查询失败\n" +obj;
                    message.what = Constant.Msg.QUERY_MEMBER_CONSUME_FAILED;
                    mHandler.sendMessage(message);
                } else {
                    List<CardPayflow> cpfList = (List<CardPayflow>) obj;
                    if (cpfList != null && cpfList.size() > 0) {
                        Message message = new Message();
                        message.obj = cpfList;
                        message.what = Constant.Msg.QUERY_MEMBER_CONSUME_SUCCESS;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        // The text depends on the page: an empty first page means the member has
                        // no records, while an empty later page means the list is exhausted.
                        if (currentPage == 1) {
                            message.obj = "没有查询到会员的消费记录。";
                        } else {
                            message.obj = "没有更多会员的消费记录。";
                        }
                        message.what = Constant.Msg.QUERY_MEMBER_CONSUME_FAILED;
                        mHandler.sendMessage(message);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请输入会员ID编码查询！", Toast.LENGTH_SHORT).show();
            // Stops the spinner if a pull-to-refresh started this call, since no request was sent.
            onLoad();
        }
    }

    /**
     * QUERY_MEMBER_CONSUME_SUCCESS carries a non-empty list of rows and
     * QUERY_MEMBER_CONSUME_FAILED carries text for an alert, both posted from queryVipSale.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_MEMBER_CONSUME_FAILED:
                    // Rows are cleared only when the first page fails or comes back empty. On
                    // later pages the rows already shown stay and the page number steps back.
                    if(currentPage ==1){
                        if(cardPayflows !=null) {
                            cardPayflows.clear();
                            cardPayFlowAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Stepping back lets the next load-more ask for the same page again. For
                        // example, an empty page 3 sets currentPage to 2, and the next onLoadMore
                        // raises it to 3 again.
                        currentPage--;
                    }
                    mEtSearch.setFocusable(true);
                    mEtSearch.requestFocus();
                    mEtSearch.requestFocusFromTouch();
                    // Focus goes back to the search box with its text selected, so the next typed
                    // or scanned number replaces the old one.
                    mEtSearch.selectAll();
                    AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    break;
                case Constant.Msg.QUERY_MEMBER_CONSUME_SUCCESS:
                    List< CardPayflow> cpfList = (List< CardPayflow>) msg.obj;
                    // The first page replaces the list, later pages are appended to it.
                    if (currentPage == 1) {
                        cardPayflows.clear();
                    }
                    cardPayflows.addAll(cpfList);
                    cardPayFlowAdapter.notifyDataSetChanged();
                    // Load-more is turned on and then off again for a short page. With 20 rows it
                    // stays on; with 7 rows it is off, as no further page is expected.
                    mXLvCardPayFlow.setPullLoadEnable(true);
                    if(cpfList.size()<20){ //返回数据不足20条说明没有更多数据了，取消加载更多
                        mXLvCardPayFlow.setPullLoadEnable(false);
                    }

                    mEtSearch.setFocusable(true);
                    mEtSearch.requestFocus();
                    mEtSearch.requestFocusFromTouch();
                    mEtSearch.selectAll();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One dialog serves both time fields. Each call replaces its listener, so the picked value is
     * written to the view that was tapped.
     */
    private void setTime(final TextView tv){
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String dateTime) {
                if (tv != null) {
                    tv.setText(dateTime);
                    String startTime = mTvStartTime.getText().toString();
                    String endTime = mTvEndTime.getText().toString();
                    // The chosen time is already shown when the range check runs, so an
                    // out-of-range value stays on screen, but no query is sent until the range is
                    // back within one month.
                    if (!DateUtil.isXMonth(DateUtil.sdf1, startTime, endTime, 1)) { //一个月 最大时间间隔
                        Toast.makeText(getActivity(), "日期间隔只能在一个月内，请重新选择！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The list is not cleared here; the success branch of mHandler clears it
                    // because currentPage is 1.
                    currentPage = 1;
                    queryVipSale();
                }
            }
        });
        mDateTimePickerDlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading is paired with onPause, so the RF reader and the LAKALA module are only active
        // while this fragment is resumed.
        startReadCard();
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA) {
            LKLMagneticCardModule.getInstance(getActivity(),this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA) {
            LKLMagneticCardModule.getInstance(getActivity(),this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The LAKALA module is destroyed here as well as on Back, so it is also released when the
        // view goes away by another route.
        super.onDestroyView();
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA) {
            LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
        }
    }

    private void startReadCard(){

        // A successful read writes the card ID into the search box and runs a page-1 query for it;
        // a failed read only shows errMsg.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((result, cardID, errMsg) -> {
            if (result) {
                mEtSearch.setText(cardID);
                mEtSearch.setSelection(cardID.length());
                currentPage = 1;
                queryVipSale();
            }else{
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onReadCardComplete(String cardInfo, int state) {
        // Only state 337 treats cardInfo as a member number to query; any other state shows
        // cardInfo as a toast message.
        if (state == 337) {
            mEtSearch.setText(cardInfo);
            mEtSearch.setSelection(cardInfo.length());
            currentPage = 1;
            queryVipSale();
        }else{
            Toast.makeText(getActivity(), cardInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after every query attempt, whether or not a request was sent, so neither the refresh
     * nor the load-more spinner is left running.
     */
    private void onLoad() {
        mXLvCardPayFlow.stopRefresh();
        mXLvCardPayFlow.stopLoadMore();
        mXLvCardPayFlow.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // A refresh keeps the old rows on screen until page 1 arrives, and the success branch then
        // replaces them.
        currentPage = 1;
        queryVipSale();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request. If that page fails or comes back empty, mHandler
        // lowers it again, so repeated pulls do not skip pages.
        ++currentPage;
        queryVipSale();
    }
}
