/*
 * Runs the on-screen editor for one purchase-side sheet: a requisition (type 1), a purchase order
 * (type 7) or a purchase receipt (type 8). The sheet is held as one master row plus detail rows in
 * the local database through DbDao. Creating the view wipes that local sheet and inserts a fresh
 * master. After that, the branch, supplier, goods, memo and introduced-sheet pickers each write
 * into the stored master and mark it edited with rowStatus 3. Save, approve, delete, terminate and
 * refresh send the local rows through SheetActions and redraw the screen from the store when their
 * callbacks return. A subclass provides transNo through setTransNo, and sheetType decides titles,
 * labels, required selections and grant checks.
 */
package com.taltetro.sheet.PM;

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

import com.taltetro.adapter.PmSheetDetailAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.BranchInfo;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.SheetPrintData;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.SupcustInfo;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.frags.BranchSelectFrag;
import com.taltetro.frags.QuerySupcustFrag;
import com.taltetro.interfaces.OnBranchSelectLitener;
import com.taltetro.interfaces.OnInstroduceSheetListener;
import com.taltetro.interfaces.OnSheetAddGoodsListener;
import com.taltetro.interfaces.OnSheetMenuListener;
import com.taltetro.interfaces.OnSupcustSelectListener;
import com.taltetro.mobilepos.ApplicationContext;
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

/**
 * Abstract base for the sheet editors. It is its own listener for view clicks, list item clicks,
 * goods added in SheetAddGoodsFrag and introduced-sheet completion, so every child fragment it
 * opens reports straight back here.
 */
public abstract class PmSheetCreateBaseFrag extends BaseFragment implements View.OnClickListener, OnSheetAddGoodsListener, AdapterView.OnItemClickListener, OnInstroduceSheetListener {

    /**
     * Log tag used only when checkApproveGrant logs the raw grant string.
     */
    private String TAG = "PmSheetCreateBaseFrag";

    /**
     * Transaction code written into the new master by initData and again before each save. It is
     * also passed to the branch pickers under TRAN_NO_KEY.
     */
    public String transNo;
    /**
     * Read by onCreateView, initialize and setTitle while the view is built. Only the values 1, 7
     * and 8 get a title, labels and an approval grant; any other value leaves the header text
     * unset and makes checkApproveGrant return false.
     */
    public int sheetType;
    /**
     * Called first in onCreateView, before initialize and initData, so transNo is already set when
     * the fresh master row is built.
     */
    public abstract void setTransNo();

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvRefresh;
    private TextView mTvSheetNo;
    private LinearLayout mLayoutDbranchNo;
    private LinearLayout mLayoutBranchNo;
    private TextView mTvLable1;
    private TextView mTvLable2;
    private ImageView mIvBranchRight;
    private TextView mTvDbranchNo;
    private TextView mTvBranchNo;
    private TextView mTvInstroduce;
    private TextView mTvAddGoods;
    private ListView mLvSheetGoods;
    private TextView mTvQty;
    private TextView mTvMoney;
    private Button mBtnDelete;
    private Button mBtnSave;
    private Button mBtnAudit;
    private Button mBtnTermination;
    private LinearLayout mLayoutTotal;
    private LinearLayout mLayoutAction;
    private ImageButton theMemoImageButton;

    /**
     * Adapter for the goods list. It receives detailList and is handed a new list whenever a
     * reload returns rows.
     */
    private PmSheetDetailAdapter mPmSheetDetailAdapter;
    /**
     * On-screen copy of the local detail rows. It is reloaded by refreshData and by the detail
     * editor's callback; savePmSheet queries the store on its own instead of using this list.
     */
    private List<t_pm_sheet_detail> detailList = new ArrayList<t_pm_sheet_detail>();
    /**
     * Supplier picked for types 7 and 8. While it is null and the sheet was not introduced, adding
     * goods, saving and approving are refused.
     */
    private SupcustInfo supcustInfo;
    /**
     * Set only by the ll_branch_no picker, which type 1 never opens. For type 1 the requesting
     * branch therefore always comes from system parameters.
     */
    private BranchInfo branchInfo;  //要货门店
    /**
     * Shipping branch picked for type 1. Types 7 and 8 open the supplier picker from the same row
     * instead, so this stays null for them.
     */
    private BranchInfo dBranchInfo; //发货门店
    /**
     * When true, the supplier and branch checks in add goods, save and approve are skipped,
     * because the introduced master already carries those numbers.
     */
    private boolean isIntroduce = false; //是否为引单
    /**
     * Created on the first tap of the "more" button and reused after that. Its listener is
     * replaced on every tap.
     */
    private SheetMenuPopWindow mSheetMenuPopWindow;
    /**
     * Handler created on the fragment's thread and passed to every SheetActions call.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared layout. The order below matters: transNo, then views, then the fresh
        // local master.
        View view = inflater.inflate(R.layout.frag_pm_sheet_create_base, container, false);
        setTransNo();
        initialize(view);
        initData();

        // Type 1 labels the top-right button "refresh" and reloads directly. Other types label it
        // "more" and open a menu with refresh and print.
        if(sheetType == 1){
            mTvRefresh.setText("刷新");
        }else{
            mTvRefresh.setText("更多");
        }

        return view;
    }

    /**
     * Binds every view, routes all taps to onClick, attaches the adapter and applies the per-type
     * visibility flags before the title is set.
     */
    private void initialize(View view){
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
        mTvSheetNo = (TextView) view.findViewById(R.id.tv_sheet_no);
        mLayoutDbranchNo = (LinearLayout) view.findViewById(R.id.ll_d_branch_no);
        mLayoutBranchNo = (LinearLayout) view.findViewById(R.id.ll_branch_no);
        mTvLable1 = (TextView) view.findViewById(R.id.tv_lable1);
        mTvLable2 = (TextView) view.findViewById(R.id.tv_lable2);
        mIvBranchRight = (ImageView)  view.findViewById(R.id.iv_branch_right);
        mTvDbranchNo = (TextView) view.findViewById(R.id.tv_d_branch);
        mTvBranchNo = (TextView) view.findViewById(R.id.tv_branch);
        mTvInstroduce = (TextView) view.findViewById(R.id.tv_instroduce);
        mTvAddGoods = (TextView) view.findViewById(R.id.tv_add_goods);
        mLvSheetGoods = (ListView) view.findViewById(R.id.lv_sheet_goods);
        mTvQty = (TextView) view.findViewById(R.id.tv_qty);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        mBtnAudit = (Button) view.findViewById(R.id.btn_audit);
        mBtnTermination = (Button) view.findViewById(R.id.btn_termination);
        mLayoutTotal  = (LinearLayout) view.findViewById(R.id.ll_total);
        mLayoutAction = (LinearLayout) view.findViewById(R.id.ll_action);
        theMemoImageButton = view.findViewById(R.id.theMemoImageButton);

        // The scroll container reports when to hide or show the bottom bars. Totals and action
        // buttons disappear together and come back together.
        ScrollableLayout mScrollableLayout = (ScrollableLayout) view.findViewById(R.id.scv_scrollableLayout);
        mScrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {

            }

            @Override
            public void showBottomView() {
                mLayoutTotal.setVisibility(View.VISIBLE);
                mLayoutAction.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideBottomView() {
                mLayoutTotal.setVisibility(View.GONE);
                mLayoutAction.setVisibility(View.GONE);
            }
        });

