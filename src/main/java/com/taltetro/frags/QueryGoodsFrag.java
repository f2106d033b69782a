/*
 * Looks up goods by a code that is typed, scanned in a child fragment, or delivered through
 * scannerResult. Matches appear in a paged pull-to-refresh list, and one chosen item's details
 * appear in a separate panel. Every search path sets or advances currentPage and then calls
 * queryItemInfo, which shows a progress dialog and passes the outcome of
 * GeneralQuery.singleItemQuery to mHandler as a success or failure message. mHandler refills
 * searchGoodsList and turns load-more on or off, and tapping a row hides the list and fills the
 * detail panel from the same list through initData.
 */
package com.taltetro.frags;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.GoodsItemAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**商品查询*/
public class QueryGoodsFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private String TAG = "QueryGoodsFrag";
    private ImageButton mIbBack;
    private EditText mEtSearch;
    private ImageButton mIbScan;
    private ImageButton mIbSearch;
    private TextView mTvItemName;
    private TextView mTvSubNo;
    private TextView mTvSpecification;
    private TextView mTvUnit;
    private TextView mTvCategory;
    private TextView mTvSupplier;
    private TextView mTvInPrice;
    private TextView mTvSalePrice;
    private TextView mTvWholeSalePrice;
    private TextView mTvMemberPrice;
    private TextView mTvTransPrice;
    private TextView mTvStorageQnty;
    private XListView mXLvGoods;
    private LinearLayout mLayoutGoods;

    private GoodsItemAdapter searchGoodsAdapter;
    /**
     * Edited in place with clear/addAll followed by notifyDataSetChanged, and read by index in
     * initData, so its contents always match the rows the list shows.
     */
    private List<GoodItemInfo> searchGoodsList = new ArrayList<GoodItemInfo>();
    /**
     * One-based page number sent with each query; every new search, scan and refresh sets it to 1,
     * load-more raises it, and an empty later page lowers it again in the query callback.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_query_goods, container, false);
        initialize(view);
        return view;
    }
    //初始化控件
    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mIbScan = (ImageButton) view.findViewById(R.id.ib_scan);
        mIbSearch = (ImageButton) view.findViewById(R.id.ib_search);
        mTvItemName = (TextView) view.findViewById(R.id.tv_item_name);
        mTvSubNo = (TextView) view.findViewById(R.id.tv_sub_no);
        mTvSpecification = (TextView) view.findViewById(R.id.tv_specification);
        mTvUnit = (TextView) view.findViewById(R.id.tv_unit);
        mTvCategory = (TextView) view.findViewById(R.id.tv_category);
        mTvSupplier = (TextView) view.findViewById(R.id.tv_supplier);
        mTvInPrice = (TextView) view.findViewById(R.id.tv_in_price);
        mTvSalePrice = (TextView) view.findViewById(R.id.tv_sale_price);
        mTvWholeSalePrice = (TextView) view.findViewById(R.id.tv_wholesale_price);
        mTvMemberPrice = (TextView) view.findViewById(R.id.tv_member_price);
        mTvTransPrice = (TextView) view.findViewById(R.id.tv_trans_price);
        mTvStorageQnty = (TextView) view.findViewById(R.id.tv_storage_qnty);
        mXLvGoods = (XListView) view.findViewById(R.id.xlv_goods);
        // Load-more stays off until a page of at least 20 rows arrives in mHandler.
        mXLvGoods.setPullLoadEnable(false);
        mXLvGoods.setXListViewListener(this);
        mLayoutGoods = (LinearLayout) view.findViewById(R.id.ll_goods);

        mIbBack.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
        mIbSearch.setOnClickListener(this);
        mXLvGoods.setOnItemClickListener(this);
        mEtSearch.setOnKeyListener(this);
        searchGoodsAdapter = new GoodsItemAdapter(getContext(), null, R.id.lv_search);
        searchGoodsAdapter.setDatas(searchGoodsList);
        mXLvGoods.setAdapter(searchGoodsAdapter);
    }
    /**给控件设置数据*/
    private void initData(int index) {
        // An index outside the list falls through to the else branch and blanks every field; for
        // example, tapping the list header gives position 0, so index -1 clears the panel instead
        // of throwing.
        if (searchGoodsList != null && searchGoodsList.size() > 0 && index >= 0 && index < searchGoodsList.size()) {
            // Each of the first three characters gates one price: 0 the purchase price, 1 the
            // wholesale price, 2 the transfer price. '1' shows the amount and any other character
            // shows "***"; the default "11111" shows all three, and a stored value shorter than
            // three characters makes charAt throw.
            String pricePermission = DbDao.getSysParms("kPricePermission", "11111");
            GoodItemInfo itemInfo = searchGoodsList.get(index);
            mTvItemName.setText(itemInfo.item_name);
            mTvSubNo.setText(itemInfo.item_subno);
            mTvSpecification.setText(itemInfo.item_size);
            mTvUnit.setText(itemInfo.unit_no);
            //商品类型
            String clsNo = itemInfo.item_clsno == null ? "" : "[" + itemInfo.item_clsno.trim() + "]";
            String clsName = itemInfo.item_clsname == null ? "" : itemInfo.item_clsname.trim();
            mTvCategory.setText(clsNo + clsName);
            //主要供货商
            mTvSupplier.setText(itemInfo.main_supcust);
            //进货价
            String strInPrice = pricePermission.charAt(0) == '1' ? String.format("￥%s", ExtFunc.formatDoubleValueEx(itemInfo.price)) : "***";
            mTvInPrice.setText(strInPrice);
            //零售价
            String strSalePrice = "￥" + ExtFunc.formatDoubleValueEx(itemInfo.sale_price);
            mTvSalePrice.setText(strSalePrice);
            //批发价
            String allItemPriceGrade = pricePermission.charAt(1) == '1' ? String.format("￥%s", ExtFunc.formatDoubleValueEx(itemInfo.base_price)) : "***";
            mTvWholeSalePrice.setText(allItemPriceGrade);
            //会员价
            String strVipPrice = "￥" + ExtFunc.formatDoubleValueEx(itemInfo.vip_price);
            mTvMemberPrice.setText(strVipPrice);
            //调价
            String strTransPrice = pricePermission.charAt(2) == '1' ? String.format("￥%s", ExtFunc.formatDoubleValueEx(itemInfo.trans_price)) : "***";
            mTvTransPrice.setText(strTransPrice);
            //库存数量
            String strStockQty = ExtFunc.formatDoubleValueEx(itemInfo.stock_qty);
            mTvStorageQnty.setText(strStockQty);
        } else {
            // Also reached when the list has rows but the index is out of range.
            Loger.e(TAG, "searchGoodsList == null or searchGoodsList.size() == 0");
            mTvItemName.setText("");
            mTvSubNo.setText("");
            mTvSpecification.setText("");
            mTvUnit.setText("");
            mTvCategory.setText("");
            mTvSupplier.setText("");
            mTvInPrice.setText("");
            mTvSalePrice.setText("");
            mTvWholeSalePrice.setText("");
            mTvMemberPrice.setText("");
            mTvTransPrice.setText("");
            mTvStorageQnty.setText("");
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
                // A button search always starts over from the first page.
                currentPage = 1;
                queryItemInfo();
                break;
        }
    }
    /**显示扫描二维码界面*/
    private void showScanFragment()
    {
        ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
        // Runs when the scan fragment reports a code: it fills the search box, puts the cursor
        // after the text and searches from page 1.
        scanCodeFragment.setCompleteBlock((result) -> {
            mEtSearch.setText(result);
            //光标移动到文本末尾
            mEtSearch.setSelection(result.length());
            currentPage = 1;
            queryItemInfo();
        });
        // The scan fragment gets the host activity as its listener before it is added through the
        // same host.
        scanCodeFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(scanCodeFragment);
    }


    //根据商品编码查询出商品信息
    private void queryItemInfo() {
        String itemNum = mEtSearch.getText().toString();
        // Empty input only shows a toast, with no request, no progress dialog and no onLoad call,
        // and currentPage keeps whatever value the caller already set.
        if (TextUtils.isEmpty(itemNum)) {
            Toast.makeText(getActivity(), "请输入商品编码查询！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in the query callback, whichever way the query ends.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // The callback closes the progress dialog and stops the list's refresh and load-more
        // indicators first, then hands the outcome to mHandler: QUERY_GOOD_ITEM_SUCCESS with a
        // non-empty list, QUERY_GOOD_ITEM_FAILED with a text for the dialog, which also covers an
        // empty first page. An empty later page steps the page back and turns load-more off.
        GeneralQuery.singleItemQuery(getActivity(), new Handler(), itemNum, currentPage, (status,obj) -> {
            ProgressFragmentUtils.dismiss();
            onLoad();
            if (!status) {
                Message msg = new Message();
                msg.obj = "商品查询失败\n" + obj;
                msg.what = Constant.Msg.QUERY_GOOD_ITEM_FAILED;
                mHandler.sendMessage(msg);
            } else {
                List<GoodItemInfo> outList = (List<GoodItemInfo>) obj;
                if (outList != null && outList.size() > 0) {
                    Message msg = new Message();
                    msg.what = Constant.Msg.QUERY_GOOD_ITEM_SUCCESS;
                    msg.obj = outList;
                    mHandler.sendMessage(msg);
                } else if (currentPage > 1) {
                    currentPage -= 1;
                    mXLvGoods.setPullLoadEnable(false);
                } else {
                    Message msg = new Message();
                    msg.obj = "没有查询到商品！";
                    msg.what = Constant.Msg.QUERY_GOOD_ITEM_FAILED;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Loger.e(TAG, "keyCode = " + keyCode);
        // Reacts only to the key release, so one Enter press runs one query; returning false lets
        // the key event go on to the view's own handling.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            currentPage = 1;
            queryItemInfo();
        }
        return false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * list and dialog updates below run there and not on the thread of the query callback.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_GOOD_ITEM_SUCCESS:
                    //展示商品
                    mLayoutGoods.setVisibility(View.GONE);
                    mXLvGoods.setVisibility(View.VISIBLE);
                    List<GoodItemInfo> itemInfoList = (List<GoodItemInfo>) msg.obj;
                    // The shown rows are replaced by the rows of the page just fetched.
                    searchGoodsList.clear();
                    searchGoodsList.addAll(itemInfoList);
                    searchGoodsAdapter.notifyDataSetChanged();
                    // Twenty rows is taken as a full page: a page of 20 leaves load-more on, while
                    // a page of 7, for example, marks the last page and turns it off.
                    mXLvGoods.setPullLoadEnable(true);
                    if (itemInfoList.size() < 20) {
                        mXLvGoods.setPullLoadEnable(false);
                    }
                    break;
                case Constant.Msg.QUERY_GOOD_ITEM_FAILED:
                    // After clearing the list, the search box is focused and its text selected, so
                    // the next typed or scanned code replaces it before the dialog shows the
                    // message.
                    searchGoodsList.clear();
                    searchGoodsAdapter.notifyDataSetChanged();
                    mEtSearch.setFocusable(true);
                    mEtSearch.requestFocus();
                    mEtSearch.requestFocusFromTouch();
                    mEtSearch.selectAll();
                    AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row swaps the list for the detail panel; a later successful search swaps them
        // back.
        mLayoutGoods.setVisibility(View.VISIBLE);
        mXLvGoods.setVisibility(View.GONE);
        //因为有加上了头部，所以position从1开始，需要position=position-1
        initData(position - 1);
        // The search text is refocused and selected so a new code overwrites the old one.
        mEtSearch.setFocusable(true);
        mEtSearch.requestFocus();
        mEtSearch.requestFocusFromTouch();
        mEtSearch.selectAll();
    }
    //刷新时重置为第一页
    @Override
    public void onRefresh() {
        currentPage = 1;
        queryItemInfo();
    }

    @Override
    public void onLoadMore() {
        // If the next page comes back empty, the query callback steps currentPage back and turns
        // load-more off.
        currentPage += 1;
        queryItemInfo();
    }

    /**
     * Called at the start of every query callback so the pull indicators stop whether the query
     * succeeded or failed.
     */
    private void onLoad() {
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void scannerResult(String code) {
        // Ignored when no code arrives or before initialize has found the search box.
        if (code != null && mEtSearch != null) {
            mEtSearch.setText(code);
            currentPage = 1;
            queryItemInfo();
        }
    }
}
