/*
 * Lets the user search suppliers by typed text, the Enter key or a scanned code, shows the results
 * in a pull-to-refresh list, and passes the tapped supplier to a registered
 * OnSupcustSelectListener before closing itself. Every search path sets mQueryText and currentPage
 * and then calls querySupcustInfo. That method picks the sheet or the plain GeneralQuery call
 * according to isSheet, which is fixed once from the fragment arguments. Each response replaces
 * the contents of supcustInfos, the same list the adapter received in initialize, so
 * notifyDataSetChanged is enough to redraw. Pull-up and pull-down move currentPage by one, so the
 * list holds one page at a time rather than accumulating pages.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.taltetro.adapter.SupcustAdapter;
import com.taltetro.data.SupcustInfo;
import com.taltetro.interfaces.OnSupcustSelectListener;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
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
 * 功能：供应商查询主页面
 */
public class QuerySupcustFrag extends BaseFragment implements View.OnClickListener,
		View.OnKeyListener, XListView.IXListViewListener {

	/**
	 * 标识
	 */
	private String TAG = "QuerySupcustFrag";
	/**
	 * 页面控件
	 */
	private ImageButton mIbBack/*返回*/, mIbSearch/*查询图标*/, mIbScan;
	private EditText mEtSearch/*查询输入框*/;
	private XListView mLvSupcustList;/*供应商列表*/

	/**
	 * Shared with supcustAdapter by reference and only ever cleared and refilled in place, never
	 * reassigned, so the adapter always sees the current rows.
	 */
	private List<SupcustInfo> supcustInfos = new ArrayList<>();/*查询到的供应商*/
	/**
	 * 供应商Adapter
	 */
	private SupcustAdapter supcustAdapter;

	/**
	 * 供应商查询完成接口
	 */
	private OnSupcustSelectListener mOnSupcustSelectListener = null;
	/**
	 * 是否按单据查询
	 */
	private boolean isSheet;
	/**
	 * 页码
	 */
	private int currentPage = 1;
	/**
	 * 查询内容
	 */
	private String mQueryText = "";

	/**
	 * 创建界面
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.frag_query_supcust, container, false);
		initialize(mView);
		initData();
		return mView;
	}

	/**
	 * 初始化界面
	 *
	 * @param mView
	 */
	private void initialize(View mView) {
		mIbBack = mView.findViewById(R.id.ib_back);

		mEtSearch = mView.findViewById(R.id.et_search);
		mIbScan = mView.findViewById(R.id.ib_scan);
		mIbSearch = mView.findViewById(R.id.ib_search);

		mLvSupcustList = mView.findViewById(R.id.lv_supcust_List);
		// Pull-up stays off until a query returns a full page of 20 rows.
		mLvSupcustList.setPullLoadEnable(false);
		mLvSupcustList.setXListViewListener(this);
		mIbBack.setOnClickListener(this);
		mIbScan.setOnClickListener(this);
		mIbSearch.setOnClickListener(this);

		mEtSearch.setOnKeyListener(this);

		supcustAdapter = new SupcustAdapter(getActivity());
		supcustAdapter.setDatas(supcustInfos);
		mLvSupcustList.setAdapter(supcustAdapter);

		mLvSupcustList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSupcustSelectListener == null)
					return;

				// The code treats list positions as one ahead of supcustInfos, so a tap reported
				// as 1 reads element 0; a position outside the list selects nothing.
				position = position - 1;
				if (supcustInfos != null && supcustInfos.size() > 0 && position >= 0 && position < supcustInfos.size()) {
					SupcustInfo info = supcustInfos.get(position);
					mOnSupcustSelectListener.OnSupcustSelect(info);
				}
				// Closes the fragment after any tap while a listener is set, even when the
				// position matched no row.
				mIbBack.performClick();
			}
		});

		// Focuses the search box at once so keyboard input lands there without a tap.
		mEtSearch.setFocusable(true);
		mEtSearch.requestFocus();
		mEtSearch.requestFocusFromTouch();
	}

	private void initData() {
		Bundle bundle = getArguments();
		// Only the presence of INTENT_DATA_KEY matters; its value is never read, and isSheet then
		// routes every query to supcustInfoSheetQuery.
		if (bundle != null && bundle.containsKey("INTENT_DATA_KEY")) {
			isSheet = true;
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
				// The button search trims the text, while onKey sends it untrimmed; both restart
				// at page 1.
				mQueryText = mEtSearch.getText().toString().trim();
				currentPage = 1;
				querySupcustInfo();
				break;

			default:
				break;
		}
	}

	/**
	 * 打开扫码功能界面
	 */
	private void showScanFragment() {
		ScanCodeFragment mFragment = new ScanCodeFragment();
		mFragment.setCompleteBlock(codeValue -> {

			mEtSearch.setText(codeValue);
			// Places the cursor after the scanned code.
			mEtSearch.setSelection(codeValue.length());

			mQueryText = codeValue;
			currentPage = 1;
			querySupcustInfo();

		});
		mFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
		mBaseFragmentListener.add(mFragment);
	}

	/**
	 * 手动输入 回车触发事件，模拟扫码枪操作
	 *
	 * @param v
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Loger.e(TAG, "keyCode = " + keyCode);
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				mQueryText = mEtSearch.getText().toString();
				currentPage = 1;
				querySupcustInfo();
			}
		}
		return false;
	}

	/**
	 * 查询
	 */
	private void querySupcustInfo() {

		if (currentPage == 1) {
			// The progress dialog is shown only for page 1; the sheet branch also dismisses it
			// only for page 1, while the other branch dismisses on every reply.
			ProgressFragmentUtils.show(getActivity(), "请稍后...");
		}
		// Captured for the callback's comparison, e.g. a request for page 2 whose reply arrives
		// after a pull-up has moved currentPage to 3 is dropped.
		final int requestPage = currentPage;

		if (isSheet) {
			GeneralQuery.supcustInfoSheetQuery(getActivity(), new Handler(), mQueryText, ApplicationContext.getApplicationContext(getActivity()).getLoginOperId(), currentPage, (success, result) -> {
				// A response whose page no longer matches currentPage is ignored.
				if (requestPage != currentPage) {
					return;
				}

				if (currentPage == 1) ProgressFragmentUtils.dismiss();
				onLoad();
				// On failure the old rows are cleared and the search text is refocused and
				// selected, so the next input replaces it.
				if (!success) {
					supcustInfos.clear();
					supcustAdapter.notifyDataSetChanged();

					mEtSearch.setFocusable(true);
					mEtSearch.requestFocus();
					mEtSearch.requestFocusFromTouch();
					mEtSearch.selectAll();

					AlertDialogUtils.show(getActivity(), "查询失败\n" + result);
				} else {

					List<SupcustInfo> list = (List<SupcustInfo>) result;

					// Replaces rather than appends, so each page is shown alone.
					supcustInfos.clear();
					supcustInfos.addAll(list);
					supcustAdapter.notifyDataSetChanged();

					mLvSupcustList.setPullLoadEnable(true);
					// A page shorter than 20 rows, e.g. 7, means there is no further page, so
					// pull-up is turned back off.
					if (list.size() < 20) {
						mLvSupcustList.setPullLoadEnable(false);
					}

					//表示查询结果为空
					if (supcustInfos.size() == 0) {
						Toast.makeText(getContext(), "未查询到符合条件的供应商", Toast.LENGTH_SHORT).show();
					}
				}

			});
		} else {
			GeneralQuery.supcustInfoQuery(getActivity(), new Handler(), mQueryText, ApplicationContext.getApplicationContext(getActivity()).getLoginOperId(), currentPage, (success, result) -> {
				// A response whose page no longer matches currentPage is ignored.
				if (requestPage != currentPage) {
					return;
				}

				ProgressFragmentUtils.dismiss();
				onLoad();
				if (!success) {
					supcustInfos.clear();
					supcustAdapter.notifyDataSetChanged();

					mEtSearch.setFocusable(true);
					mEtSearch.requestFocus();
					mEtSearch.requestFocusFromTouch();
					mEtSearch.selectAll();

					AlertDialogUtils.show(getActivity(), "查询失败\n" + result);
				} else {

					List<SupcustInfo> list = (List<SupcustInfo>) result;

					supcustInfos.clear();
					supcustInfos.addAll(list);
					supcustAdapter.notifyDataSetChanged();

					mLvSupcustList.setPullLoadEnable(true);
					if (list.size() < 20) {
						mLvSupcustList.setPullLoadEnable(false);
					}

					//表示查询结果为空
					if (supcustInfos.size() == 0) {
						Toast.makeText(getContext(), "未查询到符合条件的供应商", Toast.LENGTH_SHORT).show();
					}
				}

			});

		}

	}

	/**
	 * 选中后的事件接口
	 *
	 * @param mOnSupcustSelectListener
	 */
	public void setOnSupcustSelectListener(OnSupcustSelectListener mOnSupcustSelectListener) {
		this.mOnSupcustSelectListener = mOnSupcustSelectListener;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}

	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-down steps back one page but never below 1, e.g. page 3 reloads page 2 and page 1
		// reloads page 1.
		currentPage--;
		if (currentPage < 1)
			currentPage = 1;
		querySupcustInfo();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Pull-up requests the next page, whose rows replace the current ones.
		currentPage++;
		querySupcustInfo();
	}

	/**
	 * 将刷新信息初始化
	 */
	private void onLoad() {
		// Both indicators are stopped because the callback does not know which gesture started the
		// request.
		mLvSupcustList.stopRefresh();
		mLvSupcustList.stopLoadMore();
		mLvSupcustList.setRefreshTime(DateUtil.getTodayTime());//设置更新的时间
	}
}
