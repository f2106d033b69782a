/*
 * Lists inventory-count sheet numbers a page at a time and routes a tapped sheet to the screen
 * that fits the action passed in the arguments. queryPdSheetNo sends a request built from the page
 * counter and the current filter, and its callback posts the outcome to mHandler. The handler then
 * appends the rows or rolls back the page counter. Pull-to-refresh restarts at page 1, while
 * load-more advances the counter first. With no action argument the screen works as a picker: it
 * hands the tapped sheet to the select listener and closes itself.
 */
package com.taltetro.sheet.PD;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.taltetro.adapter.PdSheetNoMasterAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.PdSheetSelRequest;
import com.taltetro.data.t_im_check_master;
import com.taltetro.interfaces.OnPdSheetNoSelectlistener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.PdActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class PdSheetNoListFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener{
	
	private String TAG = "PdSheetNoListFrag";
	
	private ImageButton mIbBack, mIbAdd;
	private XListView mXLvMaster;
	
	private PdSheetNoMasterAdapter pdSheetNoMasterAdapter;
	
	private List<t_im_check_master> masterList = new ArrayList<t_im_check_master>();
	
	/**
	 * One-based page index sent as the request Index; a failed load-more steps it back so the same
	 * page is asked for again.
	 */
	private int currentPage = 1;
	/**
	 * Stays -1 when no ACTION_KEY argument is given, which is the picker mode handled in
	 * onItemClick.
	 */
	private int action = -1;
	private String approveFlag = "0";
	private String typeId = "";
	
	private OnPdSheetNoSelectlistener mOnPdSheetNoSelectlistener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_pd_sheet_no_list, container, false);
		initialize(view);
		initData();
		return view;
	}
	
	private void initialize(View view){
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		mIbAdd = (ImageButton) view.findViewById(R.id.ib_add);
		mXLvMaster = (XListView) view.findViewById(R.id.xlv_master);
		
		// Load-more is switched on only after a page has come back full.
		mXLvMaster.setPullLoadEnable(false);
		mXLvMaster.setXListViewListener(this);
		
		mIbBack.setOnClickListener(this);
		mIbAdd.setOnClickListener(this);
		mXLvMaster.setOnItemClickListener(this);
		
		pdSheetNoMasterAdapter = new  PdSheetNoMasterAdapter(getActivity());
		pdSheetNoMasterAdapter.setDatas(masterList);
		mXLvMaster.setAdapter(pdSheetNoMasterAdapter);
	}

	private void initData(){
		Bundle bundle = getArguments();
		// Each known action hides the add button and sets the type_id and approveflag filters sent
		// by queryPdSheetNo; any other value keeps the defaults and leaves the add button shown.
		if(bundle != null && bundle.containsKey("ACTION_KEY")){
			action = bundle.getInt("ACTION_KEY");
			switch (action) {
			case Constant.Action.PD_DIFFERENCE:
				mIbAdd.setVisibility(View.GONE);
				typeId = "P";
				approveFlag = "1";
				break;
			case Constant.Action.MANY_PD_REPORT:
				mIbAdd.setVisibility(View.GONE);
				typeId = "D";
				approveFlag = "0";
				break;
			case Constant.Action.MISS_PD_REPORT:
				mIbAdd.setVisibility(View.GONE);
				typeId = "L";
				approveFlag = "0";
				break;
			case Constant.Action.PD_DIFFERENCE_DEAL:
				mIbAdd.setVisibility(View.GONE);
				typeId = "C";
				approveFlag = "%";
				break;

			default:
				break;
			}
		}
		queryPdSheetNo();
	}
	
	@Override
	public synchronized void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_add:
			// Grant GrantCreatePD is read from the operator's grant string; see hasGrant.
			if(!hasGrant(Constant.FunctionGrant.GrantCreatePD)) {
				AlertDialogUtils.show(getActivity(), "当前操作员没有盘点号申请权限！");
				return;
			}
			
			// This list is removed before the apply screen is added, and the same select listener
			// is passed on, so a sheet created there reaches the caller that opened this list.
			mBaseFragmentListener.remove(this);
			PdSheetNoApplyFrag pdSheetNoApplyFrag = new PdSheetNoApplyFrag();
			pdSheetNoApplyFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
			pdSheetNoApplyFrag.setOnPdSheetNoSelectlistener(mOnPdSheetNoSelectlistener);
			mBaseFragmentListener.add(pdSheetNoApplyFrag);
			break;

		case R.id.ib_back:
			mBaseFragmentListener.remove(this);
			break;
		}
	}
	
	private void queryPdSheetNo(){
		PdSheetSelRequest temp = new PdSheetSelRequest();
		temp.oper_id = DbDao.getSysParms("OperId");
		temp.branch_no = DbDao.getSysParms("BranchNo");
		temp.approveflag = approveFlag;
		temp.type_id = typeId;
		temp.trans_no = "PD";
		// Size 20 must match the page-size check in mHandler that decides whether more pages may
		// exist.
		temp.Index = currentPage;
		temp.Size = 20;
		
		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		// The callback does not touch the views; it wraps the result in a Message so mHandler
		// applies it to the list and adapter.
		PdActions.shareInstance(getActivity(), new Handler()).pdSheetNoSelAction(temp, (isSuccess, result)->{
			ProgressFragmentUtils.dismiss();
			
			Message message = new Message();
			message.obj = result;
			
			if(!isSuccess){
				message.what = Constant.Msg.QUERY_PD_SHEET_NO_FAILED;
			}else{
				message.what = Constant.Msg.QUERY_PD_SHEET_NO_SUCCESS;
			}
			
			mHandler.sendMessage(message);
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header, so data rows start at 1
		if(masterList != null && masterList.size()>0 && position-1 >= 0 && position-1 < masterList.size()){
			int index = position-1;
			
			Bundle bundle = new Bundle();
			// PdReportFrag receives the action key as well as the sheet, while
			// PdDifferenceDealFrag receives only the sheet.
			switch (action) {
			case Constant.Action.PD_DIFFERENCE:
				bundle.putInt("ACTION_KEY", action);
				bundle.putSerializable("INTENT_DATA_KEY", masterList.get(index));
				
				PdReportFrag pdReportFrag = new PdReportFrag();
				pdReportFrag.setArguments(bundle);
				pdReportFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(pdReportFrag);
				break;
			case Constant.Action.MANY_PD_REPORT:
				bundle.putInt("ACTION_KEY", action);
				bundle.putSerializable("INTENT_DATA_KEY", masterList.get(index));
				
				PdReportFrag pdReportFrag1 = new PdReportFrag();
				pdReportFrag1.setArguments(bundle);
				pdReportFrag1.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(pdReportFrag1);
				break;
			case Constant.Action.MISS_PD_REPORT:
				bundle.putInt("ACTION_KEY", action);
				bundle.putSerializable("INTENT_DATA_KEY", masterList.get(index));
				
				PdReportFrag pdReportFrag2 = new PdReportFrag();
				pdReportFrag2.setArguments(bundle);
				pdReportFrag2.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(pdReportFrag2);
				break;
			case Constant.Action.PD_DIFFERENCE_DEAL:
				bundle.putSerializable("INTENT_DATA_KEY", masterList.get(index));
				
				PdDifferenceDealFrag pdDifferenceDealFrag = new PdDifferenceDealFrag();
				pdDifferenceDealFrag.setArguments(bundle);
				pdDifferenceDealFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(pdDifferenceDealFrag);
				break;
			case -1:
				// opened without an action: hand the selected sheet back to the caller
				if(mOnPdSheetNoSelectlistener != null){
					mOnPdSheetNoSelectlistener.OnPdSheetNoSelect(masterList.get(index));
					// Tapping back runs the ib_back branch of onClick, which removes this fragment
					// once the choice has been delivered.
					mIbBack.performClick();
				}
				break;
				default:
					break;
			}
		}
	}
	
	/**
	 * On success msg.obj is the page's row list; on failure its toString() is shown as the error
	 * text.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.Msg.QUERY_PD_SHEET_NO_SUCCESS:
				onLoad();
				
				List<t_im_check_master> tempList = (List<t_im_check_master>) msg.obj;
				masterList.addAll(tempList);
				pdSheetNoMasterAdapter.notifyDataSetChanged();
				
				mXLvMaster.setPullLoadEnable(true);
				// A short page means the server has nothing more: 20 rows keeps load-more on, but
				// 7 rows turns it off.
				if(tempList.size()<20){
					mXLvMaster.setPullLoadEnable(false);
				}
				break;
			case Constant.Msg.QUERY_PD_SHEET_NO_FAILED:
				onLoad();
				AlertDialogUtils.show(getContext(), msg.obj.toString());
				
				// A failed first page leaves the list empty, while a failed later page keeps the
				// rows already shown and undoes the onLoadMore increment.
				if(currentPage == 1){
					masterList.clear();
					pdSheetNoMasterAdapter.notifyDataSetChanged();
				}else{
					currentPage -= 1;
				}
				break;
			}
		}
	};
	
	/**
	 * index is one-based, so index 3 reads the third character of the grant string, and '1' there
	 * grants the function.
	 */
	private boolean hasGrant(int index) {
		boolean ret = false;
		String s = DbDao.getSysParms("GrantStringValue");
		// A grant string shorter than 20 characters grants nothing.
		if(s.length() >= 20)
			ret = s.substring(index-1, index).equals("1");
		return ret;
	}
	
	private void onLoad() {
		mXLvMaster.stopRefresh();
		mXLvMaster.stopLoadMore();
		mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
	}

	@Override
	public void onRefresh() {
		// Rows are cleared before the reload because the success branch only appends.
		masterList.clear();
		pdSheetNoMasterAdapter.notifyDataSetChanged();
		
		currentPage = 1;
		queryPdSheetNo();
	}

	@Override
	public void onLoadMore() {
		// The counter is advanced before the request goes out, and the failure branch decrements
		// it again.
		currentPage += 1;
		queryPdSheetNo();
	}

	public void setOnPdSheetNoSelectlistener(OnPdSheetNoSelectlistener onPdSheetNoSelectlistener) {
		this.mOnPdSheetNoSelectlistener = onPdSheetNoSelectlistener;
	}
}
