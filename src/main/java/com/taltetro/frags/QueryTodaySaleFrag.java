/*
 * Lists sale rows for a time range page by page and lets the user reprint the receipt for any row.
 * Arguments give the range and branch flag, then querySaleItemDayDetail sends a SaleItemDayDetail
 * query for 20 rows per page. Its callback passes rows or error text to mHandler, which appends
 * rows to saleItemList and switches the list's load-more on or off. Search, Enter, scan and
 * pull-to-refresh go back to page 1, and load-more moves to the next page. Tapping a row asks for
 * confirmation, then querySettleBill fetches the bill on a worker thread into mPrintData, and
 * onPrintAccountBill has getPrintModel build an AccountQueryResponse for the printer.
 */
package com.taltetro.frags;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.taltetro.adapter.SaleItemDayDetailAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.AccountQueryResponse;
import com.taltetro.data.CardPaylist;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.PayFlow;
import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.printer.PrintFun;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionCompleteBlock;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.urlsession.URLSessionSyncRequestResult;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three buttons, the Enter-key listener for the search box
 * and the XListView pull listener, and all of them re-run the sale query with the shared
 * currentPage.
 */
public class QueryTodaySaleFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener, XListView.IXListViewListener {
    private String TAG = "QueryTodaySaleFrag";
    private ImageButton mIbBack;
    private EditText mEtSearch;
    private ImageButton mIbScan;
    private ImageButton mIbSearch;
    private XListView mXLvGoods;
    /**
     * Time range copied from the fragment arguments in initData and sent unchanged with every page
     * query; a missing key leaves it null.
     */
    private String startTime;
    private String endTime;
    private SaleItemDayDetailAdapter saleItemDayDetailAdapter;
    /**
     * Handed to the adapter in initialize; the code changes this list in place (clear, addAll) and
     * then calls notifyDataSetChanged instead of setting a new list.
     */
    private List<SaleFlow> saleItemList = new ArrayList<>();
    /**
     * One-based page index sent as PageIndex; each new search resets it to 1 and load-more adds 1.
     */
    private int currentPage = 1;
    private Context mContext;
    /**
     * Sent as the isBranch query parameter; it stays "N" unless the arguments carry IS_BRANCH_KEY.
     */
    private String isBranch="N";
    /**
     * Written by the querySettleBill worker thread and read later by getPrintModel on the main
     * thread, after the completion block has been posted through mHandler.
     */
    private JSONObject mPrintData;

    /**
     * Runs on the thread that created the fragment, so the query callbacks hand results over as
     * Messages and only this handler touches the adapter and list view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_SALE_ITEM_DAY_DETAIL_SUCCESS:
                    // Only the success path of querySaleItemDayDetail sends this message, and it
                    // always sends a non-empty ArrayList, so the cast and append are guarded by
                    // that sender.
                    List<SaleFlow> saleFlows = (List<SaleFlow>) msg.obj;
                    if (saleItemList != null) {
                        // Rows are appended, not replaced, so every caller that starts again from
                        // page 1 clears saleItemList itself before it queries.
                        saleItemList.addAll(saleFlows);
                        saleItemDayDetailAdapter.notifyDataSetChanged();
                        mXLvGoods.setPullLoadEnable(true);

                        // This compares the page just received against the page size of 20.
                        // Load-more is switched off once a page comes back with under 20 rows.
                        if (saleFlows.size() < 20) {
                            //加载完毕
                            mXLvGoods.setPullLoadEnable(false);
                        }
                    }
                    break;
                case Constant.Msg.QUERY_SALE_ITEM_DAY_DETAIL_FAILED:
                    // mContext is set in initialize, so this skips the dialog if a message arrives
                    // before the view was ever built.
                    if (mContext != null) {
                        AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    }
                    break;
            }
        }
    };
    /**
     * Delayed query used by onKey to debounce Enter; it reads the search box only when it runs,
     * not when it is posted.
     */
    Runnable scanerRunnable = new Runnable() {
        @Override
        public void run() {
            querySaleItemDayDetail(startTime, endTime);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_today_sale_query, container, false);
        // initialize must come first because initData starts a query that reads mEtSearch and
        // needs the adapter and list view to exist.
        initialize(v);

        initData();

        return v;
    }

