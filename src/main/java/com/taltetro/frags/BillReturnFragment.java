/*
 * Loads a finished sale by bill number and settles a return of it, either for chosen quantities
 * through one refund pay way or for the whole bill through each original payment. queryBillData
 * fills the shared mAccountQueryResponse, whose sale list backs the adapter, and showTotalInfo
 * derives mTotalAmt and mChgAmt from the entered return quantities. onRefund and refundAllHandler
 * record refund lines in mPayFlows and return lines in mSaleFlows, then sendPayDataToServer posts
 * them. querySettleBill fetches the settled bill into mPrintData for printing, and startNewBill
 * resets the screen. During a full return a worker thread and the main thread take turns through
 * the inRefunding flag.
 */
package com.taltetro.frags;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.adapter.SalesReturnDishAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.AccountQueryResponse;
import com.taltetro.data.CardPaylist;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.PayFlow;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.data.SettleAccountRequest;
import com.taltetro.data.SiSSPayRequestParam;
import com.taltetro.frags.Payment.AliReturnModel;
import com.taltetro.frags.Payment.SiSSPayViewModel;
import com.taltetro.frags.Payment.WxReturnModel;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionCompleteBlock;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.urlsession.URLSessionSyncRequestResult;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：整单退货
 */

public class BillReturnFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult in yunZhuoRefund; onActivityResult only
     * handles results that come back with this code.
     */
    private final static int YUNZHUO_REQUEST_CODE = 171;

    /**
     * The bill being returned. It is created once in setupData and never replaced, because its
     * mSaleFlows list is handed to the adapter; later queries and the print step clear and refill
     * its lists in place, so the adapter and every method read the same data.
     */
    private AccountQueryResponse mAccountQueryResponse;
    private SalesReturnDishAdapter mDishAdapter;
    /**
     * Refund total for the current return quantities after the store's rounding rule, written only
     * by showTotalInfo; it feeds the single-way refund amount, the sale_amount of each refund line
     * and the single-payment online refund requests.
     */
    private double mTotalAmt;
    private ImageButton theBackImageButton;
    private ListView theDishListView;
    private ImageButton theQueryButton;
    private EditText theInputEditText;
    private TextView theTotalTextView;
    private Button theConfirmButton;
    private Activity mActivity;
    private Button theReturnAllButton;
    /**
     * Refund payment lines for the settle request. Cleared at the start of each single-way return
     * and each full return, filled by addPayFlow, and renumbered from 1 in doSendDataToServer just
     * before upload.
     */
    private ArrayList<PayFlow> mPayFlows = new ArrayList<PayFlow>();
    /**
     * Return sale lines for the settle request. It holds the same SaleFlow objects as the loaded
     * bill after they have been rewritten as return lines, so the bill's own lines change too.
     */
    private final ArrayList<SaleFlow> mSaleFlows = new ArrayList<SaleFlow>();
    /**
     * The "Data" object of the last settle query, later parsed back into a bill for printing;
     * querySettleBill sets it to null before each query.
     */
    private JSONObject mPrintData;
    /**
     * Created with the fragment on the constructing thread's looper, so querySettleBill can post
     * its callback back to that thread from its worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Amount cut off by the rounding rule in showTotalInfo, recorded as a separate CHG refund line
     * in single-way returns; it starts at 0 and is only rewritten when the rounding setting is not
     * 0.
     */
    private double mChgAmt;

    //全退按钮相关
    volatile private boolean inRefunding = false;
    /**
     * Message codes for refundAllHandler: MSG_NEXT_REFUND carries one original payment to refund,
     * MSG_REFUND_END says all payments have been handled and the return can be settled.
     */
    private static final int MSG_NEXT_REFUND = 0;
    /**
     * Sent once, after the worker thread has seen inRefunding cleared for the last payment.
     */
    private static final int MSG_REFUND_END = 1;
    /**
     * The payment handed to the external card refund activity, kept across startActivityForResult
     * so onActivityResult can record its amount and bill number once the result arrives.
     */
    private PayFlow mYunZhuoRefundFlow;


    /**
     * Inflates the return screen and binds its views; the full-return button is hidden unless
     * ProductFunction allows it. setupData must run before setupControl, since setupControl gives
     * the list view the adapter that setupData creates.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_return, container, false);
        mActivity = getActivity();

        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theDishListView = (ListView) view.findViewById(R.id.theDishListView);
        theQueryButton = (ImageButton) view.findViewById(R.id.theQueryButton);
        theConfirmButton = (Button) view.findViewById(R.id.theConfirmButton);
        theInputEditText = (EditText) view.findViewById(R.id.theInputEditText);
        theTotalTextView = (TextView) view.findViewById(R.id.theTotalTextView);
        theReturnAllButton = (Button) view.findViewById(R.id.btn_return_all);

        if (!ProductFunction.isReturnAllEnable()) {
            theReturnAllButton.setVisibility(View.GONE);
        }

        setupData();
        setupControl();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts with an empty bill and builds the adapter on its sale list. Tapping a line's quantity
     * opens a number pad; the value is checked against that line's returnable quantity re_qty
     * before it is stored in return_qty and the total is redrawn. For example, with re_qty 2,
     * entering 3 shows a message and leaves the line as it was, while entering 2 or 1.5 is
     * accepted.
     */
    private void setupData() {
        SaleViewModel.shareInstance().init("B", false, false);

        mAccountQueryResponse = new AccountQueryResponse();
        mDishAdapter = new SalesReturnDishAdapter(mActivity, mAccountQueryResponse.mSaleFlows, (input, pos) -> {
            NumberInputFragment numberInputFragment = new NumberInputFragment();
            numberInputFragment.setActionBlock(doubleValue -> {
                // Double.compare is above 0 only for a strictly larger value, so returning exactly
                // the returnable quantity is allowed.
                if (Double.compare(doubleValue, mAccountQueryResponse.mSaleFlows.get(pos).re_qty) > 0) {
                    AlertDialogUtils.show(mActivity, "退货数量不能大于可退数量");
                    return;
                }
                input.setText(ExtFunc.formatDoubleValue(doubleValue));
                mAccountQueryResponse.mSaleFlows.get(pos).return_qty = doubleValue;
                showTotalInfo();
            });
            numberInputFragment.show(getFragmentManager(), null);
        });
    }

    private void setupControl() {
        // Back hides the keyboard first, then asks the host listener to remove this fragment.
        theBackImageButton.setOnClickListener(view -> {
            ExtFunc.hideKeyboard(BillReturnFragment.this.getView());
            mBaseFragmentListener.remove(BillReturnFragment.this);
        });
        //输入框回车处理
        theInputEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                queryBillData();
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the search starts.
            return false;
        });
        //查询按钮
        theQueryButton.setOnClickListener(view -> queryBillData());
        //退货按钮
        theConfirmButton.setOnClickListener(view -> onRefund());
        //全退按钮
        theReturnAllButton.setOnClickListener(view -> onRefundAll());
        // Lets the number fields inside each row take focus before the list itself does.
        theDishListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        theDishListView.setAdapter(mDishAdapter);
    }

    /**
     * Partial return through a single refund pay way. It first rejects bills with a zero total,
     * gift lines (sell_way C) or payments that only the full return can undo, then asks for a
     * memo. A bill with one payment is refunded the way it was paid, with cash in place of card
     * and of some WeChat payments; a bill with several payments lets the cashier choose from the
     * ways listed below.
     */
    private void onRefund() {
        //数据有效性校验
        if (mAccountQueryResponse == null || Double.compare(mTotalAmt, 0) == 0) {
            AlertDialogUtils.show(mActivity, "应退金额为0，不能退货");
            return;
        }
        //赠送小计校验
        for (SaleFlow flow : mAccountQueryResponse.mSaleFlows) {
            if (flow.sell_way.equalsIgnoreCase("C")) {
                AlertDialogUtils.show(mActivity, ProductFunction.isReturnAllEnable() ? "存在赠送商品，请使用全退功能" : "存在赠送商品，不能退货");
                return;
            }
        }
        //礼券
        for (PayFlow flow : mAccountQueryResponse.mPayFlows) {
            if (flow.pay_way.equalsIgnoreCase("SHP")) {
                AlertDialogUtils.show(mActivity, ProductFunction.isReturnAllEnable() ? "存在礼券付款，请使用全退功能" : "不能退货");
                return;
            }
            // On the device that isUxbI9100 reports, card payments go through the external refund
            // activity, which only the full return drives.
            if (ApplicationContext.isUxbI9100() && flow.pay_way.equalsIgnoreCase("CRD")) {
                AlertDialogUtils.show(mActivity, ProductFunction.isReturnAllEnable() ? "存在云卓支付，请使用全退功能" : "不能退货");
                return;
            }
        }
        AlertDialogUtils.showInputDialog(mActivity, "请输入备注", "正常退货", 20, (cancel, inputPayMemo) -> {
            if (cancel) return;
            //只有一种付款方式的直接处理
            if (mAccountQueryResponse.mPayFlows.size() == 1) {
                String payWay = mAccountQueryResponse.mPayFlows.get(0).pay_way;
                PaymentInfo findPay = DbDao.queryPaymentInfos(payWay);
                if (findPay == null) {
                    AlertDialogUtils.show(mActivity, "付款方式[" + payWay + "]未下载到本地，不能退货");
                    return;
                }
                switch (payWay) {
                    case "RMB":
                    // Card payments on this path are refunded as cash, so the recorded refund line
                    // is RMB with no card number.
                    case "CRD":
                        //现金类的直接开始付款
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("将以现金方式退款")
                                .setConfirmText("确定")
                                .setConfirmClickListener(dialog -> {
                                    dialog.dismiss();
                                    onSalesReturnSingle("RMB", "", inputPayMemo);
                                }).show();
                        break;
                    case "SAV":
                    case "JFP":
                    case "SHP":
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("将以" + findPay.pay_name + "方式退款")
                                .setConfirmText("确定")
                                .setConfirmClickListener(dialog -> {
                                    dialog.dismiss();
                                    // The original card number goes with the refund so a
                                    // stored-value or points refund lands on the card that paid.
                                    onSalesReturnSingle(payWay, mAccountQueryResponse.mPayFlows.get(0).card_no, inputPayMemo);
                                }).show();
                        break;
                    case "ZFB": //支付宝支付
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("将以" + findPay.pay_name + "方式退款")
                                .setConfirmText("确定")
                                .setConfirmClickListener(dialog -> {
                                    dialog.dismiss();
                                    // The online refund runs first; zfbRefund records the ZFB
                                    // return line only after it succeeds or the cashier confirms
                                    // the customer was refunded.
                                    zfbRefund(mAccountQueryResponse.mPayFlows.get(0), inputPayMemo);
                                }).show();
                        break;
                    case "WXZ":
                        //微信支付
                        if (!TextUtils.isEmpty(mAccountQueryResponse.mPayFlows.get(0).memo) && !mAccountQueryResponse.mPayFlows.get(0).memo.contains("微订单")) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("将以" + findPay.pay_name + "方式退款")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(dialog -> {
                                        dialog.dismiss();
                                        wxRefund(mAccountQueryResponse.mPayFlows.get(0), inputPayMemo);
                                    }).show();
                        } else {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("将以现金方式退款")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(dialog -> {
                                        dialog.dismiss();
                                        onSalesReturnSingle("RMB", "", inputPayMemo);
                                    }).show();
                        }
                        break;
                    case "SZF":
                    case "SWX":
                        //SiSS支付
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("将以" + findPay.pay_name + "方式退款")
                                .setConfirmText("确定")
                                .setConfirmClickListener(dialog -> {
                                    dialog.dismiss();
                                    // sissPayRefund picks the ALI or WX channel from the pay way
                                    // and then records a line with that same pay way.
                                    sissPayRefund(mAccountQueryResponse.mPayFlows.get(0), inputPayMemo);
                                }).show();
                        break;
                    // A pay way without a branch here cannot be refunded as a single payment.
                    default:
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("不被支持的退款方式" + payWay)
                                .setConfirmText("确定")
                                .show();
                        break;
                }
            } else {
                //多种付款方式显示列表供选择
                final ArrayList<PaymentInfo> payList = new ArrayList<>();
                boolean existSav = false;
                boolean existRmb = false;
                for (PayFlow flow : mAccountQueryResponse.mPayFlows) {
                    if (flow.pay_way.equalsIgnoreCase("CRD")
                            || flow.pay_way.equalsIgnoreCase("ZFB")
                            || flow.pay_way.equalsIgnoreCase("WXZ")
                            || flow.pay_way.equalsIgnoreCase("CHG")
                            || flow.pay_way.equalsIgnoreCase("SZF")
                            || flow.pay_way.equalsIgnoreCase("SWX")
                            || flow.sell_way.equalsIgnoreCase("D")) {
                        // Inside the skipped branch these checks only fire for sell_way D rows
                        // paid in SAV or RMB, which then still count toward existSav and existRmb.
                        if (flow.pay_way.equalsIgnoreCase("SAV")) {
                            existSav = true;
                        }
                        if (flow.pay_way.equalsIgnoreCase("RMB")) {
                            existRmb = true;
                        }
                        continue;
                    }
                    // A pay way missing locally stops the whole return. Two payments in the same
                    // way add the same option twice.
                    PaymentInfo findPay = DbDao.queryPaymentInfos(flow.pay_way);
                    if (findPay == null) {
                        AlertDialogUtils.show(mActivity, "付款方式[" + flow.pay_way + "]未下载到本地，不能退货");
                        return;
                    }
                    payList.add(findPay);
                    if (flow.pay_way.equalsIgnoreCase("SAV")) {
                        existSav = true;
                    }
                    if (flow.pay_way.equalsIgnoreCase("RMB")) {
                        existRmb = true;
                    }
                }

                // Cash is added as a fallback whenever neither cash nor stored value is already an
                // option, which also covers an empty list.
                if (payList.size() == 0 || (!existSav && !existRmb)) {
                    //如果实际付款中没有现金和储值的话，默认添加现金方式作为可选方式
                    payList.add(DbDao.queryPaymentInfos("RMB"));
                }

                String[] payStrArray = new String[payList.size()];
                for (int i = 0; i < payList.size(); i++) {
                    PaymentInfo items = payList.get(i);
                    // Each option reads as "[code]name", the pay way code in brackets followed by
                    // its pay name.
                    payStrArray[i] = "[" + items.pay_way + "]" + items.pay_name;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("请选择退款方式");
                // The choice maps back by list position. Cash refunds need no card; SAV, JFP and
                // SHP take the card number of the first original payment in that way, so with two
                // SAV payments on different cards the refund goes to the first card. Any other
                // choice is refused.
                builder.setItems(payStrArray, (dialogInterface, i) -> {
                    String selectPayWay = payList.get(i).pay_way;
                    switch (selectPayWay) {
                        case "RMB":
                            onSalesReturnSingle(selectPayWay, "", inputPayMemo);
                            break;
                        case "SAV":
                        case "JFP":
                        case "SHP":
                            String selectCardNo = "";
                            for (PayFlow flow : mAccountQueryResponse.mPayFlows) {
                                if (flow.pay_way.equalsIgnoreCase(selectPayWay)) {
                                    selectCardNo = flow.card_no;
                                    break;
                                }
                            }
                            onSalesReturnSingle(selectPayWay, selectCardNo, inputPayMemo);
                            break;
                        default:
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("不被支持的退款方式" + selectPayWay)
                                    .setConfirmText("确定")
                                    .show();
                            break;
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * 实现全退
     */
    private void onRefundAll() {
        // return_qty is set on every line only after all checks pass, so an early return leaves
        // the lines as they were.
        double re_qty = 0;
        // Each line must be untouched by earlier returns, and when ProductVersion is "10" no line
        // may have combine_sta "7"; the returnable quantities re_qty are summed along the way.
        for (SaleFlow flow : mAccountQueryResponse.mSaleFlows) {
            if (flow.already_re_qty > 0) {
                AlertDialogUtils.show(mActivity, "已存在退货记录，不能使用全退功能");
                return;
            }
            if (ApplicationContext.ProductVersion.equalsIgnoreCase("10")) {
                if (flow.combine_sta != null && flow.combine_sta.equalsIgnoreCase("7")) {
                    //券包商品不能全退
                    AlertDialogUtils.show(mActivity, "存在券包商品，不能使用全退功能");
                    return;
                }
            }
            re_qty += flow.re_qty;
        }
        // A sum of 0 or less means nothing on the bill can be returned, which the message ties to
        // the bill not being a sale.
        if (re_qty <= 0) {
            AlertDialogUtils.show(mActivity, "可退数量校验失败，不能退货，请检查当前单据是否为销售单");
            return;
        }
        // Each original pay way must be present locally, since the worker thread looks each one up
        // again and hands it to the refund dialogs.
        for (PayFlow flow : mAccountQueryResponse.mPayFlows) {
            PaymentInfo findPay = DbDao.queryPaymentInfos(flow.pay_way);
            if (findPay == null) {
                AlertDialogUtils.show(mActivity, "付款方式" + flow.pay_way + "未下载到本地，不能退货");
                return;
            }
        }
        // Gift lines also get their full quantity here; showTotalInfo leaves them out of the
        // total, while the return lines built at the end still include them with sell_way C.
        for (SaleFlow flow : mAccountQueryResponse.mSaleFlows) {
            flow.return_qty = flow.re_qty;
        }
        mDishAdapter.notifyDataSetChanged();
        showTotalInfo();

        // Cancelling the memo leaves the full quantities shown but starts no refund.
        AlertDialogUtils.showInputDialog(mActivity, "请输入备注", "正常退货", 20, (cancel, memo) -> {
            if (cancel) return;
            //按钮点击后，一一处理付款明细
            new Thread(() -> {
                // Refund lines from an earlier attempt are dropped so only this run's lines are
                // settled.
                mPayFlows.clear();
                // Starting from false lets the first payment go out without waiting.
                inRefunding = false;
                for (PayFlow payFlow : mAccountQueryResponse.mPayFlows) {
                    //等待任务结束
                    while (inRefunding) {
                    }
                    // Set before posting so the next pass blocks until the main thread finishes
                    // this payment.
                    inRefunding = true;
                    PaymentInfo info = DbDao.queryPaymentInfos(payFlow.pay_way);
                    Bundle bundle = new Bundle();
                    // Passing JSON means the handler decodes its own PayFlow objects instead of
                    // sharing the loaded bill's payments.
                    bundle.putString("paymentInfo", new Gson().toJson(info));
                    bundle.putString("payFlow", new Gson().toJson(payFlow));
                    bundle.putString("memo", memo);
                    Message message = new Message();
                    message.what = MSG_NEXT_REFUND;
                    message.setData(bundle);
                    refundAllHandler.sendMessage(message);
                }
                //等待任务结束
                while (inRefunding) {
                }
                // Reached only after the last payment's step has cleared inRefunding.
                Message message = new Message();
                message.what = MSG_REFUND_END;
                refundAllHandler.sendMessage(message);
            }).start();
        });
    }

    /**
     * 查询
     */
    private void queryBillData() {
        // A blank bill number stops before any request is made.
        if (theInputEditText.getText().toString().trim().isEmpty()) {
            AlertDialogUtils.show(mActivity, "请输入单号");
            return;
        }

        // Asks the general query service for the bill's lines and payments, keyed by this branch
        // and the typed bill number; the reply is handled on the main thread through the Handler
        // created here.
        String urlAddress = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest request = new GeneralQueryRequest("BillReturnQuery");
        request.addParam(new GeneralQueryParam("branch_no", DbDao.getSysParms("BranchNo")));
        request.addParam(new GeneralQueryParam("flow_no", theInputEditText.getText().toString()));
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        URLSession.shareInstance()
                .startPostTaskWithEncrypt(
                        urlAddress,
                        request.toJson(),
                        mActivity, new Handler(),
                        false,
                        (resultCode, responseData, errMsg) -> {
                            // The progress view is closed first on each outcome.
                            ProgressFragmentUtils.dismiss();
                            if (resultCode != URLSessionResultCode.SUCCESS) {
                                AlertDialogUtils.show(mActivity, "查询销售单失败\n" + errMsg);
                            } else {
                                try {
                                    // A reply without "Data" throws JSONException and ends in the
                                    // same format message as a parse failure.
                                    JSONObject billData = responseData.getJSONObject("Data");
                                    // On a parse error the previous lines stay loaded and a
                                    // message is shown.
                                    if (mapToAccountQueryResponse(billData) == null) {
                                        AlertDialogUtils.show(mActivity, "查询销售单失败，数据格式异常");
                                        return;
                                    }
                                    // Redraw after mapping; the total is recomputed from the
                                    // return quantities that came with the lines.
                                    mDishAdapter.notifyDataSetChanged();
                                    showTotalInfo();
                                    // An empty Items array still replaces the previous lines, so
                                    // the screen is cleared and the message explains why.
                                    if (mAccountQueryResponse.mSaleFlows == null || mAccountQueryResponse.mSaleFlows.size() == 0) {
                                        AlertDialogUtils.show(mActivity, "找不到商品记录，请确认当前单号是否正常销售单");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AlertDialogUtils.show(mActivity, "查询销售单失败，数据格式异常");
                                }
                            }
                        }
                );
    }

    /**
     * Turns a bill JSON object into the shared response. Items, Paies and Savs must be present or
     * the JSONException yields null; Point is optional. All rows are parsed into local lists
     * before the shared lists are cleared and refilled, so a failure leaves the loaded bill
     * intact. The same method parses mPrintData at print time, which replaces the loaded bill with
     * the settled one.
     */
    private AccountQueryResponse mapToAccountQueryResponse(JSONObject billData) {
        if (billData == null) return null;
        try {
            JSONArray ItemsJson = billData.getJSONArray("Items");
            JSONArray PiesJSon = billData.getJSONArray("Paies");
            JSONObject PointJson = null;
            // isNull is true for a missing key and for an explicit JSON null, so both leave the
            // bill without a point card.
            if (!billData.isNull("Point")) {
                PointJson = billData.getJSONObject("Point");
            }
            JSONArray SavsJson = billData.getJSONArray("Savs");
            ArrayList<SaleFlow> items = new ArrayList<SaleFlow>();
            ArrayList<PayFlow> paies = new ArrayList<PayFlow>();
            ArrayList<CardPaylist> savs = new ArrayList<CardPaylist>();

            for (int i = 0; i < ItemsJson.length(); ++i) {
                items.add(new Gson().fromJson(ItemsJson.getJSONObject(i).toString(), SaleFlow.class));
            }

            ArrayList<PayFlow> tempPayItems = new ArrayList<>();
            for (int i = 0; i < PiesJSon.length(); ++i) {
                tempPayItems.add(new Gson().fromJson(PiesJSon.getJSONObject(i).toString(), PayFlow.class));
            }

            // Payment rows are filtered: GIF and CHG rows are dropped, and each sell_way D row is
            // taken off the first row in the list with the same pay way and then dropped itself.
            // For example, RMB 100.00 followed by a D row of RMB 0.30 leaves one RMB row of 99.70.
            for (int i = 0; i < tempPayItems.size(); ++i) {
                PayFlow refFlow = tempPayItems.get(i);
                if (refFlow.pay_way.equalsIgnoreCase("GIF")) {
                    continue;
                }

                if (refFlow.sell_way.equalsIgnoreCase("D")) {
                    //抹零退货
                    for (PayFlow flow : tempPayItems) {
                        if (flow.pay_way.equalsIgnoreCase(refFlow.pay_way)) {
                            // Rows kept in paies are the same objects as in tempPayItems, so this
                            // subtraction shows in paies whether the target row was added before
                            // or after.
                            flow.pay_amount -= refFlow.pay_amount;
                            break;
                        }
                    }
                } else if (!refFlow.pay_way.equalsIgnoreCase("CHG")) {
                    paies.add(refFlow);
                }
            }

            CardPaylist point = null;
            if (PointJson != null) {
                point = new Gson().fromJson(PointJson.toString(), CardPaylist.class);
            }
            for (int i = 0; i < SavsJson.length(); ++i) {
                savs.add(new Gson().fromJson(SavsJson.getJSONObject(i).toString(), CardPaylist.class));
            }

            // The shared lists are replaced only here, after each row has parsed.
            mAccountQueryResponse.mSaleFlows.clear();
            mAccountQueryResponse.mPayFlows.clear();
            mAccountQueryResponse.mSavs.clear();
            mAccountQueryResponse.mSaleFlows.addAll(items);
            mAccountQueryResponse.mPayFlows.addAll(paies);
            mAccountQueryResponse.mPoint = point;
            mAccountQueryResponse.mSavs.addAll(savs);

            mAccountQueryResponse.mSaleMan = ApplicationContext.getApplicationContext(mActivity).getLoginOperId();
            // The bill totals are set to the negative of mTotalAmt as it stands at this point, and
            // the discount is cleared.
            mAccountQueryResponse.mCostAmt = -mTotalAmt;
            mAccountQueryResponse.mPayAmt = -mTotalAmt;
            mAccountQueryResponse.mDiscountAmt = 0;
            // A bill with no kept payment rows throws on get(0), and the current bill number is
            // used as the pay number instead.
            try {
                mAccountQueryResponse.mPayNo = mAccountQueryResponse.mPayFlows.get(0).flow_no;
            } catch (Exception e) {
                mAccountQueryResponse.mPayNo = BillNoUtil.getCurrentBillNo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mAccountQueryResponse;
    }

    /**
     * 总计数据
     */
    private void showTotalInfo() {
        // Sums sale_price times return_qty over non-gift lines, rounds to cents, then applies the
        // PosAmtEndDec setting (0 when missing). For 12.37, setting 1 truncates to 12.3 leaving
        // 0.07 and setting 2 truncates to 12.0 leaving 0.37, while 3 and 4 pass the total through
        // ExtFunc.round with 0 and 1 digits. The cut amount goes to mChgAmt.
        mTotalAmt = 0;
        for (SaleFlow flow : mAccountQueryResponse.mSaleFlows) {
            if (flow.sell_way.equalsIgnoreCase("C")) {
                continue;
            }
            mTotalAmt += flow.sale_price * flow.return_qty;
        }
        //规避计算出精度可能出现的误差
        mTotalAmt = ExtFunc.round(mTotalAmt, 2);
        double orgTotalAmt = mTotalAmt;
        // Values other than 1 to 4, including 0, keep the cent-rounded total unchanged.
        int decType = ExtFunc.parseInt(DbDao.getSysParms("PosAmtEndDec", "0"));
        if (decType == 1) { // 抹去分
            // (int)(12.37 * 10) is 123, so dividing by 10.0 gives 12.3; the cast drops the
            // fraction rather than rounding.
            mTotalAmt = (int) (mTotalAmt * 10) / 10.0;
        } else if (decType == 2) {// 抹去角和分
            // The cast applies to mTotalAmt before the multiply, so this yields the whole-yuan
            // part, e.g. 12.37 becomes 12.0.
            mTotalAmt = (int) mTotalAmt * 100.0 / 100.0;
        } else if (decType == 3) {
            mTotalAmt = ExtFunc.round(mTotalAmt, 0);
        } else if (decType == 4) {
            mTotalAmt = ExtFunc.round(mTotalAmt, 1);
        }
        if (decType != 0) {
            // Original minus rounded, so the value is negative when the rounded total is larger
            // than the original.
            mChgAmt = ExtFunc.round(orgTotalAmt - mTotalAmt, 2);
        }
        theTotalTextView.setText(String.format("应退金额：￥%s", ExtFunc.formatDoubleValueEx(mTotalAmt)));
    }


    /**
     * 单付款方式退货
     *
     * @param payWay
     * @param cardNo
     */
    private void onSalesReturnSingle(String payWay, String cardNo, String memo) {
        // Settles a return through one pay way: one refund line for the whole mTotalAmt, a CHG
        // line for any rounding remainder, then one return line per loaded line with a positive
        // return quantity. The loaded lines are rewritten in place and become the upload's Items.
        mPayFlows.clear();
        // Looked up again because the online refund paths call in with a pay way the caller has
        // not checked here.
        PaymentInfo findPay = DbDao.queryPaymentInfos(payWay);
        if (findPay == null) {
            AlertDialogUtils.show(mActivity, "付款方式[" + payWay + "]未下载到本地，不能退货");
            return;
        }

        // Both refund lines take the first sale line's flow_no as voucher_no; this must happen
        // before the loop below, which overwrites flow_no with the new bill number. A first line
        // exists because onRefund only proceeds with a non-zero total, which needs at least one
        // line.
        addPayFlow(findPay, cardNo, mTotalAmt, memo, mAccountQueryResponse.mSaleFlows.get(0).flow_no);
        // No CHG line when the rounding left nothing over.
        if (Double.compare(mChgAmt, 0) != 0) {
            PaymentInfo chgInfo = new PaymentInfo();
            chgInfo.pay_way = "CHG";
            addPayFlow(chgInfo, "", mChgAmt, "", mAccountQueryResponse.mSaleFlows.get(0).flow_no);
        }

        mSaleFlows.clear();
        int flow_id = 1;
        for (SaleFlow flow : mAccountQueryResponse.mSaleFlows) {
            if (flow.return_qty > 0) {
                flow.flow_id = flow_id++;
                flow.sale_qnty = flow.return_qty;
                // Price times returned quantity to cents, e.g. 2 at 5.50 gives 11.00.
                flow.sale_money = ExtFunc.round(flow.sale_price * flow.sale_qnty, 2);
                flow.flow_no = BillNoUtil.getCurrentBillNo();
                flow.branch_no = DbDao.getSysParms("BranchNo");
                flow.oper_id = DbDao.getSysParms("loginOperId");
                flow.counter_no = "9999";
                if (mAccountQueryResponse.mPayFlows.size() > 0) {
                    flow.sale_man = mAccountQueryResponse.mPayFlows.get(0).sale_man;
                } else {
                    flow.sale_man = "9999";
                }
                flow.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
                // Gift lines keep sell_way C; any other line becomes a B return line.
                if (!flow.sell_way.equalsIgnoreCase("C")) {
                    flow.sell_way = "B";
                }
                flow.posid = DbDao.getSysParms("PosId");
                mSaleFlows.add(flow);
            }
        }
        // First attempt, so no existence check runs before the upload.
        sendPayDataToServer(false);
    }

    /**
     * 添加一条付款流水
     *
     * @param paymentInfo
     * @param cardNo
     * @param memo
     */
    public void addPayFlow(PaymentInfo paymentInfo, String cardNo, double money, String memo, String voucher_no) {
        // Builds one refund payment line under the current bill number and appends it to
        // mPayFlows; flow_id is provisional until doSendDataToServer renumbers it. sale_amount is
        // always the whole mTotalAmt while pay_amount is the given money, so a full return with
        // RMB 50 and ZFB 30 yields two lines sharing one sale_amount. A paymentInfo whose pay_way
        // is "D" is stored as RMB with sell_way D; anything else gets sell_way B.
        PayFlow flow = new PayFlow();
        flow.com_no = 0;
        flow.flow_id = mPayFlows.size() + 1;
        flow.flow_no = BillNoUtil.getCurrentBillNo();

        flow.sale_amount = mTotalAmt;
        flow.branch_no = DbDao.getSysParms("BranchNo");
        flow.pay_way = paymentInfo.pay_way.equalsIgnoreCase("D") ? "RMB" : paymentInfo.pay_way;
        flow.sell_way = paymentInfo.pay_way.equalsIgnoreCase("D") ? "D" : "B";
        flow.card_no = cardNo;
        // The point card of the loaded bill becomes the refund's vip_no; without one it is empty.
        if (mAccountQueryResponse.mPoint != null) {
            flow.vip_no = mAccountQueryResponse.mPoint.card_id;
        } else {
            flow.vip_no = "";
        }
        flow.coin_no = "RMB";
        flow.coin_rate = paymentInfo.rate;
        flow.pay_amount = money;
        flow.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
        flow.oper_id = ApplicationContext.getApplicationContext(mActivity).getLoginOperId();
        flow.counter_no = "9999";
        // Salesman copied from the first kept original payment, or 9999 when the bill has none.
        if (mAccountQueryResponse.mPayFlows.size() > 0) {
            flow.sale_man = mAccountQueryResponse.mPayFlows.get(0).sale_man;
        } else {
            flow.sale_man = "9999";
        }
        flow.memo = memo;
        flow.voucher_no = voucher_no;
        flow.shift_no = "";
        flow.posid = DbDao.getSysParms("PosId");
        mPayFlows.add(flow);
    }

    /**
     * 上传数据到服务器
     */
    public void sendPayDataToServer(boolean isRepeat) {
        if (isRepeat) {
            ProgressFragmentUtils.show(mActivity, "请稍候...");
            querySettleBill((resultCode, responseData, errMessage) -> {
                ProgressFragmentUtils.dismiss();
                if (resultCode != URLSessionResultCode.SUCCESS) {
                    if (errMessage.equalsIgnoreCase("单据不存在")) {
                        doSendDataToServer();
                    } else {
                        AlertDialogUtils.show(mActivity, "退货失败", errMessage, "重试", (dialog, which) -> sendPayDataToServer(true), "取消", null);
                    }
                } else {
                    onPrintAndDataClear();
                }
            });
        } else {
            doSendDataToServer();
        }
    }

    private void doSendDataToServer() {
        // Renumbers the refund lines and posts them with the return lines as one settle request.
        // On SUCCESS it fetches the settled bill for printing; on NETWORK_EXCEPTION the outcome is
        // unknown, so the same fetch decides between printing and a retry; any other code is a
        // definite failure shown without a retry. Retries go through sendPayDataToServer(true), so
        // the existence check runs before any second upload.
        int flowId = 1;
        for (PayFlow flow : mPayFlows) {
            flow.flow_id = flowId++;
        }

        String urlAddress = ApplicationContext.getLongWebApi("call/Acount/SettleRequest");
        SettleAccountRequest request = new SettleAccountRequest();
        request.Items = mSaleFlows;
        request.Paies = mPayFlows;
        // VipNo is sent empty; each refund line carries its own vip_no.
        request.VipNo = "";
        SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "请稍后...");
        // 上传数据-------------------------
        URLSession.shareInstance()
                .startPostTaskWithEncrypt(
                        urlAddress,
                        request.toJson(),
                        mActivity, new Handler(),
                        (resultCode, responseData, errMsg) -> {
                            if (resultCode == URLSessionResultCode.SUCCESS) {
                                querySettleBill((queryResultCode, queryResponseData, errMessage) -> {
                                    progressDialog.dismiss();
                                    if (queryResultCode == URLSessionResultCode.SUCCESS) {
                                        onPrintAndDataClear();
                                    } else {
                                        // The settle already succeeded here, and the retry's
                                        // existence check finds the bill, so only the query and
                                        // printing run again.
                                        AlertDialogUtils.show(mActivity, "退货已成功，但查询数据失败，无法打印小票", errMessage, "重试", (dialog, which) -> sendPayDataToServer(true), "取消", null);
                                    }
                                });
                            } else if (resultCode == URLSessionResultCode.NETWORK_EXCEPTION) {
                                querySettleBill((queryResultCode, queryResponseData, errMessage) -> {
                                    progressDialog.dismiss();
                                    if (queryResultCode == URLSessionResultCode.SUCCESS) {
                                        onPrintAndDataClear();
                                    } else {
                                        AlertDialogUtils.show(mActivity, "退货失败", errMessage, "重试", (dialog, which) -> sendPayDataToServer(true), "取消", null);
                                    }
                                });
                            } else {
                                progressDialog.dismiss();
                                AlertDialogUtils.show(mActivity, "退货失败", errMsg);
                            }
                        });
    }


    /**
     * 查询数据--小票数据
     *
     * @param callback
     */
    public void querySettleBill(URLSessionCompleteBlock callback) {
        // Fetches the settled bill for the current bill number on a worker thread with a blocking
        // request, stores its "Data" in mPrintData on success, and posts the callback to
        // mHandler's thread for each result code. mPrintData is written before the post, so the
        // callback sees it.
        new Thread(() -> { // 开线程不阻塞主线程
            String urlAddress = ApplicationContext.getLongWebApi("call/Acount/QueryRequest");
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("branch_no", DbDao.getSysParms("BranchNo"));
                // The current bill number is the one the refund and return lines were built with,
                // as long as startNewBill has not advanced it yet.
                jsonBody.put("flow_no", BillNoUtil.getCurrentBillNo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared before the request so a failed query leaves nothing from an earlier bill to
            // print.
            mPrintData = null;
            URLSessionSyncRequestResult syncResult = URLSession.shareInstance().startSyncPostTask(urlAddress, jsonBody,
                    mActivity, true, true);
            if (syncResult.resultCode == URLSessionResultCode.SUCCESS) {
                try {
                    mPrintData = syncResult.responseData.getJSONObject("Data");
                } catch (JSONException e) {
                    mPrintData = null;
                    e.printStackTrace();
                }
                mHandler.post(() -> callback.onComplete(syncResult.resultCode, syncResult.responseData, syncResult.errMessage));
            } else if (syncResult.resultCode == URLSessionResultCode.FAILED) {
                mHandler.post(() -> callback.onComplete(syncResult.resultCode, syncResult.responseData, syncResult.errMessage));
            } else {
                mHandler.post(() -> callback.onComplete(syncResult.resultCode, syncResult.responseData, syncResult.errMessage));
            }

        }).start();
    }

    /**
     * Clears the bill number field, then either finishes with a success dialog when no printer is
     * configured or prints the receipt.
     */
    private void onPrintAndDataClear() {
        theInputEditText.setText("");
        if (SystemSettingUtils.getPrinterType() == SystemSettingUtils.PrinterType.none) {
            AlertDialogUtils.show(mActivity, "退货成功", (dialog, which) -> startNewBill());
        } else {
            onPrintAccountBill();
        }
    }

    /**
     * Initialises the printer through the host activity's device service, which requires the host
     * to be a BaseActivity. On failure the cashier can retry or skip to a success dialog. On
     * success the receipt is built from mPrintData, which also swaps the loaded bill for the
     * settled one; an exception while printing shows a notice, and that path does not call
     * startNewBill.
     */
    private void onPrintAccountBill() {
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        PrinterUtils.initPrinter(mActivity, new Handler(), ((BaseActivity) getActivity()).getAidlDeviceService(), (isSuccess, mPrinter, errorMsg) -> {
            if (!isSuccess) {
                ProgressFragmentUtils.dismiss();
                AlertDialogUtils.show(mActivity, "温馨提示", "退货已成功，但打印小票失败，是否重试？", "是", (dialogInterface, i) -> onPrintAccountBill(), "否", (dialogInterface, i) -> AlertDialogUtils.show(mActivity, "退货成功", (dialog, which) -> startNewBill()));
            } else {
                ProgressFragmentUtils.dismiss();
                try {
                    mPrinter.printAccountBill(mapToAccountQueryResponse(mPrintData));
                    AlertDialogUtils.show(mActivity, "退货成功", (dialog, which) -> startNewBill());
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialogUtils.show(mActivity, "温馨提示", "退货已成功，但打印小票失败，请检查选择的设备类型和打印机设置\n" + e.toString());
                }
            }
        });
    }

    /**
     * Clears the loaded lines and payments, redraws the now zero total and moves to a new bill
     * number; after this querySettleBill would look up the new number, so it must run only after
     * the receipt step.
     */
    private void startNewBill() {
        mAccountQueryResponse.mSaleFlows.clear();
        mAccountQueryResponse.mPayFlows.clear();
        mDishAdapter.notifyDataSetChanged();
        showTotalInfo();
        BillNoUtil.generateNewBillNoFromCurrentBillNo();
    }

    /**
     * 支付宝退款
     *
     * @param payFlow
     * @param inputPayMemo
     */
    private void zfbRefund(PayFlow payFlow, String inputPayMemo) {
        // Refunds a single Alipay payment for the current return total. The Gson round trip copies
        // the flow, so setting the refund amount leaves the loaded payment untouched. A failure
        // offers retry, which starts over from the original flow, or continue, which records the
        // ZFB return line as after a success.
        PayFlow refundPay = new Gson().fromJson(new Gson().toJson(payFlow), PayFlow.class);
        refundPay.pay_amount = mTotalAmt;
        SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "正在退款到支付宝...");
        AliReturnModel.sendToAliReturn(getActivity(), refundPay, (isSuccess, errmsg) -> {
            progressDialog.dismiss();
            if (!isSuccess) {
                // On failure both this message and the retry dialog below appear.
                AlertDialogUtils.show(getActivity(), errmsg);
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("退款到支付宝失败")
                        .setContentText(errmsg + "\n如果是网络异常造成的错误，必须与顾客核实退款是否成功，顾客未收到退款请选择[重试]，成功请选择[继续]")
                        .setConfirmText("重试")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            zfbRefund(payFlow, inputPayMemo);
                        })
                        .setCancelText("继续")
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            onSalesReturnSingle("ZFB", "", inputPayMemo);
                        }).show();
            } else {
                onSalesReturnSingle("ZFB", "", inputPayMemo);
            }
        });
    }

    /**
     * 微信退款
     *
     * @param payFlow
     * @param inputPayMemo
     */
    private void wxRefund(PayFlow payFlow, String inputPayMemo) {
        // Same sequence as zfbRefund for a WeChat payment, recording a WXZ return line after
        // success or after the cashier chooses continue.
        PayFlow refundPay = new Gson().fromJson(new Gson().toJson(payFlow), PayFlow.class);
        refundPay.pay_amount = mTotalAmt;
        SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "正在退款到微信...");
        WxReturnModel.sendToWxReturn(getActivity(), refundPay, (isSuccess, errMsg) -> {
            progressDialog.dismiss();
            if (!isSuccess) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("退款到微信失败")
                        .setContentText(errMsg + "\n如果是网络异常造成的错误，必须与顾客核实退款是否成功，顾客未收到退款请选择[重试]，成功请选择[继续]")
                        .setConfirmText("重试")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            wxRefund(payFlow, inputPayMemo);
                        })
                        .setCancelText("继续")
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            onSalesReturnSingle("WXZ", "", inputPayMemo);
                        }).show();
            } else {
                onSalesReturnSingle("WXZ", "", inputPayMemo);
            }
        });
    }

    /**
     * SiSS支付退款
     *
     * @param payFlow
     * @param inputPayMemo
     */
    private void sissPayRefund(PayFlow payFlow, String inputPayMemo) {
        // Refunds a SiSS payment: copies the flow, then builds the request from its flow_no, the
        // return total mTotalAmt, the original pay_amount, the ALI channel for SZF and WX
        // otherwise, its memo, and its TradeTime or, when that is empty, its oper_date. Success or
        // continue records a return line in the same pay way.
        PayFlow refundPay = new Gson().fromJson(new Gson().toJson(payFlow), PayFlow.class);
        SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "正在退款...");
        SiSSPayRequestParam refundParam = SiSSPayViewModel.makeRefundRequestParam(getActivity(), refundPay.flow_no, mTotalAmt, refundPay.pay_amount, refundPay.pay_way.equalsIgnoreCase("SZF") ? "ALI" : "WX", refundPay.memo, TextUtils.isEmpty(refundPay.TradeTime) ? refundPay.oper_date : refundPay.TradeTime);
        SiSSPayViewModel.refund(new Handler(), refundParam, (resultCode, responseData, errMsg) -> {
            progressDialog.dismiss();
            if (resultCode != SiSSPayViewModel.ResultCode.SUCCESS) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("退款失败")
                        .setContentText(errMsg + "\n如果是网络异常造成的错误，必须与顾客核实退款是否成功，顾客未收到退款请选择[重试]，成功请选择[继续]")
                        .setConfirmText("重试")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            sissPayRefund(payFlow, inputPayMemo);
                        })
                        .setCancelText("继续")
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            onSalesReturnSingle(refundPay.pay_way, "", inputPayMemo);
                        }).show();
            } else {
                onSalesReturnSingle(refundPay.pay_way, "", inputPayMemo);
            }
        });
    }

    /**
     * 全退时的支付宝退款，失败可重试
     *
     * @param inputPayMemo
     * @param payFlow
     * @param paymentInfo
     */
    private void zfbRefundWithRetry(String inputPayMemo, PayFlow payFlow, PaymentInfo paymentInfo) {
        // Full-return step for one Alipay payment: after a confirmation showing the payment's own
        // amount, the whole pay_amount is refunded and, on success or continue, a refund line for
        // that amount is recorded against the payment's flow_no before inRefunding is cleared.
        // Retry keeps the flag set, so the worker keeps waiting. The dialogs are non-cancelable
        // because dismissing one without a button would leave the flag set with no way on.
        nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                .setTitleText("温馨提示")
                .setContentText("将以" + paymentInfo.pay_name + "方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                .setConfirmText("确定")
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();

                    SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "正在退款到支付宝...");
                    // payFlow is already a copy decoded from the message, so it goes to the refund
                    // request as it is.
                    AliReturnModel.sendToAliReturn(getActivity(), payFlow, (isSuccess, errmsg) -> {
                        progressDialog.dismiss();
                        if (!isSuccess) {
                            nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE))
                                    .setTitleText("退款到支付宝失败")
                                    .setContentText(errmsg + "\n如果是网络异常造成的错误，必须与顾客核实退款是否成功，顾客未收到退款请选择[重试]，成功请选择[继续]")
                                    .setConfirmText("重试")
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        zfbRefundWithRetry(inputPayMemo, payFlow, paymentInfo);
                                    })
                                    .setCancelText("继续")
                                    .setCancelClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        addPayFlow(paymentInfo, "", payFlow.pay_amount, inputPayMemo, payFlow.flow_no);
                                        //让当前处理可以重新异步启动
                                        inRefunding = false;
                                    }).show();
                        } else {
                            addPayFlow(paymentInfo, "", payFlow.pay_amount, inputPayMemo, payFlow.flow_no);
                            //让当前处理可以重新异步启动
                            inRefunding = false;
                        }
                    });
                }).show();
    }

    /**
     * 微信支付的退款
     *
     * @param inputPayMemo
     * @param payFlow
     * @param paymentInfo
     */
    private void wxRefundWithRetry(String inputPayMemo, PayFlow payFlow, PaymentInfo paymentInfo) {
        // WeChat counterpart of zfbRefundWithRetry with the same handshake: recording the line and
        // clearing inRefunding happen together on success or continue, while retry leaves the
        // worker waiting.
        nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                .setTitleText("温馨提示")
                .setContentText("将以" + paymentInfo.pay_name + "方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                .setConfirmText("确定")
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();

                    SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "正在退款到微信...");
                    WxReturnModel.sendToWxReturn(getActivity(), payFlow, (isSuccess, errMsg) -> {
                        progressDialog.dismiss();
                        if (!isSuccess) {
                            nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE))
                                    .setTitleText("退款到微信失败")
                                    .setContentText(errMsg + "\n如果是网络异常造成的错误，必须与顾客核实退款是否成功，顾客未收到退款请选择[重试]，成功请选择[继续]")
                                    .setConfirmText("重试")
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        wxRefundWithRetry(inputPayMemo, payFlow, paymentInfo);
                                    })
                                    .setCancelText("继续")
                                    .setCancelClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        addPayFlow(paymentInfo, "", payFlow.pay_amount, inputPayMemo, payFlow.flow_no);
                                        //让当前处理可以重新异步启动
                                        inRefunding = false;
                                    }).show();
                        } else {
                            addPayFlow(paymentInfo, "", payFlow.pay_amount, inputPayMemo, payFlow.flow_no);
                            //让当前处理可以重新异步启动
                            inRefunding = false;
                        }
                    });
                }).show();
    }

    /**
     * SiSS支付的退款
     *
     * @param inputPayMemo
     * @param payFlow
     * @param paymentInfo
     */
    private void sissPayRefundWithRetry(String inputPayMemo, PayFlow payFlow, PaymentInfo paymentInfo) {
        // SiSS counterpart: both request amounts are the payment's own pay_amount since the whole
        // payment is refunded, and the channel is ALI for SZF and WX otherwise.
        nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                .setTitleText("温馨提示")
                .setContentText("将以" + paymentInfo.pay_name + "方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                .setConfirmText("确定")
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();

                    SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "正在退款...");
                    SiSSPayRequestParam refundParam = SiSSPayViewModel.makeRefundRequestParam(getActivity(), payFlow.flow_no, payFlow.pay_amount, payFlow.pay_amount, payFlow.pay_way.equalsIgnoreCase("SZF") ? "ALI" : "WX", payFlow.memo, payFlow.TradeTime);
                    SiSSPayViewModel.refund(new Handler(), refundParam, (resultCode, responseData, errMsg) -> {
                        progressDialog.dismiss();
                        if (resultCode != SiSSPayViewModel.ResultCode.SUCCESS) {
                            nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE))
                                    .setTitleText("退款失败")
                                    .setContentText(errMsg + "\n如果是网络异常造成的错误，必须与顾客核实退款是否成功，顾客未收到退款请选择[重试]，成功请选择[继续]")
                                    .setConfirmText("重试")
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        sissPayRefundWithRetry(inputPayMemo, payFlow, paymentInfo);
                                    })
                                    .setCancelText("继续")
                                    .setCancelClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        addPayFlow(paymentInfo, "", payFlow.pay_amount, inputPayMemo, payFlow.flow_no);
                                        //让当前处理可以重新异步启动
                                        inRefunding = false;
                                    }).show();
                        } else {
                            addPayFlow(paymentInfo, "", payFlow.pay_amount, inputPayMemo, payFlow.flow_no);
                            //让当前处理可以重新异步启动
                            inRefunding = false;
                        }
                    });
                }).show();
    }

    /**
     * 云卓支付的退款
     *
     * @param inputPayMemo
     * @param payFlow
     */
    private void yunZhuoRefund(final PayFlow payFlow, String inputPayMemo) {
        // Card refund through the external activity: the memo is split on "|" and needs at least
        // three parts, of which the second and third are sent as orderno and outOrderNo; for
        // example "a|1001|2002" sends 1001 and 2002. With fewer parts a notice is shown and
        // inRefunding is cleared, so the worker moves on with no refund line for this payment.
        String[] memos = inputPayMemo.split("\\|");
        if (memos.length < 3) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("云卓支付数据异常，不能退款")
                    .show();
            inRefunding = false;
            return;
        }
        //当前正在进行任务设置标识
        inRefunding = true;
        // Kept for onActivityResult, which receives only the result Intent.
        mYunZhuoRefundFlow = payFlow;
        Intent yunZhuoRefundIntent = new Intent("com.plutuspay.cashier.open.ACTION_REFUND");
        yunZhuoRefundIntent.putExtra("orderno", memos[1]); // 订单号
        yunZhuoRefundIntent.putExtra("outOrderNo", memos[2]); // 外部订单号
        // The flag stays set until onActivityResult clears it, so the next payment waits for the
        // external result.
        startActivityForResult(yunZhuoRefundIntent, YUNZHUO_REQUEST_CODE);
    }

    /**
     * Receives the external card refund result. A "true" success extra records a CRD refund line
     * for the remembered payment, with the returned "orderNo" as its memo; anything else shows a
     * failure notice. An exception is only logged, and inRefunding is cleared for this request
     * code in each case so the worker thread can move on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == YUNZHUO_REQUEST_CODE) {
            try {
                // No data Intent or no "success" extra (the cashier backed out) is a failed
                // refund, so no refund line is added for this flow.
                if (data != null && "true".equalsIgnoreCase(data.getStringExtra("success"))) {
                    PaymentInfo findPay = DbDao.queryPaymentInfos("CRD");
                    if (findPay == null) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("银行卡付款方式未下传到本地，云卓支付不能退款")
                                .show();
                    }
                    addPayFlow(findPay, "", mYunZhuoRefundFlow.pay_amount, data.getStringExtra("orderNo"), mYunZhuoRefundFlow.flow_no);
                } else {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("云卓支付退款失败")
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            inRefunding = false;
        }
    }

    /**
     * Makes the dialog ignore back and outside taps and returns it for chaining, so only its
     * buttons close it.
     */
    private SweetAlertDialog nonCancelable(SweetAlertDialog dialog) {
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Main-thread side of the full return. Created with the no-argument constructor during field
     * setup, it uses the looper of the thread that constructs the fragment. MSG_NEXT_REFUND
     * decodes one payment and starts the matching refund step, which clears inRefunding when it
     * finishes; MSG_REFUND_END turns the loaded lines into return lines and settles.
     */
    private Handler refundAllHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_REFUND:
                    Bundle bundle = msg.getData();
                    PaymentInfo paymentInfo = new Gson().fromJson(bundle.getString("paymentInfo"), PaymentInfo.class);
                    PayFlow payFlow = new Gson().fromJson(bundle.getString("payFlow"), PayFlow.class);
                    String memo = bundle.getString("memo");
                    // Cash, cards off the isUxbI9100 device and WeChat payments without a usable
                    // memo are refunded as RMB; SAV, JFP and SHP keep their card; ZFB, WXZ and
                    // SiSS ways go through online refunds; any other way gets a line in its own
                    // way without a card.
                    switch (payFlow.pay_way) {
                        case "RMB": //现金类的直接开始付款
                            nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                                    .setTitleText("温馨提示")
                                    .setContentText("将以现金方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(dialog -> {
                                        dialog.dismiss();
                                        PaymentInfo pi = DbDao.queryPaymentInfos("RMB");
                                        // The refund line keeps the original payment's flow_no as
                                        // its voucher.
                                        addPayFlow(pi, "", payFlow.pay_amount, memo, payFlow.flow_no);
                                        //让当前处理可以重新异步启动
                                        inRefunding = false;
                                    }).show();
                            break;
                        case "CRD": //银行卡
                            if (ApplicationContext.isUxbI9100()) {
                                //云卓支付
                                nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                                        .setTitleText("温馨提示")
                                        .setContentText("将以云卓支付方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(dialog -> {
                                            dialog.dismiss();
                                            // The original payment's memo is passed, not the
                                            // cashier's, because it carries the order numbers the
                                            // external refund needs.
                                            yunZhuoRefund(payFlow, payFlow.memo);
                                        }).show();
                            } else {
                                //其他设备以现金方式退款
                                nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                                        .setTitleText("温馨提示")
                                        .setContentText("将以现金方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(dialog -> {
                                            dialog.dismiss();
                                            PaymentInfo pi = DbDao.queryPaymentInfos("RMB");
                                            addPayFlow(pi, "", payFlow.pay_amount, memo, payFlow.flow_no);
                                            //让当前处理可以重新异步启动
                                            inRefunding = false;
                                        }).show();
                            }
                            break;
                        case "SAV": //储值
                        case "JFP":
                        case "SHP":
                            nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                                    .setTitleText("温馨提示")
                                    .setContentText("将以" + paymentInfo.pay_name + "方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(dialog -> {
                                        dialog.dismiss();
                                        // Card number kept so the amount returns to the paying
                                        // card.
                                        addPayFlow(paymentInfo, payFlow.card_no, payFlow.pay_amount, memo, payFlow.flow_no);
                                        //让当前处理可以重新异步启动
                                        inRefunding = false;
                                    }).show();
                            break;
                        case "ZFB": //支付宝支付
                            zfbRefundWithRetry(memo, payFlow, paymentInfo);
                            break;
                        case "WXZ": //微信支付
                            if (!TextUtils.isEmpty(payFlow.memo) && !payFlow.memo.contains("微订单")) {
                                wxRefundWithRetry(memo, payFlow, paymentInfo);
                            } else {
                                //备注为空或微订单的以现金方式退款
                                nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                                        .setTitleText("温馨提示")
                                        .setContentText("将以现金方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(dialog -> {
                                            dialog.dismiss();
                                            PaymentInfo pi = DbDao.queryPaymentInfos("RMB");
                                            addPayFlow(pi, "", payFlow.pay_amount, memo, payFlow.flow_no);
                                            //让当前处理可以重新异步启动
                                            inRefunding = false;
                                        }).show();
                            }
                            break;
                        case "SWX": //SiSS微信支付
                        case "SZF": //SiSS支付宝支付
                            sissPayRefundWithRetry(memo, payFlow, paymentInfo);
                            break;
                        default:
                            //其他支付方式走原路返回
                            nonCancelable(new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE))
                                    .setTitleText("温馨提示")
                                    .setContentText("将以" + paymentInfo.pay_name + "方式退款" + ExtFunc.formatDoubleValue(payFlow.pay_amount) + "元")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(dialog -> {
                                        dialog.dismiss();
                                        addPayFlow(paymentInfo, "", payFlow.pay_amount, memo, payFlow.flow_no);
                                        //让当前处理可以重新异步启动
                                        inRefunding = false;
                                    }).show();
                            break;
                    }
                    break;
                // Same return-line rewrite as onSalesReturnSingle, but here each refund line
                // already carries an original payment's own amount, so no rounding CHG line is
                // added.
                case MSG_REFUND_END:
                    //全部记录处理完成，转换成销售记录，继而走销售处理
                    mSaleFlows.clear();
                    int flow_id = 1;
                    for (SaleFlow flow : mAccountQueryResponse.mSaleFlows) {
                        if (flow.return_qty > 0) {
                            flow.flow_id = flow_id++;
                            flow.sale_qnty = flow.return_qty;
                            flow.sale_money = ExtFunc.round(flow.sale_price * flow.sale_qnty, 2);
                            flow.flow_no = BillNoUtil.getCurrentBillNo();
                            flow.branch_no = DbDao.getSysParms("BranchNo");
                            flow.oper_id = DbDao.getSysParms("loginOperId");
                            flow.counter_no = "9999";
                            if (mAccountQueryResponse.mPayFlows.size() > 0) {
                                flow.sale_man = mAccountQueryResponse.mPayFlows.get(0).sale_man;
                            } else {
                                flow.sale_man = "9999";
                            }
                            flow.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
                            if (!flow.sell_way.equalsIgnoreCase("C")) {
                                //赠送没在这里处理
                                flow.sell_way = "B";
                            }
                            flow.posid = DbDao.getSysParms("PosId");
                            mSaleFlows.add(flow);
                        }
                    }
                    // When no refund line was recorded, for example when each payment was a failed
                    // external card refund, nothing is settled and the screen keeps the bill with
                    // full quantities.
                    if (mPayFlows.size() > 0) {
                        sendPayDataToServer(false);
                    }
                    break;
            }
        }
    };
}
