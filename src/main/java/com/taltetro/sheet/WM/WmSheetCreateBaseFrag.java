/*
 * Runs an editing screen for one wholesale sheet, an order, outbound or return chosen by
 * sheetType, around a single draft held in the local DbDao sheet tables. Creation wipes any
 * earlier local sheet and inserts a fresh master. The customer picker, add-goods, line-edit and
 * import screens write into that draft and call back here to reload detailList and the totals.
 * Save, audit, delete and refresh send the local master and details through SheetActions, then
 * read the database again when the callback fires. The master's rowStatus is 0 for an untouched
 * draft and is set to 3 after local edits, and an approve_flag of "1" blocks further changes.
 */
package com.taltetro.sheet.WM;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.WmSheetDetailAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.SheetPrintData;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.SupcustInfo;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.frags.QuerySupcustClientFrag;
import com.taltetro.interfaces.OnInstroduceSheetListener;
import com.taltetro.interfaces.OnSheetAddGoodsListener;
import com.taltetro.interfaces.OnSheetGoodsModifyListener;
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
import org.json.JSONObject;

/**
 * Abstract base for the three wholesale sheet screens. Subclasses must implement setTransNo, and
 * sheetType must hold its value no later than the end of that call, because initialize reads it
 * right afterwards to set the title, the import entry and the stock column.
 */
public abstract class WmSheetCreateBaseFrag extends BaseFragment implements View.OnClickListener, OnSheetAddGoodsListener, AdapterView.OnItemClickListener, OnSheetGoodsModifyListener, OnInstroduceSheetListener {

    private String TAG = "WmSheetCreateBaseFrag";

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private ImageButton mIbMenu;
    private TextView mTvSheetNo;
    private LinearLayout mLayoutDbranchNo;
    private LinearLayout mLayoutBranchNo;
    private TextView mTvLable1;
    private TextView mTvLable2;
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
    private LinearLayout mLayoutTotal;
    private LinearLayout mLayoutAction;

    private SheetMenuPopWindow mSheetMenuPopWindow;

    private WmSheetDetailAdapter mWmSheetDetailAdapter;
    /**
     * This is the same list instance the adapter displays. refreshData either swaps in the list
     * read from the database and hands it to the adapter again, or clears this list in place, so
     * the field and the adapter stay in step.
     */
    private List<t_pm_sheet_detail> detailList = new ArrayList<>();
    /**
     * Holds the customer picked in QuerySupcustClientFrag and is null until one is picked. Adding
     * goods, saving and auditing all refuse to run while it is null, unless a sheet has been
     * imported.
     */
    private SupcustInfo supcustInfo;
    /**
     * Set only by OnInstroduceComplete. An imported master already carries its own supcust fields,
     * so this flag lets add, save and audit go ahead without a picked customer.
     */
    private boolean isIntroduce = false;

    public String transNo;
    public int sheetType;//4 批发订单 5 批发出库 6 批发退货

