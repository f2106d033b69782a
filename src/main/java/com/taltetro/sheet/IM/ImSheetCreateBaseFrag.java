/*
 * Runs the create-and-edit screen for one transfer sheet, with separate branches for sheetType 2
 * and 3, and keeps the working copy in the local database through DbDao rather than in fields. The
 * sheet is created fresh by initData, and every handler re-reads the master and detail rows before
 * acting. Child fragments for branch picking, sheet import, adding goods and editing a line are
 * pushed through mBaseFragmentListener. They report back through the listener interfaces this
 * class implements; those handlers rewrite the local rows, then refreshData, showMaster and
 * showTotal redraw the screen. Save, approve, delete and server refresh go through SheetActions
 * with a progress dialog and a GeneralQueryListener callback. Approval saves first whenever the
 * master's rowStatus is 0 or 3.
 */
package com.taltetro.sheet.IM;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.SheetPrintData;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.frags.BranchSelectFrag;
import com.taltetro.interfaces.OnBranchSelectLitener;
import com.taltetro.interfaces.OnInstroduceSheetListener;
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
 * Abstract base for the two transfer directions. Subclasses supply transNo through setTransNo.
 * sheetType is not assigned anywhere in this class, so it must be set before onCreateView runs.
 * Only the values 2 and 3 change behaviour here.
 */
