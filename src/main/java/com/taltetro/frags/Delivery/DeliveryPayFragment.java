/*
 * Shows the payment methods available for settling a delivery bill, runs the chosen payment
 * through its own payment fragment or an external card app, and then reports the payment to the
 * server. The list is built from the local database in onCreateView; a tap goes to
 * attachPaymentFragment, and each payment screen's callback, or onActivityResult for the card app,
 * ends in payToServer. payToServer either posts a single PayFlow at once or, on a retry, first
 * asks the server whether the bill already records that pay way. The bill, the goods list and the
 * complete block are set from outside, and doPayToServer, the goods JSON and the success dialog
 * read them.
 */
package com.taltetro.frags.Delivery;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.MemberManagePaymentListViewAdapter;
import com.taltetro.commom.AsyncCompleteBlock;
import com.taltetro.dao.DbDao;
import com.taltetro.data.DeliveryBill;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.PayFlow;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.SettleAccountRequest;
import com.taltetro.frags.Payment.AlipayFragmentV1;
import com.taltetro.frags.Payment.AlipayFragmentV2;
import com.taltetro.frags.Payment.CashPayFragment;
import com.taltetro.frags.Payment.CreditCardPayFragment;
import com.taltetro.frags.Payment.JollyPosPaymentFiled;
import com.taltetro.frags.Payment.SiSSPayFragment;
import com.taltetro.frags.Payment.WxPayFragment;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.mobilepos.SystemSettingUtils.DeviceType;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that collects payment for one delivery bill. Call setDeliveryBill, setGoodItemInfos and
 * setCompleteBlock before any payment finishes: the submit step reads the bill, the ZFB (when a
 * ZFB2 parameter exists) and SXP screens loop over the goods, and the success dialog calls the
 * block.
 */
public class DeliveryPayFragment extends BaseFragment
{
    private static final String ARG_PARAM_PAY_AMOUNT = "payAmount";

    /**
     * Captured in onCreate; used as the context for adapters, dialogs and the package name sent to
     * the card app.
     */
    private Activity                    mActivity;
    private CompleteBlock               mCompleteBlock;
    /**
     * Amount to collect, read from the arguments. It stays 0 when no arguments were given, which
     * makes setupControl submit a cash record on its own.
     */
    private double                      mPayAmount;
    private DeliveryBill                deliveryBill;
    private ArrayList<GoodItemInfo>     goodItemInfos;
    /**
     * Rows shown in the list, in display order. The click position indexes straight into this
     * list.
     */
    private ArrayList<PaymentInfo>      mPaymentInfos = new ArrayList<>();
    private ListView                    thePaymentListView;
    private ImageButton                 theBackImageButton;
    /**
     * Starts as CELLPHONE and is replaced in onCreateView. It decides both whether CRD is offered
     * and how CRD and activity results are handled.
     */
    private DeviceType                  deviceType = SystemSettingUtils.DeviceType.CELLPHONE;

    public void setDeliveryBill(DeliveryBill deliveryBill) {
        this.deliveryBill = deliveryBill;
    }

    public void setGoodItemInfos(ArrayList<GoodItemInfo> goodItemInfos) {
        this.goodItemInfos = goodItemInfos;
    }

    public void setCompleteBlock(CompleteBlock completeBlock) {
        mCompleteBlock = completeBlock;
    }

