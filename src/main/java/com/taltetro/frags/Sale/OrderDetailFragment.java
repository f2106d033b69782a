/*
 * Shows the current sale's lines in a list and lets the operator set a salesperson, apply a
 * whole-bill discount, suspend the bill, send it to the backend or open payment. In pre-sale mode
 * it shows the shared view model's lines at once. Otherwise it first reprices them through the
 * view model and only then fills the list, the totals and the buttons. A discount first passes a
 * server permission check or a second operator's authorization, then goes to the view model's bill
 * discount. The screen is closed by calling the completion block with (true, true, null) and
 * removing the fragment through the listener.
 */
package com.taltetro.frags.Sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.adapter.OrderDetailAdapter;
import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.ProductFunction;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.OperPosGrantRequest;
import com.taltetro.data.OperPosGrantResponse;
import com.taltetro.data.SaleFlow;
import com.taltetro.data.YsdSaveRequest;
import com.taltetro.frags.OrderDiscountFrag;
import com.taltetro.interfaces.BaseFragmentListener;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GuidUtil;
import com.taltetro.util.LimitClickUtils;
import com.taltetro.util.SheetActions;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.CheckGrantDialog;
import com.taltetro.view.InputSaleManDialog;
import com.taltetro.view.OrderDetailPopWindow;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment {


    /**
     * 初始化
     */
    public static OrderDetailFragment newInstance(AsyncCompleteBlockWithParcelable<Boolean> completeBlock, BaseFragmentListener baseFragmentListener) {
        // Both objects travel as Parcelables in the arguments and are read back in onCreateView
        // under the same keys, so the two places must agree.
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        bundle.putParcelable("baseFragmentListener", baseFragmentListener);


        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ButterKnife fills these views in onCreateView and the unbinder releases them in
     * onDestroyView, so they are usable only between those two calls.
     */
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theSaleFlowListView)
    ListView theSaleFlowListView;
    @BindView(R.id.theMoreButton)
    Button theMoreButton;
    @BindView(R.id.theSendBillButton)
    Button theSendBillButton;
    @BindView(R.id.thePayButton)
    Button thePayButton;
    @BindView(R.id.theAmountTextView)
    TextView theAmountTextView;
    @BindView(R.id.thePromotionTextView)
    TextView thePromotionTextView;
    @BindView(R.id.theSaleManButton)
    Button theSaleManButton;

    Unbinder unbinder;
    private OrderDetailAdapter orderDetailAdapter;
    /**
     * This is the adapter's backing list. After repricing or discount it is cleared and refilled
     * rather than replaced, so the adapter keeps the same reference. In pre-sale mode it is
     * instead reassigned to the view model's list before the adapter is built.
     */
    private ArrayList<SaleFlow> saleFlows = new ArrayList<>();
    /**
     * Filled only after a successful repricing and never after a discount, so every discount call
     * receives the lines as priced, not as already discounted.
     */
    private ArrayList<SaleFlow> saleFlowsBeforeDiscount = new ArrayList<>();    //保存运算前的saleflow

    /**
     * Called with (true, true, null) by each path that closes the screen: back, suspend, and after
     * a sent bill is printed or declined.
     */
    private AsyncCompleteBlockWithParcelable<Boolean> completeBlock;

    /**
     * Cached in onCreateView and used by every dialog. The repricing callback checks it for null
     * before touching views.
     */
    private Activity mActivity;


    public OrderDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        // Binding must happen before any bound view field is used below.
        unbinder = ButterKnife.bind(this, view);
        mActivity = getActivity();


        Bundle bundle = getArguments();
        if (bundle != null) {
            this.completeBlock = bundle.getParcelable("completeBlock");
            // mBaseFragmentListener is inherited from BaseFragment and is set only here, from the
            // arguments.
            this.mBaseFragmentListener = bundle.getParcelable("baseFragmentListener");
        }

        //预售和正常销售单区别
        if (SaleViewModel.shareInstance().isPreSell()) {
            theSendBillButton.setText("下单");

            theMoreButton.setText("挂单");
            theSaleManButton.setVisibility(View.GONE);
            thePayButton.setVisibility(View.GONE);
            saleFlows = SaleViewModel.shareInstance().getSaleFlows();
        } else {
            // In a normal sale the send button is shown only when ProductFunction.isZJDEnable
            // returns true.
            if (!ProductFunction.isZJDEnable())
                this.theSendBillButton.setVisibility(View.GONE);

            // A sale way other than "A" turns the more button into a direct whole-bill discount.
            // With "A" the button opens a popup menu instead (see onTheMoreButtonClicked).
            if (!SaleViewModel.shareInstance().getSaleWay().equals("A")) {
                this.theMoreButton.setText("整单折扣");
            }
        }

        orderDetailAdapter = new OrderDetailAdapter(mActivity, saleFlows, SaleViewModel.shareInstance().getSaleWay());
        theSaleFlowListView.setAdapter(orderDetailAdapter);

        //显示营业员
        String saleMan = DbDao.getSysParms("SaleMan", "9999");
        if (!TextUtils.isEmpty(saleMan)) {
            if (!saleMan.equalsIgnoreCase("9999")) {
                theSaleManButton.setText(String.format("营业员(%s)", saleMan));
                SaleViewModel.shareInstance().updateSaleMan(saleMan);
            }
        }

        //如果不是预售，则重新定价
        if (!SaleViewModel.shareInstance().isPreSell()) {
            adjustSaleFlows();
        } else {
            showAmountInfo();
            enableButton();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        // Restoring has to happen before the completion block runs, so the caller sees the
        // restored lines.
        SaleViewModel.shareInstance().restoreSaleFlowFromLocal();   //恢复还原到打折前的状态
        this.completeBlock.onComplete(true, true, null);
        this.mBaseFragmentListener.remove(this);
    }


    private OrderDetailPopWindow mOrderDetailPopWindow = null;

    @OnClick(R.id.theMoreButton)
    public void onTheMoreButtonClicked() {
        // The dispatch mirrors the labels set in onCreateView: pre-sale suspends, a sale way other
        // than "A" discounts, and "A" shows a menu offering both.
        if (SaleViewModel.shareInstance().isPreSell()) {
            this.onTheSuspendClicked();
        } else if (!SaleViewModel.shareInstance().getSaleWay().equals("A")) {
            this.onDiscountClicked();
        } else {
            // The popup is created once and reused. Its listener is set again on every tap, and
            // each handler dismisses the popup after acting.
            if (this.mOrderDetailPopWindow == null) {
                this.mOrderDetailPopWindow = new OrderDetailPopWindow(this.getActivity(), true);
            }
            this.mOrderDetailPopWindow.setOnMenuListener(new OrderDetailPopWindow.OnMenuListener() {
                @Override
                public void onDiscount() {
                    onDiscountClicked();
                    mOrderDetailPopWindow.dismiss();
                }

                @Override
                public void onSuspend() {
                    onTheSuspendClicked();
                    mOrderDetailPopWindow.dismiss();
                }
            });
            this.mOrderDetailPopWindow.showPopWindow(this.theMoreButton);
        }
    }

    // MARK: 事件
    public void onDiscountClicked() {
        // Ignores a repeat tap within 500 ms, as the other button handlers do.
        if (LimitClickUtils.isFastClick(500)) return;

        //检测销售单是否存在可以打折模式
        boolean isExit = false;
        // A discount is offered only if at least one line has enable_discount equal to "1",
        // ignoring case. An empty list also ends in the message.
        for (SaleFlow saleFlow : this.saleFlows) {
            if (saleFlow.enable_discount.equalsIgnoreCase("1")) {
                isExit = true;
                break;
            }
        }

        if (!isExit) {
            Utils.showMessageDialog(mActivity, "温馨提示", "当前销售单不存在可折扣的商品");
            return;
        }

        showDiscountView();

    }

    public void onTheSuspendClicked() {
        // suspendBill returns the number shown in the dialog. The screen closes only when the
        // operator confirms.
        String BillNo = SaleViewModel.shareInstance().suspendBill();
        (new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE))
                .setTitleText("挂单成功，编号： " + BillNo)
                .setConfirmText("确定")
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    this.completeBlock.onComplete(true, true, null);
                    this.mBaseFragmentListener.remove(this);
                })
                .show();
    }

    @OnClick(R.id.theSaleManButton)
    public void onTheSaleManButtonClicked() {
        if (LimitClickUtils.isFastClick(500)) return;
        showSaleManInputView();
    }

    @OnClick(R.id.theSendBillButton)
    public void onTheSendBillButtonClicked() {
        if (LimitClickUtils.isFastClick(500)) return;

        // Pre-sale sends at once with isSettle false. A normal sale first asks whether to settle
        // at the back office, then sends with isSettle true.
        if (SaleViewModel.shareInstance().isPreSell()) {
            sendBill(false);
        } else {
            (new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE))
                    .setTitleText("转到后台结账？")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismiss();
                        sendBill(true);
                    })
                    .show();

        }
    }

    @OnClick(R.id.thePayButton)
    public void onThePayButtonClicked() {
        if (LimitClickUtils.isFastClick(500)) return;

        showPayView();
    }

    private void showDiscountView() {
        // The total is read from the database for the current bill number, not summed from
        // saleFlows. A total of exactly zero blocks discounting.
        double amount = DatabaseManager.queryTotalSaleFlowAmount(BillNoUtil.getCurrentBillNo());
        if (amount == 0) {
            Utils.showErrorDialog(mActivity, "温馨提示", "单据金额为0不能折扣");
            return;
        }

        OrderDiscountFrag orderDiscountFrag = OrderDiscountFrag.newInstance(mBaseFragmentListener.getBaseActivity(), amount);
        // Type 1 maps to operation "A" and any other type to "D". Sale way "B" skips the
        // permission check and discounts directly as the logged-in operator. Other sale ways go
        // through checkDiscountGrant first. The listener returns false in both cases.
        orderDiscountFrag.setCompleteListener((type, discount, rate) -> {
            if (SaleViewModel.shareInstance().getSaleWay().equalsIgnoreCase("B")) {
                String operId = DbDao.getSysParms("OperId");
                String password = ApplicationContext.getLoginPassword();
                String operation = type == 1 ? "A" : "D";
                discount(operId, password, operation, discount, rate);
            } else {
                String operId = DbDao.getSysParms("OperId");
                String password = ApplicationContext.getLoginPassword();
                String operation = type == 1 ? "A" : "D";
                checkDiscountGrant(operId, password, operation, discount, rate);
            }
            return false;
        });
        mBaseFragmentListener.add(orderDiscountFrag);
    }

    private void showDiscountAuthorizationView(String type, double discount, double rate) {
        //授权
        CheckGrantDialog checkGrantDialog = new CheckGrantDialog(this.mActivity);

        // Uses grant code PosOperGrantBillDisCount, the same code checkDiscountGrant sends in its
        // request.
        checkGrantDialog.setGrant(Constant.OperGrant.PosOperGrantBillDisCount, rate, discount);   //折扣

        // The dialog collects another operator. Its listener passes that operator's id and
        // password, with the rate and discount the dialog hands back, to discount.
        checkGrantDialog.setOnGrantCheckListener((operPosGrantResponse, rate1, discount1) -> {
            discount(operPosGrantResponse.operId, operPosGrantResponse.passWord, type, discount1, rate1);
        });
        checkGrantDialog.show();
    }

    //展示营业员输入框
    private void showSaleManInputView() {
        InputSaleManDialog inputSaleManDialog = new InputSaleManDialog(this.mActivity);
        inputSaleManDialog.setOnSaleManCheckListener((result, SaleMan) -> {
            // A failed check leaves the current salesperson untouched. On success, an empty name
            // or "9999" resets the button label to plain 营业员.
            if (!result) {
                Utils.showErrorDialog(mActivity, "温馨提示", "营业员验证失败\n请检查输入的营业员是否存在");
                return;
            }

            SaleViewModel.shareInstance().updateSaleMan(result ? SaleMan : "9999");
            if (TextUtils.isEmpty(SaleMan) || SaleMan.equalsIgnoreCase("9999")) {
                theSaleManButton.setText("营业员");
            } else {
                theSaleManButton.setText(String.format("营业员(%s)", SaleMan));
            }

        });
        inputSaleManDialog.show();
    }


    private void sendBill(boolean isSettle) {
        // Before saving, each line's is_saleprice is set to "1" when settling and "0" for
        // pre-sale. The request carries this list itself plus the device GUID.
        for (SaleFlow saleFlow : this.saleFlows) {
            saleFlow.is_saleprice = isSettle ? "1" : "0";
        }
        YsdSaveRequest ysdSaveRequest = new YsdSaveRequest();
        ysdSaveRequest.detail = this.saleFlows;
        ysdSaveRequest.iPadUid = GuidUtil.getGuid(mActivity);
        SweetAlertDialog dialog = (new SweetProgressDialog()).show(mActivity, "请稍候...");
        // The dialog is dismissed before the result is read. On failure data is shown as the error
        // text; on success its text is the sheet number passed on for printing.
        SheetActions.shareInstance(this.mActivity, new Handler()).saveYsdDetail(ysdSaveRequest, (result, data) -> {
            dialog.dismiss();
            if (!result) {
                Utils.showErrorDialog(mActivity, "温馨提示", data.toString());
                return;
            }

            printYsdSheetNo(data.toString(), isSettle);

        });
    }

    private void showPayView() {
        // Payment needs at least one line in the view model. PaymentActivity is started from the
        // host activity, so its result is delivered to that activity's onActivityResult, not to
        // this fragment.
        if (SaleViewModel.shareInstance().getSaleFlows().size() == 0) {
            Utils.showErrorDialog(mActivity, "温馨提示", "您还没有选择商品");
            return;
        }

        //跳转到付款界面
        Intent intent =  new Intent (mActivity, PaymentActivity.class);

        mActivity.startActivityForResult(intent, PaymentActivity.requestCode);
    }

    private void adjustSaleFlows() {
        SweetAlertDialog dialog = (new SweetProgressDialog()).show(this.mActivity, "请稍候...");
        // The callback can arrive after the fragment has left the screen, hence the null and
        // visibility check. The progress dialog is still dismissed before that return.
        SaleViewModel.shareInstance().adjustSaleFlowFromServer(mActivity, (success, errorStr) -> {
            dialog.dismiss();
            if (mActivity == null || !isVisible()) return;

            if (!success) {
                Utils.showErrorDialog(mActivity, "商品取价失败", errorStr);
            } else {
                enableButton();
                showAmountInfo();
                // The adapter list and the pre-discount snapshot are both refilled from the view
                // model's repriced lines, in that order.
                this.saleFlows.clear();
                this.saleFlows.addAll(SaleViewModel.shareInstance().getSaleFlows());
                this.orderDetailAdapter.notifyDataSetChanged();

                this.saleFlowsBeforeDiscount.clear();
                this.saleFlowsBeforeDiscount.addAll(this.saleFlows);
            }
        });
    }

    /**
     * Parameter order is money, then discount. The view model receives saleFlowsBeforeDiscount,
     * and on success the adapter list is refilled from the view model's lines, while the snapshot
     * is left unchanged.
     */
    private void discount(String operid, String password, String operation, double money, double discount) {
        SweetAlertDialog dialog = (new SweetProgressDialog()).show(this.mActivity, "请稍候...");
        SaleViewModel.shareInstance().billDiscount(this.mActivity, saleFlowsBeforeDiscount, operid, password, operation, money, discount, (success, errorStr) -> {
            dialog.dismiss();
            if (!success) {
                Utils.showErrorDialog(mActivity, "折扣失败", errorStr);
            } else {
                enableButton();
                showAmountInfo();
                this.saleFlows.clear();
                this.saleFlows.addAll(SaleViewModel.shareInstance().getSaleFlows());
                this.orderDetailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 检测授权结果
     *
     * @param operid
     * @param password
     */
    private void checkDiscountGrant(String operid, String password, String type, double money, double discount) {
        // Asks the server whether operid holds the PosOperGrantBillDisCount grant. The request is
        // posted encrypted, and the reply's Data object is parsed into OperPosGrantResponse.
        OperPosGrantRequest operPosGrantRequest = new OperPosGrantRequest();
        operPosGrantRequest.OperId = operid;
        operPosGrantRequest.Password = password;
        operPosGrantRequest.Grant = String.valueOf(Constant.OperGrant.PosOperGrantBillDisCount);

        String webApi = ApplicationContext.getLongWebApi("call/OperPosGrant/Check/OperPosGrantCheck");


        SweetAlertDialog dialog = (new SweetProgressDialog()).show(this.mActivity, "请稍候...");

        URLSession.shareInstance().startPostTaskWithEncrypt(webApi, operPosGrantRequest.toJson(), this.mActivity, new Handler(), false, (code, response, message) -> {
            dialog.dismiss();
            if (code != URLSessionResultCode.SUCCESS) {
                Utils.showErrorDialog(mActivity, "折扣权限认证失败", message);
            } else {
                try {
                    JSONObject jsonObject = response.getJSONObject("Data");
                    Gson gson = new Gson();
                    OperPosGrantResponse operPosGrantResponse = gson.fromJson(jsonObject.toString(), OperPosGrantResponse.class);
                    // isgrant "1" means granted with a limit, "2" no grant (offer another
                    // operator), and "3" a wrong operator or password. Anything else is reported
                    // as unknown. A null isgrant makes the string switch throw, and the catch
                    // turns that into an error dialog.
                    switch (operPosGrantResponse.isgrant) {
                        case "1":
                            // A discount value below limitdiscount exceeds this operator's rights.
                            // With limitdiscount 80, a request of 70 needs authorization, while 85
                            // goes straight to discount.
                            if (discount < operPosGrantResponse.limitdiscount) { //超过权限
                                new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("折扣权限不足")
                                        .setContentText("请选择他人授权")
                                        .setCancelText("取消")
                                        .setConfirmText("授权")
                                        .setConfirmClickListener(sDialog -> {
                                            sDialog.dismiss();
                                            showDiscountAuthorizationView(type, money, discount);
                                        })
                                        .show();
                            } else {
                                discount(operid, password, type, money, discount);
                            }
                            break;
                        case "2":
                            new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("您没有折扣权限")
                                    .setContentText("请选择他人授权")
                                    .setCancelText("取消")
                                    .setConfirmText("授权")
                                    .setConfirmClickListener(sDialog -> {
                                        sDialog.dismiss();
                                        showDiscountAuthorizationView(type, money, discount);
                                    })
                                    .show();
                            break;
                        case "3":
                            Utils.showErrorDialog(mActivity, "折扣权限认证失败", "操作员或密码错误");

                            break;
                        default:
                            Utils.showErrorDialog(mActivity, "折扣权限认证失败", "未知错误");
                            break;
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.showErrorDialog(mActivity, "折扣权限认证失败", ex.getLocalizedMessage());
                }

            }
        });


    }

    //显示订单底部文本框的信息
    private void showAmountInfo() {
        // Both amounts come from the database for the current bill number, not from the adapter
        // list.
        double amount = DatabaseManager.queryTotalSaleFlowAmount(BillNoUtil.getCurrentBillNo());
        String txt = "合计：￥" + ExtFunc.formatDoubleValueEx(amount);
        this.theAmountTextView.setText(txt);

        // The promotion is the source amount minus the current total, e.g. 120 - 100 = 20 shown as
        // the 优惠 amount. Zero or a negative difference hides the view.
        double promotionAmount = DatabaseManager.querySrcSaleFlowAmount(BillNoUtil.getCurrentBillNo()) - amount;
        if (promotionAmount > 0) {
            this.thePromotionTextView.setVisibility(View.VISIBLE);
            String promotionTxt = "优惠：￥" + ExtFunc.formatDoubleValueEx(promotionAmount);
            this.thePromotionTextView.setText(promotionTxt);
        } else {
            this.thePromotionTextView.setVisibility(View.GONE);
        }
    }

    //更新底部的按钮
    private void enableButton() {
        // Enables all four bottom buttons together. It is called only after pre-sale setup, a
        // successful repricing or a successful discount.
        this.theMoreButton.setEnabled(true);
        this.theSaleManButton.setEnabled(true);
        this.theSendBillButton.setEnabled(true);
        this.thePayButton.setEnabled(true);
    }

    private void printYsdSheetNo(String sheetNo, boolean isSettle) {
        // The progress dialog is shown before the printer is initialised and is dismissed inside
        // its callback.
        SweetAlertDialog dialog = (new SweetProgressDialog()).show(this.mActivity, "请稍候...");
        String saleWay = isSettle ? "转结" : "预售";
        if (this.mActivity != null) {
            PrinterUtils.initPrinter(this.mActivity, new Handler(), ((BaseActivity) mActivity).getAidlDeviceService(), (bReturn, printer, s) -> {
                dialog.dismiss();
                // A sheet number starting with "PT" is printed and displayed without that prefix,
                // so "PT123" becomes "123". Retries still pass the full number.
                String printSheetNo = sheetNo.startsWith("PT") ? sheetNo.substring(2) : sheetNo;
                if (!bReturn) {
                    // If the printer fails to initialise, the operator can retry, which calls this
                    // method again with the same arguments. Declining clears the sale and closes
                    // the screen, since the bill has already been saved.
                    AlertDialogUtils.show(mActivity, "温馨提示", saleWay + "提交成功，但打印小票失败，是否重试？", "是", (dialogInterface, i) ->  //是
                            printYsdSheetNo(sheetNo, isSettle)
                            , "否", (dialogInterface, i) -> {  //否
                                SaleViewModel.shareInstance().clearSaleFlows();
                                this.completeBlock.onComplete(true, true, null);
                                this.mBaseFragmentListener.remove(this);
                            });
                } else {
                    try {
                        // A null printer skips printing but still falls through to the success
                        // dialog.
                        if (printer != null) {
                            String operId = DbDao.getSysParms("OperId");
                            // The flows passed here already carry the is_saleprice flag set in
                            // sendBill, and isSettle decides which kind of sheet is printed.
                            printer.printBookSheet(printSheetNo, ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm"), this.saleFlows, operId, isSettle);
                        }
                        // The sale is cleared before the success dialog; if printing throws, the
                        // catch clears it and closes the fragment instead.
                        SaleViewModel.shareInstance().clearSaleFlows();
                        (new SweetAlertDialog(mActivity, SweetAlertDialog.SUCCESS_TYPE))
                                .setTitleText(saleWay + "成功")
                                .setContentText(saleWay + "单号：" + printSheetNo)
                                .setConfirmText("确定")
                                .setConfirmClickListener(sDialog -> {
                                    sDialog.dismiss();
                                    this.completeBlock.onComplete(true, true, null);
                                    this.mBaseFragmentListener.remove(this);
                                })
                                .show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On a print exception the sale is still cleared and the screen closed,
                        // because the bill was already saved on the server.
                        SaleViewModel.shareInstance().clearSaleFlows();
                        Utils.showErrorDialog(mActivity, "打印异常", ex.getLocalizedMessage());
                        this.completeBlock.onComplete(true, true, null);
                        this.mBaseFragmentListener.remove(this);
                    }
                }
            });
        }
    }
}