        mIbBack.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        mLayoutDbranchNo.setOnClickListener(this);
        mLayoutBranchNo.setOnClickListener(this);
        mTvInstroduce.setOnClickListener(this);
        mTvAddGoods.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnAudit.setOnClickListener(this);
        mBtnTermination.setOnClickListener(this);
        mLvSheetGoods.setOnItemClickListener(this);
        theMemoImageButton.setOnClickListener(this);

        // The adapter starts on the same list object as detailList, so refreshData can clear that
        // list and notify without calling setDatas again.
        mPmSheetDetailAdapter = new PmSheetDetailAdapter(getContext());
        mPmSheetDetailAdapter.setDatas(detailList);
        mLvSheetGoods.setAdapter(mPmSheetDetailAdapter);

        // The memo button appears only for type 1 and only when the product memo function is on.
        // Otherwise it keeps its layout visibility.
        if (ProductFunction.YHMOBillMemoEnable() && sheetType == 1) {
            theMemoImageButton.setVisibility(View.VISIBLE);
        }

        // The stock quantity column follows the same rule: type 1 with the stock feature on. It is
        // switched off explicitly in every other case.
        if(ProductFunction.isYHBillStockEnable() && sheetType == 1){
            mPmSheetDetailAdapter.setStockQtyShow(true);
        }else{
            mPmSheetDetailAdapter.setStockQtyShow(false);
        }

