/*
 * Searches goods by the code in the search box and pages through the matches in a pull-to-refresh
 * list. A tap on a match queries that item's stock across branches. Both queries go through
 * GeneralQuery behind a progress dialog. Their callbacks only pack the outcome into a Message for
 * mHandler, which refills the lists, swaps the visible panel and returns focus to the search box.
 * currentPage is shared state: each new search, scan and refresh sets it to 1 before queryItemInfo
 * runs, load-more raises it, and an empty later page lowers it again.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.GoodsItemAdapter;
import com.taltetro.adapter.SotckAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up goods by code, then shows per-branch stock for a tapped item. Goods results arrive as
 * what QUERY_GOOD_ITEM_SUCCESS (list) or QUERY_GOOD_ITEM_FAILED (error), and stock results as
 * QUERY_STOCK_SUCCESS (list) or QUERY_STOCK_FAILED (error).
 */
public class QueryStockFrag extends BaseFragment implements View.OnClickListener,
		View.OnKeyListener, AdapterView.OnItemClickListener ,XListView.IXListViewListener{

	private String TAG = "QueryStockFrag";

	private ImageButton mIbBack;
	private EditText mEtSearch;
	private ImageButton mIbScan;
	private ImageButton mIbSearch;
	private TextView mEtItemName;
	private ListView mLvStock;
	/**
	 * Goods matches. Row 0 is the list header, so adapter rows start at position 1.
	 */
	private XListView mXLvGoods;
	private SotckAdapter mSotckAdapter;// 库存适配器
	private GoodsItemAdapter searchGoodsAdapter;
	/**
	 * Stock panel with the item name and stock list. It takes the place of mXLvGoods after a stock
	 * query succeeds.
	 */
	private LinearLayout mLayoutGoods;
	
	/**
	 * Backing list shared with mSotckAdapter. The code clears and refills it in place and never
	 * reassigns it, so the adapter keeps the same list object.
	 */
	private List<GoodItemInfo> stockList = new ArrayList<GoodItemInfo>();

	/**
	 * Backing list shared with searchGoodsAdapter. It holds only the latest page, because each
	 * success clears it before adding rows.
	 */
	private List<GoodItemInfo> searchGoodsList = new ArrayList<GoodItemInfo>();
	
	/**
	 * Page number sent with the goods query. onRefresh and each new search reset it to 1, and
	 * onLoadMore raises it.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_query_stock, container,
				false);
		this.initialize(view);
		return view;
	}

	private void initialize(View v) {
		mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
		mEtSearch = (EditText) v.findViewById(R.id.et_search);
		mIbScan = (ImageButton) v.findViewById(R.id.ib_scan);
		mIbSearch = (ImageButton) v.findViewById(R.id.ib_search);

		mEtItemName = (TextView) v.findViewById(R.id.tv_item_name);
		mLvStock = (ListView) v.findViewById(R.id.lv_stock);

		
		mXLvGoods = (XListView) v.findViewById(R.id.xlv_goods);
		// Load-more stays off until a result fills a whole page (see case QUERY_GOOD_ITEM_SUCCESS).
		mXLvGoods.setPullLoadEnable(false);
		mXLvGoods.setXListViewListener(this);
		
		
		mLayoutGoods = (LinearLayout) v.findViewById(R.id.ll_goods);
		
		mIbBack.setOnClickListener(this);
		mIbScan.setOnClickListener(this);
		mIbSearch.setOnClickListener(this);
		mEtSearch.setOnKeyListener(this);
		mXLvGoods.setOnItemClickListener(this);

		mSotckAdapter = new SotckAdapter(getActivity());
		mSotckAdapter.setDatas(stockList);
		mLvStock.setAdapter(mSotckAdapter);
		

		searchGoodsAdapter = new GoodsItemAdapter(getContext(), null,
				R.id.lv_search);
		searchGoodsAdapter.setDatas(searchGoodsList);
		mXLvGoods.setAdapter(searchGoodsAdapter);

	}

	/**
	 * Takes the heading from the first stock row, trimmed. The handler calls this only after a
	 * stock success, which always carries at least one row.
	 */
	private void showData() {
		if (stockList != null && stockList.size() > 0) {
			mSotckAdapter.notifyDataSetChanged();
			mEtItemName.setText(stockList.get(0).item_name.trim());
		} else {
			Loger.e(TAG, "stockList == null or stockList.size() == 0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back: {
			this.mBaseFragmentListener.remove(this);
		}
			break;

		case R.id.ib_scan: {
			showScanFragment();
		}
			break;

		// Search starts over at page 1. The case falls through into default, which only breaks.
		case R.id.ib_search: {
			currentPage = 1;
			queryItemInfo();
		}

		default:
			break;
		}
	}

	private void showScanFragment() {
		ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
		// The scanned code replaces the search text, the cursor moves to its end, and a fresh
		// page-1 search starts.
		scanCodeFragment.setCompleteBlock(code -> {
			// 底层返回数据
			mEtSearch.setText(code);
			mEtSearch.setSelection(code.length());
			currentPage = 1;
			queryItemInfo();
		});
		scanCodeFragment
				.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
		mBaseFragmentListener.add(scanCodeFragment);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Loger.e(TAG, "keyCode = " + keyCode);

		// Only the release of one of these two codes starts a search. Returning false leaves the
		// event unconsumed, so the EditText still handles it.
		int downKeyCODE = 66;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == downKeyCODE
					|| keyCode == 160) {
				currentPage = 1;
				queryItemInfo();
			}
		}
		
		return false;
	}

	/**
	 * Asks for one item's stock in all branches under the logged-in cashier. If the parameter is
	 * unset, the cashier number is sent as an empty string. A successful but empty reply becomes
	 * QUERY_STOCK_FAILED with a fixed message, so a stock success always has at least one row.
	 */
	private void queryStock(String goodsCode) {
		String opId = DbDao.getSysParms("loginOperId", "");
		String branchNo = "%";// 所有分店库存
		GeneralQueryRequest request = new GeneralQueryRequest("StockQuery",
				new GeneralQueryParam("branchNo", branchNo));
		request.addParam(new GeneralQueryParam("itemNo", goodsCode));
		request.addParam(new GeneralQueryParam("cashierNo", opId));
		ProgressFragmentUtils.show(getActivity(), "请稍后...");

		GeneralQuery.stockQuery(getActivity(), new Handler(), request,
				(success, obj) -> {
					ProgressFragmentUtils.dismiss();
					if (!success) {
						Message msg = new Message();
						msg.obj = "库存查询失败\n" + obj;
						msg.what = Constant.Msg.QUERY_STOCK_FAILED;
						mHandler.sendMessage(msg);
					} else {
						List<GoodItemInfo> mStockList = (List<GoodItemInfo>) obj;
						if (mStockList != null && mStockList.size() > 0) {
							Message msg = new Message();
							msg.what = Constant.Msg.QUERY_STOCK_SUCCESS;
							msg.obj = mStockList;
							mHandler.sendMessage(msg);
						} else {
							String errorStr = "没有查询到库存数据！";
							Message msg = new Message();
							msg.obj = errorStr;
							msg.what = Constant.Msg.QUERY_STOCK_FAILED;
							mHandler.sendMessage(msg);
						}
					}
				});
	}
	
	/**
	 * Reads the box on every call, so load-more after the text is edited pages through the new
	 * text. An empty box only shows a toast and sends nothing. The callback calls onLoad before
	 * dispatching, so the pull indicators stop on success and on failure.
	 */
	private void queryItemInfo() {
		String queryString = mEtSearch.getText().toString();
		if (TextUtils.isEmpty(queryString)) {
			Toast.makeText(getActivity(), "请输入商品编码查询！", 0).show();
			return;
		}
		
		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		GeneralQuery.singleItemQuery(getActivity(), new Handler(), queryString,currentPage,
				(success, obj) ->{
					ProgressFragmentUtils.dismiss();
					onLoad();
					if (!success) {
						Message msg = new Message();
						msg.obj = "商品查询失败\n" + obj;
						msg.what = Constant.Msg.QUERY_GOOD_ITEM_FAILED;
						mHandler.sendMessage(msg);
					} else {
						List<GoodItemInfo> mGoodsList = (List<GoodItemInfo>) obj;
						// A null or empty first page is reported as "no goods found" through the
						// error code, so the list is cleared and a dialog is shown. An empty later
						// page steps the page back and turns load-more off.
						if (mGoodsList != null && mGoodsList.size() > 0) {
							Message msg = new Message();
							msg.what = Constant.Msg.QUERY_GOOD_ITEM_SUCCESS;
							msg.obj = mGoodsList;
							mHandler.sendMessage(msg);
						} else if (currentPage > 1) {
							currentPage -= 1;
							mXLvGoods.setPullLoadEnable(false);
						} else {
							String errorStr = "没有查询到商品！";
							Message msg = new Message();
							msg.obj = errorStr;
							msg.what = Constant.Msg.QUERY_GOOD_ITEM_FAILED;
							mHandler.sendMessage(msg);
						}
					}
				});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 判断List是否为空
		if (searchGoodsList == null || searchGoodsList.size() == 0)
			return;

		// 列表头占用第一个位置
		int index = position - 1;

		// 判断 index 是否越界
		if (index < 0 || index >= searchGoodsList.size())
			return;

		// Example: tapping position 3 uses index 2, and the stock query runs with that item's
		// item_no.
		GoodItemInfo mGoodsItemInfo = searchGoodsList.get(index);
		
		queryStock(mGoodsItemInfo.item_no);

	}

	/**
	 * Receives the four result codes from the query callbacks and makes all view changes here.
	 * Built with the no-argument constructor, it runs on the looper of the thread that created the
	 * fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.Msg.QUERY_STOCK_SUCCESS: {
				List<GoodItemInfo> list = (List<GoodItemInfo>) msg.obj;
				stockList.clear();
				stockList.addAll(list);
				mSotckAdapter.notifyDataSetChanged();
				
				// Stock results replace the goods list on screen. Case QUERY_GOOD_ITEM_SUCCESS
				// switches back.
				mLayoutGoods.setVisibility(View.VISIBLE);
				mXLvGoods.setVisibility(View.GONE);
				
				showData();
				// 设置焦点
				mEtSearch.setFocusable(true);
				mEtSearch.requestFocus();
				mEtSearch.requestFocusFromTouch();
				mEtSearch.selectAll();
			}
				break;

			case Constant.Msg.QUERY_STOCK_FAILED: {
				String msgContent = msg.obj.toString();
				AlertDialogUtils.show(getActivity(), msgContent);

				// 设置焦点
				mEtSearch.setFocusable(true);
				mEtSearch.requestFocus();
				mEtSearch.requestFocusFromTouch();
				mEtSearch.selectAll();
			}
				break;

			case Constant.Msg.QUERY_GOOD_ITEM_SUCCESS: {
				
				mLayoutGoods.setVisibility(View.GONE);// 布局
				mXLvGoods.setVisibility(View.VISIBLE);// 列表
				
				List<GoodItemInfo> mGoodsList = (List<GoodItemInfo>) msg.obj;
				searchGoodsList.clear();
				searchGoodsList.addAll(mGoodsList);
				searchGoodsAdapter.notifyDataSetChanged();
				
				// Load-more stays on only for a full page. For example, 20 rows keep it enabled,
				// while 7 rows turn it off.
				mXLvGoods.setPullLoadEnable(true);
				if(mGoodsList.size()<20){
					mXLvGoods.setPullLoadEnable(false);
				}

				
			}
				break;

			// Empties the goods list so that rows from an earlier search are not left under the
			// error dialog.
			case Constant.Msg.QUERY_GOOD_ITEM_FAILED: {
				searchGoodsList.clear();
				searchGoodsAdapter.notifyDataSetChanged();
				// 设置焦点
				mEtSearch.setFocusable(true);
				mEtSearch.requestFocus();
				mEtSearch.requestFocusFromTouch();
				mEtSearch.selectAll();
				String errStr = msg.obj.toString();
				AlertDialogUtils.show(getActivity(), errStr);
			}
				break;

			}
		}

	};
	
	
	@Override
	public void onRefresh() {
		// Pull-down repeats the search from page 1, using the current text in the box.
		currentPage = 1;
		queryItemInfo();
	}

	@Override
	public void onLoadMore() {
		// Requests the next page. queryItemInfo undoes this step if that page comes back empty.
		currentPage ++;
		queryItemInfo();
	}
	
	/**
	 * Called by each goods-query callback, success or failure, so neither pull indicator keeps
	 * spinning. It also stamps the header with today's time.
	 */
	private void onLoad(){
		mXLvGoods.stopRefresh();
		mXLvGoods.stopLoadMore();
		mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
	}

	@Override
	public void scannerResult(String result) {
		if(result!=null && mEtSearch!=null){
			mEtSearch.setText(result);
			currentPage = 1;
			queryItemInfo();
		}
	}
	
	
}
