/*
 * Shows one transfer sheet kept in the local database, lets the user edit its branch, lines and
 * memo, and sends save, audit, delete, refresh and print requests through SheetActions and the
 * printer utilities. A subclass supplies transNo through setTransNo, which runs in onCreateView
 * before any view is built. sheetType is a public field that selects the title, the stock column,
 * the memo button and which grant character is checked. The master and detail rows live in DbDao,
 * and most handlers query them again rather than caching them. detailList is the in-memory copy
 * that feeds the adapter and the totals. Child fragments for picking a branch, adding goods and
 * editing a line report back through listener callbacks that rewrite the database and refresh the
 * list.
 */
package com.taltetro.sheet.IM;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.ImSheetDetailAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.BranchInfo;
import com.taltetro.data.SelectMiSheetSingleResponse;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.SheetPrintData;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.frags.BranchSelectFrag;
import com.taltetro.interfaces.OnBranchSelectLitener;
import com.taltetro.interfaces.OnSheetAddGoodsListener;
import com.taltetro.interfaces.OnSheetGoodsModifyListener;
import com.taltetro.interfaces.OnSheetMenuListener;
import com.taltetro.mobilepos.R;
import com.taltetro.printer.PrintFun;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.sheet.SheetAddGoodsFrag;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GuidUtil;
import com.taltetro.util.Loger;
import com.taltetro.util.SheetActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.ScrollableLayout;
import com.taltetro.view.SheetMenuPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调入调出 详情
 */
public abstract class ImSheetDetailBaseFrag extends BaseFragment implements View.OnClickListener,OnSheetAddGoodsListener, AdapterView.OnItemClickListener, OnSheetGoodsModifyListener {

	private String TAG = "ImSheetDetailBaseFrag";
	private ImageButton mIbBack;
	private TextView mTvTitle;

	private TextView mTvSheetNo;
	private TextView mTvDbranch;// 配出门店
	private TextView mTvBranch;// 配入门店

	private TextView mTvAddGoods;

	private ListView mLvSheetGoods;

	private TextView mTvQty;
	private TextView mTvMoney;
	private Button mBtnSave;
	private Button mBtnAudit;
	private Button mBtnDelete;

	private LinearLayout mLayoutTotal;
	private LinearLayout mLayoutAction;

	private ImSheetDetailAdapter mImSheetDetailAdapter;
	/**
	 * Backing list handed to the adapter. initData, refreshData and OnSheetGoodsModifed replace it
	 * by reference, so each new list is passed to setDatas again. The empty case clears the
	 * current list in place instead.
	 */
	private List<t_pm_sheet_detail> detailList = new ArrayList<t_pm_sheet_detail>();
	private ImageView mIvDbranchRight;
	private ImageView mIvBranchRight;
	private LinearLayout mLayoutSendBranch;// 配出门店布局
	private TextView mTvRefresh;

	private SheetMenuPopWindow mSheetMenuPopWindow;
	/**
	 * Read in initialize, so it must be set before the view is created. Only 2 and 3 are handled
	 * in this class; any other value gets no title, no stock column and no approve grant.
	 */
	public int sheetType;
	/**
	 * Branch picked in BranchSelectFrag. When non-null, its branch_no overrides the master's
	 * branch_no for adding goods, saving and approving.
	 */
	private BranchInfo branchInfo = null;

	/**
	 * When non-null, its branch_no overrides master.d_branch_no in the same three places as
	 * branchInfo.
	 */
	private BranchInfo dBranchInfo;

	private ImageButton theMemoImageView;

	/**
	 * Created with the looper of the thread that constructs the fragment, and passed to
	 * SheetActions with every request.
	 */
	private Handler mHanlder = new Handler();

	/**
	 * Filled by the subclass in setTransNo and forwarded to BranchSelectFrag as TRAN_NO_KEY.
	 */
	public String transNo;