        // Runs last because it writes into the label and button views bound above.
        setTitle();
    }

    /**
     * Starts a blank sheet. It removes the local master and detail rows, forgets every picker
     * choice and the introduced flag, and inserts a new master with rowStatus 0 and an empty
     * sheet_no. Delete, termination and a failed refresh all call it again to reset the screen.
     */
    private void initData(){
        DbDao.deletePmSheet();
        isIntroduce = false;
        supcustInfo = null;
        branchInfo = null;
        dBranchInfo = null;

        // Device id and operator id both come from local storage, so a new master can be built
        // without any network call.
        String iPadUID = GuidUtil.getGuid(getActivity());
        String operId = DbDao.getSysParms("OperId");

        t_pm_sheet_master master = new t_pm_sheet_master();
        // rowStatus 0 marks a master untouched since creation. The introduce button and
        // approvePmSheet both check for this value.
        master.rowStatus = 0;
        master.trans_no = transNo;
        master.oper_id = operId;
        master.iPadUid = iPadUID;
        master.order_status = "0";  //单据状态
        // An empty sheet_no means the server has not saved the sheet yet. Delete, terminate,
        // refresh and print all refuse while it stays empty.
        master.sheet_no = "";
        master.order_man = operId;
        master.confirm_man = operId;    //审核

        // Clears the local sheet once more right before the insert, so only the new master is
        // stored.
        DbDao.deletePmSheet();
        DbDao.inertPmSheetMaster(master);

        // Reloads the now empty detail rows, which empties the list on screen.
        refreshData();
    }

    /**
     * Sets the header title and the two row labels for each sheet type.
     */
    private void setTitle(){
        switch (sheetType){
            // Requisition: the first row is the shipping branch and the second is the requesting
            // branch. The second row loses its arrow and the introduce button is hidden.
            case 1:
                mTvTitle.setText("要货单");
                mTvLable1.setText("发货门店");
                mTvLable2.setText("要货门店");
                mIvBranchRight.setVisibility(View.GONE);
                mTvInstroduce.setVisibility(View.GONE);
                // The termination button is shown only for these three ProductVersion values. For
                // any other version it keeps the layout's visibility.
                if(ApplicationContext.ProductVersion.equalsIgnoreCase("1") ||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("13")||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("11")){
                    mBtnTermination.setVisibility(View.VISIBLE);
                }

                // The requesting branch for type 1 is fixed to this device's branch number. The
                // name comes from a different system parameter for certain ProductVersion values.
                String branchNo = DbDao.getSysParms("BranchNo");
                String branchName = "";
                if(ApplicationContext.ProductVersion.equalsIgnoreCase("2") ||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("9") ||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("8") ||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("14")){
                    branchName = DbDao.getSysParms("PrintBranchName");
                }else{
                    branchName = DbDao.getSysParms("BranchName");
                }
                mTvBranchNo.setText("["+branchNo+"]"+branchName);
                break;
            // Purchase order: the first row is the supplier and the second is the receiving
            // warehouse. Introducing a sheet is hidden here as well.
            case 7:
                mTvInstroduce.setVisibility(View.GONE);
                mTvTitle.setText("采购订单");
                mTvLable1.setText("供 应 商");
                mTvLable2.setText("收货仓库");
                break;
            // Purchase receipt uses the same labels but leaves the introduce button untouched.
            case 8:
                mTvTitle.setText("采购入库单");
                mTvLable1.setText("供 应 商");
                mTvLable2.setText("收货仓库");
                break;
        }
    }

    /**
     * Reloads detail rows from the store. When rows come back the field is replaced and handed to
     * the adapter; when the result is null or empty the current list is cleared instead. Totals
     * are not recalculated here, so callers follow it with showTotal when needed.
     */
    private void refreshData(){
        List<t_pm_sheet_detail> dataList = DbDao.queryPmSheetDetail(this.getActivity());
        if(dataList != null && dataList.size()!= 0){
            this.detailList = dataList;
            mPmSheetDetailAdapter.setDatas(this.detailList);
            mPmSheetDetailAdapter.notifyDataSetChanged();
        }else{
            this.detailList.clear();
            mPmSheetDetailAdapter.notifyDataSetChanged();
        }
    }
    ///显示合计
    private void showTotal(){
        // Sums quantity and quantity × valid_price over the on-screen rows and rounds each to two
        // decimals. For example, rows of 2 at 3.5 and 1 at 10 give a quantity of 3 and an amount
        // of 17.00.
        if(detailList != null && detailList.size()!=0){
            double sheet_qty = 0.00;
            double sheet_amt = 0.00;
            for(int i=0;i<detailList.size();i++){
                sheet_qty = sheet_qty + detailList.get(i).real_qty;
                sheet_amt = sheet_amt + (detailList.get(i).valid_price * detailList.get(i).real_qty);
            }
            mTvQty.setText(String.format("合计数量：%s", ExtFunc.formatDoubleValue(ExtFunc.round(sheet_qty,2))));
            mTvMoney.setText(String.format("合计金额：%s", ExtFunc.formatDoubleValueEx(ExtFunc.round(sheet_amt,2))));
        }else{
            mTvQty.setText("合计数量：0.00");
            mTvMoney.setText("合计金额：0.00");
        }
    }

    /**
     * One handler for every button and row. The branch is chosen by view id, and several cases
     * return early after showing a warning.
     */
    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_audit:
                // Approval first asks for confirmation, then runs the save path with the approve
                // flag set. Approval itself happens only after a successful save.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("审核单据?")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(dialogInterface -> {
                            dialogInterface.dismiss();
                            savePmSheet(true);
                        })
                        .show();
                break;
            case R.id.btn_delete:
                delPmSheet();
                break;
            case R.id.btn_save:
                savePmSheet(false);
                break;
            case R.id.btn_termination:
                terminationPmSheet();
                break;
            case R.id.ib_back:
                // Leaving the editor drops the local sheet, so the next editor starts empty.
                DbDao.deletePmSheet();
                mBaseFragmentListener.remove(PmSheetCreateBaseFrag.this);
                break;
            case R.id.ll_branch_no:
                // Shared rule for every editing action: a master whose approve_flag trims to "1"
                // is read-only.
                final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                if(master != null && master.approve_flag.trim().equals("1")){
                    AlertDialogUtils.show(getActivity(),"该单据已审核，不允许编辑！");
                    return;
                }
                // The requesting branch for type 1 is fixed in setTitle, so tapping this row does
                // nothing for that type.
                if(sheetType == 1){
                    return;
                }
                // Opens the branch picker with type "Y". The choice is kept in branchInfo, shown
                // as [no]name and marks the master as edited.
                BranchSelectFrag branchFrag2 = new BranchSelectFrag();
                Bundle bundle2 = new Bundle();
                bundle2.putString("TRAN_NO_KEY", transNo);
                bundle2.putString("BRANCH_TYPE_KEY", "Y");       //要货门店
                branchFrag2.setArguments(bundle2);
                branchFrag2.setOnBranchSelectLitener(new OnBranchSelectLitener() {
                    @Override
                    public void onBranchSelect(BranchInfo branchInfo1) {
                        branchInfo = branchInfo1;
                        mTvBranchNo.setText("["+branchInfo1.branch_no.trim()+"]"+branchInfo1.branch_name);
                        // The master object was captured before the picker opened. Only rowStatus
                        // is changed, then it is written back; the branch number itself goes into
                        // the master at save time.
                        if(master != null) {
                            master.rowStatus = 3;
                            DbDao.updatePmSheetMaster(master);
                        }
                    }
                });
                branchFrag2.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(branchFrag2);
                break;
            case R.id.ll_d_branch_no:
                // Unlike the requesting-branch row, a missing master here is reported as a deleted
                // sheet rather than ignored.
                final t_pm_sheet_master master1 = DbDao.queryPmSheetMaster(getActivity());
                if(master1 == null) {
                    AlertDialogUtils.show(getActivity(),"当前单据已被删除，不允许添加商品！");
                    return;
                }
                if(master1.approve_flag.trim().equals("1")){
                    AlertDialogUtils.show(getActivity(),"该单据已审核，不允许编辑！");
                    return;
                }
                // For purchase types this row picks a supplier instead of a branch. The picker
                // receives sheetType, and the choice is stored in supcustInfo.
                if(sheetType == 7 || sheetType == 8){
                    QuerySupcustFrag supcustFrag = new QuerySupcustFrag();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("INTENT_DATA_KEY", sheetType);
                    supcustFrag.setArguments(bundle1);
                    supcustFrag.setOnSupcustSelectListener(new OnSupcustSelectListener() {
                        @Override
                        public void OnSupcustSelect(SupcustInfo supcustInfo1) {
                            supcustInfo = supcustInfo1;
                            mTvDbranchNo.setText("["+supcustInfo.supcust_no.trim()+"]"+supcustInfo.sup_name);
                            if(master1 != null) {
                                master1.rowStatus = 3;
                                DbDao.updatePmSheetMaster(master1);
                            }
                        }
                    });
                    supcustFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(supcustFrag);
                    return;
                }
                // For type 1 the row picks the shipping branch with type "P". The result goes into
                // dBranchInfo.
                BranchSelectFrag branchFrag = new BranchSelectFrag();
                Bundle bundle = new Bundle();
                bundle.putString("TRAN_NO_KEY", transNo);
                bundle.putString("BRANCH_TYPE_KEY", "P");       //发货门店
                branchFrag.setArguments(bundle);
                branchFrag.setOnBranchSelectLitener(new OnBranchSelectLitener() {
                    @Override
                    public void onBranchSelect(BranchInfo branchInfo) {
                        dBranchInfo = branchInfo;
                        mTvDbranchNo.setText("["+branchInfo.branch_no.trim()+"]"+branchInfo.branch_name);
                        if(master1 != null) {
                            master1.rowStatus = 3;
                            DbDao.updatePmSheetMaster(master1);
                        }
                    }
                });
                branchFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(branchFrag);
                break;
            case R.id.tv_instroduce:
                // Introducing a sheet is allowed only when there is no master or the master is
                // still untouched (rowStatus 0). Any earlier edit gets a warning instead of the
                // picker.
                final t_pm_sheet_master master2 = DbDao.queryPmSheetMaster(getActivity());
                if(master2 == null){
                    PmIntroduceSheetFrag introduceSheetFrag = new PmIntroduceSheetFrag();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("INTENT_DATA_KEY", sheetType);
                    introduceSheetFrag.setArguments(bundle3);
                    introduceSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    introduceSheetFrag.setOnInstroduceSheetListener(PmSheetCreateBaseFrag.this);
                    mBaseFragmentListener.add(introduceSheetFrag);
                    return;
                }
                if(master2.rowStatus == 0){
                    PmIntroduceSheetFrag introduceSheetFrag = new PmIntroduceSheetFrag();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("INTENT_DATA_KEY", sheetType);
                    introduceSheetFrag.setArguments(bundle3);
                    introduceSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    introduceSheetFrag.setOnInstroduceSheetListener(PmSheetCreateBaseFrag.this);
                    mBaseFragmentListener.add(introduceSheetFrag);
                }else{
                    new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("当前单据已有编辑，新的单据才能引单")
                            .setConfirmText("确定")
                            .show();
                }
                break;
            case R.id.tv_add_goods:
                // Before opening the goods picker the code checks that the sheet is not approved
                // and that the required party is chosen. Each check is skipped once a sheet has
                // been introduced.
                t_pm_sheet_master master3 = DbDao.queryPmSheetMaster(getActivity());
                if(master3 != null && master3.approve_flag.trim().equals("1")){
                    AlertDialogUtils.show(getActivity(),"该单据已审核，不允许添加商品！");
                    return;
                }
                // Types 7 and 8 need a supplier first.
                if(supcustInfo == null && (sheetType == 7 || sheetType == 8) && !isIntroduce){
                    Toast.makeText(getActivity(),"请先选择选择供应商",Toast.LENGTH_SHORT).show();
                    return;
                }

                SheetAddGoodsFrag goodsFrag = new SheetAddGoodsFrag();
                Bundle goodsBundle = new Bundle();
                goodsBundle.putInt("SHEET_TYPE_KEY", sheetType);
                String branchNo = DbDao.getSysParms("BranchNo");
                // The branch number is read before these checks but is used only after them. Type
                // 1 needs a shipping branch; every other type needs a requesting or receiving
                // branch.
                if((dBranchInfo == null) && (sheetType == 1) && !isIntroduce){
                    Toast.makeText(getActivity(),"请先选择发货门店(仓库)",Toast.LENGTH_SHORT).show();
                    return;
                }
                if((branchInfo == null) && (sheetType != 1) && !isIntroduce){
                    Toast.makeText(getActivity(),"请先选择要货门店(仓库)",Toast.LENGTH_SHORT).show();
                    return;
                }
                // For purchase types the picked warehouse wins, then the one stored on the master.
                // For type 1 the device's BranchNo set above is kept.
                if(sheetType == 7 || sheetType == 8){
                    if(branchInfo != null){
                        branchNo = branchInfo.branch_no;
                    }else{
                        if(master3 != null){
                            branchNo = master3.branch_no;
                        }
                    }
                }
                goodsBundle.putString("SHEET_BRANCH_NO_KEY", branchNo);      //要货门店
                // The shipping branch number comes from the picker if one was chosen, otherwise
                // from the master, and is trimmed. It stays empty when neither has a value.
                String dBranchNo = "";
                if(dBranchInfo != null){
                    if(!TextUtils.isEmpty(dBranchInfo.branch_no)){
                        dBranchNo = dBranchInfo.branch_no.trim();
                    }
                    else {
                        dBranchNo = "";
                    }
                }else{
                    if(master3 != null){
                        if(!TextUtils.isEmpty(master3.d_branch_no)){
                            dBranchNo = master3.d_branch_no.trim();
                        }else{
                            dBranchNo = "";
                        }
                    }
                }
                goodsBundle.putString("SHEET_D_BRANCH_NO_KEY", dBranchNo);     //发货门店
                // The supplier number follows the same pattern: picker first, then master. Only
                // the value from the master is trimmed.
                String supcust_no = "";
                if(supcustInfo != null){
                    if(!TextUtils.isEmpty(supcustInfo.supcust_no)){
                        supcust_no = supcustInfo.supcust_no;
                    }else{
                        supcust_no = "";
                    }
                }else{
                    if(master3 != null){
                        if(!TextUtils.isEmpty(master3.supcust_no)){
                            supcust_no = master3.supcust_no.trim();
                        }else{
                            supcust_no = "";
                        }
                    }
                }
                goodsBundle.putString("SUPCUST_INFO_KEY", supcust_no);
                goodsFrag.setArguments(goodsBundle);
                // Goods picked there come back through onAddGoods.
                goodsFrag.setmOnSheetAddGoodsListener(PmSheetCreateBaseFrag.this);
                goodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(goodsFrag);
                break;
            case R.id.tv_refresh:
                // Type 1 has no menu and reloads the server copy at once.
                if(sheetType == 1){
                    selectPmSheetSingle();
                    return;
                }
                // The popup is built once and kept. The listener is set again on every tap, which
                // is harmless because it captures no per-tap state.
                if(mSheetMenuPopWindow == null){
                    mSheetMenuPopWindow = new SheetMenuPopWindow(getActivity());
                }
                mSheetMenuPopWindow.setOnSheetMenuListener(new OnSheetMenuListener() {
                    @Override
                    public void onRefresh() {
                        selectPmSheetSingle();
                        mSheetMenuPopWindow.dismiss();
                    }

                    @Override
                    public void onPrint() {
                        mSheetMenuPopWindow.dismiss();
                        t_pm_sheet_master tPmSheetMaster = DbDao.queryPmSheetMaster(getActivity());
                        // Printing needs a saved and unchanged sheet: it must have a server
                        // sheet_no and must not be marked as edited (rowStatus 3) since it was
                        // last saved.
                        if(tPmSheetMaster == null || tPmSheetMaster.rowStatus == 3 || TextUtils.isEmpty(tPmSheetMaster.sheet_no)){
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("打印前请保存或审核单据")
                                    .show();
                            return;
                        }
                        printSheet();
                    }
                });
                mSheetMenuPopWindow.showPopWindow(mTvRefresh);
                break;
            case R.id.theMemoImageButton:
                // The memo is kept in the master's other1 field. Approved sheets cannot change it.
                t_pm_sheet_master mpm_sheet_master = DbDao.queryPmSheetMaster(getActivity());
                if (mpm_sheet_master != null && mpm_sheet_master.approve_flag.trim().equals("1")) {
                    AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
                    return;
                }
                // The dialog opens with the stored memo, or with an empty value when there is no
                // master or no memo.
                String initMemo = mpm_sheet_master == null || TextUtils.isEmpty(mpm_sheet_master.other1) ? "" : mpm_sheet_master.other1;
                // Input is limited to 80 characters. Cancelling, or having no master, leaves the
                // store unchanged. Saving the memo does not change rowStatus.
                AlertDialogUtils.showInputDialog(getActivity(), "备注", initMemo, 80, (cancel, content) -> {
                    if (cancel || mpm_sheet_master == null)
                        return;
                    mpm_sheet_master.other1 = content;
                    DbDao.updatePmSheetMaster(mpm_sheet_master);
                });
                break;
        }
    }

    /**
     * Opens the detail editor for the tapped row. Positions beyond the list are ignored, and
     * deleted or approved sheets cannot be edited.
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if((detailList == null) || (detailList.size() <= 0) || (position >= detailList.size())){
            return;
        }
        // The master is read from the store on each tap, so an approval that happened after the
        // list was drawn still blocks editing.
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master == null){
            AlertDialogUtils.show(getActivity(), "该单据已被删除！");
            return;
        }
        if(master.approve_flag.trim().equals("1")){
            AlertDialogUtils.show(getActivity(), "该单据已审核，不能编辑！");
            return;
        }

        t_pm_sheet_detail selectedItem = detailList.get(position);
        PmSheetGoodsDetailFrag detailFrag = new PmSheetGoodsDetailFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_DATA_KEY", selectedItem);
        bundle.putInt("SHEET_TYPE_KEY", sheetType);
        detailFrag.setArguments(bundle);
        detailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        // After the detail editor changes a row, the list is reloaded from the store and the
        // totals are recalculated. A failure is shown as a dialog instead of being thrown.
        detailFrag.setOnSheetGoodsModifyListener(() -> {
            try{
                List<t_pm_sheet_detail> dataList = DbDao.queryPmSheetDetail(getActivity());
                if(dataList != null && dataList.size() > 0){
                    detailList = dataList;
                    mPmSheetDetailAdapter.setDatas(detailList);
                    mPmSheetDetailAdapter.notifyDataSetChanged();
                }else{
                    detailList.clear();
                    mPmSheetDetailAdapter.notifyDataSetChanged();
                }
                showTotal();
            }catch (Exception ex){
                AlertDialogUtils.show(getActivity(), ex.toString());
            }
        });
        mBaseFragmentListener.add(detailFrag);
    }
    ///添加商品的回调
    @Override
    public void onAddGoods(SheetGoodItemInfo itemInfo) {
        // Merges one picked item into the local detail rows. If the item number already exists,
        // its quantity is added to the new quantity and the old row is deleted before the new row
        // is inserted. The result is at most one row per item number.
        if(itemInfo != null){
            // Looks up any existing row with the same item number so the quantities can be added
            // together.
            t_pm_sheet_detail existItem = DbDao.queryPmSheetDetail(itemInfo.item_no);
            t_pm_sheet_detail sheetDetail = new t_pm_sheet_detail();
            sheetDetail.item_clsno = itemInfo.item_clsno;
            sheetDetail.item_name = itemInfo.item_name;
            sheetDetail.item_no = itemInfo.item_no;
            sheetDetail.item_subno = itemInfo.item_subno;
            sheetDetail.item_size =  itemInfo.item_size;
            sheetDetail.valid_price = itemInfo.valid_price;
            sheetDetail.orgi_price = itemInfo.orgi_price;
            sheetDetail.stock_qty = itemInfo.stock_qty;
            sheetDetail.unit_no = itemInfo.unit_no;
            sheetDetail.real_qty = itemInfo.real_qty + ((existItem == null)? 0 : existItem.real_qty);    ///累加
            sheetDetail.purchase_spec = itemInfo.purchase_spec;
            sheetDetail.valid_date = itemInfo.valid_date;
            // The large-unit quantity is filled in only when there is a positive purchase spec.
            // For example, existing 4 plus added 2 gives 6, and with a spec of 4 that is 1.5.
            // sub_amt becomes price × 6 rounded to two decimals.
            if(itemInfo.purchase_spec > 0){
                sheetDetail.large_qty = ExtFunc.round(sheetDetail.real_qty/itemInfo.purchase_spec,2);
            }
            sheetDetail.sub_amt = ExtFunc.round((sheetDetail.valid_price * sheetDetail.real_qty),2);
            // The old row is removed first so the insert below does not create a second row for
            // the same item.
            if(existItem != null){
                DbDao.deletePmSheetDetail(existItem.item_no);   ///商品重复的时候,先删除
            }
            DbDao.insertPmSheetDetail(sheetDetail);
            // The store is reloaded and the totals are redrawn before the master is marked as
            // edited.
            refreshData();
            showTotal();

            // rowStatus 3 marks the sheet as changed, which blocks printing and introducing until
            // a save.
            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
            if(master != null){
                master.rowStatus = 3;
                DbDao.updatePmSheetMaster(master);
            }
        }
    }

    /**
     * Called after an existing sheet has been copied into the local store. The copy is turned into
     * a new, unsaved, unapproved sheet, and the header is filled from the copied supplier and
     * branch.
     */
    @Override
    public synchronized void OnInstroduceComplete() {
        isIntroduce = true;
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        master.pay_date = "";
        master.oper_date = "";
        master.confirm_man = "";
        // The source sheet number moves into voucher_no and sheet_no is cleared, so the next save
        // creates a new server sheet. savePmSheet also uses a non-empty voucher_no to copy
        // real_qty into order_qty.
        master.voucher_no = master.sheet_no;
        master.sheet_no = "";
        // db_no is set to "+" and approve_flag to "0" before the master is written back.
        master.db_no = "+";
        master.approve_flag = "0";

        DbDao.updatePmSheetMaster(master);
        if(master != null){
            mTvSheetNo.setText("");
            // The supplier text goes into the first row for every type. For type 1 that row is
            // labelled as the shipping branch.
            mTvDbranchNo.setText("["+master.supcust_no.trim()+"]"+master.supcust_name);
            mTvBranchNo.setText("["+master.branch_no.trim()+"]"+master.branch_name);
        }
        refreshData();
        showTotal();
    }
    ///保存单据信息
    private void savePmSheet(final boolean isApproveSheet){
        // Entry point for saving and for approving. It checks the required choices, collects the
        // stored detail rows, fills the master's totals and party numbers, and sends both through
        // SheetActions. A successful save with the approve flag then calls approvePmSheet.
        if(supcustInfo == null){
            if(sheetType == 7 || sheetType == 8){
                if(!isIntroduce){
                    Toast.makeText(getActivity(), "请选择供应商！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if(dBranchInfo == null){
            if(sheetType == 1){
                if(!isIntroduce){
                    Toast.makeText(getActivity(), "请先选择发货门店(仓库)", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The requesting branch for type 1 comes from PrintBranchNo for certain ProductVersion
        // values and from BranchNo otherwise. It is used when no warehouse was picked.
        String branchNo = "";
        if(sheetType == 1 && (ApplicationContext.ProductVersion.equalsIgnoreCase("2") ||
                ApplicationContext.ProductVersion.equalsIgnoreCase("9") ||
                ApplicationContext.ProductVersion.equalsIgnoreCase("8") ||
                ApplicationContext.ProductVersion.equalsIgnoreCase("14"))){
            branchNo = DbDao.getSysParms("PrintBranchNo");
        }else{
            branchNo = DbDao.getSysParms("BranchNo");
        }
        // A purchase order always needs a receiving warehouse picked, even when introduced. A
        // purchase receipt needs one only when not introduced.
        if(branchInfo == null){
            if(sheetType == 7){
                Toast.makeText(getActivity(), "请选择收货仓库！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(sheetType == 8 && !isIntroduce){
                Toast.makeText(getActivity(), "请选择收货仓库！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final SheetSaveRequest request = new SheetSaveRequest();
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        // This local list deliberately replaces the field here: the total and the JSON are built
        // from the stored rows and their sub_amt, not from the on-screen list.
        List<t_pm_sheet_detail> detailList = DbDao.queryPmSheetDetail(getActivity());
        double sheet_amt = 0;
        JSONArray detailArray = new JSONArray();
        if((detailList != null) && (detailList.size() != 0)){
            for(int i=0;i<detailList.size();i++){
                // The sheet amount is the sum of each row's stored sub_amt. A row whose JSON fails
                // is logged and left out of the array.
                sheet_amt = sheet_amt + detailList.get(i).sub_amt;
                //引单的单据(有凭证单号),订单数量取实际数量
                if(!TextUtils.isEmpty(master.voucher_no)){
                    detailList.get(i).order_qty = detailList.get(i).real_qty;
                }
                try {
                    detailArray.put(i, detailList.get(i).toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.detail = detailArray;
        }else{
            // A sheet with no goods is never sent.
            Toast.makeText(getActivity(), "请添加商品！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The approval check runs only after the detail rows are gathered, so an approved sheet is
        // refused here no matter which button led to it.
        master.sheet_amt = ExtFunc.round(sheet_amt,2);
        master.trans_no = transNo;
        if(master.approve_flag.trim().equals("1")){
            AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
            return;
        }
        if(dBranchInfo != null){
            master.d_branch_no = dBranchInfo.branch_no;   ///发货门店
        }

        if(supcustInfo != null){
            master.supcust_no = supcustInfo.supcust_no;
        }

        // Type 1, or any type with no warehouse picked, falls back to the device branch chosen
        // above.
        if((sheetType == 1) || (branchInfo == null)){   ///单据类型为要货单时,branch_no == 请货门店
            master.branch_no = branchNo;
        }else{
            master.branch_no = branchInfo.branch_no;  ///收货仓库
        }

        String iPadUid = GuidUtil.getGuid(getActivity());

        request.master = master.toJson();
        request.iPadUid = iPadUid;
        request.sheet_no = master.sheet_no;
        request.sheetType = this.sheetType;

        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        // The progress dialog stays open until the callback runs. On success the header shows the
        // sheet number read back from the store.
        SheetActions.shareInstance(getActivity(), mHandler).saveSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object result) {
                ProgressFragmentUtils.dismiss();
                if(success){
                    t_pm_sheet_master newSheet = DbDao.queryPmSheetMaster(getActivity());
                    mTvSheetNo.setText(newSheet.sheet_no);
                    if(isApproveSheet){
                        approvePmSheet();
                    }
                }
                // Every outcome shows the result message except a successful save that goes on to
                // approval. In that case approvePmSheet shows its own message.
                if(!isApproveSheet || !success) {
                    AlertDialogUtils.show(getActivity(), result.toString());
                }
            }
        });
    }
    ///审核单据 如果单据未保存,则先保存单据
    private void approvePmSheet(){
        ///判断审核权限
        if(!checkApproveGrant()){
            // Approval needs the grant bit for this sheet type and repeats the required-choice
            // checks. A master that is new or edited (rowStatus 0 or 3) is sent back to
            // savePmSheet(true) first. That round trip ends only when the stored master's
            // rowStatus is something other than 0 or 3 after the save.
            Toast.makeText(getActivity(), "当前操作员没有审核权限！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(supcustInfo == null && ((sheetType == 7) || (sheetType == 8)) && !isIntroduce){
            Toast.makeText(getActivity(), "请选择供应商！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every type other than 7 and 8 needs a shipping branch, which this message calls the
        // distribution center.
        if(dBranchInfo == null && (sheetType != 7) && (sheetType != 8) && !isIntroduce){
            Toast.makeText(getActivity(), "请选择配送中心！", Toast.LENGTH_SHORT).show();
            return;
        }
        String branchNo = "";
        if(sheetType == 1 && (ApplicationContext.ProductVersion.equalsIgnoreCase("2") ||
                ApplicationContext.ProductVersion.equalsIgnoreCase("9") ||
                ApplicationContext.ProductVersion.equalsIgnoreCase("8") ||
                ApplicationContext.ProductVersion.equalsIgnoreCase("14"))){
            branchNo = DbDao.getSysParms("PrintBranchNo");
        }else{
            branchNo = DbDao.getSysParms("BranchNo");
        }

        if(branchInfo == null){
            if(sheetType == 7){
                Toast.makeText(getActivity(), "请选择送货地址！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(sheetType == 8 && !isIntroduce){
                Toast.makeText(getActivity(), "请选择收货地址！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master == null){
            AlertDialogUtils.show(getActivity(), "当前没有可审核的单据！");
            return;
        }
        // Unsaved or edited masters are saved first, and the save callback comes back to this
        // method.
        if((master.rowStatus == 0) || (master.rowStatus == 3)){
            savePmSheet(true);
            return;
        }
        // This compares approve_flag without trimming, unlike the other approval checks.
        if(master.approve_flag.equals("1")){
            AlertDialogUtils.show(getActivity(), "该单据已审核！");
            return;
        }
        if(dBranchInfo != null){
            master.d_branch_no = dBranchInfo.branch_no;
        }
        if(supcustInfo != null){
            if(supcustInfo != null){
                master.supcust_no = supcustInfo.supcust_no;
            }
        }
        if((sheetType == 1) || (branchInfo == null)){
            master.branch_no = branchNo;
        }else{
            master.branch_no = branchInfo.branch_no;
        }

        // The empty check and the quantity check use the on-screen list. The first row with a
        // quantity of zero or less is scrolled into view and named by its one-based position.
        if(detailList.size() == 0){
            Toast.makeText(getActivity(), "当前无商品记录不能审核", Toast.LENGTH_SHORT).show();
            return;
        }

        for(int i=0;i<detailList.size();i++){
            if(detailList.get(i).real_qty <= 0){
                mLvSheetGoods.smoothScrollToPosition(i);
                Toast.makeText(getActivity(), "第" + String.valueOf(i + 1) + "行商品数量不能为0！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The operator id fills the operator, order and confirm fields before the approval request
        // is sent.
        String iPadUid = GuidUtil.getGuid(getActivity());
        String branchId = DbDao.getSysParms("OperId");

        master.oper_id = branchId;
        master.iPadUid = iPadUid;
        master.order_status = "0";
        master.order_man = branchId;
        master.confirm_man = branchId;
        ///detail
        SheetSaveRequest request = new SheetSaveRequest();
        // The request body is rebuilt from the stored rows. A row whose JSON fails is logged and
        // skipped.
        List<t_pm_sheet_detail> sheetDetailList = DbDao.queryPmSheetDetail(getActivity());
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<sheetDetailList.size();i++){
            try {
                jsonArray.put(i, sheetDetailList.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.detail = jsonArray;
        request.master = master.toJson();
        request.sheet_no = master.sheet_no;
        request.sheetType = this.sheetType;

        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        // Every outcome shows the server message and reloads the detail list. The header and
        // totals are not redrawn here.
        SheetActions.shareInstance(getActivity(), mHandler).approveSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object result) {
                ProgressFragmentUtils.dismiss();
                AlertDialogUtils.show(getActivity(), result.toString());
                refreshData();
            }
        });
    }
    //删除单据
    private void delPmSheet(){
        // Deletion needs a master that the server has saved and that is not approved. After
        // confirmation the server copy is deleted, and only on success is the local sheet reset to
        // a blank one.
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master == null){
            AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
            return;
        }
        if(TextUtils.isEmpty(master.sheet_no)){
            AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
            return;
        }
        if(master.approve_flag.trim().equals("1")){
            AlertDialogUtils.show(getActivity(), "该单据已审核，不能删除！");
            return;
        }
        AlertDialogUtils.show(getActivity(), "提示", "确定要删除？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressFragmentUtils.show(getActivity(),"请稍后...");
                SheetActions.shareInstance(getActivity(), mHandler).delSheet(master.sheet_no, sheetType, new SheetActions.GeneralQueryListener() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        ProgressFragmentUtils.dismiss();
                        if(!success){
                            AlertDialogUtils.show(getActivity(), result.toString());
                            return;
                        }
                        // initData already clears the local rows, picker choices and list, so only
                        // the header text and totals have to be reset by hand. The branch rows
                        // keep their old text.
                        DbDao.deletePmSheet();
                        initData();
                        mTvSheetNo.setText("");
                        mTvQty.setText("合计数量：0.00");
                        mTvMoney.setText("合计金额：0.00");
                        AlertDialogUtils.show(getActivity(), result.toString());
                    }
                });
            }
        }, "取消",null);
    }
    ///终止单据
    private void terminationPmSheet(){
        // Termination applies only to approved sheets, the reverse of deletion. On success the
        // local sheet is reset and both party rows are cleared as well.
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master == null){
            AlertDialogUtils.show(getActivity(), "当前没有可终止的单据！");
            return;
        }
        if(TextUtils.isEmpty(master.sheet_no)){
            AlertDialogUtils.show(getActivity(), "当前没有可终止的单据！");
            return;
        }
        if(!master.approve_flag.trim().equals("1")){
            AlertDialogUtils.show(getActivity(), "该单据未审核，不能终止！");
            return;
        }
        AlertDialogUtils.show(getActivity(), "提示", "确定要终止？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressFragmentUtils.show(getActivity(),"请稍后...");
                SheetActions.shareInstance(getActivity(), mHandler).terminationPmSheet(master.sheet_no, new SheetActions.GeneralQueryListener() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        ProgressFragmentUtils.dismiss();
                        if(!success){
                            AlertDialogUtils.show(getActivity(), result.toString());
                            return;
                        }
                        DbDao.deletePmSheet();
                        initData();
                        mTvSheetNo.setText("");
                        mTvDbranchNo.setText("");
                        mTvBranchNo.setText("");
                        mTvQty.setText("合计数量：0.00");
                        mTvMoney.setText("合计金额：0.00");
                        AlertDialogUtils.show(getActivity(), result.toString());
                    }
                });
            }
        }, "取消",null);
    }
    ///刷新单据
    private void selectPmSheetSingle(){
        // Reloads the saved sheet by its sheet_no and branch_no. Any failure resets the editor to
        // a blank sheet, the same way a deletion does.
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master == null){
            AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
            return;
        }
        if(TextUtils.isEmpty(master.sheet_no)){
            AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
            return;
        }

        SheetSelRequestSingle request = new SheetSelRequestSingle();
        request.sheet_no = master.sheet_no;
        request.branch_no = master.branch_no;

        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectPmSheetSingle(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object result) {
                ProgressFragmentUtils.dismiss();
                // After a failed reload the screen no longer shows data that may be stale: the
                // local sheet is rebuilt empty and every header field is cleared before the
                // message is shown.
                if(!success){
                    DbDao.deletePmSheet();
                    initData();
                    mTvSheetNo.setText("");
                    mTvDbranchNo.setText("");
                    mTvBranchNo.setText("");
                    mTvQty.setText("合计数量：0.00");
                    mTvMoney.setText("合计金额：0.00");

                    AlertDialogUtils.show(getActivity(), result.toString());
                    return;
                }
                // On success the master is read back from the store to refill the header. Purchase
                // types show the supplier in the first row; other types show both branches, with
                // an empty number when the shipping branch number is blank.
                t_pm_sheet_master newMaster = DbDao.queryPmSheetMaster(getActivity());

                mTvSheetNo.setText(newMaster.sheet_no);
                if(sheetType == 7 || sheetType == 8){
                    mTvDbranchNo.setText(String.format("[%s]%s", TextUtils.isEmpty(newMaster.supcust_no) ? "":newMaster.supcust_no.trim(), newMaster.supcust_name));
                }else{
                    mTvBranchNo.setText(String.format("[%s]%s", newMaster.branch_no.trim(), newMaster.branch_name));
                    mTvDbranchNo.setText(String.format("[%s]%s", TextUtils.isEmpty(newMaster.d_branch_no.trim()) ? "":newMaster.d_branch_no.trim(), newMaster.d_branch_name));

                }

                refreshData();
                showTotal();
            }
        });
    }
    //判断用户是否有审核权限
    private boolean checkApproveGrant(){
        // Reads the operator's grant string and checks one character per sheet type: index 1 for
        // type 1, 13 for type 7 and 15 for type 8. A string shorter than 16 characters grants
        // nothing, and any other type returns false.
        boolean canApproceSheet = false;
        String grantValue = DbDao.getSysParms("GrantStringValue");
        Loger.e(TAG, "stringValue = " + grantValue);
        // Sixteen characters is the shortest string that contains index 15, so every case below
        // can call substring without going out of range.
        if(grantValue.length() < 16){
            return canApproceSheet;
        }
        switch (sheetType){
            case 1:
                canApproceSheet = (grantValue.substring(1,2).equals("1"));
                break;
            case 7:
                canApproceSheet = (grantValue.substring(13,14).equals("1"));
                break;
            case 8:
                canApproceSheet = (grantValue.substring(15,16).equals("1"));
                break;
        }
        return canApproceSheet;
    }
    //打印
    private void printSheet(){
        // Sets up the printer asynchronously through the activity's device service. Once it is
        // ready, the stored master and detail rows are printed together as one SheetPrintData.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        PrinterUtils.initPrinter(getActivity(), new Handler(), ((BaseActivity)getActivity()).getAidlDeviceService(), new PrinterUtils.CompleteBlock() {
            @Override
            public void didComplete(boolean success, PrintFun printFun, String error) {
                ProgressFragmentUtils.dismiss();
                if(success == false){
                    AlertDialogUtils.show(getActivity(), "当前打印机不可用！");
                    return;
                }
                try{
                    if(printFun == null){
                        AlertDialogUtils.show(getActivity(), "当前打印机不可用！");
                        return;
                    }
                    SheetPrintData printData = new SheetPrintData();
                    // Master and detail rows are read again at print time, so the printout matches
                    // the local store rather than the list on screen.
                    t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                    if(master == null){
                        AlertDialogUtils.show(getActivity(), "当前没有可打印的单据！");
                        return;
                    }
                    List<t_pm_sheet_detail> detailList = DbDao.queryPmSheetDetail(getActivity());
                    if((detailList == null) || (detailList.size() == 0)){
                        AlertDialogUtils.show(getActivity(), "当前单据没有可打印的商品！");
                        return;
                    }
                    printData.master = master;
                    printData.details = detailList;

                    printFun.printSheet(printData);
                }catch (Exception ex){
                    ex.printStackTrace();
                    AlertDialogUtils.show(getActivity(), ex.toString());
                }
            }
        });
    }
}
