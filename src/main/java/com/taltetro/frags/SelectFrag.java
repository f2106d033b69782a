/*
 * Lets the user pick goods for the current sale: a category list on the left, a paged goods list
 * on the right, and a footer with the running total, a count badge and a finish button.
 * onCreateView builds the views, then initData reads the sale way and pre-sale flag from the
 * parent SaleFrag and loads categories; success posts to mHandler and queries goods of the first
 * category. Add and subtract taps from the goods adapter change quantities, write the row to the
 * sale flow through DbDao and call refreshTotal. Weighted goods go through WeightEnterDialog
 * instead, and the parent can call UpdateItemInfo to re-read quantities from the stored flow.
 */
package com.taltetro.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.GoodsClsAdapter;
import com.taltetro.adapter.GoodsItemAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodClsInfo;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.MemberInfo;
import com.taltetro.interfaces.OnAddSubListener;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BadgeView;
import com.taltetro.view.WeightEnterDialog;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods adapter calls add and sub here, XListView calls onRefresh and onLoadMore, and the
 * weight dialog calls onWeightEnterComplete; every one of these indexes goodItemInfos by a row
 * position.
 */
public class SelectFrag extends Fragment implements OnAddSubListener, XListView.IXListViewListener, WeightEnterDialog.OnWeightEnterListener {

    private String TAG = SelectFrag.class.getSimpleName();
    private GoodsClsAdapter goodsClsAdapter;
    private GoodsItemAdapter goodsItemAdapter;
    private ListView mLvCls;
    private XListView mXLvGoods;
    private ImageView mIvShoppingCart;
    private BadgeView mBvCount;
    private TextView mTvTotal;
    private Button mBtnSelectOver;
    private List<GoodClsInfo> goodClsInfos = new ArrayList<>();
    private List<GoodItemInfo> goodItemInfos = new ArrayList<>();
    private WeightEnterDialog mWeightEnterDialog;
    /**
     * One-based page sent as PageIndex; onRefresh lowers it, onLoadMore raises it, a category
     * click resets it to 1, and an empty non-first page rolls it back.
     */
    private int currentPage = 1;  // 当前页数

    /**
     * Row whose weight is being entered; add or sub sets it just before showing the weight dialog,
     * and onWeightEnterComplete reads it, so it stays -1 until one of them runs.
     */
    private int currentAddClickPosition = -1;

    /**
     * "A" is a normal sale and "B" a return (per the code's own comment); initData replaces this
     * default with the parent's value.
     */
    private String saleWay = "A";
    /**
     * Passed to every DbDao.querySaleFlow call here and stored on added items as 1 or 0.
     */
    private boolean isPreSale;
    private SelectFrag.OnSelectSaleFragmentListener onSelectSaleFragmentListener = null;

    /**
     * Must be set before the finish button or a sold row is clicked, because both handlers call
     * the listener without a null check.
     */
    public void setSelectFragListener(OnSelectSaleFragmentListener listener) {
        this.onSelectSaleFragmentListener = listener;
    }

    public interface OnSelectSaleFragmentListener {
        void onClickedGetItemPrice();
        /***跳转到商品详细信息
         */
        void onSelectItemToDetailInfo(GoodItemInfo itemInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before initData, since initData calls setSaleWay on the adapter that
        // initialize creates.
        View view = inflater.inflate(R.layout.frag_select, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mWeightEnterDialog = new WeightEnterDialog(getActivity());
        mWeightEnterDialog.setOnWeightEnterListener(this);
        mLvCls = (ListView) view.findViewById(R.id.lv_cls);
        mXLvGoods = (XListView) view.findViewById(R.id.xlv_goods);
        // Load-more stays off until the first page returns; the handler turns it on only when a
        // full page of 20 rows came back.
        mXLvGoods.setPullLoadEnable(false);
        mXLvGoods.setXListViewListener(this);

        mIvShoppingCart = (ImageView) view.findViewById(R.id.iv_shopping_cart);
        mBvCount = new BadgeView(getContext(), mIvShoppingCart);
        mTvTotal = (TextView) view.findViewById(R.id.tv_total);
        mBtnSelectOver = (Button) view.findViewById(R.id.btn_select_over);
        // Stays disabled until refreshTotal finds at least one stored sale flow row.
        mBtnSelectOver.setEnabled(false);
        mBtnSelectOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectSaleFragmentListener.onClickedGetItemPrice();
            }
        });