	public abstract void setTransNo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_im_sheet_detail, container,
				false);
		// The order matters: transNo is set first, initialize then binds views and the adapter,
		// and initData runs last because it writes into those views and the adapter.
		setTransNo();
		initialize(view);
		initData();

		return view;
	}

	private void initialize(View view) {
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);

		mTvSheetNo = (TextView) view.findViewById(R.id.tv_sheet_no);
		mTvDbranch = (TextView) view.findViewById(R.id.tv_d_branch);
		mTvBranch = (TextView) view.findViewById(R.id.tv_branch);

		mIvDbranchRight = (ImageView) view.findViewById(R.id.iv_d_branch_right);
		mIvBranchRight = (ImageView) view.findViewById(R.id.iv_branch_right);

		mLayoutSendBranch = (LinearLayout) view
				.findViewById(R.id.ll_send_branch);

		mTvAddGoods = (TextView) view.findViewById(R.id.tv_add_goods);
		mLvSheetGoods = (ListView) view.findViewById(R.id.lv_sheet_goods);

		mTvQty = (TextView) view.findViewById(R.id.tv_qty);
		mTvMoney = (TextView) view.findViewById(R.id.tv_money);

		mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		mBtnAudit = (Button) view.findViewById(R.id.btn_audit);

		mLayoutTotal = (LinearLayout) view.findViewById(R.id.ll_total);
		mLayoutAction = (LinearLayout) view.findViewById(R.id.ll_action);
        theMemoImageView = (ImageButton)view.findViewById(R.id.theMemoImageButton);
		ScrollableLayout scrollableLayout = (ScrollableLayout) view
				.findViewById(R.id.scv_scrollableLayout);
		// Hides the totals bar and the action buttons when the layout asks for the bottom views to
		// be hidden, and shows both again on showBottomView.
		scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {

			@Override
			public void showBottomView() {
				mLayoutTotal.setVisibility(View.VISIBLE);
				mLayoutAction.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScroll(int currentY, int maxY) {

			}

			@Override
			public void hideBottomView() {
				mLayoutTotal.setVisibility(View.GONE);
				mLayoutAction.setVisibility(View.GONE);
			}
		});

		mIbBack.setOnClickListener(this);
		mTvRefresh.setOnClickListener(this);

		mLayoutSendBranch.setOnClickListener(this);

		mTvAddGoods.setOnClickListener(this);

		mBtnDelete.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnAudit.setOnClickListener(this);

		mLvSheetGoods.setOnItemClickListener(this);
        theMemoImageView.setOnClickListener(this);
		mImSheetDetailAdapter = new ImSheetDetailAdapter(getContext());
		// Only the type 3 sheet shows stock quantity in each row.
		if (sheetType == 3) {
			mImSheetDetailAdapter.setStockQtyShow(true);
		}
		// The adapter gets the initial empty list, so the ListView has data before initData runs.
		mImSheetDetailAdapter.setDatas(detailList);
		mLvSheetGoods.setAdapter(mImSheetDetailAdapter);
		setTitle();

		// The memo button is shown only when the product feature flag is on and sheetType is 3;
		// otherwise it keeps the visibility set in the layout.
		if(ProductFunction.YHMOBillMemoEnable() && sheetType == 3)
		{
			theMemoImageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Takes the sheet passed as INTENT_DATA_KEY and stamps its master with this device's GUID and
	 * the current operator id. It then writes the master and the lines into the local database,
	 * where every other handler reads them.
	 */
	private void initData() {
		Bundle data = getArguments();
		if (data != null && data.containsKey("INTENT_DATA_KEY")) {
			SelectMiSheetSingleResponse single = (SelectMiSheetSingleResponse) data
					.getSerializable("INTENT_DATA_KEY");

			if (single.master != null) {
				t_pm_sheet_master master = single.master;

				String iPadId = GuidUtil.getGuid(getActivity());
				String operId = DbDao.getSysParms("OperId");

				// This path stores rowStatus 1. Adding goods and picking a branch later set it to
				// 3, and approveImSheet sends a master at 0 or 3 back through saveImSheet(true).
				master.rowStatus = 1;
				master.oper_id = operId;
				master.iPadUid = iPadId;

				master.order_status = "0";
				master.order_man = operId;
				master.confirm_man = operId;

				DbDao.inertPmSheetMaster(master);

				mTvSheetNo.setText(master.sheet_no);
				// The sending-branch text shows branch_no and the receiving text shows
				// d_branch_no. Both must be non-null because trim is called on them.
				mTvDbranch.setText("[" + master.branch_no.trim() + "]"
						+ master.branch_name);
				mTvBranch.setText("[" + master.d_branch_no.trim() + "]"
						+ master.d_branch_name);

			}

			// Lines are stored and shown only when the response has at least one. With none,
			// detailList stays empty and showTotal is not called, so the totals keep their layout
			// text.
			if (single.detailList != null && single.detailList.size() > 0) {
				DbDao.insertPmSheetDetail(single.detailList);
				detailList = single.detailList;
				mImSheetDetailAdapter.setDatas(detailList);
				mImSheetDetailAdapter.notifyDataSetChanged();
				showTotal();
			}

		}

	}

	/**
	 * Type 2 hides the arrow beside the receiving branch and type 3 hides the arrow beside the
	 * sending branch. For type 3 this matches onClick, which ignores ll_send_branch.
	 */
	private void setTitle() {
		switch (sheetType) {
			case 2:
				mTvTitle.setText("配送入库");
				mIvBranchRight.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mIvDbranchRight.setVisibility(View.INVISIBLE);
				mTvTitle.setText("配送出库");
				break;

			default:
				break;
		}
	}

	/**
	 * Reloads the detail rows from the database. It does not redraw the totals, so callers that
	 * change quantities call showTotal after it or reset the totals text themselves.
	 */
	private void refreshData() {
		List<t_pm_sheet_detail> details = DbDao
				.queryPmSheetDetail(getActivity());
		if (details != null && details.size() != 0) {
			detailList = details;
			mImSheetDetailAdapter.setDatas(detailList);
			mImSheetDetailAdapter.notifyDataSetChanged();
		} else {
			// On an empty result the current list is cleared in place, so the adapter, which holds
			// the same reference, shows zero rows.
			detailList.clear();
			mImSheetDetailAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Money is recomputed as valid_price times real_qty, not by summing sub_amt. Example: lines of
	 * 2 at 3.5 and 1.5 at 10 give quantity 3.50 and money 2×3.5 + 1.5×10 = 22.00, each rounded to
	 * two places before formatting.
	 */
	private void showTotal() {
		if (detailList == null || detailList.size() == 0) {
			mTvQty.setText("合计数量：" + "0.00");
			mTvMoney.setText("合计金额：" + "0.00");
			return;
		}

		double totalQty = 0;
		double totalMny = 0;

		for (int i = 0; i < detailList.size(); i++) {
			totalQty = totalQty + detailList.get(i).real_qty;
			totalMny = totalMny + detailList.get(i).valid_price
					* detailList.get(i).real_qty;
		}
		mTvQty.setText("合计数量："
				+ ExtFunc.formatDoubleValue(ExtFunc.round(totalQty, 2)));
		mTvMoney.setText("合计金额："
				+ ExtFunc.formatDoubleValueEx(ExtFunc.round(totalMny, 2)));

	}

	/**
	 * Synchronized on the fragment, so two click handlers never run at the same time.
	 */
	@Override
	public synchronized void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				mBaseFragmentListener.remove(this);
				break;
			case R.id.tv_refresh :
				// The menu pop-up is created once and reused, but its listener is replaced each
				// time it opens.
				if (mSheetMenuPopWindow == null) {
					mSheetMenuPopWindow = new SheetMenuPopWindow(getActivity());
				}
				mSheetMenuPopWindow.setOnSheetMenuListener(new OnSheetMenuListener() {
					@Override
					public void onRefresh() {
						selectImSheetSingle();
						mSheetMenuPopWindow.dismiss();
					}
					@Override
					public void onPrint() {
						mSheetMenuPopWindow.dismiss();
						t_pm_sheet_master master = DbDao
								.queryPmSheetMaster(getActivity());
						// Printing needs a stored sheet. A missing master, rowStatus 3 or an empty
						// sheet_no produces a prompt to save or audit first.
						if (master == null || master.rowStatus == 3 ||
								TextUtils.isEmpty(master.sheet_no)) {
							SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
							dialog.setTitleText("温馨提示").setContentText("打印前请保存或审核单据").show();
							return;
						}

						printSheet();

					}
				});
				mSheetMenuPopWindow.showPopWindow(mTvRefresh);
				break;
			case R.id.btn_delete:
				delImSheet();
				break;
			case R.id.btn_audit :
				// Auditing asks for confirmation, then runs a save with isAuditSheet true; a
				// successful save continues into approveImSheet.
				SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
				dialog.setTitleText("审核单据?")
						.setCancelText("取消")
						.setConfirmText("确定")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								dialog.dismiss();
								saveImSheet(true);
							}
						})
						.show();
				break;
			case R.id.btn_save:
				saveImSheet(false);
				break;
			case R.id.ll_send_branch:
				final t_pm_sheet_master master = DbDao
						.queryPmSheetMaster(getActivity());
				// An approve_flag of "1" marks an approved sheet; approve_flag must be non-null
				// because trim is called on it.
				if (master != null && master.approve_flag.trim().equals("1")) {
					AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
					return;
				}

				// Type 3 keeps its sending branch. This check comes after the approval guard, so
				// an approved type 3 sheet still shows the approval message.
				if (sheetType == 3) {
					return;
				}

				// The branch picker receives branch type "P" together with transNo.
				BranchSelectFrag branchSelectFrag = new BranchSelectFrag();
				Bundle data = new Bundle();
				data.putString("TRAN_NO_KEY", transNo);
				data.putString("BRANCH_TYPE_KEY", "P");
				branchSelectFrag.setArguments(data);
				branchSelectFrag
						.setOnBranchSelectLitener(new OnBranchSelectLitener() {
							@Override
							public void onBranchSelect(BranchInfo branchInfo) {
								// The choice is kept in branchInfo, and the master captured at
								// click time is written back with rowStatus 3. As a result, a
								// later approve saves the sheet first.
								ImSheetDetailBaseFrag.this.branchInfo = branchInfo;

								mTvDbranch.setText("[" + branchInfo.branch_no.trim() + "]" +
										branchInfo.branch_name);

								if (master != null) {
									master.rowStatus = 3;
									DbDao.updatePmSheetMaster(master);
								}

							}
						});
				branchSelectFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(branchSelectFrag);
				break;
			// The memo lives in master.other1 and is edited in an input dialog capped at 255
			// characters. Without a master the dialog still opens, but the entered text is
			// dropped.
			case R.id.theMemoImageButton:{
				t_pm_sheet_master master2 = DbDao
						.queryPmSheetMaster(getActivity());
				if (master2 != null && master2.approve_flag.trim().equals("1")) {
					AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
					return;
				}
				String contentText = "";
				if(master2 != null&& !TextUtils.isEmpty(master2.other1))
				{
					contentText = master2.other1;
				}
				AlertDialogUtils.showInputDialogWithTextWatcher(getActivity(), "备注", contentText, 255, (cancel, inputText) -> {
					if(!cancel && master2 != null)
					{
						master2.other1 = inputText;
						DbDao.updatePmSheetMaster(master2);
					}
				});
			}
				break;
			case R.id.tv_add_goods :
				t_pm_sheet_master sheetMaster = DbDao.queryPmSheetMaster(getActivity());
				if(sheetMaster == null)
				{
					AlertDialogUtils.show(getActivity(), "当前单据已被删除，不允许添加商品！");
					return;
				}

				if(sheetMaster.approve_flag.trim().equals("1"))
				{
					AlertDialogUtils.show(getActivity(), "该单据已审核，不允许添加商品！");
					return;
				}
				SheetAddGoodsFrag frag = new SheetAddGoodsFrag();
				Bundle bundle = new Bundle();
				bundle.putInt("SHEET_TYPE_KEY", sheetType);
				// The branch numbers given to the goods picker come from the master unless the
				// user picked a branch during this session.
				String sheetBranchNo = sheetMaster.branch_no;
				String sheetDbranchNo = sheetMaster.d_branch_no;

				if (branchInfo != null) {
					sheetBranchNo = branchInfo.branch_no;
				}
				if (dBranchInfo != null) {
					sheetDbranchNo = dBranchInfo.branch_no;
				}

				bundle.putString("SHEET_BRANCH_NO_KEY", sheetBranchNo);
				bundle.putString("SHEET_D_BRANCH_NO_KEY", sheetDbranchNo);
				frag.setArguments(bundle);
				frag.setmOnSheetAddGoodsListener(this);
				frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
				mBaseFragmentListener.add(frag);
				break;


		}
	}

	/**
	 * Rejects clicks past the end of the list, a deleted master and an approved sheet. It then
	 * opens ImSheetGoodsDetailFrag with the chosen line, and edits come back through
	 * OnSheetGoodsModifed.
	 */
	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (detailList == null || detailList.size() <= 0) {
			return;
		}
		if (position >= detailList.size()) {
			return;
		}
		t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
		if (master == null) {
			AlertDialogUtils.show(getActivity(), "该单据已被删除！");
			return;
		}

		if (master.approve_flag.trim().equals("1")) {
			AlertDialogUtils.show(getActivity(), "该单据已审核，不能编辑！");
			return;
		}

		t_pm_sheet_detail detail = detailList.get(position);

		ImSheetGoodsDetailFrag detailFrag = new ImSheetGoodsDetailFrag();
		Bundle data = new Bundle();
		data.putInt("SHEET_TYPE_KEY", sheetType);
		data.putSerializable("INTENT_DATA_KEY", detail);
		detailFrag.setArguments(data);

		detailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
		detailFrag.setOnSheetGoodsModifyListener(this);
		mBaseFragmentListener.add(detailFrag);
	}

	/**
	 * Merges a picked item into the sheet. A stored line with the same item_no is replaced by a
	 * new one whose real_qty is the sum of the old and the picked quantities.
	 */
	@Override
	public void onAddGoods(SheetGoodItemInfo sheetGoodItemInfo) {
		if(sheetGoodItemInfo == null)
		{
			return;
		}

		t_pm_sheet_detail oldDetail = DbDao.queryPmSheetDetail(sheetGoodItemInfo.item_no);
		//保存
		t_pm_sheet_detail sheetDetail = new t_pm_sheet_detail();
		sheetDetail.item_clsno = sheetGoodItemInfo.item_clsno;
		sheetDetail.item_name = sheetGoodItemInfo.item_name;
		sheetDetail.item_no = sheetGoodItemInfo.item_no;
		sheetDetail.item_subno = sheetGoodItemInfo.item_subno;
		sheetDetail.item_size = sheetGoodItemInfo.item_size;
		sheetDetail.valid_price = sheetGoodItemInfo.valid_price;
		sheetDetail.stock_qty = sheetGoodItemInfo.stock_qty;
		sheetDetail.unit_no = sheetGoodItemInfo.unit_no;
		sheetDetail.item_stock = sheetGoodItemInfo.item_stock;
		// Example: 4 already on the sheet plus 6 picked gives real_qty 10.
		sheetDetail.real_qty = sheetGoodItemInfo.real_qty + (oldDetail == null ? 0 : oldDetail.real_qty);
		sheetDetail.purchase_spec = sheetGoodItemInfo.purchase_spec;
		// large_qty is real_qty in purchase units, for example 10 / 4 = 2.5. It stays unset when
		// purchase_spec is zero or negative, which avoids a division by zero.
		if (sheetGoodItemInfo.purchase_spec > 0) {
			sheetDetail.large_qty = ExtFunc.round(sheetDetail.real_qty / sheetGoodItemInfo.purchase_spec, 2);
		}

		// sub_amt uses the merged quantity, for example 10 × 2.35 = 23.50.
		sheetDetail.sub_amt = ExtFunc.round(sheetDetail.valid_price * sheetDetail.real_qty, 2);

		// The old row is deleted before the new one is inserted, so the sheet never holds both the
		// old row and the merged row.
		if(oldDetail != null) {
			DbDao.deletePmSheetDetail(oldDetail.item_no);
		}

		DbDao.insertPmSheetDetail(sheetDetail);

		refreshData();
		showTotal();

		// Setting rowStatus 3 makes approveImSheet save the sheet again before approving it.
		t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
		if(master != null)
		{
			master.rowStatus = 3;
			DbDao.updatePmSheetMaster(master);
		}

	}



	/**
	 * Runs after the line editor changes the database. It does the same reload as refreshData,
	 * then redraws the totals.
	 */
	@Override
	public void OnSheetGoodsModifed() {
		List<t_pm_sheet_detail> details = DbDao
				.queryPmSheetDetail(getActivity());
		if (details != null && details.size() > 0) {
			detailList = details;
			mImSheetDetailAdapter.setDatas(detailList);
			mImSheetDetailAdapter.notifyDataSetChanged();
		} else {
			detailList.clear();
			mImSheetDetailAdapter.notifyDataSetChanged();
		}
		showTotal();

	}

	/**
	 * Builds the save request from the database lines: it sums sub_amt into master.sheet_amt,
	 * serialises each line to JSON in order, applies any branch overrides and posts the result.
	 * With isAuditSheet true, the server reply is not shown and a successful save continues into
	 * approveImSheet. With false, the reply text is always shown.
	 */
	private void saveImSheet(final boolean isAuditSheet) {
		SheetSaveRequest request = new SheetSaveRequest();

		List<t_pm_sheet_detail> details = DbDao
				.queryPmSheetDetail(getActivity());
		JSONArray arr = new JSONArray();
		double sumAmt=0;
		JSONObject json = null;
		if (details != null && details.size() != 0) {
			for (int i = 0; i < details.size(); i++) {
				sumAmt += details.get(i).sub_amt;
				json = details.get(i).toJson();
				try {
					// A line that fails to serialise is only logged, and the loop moves on to the
					// next line.
					arr.put(i, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			request.detail = arr;
			// Whenever lines exist, the master is expected to be present here.
			t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
			// Example: sub_amt values 23.50 and 7.10 give a sheet_amt of 30.60.
			master.sheet_amt = ExtFunc.round(sumAmt, 2);

			// sheet_amt is set before this check, but only on the in-memory object, so an approved
			// sheet stays unchanged in the database.
			if (master.approve_flag.trim().equals("1")) {
				AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
				return;
			}

			if (dBranchInfo != null) {
				master.d_branch_no = dBranchInfo.branch_no;
			}

			if (branchInfo != null) {
				master.branch_no = branchInfo.branch_no;
			}

			request.master = master.toJson();
			request.iPadUid = master.iPadUid;
			request.sheet_no = master.sheet_no;

			request.sheetType = sheetType;

			ProgressFragmentUtils.show(getActivity(), "请稍后...");
			SheetActions.shareInstance(getActivity(), mHanlder)
			.saveSheet(request, new SheetActions.GeneralQueryListener() {
				@Override
				public void onComplete(boolean success, Object data) {
					ProgressFragmentUtils.dismiss();

					if (success && isAuditSheet) {
						approveImSheet();
					}
					if(!isAuditSheet)
					{
						AlertDialogUtils.show(getActivity(), data.toString());
					}
				}
			});

		} else {
			// An empty sheet is refused before any request is sent.
			AlertDialogUtils.show(getActivity(), "请添加商品！");
		}
	}

	/**
	 * Checks the operator's grant first. It then either re-saves a changed sheet or validates the
	 * lines and posts the approve request.
	 */
	private void approveImSheet() {
		if (!checkApproveGrant()) {
			AlertDialogUtils.show(getActivity(), "当前操作员没有审核权限！");
			return;
		}
		t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());

		if (master == null) {
			AlertDialogUtils.show(getActivity(), "当前没有可审核的单据！");
			return;
		}

		if (master.approve_flag.equals("1")) {
			AlertDialogUtils.show(getActivity(), "该单据已审核！");
		} else {
			// A master at rowStatus 0 or 3 goes back through saveImSheet(true), and a successful
			// save calls this method again.
			if (master.rowStatus == 0
					|| master.rowStatus == 3) {
				saveImSheet(true);
				return;
			}

			// These checks run on detailList, the in-memory copy. The database lines are checked
			// again below, before the request is built.
			if (detailList.size() == 0) {
				Toast.makeText(getActivity(), "当前无商品记录不能审核", Toast.LENGTH_SHORT).show();
				return;
			}

			// The first line with real_qty at zero or below stops approval, scrolls to that row
			// and names it by its one-based number; for example, index 2 is reported as row 3.
			for (int i = 0; i < detailList.size(); i++) {
				if (detailList.get(i).real_qty <= 0) {
					mLvSheetGoods.smoothScrollToPosition(i);
					Toast.makeText(getActivity(),
							"第" + String.valueOf(i + 1) + "行商品数量不能为0！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (dBranchInfo != null) {
				master.d_branch_no = dBranchInfo.branch_no;
			}

			if (branchInfo != null) {
				master.branch_no = branchInfo.branch_no;
			}

			List<t_pm_sheet_detail> details = DbDao
					.queryPmSheetDetail(getActivity());
			if (details == null || details.size() == 0) {
				AlertDialogUtils.show(getActivity(), "请添加商品");
				return;
			}

			// Before approval the master is stamped again with this device's GUID and the current
			// operator, in the same way initData does.
			String iPadId = GuidUtil.getGuid(getActivity());
			String operId = DbDao.getSysParms("OperId");

			master.oper_id = operId;
			master.iPadUid = iPadId;

			master.order_status = "0";
			master.order_man = operId;
			master.confirm_man = operId;

			SheetSaveRequest request = new SheetSaveRequest();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < details.size(); i++) {
				JSONObject json = details.get(i).toJson();
				try {
					arr.put(i, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			request.detail = arr;
			request.master = master.toJson();
			request.sheet_no = master.sheet_no;

			request.sheetType = sheetType;


			ProgressFragmentUtils.show(getActivity(), "请稍后...");
			SheetActions.shareInstance(getActivity(), mHanlder)
					.approveSheet(request, new SheetActions.GeneralQueryListener() {
						// The reply is shown whether or not approval succeeded, and the lines are
						// then reloaded.
						@Override
						public void onComplete(boolean success, Object data) {
							ProgressFragmentUtils.dismiss();
							AlertDialogUtils.show(getActivity(),
									data.toString());
							refreshData();

						}
					});
		}

	}

	/**
	 * Refuses to delete when there is no master, no sheet_no or an approved sheet. After the user
	 * confirms, it asks the server to delete the sheet by sheet_no and sheetType.
	 */
	private void delImSheet() {
		final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());

		if (master == null) {
			AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
			return;
		}

		if (TextUtils.isEmpty(master.sheet_no)) {
			AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
			return;
		}

		if (master.approve_flag.trim().equals("1")) {
			AlertDialogUtils.show(getActivity(), "该单据已审核，不能删除！");
			return;
		}
		AlertDialogUtils.show(getActivity(), "提示", "确定要删除？", "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProgressFragmentUtils.show(getActivity(), "请稍后...");
				SheetActions
						.shareInstance(getActivity(), mHanlder)
						.delSheet(master.sheet_no,sheetType, new SheetActions.GeneralQueryListener() {
							@Override
							public void onComplete(boolean success, Object data) {
								ProgressFragmentUtils.dismiss();
								// The local sheet and its lines are dropped only when the server
								// delete succeeded.
								if (!success) {
									AlertDialogUtils.show(getActivity(), data.toString());
									return;
								}
								// deletePmSheet clears the local master and lines. The totals text
								// is reset by hand because refreshData does not redraw it.
								DbDao.deletePmSheet();
								refreshData();
								mTvSheetNo.setText("");
								mTvQty.setText("合计数量：0.00");
								mTvMoney.setText("合计金额：0.00");
								AlertDialogUtils.show(getActivity(), data.toString());
							}
						});
			}
		}, "取消", null);

	}

	/**
	 * Fetches the sheet again by sheet_no and branch_no. On failure, the local copy is removed and
	 * the view is cleared as after a delete. On success, the header is redrawn from the master
	 * queried again from the database, which must be non-null at that point.
	 */
	private void selectImSheetSingle() {
		t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
		if (master == null) {
			AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
			return;
		}
		SheetSelRequestSingle request = new SheetSelRequestSingle();
		request.sheet_no = master.sheet_no;
		request.branch_no = master.branch_no;
		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		SheetActions.shareInstance(getActivity(), mHanlder)
				.selectImSheetSingle(request, new SheetActions.GeneralQueryListener() {
					@Override
					public void onComplete(boolean success, Object data) {
						ProgressFragmentUtils.dismiss();

						if (!success) {
							DbDao.deletePmSheet();
							refreshData();
							mTvSheetNo.setText("");
							mTvQty.setText("合计数量：0.00");
							mTvMoney.setText("合计金额：0.00");
							AlertDialogUtils.show(getActivity(), data.toString());
							return;
						}

						t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
						mTvSheetNo.setText(master.sheet_no);
						mTvDbranch.setText("[" + master.branch_no.trim() + "]"
								+ master.branch_name);
						mTvBranch.setText("[" + master.d_branch_no.trim() + "]"
								+ master.d_branch_name);

						refreshData();
						showTotal();
					}
				});
	}

	/**
	 * Reads the operator's grant string; a string shorter than 16 characters grants nothing, and
	 * the string must be non-null. Type 2 needs "1" at index 3, type 3 needs "1" at index 5, and
	 * any other type gets false. Example: a string with "1" at index 3 and "0" at index 5 allows
	 * approving only type 2.
	 */
	private boolean checkApproveGrant()
	{
		//当前操作员的审核权限
		boolean ret = false;
		String stringValue = DbDao.getSysParms("GrantStringValue");
		Loger.e(TAG, "stringValue = " + stringValue);

		if(stringValue.length() >= 16)
		{
			switch (sheetType) {
				case 2:
					ret = stringValue.substring(3, 4).equals("1");
					break;

				case 3:
					ret = stringValue.substring(5, 6).equals("1");
					break;
				default:
					break;
			}
		}

		return ret;
	}


	/**
	 * Initialises the printer through the host activity's device service, so the host must be a
	 * BaseActivity. Once the printer is ready, it reads the master and lines fresh from the
	 * database and passes them to printFun.printSheet. Exceptions thrown while printing are only
	 * logged.
	 */
	private void printSheet(){

		ProgressFragmentUtils.show(getActivity(), "请稍后...");
		// Each print creates a new Handler rather than using mHanlder.
		PrinterUtils.initPrinter(getActivity(), new Handler(), ((BaseActivity)getActivity()).getAidlDeviceService(),new PrinterUtils.CompleteBlock() {
			@Override
			public void didComplete(boolean success, PrintFun printFun, String errorInfo) {
				ProgressFragmentUtils.dismiss();
				if(!success){
					AlertDialogUtils.show(ImSheetDetailBaseFrag.this.getActivity(), "当前打印机不可用！");
					return;
				}

				try {

					if(printFun == null){
						AlertDialogUtils.show(ImSheetDetailBaseFrag.this.getActivity(), "当前打印机不可用！");
						return;
					}

					SheetPrintData sheetPrintData = new SheetPrintData();

					t_pm_sheet_master master = DbDao.queryPmSheetMaster(ImSheetDetailBaseFrag.this.getActivity());
					if(master == null){
						AlertDialogUtils.show(ImSheetDetailBaseFrag.this.getActivity(), "当前没有可打印的单据！");
						return;
					}

					List<t_pm_sheet_detail> details = DbDao.queryPmSheetDetail(ImSheetDetailBaseFrag.this.getActivity());
					if (details == null || details.size() == 0) {
						AlertDialogUtils.show(ImSheetDetailBaseFrag.this.getActivity(), "当前单据没有可打印的商品！");
						return;
					}

					sheetPrintData.master = master;
					sheetPrintData.details = details;

					printFun.printSheet(sheetPrintData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