    private void initialize(View v) {
        mContext = getActivity();

        //初始化组件
        mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
        mEtSearch = (EditText) v.findViewById(R.id.et_search);
        mIbScan = (ImageButton) v.findViewById(R.id.ib_scan);
        mIbSearch = (ImageButton) v.findViewById(R.id.ib_search);
        mXLvGoods = (XListView) v.findViewById(R.id.xlv_goods);
        mXLvGoods.setPullLoadEnable(false);
        // Load-more stays off until the first successful page arrives, so the pull-up footer
        // cannot ask for page 2 before page 1 has loaded.
        mXLvGoods.setXListViewListener(this);


        //设置点击事件
        mIbBack.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
        mIbSearch.setOnClickListener(this);
        mEtSearch.setOnKeyListener(this);

        //设置适配器
        saleItemDayDetailAdapter = new SaleItemDayDetailAdapter(getActivity());
        saleItemDayDetailAdapter.setDatas(saleItemList);
        mXLvGoods.setAdapter(saleItemDayDetailAdapter);

        mXLvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表首行为下拉刷新头部
                int pos = position-1;
                // Only a real data row passes; for example, tapping the first sale row gives
                // position 1, which becomes index 0, and the header at position 0 becomes -1 and
                // is ignored.
                if(pos>=0 && pos<saleItemList.size()){
                    final String flowNo = saleItemList.get(pos).flow_no;
                    if(TextUtils.isEmpty(flowNo)){
                        AlertDialogUtils.show(getActivity(),"销售数据错误！");
                        return;
                    }
                    AlertDialogUtils.show(getActivity(), "温馨提示", "确定要补打[" + flowNo + "]小票？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //发起收款单查询
                            queryPrintData(flowNo);
                        }
                    }, "取消", null);
                }
            }
        });
    }

    private void initData() {
        // The query only starts when arguments exist; with none, the list stays empty until the
        // user searches or refreshes.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("startTime")) {
                startTime = args.getString("startTime");
            }
            if (args.containsKey("endTime")) {
                endTime = args.getString("endTime");
            }
            if (args.containsKey("IS_BRANCH_KEY")) {
                isBranch = args.getString("IS_BRANCH_KEY");
            }
            querySaleItemDayDetail(startTime, endTime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.ib_scan:
                showScanFragment();
                break;
            case R.id.ib_search:
                // Clearing before the query stops page 1 from being appended after the rows
                // already shown.
                if (saleItemList != null) {
                    saleItemList.clear();
                    saleItemDayDetailAdapter.notifyDataSetChanged();
                }
                currentPage = 1;
                querySaleItemDayDetail(startTime, endTime);
                break;
        }
    }

    private void showScanFragment() {
        ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
        // The scanned code becomes the flow-number filter with the cursor placed at its end, and
        // the query restarts at page 1 without clearing saleItemList.
        scanCodeFragment.setCompleteBlock(new ScanCodeFragment.CompleteBlock() {
            @Override
            public void didDecodeBarcode(String barCode) {
                mEtSearch.setText(barCode);
                mEtSearch.setSelection(barCode.length());
                currentPage = 1;
                querySaleItemDayDetail(startTime, endTime);
            }
        });
        scanCodeFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(scanCodeFragment);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Loger.e(TAG, "keyCode = " + keyCode);
        // Only the key-up of Enter triggers a search, so a single press does not fire twice for
        // down and up.
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (saleItemList != null) {
                saleItemList.clear();
                saleItemDayDetailAdapter.notifyDataSetChanged();
            }
            currentPage = 1;
            // Removing the pending runnable before posting again means several Enter presses
            // within 300 ms end in one query.
            mHandler.removeCallbacks(scanerRunnable);
            mHandler.postDelayed(scanerRunnable, 300);
        }
        // Returning false leaves the key event unconsumed, so the EditText and other listeners
        // still receive it.
        return false;
    }

    private void querySaleItemDayDetail(String startTime, String endTime) {
        // The search text is trimmed and sent as flow_no; an empty box sends "" so the server
        // applies no flow filter.
        String flow_no = mEtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(flow_no)) {
            flow_no = "";
        }
        //发起查询
        String branchNo = DbDao.getSysParms("BranchNo");
        String operId = DbDao.getSysParms("OperId");
        GeneralQueryRequest request = new GeneralQueryRequest("SaleItemDayDetail");
        request.addParam(new GeneralQueryParam("isBranch", isBranch));
        request.addParam(new GeneralQueryParam("branchNo", branchNo));
        request.addParam(new GeneralQueryParam("operId", operId));
        request.addParam(new GeneralQueryParam("startTime", startTime));
        request.addParam(new GeneralQueryParam("endTime", endTime));
        request.addParam(new GeneralQueryParam("flow_no", flow_no));
        request.PageIndex = currentPage;
        // Keep this page size in step with the 20-row threshold in the
        // QUERY_SALE_ITEM_DAY_DETAIL_SUCCESS handler.
        request.PageSize = 20;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        GeneralQuery.saleItemDayDetailQuery(getActivity(), new Handler(), request, new GeneralQuery.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object msg) {
                // The refresh and load-more indicators are stopped and the progress dialog closed
                // for every outcome before the result is routed to mHandler.
                onLoad();
                ProgressFragmentUtils.dismiss();
                if (!success) {
                    Message message = new Message();
                    // The failure text is built here and shown by the handler's failure branch
                    // together with the error object returned by the query.
                    message.obj = "今日销售商品明细查询失败" + "\n" + msg;
                    message.what = Constant.Msg.QUERY_SALE_ITEM_DAY_DETAIL_FAILED;
                    mHandler.sendMessage(message);
                } else {
                    ArrayList<SaleFlow> arrSaleFlows = (ArrayList<SaleFlow>) msg;
                    // A successful but empty page is reported as a QUERY_SALE_ITEM_DAY_DETAIL_FAILED
                    // message, and the list is left as it was.
                    if (arrSaleFlows != null && arrSaleFlows.size() > 0) {
                        Message message = new Message();
                        message.obj = arrSaleFlows;
                        message.what = Constant.Msg.QUERY_SALE_ITEM_DAY_DETAIL_SUCCESS;
                        mHandler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        message.obj = "没有查询到今日销售商品明细数据！";
                        message.what = Constant.Msg.QUERY_SALE_ITEM_DAY_DETAIL_FAILED;
                        mHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    private void onLoad() {
        // Both indicators are stopped because this one callback serves refresh and load-more
        // alike; the header then shows the current time as the last refresh.
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh drops all pages already loaded and starts again from page 1.
        saleItemList.clear();
        saleItemDayDetailAdapter.notifyDataSetChanged();
        currentPage = 1;
        querySaleItemDayDetail(startTime, endTime);
    }

    @Override
    public void onLoadMore() {
        // Pages are appended by the QUERY_SALE_ITEM_DAY_DETAIL_SUCCESS handler, so currentPage
        // must advance before the query.
        currentPage += 1;
        querySaleItemDayDetail(startTime, endTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a debounced search still pending so it cannot run against a destroyed view.
        mHandler.removeCallbacks(scanerRunnable);
    }

    /**
     * Runs after the user confirms a row; the same flowNo is passed on so the printed bill carries
     * it as mPayNo.
     */
    private void queryPrintData(final String flowNo) {
        //发起查询
        ProgressFragmentUtils.show(getActivity(), "正在查询账单数据...");
        querySettleBill(flowNo, new URLSessionCompleteBlock() {
            @Override
            public void onComplete(URLSessionResultCode resultCode, JSONObject responseMessage, String errMessage) {
                ProgressFragmentUtils.dismiss();
                // On success mPrintData has already been filled by the worker thread, and
                // onPrintAccountBill reads it from there rather than from responseMessage.
                if (resultCode == URLSessionResultCode.SUCCESS) {
                    //打印账单
                    onPrintAccountBill(flowNo);
                } else {
                    AlertDialogUtils.show(getActivity(), errMessage);
                }
            }
        });
    }

    /*******
     * 方法名：querySettleBill
     * 功能描述：查询结算账单数据
     * 输入参数：flowNo 流水号 block 回调函数
     ********/
    private void querySettleBill(final String flowNo, final URLSessionCompleteBlock block){
        // A plain thread is used because startSyncPostTask blocks until the HTTP response arrives,
        // which must not happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApplicationContext.getLongWebApi("call/Acount/QueryRequest");
                JSONObject parms = new JSONObject();
                try {
                    parms.put("branch_no",DbDao.getSysParms("BranchNo"));
                    parms.put("flow_no",flowNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts branch_no and flow_no to the account query endpoint built by
                // getLongWebApi.
                final URLSessionSyncRequestResult result = URLSession.shareInstance().startSyncPostTask(url,parms,mContext,true,true);
                if(result.resultCode== URLSessionResultCode.SUCCESS){
                    try {
                        // Only the Data object is kept; if it is missing, mPrintData becomes null
                        // and the later print attempt reports a bill data error.
                        mPrintData = result.responseData.getJSONObject("Data");
                    } catch (JSONException e) {
                        mPrintData=null;
                        e.printStackTrace();
                    }
                    //请求成功
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            block.onComplete(result.resultCode,result.responseData,result.errMessage);
                        }
                    });
                }else if(result.resultCode== URLSessionResultCode.FAILED){
                    //请求失败
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            block.onComplete(result.resultCode,result.responseData,result.errMessage);
                        }
                    });
                }
            }
        }).start();
    }

    private void onPrintAccountBill(final String flowNo) {
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Printer setup uses the AIDL device service held by the hosting activity, so this
        // fragment must sit in a BaseActivity.
        PrinterUtils.initPrinter(getActivity(), new Handler(),
                ((BaseActivity) getActivity()).getAidlDeviceService(),
                new PrinterUtils.CompleteBlock() {
                    @Override
                    public void didComplete(boolean success, PrintFun printFun, String errMessage) {
                        ProgressFragmentUtils.dismiss();
                        // A failed init and a null printFun show the same printer-settings
                        // message, since printing needs a working PrintFun either way.
                        if (!success) {
                            //打印机初始化失败提示
                            AlertDialogUtils.show(getActivity(), "温馨提示", "补打印小票失败，请检查打印机设置是否正确！");
                            return;
                        }

                        try {
                            if (printFun == null) {
                                //打印机初始化失败提示
                                AlertDialogUtils.show(getActivity(), "温馨提示", "补打印小票失败，请检查打印机设置是否正确！");
                                return;
                            }
                            // getPrintModel may return null. That case, and any exception thrown
                            // while printing, is reported to the user.
                            AccountQueryResponse printModel = getPrintModel(flowNo);
                            if (printModel == null) {
                                AlertDialogUtils.show(getActivity(), "温馨提示", "补打印小票失败，账单数据错误！");
                                return;
                            }
                            // The model is built from mPrintData, which holds the bill fetched by
                            // the latest querySettleBill call.
                            printFun.printAccountBill(printModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertDialogUtils.show(getActivity(), "温馨提示", "补打印小票失败！");
                        }
                    }
                });
    }

    /**
     * Turns the Data object into a reprint model; Items, Paies and Savs must all be present,
     * because a missing array throws JSONException and the method returns null.
     */
    public AccountQueryResponse getPrintModel(String flowNo) {
        try {
            if(mPrintData==null){
                return null;
            }
            JSONArray arrSaleItem = mPrintData.getJSONArray("Items");
            JSONArray arrPayItem = mPrintData.getJSONArray("Paies");
            //会员和储值数据
            //会员
            JSONObject PointObj = null;
            // Point is the only optional part, so a missing or null value leaves mPoint null
            // instead of failing the whole bill.
            if (!mPrintData.isNull("Point")) {
                PointObj = mPrintData.getJSONObject("Point");
            }
            //储值
            JSONArray arrSav = mPrintData.getJSONArray("Savs");
            ArrayList<SaleFlow> saleItems = new ArrayList<SaleFlow>();
            ArrayList<PayFlow> payItems = new ArrayList<PayFlow>();
            ArrayList<CardPaylist> Savs = new ArrayList<CardPaylist>();
            for (int i = 0; i < arrSaleItem.length(); i++) {
                JSONObject itemObj = arrSaleItem.getJSONObject(i);
                // Each JSON row is mapped to its data class with Gson through its string form,
                // keeping the order of the server arrays.
                SaleFlow saleItem = new Gson().fromJson(itemObj.toString(), SaleFlow.class);
                saleItems.add(saleItem);
            }
            for (int i = 0; i < arrPayItem.length(); i++) {
                JSONObject itemObj = arrPayItem.getJSONObject(i);
                PayFlow payItem = new Gson().fromJson(itemObj.toString(), PayFlow.class);
                payItems.add(payItem);
            }
            CardPaylist point = null;
            if (PointObj != null) {
                point = new Gson().fromJson(PointObj.toString(), CardPaylist.class);
            }
            for (int i = 0; i < arrSav.length(); i++) {
                JSONObject itemObj = arrSav.getJSONObject(i);
                CardPaylist Sav = new Gson().fromJson(itemObj.toString(), CardPaylist.class);
                Savs.add(Sav);
            }

            AccountQueryResponse response = new AccountQueryResponse();
            // Marks the model as a reprint.
            response.isRepeatPrint = true;
            response.mSaleFlows = saleItems;
            response.mPayFlows = payItems;
            response.mPoint = point;
            response.mSavs = Savs;
            //店员
            response.mSaleMan = ApplicationContext.getApplicationContext(mContext).getLoginOperId();
            //原价
            response.mCostAmt = getCostAmount(saleItems);
            //应收
            response.mPayAmt = getShouldPayAmount(saleItems, payItems);
            if (saleItems.size() > 0) {
                // Only the first sale row's sell_way decides whether the whole bill is a return
                // ("B").
                if (saleItems.get(0).sell_way.equalsIgnoreCase("B")) {
                    //是退货
                    if (response.mPayAmt > 0) {
                        // For a return, positive totals are turned negative; for example a payable
                        // of 35.5 becomes -35.5, while values already at or below zero are left as
                        // they are.
                        response.mPayAmt = -1 * response.mPayAmt;
                    }
                    if (response.mCostAmt > 0) {
                        response.mCostAmt = -1 * response.mCostAmt;
                    }
                }
            }
            //优惠
            response.mDiscountAmt = getDiscountAmount(payItems, response.mCostAmt, response.mPayAmt);
            response.mPayNo = flowNo;
            return response;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /*******
     * 方法名：getCostAmount
     * 功能描述：获取原价
     ********/
    private double getCostAmount(ArrayList<SaleFlow> saleItems) {
        // Sums list price times quantity over all rows, then rounds to 2 places; for example 2 ×
        // 3.5 plus 1 × 10.0 gives 17.0.
        double costAmt = 0d;
        for (SaleFlow saleItem : saleItems) {
            costAmt += (saleItem.source_price * saleItem.sale_qnty);
        }
        costAmt = ExtFunc.round(costAmt, 2);
        return costAmt;
    }

    /*******
     * 方法名：getShouldPayAmount
     * 功能描述：获取应收
     ********/
    public double getShouldPayAmount(ArrayList<SaleFlow> saleItems, ArrayList<PayFlow> payItems) {
        // Starts from the sum of each row's sale_money rounded to 2 places, then may round it
        // further for cash settlement.
        double shouldPayAmt = 0d;
        for (SaleFlow saleItem : saleItems) {
            shouldPayAmt += saleItem.sale_money;
        }
        shouldPayAmt = ExtFunc.round(shouldPayAmt, 2);
        //处理舍位
        boolean isChanged = false;

        //已经找零的不需要舍位
        for (PayFlow payItem : payItems) {
            String payType = payItem.pay_way;
            // A single CHG pay line is enough to skip the extra rounding below.
            if (payType.equalsIgnoreCase("CHG")) {
                isChanged = true;
                break;
            }
        }

        if(!isChanged){
            //需要舍位
            int digit = ExtFunc.parseInt(DbDao.getSysParms("PosAmtEndDec", "0"));
            if(digit==1){
                //截取1位小数
                shouldPayAmt = (int) (shouldPayAmt * 10)/10.0;
            }else if(digit==2){
                //截取整数
                shouldPayAmt = ((int) shouldPayAmt * 100)/100.0;
            }else if(digit==3){
                //不保留小数
                shouldPayAmt = ExtFunc.round(shouldPayAmt, 0);
            }else if(digit==4){
                //保留1位小数
                shouldPayAmt = ExtFunc.round(shouldPayAmt, 1);
            }
        }
        return shouldPayAmt;
    }

    /*******
     * 方法名：getDiscountAmount
     * 功能描述：获取优惠金额
     * 输入参数：payItems 支付记录 costAmt 原价 shouldPayAmt 应收
     ********/
    public double getDiscountAmount(ArrayList<PayFlow> payItems, double costAmt, double shouldPayAmt) {
        // Sums the amounts of all CHG pay lines, which count as part of the payment and are not
        // treated as discount.
        double quoteOweAmt = 0d;
        for (PayFlow payItem : payItems) {
            String payType = payItem.pay_way;
            if (payType.equalsIgnoreCase("CHG")) {
                quoteOweAmt += payItem.pay_amount;
            }
        }
        //原价-应收-折让
        double discountAmt = costAmt - shouldPayAmt - quoteOweAmt;
        discountAmt = ExtFunc.round(discountAmt, 2);
        return discountAmt;
    }

}
