/*
 * Takes payment for a member card recharge and then posts the recharge to the back end. The
 * recharge amount, the amount actually paid and the member JSON arrive as arguments. Once the
 * fragment is attached it loads the allowed payment methods into a list, and a tap opens the
 * matching payment fragment or the external card terminal app. Each payment path ends in
 * payToServer, which sends the recharge with the chosen pay way, pay number and time; on success
 * it calls the CompleteBlock, removes this fragment and advances the bill number. When the pay
 * amount is zero, no method is chosen and the recharge is posted as RMB straight away.
 */
package com.taltetro.frags.MemberManage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taltetro.adapter.MemberManagePaymentListViewAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.MemberRechargePaymentFlow;
import com.taltetro.data.MemberRechargeRequest;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.frags.Payment.AlipayFragmentV1;
import com.taltetro.frags.Payment.AlipayFragmentV2;
import com.taltetro.frags.Payment.CashPayFragment;
import com.taltetro.frags.Payment.CreditCardPayFragment;
import com.taltetro.frags.Payment.SiSSPayFragment;
import com.taltetro.frags.Payment.WxPayFragment;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.Date;

public class MemberRechargePayFragment extends BaseFragment {
    private ImageButton theBackImageButton;
    private ListView thePaymentListView;
    private MemberManagePaymentListViewAdapter mPaymentListViewAdapter;
    /**
     * These argument keys are written by newInstance and read back in onCreate, so both sides must
     * use the same constants.
     */
    private static final String ARG_PARAM_RECHARGE_AMOUNT = "rechargeAmount";
    private static final String ARG_PARAM_PAY_AMOUNT = "payAmount";
    private static final String ARG_PARAM_MEMBER_INFO_JSON_STRING = "memberInfoJsonString";
    /**
     * The adapter is built on this same list object, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<PaymentInfo> mPaymentInfos = new ArrayList<>();
    /**
     * mRechargeAmount is what gets credited to the card and mPayAmount is what the customer pays;
     * they go into the request as amount and real_amount.
     */
    private double mRechargeAmount;
    private double mPayAmount;
    private MemberInfo mMemberInfo;
    private Activity mActivity;
    /**
     * Called by payToServer without a null check, so it must be set before any payment can
     * complete.
     */
    private CompleteBlock mCompleteBlock;

    public void setCompleteBlock(CompleteBlock completeBlock) {
        this.mCompleteBlock = completeBlock;
    }

    /**
     * Invoked after the back end accepts the recharge, and before this fragment removes itself.
     */
    public interface CompleteBlock {
        public void didPaymentFinish();
    }

