/*
 * Loads payment detail rows from the SalePayDayDetail general query for the time range and branch
 * flag passed in the fragment arguments, optionally filtered by a flow number typed or scanned
 * into the search box. querySalePayDayDetail builds the request from these fields, the stored
 * BranchNo and OperId, and currentPage. Its callback forwards results to mHandler as messages.
 * mHandler appends each successful page to payDetails, the list the adapter shares, and clears
 * that list on failure. For this reason every new search clears the list and resets currentPage to
 * 1 before querying, and Enter in the search box is delayed through scanerRunnable.
 */
package com.taltetro.frags;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.taltetro.adapter.SaleDayPayDetailAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.PayDetail;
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

public class QueryTodayReceiveFrag extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
		View.OnKeyListener {

	private String TAG = "QueryTodayReceiveFrag";

	/**
	 * Set in initialize; mHandler checks it before showing a failure dialog.
	 */
	private Context mContext;
	private ImageButton mIbBack/*返回*/, mIbSearch/*查询图标*/, mIbScan;
	private EditText mEtSearch/*查询输入框*/;

	private XListView mXLvGoods;//收银明细列表
	private List<PayDetail> payDetails = new ArrayList<>();
	private int currentPage = 1;
	/**
	 * 收银明细Adapter
	 */
	private SaleDayPayDetailAdapter saleDayPayDetailAdapter;

	/**
	 * startTime and endTime stay null unless the arguments carry them, and are sent as they are.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Stays "N" unless the arguments carry IS_BRANCH_KEY.
	 */
	private String isBranch = "N";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.frag_today_receive_query, container, false);
		initialize(mView);
		initData();
		return mView;
	}

	private void initialize(View mView) {
		mContext = getActivity();
		mIbBack = (ImageButton) mView.findViewById(R.id.ib_back);
		mEtSearch = (EditText) mView.findViewById(R.id.et_search);
		mIbSearch = (ImageButton) mView.findViewById(R.id.ib_search);
		mIbScan = (ImageButton) mView.findViewById(R.id.ib_scan);

		mXLvGoods = (XListView) mView.findViewById(R.id.xlv_goods);

		mXLvGoods.setPullLoadEnable(false);
		mXLvGoods.setXListViewListener(this);
		mIbBack.setOnClickListener(this);
		mIbSearch.setOnClickListener(this);
		mIbScan.setOnClickListener(this);
		mEtSearch.setOnKeyListener(this);

		saleDayPayDetailAdapter = new SaleDayPayDetailAdapter(getActivity());
		saleDayPayDetailAdapter.setDatas(payDetails);
		mXLvGoods.setAdapter(saleDayPayDetailAdapter);


	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("startTime"))
				startTime = bundle.getString("startTime");

			if (bundle.containsKey("endTime"))
				endTime = bundle.getString("endTime");

			if (bundle.containsKey("IS_BRANCH_KEY")) {
				isBranch = bundle.getString("IS_BRANCH_KEY");
			}
			// The first query runs only when an arguments bundle exists; without one the list
			// stays empty until a search.
			querySalePayDayDetail();
		}
	}

	/**
	 * 监听事件
	 *
	 * @param v
	 */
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
				currentPage = 1;
				// The list must be cleared here because mHandler appends pages instead of
				// replacing them.
				if (payDetails != null) {
					payDetails.clear();
					saleDayPayDetailAdapter.notifyDataSetChanged();
				}
				querySalePayDayDetail();
				break;

			default:
				break;
		}
	}

	/**
	 * 打开扫码功能页
	 */
	private void showScanFragment() {
		ScanCodeFragment scanFrag = new ScanCodeFragment();
		scanFrag.setCompleteBlock(codeValue -> {
			mEtSearch.setText(codeValue);
			mEtSearch.setSelection(codeValue.length());
			currentPage = 1;
			if (payDetails != null) {
				payDetails.clear();
				saleDayPayDetailAdapter.notifyDataSetChanged();
			}

			querySalePayDayDetail();
		});
		scanFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
		mBaseFragmentListener.add(scanFrag);
	}

	/**
	 * 查询收入明细
	 */
	private void querySalePayDayDetail() {

		String text_search = mEtSearch.getText().toString().trim();
		if (TextUtils.isEmpty(text_search)) {
			text_search = "";
		}

		String branchNo = DbDao.getSysParms("BranchNo");
		String operID = DbDao.getSysParms("OperId");

		// Each call reads the search box and the stored system parameters afresh, so every page
		// request uses the current filter text.
		GeneralQueryRequest request = new GeneralQueryRequest("SalePayDayDetail");
		request.addParam(new GeneralQueryParam("isBranch", isBranch));
		request.addParam(new GeneralQueryParam("branchNo", branchNo));
		request.addParam(new GeneralQueryParam("operId", operID));
		request.addParam(new GeneralQueryParam("startTime", startTime));
		request.addParam(new GeneralQueryParam("endTime", endTime));
		request.addParam(new GeneralQueryParam("flow_no", text_search));
		request.PageIndex = currentPage;
		// This size matches the under-20 test in mHandler that ends paging.
		request.PageSize = 20;

		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		// Results go through mHandler: code QUERY_SALE_DAY_PAY_DETAIL_SUCCESS carries the rows,
		// code QUERY_SALE_DAY_PAY_DETAIL_FAILED a message text and clears the list.
		GeneralQuery.salePayDayDetailQuery(getActivity(), new Handler(), request, (success, result) -> {
			// The load indicators and the progress dialog are closed on every reply, before the
			// result is examined.
			onLoad();
			ProgressFragmentUtils.dismiss();
			if (!success) {
				Message msg = new Message();
				msg.obj = "今日销售商品明细查询失败\n" + result;
				msg.what = Constant.Msg.QUERY_SALE_DAY_PAY_DETAIL_FAILED;
				mHandler.sendMessage(msg);
			} else {
				List<PayDetail> list = (List<PayDetail>) result;
				// An empty first page is reported through code QUERY_SALE_DAY_PAY_DETAIL_FAILED like
				// a failure; an empty later page keeps the rows already shown and turns pull-up off.
				if (list != null && list.size() > 0) {
					Loger.e(TAG, "payDetails.size()=" + list.size());
					Message msg = new Message();
					msg.obj = list;
					msg.what = Constant.Msg.QUERY_SALE_DAY_PAY_DETAIL_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Loger.e(TAG, "payDetails == null or payDetails.size()= 0");
					// A later page coming back empty undoes the increment from onLoadMore, e.g.
					// page 3 empty sets currentPage back to 2.
					if (currentPage > 1) {
						currentPage--;
						mXLvGoods.setPullLoadEnable(false);
						return;
					}
					Message msg = new Message();
					msg.obj = "没有查询到今日收银数据！";
					msg.what = Constant.Msg.QUERY_SALE_DAY_PAY_DETAIL_FAILED;
					mHandler.sendMessage(msg);
				}
			}

		});
	}

	/**
	 * 处理查询结果
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case Constant.Msg.QUERY_SALE_DAY_PAY_DETAIL_SUCCESS:
					List<PayDetail> mlist = (List<PayDetail>) msg.obj;
					if (payDetails != null) {
						// Appends, so the rows of pages 1, 2, 3 build up in order.
						payDetails.addAll(mlist);
						saleDayPayDetailAdapter.notifyDataSetChanged();
						mXLvGoods.setPullLoadEnable(true);
						// A page shorter than 20 rows is the last one, so pull-up is turned off.
						if (mlist.size() < 20) {
							mXLvGoods.setPullLoadEnable(false);
						}
					}
					break;
				case Constant.Msg.QUERY_SALE_DAY_PAY_DETAIL_FAILED:
					if (mContext != null) {
						AlertDialogUtils.show(getActivity(), msg.obj.toString());
					}
					// A failure or an empty first page leaves an empty list with pull-up off.
					if (payDetails != null) {
						payDetails.clear();
						saleDayPayDetailAdapter.notifyDataSetChanged();
						mXLvGoods.setPullLoadEnable(false);
					}

					break;

			}
		}

	};

	/**
	 * 将刷新信息初始化
	 */
	private void onLoad() {
		mXLvGoods.stopRefresh();
		mXLvGoods.stopLoadMore();
		mXLvGoods.setRefreshTime(DateUtil.getTodayTime());//设置更新的时间
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-down discards all loaded pages and reloads from page 1.
		payDetails.clear();
		saleDayPayDetailAdapter.notifyDataSetChanged();
		currentPage = 1;
		querySalePayDayDetail();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Pull-up asks for the next page; if it comes back empty, the callback restores the page
		// number.
		currentPage++;
		querySalePayDayDetail();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending scanerRunnable so a queued query does not run after the view is gone.
		mHandler.removeCallbacks(scanerRunnable);
	}

	Runnable scanerRunnable = new Runnable() {
		@Override
		public void run() {
			querySalePayDayDetail();
		}
	};

	/**
	 * 扫码枪连续扫码
	 *
	 * @param v
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Loger.e(TAG, "keyCode = " + keyCode);
		// Fires on key down, whereas the supplier search reacts on key up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 66) {
				// The list is cleared right away, while the query itself waits for the delay
				// below.
				if (payDetails != null) {
					payDetails.clear();
					saleDayPayDetailAdapter.notifyDataSetChanged();
				}
				currentPage = 1;
				// Each Enter cancels the pending query and restarts the 300 ms delay, e.g. three
				// Enters 100 ms apart give one query 300 ms after the last.
				mHandler.removeCallbacks(scanerRunnable);
				mHandler.postDelayed(scanerRunnable, 300);
			}
		}
		// Returning false lets the EditText still handle the key itself.
		return false;
	}

}
