/*
 * Holds the checkout state for the current bill as a single shared instance. init copies the sale
 * lines and the stored payment lines, then derives the cost, payable, remaining and discount
 * amounts, and reports changes through an ActionBlock callback. Each added or removed payment line
 * recalculates the remaining amount, and reaching zero calls didPayFinished. Submission and
 * receipt printing use sendPayDataToServer, querySettleBill and getPrintModel, which share
 * mPrintData. Payment lines are kept both in mPayFlows and in the local database under the current
 * bill number, except rounding-change (CHG) lines, which stay only in memory; init must run first
 * because it creates the Handler, lists and callback.
 */
package com.taltetro.frags.Payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.AccountQueryResponse;
import com.taltetro.data.CardPaylist;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.PayFlow;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.SaleFlow;
import com.taltetro.data.SettleAccountRequest;
import com.taltetro.db.DbLog;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.Loger;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionCompleteBlock;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.urlsession.URLSessionSyncRequestResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentViewModel {
    /**
     * The instance holds a Context, hence the lint suppression; freeStaticFieldMemory drops both
     * the context and the instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PaymentViewModel sInstance;
    private Context mContext;
    private Handler mHandler;
    private MemberInfo mMemberInfo;  //当前交易使用的会员信息
    private ArrayList<PaymentInfo> mPaymentInfos;  //当前支持的支付方式列表
    private ArrayList<SaleFlow> mSaleFlows;  //商品流水列表
    private ArrayList<PayFlow> mPayFlows;  //付款流水列表
    private double mCostAmount = 0;   //原价总金额
    private double mShouldPayAmount = 0;  //应付金额
    /**
     * Sum of sale_money over sale lines whose sell_way is C, recomputed in
     * calculatedShouldPayAmount; it is left out of the payable amount and settled by a GIF payment
     * line instead.
     */
    private double giveAmt = 0;
    private double mRetainAmount = 0;  //剩余金额
    private double mDiscountAmount = 0;   //折扣金额
    /**
     * Payable amount before the PosAmtEndDec rounding mode is applied; insertPayFlow writes it
     * into each new line's sale_amount.
     */
    private double mTotalAmount;   //整单金额
    private JSONObject mPrintData;  //打印用的交易数据
    /**
     * When this order number is non-empty, the submitted VipNo comes from mWxVipNo instead of
     * mMemberInfo; init resets only the order number.
     */
    private String mWxOrderNo = "";
    private String mWxVipNo = "";//公众号登录的会员卡
    private ActionBlock mActionBlock;

    public void setMemberInfo(MemberInfo memberInfo) {
        this.mMemberInfo = memberInfo;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see only a
     * fully constructed instance.
     */
    public static PaymentViewModel shareInstance() {
        if (sInstance == null) {
            synchronized (PaymentViewModel.class) {
                if (sInstance == null) {
                    sInstance = new PaymentViewModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * After this, shareInstance builds a fresh instance whose lists and handler stay null until
     * init runs again.
     */
    public static void freeStaticFieldMemory() {
        if (sInstance != null) {
            sInstance.mContext = null;
            sInstance = null;
        }
    }

    public void init(Context context, ActionBlock actionBlock) {
        mContext = context;
        // The Handler binds to the calling thread's Looper, and querySettleBill posts every result
        // through it, so callbacks arrive on the thread that called init.
        mHandler = new Handler();
        // Must be assigned before the calculations below, because calculatedShouldPayAmount can
        // call addPayFlow, which notifies this callback.
        mActionBlock = actionBlock;

        mPaymentInfos = new ArrayList<>();
        mSaleFlows = new ArrayList<>();
        mPayFlows = new ArrayList<>();

        mPaymentInfos.addAll(DbDao.queryPaymentInfos());
        // 当设置支付参数中存在思迅PAY的时候，模拟一个支付方式
        RawMobilePaymentParam param = DbDao.getMobilePaymentParam(context, "SXPF");
        // The simulated SXP entry is added only when the SXPF parameters exist, both SZF and SWX
        // payment types are configured and the shop number is non-empty; it goes to the front of
        // the list.
        if (param != null) {
            if (DbDao.queryPaymentInfos("SZF") != null && DbDao.queryPaymentInfos("SWX") != null) {
                if (!TextUtils.isEmpty(param.mapToSissPayParam().sisspay_shopno)) {
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.pay_way = "SXP";
                    paymentInfo.pay_name = "思迅PAY";
                    paymentInfo.iconID = R.mipmap.ic_sisspay;
                    mPaymentInfos.add(0, paymentInfo);
                }
            }
        }

        if (ApplicationContext.isUxbI9100()) {
            // Removing an entry shifts the later ones down, so i-- keeps the loop from skipping
            // the entry that moves into index i.
            for (int i = 0; i < mPaymentInfos.size(); i++) {
                PaymentInfo paymentInfo = mPaymentInfos.get(i);
                if (paymentInfo.pay_way.equalsIgnoreCase("ZFB") || paymentInfo.pay_way.equalsIgnoreCase("WXZ")) {
                    mPaymentInfos.remove(i);
                    i--;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("CRD")) {
                    paymentInfo.pay_name = "云卓支付";
                }
            }
        }

        // Payment lines already stored for the current bill are reloaded, so earlier payments
        // count against the remaining amount when checkout is reopened.
        mSaleFlows.addAll(SaleViewModel.shareInstance().getSaleFlows());
        mPayFlows.addAll(DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()));

        mMemberInfo = DbDao.getCurrentUseMember(mContext);
        mPrintData = null;
        mWxOrderNo = "";
        mCostAmount = 0;
        mShouldPayAmount = 0;
        mRetainAmount = 0;
        mDiscountAmount = 0;
        mTotalAmount = 0;
        // Order matters: the payable step also sets giveAmt and may add a CHG line, the remaining
        // step needs the payable amount, and the discount step needs cost, payable and any CHG
        // lines.
        calculateCostAmount();
        calculatedShouldPayAmount();
        calculatedRetainAmount();
        calculatedDiscountAmount();

        // Only the first sale line is checked; sell_way B limits the payment types to the single
        // RMB entry.
        if (mSaleFlows.size() > 0) {
            SaleFlow saleFlow = mSaleFlows.get(0);
            if (saleFlow.sell_way.equalsIgnoreCase("B")) {
                mPaymentInfos.clear();
                mPaymentInfos.add(DbDao.queryPaymentInfos("RMB"));
            }
        }

        // A bill made only of gift lines ends here: for example, one C line of 8.00 gives payable
        // 0 and giveAmt 8, so a GIF line of 8.00 is written and the bill finishes without any
        // payment input.
        if (Double.compare(mShouldPayAmount, 0.0) == 0 && giveAmt > 0) {
            // 自动生成赠送的付款流水
            insertGivePayFlow(giveAmt);
            // 自动完结订单，去打印小票
            actionBlock.didPayFinished();
        } else {
            //获取完毕，更新UI
            mActionBlock.didPayFlowChanged();
        }
    }

    /**
     * These getters return the field lists themselves, so a caller that modifies them changes this
     * model's state.
     */
    ArrayList<SaleFlow> getGoodItemInfos() {
        return mSaleFlows;
    }

    ArrayList<PaymentInfo> getPaymentInfos() {
        return mPaymentInfos;
    }

    public ArrayList<PayFlow> getPayFlows() {
        return mPayFlows;
    }


    double getShouldPayAmount() {
        return mShouldPayAmount;
    }

    double getRetainAmount() {
        return mRetainAmount;
    }

    private double getDiscountAmount() {
        return mDiscountAmount;
    }

    private double getCostAmount() {
        return mCostAmount;
    }

    void setWxOrderNo(String orderNo, String vipNo) {
        mWxOrderNo = orderNo;
        mWxVipNo = vipNo;
    }


    private void calculateCostAmount() {
        // Cost is the original sale amount stored for the current bill, rounded to two places.
        mCostAmount = DatabaseManager.querySrcSaleFlowAmount(BillNoUtil.getCurrentBillNo());
        mCostAmount = ExtFunc.round(mCostAmount, 2);
    }

    /**
     * Non-gift sale lines add to the payable amount, and C lines add to giveAmt; the PosAmtEndDec
     * mode then rounds the payable amount, and the difference is recorded as a CHG payment line.
     */
    private void calculatedShouldPayAmount() {
        mShouldPayAmount = 0.0f;
        giveAmt = 0;
        for (SaleFlow seq : mSaleFlows) {
            if (seq.sell_way.equalsIgnoreCase("C")) giveAmt += seq.sale_money;
            else mShouldPayAmount += seq.sale_money;
        }
        mShouldPayAmount = ExtFunc.round(mShouldPayAmount, 2);
        mTotalAmount = mShouldPayAmount;
        boolean hasChgPayFlow = false;
        for (PayFlow pay : mPayFlows) { //查看是否存在CHG支付方式
            if (pay.pay_way.equalsIgnoreCase("CHG")) {
                hasChgPayFlow = true;
                break;
            }
        }

        // Rounding is applied only when no CHG line is present yet, so running this again does not
        // add a second change line.
        if (!hasChgPayFlow) {
            double temp = mShouldPayAmount;
            int digitMode = ExtFunc.parseInt(DbDao.getSysParms("PosAmtEndDec", "0"));
            // Mode 1 truncates to one decimal: 12.37 gives (int) 123.7 = 123, then 12.30, leaving
            // a 0.07 difference.
            if (digitMode == 1) {  //后面保留一位小数
                mShouldPayAmount = (int) (mShouldPayAmount * 10) / 10.0;
            } else if (digitMode == 2) {
                mShouldPayAmount = (int) mShouldPayAmount * 100.0 / 100.0;
            } else if (digitMode == 3) { //圆整到个位
                mShouldPayAmount = ExtFunc.round(mShouldPayAmount, 0);
            } else if (digitMode == 4) { //圆整到一位小数
                mShouldPayAmount = ExtFunc.round(mShouldPayAmount, 1);
            }
            // chgAmt is the unrounded minus the rounded amount and keeps its sign; a zero
            // difference adds no line. The CHG line goes through addPayFlow, which also
            // recalculates the remaining amount and notifies the callback.
            if (digitMode != 0) {
                double chgAmt = temp - mShouldPayAmount;
                chgAmt = ExtFunc.round(chgAmt, 2);
                if (Double.compare(chgAmt, 0.0) != 0) {
                    PaymentInfo payinfo = new PaymentInfo();
                    payinfo.pay_way = "CHG";
                    addPayFlow(payinfo, null, chgAmt, null);
                }
            }
        }
        log("calculatedShouldPayAmount: " + ExtFunc.formatDoubleValueEx(mShouldPayAmount));
    }

    /**
     * Remaining is payable minus paid. CHG lines are skipped because the rounding already lowered
     * the payable amount, D and diy lines subtract, and C lines are ignored. Example: payable
     * 50.00 with an RMB line of 60.00 and a D line of 10.00 gives paid 50.00 and remaining 0.
     */
    private void calculatedRetainAmount() {
        double payedAmt = 0.0f;
        for (PayFlow pay : mPayFlows) {
            if (pay.pay_way.equalsIgnoreCase("CHG")) continue;
            if (pay.sell_way.equalsIgnoreCase("D") || pay.isDiyPayWay)
                payedAmt -= pay.pay_amount;
            else {
                if (!pay.sell_way.equalsIgnoreCase("C")) //不是赠送的时候，才计入已付款金额
                    payedAmt += pay.pay_amount;
            }
        }
        Loger.e(getClass().getSimpleName(), "mShouldPayAmount =" + mShouldPayAmount);
        Loger.e(getClass().getSimpleName(), "payedAmt =" + payedAmt);
        mRetainAmount = mShouldPayAmount - payedAmt;
        Loger.e(getClass().getSimpleName(), "mRetainAmount =" + mRetainAmount);
        mRetainAmount = ExtFunc.round(mRetainAmount, 2);
        log("calculatedRetainAmount: " + ExtFunc.formatDoubleValueEx(mRetainAmount));
    }

    /**
     * Discount is cost minus payable minus the CHG total, so rounding is not counted as discount.
     * Example: cost 100.00, payable 89.90 after truncating 89.97, and CHG 0.07 give 10.03.
     */
    private void calculatedDiscountAmount() {
        double chgAmount = 0.0;
        for (PayFlow pay : mPayFlows) {
            if (pay.pay_way.equalsIgnoreCase("CHG"))
                chgAmount += pay.pay_amount;
        }
        mDiscountAmount = ExtFunc.round(mCostAmount - mShouldPayAmount - chgAmount, 2);
    }

    /**
     * mPrintData is filled only by a successful querySettleBill, so this returns null before that.
     * Items, Paies and Savs are required; if one is missing, getJSONArray throws a JSONException,
     * the failure is logged and null is returned. Point is optional.
     */
    AccountQueryResponse getPrintModel() {
        try {
            if (mPrintData == null) return null;
            JSONArray itemJsonArray = mPrintData.getJSONArray("Items");
            JSONArray payJsonArray = mPrintData.getJSONArray("Paies");
            JSONObject pointJsonObject = mPrintData.isNull("Point") ? null : mPrintData.getJSONObject("Point");
            JSONArray savJsonArray = mPrintData.getJSONArray("Savs");
            ArrayList<SaleFlow> saleFlows = new ArrayList<>();
            ArrayList<PayFlow> payFlows = new ArrayList<>();
            ArrayList<CardPaylist> saves = new ArrayList<>();
            for (int i = 0; i < itemJsonArray.length(); i++) {
                saleFlows.add(new Gson().fromJson(itemJsonArray.getJSONObject(i).toString(), SaleFlow.class));
            }
            for (int i = 0; i < payJsonArray.length(); i++) {
                payFlows.add(new Gson().fromJson(payJsonArray.getJSONObject(i).toString(), PayFlow.class));
            }

            CardPaylist point = pointJsonObject != null ? new Gson().fromJson(pointJsonObject.toString(), CardPaylist.class) : null;
            for (int i = 0; i < savJsonArray.length(); i++) {
                saves.add(new Gson().fromJson(savJsonArray.getJSONObject(i).toString(), CardPaylist.class));
            }
            AccountQueryResponse response = new AccountQueryResponse();
            response.mSaleFlows = saleFlows;
            response.mPayFlows = payFlows;
            response.mPoint = point;
            response.mSavs = saves;
            response.mSaleMan = DbDao.getSysParms("loginOperId");
            response.mCostAmt = getCostAmount();
            response.mPayAmt = getShouldPayAmount();

            // 如果是退货，合计金额实际上是负数。
            if (!saleFlows.isEmpty() && saleFlows.get(0).sell_way.equalsIgnoreCase("B") && response.mPayAmt > 0) {
                response.mPayAmt *= (0.0 - 1.0);
            }

            if (!saleFlows.isEmpty() && saleFlows.get(0).sell_way.equalsIgnoreCase("B") && response.mCostAmt > 0) {
                response.mCostAmt *= (0.0 - 1.0);
            }
            // The discount amount is not negated for return bills.
            response.mDiscountAmt = getDiscountAmount();
            response.mPayNo = BillNoUtil.getCurrentBillNo();
            DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "生成打印模型成功");
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DbLog.writeLog("打印小票", BillNoUtil.getCurrentBillNo(), "生成打印模型失败");
        return null;
    }

    /**
     * The shorter overloads pass isHisPay false and an empty trade time.
     */
    void addPayFlow(PaymentInfo paymentInfo, String card_no, double pay_amount, String memo) {
        addPayFlow(paymentInfo, card_no, pay_amount, memo, false, "");
    }

    void addPayFlow(PaymentInfo paymentInfo, String card_no, double pay_amount, String memo, String tradeTime) {
        addPayFlow(paymentInfo, card_no, pay_amount, memo, false, tradeTime);
    }

    /**
     * The tolerance absorbs floating-point leftovers; because the remaining amount is already
     * rounded to two places, this acts as equality, and overpayment (a negative remaining) does
     * not finish here. Under product versions 5 and 16 the gift line is written at completion.
     */
    void addPayFlow(PaymentInfo paymentInfo, String card_no, double pay_amount, String memo, boolean isHisPay, String tradeTime) {
        insertPayFlow(paymentInfo, card_no, pay_amount, memo, isHisPay, tradeTime);
        calculatedRetainAmount();  //重新计算剩余金额
        mActionBlock.didPayFlowChanged();
        if (Double.compare(mRetainAmount, 0.0) == 0 || (mRetainAmount > -0.0001 && mRetainAmount < 0.0001)) { //剩余金额为0时表示付款完成
            if (ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                    || ApplicationContext.ProductVersion.equalsIgnoreCase("16")) {
                if (giveAmt > 0) {
                    //自动生成赠送的付款流水
                    DbLog.writeLog("结账", BillNoUtil.getCurrentBillNo(), "写赠送流水");
                    insertGivePayFlow(giveAmt);
                }
            }
            log("didPayFinished");
            DbLog.writeLog("结账", BillNoUtil.getCurrentBillNo(), "付款已完成");
            mActionBlock.didPayFinished();
        }
    }




    @SuppressLint("DefaultLocale")
    private void insertPayFlow(PaymentInfo paymentInfo, String card_no, double pay_amount, String memo, boolean isHisPay, String tradeTime) {
        PayFlow pay = new PayFlow();
        pay.isDiyPayWay = paymentInfo.isDiyPayWay;
        pay.com_no = 0;
        // The provisional id is the largest stored id plus one; for non-CHG lines it is replaced
        // below by the id that DatabaseManager.addPayFlow returns.
        pay.flow_id = DatabaseManager.getMaxFlowIdInPayFlows(BillNoUtil.getCurrentBillNo()) + 1;
        pay.flow_no = BillNoUtil.getCurrentBillNo();
        pay.sale_amount = mTotalAmount;
        pay.branch_no = DbDao.getSysParms("BranchNo");
        pay.pay_way = paymentInfo.pay_way;
        // isHisPay true makes this a D line, which calculatedRetainAmount subtracts.
        pay.sell_way = getPayFlowSellWay(isHisPay);
        pay.card_no = card_no;
        pay.vip_no = (mMemberInfo == null ? "" : mMemberInfo.card_id);
        pay.coin_no = "RMB";
        if (!TextUtils.isEmpty(paymentInfo.coin_no))
            pay.coin_no = paymentInfo.coin_no;
        pay.coin_rate = paymentInfo.rate;
        pay.pay_amount = pay_amount;
        pay.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
        pay.oper_id = DbDao.getSysParms("loginOperId");
        pay.counter_no = "9999";
        pay.sale_man = DbDao.getSysParms("SaleMan", "9999");
        pay.memo = memo;
        pay.voucher_no = "";
        pay.shift_no = "";
        pay.posid = DbDao.getSysParms("PosId");
        pay.TradeTime = tradeTime;
        log("addPayFlow");
        // The line is added to the list before the database write, and it is the same object, so
        // the stored id also shows up in mPayFlows.
        mPayFlows.add(pay);
        if (!pay.pay_way.equalsIgnoreCase("CHG")) //除找零外，均需要保存到本地数据库
            pay.flow_id = DatabaseManager.addPayFlow(pay);
        DbLog.writeLog("结账", BillNoUtil.getCurrentBillNo(), "写付款流水 PayWay:" + paymentInfo.pay_way + " SellWay:" + pay.sell_way + " 金额：" + String.format("%.2f", pay.pay_amount));
    }

    /**
     * Existing GIF lines are removed first, so repeated calls leave a single gift line; each
     * removal also recalculates the remaining amount and notifies the callback. The new line's
     * sell_way C keeps it out of the remaining amount, and its provisional id (list size plus one)
     * is replaced by the stored id.
     */
    private void insertGivePayFlow(double pay_amount) {
        ArrayList<PayFlow> givePays = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(), "GIF");
        for (PayFlow payTemp : givePays) {
            removePayFlow(payTemp.flow_id);
        }
        PayFlow pay = new PayFlow();
        pay.com_no = 0;
        pay.flow_id = mPayFlows.size() + 1;
        pay.flow_no = BillNoUtil.getCurrentBillNo();
        pay.sale_amount = getShouldPayAmount();
        pay.branch_no = DbDao.getSysParms("BranchNo");
        pay.pay_way = "GIF";
        pay.sell_way = "C";
        pay.card_no = "";
        pay.vip_no = (mMemberInfo == null ? "" : mMemberInfo.card_id);
        pay.coin_no = "RMB";
        pay.coin_rate = 1.0d;
        pay.pay_amount = pay_amount;
        pay.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
        pay.oper_id = DbDao.getSysParms("loginOperId");
        pay.counter_no = "9999";
        pay.sale_man = DbDao.getSysParms("SaleMan", "9999");
        pay.memo = "";
        pay.voucher_no = "";
        pay.shift_no = "";
        pay.posid = DbDao.getSysParms("PosId");
        log("addPayFlow");
        mPayFlows.add(pay);
        pay.flow_id = DatabaseManager.addPayFlow(pay);
    }

    /**
     * Removes the first in-memory line with this id and deletes it from the database. Removing an
     * RMB line also removes the first D line in the list. The callback is notified even when no id
     * matched.
     */
    void removePayFlow(int flow_id) {
        PayFlow pay = null;
        for (int i = 0; i < mPayFlows.size(); i++) {
            PayFlow current = mPayFlows.get(i);
            if (current.flow_id == flow_id) {
                pay = current;
                mPayFlows.remove(i);
                DatabaseManager.removePayFlow(BillNoUtil.getCurrentBillNo(), flow_id);
                calculatedRetainAmount();
                break;
            }
        }
        if (pay != null) {
            if (pay.pay_way.equalsIgnoreCase("RMB")) {
                int removeIndex = -1;
                PayFlow tempPayFlow = null;
                for (int i = 0; i < mPayFlows.size(); i++) {
                    tempPayFlow = mPayFlows.get(i);
                    if (tempPayFlow.sell_way.equalsIgnoreCase("D")) {
                        removeIndex = i;
                        break;
                    }
                }

                if (removeIndex >= 0 && tempPayFlow != null) {
                    mPayFlows.remove(removeIndex);
                    DatabaseManager.removePayFlow(BillNoUtil.getCurrentBillNo(), tempPayFlow.flow_id);
                    calculatedRetainAmount();
                }
            }
        }
        mActionBlock.didPayFlowChanged();
    }

    /**
     * needRetry tells the caller whether the submit outcome is unknown and the step may be
     * repeated; didPayFlowChanged follows every change to the payment lines.
     */
    interface ActionBlock {
        void didPayFlowChanged();

        void didPayFinished();

        void didSendDataFinished(boolean success, boolean needRetry, String errMessage);

        void didBillCanceled();
    }

    /**
     * With isQueryFirst, the server is asked whether the bill already exists before anything is
     * sent, so a retry after an unclear result does not submit the bill twice.
     */
    void sendPayDataToServer(boolean isQueryFirst) {
        log("sendPayDataToServer");
        if (isQueryFirst) {
            DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "检查单号是否已经存在");
            querySettleBill((resultCode, responseData, errMessage) -> {
                if (resultCode == URLSessionResultCode.SUCCESS) {
                    DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "检查到单号已经存在，直接返回成功");
                    mActionBlock.didSendDataFinished(true, false, null);
                } else if (resultCode == URLSessionResultCode.NETWORK_EXCEPTION) {
                    DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "检查单号时网络不通，提示重试");
                    mActionBlock.didSendDataFinished(false, true, errMessage);
                } else { //URLSessionResultCode.FAILED 有两种情况，一种是单据不存在， 另一种是其他错误
                    // Only this exact message, compared case-insensitively, leads to a submit; any
                    // other failure asks the user to check the back office.
                    if (errMessage.equalsIgnoreCase("单据不存在")) { //单据不存在，那么就开始提交数据
                        DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "检查单号返回单据不存在，开始提交数据");
                        sendPayDataToServer();
                    } else {  // 其它错
                        DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "检查单号时发现未知错误，提示到后台确认");
                        mActionBlock.didSendDataFinished(false, true, errMessage + "\n请到后台确认单据是否已提交成功后再重试。");
                    }
                }
            });
        } else {
            sendPayDataToServer();
        }
    }

    private void sendPayDataToServer() {
        String sellBillApi = ApplicationContext.getLongWebApi("call/Acount/SettleRequest");
        SettleAccountRequest params = new SettleAccountRequest();
        params.Items = mSaleFlows;
        params.Paies = mPayFlows;
        //公众号，单号
        params.wOrderNo = mWxOrderNo;
        // VipNo comes from the stored official-account card when an order number is set, and from
        // the current member otherwise (an empty string if there is none).
        if (TextUtils.isEmpty(params.wOrderNo)) {
            params.VipNo = (mMemberInfo == null ? "" : mMemberInfo.card_id);
        } else {
            params.VipNo = mWxVipNo;
        }
        int index = 1;
        int[] dbFlowIds = new int[mPayFlows.size()];
        // Flow ids are renumbered 1..n for the request and the database ids are restored once the
        // request body is built. The chosen vip number is stamped on every flow.
        for (PayFlow pay : mPayFlows) {
            dbFlowIds[index - 1] = pay.flow_id;
            pay.flow_id = index++;
            pay.vip_no = params.VipNo; //传票时，将会员写入付款流水
        }

        // toJson must run while the renumbered ids are in place; restoring them afterward keeps
        // removePayFlow and the database matching on the stored ids. Both loops walk the list in
        // the same order.
        JSONObject jsonObject = params.toJson();
        for (int i = 0; i < dbFlowIds.length; i++) {
            mPayFlows.get(i).flow_id = dbFlowIds[i];
        }
        if (ApplicationContext.enableWriteLog) {
            DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), jsonObject.toString());
        }
        // A network error leaves the result unknown, so the bill is queried: if it exists the
        // submit counts as successful, otherwise a retry is offered. Any other failure is reported
        // without retry.
        URLSession.shareInstance().startPostTaskWithEncrypt(sellBillApi, jsonObject, mContext, mHandler, (resultCode, responseData, errMessage) -> {
            DbLog.writeLog("提交数据", BillNoUtil.getCurrentBillNo(), "已返回，回调PaymentFragment，进入结果处理");
            if (resultCode == URLSessionResultCode.SUCCESS) {
                mActionBlock.didSendDataFinished(true, false, null);
            } else if (resultCode == URLSessionResultCode.NETWORK_EXCEPTION) {
                querySettleBill((resultCode1, responseData1, errMessage1) -> {
                    if (resultCode1 == URLSessionResultCode.SUCCESS) {
                        mActionBlock.didSendDataFinished(true, false, null);
                    } else {
                        mActionBlock.didSendDataFinished(false, true, errMessage1);
                    }
                });
            } else {
                mActionBlock.didSendDataFinished(false, false, errMessage);
            }
        });
    }

    void querySettleBill(URLSessionCompleteBlock block) {
        // The synchronous query runs on a new thread; mPrintData is cleared first and is set from
        // Data only on SUCCESS. If Data is missing, SUCCESS is still reported but mPrintData stays
        // null. Every outcome is delivered through mHandler.
        new Thread(() -> {
            String queryBillApi = ApplicationContext.getLongWebApi("call/Acount/QueryRequest");
            JSONObject postData = new JSONObject();
            try {
                postData.put("branch_no", DbDao.getSysParms("BranchNo"));
                postData.put("flow_no", BillNoUtil.getCurrentBillNo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPrintData = null;
            URLSession urlSession = URLSession.shareInstance();
            URLSessionSyncRequestResult postResult = urlSession.startSyncPostTask(queryBillApi, postData, mContext, true, true);
            if (postResult.resultCode == URLSessionResultCode.SUCCESS) {
                try {
                    mPrintData = postResult.responseData.getJSONObject("Data");
                } catch (JSONException e) {
                    mPrintData = null;
                    e.printStackTrace();
                }
                mHandler.post(() -> block.onComplete(URLSessionResultCode.SUCCESS, postResult.responseData, postResult.errMessage));
            } else if (postResult.resultCode == URLSessionResultCode.FAILED) {
                mHandler.post(() -> block.onComplete(postResult.resultCode, postResult.responseData, postResult.errMessage));
            } else {//网络不通，不知道查询结果如何。
                mHandler.post(() -> block.onComplete(postResult.resultCode, postResult.responseData, postResult.errMessage));
            }
        }).start();
    }

    /**
     * Clears the salesperson unless wpos_uselastsaleman is set to something other than "0", clears
     * the sale lines, member and stored payment lines, resets the totals and derives the next bill
     * number; no callback is made.
     */
    void startNewBill() {
        if (DbDao.getSysParms("wpos_uselastsaleman", "0").equalsIgnoreCase("0"))
            DbDao.setSysParms("SaleMan", "");
        SaleViewModel.shareInstance().clearSaleFlows();
        DbDao.delete("current_use_member");
        DatabaseManager.removePayFlow(BillNoUtil.getCurrentBillNo());
        mSaleFlows.clear();
        mPayFlows.clear();
        mMemberInfo = null;
        mCostAmount = 0;
        mShouldPayAmount = 0;
        mRetainAmount = 0;
        mDiscountAmount = 0;
        mTotalAmount = 0;
        BillNoUtil.generateNewBillNoFromCurrentBillNo(); //直接生成新单号
    }

    /**
     * Clears the same state as startNewBill plus the print data, but keeps the current bill number
     * and reports through didBillCanceled.
     */
    void cancelBill() {
        log("cancelBill");
        SaleViewModel.shareInstance().clearSaleFlows(); //清除商品流水
        DbDao.delete("current_use_member");//清除会员信息
        DatabaseManager.removePayFlow(BillNoUtil.getCurrentBillNo()); //清除付款流水
        mSaleFlows.clear();  //清除当前页面交易流水
        mPayFlows.clear();  //清除当前页面付款流水
        mMemberInfo = null; //重置当前会员信息
        mCostAmount = 0;
        mShouldPayAmount = 0;
        mRetainAmount = 0;
        mDiscountAmount = 0;
        mPrintData = null;
        mActionBlock.didBillCanceled();  //不需要新生成单号
    }

    private void log(String msg) {
    }

    // 获得付款流水的销售方式：isHisPay 为 true 时为 "D"，否则为当前销售方式
    private String getPayFlowSellWay(boolean isHisPay) {
        String saleWay = SaleViewModel.shareInstance().getSaleWay();
        if (isHisPay) {
            return "D";
        } else {
            return saleWay;
        }
    }
}