    /**
     * Puts the amount in the fragment arguments, so the framework restores it when it recreates
     * the fragment and onCreate can read it back.
     */
    public static DeliveryPayFragment newInstance(double payAmount) {
        DeliveryPayFragment fragment = new DeliveryPayFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_PAY_AMOUNT, payAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, while the fragment is attached; onCreate is too early for the
        // view.
        mActivity = getActivity();
        if (getArguments() != null) {
            mPayAmount = getArguments().getDouble(ARG_PARAM_PAY_AMOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_member_recharge_pay, container, false);

        theBackImageButton   = (ImageButton) fragmentView.findViewById(R.id.theBackImageButton);
        thePaymentListView   = (ListView) fragmentView.findViewById((R.id.thePaymentListView));
        TextView theTitleTextView = (TextView) fragmentView.findViewById(R.id.theTitleTextView);
        theTitleTextView.setText("外送回款");

        // The list is built in a fixed order, RMB, ZFB then WXZ, and each entry is added only if
        // that payment method exists in the local database.
        PaymentInfo cashInfo = DbDao.queryPaymentInfos("RMB");
        if(cashInfo != null) mPaymentInfos.add(cashInfo);
        cashInfo = DbDao.queryPaymentInfos("ZFB");
        if(cashInfo != null) mPaymentInfos.add(cashInfo);
        cashInfo = DbDao.queryPaymentInfos("WXZ");
        if(cashInfo != null) mPaymentInfos.add(cashInfo);

        // The SXP entry needs four things: an SXPF mobile payment parameter, SZF and SWX payment
        // infos in the database, and a non-empty shop number in the parameter. SZF and SWX are
        // needed because the SXP callback records the payment under one of them. If any check
        // fails, SXP is left out.
        RawMobilePaymentParam rawMobilePaymentParam = DbDao.getMobilePaymentParam(getActivity(), "SXPF");
        if (rawMobilePaymentParam != null)
        {
            cashInfo = DbDao.queryPaymentInfos("SZF");
            if(cashInfo != null)
            {
                cashInfo = DbDao.queryPaymentInfos("SWX");
                if(cashInfo != null)
                {
                    if(!TextUtils.isEmpty(rawMobilePaymentParam.mapToSissPayParam().sisspay_shopno))
                    {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.pay_way = "SXP";
                        paymentInfo.pay_name = "思迅PAY";
                        paymentInfo.iconID = R.mipmap.ic_sisspay;
                        // Inserted at index 0, so when present SXP is the first row and the other
                        // entries shift down by one.
                        mPaymentInfos.add(0, paymentInfo);
                    }

                }
            }
        }

        deviceType  = SystemSettingUtils.getDeviceType();
        // CRD is added only on the two device types that have the external card app, and it always
        // goes at the end of the list.
        if(deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
            cashInfo = DbDao.queryPaymentInfos("CRD");
            if(cashInfo != null) mPaymentInfos.add(cashInfo);
        }

        // Run last, because the adapter must get the list after every entry has been added.
        setupControl();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setupControl(){

        // Stops any RF card reading before the fragment removes itself, so no read keeps running
        // once the screen is gone.
        theBackImageButton.setOnClickListener(v -> {
            RFCardReadService rfCardReadService = RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity());
            rfCardReadService.stopReadCard();

            mBaseFragmentListener.remove(DeliveryPayFragment.this);
        });
        MemberManagePaymentListViewAdapter theAdapter = new MemberManagePaymentListViewAdapter(mActivity, mPaymentInfos);
        thePaymentListView.setAdapter(theAdapter);

        thePaymentListView.setOnItemClickListener((parent, view, position, id) -> {
            attachPaymentFragment(position);
        });

        // With nothing to collect there is no payment to choose, so after 100 ms the fragment
        // posts a cash (RMB) record with no transaction id and the current epoch seconds as the
        // trade number. The delay runs on the back button's message queue, after the view is set
        // up.
        if (mPayAmount == 0) {
            theBackImageButton.postDelayed(() -> payToServer("RMB", "", System.currentTimeMillis()/1000+"", false, ""),100);
        }
    }

    /**
     * Sends the tapped row to its payment screen by pay_way, compared case-insensitively. Each
     * screen reports back through payToServer without the pre-check. Nothing happens when the
     * amount is zero or negative, which matches the automatic submission that setupControl makes
     * for zero.
     */
    private void attachPaymentFragment(int position){
        if(mPayAmount <= 0)return;

        final PaymentInfo paymentInfo = mPaymentInfos.get(position);

        if(paymentInfo.pay_way.equalsIgnoreCase("RMB")) {
            CashPayFragment cashPayFragment = CashPayFragment.newInstance(mPayAmount, false, paymentInfo.pay_name);
            cashPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            // The cash screen's own amounts are ignored. The record gets an empty transaction id
            // and the current seconds as its trade number, and since RMB does not start with ZFB,
            // that number becomes the memo.
            cashPayFragment.setCompleteBlock((pay_amount, pay_amount1, change_amount, pay_way) -> payToServer(paymentInfo.pay_way, "", System.currentTimeMillis()/1000+"", false, ""));
            mBaseFragmentListener.add(cashPayFragment);

        } else if(paymentInfo.pay_way.equalsIgnoreCase("ZFB")){

            // The ZFB2 parameter takes priority and opens the V2 screen, which receives the goods
            // detail. Without it, the older ZFB parameter opens V1, and if neither exists an alert
            // is shown.
            RawMobilePaymentParam rawMobilePaymentParam = DbDao.getMobilePaymentParam(getActivity(), "ZFB2");
            if (rawMobilePaymentParam != null) {

                JSONArray goodsArray = new JSONArray();
                // Each goods line becomes an object with a trimmed item number, the name, and the
                // quantity and price as strings. If building one line throws, only that line is
                // left out and the rest are still sent.
                for (GoodItemInfo goodItemInfo : goodItemInfos){
                    JSONObject lineJson = new JSONObject();
                    try {
                        lineJson.put("goods_id", goodItemInfo.item_no.trim());
                        lineJson.put("goods_name", goodItemInfo.item_name);
                        lineJson.put("quantity", String.valueOf(goodItemInfo.sale_qnty));
                        lineJson.put("price", String.valueOf(goodItemInfo.sale_price));
                        goodsArray.put(lineJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String sourceSheetNo = ExtFunc.getSimpleDate();
                // The source sheet number comes from ExtFunc.getSimpleDate(). The amount is passed
                // twice, with 0 as the fourth argument.
                final AlipayFragmentV2 alipayFragmentV2 = AlipayFragmentV2.newInstance(sourceSheetNo, mPayAmount, mPayAmount, 0, goodsArray.toString(), new AlipayFragmentV2.CompleteBlock() {
                    @Override
                    public void didPayFinish(double originAmount, String transactionId, String tradeNo, String buyerLogonId) {
                        // For ZFB, doPayToServer stores transactionId as the memo, so the order of
                        // the two ids here decides which one the server keeps.
                        payToServer(paymentInfo.pay_way, transactionId, tradeNo, false, "");
                    }

                    // The callback type is Parcelable: describeContents returns 0 and
                    // writeToParcel writes nothing.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                });
                alipayFragmentV2.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(alipayFragmentV2);

            } else {
                rawMobilePaymentParam = DbDao.getMobilePaymentParam(getActivity(), "ZFB");
                if (rawMobilePaymentParam != null) {
                    final AlipayFragmentV1 alipayFragmentV1 = AlipayFragmentV1.newInstance(ExtFunc.getSimpleDate(), mPayAmount,
                            new AlipayFragmentV1.CompleteBlock() {
                                @Override
                                public void didPayFinish(double originAmount, String transactionId, String tradeNo, String buyerLogonId) {
                                    payToServer(paymentInfo.pay_way, transactionId, tradeNo, false, "");
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {

                                }
                            });
                    alipayFragmentV1.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(alipayFragmentV1);

                } else {
                    AlertDialogUtils.show(mActivity, "后台未启用支付宝付款功能");
                }
            }

        } else if(paymentInfo.pay_way.equalsIgnoreCase("WXZ")){

            RawMobilePaymentParam rawMobilePaymentParam = DbDao.getMobilePaymentParam(getActivity(), "WXZF");
            if (rawMobilePaymentParam != null) {
                // Same pattern as the ZFB screens: the WXZF parameter must exist before the screen
                // opens. Because WXZ does not start with ZFB, the memo is tradeNo.
                final WxPayFragment wxPayFragment = WxPayFragment.newInstance(ExtFunc.getSimpleDate(), mPayAmount, new WxPayFragment.CompleteBlock() {
                    @Override
                    public void didPayFinish(double originAmount, String transactionId, String tradeNo, String buyerLogonId) {
                        payToServer(paymentInfo.pay_way, transactionId, tradeNo, false, "");
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                });
                wxPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(wxPayFragment);

            } else {
                AlertDialogUtils.show(mActivity, "后台未启用微信付款功能");
            }

        } else if(paymentInfo.pay_way.equalsIgnoreCase("CRD")){

            // On card-app devices the payment goes to an external activity and comes back through
            // onActivityResult. On other devices it goes to the in-app credit card screen.
            if (deviceType == DeviceType.LAKALA || deviceType == DeviceType.LAKALA_V8) {
                onLaKaLaPay();

            } else {
                onCreditCardPay(paymentInfo);
            }

        } else if(paymentInfo.pay_way.equalsIgnoreCase("SXP")){

            JSONArray goodsArray = new JSONArray();
            for (GoodItemInfo goodItemInfo : goodItemInfos){
                JSONObject lineJson = new JSONObject();
                try {
                    lineJson.put("goods_id", goodItemInfo.item_no.trim());
                    lineJson.put("goods_name", goodItemInfo.item_name);
                    lineJson.put("quantity", String.valueOf(goodItemInfo.sale_qnty));
                    lineJson.put("price", String.valueOf(goodItemInfo.sale_price));
                    goodsArray.put(lineJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The bill number comes from BillNoUtil, not from the date as on the ZFB and WXZ
            // screens. The goods JSON is built the same way as for the ZFB2 screen.
            SiSSPayFragment siSSPayFragment = SiSSPayFragment.newInstance(BillNoUtil.getCurrentBillNo(), mPayAmount, goodsArray.toString(), new SiSSPayFragment.CompleteBlock() {
                @Override
                public void didPayFinish(String paywayname, double originAmount, String transactionId, String tradeNo, String buyerLogonId) {
                    // The callback says which channel was used. ALI, in any case, is recorded as
                    // SZF and anything else as SWX, so the server never sees SXP itself as a pay
                    // way.
                    PaymentInfo paymentInfo = paywayname.equalsIgnoreCase("ALI") ? DbDao.queryPaymentInfos("SZF") : DbDao.queryPaymentInfos("SWX");
                    // transactionId is passed in the tradeNo slot, so for these non-ZFB codes it
                    // becomes the memo. buyerLogonId is passed on and ends up in the TradeTime
                    // field.
                    payToServer(paymentInfo.pay_way, "", transactionId, false, buyerLogonId);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            });
            siSSPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(siSSPayFragment);
        }
    }

    private void onCreditCardPay(PaymentInfo paymentInfo){

        CreditCardPayFragment creditCardPayFragment = CreditCardPayFragment.newInstance(mPayAmount, false);
        creditCardPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        // The bank number from the card screen becomes the transaction id, and the current seconds
        // become the trade number and therefore the memo.
        creditCardPayFragment.setCompleteBlock((bank_no, pay_amount, flow_id) -> payToServer(paymentInfo.pay_way, bank_no, System.currentTimeMillis()/1000+"", false, ""));
        mBaseFragmentListener.add(creditCardPayFragment);
    }

    public void onLaKaLaPay(){

        // Builds the order number from the current bill number plus the last five digits of the
        // epoch seconds; a ten-digit seconds string keeps only its final five. The same value is
        // sent as both order_no and batchbillno.
        String tradeTimes = String.valueOf(System.currentTimeMillis()/1000);
        tradeTimes = tradeTimes.substring(tradeTimes.length()-5);
        String tradeNo = BillNoUtil.getCurrentBillNo() + tradeTimes;

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
        Bundle bundle = new Bundle();
        bundle.putString("proc_tp", "00"); 	//交易类型
        bundle.putString("pay_tp", "0");	//交易形式
        bundle.putString("amt", ExtFunc.formatDoubleValueEx(mPayAmount));			//交易金额
        bundle.putString("msg_tp", "0200");		//报文类型
        bundle.putString("proc_cd", "000000");	//消费交易类型
        bundle.putString("order_no", tradeNo);	//交易流水号
        bundle.putString("batchbillno", tradeNo); 	//商户订单号
        bundle.putString("appid", mActivity.getPackageName()); 	//包名
        bundle.putString("time_stamp", ExtFunc.formatDateTime(new Date())); 	//开始交易时间戳
        bundle.putString("order_info", "移动POS支付");

        intent.setComponent(componentName);
        intent.putExtras(bundle);
        // Masking with 255 keeps the request code between 0 and 255, inside the range
        // startActivityForResult accepts. For example, a hash ending in 0xCD gives 205.
        // onActivityResult computes the same value to recognise the reply.
        startActivityForResult(intent, this.getClass().hashCode()&255);
    }

    /**
     * Starts the intent built by JollyPosPaymentFiled with request code 1.
     */
    public void onJollyPay(){

        double deal_amount  = mPayAmount;
        Intent intent = JollyPosPaymentFiled.JollyBankCardPay(deal_amount);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replies are handled only on card-app devices and only for the masked request code.
        // Result 0 (RESULT_CANCELED) shows a cancel toast, -1 (RESULT_OK) records the payment, and
        // -2 shows the reason text from the reply.
        if (deviceType == DeviceType.LAKALA || deviceType == DeviceType.LAKALA_V8) {
            if (requestCode == (this.getClass().hashCode()&255)) {
                if (resultCode == 0) {
                    if (data != null && data.getExtras() != null) {
                        String transactionId = data.getExtras().getString("reason");
                    }
                    Toast.makeText(mActivity, "交易已取消", Toast.LENGTH_SHORT).show();
                }
                if (resultCode == -1) {
                    String transactionId = data.getExtras().getString("refernumber");
                    // The reference number is passed as transactionId. Since CRD does not start
                    // with ZFB, the memo stored is the current seconds string.
                    payToServer("CRD", transactionId, System.currentTimeMillis()/1000+"", false, "");
                }
                if (resultCode == -2) {
                    String transactionId = data.getExtras().getString("reason");
                    AlertDialogUtils.show(mActivity, "温馨提示", "[交易失败]" + transactionId + "\n请重新付款或尝试其它付款方式");
                }
            }
        }
    }

    /**
     * Decides whether to post right away. The first submission after a payment passes false. The
     * retry button after a network error passes true, because the earlier post may have reached
     * the server even though no reply came back.
     */
    private void payToServer(String payway, String transactionId, String tradeNo, boolean isCheckPayResult, String buyerLogonId){

        if (!isCheckPayResult) {
            doPayToServer(payway, transactionId, tradeNo, buyerLogonId);

        } else {
            // Only bSuccess is used. true means the bill already lists this pay way, so success is
            // shown without posting again. false covers 'not found', a failed query and unparsable
            // data, and all three lead to a fresh post.
            checkPayResult(payway, (bSuccess, result, aDoublicateTransactionNo) -> {

                if (bSuccess) {
                    SweetAlertDialog successDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                    successDialog.setTitleText("收款成功");
                    successDialog.setConfirmText("返回");
                    successDialog.setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();

                        // The fragment removes itself before notifying the caller, so the caller's
                        // handling runs after this screen is gone.
                        mBaseFragmentListener.remove(DeliveryPayFragment.this);
                        mCompleteBlock.didPaymentFinish();
                    });
                    successDialog.show();

                } else {
                    doPayToServer(payway, transactionId, tradeNo, buyerLogonId);
                }
            });
        }
    }

    /**
     * Wraps the payment in one PayFlow and posts it as a settlement request with no goods items.
     * The amount and flow number come from deliveryBill, not from mPayAmount, so deliveryBill must
     * be set by now.
     */
    private void doPayToServer(String payway, String transactionId, String tradeNo, String buyerLogonId){

        PayFlow payFlow = new PayFlow();

        payFlow.isDiyPayWay = false;
        payFlow.com_no = 0;
        payFlow.flow_id = 1;
        payFlow.flow_no = deliveryBill.flow_no;
        payFlow.sale_amount = deliveryBill.sale_amt;
        payFlow.branch_no = DbDao.getSysParms("BranchNo");

        payFlow.pay_way = payway;
        payFlow.sell_way = "A";
        payFlow.card_no = "";
        payFlow.vip_no = "";
        payFlow.coin_no = "RMB";
        payFlow.coin_rate = 1.0;
        payFlow.pay_amount = deliveryBill.sale_amt;
        payFlow.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
        payFlow.oper_id = ApplicationContext.getApplicationContext(getActivity()).getLoginOperId();
        payFlow.counter_no = "9999";
        payFlow.sale_man = "9999";

        // The rule that picks the memo: pay ways starting with ZFB keep transactionId; every other
        // pay way, including RMB, WXZ, SZF, SWX and CRD, keeps tradeNo.
        if (payway.startsWith("ZFB")) {
            payFlow.memo = transactionId;
        } else {
            payFlow.memo = tradeNo;
        }

        payFlow.voucher_no = "";
        payFlow.shift_no = "";
        payFlow.posid = DbDao.getSysParms("PosId");
        payFlow.TradeTime = buyerLogonId;

        ArrayList<PayFlow> payFlows = new ArrayList<>();
        payFlows.add(payFlow);

        String wServiceUrl = ApplicationContext.getLongWebApi("call/Acount/SaleSendPayInfo/AcountSettleRequest");
        SettleAccountRequest settleAccountRequest = new SettleAccountRequest();
        settleAccountRequest.Items = null;
        settleAccountRequest.Paies = payFlows;
        settleAccountRequest.wOrderNo = "";
        settleAccountRequest.VipNo = "";
        JSONObject paramBody = settleAccountRequest.toJson();

        SweetProgressDialog progressDialog = new SweetProgressDialog();
        SweetAlertDialog waitingDialog = progressDialog.show(getActivity(), "请稍候");
        // A progress dialog covers the request and is dismissed first in the callback. The result
        // is handled in three ways: SUCCESS shows the confirm-and-close dialog; NETWORK_EXCEPTION
        // offers a retry; any other code shows the server message with no retry.
        URLSession.shareInstance().startPostTaskWithEncrypt(wServiceUrl, paramBody, getActivity(), new Handler(), (code, resultJSONObject, message) -> {
            waitingDialog.dismiss();
            if (code == URLSessionResultCode.SUCCESS) {
                SweetAlertDialog successDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                successDialog.setTitleText("收款成功");
                successDialog.setConfirmText("返回");
                successDialog.setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();

                    mBaseFragmentListener.remove(DeliveryPayFragment.this);
                    mCompleteBlock.didPaymentFinish();
                });
                successDialog.show();

            } else if (code == URLSessionResultCode.NETWORK_EXCEPTION) {
                SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("数据提交失败");
                errorDialog.setContentText("收款已成功，但数据提交失败\n"+message + "\n请重试");
                errorDialog.setConfirmText("重试");
                errorDialog.setCancelText("取消");
                errorDialog.setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    // The retry goes back through payToServer with the check turned on, so a post
                    // that did reach the server before the network failed is not recorded a second
                    // time.
                    payToServer(payway, transactionId, tradeNo, true, buyerLogonId);
                });
                errorDialog.show();

            } else {
                SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("收款失败");
                errorDialog.setContentText(message);
                errorDialog.setConfirmText("确定");
                errorDialog.show();
            }
        });
    }

    /**
     * Asks the server for the bill's recorded payments, using the branch number and the bill's
     * flow number, and reports whether any of them has the given pay way, compared
     * case-insensitively. For example, when checking WXZ against records [RMB, wxz], the loop
     * stops at the second record and reports true.
     */
    private void checkPayResult(String payway, AsyncCompleteBlock<String> completeBlock){

        /**
         * 查询该单据的支付记录中是否已包含指定付款方式
         */
        GeneralQueryParam[] generalQueryParams = new GeneralQueryParam[2];
        generalQueryParams[0] = new GeneralQueryParam("branch_no", DbDao.getSysParms("BranchNo"));
        generalQueryParams[1] = new GeneralQueryParam("flow_no", deliveryBill.flow_no);

        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("BillReturnQuery");
        generalQueryRequest.addParam(generalQueryParams[0]);
        generalQueryRequest.addParam(generalQueryParams[1]);

        String wServiceUrl = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        JSONObject jsonObject = generalQueryRequest.toJson();

        SweetProgressDialog progressDialog = new SweetProgressDialog();
        SweetAlertDialog queryDialog = progressDialog.show(getActivity(),"请稍候");
        // This overload takes an extra false argument, which the submit call in doPayToServer does
        // not pass.
        URLSession.shareInstance().startPostTaskWithEncrypt(wServiceUrl, jsonObject, mActivity, new Handler(), false, (code, resultObject, message) -> {
            queryDialog.dismiss();
            if (code != URLSessionResultCode.SUCCESS) {
                completeBlock.onComplete(false, null, message);

            } else {

                /**
                 * 检查支付记录中是否包含指定付款方式
                 */
                try{
                    // Expects the records at Data.Paies. If that path is missing or a record has
                    // no pay_way, the JSONException branch reports false with the exception text.
                    JSONArray payArray = resultObject.getJSONObject("Data").getJSONArray("Paies");

                    boolean isFoundDoublicate = false;
                    for(int i = 0;i < payArray.length(); i++) {
                        JSONObject payJsonObject = payArray.getJSONObject(i);
                        String payWayName = payJsonObject.getString("pay_way");
                        if (payWayName.equalsIgnoreCase(payway)) {
                            isFoundDoublicate = true;
                            break;
                        }
                    }

                    if (isFoundDoublicate) {
                        completeBlock.onComplete(true, null, message);

                    } else {
                        completeBlock.onComplete(false, null, null);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    completeBlock.onComplete(false, null, e.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * Callback to the owner of this fragment. It fires once the user confirms the success dialog,
     * after the fragment has removed itself, whether or not a post was needed.
     */
    public interface CompleteBlock {
        void didPaymentFinish();
    };

}
