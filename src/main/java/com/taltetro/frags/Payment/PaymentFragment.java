/*
 * Runs the checkout payment screen: it shows the amount still due, lists the payment ways, and
 * starts a payment dialog, a card SDK or an external cashier app for whichever way is tapped. Each
 * completed payment is recorded as a pay flow in the shared PaymentViewModel. The view model
 * reports back through its own ActionBlock, which refreshes the display, forwards a cancelled
 * bill, or starts submitting the bill. A successful submit ends in a new bill, after printing a
 * receipt when a printer is configured. The host is told through this fragment's ActionBlock, so
 * setActionBlock must be called before the user can press back, cancel or finish.
 */
package com.taltetro.frags.Payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.PayType;
import com.iboxpay.cashbox.minisdk.SignType;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.taltetro.adapter.PaymentListViewAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.IboxParam;
import com.taltetro.data.OrderBillWeiXin;
import com.taltetro.data.PayFlow;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.SaleFlow;
import com.taltetro.db.DbLog;
import com.taltetro.frags.MemberManage.MemberIntegralPayFragment;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.printer.PrintFun;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.CryptUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment {
    /**
     * Request code for the cashier intent sent by onYunZhuoPay. onActivityResult only checks for
     * it when the device type is UXB_I9100.
     */
    private static final int YUNZHUO_REQUEST_CODE = 171;
    private Activity mActivity;
    /**
     * Order handed in through newInstance. When it is null, setupWxOrder adds no pay flow.
     */
    private OrderBillWeiXin mOrderBillWeiXin = null;
    /**
     * Defaults to true. When it is true and nothing is left to pay once the view is built, a
     * resubmit dialog appears. The public setter near the end changes it and must run before
     * onCreateView to have any effect.
     */
    private boolean mShouldConfirmBillStateBeforeCommit = true;

    private PaymentListViewAdapter mPaymentListViewAdapter;
    /**
     * Stays CELLPHONE until setupData reads the configured type. The CRD branch and
     * onActivityResult both choose their path from this value.
     */
    private SystemSettingUtils.DeviceType mDeviceType = SystemSettingUtils.DeviceType.CELLPHONE;

    public PaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the order under the same key that onCreateView reads back. A null order is allowed
     * and simply skips setupWxOrder's work.
     */
    public static PaymentFragment newInstance(OrderBillWeiXin orderBillWeiXin) {
        Bundle args = new Bundle();
        args.putParcelable("orderBillWeiXin", orderBillWeiXin);

        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Comes from PaymentViewModel.shareInstance(), so the pay flows, goods items and remaining
     * amount live in that shared object, not in this fragment.
     */
    private PaymentViewModel mPaymentViewModel;

    /**
     * Called without a null check by the back button, by onBillCanceled and by every finish path,
     * so it must be set before those can fire.
     */
    private ActionBlock mActionBlock;

    private TextView theShouldPayAmountTextView;
    private ImageButton theBackImageButton;
    private ListView thePaymentListView;
    private Button theBillCancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_payment, container, false);
        // Captured before setupData because the view model init, the adapter and the dialogs all
        // use this reference.
        mActivity = getActivity();

        mOrderBillWeiXin = getArguments().getParcelable("orderBillWeiXin");

        theShouldPayAmountTextView = rootView.findViewById(R.id.theShouldPayAmountTextView);
        theBackImageButton = rootView.findViewById(R.id.theBackImageButton);
        thePaymentListView = rootView.findViewById(R.id.thePaymentListView);
        theBillCancelButton = rootView.findViewById(R.id.theBillCancelButton);

        // The order matters. setupData must come before setupControl, since the adapter is built
        // from the view model's payment infos. setupWxOrder comes last because addPayFlow triggers
        // didPayFlowChanged, which updates the text view and the adapter.
        this.setupData();
        this.setupControl();

        this.setupWxOrder();

        // A remaining amount of zero or less when the screen opens means existing pay flows
        // already cover the bill. The dialog is posted 500 ms later so that onCreateView can
        // return and the view can attach first.
        if (mShouldConfirmBillStateBeforeCommit && mPaymentViewModel.getRetainAmount() <= 0) {
            new Handler().postDelayed(() -> {
                // 重提
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("上次结账未完成")
                        .setContentText("请按确定重新提交数据")
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismissWithAnimation();
                            this.onPayFinished();
                        });
                // Made non-cancellable, so the only way out is confirm, which resubmits through
                // onPayFinished.
                dialog.setCancelable(false);
                dialog.show();
            }, 500);
        }

        return rootView;
    }

    private void setupData() {
        mDeviceType = SystemSettingUtils.getDeviceType();

        mPaymentViewModel = PaymentViewModel.shareInstance();
        // Registers the callbacks through which the view model drives this screen. It is
        // registered before setupControl creates the adapter, so onPayFlowChanged has to tolerate
        // a null adapter.
        mPaymentViewModel.init(mActivity, new PaymentViewModel.ActionBlock() {
            @Override
            public void didPayFlowChanged() {
                // Guards against an empty goods list: it shows an error alert instead of
                // refreshing the display.
                if (mPaymentViewModel.getGoodItemInfos().size() == 0) {
                    AlertDialogUtils.show(mActivity, "数据校验出错，无购买商品记录，请退出结账界面重新选择商品");
                } else {
                    PaymentFragment.this.onPayFlowChanged();
                }
            }

            @Override
            public void didBillCanceled() {
                PaymentFragment.this.onBillCanceled();
            }

            @Override
            public void didPayFinished() {
                // Refreshes the amount and list first, so the screen shows the final state, and
                // then starts the submit.
                PaymentFragment.this.onPayFlowChanged();
                PaymentFragment.this.onPayFinished();
            }

            @Override
            public void didSendDataFinished(boolean success, boolean didSendFinished, String errorMessage) {
                PaymentFragment.this.onSendDataFinished(success, didSendFinished, errorMessage);
            }
        });
    }

    private void setupControl() {
        // 返回
        theBackImageButton.setOnClickListener(v -> mActionBlock.didPayCanceled());

        // 付款列表
        mPaymentListViewAdapter = new PaymentListViewAdapter(mActivity, mPaymentViewModel.getPaymentInfos());
        thePaymentListView.setAdapter(mPaymentListViewAdapter);

        thePaymentListView.setOnItemClickListener((parent, view, position, id) -> onPayItemClick(position));

        // 取消
        theBillCancelButton.setOnClickListener(v -> {
            // Confirming only calls cancelBill. The host learns of the cancellation only when the
            // view model calls didBillCanceled, which goes through onBillCanceled.
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("整单取消会删除已经存在的付款记录，请确认是否继续")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        mPaymentViewModel.cancelBill();
                    })
                    .show();
        });
    }

    private void setupWxOrder() {
        // Runs only when an order was passed and its paystatus equals "1". The pay_type value then
        // picks the pay way, and the whole remaining amount is recorded as a single flow.
        if (mOrderBillWeiXin != null) {
            mPaymentViewModel.setWxOrderNo(mOrderBillWeiXin.sheet_no, mOrderBillWeiXin.card_id);

            if (mOrderBillWeiXin.paystatus.equalsIgnoreCase("1")) {
                double retainAmount = mPaymentViewModel.getRetainAmount();

                if (mOrderBillWeiXin.pay_type.equalsIgnoreCase("0")) {
                    // 人民币
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.pay_way = "RMB";

                    mPaymentViewModel.addPayFlow(paymentInfo, "", retainAmount, "");
                } else if (mOrderBillWeiXin.pay_type.equalsIgnoreCase("1")) {
                    // 会员卡
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.pay_way = "SAV";

                    // Only the SAV branch passes the order's card_id as the card number. A
                    // pay_type other than "0", "1" or "2" records nothing.
                    mPaymentViewModel.addPayFlow(paymentInfo, mOrderBillWeiXin.card_id, retainAmount, "");
                } else if (mOrderBillWeiXin.pay_type.equalsIgnoreCase("2")) {
                    // 微信
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.pay_way = "WXZ";

                    mPaymentViewModel.addPayFlow(paymentInfo, "", retainAmount, "");
                }
            }
        }
    }

    /**
     * Maps a tapped list position to its payment info. If flows for that pay way already exist on
     * the current bill, the user manages them; otherwise a new payment starts for the remaining
     * amount.
     */
    private void onPayItemClick(final int position) {
        final PaymentInfo paymentInfo = (PaymentInfo)mPaymentViewModel.getPaymentInfos().get(position);
        // The existing flows are looked up in the database by the current bill number and this pay
        // way. Their count decides which branch runs below.
        ArrayList<PayFlow> payFlows = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(), paymentInfo.pay_way);

        if (payFlows.size() > 0) {
            // SAV allows several flows only when ProductVersion equals "5". SHP and SXP always
            // allow several flows.
            boolean isSelfPos = ApplicationContext.ProductVersion.equalsIgnoreCase("5");

            if ((paymentInfo.pay_way.equalsIgnoreCase("SAV") && isSelfPos)
                    || paymentInfo.pay_way.equalsIgnoreCase("SHP") || paymentInfo.pay_way.equalsIgnoreCase("SXP")) {
                // 支持多次支付的
                MultiplePayFlowDetailFragment fragment = MultiplePayFlowDetailFragment.newInstance(paymentInfo.pay_way,
                        new MultiplePayFlowDetailFragment.ActionBlock() {
                            @Override
                            public void onAdd() {
                                // Adding from the detail list reopens the member or coupon dialog.
                                // For SXP, onAdd does nothing.
                                if (paymentInfo.pay_way.equalsIgnoreCase("SAV")) {
                                    onMemberPay(paymentInfo);
                                } else if (paymentInfo.pay_way.equalsIgnoreCase("SHP")) {
                                    onCouponPay(paymentInfo);
                                }
                            }

                            @Override
                            public void onDelete(int flow_id) {
                                // Deletes a single flow by its id. The view model then reports the
                                // change through didPayFlowChanged.
                                mPaymentViewModel.removePayFlow(flow_id);
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {

                            }
                        });
                fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragment);
            } else {
                // For single-flow pay ways, confirming removes only the first existing flow. No
                // new payment starts here; the user taps the way again to pay anew.
                new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("温馨提示")
                        .setContentText("已存在" + paymentInfo.pay_name + "付款记录\n此付款方式只能存在一笔记录\n是否取消重新付款?")
                        .setCancelText("否")
                        .setConfirmText("是")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();

                            mPaymentViewModel.removePayFlow(payFlows.get(0).flow_id);
                        })
                        .show();
            }
        } else {
            // 记录日志
            DbLog.writeLog("选中了付款方式", BillNoUtil.getCurrentBillNo(), paymentInfo.pay_name);
            // 检测是否还有待付款额
            double retainAmount = mPaymentViewModel.getRetainAmount();
            // Treats the amount as zero when it compares exactly equal, or when it lies strictly
            // between -0.0001 and 0.0001. For example, a rounding leftover of 0.00004 counts as
            // zero. Answering yes submits at once instead of opening a payment dialog.
            if (Double.compare(retainAmount, 0) == 0 || (retainAmount > -0.0001 && retainAmount < 0.0001)) {
                AlertDialogUtils.show(mActivity, "温馨提示", "应付金额为0,是否直接提交结账数据？", "是", (dialog, which) -> {
                    onPayFinished();
                }, "否", null);
                return;
            }
            // 人民币
            if (paymentInfo.pay_way.equalsIgnoreCase("RMB")) {
                onRMBPay(paymentInfo);
            } else if (paymentInfo.pay_way.equalsIgnoreCase("ZFB")) {
                onAliPay(paymentInfo);
            } else if (paymentInfo.pay_way.equalsIgnoreCase("WXZ")) {
                onWXPay(paymentInfo);
            } else if (paymentInfo.pay_way.equalsIgnoreCase("SAV")) {
                onMemberPay(paymentInfo);
            } else if (paymentInfo.pay_way.equalsIgnoreCase("CRD")) {
                // Card payment depends on the device type. LAKALA and LAKALA_V8 use an external
                // app, HUIPOS_S300 uses the cashbox SDK, UXB_I9100 uses a cashier intent, and
                // every other type uses manual card entry.
                if (mDeviceType == SystemSettingUtils.DeviceType.LAKALA || mDeviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
                    onLaKaLaPay();
                } else if (mDeviceType == SystemSettingUtils.DeviceType.HUIPOS_S300) {
                    onHuiPosPay(paymentInfo);
                } else if (mDeviceType == SystemSettingUtils.DeviceType.UXB_I9100) {
                    onYunZhuoPay();
                } else {
                    onCreditCardPay(paymentInfo);
                }
            } else if (paymentInfo.pay_way.equalsIgnoreCase("JFP")) {
                onJfPay(paymentInfo);
            } else if (paymentInfo.pay_way.equalsIgnoreCase("SHP")) {
                onCouponPay(paymentInfo);
            } else if (paymentInfo.pay_way.equalsIgnoreCase("SXP")) {
                onSiSSPay();
            } else {
                onDiyPay(paymentInfo);
            }
        }
    }

    /**
     * Sends the sale lines as a JSON array string together with the current bill number and the
     * remaining amount. A line whose put throws is logged and left out of the array.
     */
    private void onSiSSPay(){
        List<SaleFlow> saleFlows = SaleViewModel.shareInstance().getSaleFlows();
        JSONArray itemsJSONArray = new JSONArray();
        for(SaleFlow saleFlow : saleFlows){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("goods_id",saleFlow.item_no.trim());
                jsonObject.put("goods_name",saleFlow.item_name);
                // Quantity and price are sent as their String.valueOf text, not as JSON numbers.
                jsonObject.put("quantity",String.valueOf(saleFlow.sale_qnty));
                jsonObject.put("price",String.valueOf(saleFlow.sale_price));
                itemsJSONArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SiSSPayFragment siSSPayFragment = SiSSPayFragment.newInstance(BillNoUtil.getCurrentBillNo(), mPaymentViewModel.getRetainAmount(),itemsJSONArray.toString(), new SiSSPayFragment.CompleteBlock() {
            @Override
            public void didPayFinish(String sourceType, double rAmount, String orderNum,String barCode,String billRemark) {
                // The payment info for the recorded flow comes from DbDao, not from the tapped
                // item. A sourceType of "ALI" (any case) selects SZF, and every other value
                // selects SWX.
                PaymentInfo payInfo = null;
                if(sourceType.equalsIgnoreCase("ALI")){
                    payInfo = DbDao.queryPaymentInfos("SZF");
                }else{
                    payInfo = DbDao.queryPaymentInfos("SWX");
                }

                mPaymentViewModel.addPayFlow(payInfo, "", rAmount, orderNum,billRemark);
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

    /**
     * Opens the payment dialog only when a mobile payment parameter "WXZF" is configured.
     * Otherwise it shows an alert and records nothing.
     */
    private void onWXPay(PaymentInfo paymentInfo) {
        RawMobilePaymentParam param = DbDao.getMobilePaymentParam(getActivity(), "WXZF");
        if (param != null) {
            // A one-element array lets the callback change the flag, so only the first
            // didPayFinish call adds a flow. Any repeat call is ignored.
            final boolean[] handled = {false};
            WxPayFragment fragment = WxPayFragment.newInstance(BillNoUtil.getCurrentBillNo(),
                    mPaymentViewModel.getRetainAmount(),
                    new WxPayFragment.CompleteBlock() {
                        @Override
                        public void didPayFinish(double payAmount, String extraString, String transaction_id, String out_trade_no) {
                            if (!handled[0]) {
                                handled[0] = true;
                                // The transaction_id is stored in the remark slot. The
                                // out_trade_no and extraString values are not kept.
                                mPaymentViewModel.addPayFlow(paymentInfo, "", payAmount, transaction_id);
                            }
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    });

            fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(fragment);
        } else {
            AlertDialogUtils.show(mActivity, "后台未启用微信付款功能");
        }
    }

    private void onAliPay(PaymentInfo paymentInfo) {
        // Prefers AlipayFragmentV2 when "ZFB2" is configured, falls back to AlipayFragmentV1 when
        // only "ZFB" is configured, and otherwise shows an alert.
        if (DbDao.getMobilePaymentParam(getActivity(), "ZFB2") != null) {

            List<SaleFlow> saleFlows = SaleViewModel.shareInstance().getSaleFlows();
            JSONArray itemsJSONArray = new JSONArray();
            for(SaleFlow saleFlow : saleFlows){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("goods_id",saleFlow.item_no.trim());
                    jsonObject.put("goods_name",saleFlow.item_name);
                    jsonObject.put("quantity",String.valueOf(saleFlow.sale_qnty));
                    jsonObject.put("price",String.valueOf(saleFlow.sale_price));
                    itemsJSONArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // 支付宝升级版
            final boolean[] handled = {false};
            AlipayFragmentV2 alipayFragmentV2 = AlipayFragmentV2.newInstance(BillNoUtil.getCurrentBillNo(),
                    mPaymentViewModel.getRetainAmount(),
                    mPaymentViewModel.getRetainAmount(),
                    0,
                    itemsJSONArray.toString(),
                    new AlipayFragmentV2.CompleteBlock() {
                        @Override
                        public void didPayFinish(double payAmount, String barCode, String transactionID, String outTradeNo) {
                            if (!handled[0]) {
                                handled[0] = true;
                                // Here the barCode, not the transaction id, goes into the remark
                                // slot of the flow.
                                mPaymentViewModel.addPayFlow(paymentInfo, "", payAmount, barCode);
                            }
                        }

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
            if (DbDao.getMobilePaymentParam(getActivity(), "ZFB") != null) {
                // 支付宝原始版
                AlipayFragmentV1 fragment = AlipayFragmentV1.newInstance(BillNoUtil.getCurrentBillNo(),
                        mPaymentViewModel.getRetainAmount(),
                        new AlipayFragmentV1.CompleteBlock() {
                            @Override
                            public void didPayFinish(double payAmount, String barCode, String transactionID, String outTradeNo) {
                                mPaymentViewModel.addPayFlow(paymentInfo, "", payAmount, barCode);
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {

                            }
                        });
                fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragment);
            } else {
                AlertDialogUtils.show(mActivity, "后台未启用支付宝付款功能");
            }
        }
    }

    private void onRMBPay(PaymentInfo paymentInfo) {

        // Only the first goods item's sell_way is checked. A "B" there turns off change handling
        // in the cash dialog and later shows the amount with a minus sign.
        boolean changeShouldPay = true;
        if (mPaymentViewModel.getGoodItemInfos().size() > 0) {
            if (mPaymentViewModel.getGoodItemInfos().get(0).sell_way.equalsIgnoreCase("B")) {
                changeShouldPay = false;
            }
        }

        CashPayFragment fragment = CashPayFragment.newInstance(mPaymentViewModel.getRetainAmount(), changeShouldPay,paymentInfo.pay_name);
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        // With sell_way "B", only payTotal is recorded and no change flow is added. Otherwise the
        // tendered cashTotal is recorded, plus a separate change flow when changeTotal is
        // positive. For example, a cash total of 100 with change of 14 gives one flow of 100 and
        // one change flow of 14.
        fragment.setCompleteBlock((cashTotal, payTotal, changeTotal,billRemark) -> {
            if (mPaymentViewModel.getGoodItemInfos().size() > 0) {
                if (mPaymentViewModel.getGoodItemInfos().get(0).sell_way.equalsIgnoreCase("B")) {
                    mPaymentViewModel.addPayFlow(paymentInfo, "", payTotal, billRemark);
                    return;
                }
            }

            mPaymentViewModel.addPayFlow(paymentInfo, "", cashTotal, billRemark);

            if (changeTotal > 0) {
                PaymentInfo paymentInfo1 = new PaymentInfo();
                paymentInfo1.pay_way = "RMB";
                paymentInfo1.pay_name = "找零";

                // The change flow goes through the six-argument overload with true as its fifth
                // argument, which sets it apart from the tender flow inside the view model.
                mPaymentViewModel.addPayFlow(paymentInfo1, "", changeTotal, billRemark, true, "");
            }
        });
        mBaseFragmentListener.add(fragment);
    }

    /**
     * Works like onRMBPay, but the change flow keeps the tapped pay_way instead of RMB and is
     * flagged with isDiyPayWay.
     */
    private void onDiyPay(PaymentInfo paymentInfo){
        boolean changeShouldPay = true;
        if (mPaymentViewModel.getGoodItemInfos().size() > 0) {
            if (mPaymentViewModel.getGoodItemInfos().get(0).sell_way.equalsIgnoreCase("B")) {
                changeShouldPay = false;
            }
        }

        CashPayFragment fragment = CashPayFragment.newInstance(mPaymentViewModel.getRetainAmount(), changeShouldPay,paymentInfo.pay_name);
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        fragment.setCompleteBlock((cashTotal, payTotal, changeTotal,billRemark) -> {
            if (mPaymentViewModel.getGoodItemInfos().size() > 0) {
                if (mPaymentViewModel.getGoodItemInfos().get(0).sell_way.equalsIgnoreCase("B")) {
                    mPaymentViewModel.addPayFlow(paymentInfo, "", payTotal, billRemark);
                    return;
                }
            }

            mPaymentViewModel.addPayFlow(paymentInfo, "", cashTotal, billRemark);

            if (changeTotal > 0) {
                PaymentInfo paymentInfo1 = new PaymentInfo();
                paymentInfo1.pay_way = paymentInfo.pay_way;
                paymentInfo1.pay_name = "找零";
                paymentInfo1.isDiyPayWay = true;
                mPaymentViewModel.addPayFlow(paymentInfo1, "", changeTotal, billRemark, true, "");
            }
        });
        mBaseFragmentListener.add(fragment);
    }



    private void onMemberPay(PaymentInfo paymentInfo) {
        MemberPayFragment fragment = MemberPayFragment.newInstance(mPaymentViewModel.getRetainAmount());
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        // Records the card number and amount returned by the member dialog. The returned
        // memberInfo is not used here.
        fragment.setCompleteBlock((memberInfo, cardNo, payTotal, payRemark) -> {
            mPaymentViewModel.addPayFlow(paymentInfo, cardNo, payTotal, payRemark);
        });
        mBaseFragmentListener.add(fragment);
    }

    private void onCreditCardPay(PaymentInfo paymentInfo) {
        // Manual card entry starts with the remaining amount. The dialog's card number becomes the
        // flow's card number, and its remark becomes the flow's remark.
        CreditCardPayFragment fragment = CreditCardPayFragment.newInstance(mPaymentViewModel.getRetainAmount(), true);
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        fragment.setCompleteBlock((cardNo, payAmount, payRemark) -> {
            mPaymentViewModel.addPayFlow(paymentInfo, cardNo, payAmount, payRemark);
        });
        mBaseFragmentListener.add(fragment);
    }

    private void onHuiPosPay(final PaymentInfo info) {
        // Falls back to manual card entry when no "IBOX" parameter exists or its mchtNo is empty,
        // so the SDK only runs when it is configured.
        RawMobilePaymentParam param = DbDao.getMobilePaymentParam(getActivity(), "IBOX");
        if (param == null) {
            onCreditCardPay(info);
            return;
        }
        IboxParam iboxParam = param.mapToIboxParam();
        if (TextUtils.isEmpty(iboxParam.mchtNo)) {
            onCreditCardPay(info);
            return;
        }

        String orderNo = String.valueOf(System.currentTimeMillis() / 1000);
        // The order number is the bill number plus the last five digits of the current Unix
        // seconds. For example, seconds "1234567890" adds "67890".
        orderNo = BillNoUtil.getCurrentBillNo() + orderNo.substring(orderNo.length() - 5);

        // The amount is sent in cents. For example, a remaining 12.34 becomes 1234 before ExtFunc
        // formats it.
        String totalAmount = ExtFunc.formatDoubleValue(mPaymentViewModel.getRetainAmount() * 100);

        try {
            String transactionId = "" + System.currentTimeMillis();

            ParcelableMap reqExtraData = new ParcelableMap();
            reqExtraData.put("transactionId", transactionId);
            reqExtraData.put("orderTime", ExtFunc.getSimpleDateTime());
            reqExtraData.put("callbackUrl", "http://pos.example");

            // The signature covers the amount, the order number and the extras map, using the
            // configured md5key. This is why it is computed only after all three extras have been
            // put into the map.
            String sign = CryptUtil.getDefaultSign(Config.config, totalAmount, orderNo, null, iboxParam.md5key, reqExtraData.getMap());
            CashboxProxy.getInstance(mActivity).startTrading(PayType.TYPE_CARD, totalAmount,
                    orderNo, transactionId, SignType.TYPE_MD5, sign, reqExtraData, new ITradeCallback() {
                        @Override
                        public void onTradeSuccess(ParcelableMap result) {
                            String cbTradeNo = result.get("cbTradeNo");
                            String outTradeNo = result.get("outTradeNo");
                            // cbTradeNo becomes the card number and outTradeNo the remark. The
                            // amount is read from the view model again at callback time, not the
                            // value that was sent.
                            mPaymentViewModel.addPayFlow(info, cbTradeNo, mPaymentViewModel.getRetainAmount(), outTradeNo);
                        }

                        @Override
                        public void onTradeFail(ErrorMsg errorMsg) {
                            AlertDialogUtils.show(mActivity,
                                    "温馨提示",
                                    "[交易失败]" + errorMsg + "\n请重新付款或尝试其它付款方式");
                        }

                        // A success that comes with a signature image adds no flow.
                        @Override
                        public void onTradeSuccessWithSign(ParcelableMap result, ParcelableBitmap signImage) {

                        }
                    });
        } catch (ConfigErrorException e) {
            // SDK configuration errors are only reported to the user, and no flow is recorded.
            e.printStackTrace();
            AlertDialogUtils.show(mActivity, "温馨提示", "[交易失败]" + e.toString() + "\n请重新付款或尝试其它付款方式");
        }
    }

    private void onJfPay(PaymentInfo paymentInfo) {
        MemberIntegralPayFragment fragment = MemberIntegralPayFragment.newInstance(BillNoUtil.getCurrentBillNo(), mPaymentViewModel.getRetainAmount());
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        fragment.setCompleteBlock((integralAmount, cardNo, payRemark) -> {
            // Only a positive points amount becomes a flow, so zero or negative results from the
            // dialog are dropped.
            if (integralAmount > 0) {
                mPaymentViewModel.addPayFlow(paymentInfo, cardNo, integralAmount, payRemark);
            }
        });
        mBaseFragmentListener.add(fragment);
    }

    private void onCouponPay(PaymentInfo paymentInfo) {
        SHPPayFragment fragment = SHPPayFragment.newInstance(mPaymentViewModel.getRetainAmount());
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        // Rejects a coupon whose pay way and card number (both compared ignoring case) match a
        // flow already on the bill, and records nothing in that case.
        fragment.setCompleteBlock((cardNo, m, remark) -> {
            // 验证不能使用重复的券
            for (PayFlow payFlow : mPaymentViewModel.getPayFlows()) {
                if (payFlow.pay_way.equalsIgnoreCase(paymentInfo.pay_way)
                        && payFlow.card_no.equalsIgnoreCase(cardNo)) {
                    new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("当前礼券已使用")
                            .setConfirmText("确定")
                            .show();
                    return;
                }
            }
            double payTotal = m;
            double retainTotal = mPaymentViewModel.getRetainAmount();
            // A coupon worth more than what is still due is capped. For example, a 50 coupon with
            // 30 remaining records 30.
            if (payTotal > retainTotal) {
                payTotal = retainTotal;
            }
            mPaymentViewModel.addPayFlow(paymentInfo, cardNo, payTotal, "");
        });
        mBaseFragmentListener.add(fragment);
    }

    @SuppressLint("DefaultLocale")
    private String orderSNGenerate() {
        String orderNo = "";
        for (int i = 0; i < 3; i++) {
            orderNo += String.format("%02d", (int) (Math.random() * 100));
        }
        return orderNo;
    }

    /**
     * Launches the external payment app by an explicit component name. The bill number plus six
     * random digits is used as both order_no and batchbillno.
     */
    private void onLaKaLaPay() {
        String orderNo = orderSNGenerate();
        orderNo = BillNoUtil.getCurrentBillNo() + orderNo;
        Intent intent = new Intent();
        ComponentName componetName = new ComponentName(
                //这里是要跳转机器所在的包名//
                "com.lkl.cloudpos.payment",
                //这里是包名下的具体类名//
                "com.lkl.cloudpos.payment.activity.MainMenuActivity");

        Bundle bundle = new Bundle();
        bundle.putString("proc_tp", "00"); // 交易流程
        bundle.putString("pay_tp", "0"); // 支付类型
        // The amount is formatted with formatDoubleValueEx, while onYunZhuoPay uses
        // formatDoubleValue for its intent.
        bundle.putString("amt", ExtFunc.formatDoubleValueEx(mPaymentViewModel.getRetainAmount())); // 交易金额
        bundle.putString("msg_tp", "0200"); // 消息类型
        bundle.putString("proc_cd", "000000"); // 处理码
        bundle.putString("order_no", orderNo); // 订单号
        bundle.putString("batchbillno", orderNo); // 订单号

        bundle.putString("appid", mActivity.getPackageName()); // 应用ID
        bundle.putString("time_stamp", ExtFunc.formatDateTime(new Date())); // 时间戳
        bundle.putString("order_info", "移动POS支付");

        intent.setComponent(componetName);
        intent.putExtras(bundle);
        // Masking the class hash with 0xff gives a request code between 0 and 255.
        // onActivityResult recomputes the same expression to recognise the reply.
        startActivityForResult(intent, getClass().hashCode() & 0xff);
    }

    private void onYunZhuoPay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择支付方式");
        // The chosen row is kept in a one-element array so the choice listener can update it. It
        // starts at 0 to match the preselected first row.
        final int[] index = {0};
        builder.setSingleChoiceItems(new String[]{"银行卡", "支付宝", "微信"},
                0,
                (dialog, which) -> index[0] = which);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            // Row 0 keeps the default code, and rows 1 and 2 replace it. Pressing cancel sends no
            // intent.
            String paytype = "1006";
            if (index[0] == 1) {
                paytype = "1003";
            } else if (index[0] == 2) {
                paytype = "1004";
            }

            // An implicit intent by action string, carrying the current bill number as the
            // external order number.
            Intent intent = new Intent("com.plutuspay.cashier.open.ACTION_PAY");
            intent.putExtra("amount", ExtFunc.formatDoubleValue(mPaymentViewModel.getRetainAmount()));      //支付金额
            intent.putExtra("outOrderNo", BillNoUtil.getCurrentBillNo());       //商户自定义订单号
            intent.putExtra("paytype", paytype);           //1006银行卡 1004微信 1003支付宝

            startActivityForResult(intent, YUNZHUO_REQUEST_CODE);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies are handled only for the device type that started them. A result that arrives
        // under any other device type is ignored.
        if (mDeviceType == SystemSettingUtils.DeviceType.LAKALA || mDeviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
            if (requestCode == (getClass().hashCode() & 0xff)) {
                // A cancelled reply only shows a toast. No flow is recorded.
                if (resultCode == Activity.RESULT_CANCELED) {
                    String Reason = (data != null && data.getExtras() != null) ? data.getExtras().getString("reason") : null; // 拉卡拉返回结果
                    Toast.makeText(mActivity, "交易已取消", Toast.LENGTH_SHORT).show();
                }
                if (resultCode == Activity.RESULT_OK) {
                    PaymentInfo paymentInfo = null;
                    // The card flow is attributed to the first payment info whose pay_way is CRD,
                    // even when several exist.
                    for (PaymentInfo paymentInfo1 : mPaymentViewModel.getPaymentInfos()) {
                        if (paymentInfo1.pay_way.equalsIgnoreCase("CRD")) {
                            paymentInfo = paymentInfo1;
                            break;
                        }
                    }

                    // The reply's "refernumber" becomes the card number, and the whole remaining
                    // amount is recorded with a fixed remark.
                    mPaymentViewModel.addPayFlow(paymentInfo, data.getExtras().getString("refernumber"), mPaymentViewModel.getRetainAmount(), "拉卡拉收单");
                }
                // 交易失败
                if (resultCode == -2) {
                    String Reason = data.getExtras().getString("reason"); // 拉卡拉返回结果
                    AlertDialogUtils.show(mActivity, "温馨提示", "[交易失败]" + Reason + "\n请重新付款或尝试其它付款方式");
                }
            }
        } else if (mDeviceType == SystemSettingUtils.DeviceType.UXB_I9100) {
            if (requestCode == YUNZHUO_REQUEST_CODE) {
                String tradeId;
                String payType; //支付方式: 1003支付宝支付 1004微信支付 1006银行卡支付
                String outOrderNo;
                // Only a reply with a "success" extra equal to "true" (any case) records a flow.
                // Any other reply does nothing.
                if (data != null && "true".equalsIgnoreCase(data.getStringExtra("success"))) {
                    tradeId = data.getStringExtra("tradeId");
                    payType = data.getStringExtra("payType");
                    outOrderNo = data.getStringExtra("outOrderNo");
                    Log.e(this.getClass().getSimpleName(), "云卓付款返回：tradeId-" + tradeId + " payType-" + payType + " outOrderNo-" + outOrderNo);

                    PaymentInfo paymentInfo = null;
                    for (PaymentInfo paymentInfo1 : mPaymentViewModel.getPaymentInfos()) {
                        if (paymentInfo1.pay_way.equalsIgnoreCase("CRD")) {
                            paymentInfo = paymentInfo1;
                            break;
                        }
                    }

                    // The remark is a prefix chosen by payType, followed by tradeId and outOrderNo
                    // joined by "|". For example, payType 1004 with tradeId T1 and outOrderNo B1
                    // gives "YZWXF|T1|B1". An unknown payType gives "|T1|B1".
                    String refNo = "";
                    if (payType.equalsIgnoreCase("1006")) {
                        refNo = "YZYHK";
                    } else if (payType.equalsIgnoreCase("1004")) {
                        refNo = "YZWXF";
                    } else if (payType.equalsIgnoreCase("1003")) {
                        refNo = "YZZFB";
                    }
                    refNo = refNo + "|" + tradeId + "|" + outOrderNo;
                    mPaymentViewModel.addPayFlow(paymentInfo, "", mPaymentViewModel.getRetainAmount(), refNo);
                }
            }
        }
    }

    /**
     * Redraws the amount label from getShouldPayAmount and refreshes the payment list. The view
     * model callbacks call it after every change to the flows.
     */
    private void onPayFlowChanged() {
        // 显示应找金额
        String text = ExtFunc.formatDoubleValueEx(mPaymentViewModel.getShouldPayAmount()) + " ";

        if (mPaymentViewModel.getGoodItemInfos().size() > 0) {
            if (mPaymentViewModel.getGoodItemInfos().get(0).sell_way.equalsIgnoreCase("B")) {
                // With sell_way "B" the text gets a leading minus, so the label reads "￥ -"
                // followed by the formatted amount and a trailing space.
                text = "-" + text;
            }
        }

        SpannableString ss = new SpannableString("￥ " + text);
        int yenSignLength = "￥ ".length();
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
        // "￥ " is two characters long, so the span shrinks only the symbol and the space to 70
        // percent, and the amount keeps full size.
        ss.setSpan(relativeSizeSpan, 0, yenSignLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        theShouldPayAmountTextView.setText(ss);

        // The adapter can still be null here, because the view model callback exists before
        // setupControl creates it.
        if (mPaymentListViewAdapter != null) {
            // 刷新付款列表
            mPaymentListViewAdapter.notifyDataSetChanged();
        }
    }

    private void onBillCanceled() {
        mActionBlock.didBillCanceled();
    }

    /**
     * Shows a progress dialog and starts the submit. The result comes back through
     * didSendDataFinished to onSendDataFinished, which dismisses the dialog.
     */
    private void onPayFinished() {
        DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "付款已完成，准备提交数据");

        ProgressFragmentUtils.show(mActivity, "请稍候...");
        mPaymentViewModel.sendPayDataToServer(true);
    }

    private void onSendDataFinished(boolean success,
                                    boolean didSendFinished, String errorMessage) {
        DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "已返回");

        ProgressFragmentUtils.dismiss();

        // There are two failure cases. If didSendFinished is false, the failure is final and only
        // an alert is shown. If it is true, the outcome is uncertain, so the user gets a retry
        // that resubmits the same data.
        if (!success) {
            if (!didSendFinished) {
                DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "返回错误，终止尝试");

                AlertDialogUtils.show(mActivity, "结账失败", errorMessage);
            } else {
                DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "返回错误，提示重试");

                AlertDialogUtils.show(mActivity, "温馨提示", errorMessage + "\n未能确认是否已结账成功，请重试",
                        "重试", (dialog, which) -> {
                            ProgressFragmentUtils.show(mActivity, "请稍候...");

                            DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "返回错误，重新提交");

                            mPaymentViewModel.sendPayDataToServer(true);
                        },"取消", null);
            }
        } else {
            DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "返回成功");

            // With no printer configured, a new bill starts at once. The host's didPayFinished
            // runs only after the user dismisses the success alert.
            if (SystemSettingUtils.getPrinterType() == SystemSettingUtils.PrinterType.none) {
                // 无需打印

                DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "返回成功，不需要打印，开启新的一单");

                mPaymentViewModel.startNewBill();
                AlertDialogUtils.show(mActivity, "结账成功", (dialog, which) -> mActionBlock.didPayFinished());
            } else {
                DbLog.writeLog("检查打印数据", BillNoUtil.getCurrentBillNo(), "");

                // Uses the print model the view model already holds. If there is none, it is
                // fetched first through queryPrintData.
                if (mPaymentViewModel.getPrintModel() != null) {
                    DbLog.writeLog("检查打印数据", BillNoUtil.getCurrentBillNo(), "打印数据已存在，准备打印");

                    onPrintAccountBill();
                } else {
                    DbLog.writeLog("检查打印数据", BillNoUtil.getCurrentBillNo(), "打印数据不存在，开始查询");

                    queryPrintData();
                }
            }
        }
    }

    private void queryPrintData() {
        ProgressFragmentUtils.show(mActivity, "结账已成功，正在查询账单数据...");
        // On success, prints using the model fetched by querySettleBill. On failure, retry calls
        // this method again, while cancel starts a new bill and notifies the host without
        // printing.
        mPaymentViewModel.querySettleBill((taskCode, object, errorMessage) -> {
            ProgressFragmentUtils.dismiss();

            if (taskCode == URLSessionResultCode.SUCCESS) {
                DbLog.writeLog("查询打印数据", BillNoUtil.getCurrentBillNo(), "查询成功，开始打印");

                onPrintAccountBill();
            } else {
                DbLog.writeLog("查询打印数据", BillNoUtil.getCurrentBillNo(), "查询失败，提示重试");

                AlertDialogUtils.show(mActivity, "结账已成功，但查询帐单失败，无法打印小票",
                        errorMessage, "重试", (dialog, which) -> queryPrintData(),
                        "取消", (dialog, which) -> {
                            DbLog.writeLog("查询打印数据", BillNoUtil.getCurrentBillNo(), "查询失败，用户取消了查询，开始新的一单");

                            mPaymentViewModel.startNewBill();
                            mActionBlock.didPayFinished();
                        });
            }
        });
    }

    private void onPrintAccountBill() {
        DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "初始化打印机");

        ProgressFragmentUtils.show(mActivity, "正在连接打印机打印小票...");

        // 打印帐单
        PrinterUtils.initPrinter(mActivity, new Handler(), ((BaseActivity)getActivity()).getAidlDeviceService(), this::doPrint);
    }

    /**
     * On printer setup failure, the user can retry or give up. Giving up still starts a new bill,
     * because payment already succeeded.
     */
    private void doPrint(boolean success, PrintFun printFun, String errorMessage) {
        if (!success) {
            DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "初始化打印机失败，提示重试");
            ProgressFragmentUtils.dismiss();

            AlertDialogUtils.show(getContext(), "温馨提示",
                    "结账已成功，但打印小票失败，" +
                            (errorMessage == null ? "" : errorMessage) +
                            "\n" +
                            "是否重试？",
                    "是",
                    (dialogInterface, i) -> onPrintAccountBill(),
                    "否",
                    (dialogInterface, i) -> {
                        DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "初始化打印机失败，用户取消了打印，开始新的一单");

                        mPaymentViewModel.startNewBill();
                        AlertDialogUtils.show(getContext(), "结账成功", (dialogInterface1, i1) -> mActionBlock.didPayFinished());
                    });
        } else {
            ProgressFragmentUtils.dismiss();

            try {
                // A null printFun on success skips printing, but a new bill is still started and
                // the host is still notified.
                if (printFun != null) {
                    DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "初始化打印机成功，打印数据");
                    printFun.printAccountBill(mPaymentViewModel.getPrintModel());
                    DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "打印完成，开始新的一单");
                }

                mPaymentViewModel.startNewBill();
                AlertDialogUtils.show(getContext(), "结账成功", (dialogInterface, i) -> mActionBlock.didPayFinished());
            } catch (Exception e) {
                e.printStackTrace();

                DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "打印异常");

                AlertDialogUtils.show(getContext(), "温馨提示", "结账已成功，但打印小票失败，请检查选择的设备类型和打印机设置\n" + e.toString());
            }
        }
    }

    public void setActionBlock(ActionBlock actionBlock) {
        mActionBlock = actionBlock;
    }

    /**
     * Events sent to the host: the back button (didPayCanceled), a cancelled bill forwarded from
     * the view model (didBillCanceled), and the end of a successful checkout (didPayFinished).
     */
    public interface ActionBlock {
        void didPayCanceled();
        void didBillCanceled();
        void didPayFinished();
    }

    /**
     * Setting false suppresses the resubmit dialog that onCreateView shows when nothing remains to
     * pay.
     */
    public void setShouldConfirmBillStateBeforeCommit(boolean shouldConfirmBillState) {
        mShouldConfirmBillStateBeforeCommit = shouldConfirmBillState;
    }

}