        goodsClsAdapter = new GoodsClsAdapter(getContext());
        goodsClsAdapter.setDatas(goodClsInfos);
        mLvCls.setAdapter(goodsClsAdapter);

        // Passing this as the OnAddSubListener makes the adapter's plus and minus taps land in add
        // and sub with the row position.
        goodsItemAdapter = new GoodsItemAdapter(getContext(),this, R.id.xlv_goods);
        goodsItemAdapter.setDatas(goodItemInfos);
        mXLvGoods.setAdapter(goodsItemAdapter);

        mLvCls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Resets paging and remembers the category so onRefresh and onLoadMore query the
                // same one.
                currentPage = 1;
                currentClsPosition = position;
                goodsClsAdapter.setSelection(position);
                goodsClsAdapter.notifyDataSetChanged();

                queryItemInfoByCls(goodClsInfos.get(position).type_no, true);
            }
        });

        mXLvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // XListView positions are one past the list index here, hence the subtraction;
                // only rows that already have a quantity open the detail view.
                GoodItemInfo info = goodItemInfos.get(position-1);
                if(info.sale_qnty > 0)  //此商品有销售流水，跳转明细界面
                {
                    GoodItemInfo saleFlow = DbDao.querySaleFlow(getActivity(),info.item_no,"",false,isPreSale);
                    onSelectSaleFragmentListener.onSelectItemToDetailInfo(saleFlow);
                }
            }
        });
    }

    private void initData() {
        // The hosting parent must be a SaleFrag, otherwise this cast throws.
        saleWay  = ((SaleFrag)getParentFragment()).getSaleWay();
        isPreSale = ((SaleFrag)getParentFragment()).getIsPreSale();
        Loger.e(TAG,"saleWay="+saleWay);
        Loger.e(TAG,"isPreSale="+isPreSale);
        goodsItemAdapter.setSaleWay(saleWay);
        queryItemClsInfo();   //查询商品分类信息
    }

    /**
     * Sums sale_money over all stored flow rows except those with sell_way "C", while the badge
     * counts every row; for example rows of 12.50 ("A") and 3.00 ("C") show a total of 12.50 and a
     * badge of 2. In mode "B" both are prefixed with a minus sign.
     */
    private void refreshTotal() {
        // This local list shadows the field; it holds stored flow rows, not the visible goods.
        List<GoodItemInfo> goodItemInfos = DbDao.querySaleFlow(getActivity(),false,isPreSale);
        if (goodItemInfos != null && goodItemInfos.size() > 0) {
            double total = 0;
            for (int i = 0; i < goodItemInfos.size(); i++) {
                if (!goodItemInfos.get(i).sell_way.equalsIgnoreCase("C"))
                    total += goodItemInfos.get(i).sale_money;
            }
            if (saleWay.equals("A")){
                mTvTotal.setText(String.format("￥%s", ExtFunc.formatDoubleValue(total)));
                mBvCount.setText(String.valueOf(goodItemInfos.size()));
            }
            else if (saleWay.equals("B")){
                mTvTotal.setText(String.format("￥-%s", ExtFunc.formatDoubleValue(total)));
                mBvCount.setText(String.format("-%s", String.valueOf(goodItemInfos.size())));
            }
            mBvCount.show();
            mBtnSelectOver.setEnabled(true);
            mBtnSelectOver.setBackgroundResource(R.drawable.btn_green_selector);
            mIvShoppingCart.setImageResource(R.mipmap.icon_shopping_cart_full);
        } else {
            mTvTotal.setText("");
            mBvCount.hide();
            mBtnSelectOver.setEnabled(false);
            mBtnSelectOver.setBackgroundResource(R.color.dark_grey);
            mIvShoppingCart.setImageResource(R.mipmap.icon_shopping_cart_empty);
        }
    }

    /**
     * Runs on every goods query result, success or failure, so the pull header and footer never
     * stay spinning.
     */
    private void onLoad() {
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    /***
     * 发送请求到服务器，查询商品分类数据
     */
    private void queryItemClsInfo() {
        GeneralQueryRequest request = new GeneralQueryRequest("GoodClsQuery");
        request.addParam(new GeneralQueryParam("type_id", ""));
        request.addParam(new GeneralQueryParam("clsorbrno", ""));
        // The progress dialog is dismissed at the start of the callback, so it closes on both
        // success and failure.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        GeneralQuery.goodClsQuery(getActivity(), new Handler(), request, (result, object) -> {
            ProgressFragmentUtils.dismiss();
            if (!result) {
                AlertDialogUtils.show(getActivity(), "商品类别查询失败\n" + object);
            } else {
                // The result replaces the list the adapter was given, so message
                // QUERY_GOOD_CLS_SUCCESS hands the new list to the adapter.
                goodClsInfos = (List<GoodClsInfo>) object;
                // The first category is then queried; currentClsPosition still defaults to 0,
                // which keeps onRefresh and onLoadMore on that same category.
                mHandler.sendEmptyMessage(Constant.Msg.QUERY_GOOD_CLS_SUCCESS);
                if (goodClsInfos.size() > 0) {
                    queryItemInfoByCls(goodClsInfos.get(0).type_no, true);  //查询此分类下商品信息
                }
            }
        });
    }

    /***
     * 查询此分类下商品信息
     *
     * @param clsNo
     */
    private void queryItemInfoByCls(String clsNo, boolean isFirstPage) {
        GeneralQueryRequest request = new GeneralQueryRequest("GoodItemQueryWithCls");
        request.addParam(new GeneralQueryParam("type_id", ""));
        request.addParam(new GeneralQueryParam("clsNo", clsNo));
        // Callers must update currentPage before calling, since the page is read from the field,
        // not passed in.
        request.PageIndex = currentPage;
        // The page size must match the 20 used in message QUERY_GOOD_ITEM_SUCCESS to decide
        // whether another page exists.
        request.PageSize = 20;
        GeneralQuery.goodItemQueryWithCls(getActivity(), new Handler(), request, (result, object) -> {
            onLoad();
            if (!result) {
                AlertDialogUtils.show(getActivity(), "商品查询失败\n" + object);
            } else {
                List<GoodItemInfo> tmpList = (List<GoodItemInfo>) object;
                if (tmpList != null && tmpList.size() > 0) {
                    Message msg = new Message();
                    msg.what = Constant.Msg.QUERY_GOOD_ITEM_SUCCESS;
                    msg.obj = tmpList;
                    // arg1 marks a first-page query; the success case in mHandler replaces the
                    // list whatever arg1 is, and only the failure case reads it.
                    msg.arg1 = isFirstPage ==true ? 1:0;
                    mHandler.sendMessage(msg);
                } else {
                    // A null or empty page is reported as a failure carrying the same first-page
                    // flag.
                    mHandler.sendMessage(mHandler.obtainMessage(Constant.Msg.QUERY_GOOD_ITEM_FAILED, isFirstPage ? 1 : 0, 0));
                }
            }
        });
    }

    /***
     * 添加选中的商品到销售流水
     */
    @Override
    public void add(int tag, final int position) {
        // Guards against positions that no longer fit after the list was replaced.
        if (position < 0 || position >= goodItemInfos.size()){
            return;
        }
        GoodItemInfo info = goodItemInfos.get(position);
        // Only items already in the flow are checked; a stored row marked "C" (gifted) cannot be
        // increased.
        if(info.sale_qnty > 0) {   //检查此商品是否为已赠送商品
            GoodItemInfo saleFlow = DbDao.querySaleFlow(getActivity(),info.item_no,"",false,isPreSale);
            if(saleFlow != null) {
                if (saleFlow.sell_way.equalsIgnoreCase("C")) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("已赠送商品不能增加数量")
                            .show();
                    return;
                }
                // A line priced by hand keeps the price entered for it (the list row shows 0).
                if (info.sale_price == 0.0) info.sale_price = saleFlow.sale_price;
            }
        }
        // In product version "10", items whose combine_sta is "7" (coupon packs, per the code's
        // comment) need a current member and are refused in return mode.
        if (ApplicationContext.ProductVersion.equalsIgnoreCase("10")){
            if (info.combine_sta != null && info.combine_sta.equalsIgnoreCase("7")){ //该商品为券包商品
                MemberInfo memberInfo = DbDao.getCurrentUseMember(getActivity());
                if (memberInfo==null){  //未输入会员
                    new SweetAlertDialog(getActivity(),SweetAlertDialog.NORMAL_TYPE).setTitleText("温馨提示")
                            .setContentText("当前商品为券包商品\n输入会员后才能选择")
                            .setConfirmText("确定")
                            .show();
                    return;
                }
                if (saleWay.equals("B")){  //为退货情形
                    new SweetAlertDialog(getActivity(),SweetAlertDialog.NORMAL_TYPE).setTitleText("温馨提示")
                            .setContentText("券包商品不能退货")
                            .setConfirmText("确定")
                            .show();
                    return;
                }
            }
        }
        info.sell_way = saleWay;
        info.isPreSale = isPreSale?1 :0;
        // Stock control is taken from the item only in versions "5" and "16"; in all other
        // versions every item counts as stock-controlled.
        boolean item_stock = true;
        if (ApplicationContext.ProductVersion.equalsIgnoreCase("5") || ApplicationContext.ProductVersion.equalsIgnoreCase("16")) {
            item_stock = info.item_stock;  //商品是否控制库存
        }
        String nonStockSale = DbDao.getSysParms("non_stock_sale");  // 禁止负库存销售
        String nonStockAlert = DbDao.getSysParms("non_stock_alert");  //负库存警告
        // With non_stock_sale "0", items at zero or below cannot be sold; with non_stock_alert "1"
        // they need confirmation. Returns ("B") skip both checks.
        if (item_stock && nonStockSale.equals("0") && info.stock_qty <= 0 && !saleWay.equals("B")) {
            AlertDialogUtils.show(getActivity(), "该商品库存为零或负不允许销售！");
        } else if (item_stock && nonStockAlert.equals("1") && info.stock_qty <= 0 && !saleWay.equals("B")) {  //负库存警告
            AlertDialogUtils.show(getActivity(), "商品库存为零或负库存", "确定要销售吗？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the direct path below, this confirm path sets source_price on every
                    // add and never opens the manual price prompt.
                    int itemPriceType = info.item_pricetype;
                    if (itemPriceType == 1) {   //计重商品
                        currentAddClickPosition = position;
                        mWeightEnterDialog.show();
                    } else {
                        info.source_price = info.sale_price;   //销售的原价
                        info.sale_qnty++;
                        info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                        info.flow_no = ((SaleFrag) getParentFragment()).saleModule.flowNo;  // 获取整单销售模块的流水号
                        info.branch_no = DbDao.getSysParms("BranchNo");
                        info.oper_id = DbDao.getSysParms("loginOperId");
                        goodsItemAdapter.notifyDataSetChanged();
                        // Removing then inserting replaces the stored row with the item's current
                        // state; for example price 2.50 going from quantity 1 to 2 stores
                        // sale_money 5.00.
                        DbDao.removeSaleFlow(info.item_no);
                        DbDao.insertSaleFlow(getActivity(), info, false);
                        refreshTotal();
                    }
                }
            }, "取消", null);
        } else {
            if (info.item_pricetype == 1) {   //计重商品
                currentAddClickPosition = position;
                mWeightEnterDialog.show();
            } else {
                // The original price is captured only for the first unit, so later adds keep it.
                if (info.sale_qnty == 0) {
                    info.source_price = info.sale_price;   //销售的原价
                }
                info.sale_qnty++;
                info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                info.flow_no = ((SaleFrag) getParentFragment()).saleModule.flowNo;  // 获取整单销售模块的流水号
                info.branch_no = DbDao.getSysParms("BranchNo");
                info.oper_id = DbDao.getSysParms("loginOperId");
                goodsItemAdapter.notifyDataSetChanged();
                DbDao.removeSaleFlow(info.item_no);
                DbDao.insertSaleFlow(getActivity(), info, false);
                refreshTotal();
                //手动输入价格
                if (info.source_price == 0.0 && info.sale_qnty == 1.0){
                    NumberInputFragment fragment = new NumberInputFragment();
                    // Caps the typed price at 7 characters.
                    fragment.maxInputLen = 7;
                    fragment.hint = "请输入价格";
                    fragment.setActionBlock((number) ->{
                        info.source_price = 0.0;
                        info.sale_price = number;
                        info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                        DbDao.removeSaleFlow(info.item_no);
                        DbDao.insertSaleFlow(getActivity(), info, false);
                        info.sale_price = 0.0;
                        refreshTotal();
                    });
                    fragment.show(getFragmentManager(), null);
                }
            }
        }
    }

    @Override
    public void sub(int tag, int position) {
        if (position < 0 || position >= goodItemInfos.size()){
            return;
        }
        GoodItemInfo info = goodItemInfos.get(position);
        // The sale way is reset, then switched to "C" when the stored row is gifted, so the update
        // keeps that marker.
        info.sell_way = saleWay;
        if(info.sale_qnty > 0) {  //检查此商品为已赠送商品
            GoodItemInfo saleFlow = DbDao.querySaleFlow(getActivity(),info.item_no,"",false,isPreSale);
            if(saleFlow != null) {
                if (saleFlow.sell_way.equalsIgnoreCase("C")) {
                    info.sell_way = "C";
                }
                if (info.sale_price == 0.0) info.sale_price = saleFlow.sale_price;
            }
        }
        // For weighted items subtraction also opens the weight dialog, and the entered weight
        // replaces the quantity.
        if (info.item_pricetype == 1) {   //计重商品
            currentAddClickPosition = position;
            Toast.makeText(getContext(), "此商品为计重商品！", Toast.LENGTH_SHORT).show();
            mWeightEnterDialog.show();
        } else {
            // Above one unit the stored row is updated in place; at one or below it is deleted and
            // the row shows 0.
            if (info.sale_qnty > 1) {
                info.source_price = info.sale_price;   //销售的原价
                info.sale_qnty--;
                info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                info.branch_no = DbDao.getSysParms("BranchNo");
                info.oper_id = DbDao.getSysParms("loginOperId");
                DbDao.updateSaleFlow(info, true);
            } else {
                GoodItemInfo data = DbDao.querySaleFlow(getActivity(),info.item_no,"",false,isPreSale);
                if (data != null){
                    DbDao.deleteSaleFlow(info.item_no, data._id);
                }
                goodItemInfos.get(position).sale_qnty = 0;
            }
            goodsItemAdapter.notifyDataSetChanged();
            refreshTotal();
        }
    }

    /**
     * Query callbacks post here so list and adapter changes run on the thread that owns this
     * handler.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_GOOD_CLS_SUCCESS:
                    if (goodsClsAdapter != null) {
                        goodsClsAdapter.setDatas(goodClsInfos);
                        // Highlights the first category, matching the goods query started right
                        // after this message for that category.
                        goodsClsAdapter.setSelection(0);
                        goodsClsAdapter.notifyDataSetChanged();
                    }

                    break;

                case Constant.Msg.QUERY_GOOD_ITEM_SUCCESS: {
                    List<GoodItemInfo> tmpList = (List<GoodItemInfo>) msg.obj;
                    // Clearing and refilling keeps the same list instance that add, sub and the
                    // weight callback index into.
                    goodItemInfos.clear();
                    goodItemInfos.addAll(tmpList);
                    //当更新价格时也查询销售记录
                    for(int i = 0; i < goodItemInfos.size(); i++){
                        GoodItemInfo info = DbDao.querySaleFlow(getActivity(),goodItemInfos.get(i).item_no,"",false,isPreSale);
                        if(info != null){
                            if(goodItemInfos.get(i).item_no.equals(info.item_no)){
                                if(!info.isFreshCodeFrag.equals("1")) //称重的不用赋值
                                    goodItemInfos.get(i).sale_qnty = info.sale_qnty;
                            }
                        }
                    }
                    if (goodsItemAdapter != null) {
                        goodsItemAdapter.setDatas(goodItemInfos);
                        goodsItemAdapter.notifyDataSetChanged();
                    }

                    mXLvGoods.setPullLoadEnable(true);
                    // A page shorter than the request size of 20 means no further page, so
                    // load-more is turned off.
                    if (goodItemInfos.size() < 20)
                        mXLvGoods.setPullLoadEnable(false);
                    mXLvGoods.setSelection(0);
                }
                    break;

                case Constant.Msg.QUERY_GOOD_ITEM_FAILED:
                    // An empty later page only rolls the page back and stops load-more; the rows
                    // already shown are kept.
                    if (msg.arg1 == 0) {
                        currentPage--;
                        mXLvGoods.setPullLoadEnable(false);
                        break;
                    }
                    // An empty first page clears the goods list.
                    if (goodItemInfos != null) {
                        goodItemInfos.clear();
                        goodsItemAdapter.setDatas(goodItemInfos);
                        goodsItemAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constant.Msg.PAGE_CHANGED:
                case Constant.Action.GOTO_SALE_FRAG:
                    // Like the merge above but with trimmed item numbers, and any row without a
                    // stored flow row is set to 0, so deletions made elsewhere show; then the
                    // footer is recomputed.
                    for(int i = 0; i < goodItemInfos.size(); i++){
                        GoodItemInfo info = DbDao.querySaleFlow(getActivity(),goodItemInfos.get(i).item_no,"",false,isPreSale);
                        if(info != null){
                            if(goodItemInfos.get(i).item_no.trim().equals(info.item_no.trim())){
                                if(!info.isFreshCodeFrag.equals("1"))  //称重的不用赋值
                                    goodItemInfos.get(i).sale_qnty = info.sale_qnty;
                            }else{
                                //如果删除了某条记录要置为0
                                goodItemInfos.get(i).sale_qnty = 0;
                            }
                        }else{
                            //如果删除了某条记录要置为0
                            goodItemInfos.get(i).sale_qnty = 0;
                        }
                    }
                    if (goodsItemAdapter != null) {
                        goodsItemAdapter.setDatas(goodItemInfos);
                        goodsItemAdapter.notifyDataSetChanged();
                    }
                    refreshTotal();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Index into goodClsInfos of the selected category; it starts at 0, the category queried
     * first.
     */
    private int currentClsPosition;

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-down goes back one page, never below 1; from page 3 it queries page 2 as a first
        // page.
        currentPage--;
        if (currentPage < 1)
            currentPage = 1;

        queryItemInfoByCls(goodClsInfos.get(currentClsPosition).type_no, true);
    }

    /**
     * Category of the previous load-more; 0 both before any load and for the first category.
     */
    private int mLastLoadClsPosition;

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        //选择另一项时刷新
        if (mLastLoadClsPosition != currentClsPosition && mLastLoadClsPosition !=0)
            queryItemInfoByCls(goodClsInfos.get(currentClsPosition).type_no, true);
        else
            queryItemInfoByCls(goodClsInfos.get(currentClsPosition).type_no, false);
        mLastLoadClsPosition = currentClsPosition;
    }

    /**
     * Posts PAGE_CHANGED so quantities and totals are re-read from the stored flow.
     */
    public void UpdateItemInfo(){
        // Can be called from other fragments; the work runs on this fragment's handler.
        mHandler.sendEmptyMessage(Constant.Msg.PAGE_CHANGED);
    }

    @Override
    public void onWeightEnterComplete(String result) {
        // Empty input, values above 99999, text that is not a number and zero are rejected;
        // otherwise the value is rounded to 2 places and replaces the quantity rather than adding
        // to it. For example 0.5 at a price of 12.80 stores sale_money 6.40.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(getActivity(), "输入为空！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (Double.parseDouble(result) > 99999){
                    AlertDialogUtils.show(getActivity(),"输入不能大于99999，请重新输入！");
                    return;
                }
            }
            catch (NumberFormatException e){
                e.printStackTrace();
                AlertDialogUtils.show(getActivity(),"输入不合法，请重新输入！");
                return;
            }
            // Relies on add or sub having set currentAddClickPosition before the dialog was shown.
            GoodItemInfo info = goodItemInfos.get(currentAddClickPosition);
            double qnty = Double.parseDouble(result);
            if(Double.compare(qnty, 0.0) == 0) {   //qnty==0
                AlertDialogUtils.show(getActivity(), "输入不能为0！");
            }else {
                qnty = ExtFunc.round(qnty,2);
                if (info.sale_qnty == 0) {
                    info.source_price = info.sale_price;   //销售的原价
                }
                info.sale_qnty = qnty;
                info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                info.flow_no = ((SaleFrag)getParentFragment()).saleModule.flowNo;  // 获取整单销售模块的流水号
                info.branch_no = DbDao.getSysParms("BranchNo");
                // The operator id comes from the application context here, while add reads the
                // "loginOperId" system parameter.
                info.oper_id = ApplicationContext.getApplicationContext(getActivity()).getLoginOperId();
                goodsItemAdapter.notifyDataSetChanged();
                DbDao.removeSaleFlow(info.item_no);
                DbDao.insertSaleFlow(getActivity(), info, false);
                refreshTotal();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only logs the destroy event before the usual teardown.
        Loger.e(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }
}
