/*
 * Shows one line of the current sale and lets the cashier change its quantity, delete it, mark it
 * as a gift or discount its price. The SaleFlow is looked up in the shared SaleViewModel by the
 * flowId stored in the arguments, and handlers change that object in place. After each change the
 * handler writes it back through a SaleViewModel update method and broadcasts the
 * com.taltetro.pos.sale action so that listening screens can refresh. A discount runs through
 * several steps: OrderDiscountFrag collects a price and rate. Under sale way B the price is
 * applied at once; otherwise a server call checks the logged-in operator's price-change grant.
 * When that grant is missing or too small, CheckGrantDialog lets another operator authorise the
 * discount.
 */
package com.taltetro.frags.Sale;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.commom.ProductFunction;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.OperPosGrantRequest;
import com.taltetro.data.OperPosGrantResponse;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.NumberInputFragment;
import com.taltetro.frags.OrderDiscountFrag;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.CheckGrantDialog;

import org.json.JSONObject;

public class GoodDetailFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.theDecButton)
    Button theDecButton;
    @BindView(R.id.theDeleteButton)
    Button theDeleteButton;
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theItemNameTextView)
    TextView theItemNameTextView;
    @BindView(R.id.theItemNoTextView)
    TextView theItemNoTextView;
    @BindView(R.id.theGoodImageView)
    ImageView theGoodImageView;
    @BindView(R.id.theItemPriceTextView)
    TextView theItemPriceTextView;
    @BindView(R.id.theQtyButton)
    Button theQtyButton;
    @BindView(R.id.theAddButton)
    Button theAddButton;
    @BindView(R.id.theDiscountButton)
    Button theDiscountButton;
    @BindView(R.id.thePresentButton)
    Button thePresentButton;
    /**
     * The same object SaleViewModel returns, changed in place. It stays null when the fragment has
     * no arguments, and showItemInfo checks for that.
     */
    private SaleFlow saleFlow;

    /**
     * The flowId is kept in the arguments Bundle, which the framework restores when it recreates
     * the fragment, rather than in a field.
     */
    public static GoodDetailFragment newInstance(int flowId) {

        Bundle args = new Bundle();
        args.putInt("flowId",flowId);
        GoodDetailFragment fragment = new GoodDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_good_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        if (bundle!=null){
            int flowId = bundle.getInt("flowId");
            saleFlow = SaleViewModel.shareInstance().findSaleFlowWithFlowId(flowId);
        }

        showItemInfo();

        //预售时屏蔽折扣与赠送功能
        if (SaleViewModel.shareInstance().isPreSell()){
            theDiscountButton.setVisibility(View.GONE);
            thePresentButton.setVisibility(View.GONE);
        }else if (!ProductFunction.isPresentEnable()){
            thePresentButton.setVisibility(View.GONE);
        }else if (saleFlow.sell_way.equalsIgnoreCase("C")){
            thePresentButton.setText("取消赠送");
        }

        // Applied independently of the branch above, so a change_price of 0 hides discounting even
        // for a normal line.
        if (saleFlow.change_price.equalsIgnoreCase("0"))
            theDiscountButton.setVisibility(View.GONE);


        return rootView;
    }




    @Override
    public void onResume() {
        ViewGroup.LayoutParams layoutParams = theGoodImageView.getLayoutParams();
        // Keeps the image at three quarters of the screen width, for example 810 px tall on a 1080
        // px wide screen.
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        theGoodImageView.setLayoutParams(layoutParams);

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings once the view hierarchy is torn down.
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theDeleteButton)
    public void onTheDeleteButtonClicked() {
        // Deleting writes a zero quantity through the same update path used for quantity edits,
        // then broadcasts and closes the screen.
        saleFlow.sale_qnty = 0d;
        SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
        sendBroadcast();
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theDecButton)
    public void onTheDecButtonClicked() {

        // Lines flagged 1 as fresh-code items have a fixed quantity. The quantity-input and add
        // handlers apply the same guard.
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")){
            Utils.showErrorDialog(getActivity(),"温馨提示","生鲜类商品数量不能更改");
            return;
        }

        // The step is allowed only if the result stays above zero. A quantity of 2.5 becomes 1.5,
        // while 1 or 0.5 is refused with a hint to use the delete button.
        if (saleFlow.sale_qnty-1>0){
            saleFlow.sale_qnty -= 1;
            SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
            theQtyButton.setText(ExtFunc.formatDoubleValue(saleFlow.sale_qnty));
            sendBroadcast();
        }else
            Utils.showErrorDialog(getActivity(),"温馨提示","商品数量不能小于或等于0\n如果想要删除商品，请轻触删除按钮");
    }

    @OnClick(R.id.theQtyButton)
    public void onTheQtyButtonClicked() {

        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")){
            Utils.showErrorDialog(getActivity(),"温馨提示","生鲜类商品数量不能更改");
            return;
        }


        NumberInputFragment fragment = new NumberInputFragment();
        // The input is limited to four characters.
        fragment.maxInputLen = 4;
        fragment.hint = "请输入数量";
        fragment.setActionBlock(sale_qnty -> {
            // Zero or negative quantities are rejected. A gift line may shrink but not grow: a
            // gift of 3 can become 2 but not 4.
            if (sale_qnty<=0d){
                Utils.showErrorDialog(getActivity(),"温馨提示","商品数量不能小于或等于0\n如果想要删除商品，请轻触删除按钮");
            }else if (sale_qnty>saleFlow.sale_qnty && saleFlow.sell_way.equalsIgnoreCase("C")){
                Utils.showErrorDialog(getActivity(),"温馨提示","已赠送商品不能增加数量");
            }else {
                saleFlow.sale_qnty = sale_qnty;
                SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
                theQtyButton.setText(ExtFunc.formatDoubleValue(saleFlow.sale_qnty));
                sendBroadcast();
            }
        });
        fragment.show(getFragmentManager(),null);

    }

    @OnClick(R.id.theAddButton)
    public void onTheAddButtonClicked() {

        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")){
            Utils.showErrorDialog(getActivity(),"温馨提示","生鲜类商品数量不能更改");
            return;
        }

        // Gift lines cannot grow, so only non-gift lines are incremented.
        if (saleFlow.sell_way.equalsIgnoreCase("C")){
            Utils.showErrorDialog(getActivity(),"温馨提示","已赠送商品不能增加数量");
        }else{
            saleFlow.sale_qnty += 1;
            SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
            theQtyButton.setText(ExtFunc.formatDoubleValue(saleFlow.sale_qnty));
            sendBroadcast();
        }
    }
    @OnClick(R.id.theDiscountButton)
    public void onTheDiscountButtonClicked() {

        if (saleFlow.sell_way.equalsIgnoreCase("C")){
            Utils.showErrorDialog(getActivity(),"温馨提示","已赠送商品不能折扣或议价");
        }else{
            showDiscountView();
        }


    }

    @OnClick(R.id.thePresentButton)
    public void onThePresentButtonClicked() {
        // Leaving gift mode restores the sale's current way from SaleViewModel.getSaleWay, not the
        // line's earlier value. showItemInfo then redraws the price, because gift lines display 0
        // alongside the original price.
        if (saleFlow.sell_way.equalsIgnoreCase("C")){
            saleFlow.sell_way = SaleViewModel.shareInstance().getSaleWay();
            thePresentButton.setText("赠送");
        } else {
            saleFlow.sell_way = "C";
            thePresentButton.setText("取消赠送");
        }
        SaleViewModel.shareInstance().updateSaleFlowSaleWay(saleFlow);
        showItemInfo();
        sendBroadcast();
    }



    private void showDiscountView(){
        final OrderDiscountFrag fragment = OrderDiscountFrag.newInstance(mBaseFragmentListener.getBaseActivity(),saleFlow);
        fragment.setCompleteListener((index,yuanJia, zheKouLv) -> {
            // Under sale way B the discount is applied straight away. Any other way first checks
            // the logged-in operator's grant on the server.
            if (SaleViewModel.shareInstance().getSaleWay().equalsIgnoreCase("B")){
                discount(DbDao.getSysParms("OperId"),ApplicationContext.getLoginPassword(),yuanJia,zheKouLv);
            }else
                checkDiscountGrant(DbDao.getSysParms("OperId"),ApplicationContext.getLoginPassword(),yuanJia,zheKouLv);

            return false;
        });
        mBaseFragmentListener.add(fragment);
    }

    /**
     * Lets another operator authorise the price change through CheckGrantDialog, set up for the
     * item price-change grant. The price and rate the dialog returns are then applied through
     * discount.
     */
    private void showDiscountAuthorizationView(double salePrice, double discountRate){
        CheckGrantDialog checkGrantDialog = new CheckGrantDialog(getActivity());

        checkGrantDialog.setGrant(Constant.OperGrant.PosOperGrantItemChgPrice, discountRate, salePrice);
        checkGrantDialog.setOnGrantCheckListener((operator, discountRate1, discountPrice) -> {
            discount(operator.operId, operator.passWord, discountPrice,discountRate1);
            return;
        });

        checkGrantDialog.show();

    }

    /**
     * Builds the price as the currency sign, the price, an optional "/unit" and an optional
     * original-price note. For example, a price of 8 and an original price of 10 per bottle give
     * ￥8/瓶 (原价￥10), assuming formatDoubleValue renders them as 8 and 10.
     */
    private void showItemInfo(){
        if (saleFlow!=null){
            theItemNameTextView.setText(TextUtils.isEmpty(saleFlow.item_name)?"未命名商品":saleFlow.item_name.trim());
            theItemNoTextView.setText(TextUtils.isEmpty(saleFlow.item_no)?"无编码商品":saleFlow.item_no.trim());

            String unitNo = TextUtils.isEmpty(saleFlow.unit_no)?"":"/"+saleFlow.unit_no;

            String rmb = "￥";
            String salePriceStr = saleFlow.sell_way.equalsIgnoreCase("C")?"0":ExtFunc.formatDoubleValue(saleFlow.sale_price);

            String oldPriceStr = "";
            // The original price is shown when the line is discounted below it or is a gift.
            if (saleFlow.sale_price < saleFlow.source_price || saleFlow.sell_way.equalsIgnoreCase("C")){
                oldPriceStr = " (原价￥"+ ExtFunc.formatDoubleValue(saleFlow.source_price)+")";
            }

            SpannableString spannableString = new SpannableString(rmb+salePriceStr+unitNo+oldPriceStr);
            spannableString.setSpan(new RelativeSizeSpan(0.6f),0,rmb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The sign is drawn at 0.6 size and the whole string in the primary colour. The spans
            // below then restyle everything after the price at 0.7 size in dark grey. In the
            // example above that tail starts at index 2, after the sign and the one-digit price.
            spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)),0,spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            spannableString.setSpan(new RelativeSizeSpan(0.7f),rmb.length()+salePriceStr.length(),spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#303030")),rmb.length()+salePriceStr.length(),spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            theItemPriceTextView.setText(spannableString);


            theQtyButton.setText(ExtFunc.formatDoubleValue(saleFlow.sale_qnty));
        }
    }

    /**
     * An implicit broadcast with no extras; only the action tells receivers that the sale changed.
     */
    protected void sendBroadcast() {
        final Intent intent = new Intent();
        intent.setAction("com.taltetro.pos.sale");
        getActivity().sendBroadcast(intent);
    }



    /**
     * Rejects any price above source_price, which keeps the gift display and the original-price
     * note consistent.
     */
    private void discount(String operId, String password, double salePrice, double discount){
        if (salePrice>saleFlow.source_price){
            Utils.showErrorDialog(getActivity(),"操作失败","折后价格不能大于原价");
            return;
        }else
            saleFlow.sale_price = salePrice;

        // The line total is recomputed from the new price and rounded to two places, for example
        // 3.33 × 3 = 9.99. spec_flag pc then marks the line as manually priced before it is saved.
        saleFlow.sale_money = ExtFunc.round(saleFlow.sale_price*saleFlow.sale_qnty,2);

        saleFlow.spec_flag = "pc";
        SaleViewModel.shareInstance().updateSaleFlow(saleFlow);
        showItemInfo();
        sendBroadcast();
    }

    /**
     * Asks the server whether this operator may change item prices. The progress dialog is
     * dismissed first in the callback, so it closes on every outcome.
     */
    private void checkDiscountGrant(final String operatorId, final String password, double sale_price, double discountValue) {
        OperPosGrantRequest request = new OperPosGrantRequest();
        request.OperId = operatorId;
        request.Password = password;
        request.Grant = String.valueOf(Constant.OperGrant.PosOperGrantItemChgPrice);
        String url = ApplicationContext.getLongWebApi("call/OperPosGrant/Check/OperPosGrantCheck");

        SweetProgressDialog progressDialog = new SweetProgressDialog();
        SweetAlertDialog sweetAlertDialog = progressDialog.show(getActivity(), "请稍候...");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), getActivity(), new Handler(), false, (i, o, s) -> {
            sweetAlertDialog.dismiss();

            if (i!= URLSessionResultCode.SUCCESS){
                Utils.showErrorDialog(getActivity(), "折扣权限认证失败", s);
            } else {
                try{
                    // A missing Data object, or a null isgrant that makes the string switch throw
                    // NullPointerException, ends in the catch block below and is shown as an
                    // error.
                    JSONObject dataObject = o.getJSONObject("Data");
                    Gson gson = new Gson();
                    OperPosGrantResponse response = gson.fromJson(dataObject.toString(), OperPosGrantResponse.class);
                    // isgrant values: 1 means granted up to limitdiscount, 2 means no grant, and 3
                    // means wrong operator or password. Any other value is reported as an unknown
                    // error.
                    switch (response.isgrant){
                        case "1": {
                            // A rate below the operator's limit, for example 80 against a limit of
                            // 90, needs another operator to authorise it. Otherwise the discount
                            // is applied directly.
                            if (discountValue < response.limitdiscount){
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("折扣权限不足")
                                        .setContentText("请选择他人授权")
                                        .setCancelText("取消")
                                        .setConfirmText("授权")
                                        .setConfirmClickListener(sDialog -> {
                                            sDialog.dismiss();
                                            showDiscountAuthorizationView(sale_price,discountValue);
                                        })
                                        .show();
                            } else {
                                discount(operatorId, password,sale_price, discountValue);
                            }
                            break;}
                        case "2": {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("您没有折扣权限")
                                    .setContentText("请选择他人授权")
                                    .setCancelText("取消")
                                    .setConfirmText("授权")
                                    .setConfirmClickListener(sDialog -> {
                                        sDialog.dismiss();
                                        showDiscountAuthorizationView(sale_price,discountValue);
                                    })
                                    .show();
                            break;}
                        case "3": {
                            Utils.showErrorDialog(getActivity(),"折扣权限认证失败","操作员或密码错误");
                            break;}
                        default: { Utils.showErrorDialog(getActivity(),"折扣权限认证失败","未知错误");
                            break;}
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Utils.showErrorDialog(getActivity(),"折扣权限认证失败",e.getLocalizedMessage());
                }
            }
        });

    }



}
