/*
 * Keeps the sale bill being rung up as one process-wide list of SaleFlow rows, mirrored in the
 * local database under the current bill number. Adding goods either raises the quantity of the
 * newest row with the same item number or builds a new row with saleFlowFromGoodInfo and inserts
 * it; fresh-code scans always insert a new row. Server repricing and whole-bill discount post rows
 * and, on success, clear the bill and replace it with the returned rows, taking source prices from
 * the backup table. init must run first so the sale way and pre-sell flag that stamp every new row
 * are set and the stored rows are loaded.
 */
package com.taltetro.frags.Sale;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.taltetro.commom.AsyncCompleteBlock;
import com.taltetro.commom.AsyncCompleteBlockEx;
import com.taltetro.commom.DateUtils;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.DiscountBillRequest;
import com.taltetro.data.FreshCodeData;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.ItemPriceQueryRequest;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
  Description: 销售数据处理视图
 */

public class SaleViewModel {

    /**
     * volatile is needed by the double-checked locking in shareInstance, so a thread never sees a
     * partly constructed instance.
     */
    private static volatile SaleViewModel instance = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static SaleViewModel shareInstance() {
        if(instance == null) {
            synchronized (SaleViewModel.class) {
                if(instance == null) {
                    instance = new SaleViewModel();
                }
            }
        }

        return instance;
    }

    /**
     * Copied into sell_way of every new row; "B" is treated as return mode by
     * checkGoodInfoBeforeSale, which then skips stock checks and refuses coupon-pack items.
     */
    private String saleWay = "A";
    private boolean isPreSell = false;
    /**
     * The same list object is returned by getSaleFlows and sent in server requests, so changes
     * made by callers change the bill itself.
     */
    private ArrayList<SaleFlow> saleFlows = new ArrayList<>();

    /**
     * When the requested sale way or pre-sell flag differs from the saved system parameters
     * (case-insensitive), the rows of the current bill are cleared unless isEmptyFlow is true, and
     * the new values are saved. Example: saved "A"/"N", then init("B", false, false) clears the
     * rows and saves "B"/"N". The stored rows of the current bill are loaded at the end in every
     * case.
     */
    public void init(String saleWay,boolean isPreSell,boolean isEmptyFlow) {
        this.saleWay = saleWay;
        this.isPreSell = isPreSell;

        // 检查销售方式是否改变
        String savedSaleWay = DbDao.getSysParms("saveSaleWay");
        String savedPreSellFlag = DbDao.getSysParms("savePreSellFlag");
        String preSellFlag = isPreSell ? "Y" : "N";
        if(!savedSaleWay.equalsIgnoreCase(saleWay) || !savedPreSellFlag.equalsIgnoreCase(preSellFlag)) {
            if(!isEmptyFlow) {
                clearSaleFlows();
            }
            DbDao.setSysParms("saveSaleWay", saleWay);
            DbDao.setSysParms("savePreSellFlag", preSellFlag);
        }

        // 加载
        DatabaseManager.querySaleFlows(saleFlows,BillNoUtil.getCurrentBillNo());
    }

    public String getSaleWay() {
        return saleWay;
    }

    public boolean isPreSell() {
        return isPreSell;
    }

    public ArrayList<SaleFlow> getSaleFlows() {
        return saleFlows;
    }

    /**
     * Description: 添加商品销售
     */
    public void addSaleFlow(GoodItemInfo good)  {
        // 是否已添加过这个商品
        SaleFlow theSaleFlow = findSaleFlowWithItemNo(good.item_no);
        // findSaleFlowWithItemNo searches from the newest row, so when fresh-code rows repeat an
        // item, the latest one gets the extra unit.
        if(theSaleFlow != null) { // 已存在,更新数量
            theSaleFlow.sale_qnty += 1;
            DatabaseManager.updateSaleFlowQty(theSaleFlow);
        } else { // 不存在,插入一条
            theSaleFlow = saleFlowFromGoodInfo(good);
            saleFlows.add(theSaleFlow);
            DatabaseManager.insertSaleFlow(theSaleFlow);
        }
    }