    /**
     * Passed to every SheetActions.shareInstance call made by this screen.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_wm_sheet_create_base, container, false);
        // setTransNo must run before initData, which copies transNo into the new master.
        // initialize must also come before initData, because refreshData uses the adapter that
        // initialize creates.
        setTransNo();
        initialize(contentView);
        initData();
        return contentView;
    }

    private void initialize(View contentView) {
        mIbBack = (ImageButton) contentView.findViewById(R.id.ib_back);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mIbMenu = contentView.findViewById(R.id.ib_menu);
        mTvSheetNo = contentView.findViewById(R.id.tv_sheet_no);
        mLayoutDbranchNo = contentView.findViewById(R.id.ll_d_branch_no);
        mLayoutBranchNo = contentView.findViewById(R.id.ll_branch_no);
        mTvLable1 = contentView.findViewById(R.id.tv_lable1);
        mTvLable2 = contentView.findViewById(R.id.tv_lable2);
        mTvDbranchNo = contentView.findViewById(R.id.tv_d_branch);
        mTvBranchNo = contentView.findViewById(R.id.tv_branch);
        mTvInstroduce = contentView.findViewById(R.id.tv_instroduce);
        mTvAddGoods = contentView.findViewById(R.id.tv_add_goods);
        mLvSheetGoods = contentView.findViewById(R.id.lv_sheet_goods);
        mTvQty = contentView.findViewById(R.id.tv_qty);
        mTvMoney = contentView.findViewById(R.id.tv_money);
        mBtnDelete = contentView.findViewById(R.id.btn_delete);
        mBtnSave = contentView.findViewById(R.id.btn_save);
        mBtnAudit = contentView.findViewById(R.id.btn_audit);
        mLayoutTotal = contentView.findViewById(R.id.ll_total);
        mLayoutAction = contentView.findViewById(R.id.ll_action);
        ScrollableLayout scrollableLayout = contentView.findViewById(R.id.scv_scrollableLayout);
        // The scroll container's callbacks show or hide the totals bar and the action bar
        // together. The scroll offset itself is ignored.
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int y, int oldY) {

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
        mIbMenu.setOnClickListener(this);
        mLayoutDbranchNo.setOnClickListener(this);
        mLayoutBranchNo.setOnClickListener(this);
        mTvInstroduce.setOnClickListener(this);
        mTvAddGoods.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnAudit.setOnClickListener(this);

        mLvSheetGoods.setOnItemClickListener(this);

        // The adapter is given detailList itself, so clearing detailList in place also empties
        // what the list view shows.
        mWmSheetDetailAdapter = new WmSheetDetailAdapter(getContext());
        mWmSheetDetailAdapter.setDatas(detailList);
        mLvSheetGoods.setAdapter(mWmSheetDetailAdapter);

        mSheetMenuPopWindow = new SheetMenuPopWindow(getActivity());

        // Both calls depend on sheetType, which is why setTransNo has to set up the subclass
        // before initialize runs.
        setTitle();
        setStockQtyShow();
    }

    /**
     * Starts a new local draft: it removes the previous local sheet and inserts a master with
     * rowStatus 0 and an empty sheet_no. The current operator is recorded as oper, order and
     * confirm man, along with the device GUID. It runs on creation and again after a successful
     * delete.
     */
    private void initData() {
        DbDao.deletePmSheet();
        String ipadID = GuidUtil.getGuid(getActivity());
        String operId = DbDao.getSysParms("OperId");

        t_pm_sheet_master master = new t_pm_sheet_master();
        master.rowStatus = 0;
        master.trans_no = transNo;
        master.oper_id = operId;
        master.iPadUid = ipadID;
        master.order_status = "0";
        master.sheet_no = "";
        master.order_man = operId;
        master.confirm_man = operId;
        DbDao.deletePmSheet();
        DbDao.inertPmSheetMaster(master);

        // The sheet was just wiped, so no details are found and detailList is cleared.
        refreshData();
    }

    /**
     * 当前单据类型下，是否显示库存数量
     */
    private void setStockQtyShow() {
        // Only types 4 and 5 turn the stock quantity column on. Type 6 leaves the adapter at its
        // default.
        if (sheetType == 4 || sheetType == 5) {
            mWmSheetDetailAdapter.setStockQtyShow(true);
        }
    }

