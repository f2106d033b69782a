/*
 * Shows the current order's lines and totals, and lets the user apply a whole-bill discount, set a
 * salesperson, go to payment, or submit the order as a pre-sale or transfer sheet. The fragment
 * arguments supply a SaleModule whose lines are copied into goodItemInfos; showTotal rebuilds the
 * list and writes giveAmt, discountAmt and totalAmt back into that module. A discount runs along a
 * chain: the discount screen's callback leads to either a direct ORDER_DISCOUNT message or
 * cashierPosGrantCheck, ORDER_DISCOUNT calls getItemPriceByDiscount, and its reply posts
 * GET_ITEM_PRICE_SUCCESS so that showTotal(true) runs. The system parameter "isDiscounded" is
 * shared state: initData resets it to "N", a successful discount sets it to "Y", and the discount
 * button reads it. Pre-sale and transfer orders go through saveYsdDetail and then printYsdSheetNo,
 * which clears the local sale tables and calls the listener's Cancel.
 */
package com.taltetro.frags;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.OrderDetailAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.DiscountBillRequest;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.OperPosGrantRequest;
import com.taltetro.data.OperPosGrantResponse;
import com.taltetro.data.YsdSaveRequest;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.module.SaleModule;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.GuidUtil;
import com.taltetro.util.LimitClickUtils;
import com.taltetro.util.Loger;
import com.taltetro.util.SheetActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.CheckGrantDialog;
import com.taltetro.view.InputSaleManDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFrag extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag, used when getItemPriceByDiscount logs the operator id.
     */
    private String TAG = "OrderDetailFrag";
    /*退出按钮，折扣按钮，商品列表，总计及优惠信息，销售人工号，支付按钮*/
    private ImageButton mIbBack;
    /**
     * Created once in initialize and reused; each tap on the salesperson button installs a new
     * check listener before showing it.
     */
    private InputSaleManDialog mInputSaleManDialog;
    private TextView mTvDiscount;
    private TextView mTvTotal;
    private TextView mTvCut;
    private Button mBtnSaleMan;
    private Button mBtnPay;
    private Button mBtnZjd;

    /**
     * Read from the arguments. When true, the discount and salesperson controls are hidden, the
     * transfer button stays hidden, pay goes to saveYsdDetail(false), and the flag is passed to
     * DbDao.restoreSaleFlow on back.
     */
    private boolean isPreSale;//预售标志

    /**
     * Set only when the arguments carry INTENT_DATA_KEY, otherwise null; the discount button
     * checks for null before using it.
     */
    private SaleModule saleModule;

    /**
     * Called without a null check on back and after a sheet is saved, so the host must set it
     * before those paths can run.
     */
    private OnOrderDetailFragmentListener onOrderDetailFragmentListener;

    public void setOnOrderDetailFragmentListener(OnOrderDetailFragmentListener listener) {
        onOrderDetailFragmentListener = listener;
    }

    private OrderDetailAdapter orderDetailAdapter;
    /**
     * The working line list that the adapter, the totals and the discount request are built from.
     * It starts as a copy of saleModule.saleFlowDatas, and after a discount it is replaced by the
     * rows re-read from the local sale flow store.
     */
    private List<GoodItemInfo> goodItemInfos = new ArrayList<>();

    /**
     * "A" when the discount screen reports mode 1, "D" for any other mode; getItemPriceByDiscount
     * reads it to choose what DiscountValue carries.
     */
    private String discountType = "";//折扣类型
    /**
     * Overwritten in initialize from the SALE_WAY_KEY parameter. showTotal prints the total with a
     * leading minus for "B" and does not set the text for any value other than "A" or "B".
     */
    private String saleWay = "A";//收银模式：A-收银，B-售货

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before initData, because initData writes to the adapter and to views
        // that initialize looks up.
        View view = inflater.inflate(R.layout.frag_order_detail, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvDiscount = (TextView) view.findViewById(R.id.tv_discount);
        ListView lvOrderDetail = (ListView) view.findViewById(R.id.lv_order_detail);
        mTvTotal = (TextView) view.findViewById(R.id.tv_total);
        mTvCut = (TextView) view.findViewById(R.id.tv_cut);
        mBtnSaleMan = (Button) view.findViewById(R.id.btn_sale_man);
        mBtnPay = (Button) view.findViewById(R.id.btn_pay);
        mBtnZjd = view.findViewById(R.id.btn_zjd);
        mIbBack.setOnClickListener(this);
        mTvDiscount.setOnClickListener(this);
        mBtnSaleMan.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        mBtnZjd.setOnClickListener(this);

        // The same sale way goes to the adapter. goodItemInfos is still empty here, so the list
        // stays empty until initData fills it and calls showTotal.
        saleWay = DbDao.getSysParms("SALE_WAY_KEY");
        orderDetailAdapter = new OrderDetailAdapter(getContext(), saleWay);
        orderDetailAdapter.setDatas(SaleModule.toSaleFlows(goodItemInfos));
        lvOrderDetail.setAdapter(orderDetailAdapter);

        mInputSaleManDialog = new InputSaleManDialog(getActivity());
    }

    private void initData() {
        // Resets the discounted flag so every new detail screen starts undiscounted; the discount
        // button uses this flag to decide whether to rebuild the lines before discounting.
        DbDao.setSysParms("isDiscounded","N");
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("IS_PRE_SALE_KEY")) {
                isPreSale = bundle.getBoolean("IS_PRE_SALE_KEY");
                if (isPreSale) {
                    orderDetailAdapter.setIsPreSale(isPreSale);
                    mTvDiscount.setVisibility(View.GONE);
                    mBtnSaleMan.setVisibility(View.GONE);

                    mBtnPay.setText("下单");
                }
            }

            if (bundle.containsKey("INTENT_DATA_KEY")) {
                // The lines are copied into goodItemInfos rather than shared, so the module's own
                // list keeps the lines as they were passed in.
                saleModule = (SaleModule) bundle.getSerializable("INTENT_DATA_KEY");
                if (saleModule.saleFlowDatas != null && saleModule.saleFlowDatas.size() > 0) {
                    goodItemInfos.addAll(saleModule.saleFlowDatas);
                }

                if (goodItemInfos != null && goodItemInfos.size() > 0) {
                    // With false, showTotal also stores the rounded sum of the non-gift lines as
                    // saleModule.totalAmt, which later discounts are measured against.
                    showTotal(false);
                }
            }
        }

        // The transfer button is only made visible for non-pre-sale orders when ProductFunction
        // reports the feature enabled.
        if (!isPreSale && ProductFunction.isZJDEnable()) {
            mBtnZjd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示支付金额
     */
    private void showTotal(boolean isDiscount) {
        // 商品列表重加载
        orderDetailAdapter.setDatas(SaleModule.toSaleFlows(goodItemInfos));
        // The adapter gets a fresh copy of the lines each time, then is told to redraw.
        orderDetailAdapter.notifyDataSetChanged();

        double total = 0;
        double giveAmt = 0;
        boolean isExistNoDiscount = false;
        for (GoodItemInfo info : goodItemInfos) {
            // Gift lines (sell_way "C") are left out of the payable total and summed into
            // saleModule.giveAmt. A null sell_way here throws.
            if (info.sell_way.equalsIgnoreCase("C")) {
                //赠品
                giveAmt += info.sale_money;
            } else {
                total += info.sale_money;
            }

            // Any line with enable_discount "0" sets the flag; the warning toast appears only when
            // totals are shown after a discount.
            if (!TextUtils.isEmpty(info.enable_discount)
                    && info.enable_discount.equals("0")) {
                isExistNoDiscount = true;
            }
        }

        // Gift money is kept apart from the payable total shown to the user.
        saleModule.giveAmt = giveAmt;

        //总应收(原价)
        saleModule.discountAmt = ExtFunc.round(saleModule.totalAmt - total, 2);

        // discountAmt on the line above is the last stored totalAmt minus the new sum. For
        // example, lines of 60 and 40 first give total 100 and totalAmt 100; after a discount to
        // 90, discountAmt is 10.
        if (saleWay.equals("A")) {
            mTvTotal.setText(String.format("总计:￥%s", ExtFunc.formatDoubleValue(total)));
        } else if (saleWay.equals("B")) {
            mTvTotal.setText(String.format("总计:￥-%s", ExtFunc.formatDoubleValue(total)));
        }

        // Only a real reduction after a discount keeps the old totalAmt, so the cut shown and the
        // next discount stay relative to the undiscounted total. Otherwise totalAmt is reset to
        // the new rounded sum and the cut text is cleared.
        if (isDiscount && saleModule.discountAmt > 0) {
            mTvCut.setText(String.format("|已优惠￥%s", ExtFunc.formatDoubleValueEx(saleModule.discountAmt)));
        } else {
            total = ExtFunc.round(total,2);
            saleModule.totalAmt = total;
            mTvCut.setText("");
        }

        if (isDiscount && isExistNoDiscount) {
            Toast.makeText(getActivity(), "部分商品不允许折扣！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back restores the sale flow for this order type, tells the host, then removes this
            // fragment, in that order.
            case R.id.ib_back:
                DbDao.restoreSaleFlow(getActivity(), isPreSale);
                onOrderDetailFragmentListener.Cancel();
                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_discount:
                // A null module or a zero total cannot be discounted, which also keeps totalAmt
                // from being used as a divisor or base later.
                if (saleModule == null || saleModule.totalAmt == 0) {
                    AlertDialogUtils.show(getActivity(), "交易金额为0不能折扣！");
                    return;
                }

                //判断是否折扣过
                String isDiscounted = DbDao.getSysParms("isDiscounded");
                // After an earlier discount, the request lines are rebuilt from the module's
                // original lines, so a second discount starts from the undiscounted prices rather
                // than stacking on the first.
                if (isDiscounted.equals("Y")) {
                    if (goodItemInfos != null) {
                        goodItemInfos.clear();
                    }
                    if (saleModule.saleFlowDatas != null && saleModule.saleFlowDatas.size() > 0) {
                        goodItemInfos.addAll(saleModule.saleFlowDatas);
                    }
                }

                // The discount screen receives the undiscounted total that showTotal keeps in
                // totalAmt.
                OrderDiscountFrag orderDiscountFrag = OrderDiscountFrag.newInstance(mBaseFragmentListener.getBaseActivity(), saleModule.totalAmt);
                orderDiscountFrag.setCompleteListener((mode, price, rate) -> {
                    // This is set before any request is sent, so getItemPriceByDiscount sees the
                    // type chosen on this screen.
                    discountType = mode == 1 ? "A" : "D";

                    //售货
                    if (DbDao.getSysParms("SALE_WAY_KEY").equalsIgnoreCase("B")) {
                        // In sale way "B" the grant check is skipped and the logged-in operator's
                        // id and password go straight into an ORDER_DISCOUNT message; every other
                        // sale way goes through cashierPosGrantCheck.
                        String operId = DbDao.getSysParms("OperId");
                        String passWord = ApplicationContext.getLoginPassword();
                        Message msg = mHandler.obtainMessage(Constant.Action.ORDER_DISCOUNT);
                        Bundle bundle = new Bundle();
                        bundle.putString("operId", operId);
                        bundle.putString("password", passWord);
                        bundle.putDouble("discountPrice", price);
                        bundle.putDouble("discountRate", rate);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else {
                        //收银
                        cashierPosGrantCheck(price, rate);
                    }
                    return true;
                });
                mBaseFragmentListener.add(orderDiscountFrag);
                break;
            /* 设置销售人 弹框 */
            case R.id.btn_sale_man:
                if (mInputSaleManDialog != null) {
                    // Each listener call writes the salesperson with both flag values. A failed
                    // check writes the fixed code "9999" and shows the dialog's message instead.
                    mInputSaleManDialog.setOnSaleManCheckListener((isOk, data) -> {
                        if (!isOk) {
                            DbDao.updateSaleFlowSaleMan("9999", false);
                            DbDao.updateSaleFlowSaleMan("9999", true);
                            AlertDialogUtils.show(getActivity(), data);
                        } else {
                            DbDao.updateSaleFlowSaleMan(data, false);
                            DbDao.updateSaleFlowSaleMan(data, true);
                        }
                    });
                    mInputSaleManDialog.show();
                }
                break;
            // 去支付
            case R.id.btn_pay:
                // An order with no lines cannot be settled in either mode.
                if (goodItemInfos.size() == 0) {
                    AlertDialogUtils.show(getActivity(), "没有商品不能结算");
                    return;
                }
                if (isPreSale) {
                    // Taps that isFastClick reports as too quick are ignored, so a repeated tap
                    // cannot save the pre-sale sheet twice.
                    if (!LimitClickUtils.isFastClick(800))
                        saveYsdDetail(false);
                } else {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    // Started from the host activity, so the payment result is delivered to the
                    // activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, PaymentActivity.requestCode);
                }
                break;
            case R.id.btn_zjd:
                // The fast-click guard runs before the confirm dialog; only confirming saves the
                // order as a transfer sheet.
                if (LimitClickUtils.isFastClick(800)) return;
                SweetAlertDialog sad = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                sad.setTitleText("转到后台结账？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            saveYsdDetail(true);
                        });
                sad.show();
                break;
            default:
                break;
        }
    }

    /**
     * 按金额折扣或抹零
     */
    private void CalculatePrice(double calculateParam, boolean isDiscount) {
        // Returns with no change when there is no module or no line. It changes the module's lines
        // in place and does not refresh the view.
        if (saleModule == null || saleModule.saleFlowDatas == null || saleModule.saleFlowDatas.size() <= 0) {
            return;
        }

        //整单折扣
        if (isDiscount) {
            //商品金额
            for (GoodItemInfo info : saleModule.saleFlowDatas) {
                // In the discount branch calculateParam is a percentage: a price of 12.50 at 80
                // becomes 10.00, and the money is recomputed from the rounded price.
                info.sale_price = ExtFunc.round(info.sale_price * calculateParam / 100, 2);
                info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
            }
        } else {
            //xx元抹零
            //总共的要抹零的金额saleModule.totalAmt - calculateParam
            double discountedPrice = saleModule.totalAmt - calculateParam;
            // In the rounding-off branch calculateParam is the target total, and nothing changes
            // unless it is below totalAmt.
            if (discountedPrice > 0) {
                // Every line but the last is scaled by target/total and rounded. The last line's
                // price is set to whatever is left, so rounding error lands on it. For example,
                // lines of 60 and 40 with target 95 give a rate of 0.95, a first line of 57.00, a
                // last line of 38, and needAmt 95.
                double discountRate = 1 - discountedPrice / saleModule.totalAmt;
                double total = 0;
                for (int i = 0; i < saleModule.saleFlowDatas.size() - 1; i++) {
                    GoodItemInfo info = saleModule.saleFlowDatas.get(i);
                    info.sale_price = ExtFunc.round(info.sale_price * discountRate, 2);
                    info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                    total += info.sale_money;
                }
                total = ExtFunc.round(total, 2);
                double endGoodsSalePrice = calculateParam - total;
                GoodItemInfo endGoodsInfo = saleModule.saleFlowDatas.get(saleModule.saleFlowDatas.size() - 1);
                endGoodsInfo.sale_price = endGoodsSalePrice;
                endGoodsInfo.sale_money = endGoodsInfo.sale_price * endGoodsInfo.sale_qnty;
                saleModule.needAmt = ExtFunc.round(endGoodsInfo.sale_money + total,2);
            }
        }
    }

    /**
     * Message codes: ORDER_DISCOUNT runs the discount request with the credentials in its data,
     * CHECK_GRANT asks another operator to authorise, CANCEL_ORDER acts as the back button, and
     * GET_ITEM_PRICE_SUCCESS refreshes the totals after a discount. This handler is also passed to
     * the query, sheet and printer helpers.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the thread that creates the
            // fragment, so every case here runs on that thread.
            switch (msg.what) {
                case Constant.Action.ORDER_DISCOUNT:       //整单折扣  获取结果
                    // Sent both by the sale-way "B" path and after a grant check passes. The
                    // credentials in the data decide whose authority the discount request carries.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String operId = bundle.getString("operId");
                        String password = bundle.getString("password");
                        double discountPrice = bundle.getDouble("discountPrice");
                        double discountRate = bundle.getDouble("discountRate");
                        getItemPriceByDiscount(operId, password, discountPrice, discountRate);
                    }
                    break;
                case Constant.Action.CHECK_GRANT:   //他人授权
                    Bundle bundle1 = (Bundle) msg.obj;
                    if (bundle1 != null) {
                        double discountPrice = bundle1.getDouble("discountPrice");
                        double discountRate = bundle1.getDouble("discountRate");

                        CheckGrantDialog checkGrantDialog = new CheckGrantDialog(getActivity());
                        // The dialog gets the bill-discount grant code and the requested values.
                        // On success its listener reposts ORDER_DISCOUNT with the authorising
                        // operator's id and password and the values it returns.
                        checkGrantDialog.setGrant(Constant.OperGrant.PosOperGrantBillDisCount, discountRate, discountPrice);
                        checkGrantDialog.setOnGrantCheckListener((info1, rate, price) -> {
                            Message msg1 = mHandler.obtainMessage(Constant.Action.ORDER_DISCOUNT);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("operId", info1.operId);
                            bundle2.putString("password", info1.passWord);
                            bundle2.putDouble("discountPrice", price);
                            bundle2.putDouble("discountRate", rate);
                            msg1.setData(bundle2);
                            mHandler.sendMessage(msg1);
                        });
                        checkGrantDialog.show();
                    }
                    break;
                case Constant.Action.CANCEL_ORDER:
                    // Runs the same path as tapping back: restore, notify the host, remove the
                    // fragment.
                    mIbBack.performClick();
                    break;
                case Constant.Msg.GET_ITEM_PRICE_SUCCESS:
                    /* 折扣成功后 */
                    if (goodItemInfos != null && goodItemInfos.size() > 0) {
                        // The guard keeps an empty reply list from reaching showTotal.
                        showTotal(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 折扣折让
     */
    private void getItemPriceByDiscount(String operId, String password, double discountPrice, double discountRate) {
        Loger.e(TAG, "operId = " + operId);
        DiscountBillRequest request = new DiscountBillRequest();
        // The request carries the current working lines, which are the original lines again if the
        // order was discounted before.
        request.Items = SaleModule.toSaleFlows(goodItemInfos);
        request.DiscountType = discountType;
        // Type "A" sends the amount unchanged; any other type sends the rate times 100, rounded to
        // a whole number, so a rate of 0.85 is sent as 85.
        request.DiscountValue = discountType.equalsIgnoreCase("A") ? discountPrice : ExtFunc.round(discountRate * 100, 0);
        request.cashier_id = operId;
        request.cashier_pw = password;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        // The progress dialog is dismissed first in every outcome. On failure, the callback's
        // object is shown as text.
        GeneralQuery.getItemPriceByDiscount(getActivity(), mHandler, request, (result, object) -> {
            ProgressFragmentUtils.dismiss();
            if (!result) {
                AlertDialogUtils.show(getActivity(), "整单折扣失败\n" + object.toString());
            } else {
                List<GoodItemInfo> tmpList = (List<GoodItemInfo>) object;
                if (tmpList != null && tmpList.size() > 0) {
                    boolean isPreSale;
                    // The pre-sale flag comes from the first returned row and is used for every
                    // lookup and insert, so all rows are treated as one order type.
                    if (tmpList.get(0).isPreSale == 1) {
                        isPreSale = true;
                    } else {
                        isPreSale = false;
                    }

                    for (int i = 0; i < tmpList.size(); i++) {
                        // A returned row whose flow_id already exists locally replaces the stored
                        // row. An unknown row is stored only when it is flagged IsAddNew "Y", and
                        // it is numbered one past the largest stored flow_id. Any other unknown
                        // row is dropped.
                        GoodItemInfo info = DbDao.querySaleFlow(getActivity(), tmpList.get(i).flow_id + "", "flow_id", false, isPreSale);
                        if (info != null) {
                            DbDao.updateSaleFlow(tmpList.get(i), true);
                        } else if (tmpList.get(i).IsAddNew != null && tmpList.get(i).IsAddNew.equalsIgnoreCase("Y")) {
                            tmpList.get(i).flow_id = DbDao.nextSaleFlowId(getActivity(), isPreSale);
                            DbDao.insertSaleFlow(getActivity(), tmpList.get(i), false);
                        }
                    }
                    // The working list becomes the merged rows from the store, so the next
                    // showTotal reflects the server's prices.
                    goodItemInfos = DbDao.querySaleFlow(getActivity(), false, isPreSale);

                    DbDao.setSysParms("isDiscounded", "Y");
                    // Posting GET_ITEM_PRICE_SUCCESS lets showTotal(true) run from the handler
                    // rather than inside the query callback.
                    mHandler.sendEmptyMessage(Constant.Msg.GET_ITEM_PRICE_SUCCESS);
                } else {
                    AlertDialogUtils.show(getActivity(), "整单折扣失败！");
                }
            }
        });
    }

    /**
     * 保存预售单(预售 or 转结)
     */
    private void saveYsdDetail(boolean isZjd) {
        // The stored salesperson is read once, with an empty default, and used only for transfer
        // sheets.
        String saleMan = DbDao.getSysParms("SaleMan", "");
        for (GoodItemInfo goodItemInfo : goodItemInfos) {
            // These flags change the line objects in place, so the copy printed later carries the
            // same salesperson and is_saleprice values that were saved.
            if (isZjd) {
                goodItemInfo.sale_man = saleMan;
                goodItemInfo.is_saleprice = "1";
            } else {
                goodItemInfo.sale_man = "";
                goodItemInfo.is_saleprice = "0";
            }
        }

        YsdSaveRequest request = new YsdSaveRequest();
        request.detail = SaleModule.toSaleFlows(goodItemInfos);
        // The device id from GuidUtil goes with every saved sheet.
        request.iPadUid = GuidUtil.getGuid(getActivity());
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // On success the callback's object is the new sheet number, which is passed on for
        // printing.
        SheetActions.shareInstance(getActivity(), mHandler).saveYsdDetail(request, (result, object) -> {
            ProgressFragmentUtils.dismiss();
            if (!result) {
                AlertDialogUtils.show(getActivity(), object.toString());
            } else {
                String sheetNo = object.toString();
                printYsdSheetNo(sheetNo, isZjd);
            }
        });
    }

    private void printYsdSheetNo(final String sheetNo, boolean isZjd) {
        // The progress dialog opened here is dismissed in the printer callback, whatever the
        // result.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        String title = "";
        if (isZjd) {
            title = "转结";
        } else {
            title = "预售";
        }
        // title is reassigned above and so cannot be captured by the lambdas; this copy can.
        String s = title;
        PrinterUtils.initPrinter(getActivity(), mHandler,
                ((BaseActivity) getActivity()).getAidlDeviceService(), (result, printer, errMessage) -> {
                    ProgressFragmentUtils.dismiss();

                    String billNo = sheetNo;
                    // A leading "PT" is dropped from the printed and displayed number, so "PT0001"
                    // shows as "0001"; the retry still passes the full number.
                    if (billNo.startsWith("PT")) {
                        billNo = billNo.substring(2);
                    }

                    if (!result) {
                        // The sheet is already saved at this point. Choosing retry reinitialises
                        // the printer for the same number, while choosing no clears the pre-sale
                        // flow and backup tables and closes the screen.
                        AlertDialogUtils.show(getActivity(), "温馨提示", s + "提交成功，但打印小票失败，是否重试？", "是", (dialog1, which) -> {
                            printYsdSheetNo(sheetNo, isZjd);
                        }, "否", (dialog1, which) -> {
                            DbDao.deletePreSaleFlow();
                            DbDao.delete("sale_flow_bak");
                            onOrderDetailFragmentListener.Cancel();
                            mBaseFragmentListener.remove(this);
                        });
                    } else {
                        try {
                            // A print error only shows a toast, so the local tables are still
                            // cleared and the success dialog still appears.
                            if (printer != null) {
                                try {
                                    String operId = DbDao.getSysParms("OperId");
                                    printer.printBookSheet(billNo, ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm"), SaleModule.toSaleFlows(goodItemInfos), operId, isZjd);
                                } catch (Exception pe) {
                                    pe.printStackTrace();
                                    Toast.makeText(getActivity(), "打印小票失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // A transfer sheet clears the sale_flow table, a pre-sale sheet clears
                            // the pre-sale flow, and the backup table is cleared in both cases.
                            if (isZjd) {
                                DbDao.delete("sale_flow");
                            } else {
                                DbDao.deletePreSaleFlow();
                            }
                            DbDao.delete("sale_flow_bak");
                            // The host is told before the success dialog appears, and the fragment
                            // is only removed when that dialog is confirmed.
                            onOrderDetailFragmentListener.Cancel();

                            new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(s + "成功")
                                    .setContentText(s + "单号：" + billNo)
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        mBaseFragmentListener.remove(this);
                                    })
                                    .show();
                        } catch (Exception e) {
                            // An exception during cleanup or dialog setup shows an error dialog
                            // and leaves the fragment in place.
                            e.printStackTrace();
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("程序异常")
                                    .setContentText(e.getLocalizedMessage())
                                    .setConfirmText("确定")
                                    .show();
                        }
                    }
                });
    }

    // 收银员权限检测
    private void cashierPosGrantCheck(double discountPrice, double discountRate) {
        //检测收银员权限
        final String operId = DbDao.getSysParms("OperId");
        final String passWord = ApplicationContext.getLoginPassword();
        OperPosGrantRequest request = new OperPosGrantRequest();
        request.OperId = operId;
        request.Password = passWord;
        // Grant code PosOperGrantBillDisCount is the front-desk discount right. CheckGrantDialog
        // is given the same code when another operator authorises.
        request.Grant = String.valueOf(Constant.OperGrant.PosOperGrantBillDisCount);  //  前台折扣权限。

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Every branch of the reply ends in either a message to the user or a message to mHandler.
        GeneralQuery.operPosGrantCheck(getActivity(), mHandler, request, (result, object) -> {
            try {
                ProgressFragmentUtils.dismiss();
                if (!result) {
                    AlertDialogUtils.show(getActivity(), "收银员权限验证失败\n" + object.toString());
                } else {
                    OperPosGrantResponse info = (OperPosGrantResponse) object;
                    if (info != null) {
                        //收银员：1-有权限,2-无权限,3-用户名或密码错误,其他-错误的返回信息
                        if (info.isgrant.equalsIgnoreCase("1")) {
                            //折扣不能大于收银员可折扣百分百
                            if (discountRate < info.limitdiscount) {
                                // A requested rate below the cashier's limitdiscount, such as 0.7
                                // against 0.8, is refused for this cashier. Confirming asks
                                // another operator through CHECK_GRANT, and cancelling only writes
                                // a log entry.
                                AlertDialogUtils.show(getActivity(), "", "您的折扣额度不足，请选择他人授权！", "确定", (dialog1, which) -> {
                                            Loger.e("确定", "OK");
                                            //其他收银员授权
                                            Message msg1 = mHandler.obtainMessage(Constant.Action.CHECK_GRANT);
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putDouble("discountPrice", discountPrice);
                                            bundle1.putDouble("discountRate", discountRate);
                                            // Message CHECK_GRANT reads its Bundle from msg.obj,
                                            // while ORDER_DISCOUNT reads it from getData(). The
                                            // sender must match the carrier that each case expects.
                                            msg1.obj = bundle1;
                                            mHandler.sendMessage(msg1);
                                        },
                                        "取消", (dialog1, which) -> Loger.e("取消", "CANCEL")
                                );
                            } else {
                                // Within the limit, the discount request goes out under this
                                // cashier's own credentials.
                                Message msg = mHandler.obtainMessage(Constant.Action.ORDER_DISCOUNT);
                                Bundle bundle = new Bundle();
                                bundle.putString("operId", operId);
                                bundle.putString("password", passWord);
                                bundle.putDouble("discountPrice", discountPrice);
                                bundle.putDouble("discountRate", discountRate);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        } else if (info.isgrant.equalsIgnoreCase("2")) {
                            // With no discount right at all, the same confirm-or-cancel choice
                            // leads to another operator's authorisation.
                            AlertDialogUtils.show(getActivity(), "", "您无此操作权限，请选择他人授权！", "确定", (dialog1, which) -> {
                                        Loger.e("确定", "OK");
                                        //其他收银员授权
                                        Message msg1 = mHandler.obtainMessage(Constant.Action.CHECK_GRANT);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putDouble("discountPrice", discountPrice);
                                        bundle1.putDouble("discountRate", discountRate);
                                        msg1.obj = bundle1;
                                        mHandler.sendMessage(msg1);
                                    },
                                    "取消", (dialog1, which) -> Loger.e("取消", "CANCEL")
                            );
                        } else if (info.isgrant.equalsIgnoreCase("3")) {
                            AlertDialogUtils.show(getActivity(), "操作员或密码错误！");
                        } else {
                            AlertDialogUtils.show(getActivity(), "收银员权限验证失败: 错误的返回信息");
                        }
                    } else {
                        AlertDialogUtils.show(getActivity(), "收银员权限验证失败：返回null");
                    }
                }
            } catch (Exception ex) {
                // Any exception thrown while handling the reply, such as an unexpected reply type,
                // is shown as its text.
                AlertDialogUtils.show(getActivity(), ex.toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Logs only before the normal teardown; the handler and dialogs are not cleaned up here.
        Loger.e(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    /**
     * 切换 or 消除 fragment监听器
     */
    public interface OnOrderDetailFragmentListener {
        /**
         * Called on back and after a pre-sale or transfer sheet is saved, letting the host leave
         * the order detail screen.
         */
        void Cancel();
    }
}