public abstract class ImSheetCreateBaseFrag extends BaseFragment implements View.OnClickListener,
        OnSheetAddGoodsListener,OnInstroduceSheetListener,AdapterView.OnItemClickListener,OnSheetGoodsModifyListener{
    private String TAG = "ImSheetCreateBaseFrag";
    /**
     * One Handler created with the fragment and handed to every SheetActions call, so all server
     * requests share it.
     */
    private Handler mHandler = new Handler();

    /**
     * Two values are handled. With 2, the row showing d_branch_no holds the local branch and its
     * picker is disabled. With 3, the row showing branch_no holds the local branch and its picker
     * is disabled.
     */
    public int sheetType;
    /**
     * Written into the master's trans_no by initData and by the imported-sheet save path, and
     * passed to BranchSelectFrag under TRAN_NO_KEY.
     */
    public String transNo;
    /**
     * The same list object is handed to the adapter, so refreshData clears and refills it in
     * place. OnSheetGoodsModifed may swap in a new list, but it re-attaches that list to the
     * adapter.
     */
    private List<t_pm_sheet_detail> detailList = new ArrayList<>();
    private ImSheetDetailAdapter mImSheetDetailAdapter;
    private SheetMenuPopWindow mSheetMenuPopWindow;
    /**
     * Set to true by OnInstroduceComplete, and nothing in this class clears it. While true, the
     * branch-pick checks are skipped, and save, approve, add-goods and delete take their
     * imported-sheet paths.
     */
    private boolean isIntroduce;
    /**
     * Branch picked from the ll_branch_no row; required for sheetType 3 unless the sheet was
     * imported. The pick stays only in this field until save or approve copies its branch_no into
     * the master.
     */
    private BranchInfo branchInfo;
    /**
     * Branch picked from the ll_d_branch_no row; required for sheetType 2 unless the sheet was
     * imported. It is copied into the master only by save or approve.
     */
    private BranchInfo dBranchInfo;
    private ImageButton theMemoImageView;
    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvRefresh;
    private TextView mTvSheetNo;
    private TextView mTvDbranchNo;
    private TextView mTvBranchNo;
    private ImageView mIvBranchRight;
    private TextView mTvInstroduce;
    private TextView mTvAddGoods;
    private ListView mLvSheetGoods;
    private TextView mTvQty;
    private TextView mTvMoney;
    private Button mBtnDelete;
    private Button mBtnSave;
    private Button mBtnAudit;
    private LinearLayout mLayoutTotal;
    private LinearLayout mLayoutAction;
    private ImageView mIvDbranchRight;
    private LinearLayout mLayoutDbranchNo;
    private LinearLayout mLayoutBranchNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_im_sheet_create_base, container,false);
        setTransNo();
        initialize(view);
        initData();
        showMaster();
        return view;
    }

    /**
     * Binds every view, routes all clicks to onClick and list taps to onItemClick, and attaches
     * the adapter to the shared detailList.
     */
    private void initialize(View view){
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvRefresh= (TextView) view.findViewById(R.id.tv_refresh);
        mTvSheetNo = (TextView) view.findViewById(R.id.tv_sheet_no);
        mLayoutDbranchNo = (LinearLayout) view.findViewById(R.id.ll_d_branch_no);
        mLayoutBranchNo = (LinearLayout) view.findViewById(R.id.ll_branch_no);
        mTvDbranchNo = (TextView) view.findViewById(R.id.tv_d_branch);
        mTvBranchNo = (TextView) view.findViewById(R.id.tv_branch);
        mIvDbranchRight = (ImageView) view.findViewById(R.id.iv_d_branch_right);
        mIvBranchRight = (ImageView) view.findViewById(R.id.iv_branch_right);
        mTvInstroduce = (TextView) view.findViewById(R.id.tv_instroduce);
        mTvAddGoods= (TextView) view.findViewById(R.id.tv_add_goods);
        mLvSheetGoods= (ListView) view.findViewById(R.id.lv_sheet_goods);
        mTvQty = (TextView) view.findViewById(R.id.tv_qty);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        mBtnAudit = (Button) view.findViewById(R.id.btn_audit);
        mLayoutTotal = (LinearLayout) view.findViewById(R.id.ll_total);
        mLayoutAction = (LinearLayout) view.findViewById(R.id.ll_action);
        theMemoImageView = (ImageButton)view.findViewById(R.id.theMemoImageButton);

        ScrollableLayout scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scv_scrollableLayout);
        // The scrollable layout decides when the totals bar and action bar appear. The onScroll
        // position itself is ignored.
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int scrollY, int maxY) {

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
        mLvSheetGoods.setOnItemClickListener(this);
        theMemoImageView.setOnClickListener(this);

        mImSheetDetailAdapter = new ImSheetDetailAdapter(getContext());
        // The stock-quantity column is shown only for sheetType 3.
        if(sheetType==3){
            mImSheetDetailAdapter.setStockQtyShow(true);
        }
        mImSheetDetailAdapter.setDatas(detailList);
        mLvSheetGoods.setAdapter(mImSheetDetailAdapter);

        setTitle();

        // The memo button needs both the product feature flag and sheetType 3, so it stays hidden
        // for type 2.
        if(ProductFunction.YHMOBillMemoEnable() && sheetType==3){
            theMemoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title for the two known types and hides the arrow on the row whose branch is fixed
     * to the local one. Any other sheetType leaves the layout's title and both arrows visible.
     */
    private  void setTitle(){
        DbDao.getSysParms("BranchNo");
        DbDao.getSysParms("BranchName");
        switch (sheetType) {
            case 2:
                mTvTitle.setText("配送入库");
                mIvBranchRight.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mTvTitle.setText("配送出库");
                mIvDbranchRight.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Discards any existing working sheet and inserts a new master with rowStatus 0 and an empty
     * sheet_no, with the current operator as oper_id, order_man and confirm_man. The local branch
     * from system parameters goes into branch_no for sheetType 3 and into d_branch_no otherwise.
     * The other side stays blank until a branch is picked or a sheet is imported. The detail list
     * is then reloaded from DbDao.
     */
    private void initData() {
        DbDao.deletePmSheet();
        String iPadUid = GuidUtil.getGuid(getActivity());
        String operId = DbDao.getSysParms("OperId");
        t_pm_sheet_master info = new t_pm_sheet_master();
        info.rowStatus = 0;//新增单头
        info.trans_no = transNo;
        info.oper_id = operId;
        info.iPadUid = iPadUid;
        info.order_status = "0";
        info.sheet_no = "";
        info.order_man = operId;
        info.confirm_man = operId;

        String BranchNo = DbDao.getSysParms("BranchNo");
        String BranchName = DbDao.getSysParms("BranchName");
        if (sheetType == 3) {//出库
            info.branch_no = BranchNo;
            info.branch_name = BranchName;
            info.d_branch_no = "";
            info.d_branch_name = "";
        } else {
            info.branch_no = "";
            info.branch_name = "";
            info.d_branch_no = BranchNo;
            info.d_branch_name = BranchName;
        }
        DbDao.deletePmSheet();
        DbDao.inertPmSheetMaster(info);
        refreshData();
    }

    /** 单据作废以后*/
    private void initData(t_pm_sheet_master master){
        DbDao.deletePmSheet();
        String iPadUid = GuidUtil.getGuid(getActivity());
        String operId = DbDao.getSysParms("OperId");
        t_pm_sheet_master info = new t_pm_sheet_master();
        info.rowStatus = 0;//新增单头
        info.trans_no = transNo;
        info.oper_id = operId;
        info.iPadUid = iPadUid;
        info.order_status = "0";
        info.sheet_no = "";//配送单单据编号
        info.order_man = operId;
        info.confirm_man = operId;

        info.branch_no = master.branch_no;
        info.d_branch_no = master.d_branch_no;
        info.branch_name = master.branch_name;
        info.d_branch_name = master.d_branch_name;
        DbDao.deletePmSheet();
        DbDao.inertPmSheetMaster(info);
        refreshData();
    }

    /**
     * 刷新列表数据
     */
    private void refreshData() {
        List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
        detailList.clear();
        if(list != null){
            detailList.addAll(list);
        }
        mImSheetDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Quantity is the sum of real_qty, and money is the sum of valid_price times real_qty; the
     * stored sub_amt is not used. Both are rounded to 2 places. For example, lines of 2 at 3.50
     * and 1.5 at 10 give a quantity of 3.5 and money of 7 + 15 = 22.
     */
    private void showTotal() {
        if(detailList==null || detailList.size()==0){
            mTvQty.setText("合计数量：0.00");
            mTvMoney.setText("合计金额：0.00");
            return;
        }

        double  qty = 0;
        double  money = 0;
        for (int i = 0; i < detailList.size(); i++) {
            qty+=detailList.get(i).real_qty;
            money+=detailList.get(i).valid_price*detailList.get(i).real_qty;
        }
        mTvQty.setText("合计数量："+ExtFunc.formatDoubleValue(ExtFunc.round(qty, 2)));
        mTvMoney.setText("合计金额："+ExtFunc.formatDoubleValueEx(ExtFunc.round(money, 2)));
    }


    /**
     * 显示单据主体信息
     */
    private void showMaster() {
        t_pm_sheet_master info = DbDao.queryPmSheetMaster(getActivity());
        if(info != null){
            mTvDbranchNo.setText(TextUtils.isEmpty(info.branch_no)?"":"["+info.branch_no.trim()+"]"+info.branch_name);
            mTvBranchNo.setText(TextUtils.isEmpty(info.d_branch_no)?"":"["+info.d_branch_no.trim()+"]"+info.d_branch_name);
        }
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The local working sheet is deleted before the fragment removes itself, so no
                // draft survives leaving the screen.
                DbDao.deletePmSheet();
                mBaseFragmentListener.remove(this);
                break;
            // Editing is refused for approved sheets and for imported ones, which carry a
            // non-empty voucher_no. For sheetType 2 this row is the local branch, so it returns
            // after those checks.
            case R.id.ll_branch_no:
                final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                if(master != null){
                    if(master.approve_flag.trim().equals("1")){
                        AlertDialogUtils.show(getActivity(),"该单据已审核，不允许编辑！");
                        return;
                    }
                    if(!TextUtils.isEmpty(master.voucher_no)){
                        Toast.makeText(getActivity(),"引入单据不能编辑调入机构(仓库)",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if(sheetType == 2)return;
                BranchSelectFrag frag = new BranchSelectFrag();
                Bundle bundle = new Bundle();
                bundle.putString("TRAN_NO_KEY", transNo);
                // Branch type "P" is what this picker requests for the branch_no side; the other
                // row requests "Y".
                bundle.putString("BRANCH_TYPE_KEY","P");
                frag.setArguments(bundle);
                frag.setOnBranchSelectLitener(new OnBranchSelectLitener() {
                    @Override
                    public void onBranchSelect(BranchInfo info) {
                        // Only the field and the label change here. The master is saved back with
                        // rowStatus 0 but without the new branch code, which is applied later by
                        // save or approve.
                        branchInfo = info;
                        mTvBranchNo.setText("["+info.branch_no.trim()+"]"+info.branch_name);
                        if(master != null){
                            master.rowStatus = 0;
                            DbDao.updatePmSheetMaster(master);
                        }
                    }
                });
                frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(frag);

                break;
            // Same flow for the other branch row. It has no voucher_no check, and the early return
            // applies to sheetType 3 instead.
            case R.id.ll_d_branch_no:
                final t_pm_sheet_master master2 = DbDao.queryPmSheetMaster(getActivity());
                if(master2 != null){
                    if(master2.approve_flag.trim().equals("1")){
                        AlertDialogUtils.show(getActivity(),"该单据已审核，不允许编辑！");
                        return;
                    }
                }

                if(sheetType == 3)return;
                BranchSelectFrag frag2 = new BranchSelectFrag();
                Bundle bundle2 = new Bundle();
                bundle2.putString("TRAN_NO_KEY", transNo);
                bundle2.putString("BRANCH_TYPE_KEY","Y");
                frag2.setArguments(bundle2);
                frag2.setOnBranchSelectLitener(new OnBranchSelectLitener() {
                    @Override
                    public void onBranchSelect(BranchInfo info) {
                        dBranchInfo = info;
                        mTvDbranchNo.setText("["+info.branch_no.trim()+"]"+info.branch_name);
                        if(master2 != null){
                            master2.rowStatus = 0;
                            DbDao.updatePmSheetMaster(master2);
                        }
                    }
                });
                frag2.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(frag2);

                break;
            // The popup is built once and reused, but its listener is replaced on every open.
            case R.id.tv_refresh:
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
                        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                        // Printing needs a sheet known to the server: a master with a non-empty
                        // sheet_no whose rowStatus is not 3. rowStatus 3 is the value onAddGoods
                        // sets after unsaved goods changes.
                        if(master==null || master.rowStatus==3 || TextUtils.isEmpty(master.sheet_no)){
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("打印前请保存或审核单据")
                                    .show();
                        }else{
                            printSheet();
                        }
                    }
                });
                mSheetMenuPopWindow.showPopWindow(mTvRefresh);
                break;
            // The memo is kept in the master's other1 field, pre-filled into a dialog limited to
            // 255 characters. Cancelling leaves it unchanged. If no master exists, the typed text
            // is dropped.
            case R.id.theMemoImageButton:
                final t_pm_sheet_master master3 = DbDao.queryPmSheetMaster(getActivity());
                if(master3 != null){
                    if(master3.approve_flag.trim().equals("1")){
                        AlertDialogUtils.show(getActivity(),"该单据已审核，不允许编辑！");
                        return;
                    }
                }

                String memoString = (master3==null || TextUtils.isEmpty(master3.other1))?"":master3.other1;
                AlertDialogUtils.showInputDialogWithTextWatcher(getActivity(),
                        "备注", memoString, 255, (isCancelled, inFo) -> {
                        if(!isCancelled){
                            if(master3 != null){
                                master3.other1 = inFo;
                                DbDao.updatePmSheetMaster(master3);
                            }
                        }
                });
                break;
            // Import opens only when there is no master or the master still has rowStatus 0. Once
            // goods have been added (rowStatus 3), a tap does nothing. The picked sheet comes back
            // through OnInstroduceComplete.
            case R.id.tv_instroduce:
                t_pm_sheet_master master1 = DbDao.queryPmSheetMaster(getActivity());
                if(master1!=null){
                    if(master1.rowStatus==0){
                        ImIntroduceSheetFrag importFrag = new ImIntroduceSheetFrag();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("INTENT_DATA_KEY", sheetType);
                        importFrag.setArguments(bundle1);
                        importFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        importFrag.setOnInstroduceSheetListener(this);
                        mBaseFragmentListener.add(importFrag);
                    }
                }else{
                    ImIntroduceSheetFrag importFrag = new ImIntroduceSheetFrag();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("INTENT_DATA_KEY", sheetType);
                    importFrag.setArguments(bundle1);
                    importFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    importFrag.setOnInstroduceSheetListener(this);
                    mBaseFragmentListener.add(importFrag);
                }

                break;
            // Adding goods needs an existing, unapproved master.
            case R.id.tv_add_goods:
                final t_pm_sheet_master master22 = DbDao.queryPmSheetMaster(getActivity());
                if(master22 == null){
                    AlertDialogUtils.show(getActivity(),"当前单据已被删除，不允许添加商品！");
                    return;
                }
                if(master22.approve_flag.trim().equals("1")){
                    AlertDialogUtils.show(getActivity(),"该单据已审核，不允许添加商品！");
                    return;
                }
                SheetAddGoodsFrag addGoodsFrag = new SheetAddGoodsFrag();
                Bundle addGoodsBundle = new Bundle();
                addGoodsBundle.putInt("SHEET_TYPE_KEY", sheetType);
                // Both codes start as the local branch, and only the side matching sheetType is
                // overridden below.
                String branchNo = DbDao.getSysParms("BranchNo");
                String dbranchNo = DbDao.getSysParms("BranchNo");

                // Without an import, the branch for the non-local side must be picked first.
                if(dBranchInfo==null && sheetType==2 && !isIntroduce){
                    Toast.makeText(getActivity(),"请先选择调出门店(仓库)",Toast.LENGTH_SHORT).show();
                    return;
                }else if(branchInfo==null && sheetType==3 && !isIntroduce){
                    Toast.makeText(getActivity(),"请先选择调入门店(仓库)",Toast.LENGTH_SHORT).show();
                    return;
                }
                // For an imported sheet, both types take the master's d_branch_no. Otherwise the
                // picked branch is used. For example, sheetType 3 with branch B01 picked sends B01
                // as the branch key and the local branch as the d-branch key.
                if(sheetType == 2){
                    if(dBranchInfo != null){
                        dbranchNo = dBranchInfo.branch_no;
                    }
                    if(isIntroduce){
                        dbranchNo = master22.d_branch_no;
                    }
                }else if(sheetType == 3){
                    if(branchInfo != null){
                        branchNo = branchInfo.branch_no;
                    }
                    if(isIntroduce){
                        branchNo = master22.d_branch_no;
                    }
                }
                addGoodsBundle.putString("SHEET_BRANCH_NO_KEY", branchNo);
                addGoodsBundle.putString("SHEET_D_BRANCH_NO_KEY", dbranchNo);
                addGoodsFrag.setArguments(addGoodsBundle);
                // The chosen goods return through onAddGoods on this fragment.
                addGoodsFrag.setmOnSheetAddGoodsListener(this);
                addGoodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(addGoodsFrag);

                break;
            case R.id.btn_delete:
                delImSheet();
                break;
            case R.id.btn_save:
                savePmSheet(false);
                break;
            // Approval is confirmed with a dialog and then runs as a save with isApprove true;
            // savePmSheet calls approveImSheet once the save succeeds.
            case R.id.btn_audit:
                // 审核单据
                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("审核单据?")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                savePmSheet(true);
                            }
                        }).show();
                break;
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      if(detailList==null || detailList.size()<=0 || i>=detailList.size()){
          return;
      }

        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master == null){
            Toast.makeText(getActivity(), "当前单据已被删除", Toast.LENGTH_SHORT).show();
            return;
        }

        if(master.approve_flag.trim().equals("1")){
            Toast.makeText(getActivity(), "当前单据已审核，不能再编辑", Toast.LENGTH_SHORT).show();
            return;
        }

        t_pm_sheet_detail mItemInfo = detailList.get(i);
        ImSheetGoodsDetailFrag goodsDetailFrag = new ImSheetGoodsDetailFrag();
        Bundle bundle = new Bundle();
        // The tapped row object is serialized into the arguments. Edits come back through
        // OnSheetGoodsModifed, which reloads from DbDao.
        bundle.putSerializable("INTENT_DATA_KEY", mItemInfo);
        bundle.putInt("SHEET_TYPE_KEY", sheetType);
        goodsDetailFrag.setArguments(bundle);
        goodsDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        goodsDetailFrag.setOnSheetGoodsModifyListener(this);
        mBaseFragmentListener.add(goodsDetailFrag);
    }

    @Override
    public void onAddGoods(SheetGoodItemInfo itemInfo) {
        if(itemInfo!=null){
            t_pm_sheet_detail info = DbDao.queryPmSheetDetail(itemInfo.item_no);
            t_pm_sheet_detail item = new t_pm_sheet_detail();
            item.item_clsno = itemInfo.item_clsno;
            item.item_name = itemInfo.item_name;
            item.item_no = itemInfo.item_no;
            item.item_subno = itemInfo.item_subno;
            item.item_size = itemInfo.item_size;
            item.valid_price = itemInfo.valid_price;
            item.stock_qty = itemInfo.stock_qty;
            item.unit_no = itemInfo.unit_no;
            item.item_stock = itemInfo.item_stock;
            item.real_qty = itemInfo.real_qty;
            if(info != null){
                item.real_qty+=info.real_qty;
            }
            item.purchase_spec = itemInfo.purchase_spec;
            if(item.purchase_spec > 0){
                item.large_qty = ExtFunc.round(itemInfo.real_qty/itemInfo.purchase_spec, 2);
            }
            item.sub_amt = ExtFunc.round(item.valid_price*item.real_qty, 2);
            if(info != null){
                DbDao.deletePmSheetDetail(info.item_no);
            }
            DbDao.insertPmSheetDetail(item);
            refreshData();
            showTotal();
            //更新主单状态（有明细，未保存）
            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
            if(master != null){
                master.rowStatus = 3;
                DbDao.updatePmSheetMaster(master);
            }
        }
    }

    @Override
    public void OnInstroduceComplete() {
        isIntroduce = true;
        dBranchInfo = null;
        branchInfo = null;
        t_pm_sheet_master info = DbDao.queryPmSheetMaster(getActivity());
        info.pay_date = "";
        info.oper_date = "";
        info.confirm_man = "";
        // For outbound, the imported sheet's branch becomes the destination and the local branch
        // becomes the source. For inbound, only the destination is set to the local branch.
        if(sheetType==3){
            info.d_branch_no = info.branch_no;
            info.d_branch_name = info.branch_name;
            info.branch_no = DbDao.getSysParms("BranchNo");
            info.branch_name = DbDao.getSysParms("BranchName");
        }

        if(sheetType==2){
            info.d_branch_no = DbDao.getSysParms("BranchNo");
            info.d_branch_name = DbDao.getSysParms("BranchName");
        }

        // The imported sheet number moves to voucher_no and sheet_no is blanked, so the sheet
        // counts as unsaved and its branch_no row is locked against editing. db_no is "+" by
        // default and "-" for sheetType 3, and approval is reset to "0".
        info.voucher_no = info.sheet_no;
        info.sheet_no = "";
        info.db_no = "+";
        if(sheetType == 3){
            info.db_no = "-";
        }
        info.approve_flag = "0";
        DbDao.updatePmSheetMaster(info);
        refreshData();
        showMaster();
        showTotal();
    }


    @Override
    public void OnSheetGoodsModifed() {
        List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
        if(list != null && list.size()>0){
            detailList =  list;
            mImSheetDetailAdapter.setDatas(detailList);
            mImSheetDetailAdapter.notifyDataSetChanged();
        }else{
            detailList.clear();
            mImSheetDetailAdapter.notifyDataSetChanged();
        }
        showTotal();
    }

    /**保存单据，审核时保存成功后接着审核
     */
    private void savePmSheet(boolean isApprove){
        if(dBranchInfo==null && !isIntroduce && (sheetType!=3)){
            Toast.makeText(getActivity(),"请先选择调出门店(仓库)",Toast.LENGTH_SHORT).show();
            return;
        }else if(branchInfo==null && !isIntroduce && (sheetType!=2)){
            Toast.makeText(getActivity(),"请先选择调入门店(仓库)",Toast.LENGTH_SHORT).show();
            return;
        }

        SheetSaveRequest request = new SheetSaveRequest();
        t_pm_sheet_master info = DbDao.queryPmSheetMaster(getActivity());
        // Imported path: every line's sheet_no is blanked, and the amount is summed from real_qty
        // times valid_price before any quantity change. For sheetType 3, real_qty is reduced by
        // order_qty. When voucher_no is set, order_qty is then set equal to the new real_qty. For
        // example, real 10, order 4, price 2 adds 20 to the amount and sends 6 for both
        // quantities.
        if(isIntroduce){//引单
            List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
            if(list==null || list.size()==0){
                AlertDialogUtils.show(getActivity(),"当前单据没有商品！");
                return;
            }
            JSONArray array = new JSONArray();
            double amt = 0;
            for (int i = 0; i < list.size(); i++) {
                list.get(i).sheet_no = "";
                // These changes are made only to the in-memory rows and their JSON. They are not
                // written back through DbDao here.
                amt += list.get(i).real_qty*list.get(i).valid_price;
                if(sheetType == 3){
                    //出库数量 = 商品数量 - 叫货数量
                    list.get(i).real_qty = list.get(i).real_qty - list.get(i).order_qty;
                }
                if(!TextUtils.isEmpty(info.voucher_no)){
                    list.get(i).order_qty = list.get(i).real_qty;
                }
                JSONObject o = list.get(i).toJson();
                // A JSONException is only printed, and the loop goes on to the next line.
                try {
                    array.put(i,o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.detail = array;

            // The imported path sends a newly generated device id and the current operator as both
            // oper_id and order_man.
            String iPadUid = GuidUtil.getGuid(getActivity());
            double amt2 = ExtFunc.round(amt, 2);
            info.trans_no = transNo;
            info.sheet_amt = amt2;
            String ope = DbDao.getSysParms("OperId");
            info.oper_id = ope;
            info.order_man = ope;
            JSONObject master = info.toJson();
            request.master = master;
            request.iPadUid = iPadUid;
            request.sheet_no = info.sheet_no;//单号
            request.sheetType = sheetType;
        }else{//保存
            // Plain save: the amount is summed from each line's stored sub_amt. When voucher_no is
            // set, order_qty is set to real_qty before each line is serialized.
            List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
            if(list==null || list.size()==0){
                AlertDialogUtils.show(getActivity(),"请添加商品");
                return;
            }
            double amt = 0;
            //明细信息
            JSONArray array = new JSONArray();
            if(list==null || list.size()==0){
                AlertDialogUtils.show(getActivity(),"请添加商品");
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                amt += list.get(i).sub_amt;
                if(!TextUtils.isEmpty(info.voucher_no)){
                    list.get(i).order_qty = list.get(i).real_qty;
                }
                JSONObject o = list.get(i).toJson();
                try {
                    array.put(i,o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.detail = array;
            double amt2 = ExtFunc.round(amt, 2);
            info.sheet_amt = amt2;
            // The approved check comes after the details are built, so an approved sheet still
            // stops here before anything is sent.
            if(info.approve_flag.trim().equals("1")){
                AlertDialogUtils.show(getActivity(),"该单据已审核，不允许编辑！");
                return;
            }

            // Branch codes are finalised from the picks: type 2 sends the picked dBranchInfo as
            // branch_no and the local branch as d_branch_no, and type 3 the reverse with
            // branchInfo. These fields read the picks directly, so they depend on the branch
            // checks at the top.
            String branchNo = DbDao.getSysParms("BranchNo");
            if(sheetType == 2){//入库
                info.d_branch_no = branchNo;
                info.branch_no=dBranchInfo.branch_no;
            }else if(sheetType == 3){//出库
                info.branch_no = branchNo;
                info.d_branch_no=branchInfo.branch_no;
            }

            // db_no is forced to "-" for outbound sheets. Other types keep whatever the master
            // holds.
            if(sheetType == 3){//出库主单库存增减方向
                info.db_no = "-";
            }
            JSONObject master = info.toJson();
            request.master = master;
            // The plain save reuses the device id stored in the master when initData created it.
            request.iPadUid = info.iPadUid;
            request.sheet_no = info.sheet_no;//单号
            request.sheetType = sheetType;
        }

        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        // On success, the master is re-read so the sheet number shown is whatever the local row
        // holds after the save, and an approval continues from there. The result text is shown
        // only for plain saves; the approve path reports through approveImSheet.
        SheetActions.shareInstance(getActivity(),mHandler).saveSheet(request,new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean isSuccess, Object obj) {
                ProgressFragmentUtils.dismiss();
                if(isSuccess){
                    t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                    Log.e(TAG, "info.sheet_no = " + master.sheet_no);
                    mTvSheetNo.setText(master.sheet_no);
                    if(isApprove){
                        approveImSheet();
                    }
                }
                if(!isApprove)
                    AlertDialogUtils.show(getActivity(),obj.toString());
            }
        });
    }

    /**审核单据，未保存的单据先保存
     */
    private void approveImSheet() {
        if(!checkApproveGrant()){
            AlertDialogUtils.show(getActivity(),"当前操作员没有审核权限！");
            return;
        }
        if(dBranchInfo==null && !isIntroduce && (sheetType!=3)){
            Toast.makeText(getActivity(),"请先选择调出门店(仓库)",Toast.LENGTH_SHORT).show();
            return;
        }else if(branchInfo==null && !isIntroduce && (sheetType!=2)){
            Toast.makeText(getActivity(),"请先选择调入门店(仓库)",Toast.LENGTH_SHORT).show();
            return;
        }

        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master==null){
            AlertDialogUtils.show(getActivity(),"当前没有可审核的单据！");
            return;
        }

        if(master!=null && (master.rowStatus==0 || master.rowStatus==3)){
            savePmSheet(true);
            return;
        }

        // Every line must have a positive quantity. The first failing line is scrolled into view
        // and reported with a 1-based number, so index 2 is reported as row 3.
        if(detailList.size()==0){//空单
            Toast.makeText(getActivity(),"当前无商品记录不能审核",Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < detailList.size(); i++) {
            if(detailList.get(i).real_qty<=0){
                mLvSheetGoods.smoothScrollToPosition(i);
                Toast.makeText(getActivity(),"第"+String.valueOf(i+1)+"行商品数量不能为0！",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SheetSaveRequest request = new SheetSaveRequest();
        // Imported sheets send the master as stored, apart from a new device id and order_status
        // "0", plus all detail lines re-read from DbDao.
        if(isIntroduce){
            t_pm_sheet_master info = master;
            if(info == null){
                AlertDialogUtils.show(getActivity(),"当前没有可审核的单据！");
                return;
            }
            if(info.approve_flag.equals("1")){
                AlertDialogUtils.show(getActivity(),"该单据已审核！");
                return;
            }
            String iPadUid = GuidUtil.getGuid(getActivity());
            info.iPadUid = iPadUid;
            info.order_status = "0";
            List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = list.get(i).toJson();
                try {
                    array.put(i,object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.detail = array;
            JSONObject masterJson = info.toJson();
            request.master = masterJson;
            request.sheet_no = info.sheet_no;//单号
            request.sheetType = sheetType;
        }else{
            t_pm_sheet_master info = master;
            if(info == null){
                AlertDialogUtils.show(getActivity(),"当前没有可审核的单据！");
                return;
            }
            if(info.approve_flag.equals("1")){
                AlertDialogUtils.show(getActivity(),"该单据已审核！");
                return;
            }
            // Non-imported sheets get their branch codes here: type 2 sends the local branch as
            // branch_no and dBranchInfo as d_branch_no, and type 3 sends branchInfo as branch_no
            // and the local branch as d_branch_no. The current operator is also stamped as
            // oper_id, order_man and confirm_man.
            String branchNo = DbDao.getSysParms("BranchNo");
            String dbranchNo = DbDao.getSysParms("BranchNo");
            if(sheetType == 2) {//入库
                dbranchNo = dBranchInfo.branch_no;
            }else if(sheetType == 3){//出库
                branchNo=branchInfo.branch_no;
            }
            info.branch_no = branchNo;
            info.d_branch_no = dbranchNo;
            String iPadUid = GuidUtil.getGuid(getActivity());
            String operId = DbDao.getSysParms("OperId");
            info.oper_id = operId;
            info.iPadUid = iPadUid;
            info.order_status = "0";
            info.order_man = operId;
            info.confirm_man = operId;
            List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = list.get(i).toJson();
                try {
                    array.put(i,object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.detail = array;
            JSONObject masterJson = info.toJson();
            request.master = masterJson;
            request.sheet_no = info.sheet_no;//单号
            request.sheetType = sheetType;
        }

        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        // The server message is shown whether approval succeeded or not, and the detail list is
        // reloaded. The master labels and totals are not redrawn here.
        SheetActions.shareInstance(getActivity(),mHandler).approveSheet(request,new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean isSuccess, Object obj) {
                ProgressFragmentUtils.dismiss();
                AlertDialogUtils.show(getActivity(),obj.toString());
                refreshData();
            }
        });

    }

    /**删除单据
     * 1、引单删除
     * 2、未保存删除
     * 3、已保存删除
     */
    private void delImSheet(){
        final int mSheetType = isIntroduce?3:sheetType;
        final String mSheetNo;
        if(isIntroduce){//引单删除
            t_pm_sheet_master info = DbDao.queryPmSheetMaster(getActivity());
            if(info == null){
                AlertDialogUtils.show(getActivity(),"当前没有可删除的单据！");
                return;
            }else{
                if(TextUtils.isEmpty(info.sheet_no)){
                    AlertDialogUtils.show(getActivity(),"当前没有可删除的单据！");
                    return;
                }
                if(info.approve_flag.trim().equals("1")){
                    AlertDialogUtils.show(getActivity(),"该单据已审核，不能删除！");
                    return;
                }
            }
            mSheetNo = info.sheet_no;
        }else{
            t_pm_sheet_master info = DbDao.queryPmSheetMaster(getActivity());
            if(info == null){
                AlertDialogUtils.show(getActivity(),"当前没有可删除的单据！");
                return;
            }else{
                if(TextUtils.isEmpty(info.sheet_no)){
                    AlertDialogUtils.show(getActivity(),"当前没有可删除的单据！");
                    return;
                }
                Log.e(TAG, "master.sheet_no = " + info.sheet_no);
                if(info.approve_flag.trim().equals("1")){
                    AlertDialogUtils.show(getActivity(),"该单据已审核，不能删除！");
                    return;
                }
            }
            mSheetNo = info.sheet_no;
        }

        // Nothing is sent until the user confirms the dialog.
        AlertDialogUtils.show(getActivity(), "提示", "确定要删除？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressFragmentUtils.show(getActivity(),"请稍后...");
                SheetActions.shareInstance(getActivity(),mHandler).delSheet(mSheetNo,mSheetType,new SheetActions.GeneralQueryListener() {
                    @Override
                    public void onComplete(boolean isSuccess, Object obj) {
                        ProgressFragmentUtils.dismiss();
                        if(isSuccess){
                            // The master is read before the local delete so initData can carry its
                            // branch fields into the fresh sheet. After deletion, that query would
                            // find nothing.
                            t_pm_sheet_master m = DbDao.queryPmSheetMaster(getActivity());
                            DbDao.deletePmSheet();
                            initData(m);
                            mTvSheetNo.setText("");
                            mTvQty.setText("合计数量：0.00");
                            mTvMoney.setText("合计金额：0.00");
                        }
                        AlertDialogUtils.show(getActivity(),obj.toString());
                    }
                });
            }
        }, "取消", null);
    }

    /**查询单据<br>
     * 刷新操作
     */
    private void selectImSheetSingle(){
        t_pm_sheet_master info = DbDao.queryPmSheetMaster(getActivity());
        if(info == null){
            AlertDialogUtils.show(getActivity(),"当前没有可刷新的单据！");
            return;
        }else{
            if(TextUtils.isEmpty(info.sheet_no)){
                AlertDialogUtils.show(getActivity(),"当前没有可刷新的单据！");
                return;
            }
        }
        SheetSelRequestSingle requestSingle = new SheetSelRequestSingle();
        requestSingle.sheet_no = info.sheet_no;
        requestSingle.branch_no = info.branch_no;
        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        SheetActions.shareInstance(getActivity(),mHandler).selectImSheetSingle(requestSingle,new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean isSuccess, Object obj) {
                ProgressFragmentUtils.dismiss();
                if(isSuccess){
                    // On success, the labels use the same mapping as showMaster, but with no
                    // empty-code check, so a blank branch code shows as "[]".
                    t_pm_sheet_master m = DbDao.queryPmSheetMaster(getActivity());
                    mTvSheetNo.setText(m.sheet_no);
                    mTvDbranchNo.setText("["+m.branch_no.trim()+"]"+m.branch_name);
                    mTvBranchNo.setText("["+m.d_branch_no.trim()+"]"+m.d_branch_name);
                    refreshData();
                    showTotal();
                }else{
                    // On failure, the local sheet is deleted and the screen is emptied. Afterwards
                    // no master exists, so adding goods reports the sheet as deleted until a new
                    // sheet is started.
                    DbDao.deletePmSheet();
                    refreshData();
                    mTvSheetNo.setText("");
                    mTvQty.setText("合计数量：0.00");
                    mTvMoney.setText("合计金额：0.00");
                    AlertDialogUtils.show(getActivity(),obj.toString());
                }
            }
        });
    }

    /**判断审核权限
     *
     */
    private boolean checkApproveGrant(){
        boolean result = false;
        String stringValue = DbDao.getSysParms("GrantStringValue");
        Loger.e(TAG, "stringValue = " + stringValue);
        if(stringValue.length()>=16){
            switch (sheetType){
                case 2:
                    result = stringValue.substring(3,4).equals("1");
                    break;
                case 3:
                    result = stringValue.substring(5,6).equals("1");
                    break;
            }
        }
        return result;
    }

    /**打印
     *
     */
    private void printSheet(){
        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        PrinterUtils.initPrinter(getActivity(), new Handler(), ((BaseActivity)getActivity()).getAidlDeviceService(), new PrinterUtils.CompleteBlock() {
            @Override
            public void didComplete(boolean isSucess, PrintFun printer, String message) {
                ProgressFragmentUtils.dismiss();
                if (!isSucess) {// 初始化打印机失败
                    AlertDialogUtils.show(getActivity(),"当前打印机不可用！");
                    return;
                } else {
                    try {
                        // A successful init can still return no printer, and that is reported the
                        // same way as a failed init.
                        if (printer == null) {// 如果没有连接上
                            AlertDialogUtils.show(getActivity(),"当前打印机不可用！");
                            return;
                        }
                        SheetPrintData printData = new SheetPrintData();
                        //打印机初始化成功了，接下来就是打印小票
                        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                        if(master==null){
                            AlertDialogUtils.show(getActivity(),"当前没有可打印的单据！");
                            return;
                        }
                        List<t_pm_sheet_detail> list = DbDao.queryPmSheetDetail(getActivity());
                        if(list==null || list.size()==0){
                            AlertDialogUtils.show(getActivity(),"当前单据没有可打印的商品！");
                            return;
                        }

                        printData.master = master;
                        printData.details = list;
                        printer.printSheet(printData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Hook called first in onCreateView. It must assign transNo, because initData stores it in the
     * new master straight after.
     */
    public abstract void setTransNo();
}
