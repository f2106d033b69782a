/*
 * Shows a paged, filterable list of sheets for sheet type 1, 7 or 8, with the type set through the
 * public sheetType field and the transaction code set by the subclass's setTransNo. The query
 * button, a change of audit filter and pull-to-refresh each reset to page 1. Load-more advances
 * currentPage. selectPmSheet builds the request from the date range, sheet number and audit
 * filter. Its callback posts the result to mHandler, which either replaces masterList or appends
 * to it and refreshes the adapter. Tapping a row fetches that single sheet and opens the matching
 * detail fragment, and the add button opens the matching create fragment.
 */
package com.taltetro.sheet.PM;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.adapter.PmSheetMasterAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SelectYhSheetSingleResponse;
import com.taltetro.data.SheetSelRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.PI.PiSheetCreateFrag;
import com.taltetro.sheet.PI.PiSheetDetailFrag;
import com.taltetro.sheet.PO.PoSheetCreateFrag;
import com.taltetro.sheet.PO.PoSheetDetailFrag;
import com.taltetro.sheet.YH.YhSheetCreateFrag;
import com.taltetro.sheet.YH.YhSheetDetailFrag;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.SheetActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;
import com.taltetro.view.XListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *要货单、采购订单和采购入库单列表
 */
public abstract class PmSheetBaseFrag extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener,RadioGroup.OnCheckedChangeListener{
	private String TAG = "PmSheetBaseFrag";
	/**
	 * Selects the title, the detail fragment and the create fragment (1, 7 or 8); it must be set
	 * before onCreateView because initialize hands it to the adapter; other values leave the title
	 * unchanged and make add and detail do nothing.
	 */
	public int sheetType;
	/**
	 * Sent as request.TransNo on every list query; filled in by the subclass's setTransNo.
	 */
	public String transNo;
	private ImageButton mIbBack;
	private TextView mTvTitle;
	// 查询单据
	private TextView mTvQuerySheet;
	// 单号
	private EditText mEtSheetNo;
	// 查询制单日期内的
	private EditText mEtStartTime;
	private EditText mEtEndTime;
	// 审核情况
	private RadioGroup mRgAudit;
	// 未审核
	private RadioButton mRbNotAudited;
	// 已审核
	private RadioButton mRbAudited;
	// 全部
	private RadioButton mRbAll;
	// 新增单据
	private TextView mTvAddSheet;
	// 单据列表对象mXLvMaster的适配器
	private PmSheetMasterAdapter mPmSheetMasterAdapter;
	private XListView mXLvMaster;
	// 单据列表数据
	private List<t_pm_sheet_master> masterList=new ArrayList<t_pm_sheet_master>();
	// 当前页码
	private int currentPage=1;
	//时间选择对话框
	private DateTimePickerDlg mDateTimePickerDlg;
	/**
	 * Called from onCreateView before initialize, so implementations are expected to assign
	 * transNo there.
	 */
	public abstract void setTransNo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_pm_sheet_base, container,
				false);
		//初始化transno变量
		setTransNo();
		//初始化控件
		initialize(view);
		return view;
	}

	private void initialize(View view) {
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		//抬头 
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		//查询
		mTvQuerySheet = (TextView) view.findViewById(R.id.tv_query_sheet);
		//单号
		mEtSheetNo = (EditText) view.findViewById(R.id.et_sheet_no);
		//开始时间 结束时间
		mEtStartTime = (EditText) view.findViewById(R.id.et_start_time);
		mEtEndTime = (EditText) view.findViewById(R.id.et_end_time);
		mRgAudit = (RadioGroup) view.findViewById(R.id.rg_audit);
		mRbNotAudited = (RadioButton) view.findViewById(R.id.rb_not_audited);
		mRbAudited = (RadioButton) view.findViewById(R.id.rb_audited);
		mRbAll = (RadioButton) view.findViewById(R.id.rb_all);
		mTvAddSheet = (TextView) view.findViewById(R.id.tv_add_sheet);
		mXLvMaster=(XListView) view.findViewById(R.id.xlv_master);
		//设置xlistview上拉加载
		mXLvMaster.setPullLoadEnable(false);
		mXLvMaster.setXListViewListener(this);
		//radio点击
		mRgAudit.setOnCheckedChangeListener(this);
		//时间输入框不弹出软键盘
		hideKeyBoard(mEtStartTime);
		hideKeyBoard(mEtEndTime);


		mIbBack.setOnClickListener(this);
		mTvQuerySheet.setOnClickListener(this);
		mTvAddSheet.setOnClickListener(this);
		mEtStartTime.setOnTouchListener(this);
		mEtEndTime.setOnTouchListener(this);
		mXLvMaster.setOnItemClickListener(this);
		//初始化时间对话框
		mDateTimePickerDlg = new DateTimePickerDlg(getActivity(),DateTimePickerDlg.sdf1);



		//设置lis默认时间
		String Day=DateUtil.getToday();
		// The fields default to today from 08:00 to 23:59; selectPmSheet later parses both fields
		// with the pattern yyyy-MM-dd HH:mm.
		String begtime = Day+" 08:00";
		String endtime = Day+" 23:59";
		mEtStartTime.setText(begtime);
		mEtEndTime.setText(endtime);
		mPmSheetMasterAdapter = new PmSheetMasterAdapter(getContext(), sheetType);
		// The adapter is given the current list instance; because the handler may swap masterList
		// for a new list on page 1, it calls setDatas again each time.
		mPmSheetMasterAdapter.setDatas(masterList);
		mXLvMaster.setAdapter(mPmSheetMasterAdapter);

		//设置标题
		setTitle();


	}
	private void setTitle() {
		// Any other sheetType leaves the title as it is in the layout.
		switch (sheetType) {
			case 1:
				mTvTitle.setText("要货单");
				break;
			case 7:
				mTvTitle.setText("采购订单");
				break;
			case 8:
				mTvTitle.setText("采购入库单");
				break;
		}

	}
	@Override
	public synchronized void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_back:
				mBaseFragmentListener.remove(this);
				break;
			case R.id.tv_add_sheet:
				addSheetAction();
				break;
			case R.id.tv_query_sheet:
				// Restarting from page 1 makes the handler replace the shown rows instead of
				// appending to them.
				currentPage=1;
				selectPmSheet();
				break;
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Acting only on ACTION_UP opens the picker once per tap; returning false still lets the
		// EditText handle the touch itself.
		if(event.getAction()==MotionEvent.ACTION_UP) {
			switch (view.getId()) {
				case R.id.et_start_time:
					setTime(mEtStartTime);
					break;
				case R.id.et_end_time:
					setTime(mEtEndTime);
					break;
			}
		}
		return false;
	}
	//设置时间
	private void setTime(final EditText et) {
		// 开启时间选择对话框
		mDateTimePickerDlg
				.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
					@Override
					public void onDateTimeChanged(String datetime) {
						if (et != null)
							et.setText(datetime);
					}

				});
		// One dialog is shared by both fields; its listener is replaced on each call, so the
		// picked value goes to the field tapped last.
		mDateTimePickerDlg.show();
	}
	//查询
	private void selectPmSheet() {

		String startTime = mEtStartTime.getText().toString();
		String endTime = mEtEndTime.getText().toString();
		//对时间进行判断
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A result of 1 is treated as start after end and rejected; equal times go through.
		int result=DateUtil.compareDate(sdf,startTime,endTime);
		if(result==1){
			AlertDialogUtils.show(getActivity(),"开始时间不能比结束时间大！");
			onLoad();
			// Undoes the increment made by onLoadMore so the next load-more asks for the same page
			// again; page 1 stays 1.
			if(currentPage>1){
				currentPage--;
			}
			return;
		}
		//设置查询参数
		SheetSelRequest request=new SheetSelRequest();
		request.begintime=startTime;
		request.endtime=endTime;
		request.sheet_no=mEtSheetNo.getText().toString();
		request.oper_id= DbDao.getSysParms("OperId");
		request.branch_no="";
		request.d_branch_no="";
		//审核状态，全部时为null
		String flag=null;
		// The flag is "0" for not audited, "1" for audited, and null when "all" or no button is
		// checked.
		if(mRbNotAudited.isChecked()){
			flag="0";
		}else if(mRbAudited.isChecked()){
			flag="1";
		}else if(mRbAll.isChecked()){
		}
		request.approveFalg=flag;
		//单据交易类型
		request.TransNo=transNo;
		request.DataGrantBranch="";
		// Index is the 1-based page number; Size 20 matches the handler's fewer-than-20 test for
		// the last page.
		request.Index=currentPage;
		request.Size=20;
		//单据类型
		request.sheetType=sheetType;
		//查询
		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		// The result is not applied here; it is posted to mHandler. SELECT_PM_SHEET_SUCCESS
		// carries the row list and SELECT_PM_SHEET_FAILED carries the failure text. On failure,
		// data is expected to be non-null because toString() is called on it.
		SheetActions.shareInstance(getActivity(), mHandler).selectSheet(request,
				new SheetActions.GeneralQueryListener() {
					@Override
					public void onComplete(boolean success, Object data) {
						ProgressFragmentUtils.dismiss();

						// The UI is not touched in this callback; the message carries the result
						// to mHandler, whose handleMessage updates the list and adapter.
						Message msg = new Message();
						if(!success) {
							msg.what = Constant.Msg.SELECT_PM_SHEET_FAILED;
							msg.obj=data.toString();
						}else{
							List<t_pm_sheet_master> resultList = (List<t_pm_sheet_master>) data;
							msg.what = Constant.Msg.SELECT_PM_SHEET_SUCCESS;
							msg.obj=resultList;
						}
						mHandler.sendMessage(msg);
					}
				});
	}
	//查询单个
	private void selectPmSheetSingle(t_pm_sheet_master master) {
		// The single sheet is looked up by the tapped row's sheet number and branch number.
		SheetSelRequestSingle request=new SheetSelRequestSingle();
		request.sheet_no=master.sheet_no;
		request.branch_no=master.branch_no;
		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		SheetActions.shareInstance(getActivity(), mHandler).selectPmSheetSingle(request,
				new SheetActions.GeneralQueryListener() {
					@Override
					public void onComplete(boolean success, Object data) {
						// Unlike the list query, this result is handled directly in the callback:
						// on failure it shows the message and stays on the list.
						ProgressFragmentUtils.dismiss();
						if(!success){
							AlertDialogUtils.show(getActivity(), data.toString());
							return;
						}
						//返回单据详情
						SelectYhSheetSingleResponse model = (SelectYhSheetSingleResponse) data;
						//跳转到详情
						toDetailAction(model);

					}
				});
	}
	//跳转到详情
	private void toDetailAction(SelectYhSheetSingleResponse model) {
		//传递数据
		Bundle bundle= new Bundle();
		// The detail fragments read the model back under this same key.
		bundle.putSerializable("INTENT_DATA_KEY", model);
		// Each case connects the new fragment to the base activity before adding it, so the
		// fragment can add and remove fragments itself.
		switch (sheetType){
			case 1:
				YhSheetDetailFrag yhSheetDetailFrag=new YhSheetDetailFrag();
				yhSheetDetailFrag.setArguments(bundle);
				yhSheetDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(yhSheetDetailFrag);
				break;
			case 7:
				PoSheetDetailFrag poSheetDetailFrag=new PoSheetDetailFrag();
				poSheetDetailFrag.setArguments(bundle);
				poSheetDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(poSheetDetailFrag);
				break;
			case 8:
				PiSheetDetailFrag piSheetDetailFrag=new PiSheetDetailFrag();
				piSheetDetailFrag.setArguments(bundle);
				piSheetDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(piSheetDetailFrag);
				break;
		}


	}

	//跳转到新增 要货单、采购订单、采购入库单
	private void addSheetAction() {
		// Uses the same type mapping as setTitle; any other sheetType opens nothing.
		switch (sheetType){
			case 1:
				YhSheetCreateFrag yhSheetCreateFrag=new YhSheetCreateFrag();
				yhSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(yhSheetCreateFrag);
				break;
			case 7:
				PoSheetCreateFrag poSheetCreateFrag=new PoSheetCreateFrag();
				poSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(poSheetCreateFrag);
				break;
			case 8:
				PiSheetCreateFrag piSheetCreateFrag=new PiSheetCreateFrag();
				piSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(piSheetCreateFrag);
				break;
		}
	}

	private void hideKeyBoard(EditText et){
		// On API 10 and below the input type is cleared. On newer APIs the window's soft input is
		// hidden and setShowSoftInputOnFocus(false) is called through reflection. Reflection
		// exceptions are only printed, so the field still works.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			et.setInputType(InputType.TYPE_NULL);
		} else {
			// This mode applies to the whole window, not only to this field.
			this.getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<?> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(et, false);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(masterList!=null&&masterList.size()>0){
			// 列表首行为下拉刷新头
			position=position-1;
			// Positions past the data are dropped; with 20 rows, a tap on position 21 becomes 20,
			// fails 20 < 20, and is ignored.
			if(position<masterList.size()){
				selectPmSheetSingle(masterList.get(position));
			}
		}

	}


	/**
	 * SELECT_PM_SHEET_SUCCESS delivers a page of rows and SELECT_PM_SHEET_FAILED delivers a
	 * failure message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constant.Msg.SELECT_PM_SHEET_SUCCESS:
					onLoad();
					List<t_pm_sheet_master> resultList = (List<t_pm_sheet_master>) msg.obj;

					// Page 1 takes the result list itself as masterList; later pages append into
					// that list.
					if(currentPage==1){
						masterList=resultList;
					}else{
						masterList.addAll(resultList);
					}
					mPmSheetMasterAdapter.setDatas(masterList);
					mPmSheetMasterAdapter.notifyDataSetChanged();
					// Load-more is enabled and then turned off again for a short page: 20 rows
					// allow another page, while 13 rows mark the last one.
					mXLvMaster.setPullLoadEnable(true);
					if(resultList.size()<20){
						mXLvMaster.setPullLoadEnable(false);
					}
					break;
				// Any failure empties the shown list, whichever page was being asked for, so the next
				// load-more starts again from page 1.
				case Constant.Msg.SELECT_PM_SHEET_FAILED:
					AlertDialogUtils.show(getContext(), msg.obj.toString());
					onLoad();
					currentPage=0;
					if(masterList!=null){
						masterList.clear();
						mPmSheetMasterAdapter.setDatas(masterList);
						mPmSheetMasterAdapter.notifyDataSetChanged();
					}

					break;
			}
		};
	};
	/**
	 * Ends both the refresh and load-more indicators and stamps the refresh time; it runs on
	 * success, on failure and on a rejected date range.
	 */
	private void onLoad() {
		mXLvMaster.stopRefresh();
		mXLvMaster.stopLoadMore();
		mXLvMaster.setRefreshTime(DateUtil.getTodayTime());
	}
	@Override
	public void onRefresh() {
		// The rows are cleared at once so stale data disappears while page 1 loads.
		masterList.clear();
		mPmSheetMasterAdapter.notifyDataSetChanged();
		currentPage=1;
		selectPmSheet();

	}
	@Override
	public void onLoadMore() {
		// Because currentPage is now above 1, a successful response is appended to the current
		// rows.
		currentPage++;
		selectPmSheet();

	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Changing the audit filter reruns the query from page 1.
		currentPage=1;
		selectPmSheet();

	}
}