    /**
     * The values travel in the argument bundle and are parsed in onCreate, with the member info
     * still as a JSON string at this point.
     */
    public static MemberRechargePayFragment newInstance(String memberInfoJson, double rechargeAmount, double payAmount) {
        MemberRechargePayFragment fragment = new MemberRechargePayFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_RECHARGE_AMOUNT, rechargeAmount);
        args.putDouble(ARG_PARAM_PAY_AMOUNT, payAmount);
        args.putString(ARG_PARAM_MEMBER_INFO_JSON_STRING, memberInfoJson);
        fragment.setArguments(args);
        return fragment;
    }

    public MemberRechargePayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (getArguments() != null) {
            mRechargeAmount = getArguments().getDouble(ARG_PARAM_RECHARGE_AMOUNT);
            mPayAmount = getArguments().getDouble(ARG_PARAM_PAY_AMOUNT);
            String string = getArguments().getString(ARG_PARAM_MEMBER_INFO_JSON_STRING);
            Gson gson = new Gson();
            // Gson rebuilds the MemberInfo whose card_id and residual_amt payToServer relies on.
            mMemberInfo = gson.fromJson(string, MemberInfo.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_recharge_pay, container, false);
        theBackImageButton = (ImageButton) rootView.findViewById(R.id.theBackImageButton);
        thePaymentListView = (ListView) rootView.findViewById(R.id.thePaymentListView);
        // setupControl wires listeners on the views found just above, so it has to run after them.
        setupControl();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The method list is loaded only here, after onCreateView has built the adapter that
        // notifyDataSetChanged targets.
        queryPaymentInfos();
    }

    private void setupControl() {
        theBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card reading on the shared RF service is stopped before leaving, so the reader
                // does not keep running after this screen is gone.
                RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
                mBaseFragmentListener.remove(MemberRechargePayFragment.this);
            }
        });
        mPaymentListViewAdapter = new MemberManagePaymentListViewAdapter(mActivity, mPaymentInfos);
        thePaymentListView.setAdapter(mPaymentListViewAdapter);
        thePaymentListView.setOnItemClickListener((parent, view, position, id) -> {
            attachPaymentFragment(position);
        });
        // With nothing to collect, the recharge is posted after a 100 ms delay on the button's
        // message queue, using pay way RMB, an empty pay number and the current Unix time in
        // seconds.
        if (mPayAmount == 0) {
            theBackImageButton.postDelayed(() -> {
                payToServer("RMB", "", "" + System.currentTimeMillis() / 1000);
            }, 100);
        }
    }

    private void attachPaymentFragment(int position) {
        // List taps do nothing when there is nothing to pay, which includes the zero case where
        // the recharge has already been posted automatically.
        if (mPayAmount <= 0) {
            return;
        }
        PaymentInfo paymentInfo = mPaymentInfos.get(position);
        // pay_way codes are compared case-insensitively; a code that matches none of the branches
        // opens nothing.
        if (paymentInfo.pay_way.equalsIgnoreCase("RMB")) {
            CashPayFragment cashPayFragment = CashPayFragment.newInstance(mPayAmount, false, paymentInfo.pay_name);
            cashPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            // The amounts reported by the cash fragment are not used; the post carries an empty
            // pay number and the current seconds as its time.
            cashPayFragment.setCompleteBlock((amount, payMoney, change, inputPwd) -> {
                payToServer(paymentInfo.pay_way, "", "" + System.currentTimeMillis() / 1000);
            });
            mBaseFragmentListener.add(cashPayFragment);
        } else if (paymentInfo.pay_way.equalsIgnoreCase("ZFB")) {
            // The "ZFB2" parameter is checked first and opens AlipayFragmentV2. If it is absent,
            // "ZFB" opens AlipayFragmentV1, and if neither exists only a message is shown. Either
            // callback forwards flowNo and flowTime and ignores payAmount and gateway.
            RawMobilePaymentParam aliPayParam2 = DbDao.getMobilePaymentParam(getActivity(), "ZFB2");
            if (aliPayParam2 != null) {
                AlipayFragmentV2 alipayFragment = AlipayFragmentV2.newInstance(ExtFunc.getSimpleDate(), mPayAmount, 0, mPayAmount, "", new AlipayFragmentV2.CompleteBlock() {
                    @Override
                    public void didPayFinish(double payAmount, String flowNo, String flowTime, String gateway) {
                        payToServer(paymentInfo.pay_way, flowNo, flowTime);

                    }

                    // The callbacks also carry Parcelable methods; writeToParcel writes nothing
                    // and describeContents returns 0, so a parcel holds none of the callback's
                    // state.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {

                    }
                });
                alipayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(alipayFragment);

            } else {
                RawMobilePaymentParam aliPayParam = DbDao.getMobilePaymentParam(getActivity(), "ZFB");
                if (aliPayParam != null) {
                    AlipayFragmentV1 alipayFragment = AlipayFragmentV1.newInstance(ExtFunc.getSimpleDate(), mPayAmount,
                            new AlipayFragmentV1.CompleteBlock() {
                                @Override
                                public void didPayFinish(double payAmount, String flowNo, String flowTime, String gateway) {
                                    payToServer(paymentInfo.pay_way, flowNo, flowTime);

                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel parcel, int i) {

                                }
                            });
                    alipayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(alipayFragment);

                } else {
                    AlertDialogUtils.show(mActivity, "后台未启用支付宝付款功能");
                    return;
                }
            }
        } else if (paymentInfo.pay_way.equalsIgnoreCase("WXZ")) {
            // A "WXZ" tap needs the "WXZF" mobile payment parameter; without it only a message is
            // shown.
            RawMobilePaymentParam wxPayParam = DbDao.getMobilePaymentParam(getActivity(), "WXZF");
            if(wxPayParam != null){
                WxPayFragment wxPayFragment = WxPayFragment.newInstance(ExtFunc.getSimpleDate(), mPayAmount, new WxPayFragment.CompleteBlock() {
                    @Override
                    public void didPayFinish(double payAmount, String flowNo, String flowTime, String gateway) {
                        payToServer(paymentInfo.pay_way, flowNo, flowTime);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {

                    }
                });
                wxPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(wxPayFragment);
            } else {
                AlertDialogUtils.show(mActivity, "后台未启用微信付款功能");
            }

        } else if (paymentInfo.pay_way.equalsIgnoreCase("CRD")) {
            // On the LAKALA and LAKALA_V8 device types a "CRD" tap goes to the external terminal
            // app through onLaKaLaPay; every other device type uses CreditCardPayFragment.
            SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();
            /* 设备是拉卡拉
             * */
            if (deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
                onLaKaLaPay();
            } else {
                onCreditCardPay(paymentInfo);
            }
        } else if (paymentInfo.pay_way.equalsIgnoreCase("SXP")) {
            // "SXP" is the synthetic entry built by queryPaymentInfos. One fragment serves both
            // underlying methods, and the callback maps the result back to one of them.
            SiSSPayFragment siSSPayFragment = SiSSPayFragment.newInstance(BillNoUtil.getCurrentBillNo(), mPayAmount, "", new SiSSPayFragment.CompleteBlock() {
                @Override
                public void didPayFinish(String payType, double amount, String tractionTime, String count, String flowNo) {
                    PaymentInfo paymentInfo;
                    // A pay type of "ALI" maps to the stored "SZF" method and any other value maps
                    // to "SWX". The post carries that method's pay_way, an empty pay number and
                    // the transaction time reported by the fragment.
                    if (payType.equalsIgnoreCase("ALI")) {
                        paymentInfo = DbDao.queryPaymentInfos("SZF");
                    } else {
                        paymentInfo = DbDao.queryPaymentInfos("SWX");
                    }
                    payToServer(paymentInfo.pay_way,"", tractionTime);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {

                }
            });
            siSSPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(siSSPayFragment);
        }
    }

    private void onCreditCardPay(PaymentInfo paymentInfo) {
        CreditCardPayFragment creditCardPayFragment = CreditCardPayFragment.newInstance(mPayAmount, false);
        creditCardPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        creditCardPayFragment.setCompleteBlock((flowNo, payAmount, flowTime) -> {
            // The post uses the flow number from the card fragment but the current seconds as its
            // time, not the fragment's flowTime.
            payToServer(paymentInfo.pay_way, flowNo, "" + System.currentTimeMillis() / 1000);
        });
        mBaseFragmentListener.add(creditCardPayFragment);
    }


    public void onLaKaLaPay() {
        // The order number is the current bill number followed by the last five digits of the Unix
        // time in seconds; a seconds value ending in 67890 appends "67890". The same value is sent
        // as both order_no and batchbillno.
        String billNo2 = "" + System.currentTimeMillis() / 1000;
        billNo2 = billNo2.substring(billNo2.length() - 5);
        billNo2 = BillNoUtil.getCurrentBillNo() + billNo2;
        Intent mIntent = new Intent();
        // This is an explicit component in the external payment app. The bundle keys below are
        // that app's request fields, and the amount string is produced by
        // ExtFunc.formatDoubleValueEx.
        ComponentName componentName = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
        Bundle mBundle = new Bundle();
        mBundle.putString("proc_tp", "00");
        mBundle.putString("pay_tp", "0");
        mBundle.putString("amt", ExtFunc.formatDoubleValueEx(mPayAmount));


        mBundle.putString("msg_tp", "0200");
        mBundle.putString("proc_cd", "000000");
        mBundle.putString("order_no",billNo2);//订单号
        mBundle.putString("batchbillno", billNo2);
        mBundle.putString("appid", mActivity.getPackageName());//调起交易的APP包名
        mBundle.putString("time_stamp", ExtFunc.formatDateTime(new Date()));//时间戳
        mBundle.putString("order_info", "移动POS支付");//订单内容描述
        mIntent.setComponent(componentName);
        mIntent.putExtras(mBundle);
        // The request code is the low 8 bits of the class hash code, so it lies in 0–255, and
        // onActivityResult recomputes the same expression to recognise the reply. For example, a
        // hash of 0x1234ABCD gives 0xCD = 205.
        startActivityForResult(mIntent, this.getClass().hashCode() & 0xff);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == (this.getClass().hashCode() & 0xff)) {//接收交易返回请求码
            if (resultCode == 0) {//0代表取消交易
                String transresult = (data != null && data.getExtras() != null) ? data.getExtras().getString("reason") : null;
                Toast.makeText(mActivity, "交易已取消", Toast.LENGTH_SHORT).show();
            }
            // -1 equals Activity.RESULT_OK. The "CRD" entry is looked up in the loaded list, and
            // the terminal's "refernumber" is posted as the pay number.
            if (resultCode == -1) {
                PaymentInfo paymentInfo = null;
                for (PaymentInfo item : mPaymentInfos) {
                    if (item.pay_way.equalsIgnoreCase("CRD")) {
                        paymentInfo = item;
                        break;
                    }
                }
                payToServer(paymentInfo.pay_way, data.getExtras().getString("refernumber"), "" + System.currentTimeMillis() / 1000);
            }
            // On a -2 result the terminal's reason is shown and nothing is posted, so the user can
            // pay again or pick another method.
            if (resultCode == -2) {
                String transresult = data.getExtras().getString("reason");
                AlertDialogUtils.show(mActivity, "温馨提示", "[交易失败]" + transresult + "\n请重新付款或尝试其它付款方式");
            }
        }
    }

    /* 发起到后台的充值请求
     * */
    private void payToServer(String payType, String payNo, String payTime) {
        // The request is rebuilt on every call, so each retry reads the current bill number again.
        // Because updateBillNo runs only after a confirmed success, retries made before that send
        // the same flow_no.
        MemberRechargeRequest rechargeRequest = new MemberRechargeRequest();
        rechargeRequest.as_vipNo = mMemberInfo.card_id;
        rechargeRequest.branch_no = DbDao.getSysParms("BranchNo");
        rechargeRequest.amount = mRechargeAmount;
        rechargeRequest.real_amount = mPayAmount;
        rechargeRequest.flow_no = BillNoUtil.getCurrentBillNo();
        rechargeRequest.oper_id = ApplicationContext.getApplicationContext(mActivity).getLoginOperId();
        rechargeRequest.paymentFlow = new MemberRechargePaymentFlow(payType, payNo, payTime);
        // The balance is captured before the request so that, after a network exception, a rise in
        // the balance can show whether the server applied the recharge anyway.
        final double preResidualAmt = mMemberInfo.residual_amt;
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        String url = ApplicationContext.getLongWebApi("call/VipInfo/VipRechargeNew");
        // The request body is posted encrypted. new Handler() binds to the calling thread's
        // looper, which is where the result lambda runs.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, rechargeRequest.toJson(), getContext(), new Handler(), (resultCode, extraDict, desc) -> {
            ProgressFragmentUtils.dismiss();
            if (resultCode == URLSessionResultCode.SUCCESS) {
                // On success the order is: notify the caller, remove this fragment, then advance
                // the bill number for the next recharge.
                mCompleteBlock.didPaymentFinish();
                mBaseFragmentListener.remove(this);
                updateBillNo();
            } else {
                // A network exception leaves the outcome unknown, so the member is queried again
                // and the balances are compared. For example, 100.00 before and 150.00 after
                // counts as success, while 100.00 after offers a retry.
                if (resultCode == URLSessionResultCode.NETWORK_EXCEPTION) {
                    Handler mHandler = new Handler();
                    GeneralQuery.memberQuery(mActivity, mHandler, mMemberInfo.card_id, (done, memberInfoResult) -> {
                        if (!done) {
                            // When the balance cannot be rechecked, no retry is offered and the
                            // message asks for a check in the back end, so the recharge is not
                            // sent twice.
                            AlertDialogUtils.show(mActivity, "未能确认是否充值成功，为避免重复充值，请到后台确认。");
                        } else {
                            MemberInfo afterMemberInfo = (MemberInfo) memberInfoResult;
                            double distResidualAmt = afterMemberInfo.residual_amt;
                            if (distResidualAmt > preResidualAmt) {
                                mCompleteBlock.didPaymentFinish();
                                mBaseFragmentListener.remove(this);
                                updateBillNo();
                            } else {
                                AlertDialogUtils.show(mActivity, "温馨提示", "[充值失败]" + desc, "重试", (dialog, which) -> {
                                    payToServer(payType, payNo, payTime);
                                });
                            }
                        }
                    });
                } else {
                    // Any other failure offers a retry with the same pay type, pay number and
                    // time. Cancel leaves this fragment open.
                    AlertDialogUtils.show(mActivity, "温馨提示", "[充值失败]" + desc, "重试", (dialog, which) -> {
                        payToServer(payType, payNo, payTime);
                    }, "取消", null);
                }
            }
        });
    }

    private void updateBillNo() {
        // Moves the shared bill number forward so the next recharge gets a new flow_no.
        BillNoUtil.generateNewBillNoFromCurrentBillNo();
    }

    private void queryPaymentInfos() {
        ProgressFragmentUtils.show(mActivity, "正在获取付款方式...");
        mPaymentInfos.clear();

        // On failure the error text is shown, and the list stays empty because it was cleared
        // above.
        GeneralQuery.memberPaymentQuery(mActivity, new Handler(), (done, result) -> {
            ProgressFragmentUtils.dismiss();
            if (!done) {
                AlertDialogUtils.show(mActivity, (String) result);
            } else {
                ArrayList<PaymentInfo> items = (ArrayList<PaymentInfo>) result;
                boolean isAlreadyEneableSiSSPay = false;
                for (PaymentInfo paymentInfo : items) {
                    // "SZF" and "SWX" collapse into a single "SXP" entry at the top of the list.
                    // This happens only when the "SXPF" parameter exists with a non-empty shop
                    // number, and the flag lets it happen only once. For example, [RMB, SZF, SWX,
                    // CRD] becomes [SXP, RMB, CRD], or [RMB, CRD] without the parameter.
                    if (paymentInfo.pay_way.equalsIgnoreCase("SZF") || paymentInfo.pay_way.equalsIgnoreCase("SWX")) {
                        RawMobilePaymentParam siSSPayParam = DbDao.getMobilePaymentParam(getActivity(), "SXPF");
                        if (siSSPayParam != null) {
                            if (!TextUtils.isEmpty(siSSPayParam.mapToSissPayParam().sisspay_shopno)) {
                                if (isAlreadyEneableSiSSPay == false) {
                                    PaymentInfo paymentInfo1 = new PaymentInfo();
                                    paymentInfo1.pay_way = "SXP";
                                    paymentInfo1.pay_name = "思迅PAY";
                                    mPaymentInfos.add(0, paymentInfo1);
                                    isAlreadyEneableSiSSPay = true;
                                }
                            }
                        }
                    } else {
                        mPaymentInfos.add(paymentInfo);
                    }
                }
            }
            // Runs on both the success and the failure path, so the list always reflects the
            // cleared or refilled data.
            mPaymentListViewAdapter.notifyDataSetChanged();
        });
    }
}
