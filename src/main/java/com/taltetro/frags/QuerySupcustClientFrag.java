/*
 * Searches supcust records by a query text and pages through them in a pull-to-refresh list. For
 * the sheet types flagged by isWmSheet, a tap hands the record to a listener and closes the
 * screen. The button, the enter key and a scan each capture the query text in mQueryText. Refresh
 * and load-more reuse that text with a changed currentPage. Each reply replaces the whole list,
 * and a reply is dropped if currentPage changed after its request was sent.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.taltetro.adapter.SupcustClientAdapter;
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

public class QuerySupcustClientFrag extends BaseFragment implements View.OnClickListener,View.OnKeyListener,XListView.IXListViewListener{

	private String TAG = "QuerySupcustClientFrag";
	
	private ImageButton mIbBack;
	
	private EditText mEtSearch;
	private ImageButton mIbScan;
	private ImageButton mIbSearch;
	private SupcustClientAdapter supcustClientAdapter;
	private XListView mLvSupcustList;
	
	private List<SupcustInfo> supcustInfos = new ArrayList<>();
	
	/**
	 * Set in initData from the arguments. Only when it is true does a row tap select a record and
	 * close the screen, and the query call receives it too.
	 */
	private boolean isWmSheet;
	
	private int currentPage = 1;
	
	private OnSupcustSelectListener mOnSupcustSelectListener;
	
	/**
	 * Text of the last started search. Paging reuses it, so editing the box without searching
	 * again doesn't change what load-more asks for.
	 */
	private String mQueryText = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_query_supcust_client, container,false);
		initialize(view);
		initData();
		return view;
	}
	
	private void initialize(View view){
		
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		
		mEtSearch = (EditText) view.findViewById(R.id.et_search);
		mIbScan = (ImageButton) view.findViewById(R.id.ib_scan);
		mIbSearch = (ImageButton) view.findViewById(R.id.ib_search);
		
		mLvSupcustList = (XListView) view.findViewById(R.id.lv_supcust_List);
		mLvSupcustList.setPullLoadEnable(false);
		mLvSupcustList.setXListViewListener(this);
		supcustClientAdapter = new SupcustClientAdapter(getActivity());
		supcustClientAdapter.setDatas(supcustInfos);
		mLvSupcustList.setAdapter(supcustClientAdapter);
		
		mIbBack.setOnClickListener(this);
		mIbScan.setOnClickListener(this);
		mIbSearch.setOnClickListener(this);
		
		// Example: position 1 picks supcustInfos[0]. When isWmSheet is set, back is clicked even
		// for an out-of-range index, so the screen closes without a selection.
		mLvSupcustList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public synchronized void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占用第一个位置
				int index = position - 1;
				if (isWmSheet) {
					if (supcustInfos != null && supcustInfos.size() > 0
							&& index >= 0 && index < supcustInfos.size()) {
						SupcustInfo supcustInfo = supcustInfos.get(index);
						if(mOnSupcustSelectListener !=null){
							mOnSupcustSelectListener.OnSupcustSelect(supcustInfo);
						}
						
					}
					mIbBack.performClick();
				}
				
			}
		});

		mEtSearch.setOnKeyListener(this);
		
		// set edittext focus
		mEtSearch.setFocusable(true);
		mEtSearch.requestFocus();
		mEtSearch.requestFocusFromTouch();
		
	}
	
	/**
	 * Runs after initialize and reads the int under INTENT_DATA_KEY. Values 4, 5 and 6 set
	 * isWmSheet. Any other value, or missing arguments, leave it false.
	 */
	private void initData(){
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("INTENT_DATA_KEY")) {
			int sheetType = bundle.getInt("INTENT_DATA_KEY");
			
			if (sheetType == 4 ||
					sheetType == 5 ||
					sheetType == 6) {
				isWmSheet = true;
			}
			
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

		// Captures the text before paging restarts at 1. The case then falls through into default,
		// which only breaks.
		case R.id.ib_search: {
			mQueryText = mEtSearch.getText().toString();
			currentPage = 1;
			querySupcustInfo();
		}

		default:
			break;
		}
	}
	
	private void showScanFragment() {
		ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
		// mQueryText is set to the code before the box is filled, so the search uses the scanned
		// code.
		scanCodeFragment.setCompleteBlock(code -> {
			currentPage = 1;
			mQueryText = code;
			// 底层返回数据
			mEtSearch.setText(code);
			mEtSearch.setSelection(code.length());
			querySupcustInfo();
		});
		scanCodeFragment
				.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
		mBaseFragmentListener.add(scanCodeFragment);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Loger.e(TAG, "keyCode = " + keyCode);

		if (event.getAction() == KeyEvent.ACTION_UP) {
			// Only a key release searches. Returning false lets the EditText still handle the key.
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				mQueryText = mEtSearch.getText().toString();
				currentPage = 1;
				querySupcustInfo();
			}
		}
		
		return false;
	}
	
	private void querySupcustInfo(){
		// The progress dialog appears only for page 1, because later pages show the list's own
		// load indicator. A response whose page no longer matches currentPage is ignored.
		if(currentPage==1){
			ProgressFragmentUtils.show(this.getActivity(), "请稍后...");
		}
		// Example: a page-2 request whose reply arrives after a refresh has set currentPage to 1
		// is discarded, so an older page can't overwrite newer rows.
		final int requestPage = currentPage;
		
		GeneralQuery.supcustClientInfoQuery(getActivity(),new Handler(),isWmSheet,
				mQueryText, ApplicationContext.getApplicationContext(getActivity()).getLoginOperId(),
				currentPage, (success, obj) ->{
			if(requestPage != currentPage){
				return;
			}
			if(currentPage==1){
				ProgressFragmentUtils.dismiss();
			}
			
			onLoad();
			
			if (!success) {
				String errInfo = "查询失败\n" + obj;
				
					// On failure the list is emptied, so old rows aren't shown beside the error
					// dialog.
					supcustInfos.clear();
					supcustClientAdapter.notifyDataSetChanged();
					
					// 设置焦点
					mEtSearch.setFocusable(true);
					mEtSearch.requestFocus();
					mEtSearch.requestFocusFromTouch();
					mEtSearch.selectAll();
				AlertDialogUtils.show(getActivity(), errInfo);
			} else {
				List<SupcustInfo> datas = (List<SupcustInfo>) obj;
				
				// Each page replaces the list instead of appending, so after load-more only the
				// new page's rows are shown. A null or empty reply leaves the list empty without
				// an error.
				supcustInfos.clear();
				if(datas!=null && datas.size()>0){
					supcustInfos.addAll(datas);
				}
				supcustClientAdapter.setDatas(supcustInfos);
				supcustClientAdapter.notifyDataSetChanged();
				
				
				// Example: 20 rows enable load-more, while 12 rows disable it, since a short page
				// is treated as the last one.
				if(supcustInfos.size()<20){
					mLvSupcustList.setPullLoadEnable(false);
				}else{
					mLvSupcustList.setPullLoadEnable(true);
				}
				
				mEtSearch.setFocusable(true);
				mEtSearch.requestFocus();
				mEtSearch.requestFocusFromTouch();
				mEtSearch.selectAll();
				
			}
				
		});
	}
	
	
	/**
	 * Must be set before a row is tapped for a selection to be delivered. Without it, a tap still
	 * closes the screen when isWmSheet is set.
	 */
	public void setOnSupcustSelectListener(OnSupcustSelectListener mOnSupcustSelectListener){
		this.mOnSupcustSelectListener = mOnSupcustSelectListener;
	}

	@Override
	public void onRefresh() {
		// Pull-down steps back one page instead of restarting. For example, page 3 becomes 2, and
		// page 1 drops to 0 and is clamped back to 1.
		currentPage--;
		if(currentPage<1){
			currentPage = 1;
		}
		querySupcustInfo();
	}

	@Override
	public void onLoadMore() {
		currentPage ++;
		querySupcustInfo();
	}
	
	/**
	 * Called only for a reply that still matches currentPage. It stops both pull indicators and
	 * stamps the refresh time.
	 */
	private void onLoad(){
		mLvSupcustList.stopRefresh();
		mLvSupcustList.stopLoadMore();
		mLvSupcustList.setRefreshTime(DateUtil.getTodayTime());
	}
}