    /**
     * The branch line is built from two system parameters as "[no]name". For example, BranchNo 001
     * and BranchName Main give "[001]Main". Type 4 hides the import entry, so only types 5 and 6
     * can import an existing sheet.
     */
    private void setTitle() {
        mTvLable1.setText("客户");
        mTvLable2.setText("仓库");
        String branchNo = DbDao.getSysParms("BranchNo");
        String branchName = DbDao.getSysParms("BranchName");
        mTvBranchNo.setText("[" + branchNo + "]" + branchName);

        switch (sheetType) {
            case 4:
                mTvTitle.setText("批发订单");
                mTvInstroduce.setVisibility(View.GONE);
                break;
            case 5:
                mTvTitle.setText("批发出库单");
                break;
            case 6:
                mTvTitle.setText("批发退货单");
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the lines from the local detail table. It does not recompute totals, so callers that
     * change quantities follow it with showTotal.
     */
    private void refreshData() {
        List<t_pm_sheet_detail> details = DbDao.queryPmSheetDetail(getActivity());
        if (details != null && details.size() != 0) {
            detailList = details;
            mWmSheetDetailAdapter.setDatas(detailList);
            mWmSheetDetailAdapter.notifyDataSetChanged();
        } else {
            detailList.clear();
            mWmSheetDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 订单合计
     */
    private void showTotal() {

        // With no lines, both totals are reset to the zero text, and the loop below is skipped.
        if (detailList == null || detailList.size() == 0) {
            mTvQty.setText("合计数量：0.00");
            mTvMoney.setText("合计金额：0.00");
            return;
        }
        // Money is recomputed here as valid_price times real_qty rather than summed from sub_amt.
        // For example, lines of 2 at 1.5 and 3 at 2 give a quantity of 5 and money of 3 + 6 = 9,
        // each rounded to 2 places before formatting.
        double sumQty = 0.00;
        double sumMoney = 0.00;
        for (int i = 0; i < detailList.size(); i++) {
            sumQty = sumQty + detailList.get(i).real_qty;
            sumMoney = sumMoney + detailList.get(i).valid_price * detailList.get(i).real_qty;
        }
        mTvQty.setText("合计数量：" + ExtFunc.formatDoubleValue(ExtFunc.round(sumQty, 2)));
        mTvMoney.setText("合计金额：" + ExtFunc.formatDoubleValueEx(ExtFunc.round(sumMoney, 2)));
    }

    @Override
    public synchronized void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_back:
                // Back discards the local draft before closing, so any changes that were not saved
                // are lost.
                DbDao.deletePmSheet();
                mBaseFragmentListener.remove(WmSheetCreateBaseFrag.this);
                break;
            case R.id.ib_menu:
                if (mSheetMenuPopWindow != null) {
                    // The menu listener is attached each time the menu opens. Refresh and print
                    // then act on whatever master is in the database at the moment of the tap.
                    mSheetMenuPopWindow.setOnSheetMenuListener(new OnSheetMenuListener() {
                        @Override
                        public void onRefresh() {
                            selectWmSheetSingle();
                            mSheetMenuPopWindow.dismiss();
                        }

                        @Override
                        public void onPrint() {
                            mSheetMenuPopWindow.dismiss();
                            t_pm_sheet_master sheetMaster = DbDao.queryPmSheetMaster(getActivity());
                            if (sheetMaster != null) {
                                // Printing needs both a customer number and a sheet_no on the
                                // local master. A new or imported draft has an empty sheet_no
                                // until a save or refresh fills it in.
                                if (TextUtils.isEmpty(sheetMaster.supcust_no) || TextUtils.isEmpty(sheetMaster.sheet_no)) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                                    sweetAlertDialog.setTitleText("温馨提示");
                                    sweetAlertDialog.setContentText("打印前请保存或审核单据");
                                    sweetAlertDialog.show();
                                    return;
                                }
                            } else {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                                sweetAlertDialog.setTitleText("温馨提示");
                                sweetAlertDialog.setContentText("打印前请保存或审核单据");
                                sweetAlertDialog.show();
                                return;
                            }
                            printSheet();
                        }
                    });
                    mSheetMenuPopWindow.showPopWindow(mIbMenu);
                }
                break;
            case R.id.ll_d_branch_no:
                //修改订单客户
                final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                if (master != null) {
                    if (master.approve_flag.trim().equals("1")) {
                        Toast.makeText(getActivity(), "当前单据已审核，不允许再编辑", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (detailList.size() > 0) {
                    Toast.makeText(getActivity(), "当前已有商品，不能编辑该项", Toast.LENGTH_SHORT).show();
                    return;
                }
                QuerySupcustClientFrag frag = new QuerySupcustClientFrag();
                Bundle data = new Bundle();
                data.putInt("INTENT_DATA_KEY", sheetType);
                frag.setArguments(data);
                // After a pick, the customer is shown as "[no]name" and the master read at tap
                // time is written back with rowStatus 3, marking the draft as changed.
                frag.setOnSupcustSelectListener(new OnSupcustSelectListener() {
                    @Override
                    public void OnSupcustSelect(SupcustInfo info) {
                        supcustInfo = info;
                        mTvDbranchNo.setText("[" + supcustInfo.supcust_no.trim() + "]" + supcustInfo.sup_name);
                        if (master != null) {
                            master.rowStatus = 3;
                            DbDao.updatePmSheetMaster(master);
                        }
                    }
                });
                frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(frag);
                break;
            // Tapping the branch row does nothing. The branch always comes from the BranchNo
            // system parameter.
            case R.id.ll_branch_no:

                break;
            case R.id.tv_instroduce:
                // Import opens only when there is no master or the master still has rowStatus 0.
                // Once the draft has been changed, the tap does nothing and shows no message.
                t_pm_sheet_master sheetMasterMaster = DbDao.queryPmSheetMaster(getActivity());
                if (sheetMasterMaster != null) {
                    if (sheetMasterMaster.rowStatus == 0) {
                        WmIntroduceSheetFrag wmIntroduceSheetFrag = new WmIntroduceSheetFrag();
                        Bundle bun = new Bundle();
                        bun.putInt("INTENT_DATA_KEY", sheetType);
                        wmIntroduceSheetFrag.setArguments(bun);
                        wmIntroduceSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        wmIntroduceSheetFrag.setOnInstroduceSheetListener(this);
                        mBaseFragmentListener.add(wmIntroduceSheetFrag);
                    }
                } else {
                    WmIntroduceSheetFrag wmIntroduceSheetFrag = new WmIntroduceSheetFrag();
                    Bundle bun = new Bundle();
                    bun.putInt("INTENT_DATA_KEY", sheetType);
                    wmIntroduceSheetFrag.setArguments(bun);
                    wmIntroduceSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    wmIntroduceSheetFrag.setOnInstroduceSheetListener(this);
                    mBaseFragmentListener.add(wmIntroduceSheetFrag);
                }
                break;
            case R.id.tv_add_goods:
                t_pm_sheet_master master1 = DbDao.queryPmSheetMaster(getActivity());
                // The checks run in order: the master must exist, must not be approved, and a
                // customer must be picked unless a sheet was imported.
                if (master1 == null) {
                    AlertDialogUtils.show(getActivity(), "当前单据已被删除，不允许添加商品！");
                    return;
                }
                if ((master1.approve_flag.trim()).equals("1")) {
                    Toast.makeText(getActivity(), "该单据已审核，不允许添加商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (supcustInfo == null && !isIntroduce) {
                    Toast.makeText(getActivity(), "请先选择客户", Toast.LENGTH_SHORT).show();
                    return;
                }
                SheetAddGoodsFrag mSheetAddGoodsFrag = new SheetAddGoodsFrag();
                Bundle data1 = new Bundle();
                data1.putInt("SHEET_TYPE_KEY", sheetType);
                data1.putString("SHEET_BRANCH_NO_KEY", DbDao.getSysParms("BranchNo"));
                // The customer number is passed only when one was picked. For an imported sheet,
                // the add-goods screen gets just the sheet type and branch.
                if (supcustInfo != null) {
                    data1.putString("SUPCUST_INFO_KEY", supcustInfo.supcust_no);
                }
                mSheetAddGoodsFrag.setArguments(data1);
                mSheetAddGoodsFrag.setmOnSheetAddGoodsListener(this);
                mSheetAddGoodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(mSheetAddGoodsFrag);
                break;
            case R.id.btn_delete:
                delWmSheet();
                break;
            case R.id.btn_save:
                saveWmSheet(false);
                break;
            case R.id.btn_audit:
                // When ApplicationContext.ProductVersion equals "11" (case ignored), auditing a
                // draft with rowStatus 3 is refused until it is saved. Otherwise the confirmation
                // leads to saveWmSheet(true), which saves and then audits.
                if (ApplicationContext.ProductVersion.equalsIgnoreCase("11")) {
                    t_pm_sheet_master sheetMaster = DbDao.queryPmSheetMaster(getActivity());
                    if (sheetMaster != null && sheetMaster.rowStatus == 3) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                        sweetAlertDialog.setTitleText("温馨提示");
                        sweetAlertDialog.setContentText("当前单据尚未保存\n请保存后再使用审核功能");
                        sweetAlertDialog.setConfirmText("确定");
                        sweetAlertDialog.show();
                        return;
                    }
                }
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText("审核单据?");
                sweetAlertDialog.setCancelText("取消");
                sweetAlertDialog.setConfirmText("确定");
                sweetAlertDialog.setConfirmClickListener(sweetAlertDialog1 -> {
                    sweetAlertDialog1.dismiss();
                    saveWmSheet(true);
                });
                sweetAlertDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
        // The position check ignores taps beyond the current list. The line is passed as a
        // Serializable to WmSheetGoodsDetailFrag, which reports back through OnSheetGoodsModifed.
        if (detailList != null && detailList.size() > 0 && pos < detailList.size()) {
            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
            if (master == null) {
                AlertDialogUtils.show(getActivity(), "该单据已被删除！");
                return;
            }
            if ((master.approve_flag.trim()).equals("1")) {
                AlertDialogUtils.show(getActivity(), "该单据已审核，不能编辑！");
                return;
            }
            t_pm_sheet_detail detail = detailList.get(pos);
            WmSheetGoodsDetailFrag sheetGoodsDetailFrag = new WmSheetGoodsDetailFrag();
            Bundle data = new Bundle();
            data.putSerializable("INTENT_DATA_KEY", detail);
            sheetGoodsDetailFrag.setArguments(data);
            sheetGoodsDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            sheetGoodsDetailFrag.setOnSheetGoodsModifyListener(this);
            mBaseFragmentListener.add(sheetGoodsDetailFrag);
        }
    }

    @Override
    public void onAddGoods(SheetGoodItemInfo itemInfo) {
        if (itemInfo != null) {
            // Merges with any existing line for the same item_no. The new row takes its
            // descriptive fields and price from itemInfo, and the old row is deleted and replaced.
            t_pm_sheet_detail d = DbDao.queryPmSheetDetail(itemInfo.item_no);
            t_pm_sheet_detail mD = new t_pm_sheet_detail();
            mD.item_clsno = itemInfo.item_clsno;
            mD.item_name = itemInfo.item_name;
            mD.item_no = itemInfo.item_no;
            mD.item_subno = itemInfo.item_subno;
            mD.item_size = itemInfo.item_size;
            mD.valid_price = itemInfo.valid_price;
            mD.stock_qty = itemInfo.stock_qty;
            mD.unit_no = itemInfo.unit_no;
            mD.item_stock = itemInfo.item_stock;
            // Quantities add up. For example, an existing 2 plus an added 3 gives real_qty 5, and
            // at valid_price 1.5 sub_amt becomes 7.5.
            mD.real_qty = itemInfo.real_qty + (d == null ? 0 : d.real_qty);
            mD.purchase_spec = itemInfo.purchase_spec;
            // 由最小单位数量算出商品大包装数量
            if (itemInfo.purchase_spec > 0) {
                // large_qty is worked out from the quantity passed in, divided by the pack size.
                // For example, 24 units with purchase_spec 12 gives 2.0. It stays unset when
                // purchase_spec is 0 or less, which avoids dividing by zero.
                mD.large_qty = ExtFunc.round(itemInfo.real_qty / itemInfo.purchase_spec, 2);
            }
            mD.sub_amt = ExtFunc.round(mD.valid_price * mD.real_qty, 2);
            mD.orgi_price = itemInfo.other_price;
            if (d != null) {
                DbDao.deletePmSheetDetail(d.item_no);
            }
            DbDao.insertPmSheetDetail(mD);
            refreshData();
            showTotal();

            // Marks the draft as changed, so the audit flow saves it before auditing.
            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
            if (master != null) {
                master.rowStatus = 3;
                DbDao.updatePmSheetMaster(master);
            }
        }
    }

    @Override
    public void OnInstroduceComplete() {
        isIntroduce = true;
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master != null) {
            //清空日期和确认人，原单号转为凭证号
            master.pay_date = "";
            master.oper_date = "";
            master.confirm_man = "";
            // A non-empty voucher_no later makes saveWmSheet copy each line's real_qty into
            // order_qty.
            master.voucher_no = master.sheet_no;
            master.sheet_no = "";
            if (sheetType == 5) {
                master.db_no = "-";
            } else if (sheetType == 6) {
                master.db_no = "+";
            }
            master.approve_flag = "0";
            DbDao.updatePmSheetMaster(master);
            mTvSheetNo.setText("");
            mTvDbranchNo.setText("[" + master.supcust_no.trim() + "]" + master.supcust_name);
            mTvBranchNo.setText("[" + master.branch_no.trim() + "]" + master.branch_name);
        }
        refreshData();
        showTotal();
    }

    @Override
    public void OnSheetGoodsModifed() {
        List<t_pm_sheet_detail> details = DbDao.queryPmSheetDetail(getActivity());
        if (details != null && details.size() > 0) {
            detailList = details;
            mWmSheetDetailAdapter.setDatas(detailList);
            mWmSheetDetailAdapter.notifyDataSetChanged();
        } else {
            detailList.clear();
            mWmSheetDetailAdapter.notifyDataSetChanged();
        }
        showTotal();
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master != null) {
            master.rowStatus = 3;
            DbDao.updatePmSheetMaster(master);
        }
    }

    /**
     * 保存WM单据
     */
    private void saveWmSheet(final boolean isApproveSheet) {
        if (supcustInfo == null && !isIntroduce) {
            Toast.makeText(getActivity(), "请先选择客户", Toast.LENGTH_SHORT).show();
            return;
        }
        SheetSaveRequest request = new SheetSaveRequest();
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        List<t_pm_sheet_detail> detils = DbDao.queryPmSheetDetail(getActivity());
        JSONArray array = new JSONArray();
        double sum = 0;
        // The check for an empty sheet comes before any master field is read or sent.
        if (detils == null || detils.size() == 0) {
            Toast.makeText(getActivity(), "请先添加商品", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < detils.size(); i++) {
            sum += detils.get(i).sub_amt;
            // For imported sheets, identified by a non-empty voucher_no, order_qty is set equal to
            // real_qty on every line before it is turned into JSON.
            if (!TextUtils.isEmpty(master.voucher_no)) {
                detils.get(i).order_qty = detils.get(i).real_qty;
            }
            JSONObject jsonObject = detils.get(i).toJson();
            try {
                // Lines are placed by index, so the array keeps the detail table's order.
                array.put(i, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.detail = array;
        String ipadId = GuidUtil.getGuid(getActivity());
        // sheet_amt is the sum of the per-line sub_amt values, each already rounded when the line
        // was added. For example, 7.50 + 6.00 gives 13.50.
        master.sheet_amt = ExtFunc.round(sum, 2);
        if ((master.approve_flag.trim()).equals("1")) {
            AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
            return;
        }

        // Customer fields are overwritten only when one was picked. An imported sheet keeps the
        // supcust values it came with.
        if (this.supcustInfo != null) {
            master.supcust_no = this.supcustInfo.supcust_no;
            master.supcust_name = this.supcustInfo.sup_name;
            master.supcust_addr = this.supcustInfo.sup_addr;
            master.supcust_tel = this.supcustInfo.sup_tel;
        }
        master.branch_no = DbDao.getSysParms("BranchNo");
        master.trans_no = transNo;

        // Each of types 4, 5 and 6 sends db_no as "-", replacing any value stored during import.
        // Other types send the stored value.
        if (sheetType == 4) {
            master.db_no = "-";
        } else if (sheetType == 5) {
            master.db_no = "-";
        } else if (sheetType == 6) {
            master.db_no = "-";
        }

        request.master = master.toJson();
        request.iPadUid = ipadId;
        request.sheet_no = master.sheet_no;
        request.sheetType = sheetType;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // On success, the master is read again from the database to show the sheet_no it now
        // holds. On failure, the callback object's text is shown.
        SheetActions.shareInstance(getActivity(), mHandler).saveSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean succeed, Object object) {
                ProgressFragmentUtils.dismiss();
                if (succeed) {
                    t_pm_sheet_master masterTem = DbDao.queryPmSheetMaster(getActivity());
                    mTvSheetNo.setText(masterTem.sheet_no);
                    if (isApproveSheet) {
                        approveWmSheet();
                    } else {
                        if (ApplicationContext.ProductVersion.equalsIgnoreCase("11")) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                            sweetAlertDialog.setTitleText("保存成功");
                            sweetAlertDialog.setContentText("请按确定刷新数据");
                            sweetAlertDialog.setConfirmText("确定");
                            sweetAlertDialog.setConfirmClickListener(sweetAlertDialog1 -> {
                                sweetAlertDialog1.dismiss();
                                selectWmSheetSingle();
                            });
                            sweetAlertDialog.show();
                        }
                    }
                } else {
                    AlertDialogUtils.show(getActivity(), object.toString());
                }
            }
        });
    }

    /**
     * 审核WM单据/订单
     */
    private void approveWmSheet() {
        if (!checkApproveGrant()) {
            AlertDialogUtils.show(getActivity(), "当前操作员没有审核权限！");
            return;
        }
        if (this.supcustInfo == null && !isIntroduce) {
            Toast.makeText(getActivity(), "请先选择客户", Toast.LENGTH_SHORT).show();
            return;
        }
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master == null) {
            Toast.makeText(getActivity(), "当前没有可审核的单据", Toast.LENGTH_SHORT).show();
            return;
        }
        if (master.rowStatus == 0 || master.rowStatus == 3) {
            //保存后再审核
            saveWmSheet(true);
            return;
        }
        if (master.approve_flag.equals("1")) {
            Toast.makeText(getActivity(), "当前单据已审核", Toast.LENGTH_SHORT).show();
            return;
        }
        if (detailList.size() == 0) {
            Toast.makeText(getActivity(), "当前无商品记录不能审核", Toast.LENGTH_SHORT).show();
            return;
        }
        // The quantity check walks the in-memory detailList. It stops at the first line with a
        // quantity of 0 or less, scrolls to it, and reports a 1-based row number, so index 0
        // appears as row 1.
        for (int i = 0; i < detailList.size(); i++) {
            if (detailList.get(i).real_qty <= 0) {
                mLvSheetGoods.smoothScrollToPosition(i);
                Toast.makeText(getActivity(), "第" + String.valueOf(i + 1) + "行商品数量不能为0！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Only supcust_no is refreshed from the picked customer, unlike the save path, which also
        // copies name, address and phone.
        if (this.supcustInfo != null) {
            master.supcust_no = this.supcustInfo.supcust_no;
        }
        master.branch_no = DbDao.getSysParms("BranchNo");
        String ipadId = GuidUtil.getGuid(getActivity());
        String operId = DbDao.getSysParms("OperId");
        master.oper_id = operId;
        master.iPadUid = ipadId;
        master.order_status = "0";
        master.order_man = operId;
        master.confirm_man = operId;
        SheetSaveRequest request = new SheetSaveRequest();
        List<t_pm_sheet_detail> detils = DbDao.queryPmSheetDetail(getActivity());
        JSONArray array = new JSONArray();
        for (int j = 0; j < detils.size(); j++) {
            JSONObject jsonObject = detils.get(j).toJson();
            try {
                array.put(j, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.detail = array;
        request.master = master.toJson();
        request.sheet_no = master.sheet_no;
        request.sheetType = sheetType;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Success and failure are handled the same way: the server message is shown and the lines
        // are reloaded. The totals and the sheet number label are not updated here.
        SheetActions.shareInstance(getActivity(), mHandler).approveSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean succeed, Object object) {
                ProgressFragmentUtils.dismiss();
                AlertDialogUtils.show(getActivity(), object.toString());
                refreshData();
            }
        });
    }

    /**
     * 删除WM单据/订单
     */
    private void delWmSheet() {
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master == null) {
            AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
            return;
        }
        if (TextUtils.isEmpty(master.sheet_no)) {
            AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
            return;
        }
        if ((master.approve_flag.trim()).equals("1")) {
            AlertDialogUtils.show(getActivity(), "该单据已审核，不能删除！");
            return;
        }
        AlertDialogUtils.show(getActivity(), "提示", "确定要删除？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressFragmentUtils.show(getActivity(), "请稍后...");
                SheetActions.shareInstance(getActivity(), mHandler).delSheet(master.sheet_no, sheetType, new SheetActions.GeneralQueryListener() {
                    @Override
                    public void onComplete(boolean succeed, Object object) {
                        ProgressFragmentUtils.dismiss();
                        // Once the delete succeeds, the local sheet is cleared and a fresh draft
                        // is created.
                        if (!succeed) {
                            AlertDialogUtils.show(getActivity(), object.toString());
                            return;
                        }
                        // initData wipes the tables again and inserts a fresh master. It does not
                        // call showTotal, so the totals text is reset by hand here.
                        DbDao.deletePmSheet();
                        initData();
                        mTvSheetNo.setText("");
                        mTvQty.setText("合计数量：0.00");
                        mTvMoney.setText("合计金额：0.00");
                        AlertDialogUtils.show(getActivity(), object.toString());
                    }
                });

            }
        }, "取消", null);
    }

    /**
     * 刷新WM单据/订单
     */
    private void selectWmSheetSingle() {
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master == null) {
            AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
            return;
        }
        if (TextUtils.isEmpty(master.sheet_no)) {
            AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
            return;
        }
        SheetSelRequestSingle requestSingle = new SheetSelRequestSingle();
        requestSingle.sheet_no = master.sheet_no;
        requestSingle.branch_no = master.branch_no;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectWmSheetSingle(requestSingle, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean succeed, Object object) {
                ProgressFragmentUtils.dismiss();
                // On failure, the whole local sheet is deleted without starting a new draft, so
                // later actions on this screen find no master.
                if (!succeed) {
                    DbDao.deletePmSheet();
                    refreshData();
                    mTvSheetNo.setText("");
                    mTvQty.setText("合计数量：0.00");
                    mTvMoney.setText("合计金额：0.00");
                    AlertDialogUtils.show(getActivity(), object.toString());
                    return;
                }
                t_pm_sheet_master tM = DbDao.queryPmSheetMaster(getActivity());
                mTvSheetNo.setText(tM.sheet_no);
                mTvDbranchNo.setText("[" + tM.supcust_no.trim() + "]" + tM.supcust_name);
                mTvBranchNo.setText("[" + tM.branch_no.trim() + "]" + tM.branch_name);
                refreshData();
                showTotal();
            }
        });
    }

    /**
     * Called first in onCreateView, before any view or database work. Implementations must set
     * transNo, which initData and saveWmSheet copy into the master.
     */
    public abstract void setTransNo();

    /**
     * 检查审核权限
     */
    private boolean checkApproveGrant() {
        String stringValue = DbDao.getSysParms("GrantStringValue");
        Loger.e(TAG, "stringValue = " + stringValue);
        boolean grant = false;
        if (stringValue.length() >= 16) {
            switch (sheetType) {
                case 4:
                    grant = stringValue.substring(7, 8).equals("1");
                    break;
                case 5:
                    grant = stringValue.substring(9, 10).equals("1");
                    break;
                case 6:
                    grant = stringValue.substring(11, 12).equals("1");
                    break;
                default:
                    break;
            }
        }
        return grant;
    }

    /**
     * 打印
     */
    private void printSheet() {
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // getActivity must be a BaseActivity, since its device service is needed to set up the
        // printer. Any other host activity would cause a ClassCastException here.
        PrinterUtils.initPrinter(getActivity(), new Handler(), ((BaseActivity) getActivity()).getAidlDeviceService(), new PrinterUtils.CompleteBlock() {
            @Override
            public void didComplete(boolean result, PrintFun printFun, String error) {
                ProgressFragmentUtils.dismiss();
                if (!result) {
                    AlertDialogUtils.show(getActivity(), "当前打印机不可用！");
                } else {
                    try {
                        if (printFun != null) {
                            SheetPrintData sheetPrintData = new SheetPrintData();
                            // The master and lines are read again only after the printer is ready,
                            // so what prints is what the database holds at that moment. Any
                            // exception during printing is only logged.
                            t_pm_sheet_master sheet_master = DbDao.queryPmSheetMaster(getActivity());
                            if (sheet_master == null) {
                                AlertDialogUtils.show(getActivity(), "当前没有可打印的单据！");
                                return;
                            }
                            List<t_pm_sheet_detail> detils = DbDao.queryPmSheetDetail(getActivity());
                            if (detils == null || detils.size() == 0) {
                                AlertDialogUtils.show(getActivity(), "当前单据没有可打印的商品！");
                                return;
                            }
                            sheetPrintData.master = sheet_master;
                            sheetPrintData.details = detils;
                            printFun.printSheet(sheetPrintData);
                        } else {
                            AlertDialogUtils.show(getActivity(), "当前打印机不可用！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