    /**
     * Fresh-code rows are never merged into an existing row. Returns true after the insert; any
     * exception, including a bad PluFreshQtyJs, is appended to errorBuf and gives false, and one
     * thrown before the add leaves the list unchanged.
     */
    public boolean addSaleFlow(GoodItemInfo good, FreshCodeData freshCode, StringBuilder errorBuf) {
        try {
            SaleFlow theSaleFlow = saleFlowFromGoodInfo(good);
            theSaleFlow.isFreshCodeFrag = "1";         // 生鲜码标识
            theSaleFlow.item_no_Fresh = freshCode.itemSourceCode;                // 当时扫描到的商品编码

            if(freshCode.is13FreshCode) {
                if(freshCode.isWgtMode) { // 称重
                    // For a weighed 13-digit code on an item with price type 2, when
                    // IsPluBarWghtJs is "1", the code's weight is scaled by PluFreshQty /
                    // PluFreshQtyJs. Example: weight 500, PluFreshQty 1, PluFreshQtyJs 1000 gives
                    // quantity 0.5; at price 12 the money is 6.00.
                    String isPluBarWghtJs = DbDao.getSysParms("IsPluBarWghtJs");
                    if (good.item_pricetype == 2 && isPluBarWghtJs.equalsIgnoreCase("1")) {
                        // 按参数折算条码中的重量
                        double pluFreshQty = ExtFunc.parseDouble(DbDao.getSysParms("PluFreshQty"));
                        double pluFreshQtyJs = ExtFunc.parseDouble(DbDao.getSysParms("PluFreshQtyJs"));
                        // Written as !(x > 0) so zero, negative and NaN all fail, which keeps the
                        // division below from running on a bad divisor.
                        if (!(pluFreshQtyJs > 0))
                            throw new Exception("PluFreshQtyJs 设置不正确");

                        theSaleFlow.sale_qnty = ExtFunc.round(freshCode.weight * pluFreshQty / pluFreshQtyJs, 2);
                        theSaleFlow.sale_money = ExtFunc.round(theSaleFlow.sale_price * theSaleFlow.sale_qnty, 2);
                    } else {
                        theSaleFlow.sale_qnty = freshCode.weight;
                        theSaleFlow.sale_money = ExtFunc.round(theSaleFlow.sale_price * theSaleFlow.sale_qnty, 2);
                    }
                } else {
                    // Amount codes fix the money and derive the quantity. Example: amount 6 at
                    // price 12 gives quantity 0.5; at price 0 the quantity stays at the default 1.
                    theSaleFlow.sale_money = freshCode.amt;
                    // 按照零售价均摊成 sale_qty
                    if (theSaleFlow.sale_price > 0)
                        theSaleFlow.sale_qnty = ExtFunc.round(theSaleFlow.sale_money / theSaleFlow.sale_price, 2);
                }

                // 生鲜码不合并显示
            } else {
                // For other fresh codes, both quantity and money come from the code and the unit
                // price is derived from them. Example: amount 6 over weight 0.5 gives price 12.
                // With zero weight the goods price is kept.
                theSaleFlow.sale_qnty = freshCode.weight;
                theSaleFlow.sale_money = freshCode.amt;

                if(theSaleFlow.sale_qnty > 0)
                    theSaleFlow.sale_price = ExtFunc.round(freshCode.amt / theSaleFlow.sale_qnty,2);
            }

            saleFlows.add(theSaleFlow);
            DatabaseManager.insertSaleFlow(theSaleFlow);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            errorBuf.append(e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Description: 添加商品销售, 指定了数量(秤)
     */
    public void addSaleFlowWithQty(GoodItemInfo good,double sale_qnty)  {
        // 是否已添加过这个商品
        SaleFlow theSaleFlow = findSaleFlowWithItemNo(good.item_no);

        // An existing row gains the given quantity. A new row gets that quantity, and its money is
        // price × quantity rounded to 2 places; for example, 2.35 at 10 gives 23.50.
        if (theSaleFlow != null) { // 已存在,更新数量
            theSaleFlow.sale_qnty += sale_qnty;
            DatabaseManager.updateSaleFlowQty(theSaleFlow);
        } else { // 不存在,插入一条
            theSaleFlow = saleFlowFromGoodInfo(good);
            theSaleFlow.sale_qnty = sale_qnty;
            theSaleFlow.sale_money = ExtFunc.round(theSaleFlow.sale_price * theSaleFlow.sale_qnty,2);
            saleFlows.add(theSaleFlow);
            DatabaseManager.insertSaleFlow(theSaleFlow);
        }
    }

    /**
     * Description: 添加商品销售,指定了价格
     */
    public void addSaleFlowWithPrice(GoodItemInfo good,double sale_price) {
        // 是否已添加过这个商品
        SaleFlow theSaleFlow = findSaleFlowWithItemNo(good.item_no);

        // If the item is already on the bill, only one unit is added and the given price is
        // ignored. For a new row the price is overridden, and source_price takes it only when the
        // goods carried a zero price.
        if (theSaleFlow != null) { // 已存在,更新数量
            theSaleFlow.sale_qnty += 1;
            DatabaseManager.updateSaleFlowQty(theSaleFlow);
        } else { // 不存在,插入一条
            theSaleFlow = saleFlowFromGoodInfo(good);
            theSaleFlow.sale_price = sale_price;
            if(theSaleFlow.source_price == 0)
                theSaleFlow.source_price = sale_price;
            theSaleFlow.sale_money = ExtFunc.round(theSaleFlow.sale_price * theSaleFlow.sale_qnty, 2);
            saleFlows.add(theSaleFlow);
            DatabaseManager.insertSaleFlow(theSaleFlow);
        }
    }

    /**
     * Description: 更新销售数量
     */
    public void updateSaleFlowQty(SaleFlow flow) {
        // The database is written even when the quantity drops to zero or below. Such rows are
        // then dropped from the in-memory list.
        DatabaseManager.updateSaleFlowQty(flow);

        // 删除
        if(flow.sale_qnty <= 0)
            saleFlows.remove(flow);
    }

    /**
     * Description: 更新销售方式
     */
    public void updateSaleFlowSaleWay(SaleFlow flow) {
        DatabaseManager.updateSaleFlowSaleWay(flow);
    }

    /**
     * Description: 更新销售流水
     */
    public void updateSaleFlow(SaleFlow flow) {
        DatabaseManager.updateSaleFlow(flow);
    }

    /**
     * Changes the database rows of the current bill and every in-memory row, keeping both in step.
     */
    public void updateSaleMan(String saleMan) {
        DatabaseManager.updateSaleFlowSaleMan(BillNoUtil.getCurrentBillNo(),saleMan);

        for (SaleFlow saleFlow :saleFlows) {
            saleFlow.sale_man = saleMan;
        }
    }

    /**
     * Deletes the database rows of the current bill number and empties the list. init, restore,
     * both server replies and suspendBill all go through here.
     */
    public void clearSaleFlows() {
        DatabaseManager.removeSaleFlow(BillNoUtil.getCurrentBillNo());

        saleFlows.clear();
    }

    /**
     * Builds a row without adding it anywhere. It has flow_id 0, quantity 1, money equal to the
     * price rounded to 2 places, sell_way from the current sale way and is_saleprice from the
     * pre-sell flag. Callers then override quantity, price or money as needed.
     */
    public SaleFlow saleFlowFromGoodInfo(GoodItemInfo good) {

        SaleFlow saleFlow = new SaleFlow();

        saleFlow.flow_id = 0;
        saleFlow.flow_no = BillNoUtil.getCurrentBillNo();       // 单据号
        saleFlow.branch_no = DbDao.getSysParms("BranchNo");
        saleFlow.item_no = good.item_no;
        saleFlow.item_name = good.item_name;
        saleFlow.source_price = good.sale_price;
        saleFlow.sale_price = good.sale_price;
        saleFlow.sale_qnty = 1;
        saleFlow.re_qty = 0;
        saleFlow.already_re_qty = 0;
        saleFlow.sale_money = ExtFunc.round(good.sale_price * saleFlow.sale_qnty,2);
        saleFlow.sell_way = saleWay;
        saleFlow.oper_id = DbDao.getSysParms("loginOperId","");
        saleFlow.sale_man = "9999";
        saleFlow.counter_no = "9999";
        saleFlow.oper_date = DateUtils.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        saleFlow.posid = DbDao.getSysParms("PosId");
        saleFlow.shift_no = "";
        saleFlow.spec_flag = "";
        saleFlow.isFreshCodeFrag = good.isFreshCode == 1 ? "1" : "0";
        saleFlow.is_saleprice = isPreSell ? "0" : "1";           // 0是预售，1是销售
        saleFlow.spec_sheet_no = "";
        saleFlow.pref_amt = 0;
        saleFlow.voucher_no = "";
        saleFlow.pr_spec_sheet_no = "";
        saleFlow.pr_spec_pref_amt = "";
        saleFlow.ot_spec_sheet_no = "";
        saleFlow.ot_spec_pref_amt = "";
        saleFlow.item_no_Fresh = "";
        saleFlow.memo = "";

        saleFlow.combine_sta = good.combine_sta;

        saleFlow.return_qty = 0;
        saleFlow.unit_no = good.unit_no;

        saleFlow.sale_min_price = good.sale_min_price;
        saleFlow.change_price = good.change_price;

        return saleFlow;
    }

    /**
     * Matches item numbers case-insensitively, newest row first, and returns null when there is no
     * match.
     */
    public SaleFlow findSaleFlowWithItemNo(String item_no) {
        for (int i=saleFlows.size()-1;i>=0;i--) {
            SaleFlow saleFlow = saleFlows.get(i);
            // 检查是否是已添加过的商品
            if(saleFlow.item_no.equalsIgnoreCase(item_no)) {
                return saleFlow;
            }
        }
        return  null;
    }

    /**
     * Returns the newest row with that flow_id, or null when none matches.
     */
    public SaleFlow findSaleFlowWithFlowId(int flow_id) {
        // 从尾部开始查找
        for (int i=saleFlows.size()-1;i>=0;i--) {
            SaleFlow saleFlow = saleFlows.get(i);
            if(saleFlow.flow_id == flow_id) {
                return saleFlow;
            }
        }
        return  null;
    }

    /**
     * Description: 添加商品前的校验
     */
    public void checkGoodInfoBeforeSale(Context context, GoodItemInfo good,AsyncCompleteBlock<Boolean> block) {
        // 10版本
        // 1.判断是否是券包商品
        // 2.判断券包商品是否录入了会员卡号    只有录入了会员卡号才能进行销售
        // 3.退货模式下不能卖券包
        if (ApplicationContext.ProductVersion.equalsIgnoreCase("10")) {
            // Runs only for product version "10". Items with combine_sta "7" are refused without a
            // current member and in sale way "B". Refusals call onComplete(false, false, message).
            if (good.combine_sta != null && good.combine_sta.equalsIgnoreCase("7")) {
                MemberInfo memberInfo = DbDao.getCurrentUseMember(context);
                if (memberInfo == null) {
                    block.onComplete(false,false,"当前商品为券包商品\n输入会员后才能销售");
                    return;
                }
                if (saleWay.equals("B")) {
                    block.onComplete(false,false,"券包商品不能退货");
                    return;
                }
            }
        }

        // Stock rules apply only when item_stock is true, and never in sale way "B". When
        // non_stock_sale is not "1", stock ≤ 0 is a hard refusal. Otherwise, when non_stock_alert
        // is "1", the same case returns (false, true, message) so the caller can ask for
        // confirmation. Example: stock 0, non_stock_sale "0", non_stock_alert "1", way "A" gives
        // the hard refusal, because it is checked first.
        boolean itemStock = good.item_stock;
        String non_stock_sale = DbDao.getSysParms("non_stock_sale");
        String non_stock_alert = DbDao.getSysParms("non_stock_alert");

        if (itemStock)
        {
            if (!non_stock_sale.equals("1"))        // 当前系统是否允许负库存销售
            {
                //如果是退货，不用检查库存
                if (good.stock_qty <= 0 && !saleWay.equals("B")) {
                    block.onComplete(false,false,"当前商品库存小于或等于0\n不能销售");
                    return;
                }
            }
        }

        // Description: 允许负库存销售，但是提醒
        if (itemStock && non_stock_alert.equals("1")) {
            // 负库存
            if (good.stock_qty <= 0 && !saleWay.equals("B")) {// 如果是退货，不用检查库存
                block.onComplete(false,true, "当前商品库存小于或等于0\n是否销售？");
                return;
            }
        }

        block.onComplete(true,false,null);
    }

    /**
     * Description: 使用服务端的结果调整销售单
     */
    public void adjustSaleFlowFromServer(Context context,AsyncCompleteBlockEx block) {
        // The backup is taken before the request so the reply's rows can get their source_price
        // back by item number.
        String flowNo = BillNoUtil.getCurrentBillNo();
        final MemberInfo currentMemberInfo = DbDao.getCurrentUseMember(context);

        // 当前的单据备份起来
        DatabaseManager.backupsSaleFlows(flowNo);

        final String reqUrl = ApplicationContext.getLongWebApi("call/ItemPrice/QueryRequest");

        ItemPriceQueryRequest itemPriceQueryRequest = new ItemPriceQueryRequest();
        itemPriceQueryRequest.Items = saleFlows;
        itemPriceQueryRequest.VipNo  = currentMemberInfo == null ? "" : currentMemberInfo.card_id;
        itemPriceQueryRequest.VipAccNum  = currentMemberInfo == null ? 0.0 : currentMemberInfo.vip_accnum;

        URLSession.shareInstance().startPostTaskWithEncrypt(reqUrl,
                itemPriceQueryRequest.toJson(), context, new Handler(), false,(result, object, error) -> {

                    // On a failed request the local list and database are left as they were.
                    if (result != URLSessionResultCode.SUCCESS) {
                        block.onComplete(false, error);
                        return;
                    }

                    try {
                        // The bill is cleared before parsing. If parsing throws partway, the list
                        // holds only the rows parsed so far, nothing is written to the database,
                        // and the callback receives false with the message.
                        this.clearSaleFlows();
                        JSONObject jsonObjectData = object.getJSONObject("Data");
                        JSONArray jsonArrayData = jsonObjectData.getJSONArray("Items");

                        // 解析
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject jsonFlowObject = jsonArrayData.getJSONObject(i);

                            SaleFlow flow = new Gson().fromJson(jsonFlowObject.toString(), SaleFlow.class);

                            // 源价格
                            flow.source_price = DatabaseManager.getSrcPriceFromBackups(flow.item_no);

                            saleFlows.add(flow);
                        }

                        // 保存到数据库
                        if (saleFlows.size() > 0) {
                            DatabaseManager.insertSaleFlows(saleFlows);
                        }

                        block.onComplete(true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        block.onComplete(false, e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Description: 从用户备份中恢复
     */
    public void restoreSaleFlowFromLocal() {
        // Does nothing in pre-sell mode. Otherwise it clears the bill, restores the stored rows
        // and reloads them into the list.
        if(this.isPreSell()) return;

        // 清空
        clearSaleFlows();

        // 恢复
        DatabaseManager.restoreSaleFlows();

        // 加载
        DatabaseManager.querySaleFlows(saleFlows,BillNoUtil.getCurrentBillNo());
    }

    /**
     * Description: 整单折扣
     * @param discountType : 折扣类型
     * @param discountAmt : 折扣金额
     * @param discountRate : 折扣率
     */
    public void billDiscount(Context context,ArrayList<SaleFlow> flows,String sellerId,String password,
                             String discountType,double discountAmt,double discountRate,
                             AsyncCompleteBlockEx block) {

        final String reqUrl = ApplicationContext.getLongWebApi("call/Discount/BillRequest/DiscountBillRequest");

        DiscountBillRequest discountBillRequest = new DiscountBillRequest();
        // Sends the given flows, yet the reply replaces saleFlows. No backup is taken here, so
        // source prices come from whatever backup already exists.
        discountBillRequest.Items = flows;
        discountBillRequest.DiscountType = discountType;
        // Type "A" (case-insensitive) sends the amount as given. Any other type sends the rate ×
        // 100 rounded to a whole number, so 0.85 becomes 85.
        discountBillRequest.DiscountValue = discountType.equalsIgnoreCase("A") ? discountAmt : ExtFunc.round(discountRate * 100,0);
        discountBillRequest.cashier_id = sellerId;
        discountBillRequest.cashier_pw = password;

        URLSession.shareInstance().startPostTaskWithEncrypt(reqUrl,
                discountBillRequest.toJson(), context, new Handler(), false,(result, object, error) -> {

                    if (result != URLSessionResultCode.SUCCESS) {
                        block.onComplete(false, error);
                        return;
                    }

                    try {
                        this.clearSaleFlows();

                        JSONObject jsonObjectData = object.getJSONObject("Data");
                        JSONArray jsonArrayData = jsonObjectData.getJSONArray("Items");

                        // 解析
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject jsonFlowObject = jsonArrayData.getJSONObject(i);

                            SaleFlow flow = new Gson().fromJson(jsonFlowObject.toString(), SaleFlow.class);

                            // 源价格
                            flow.source_price = DatabaseManager.getSrcPriceFromBackups(flow.item_no);

                            saleFlows.add(flow);
                        }

                        // 保存到数据库
                        if (saleFlows.size() > 0) {
                            DatabaseManager.insertSaleFlows(saleFlows);
                        }

                        block.onComplete(true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        block.onComplete(false, e.getLocalizedMessage());
                    }
                });
    }


    // 挂单

    public String suspendBill() {
        // The database assigns the returned suspended number. The bill is then cleared in memory
        // and in the database.
        String saleFlowNo = DatabaseManager.suspendBill(BillNoUtil.getCurrentBillNo());   // 挂的是当前单据号

        clearSaleFlows();

        return saleFlowNo;
    }

    public List<String> suspendList() {
        return DatabaseManager.suspendList();
    }

    public void suspendDelete(String suspendNo) {
        DatabaseManager.suspendDelete(suspendNo);
    }

    public ArrayList<SaleFlow> suspendSaleFlowList(String suspendNo) {
        return DatabaseManager.suspendSaleFlowList(suspendNo);
    }

    /**
     * saleFlows is not touched here, so the list shows the recalled rows only after it is
     * reloaded, for example by init.
     */
    public void suspendBillGo(String suspendNo) {
        DatabaseManager.suspendBillGo(BillNoUtil.getCurrentBillNo(),suspendNo);
    }
}
