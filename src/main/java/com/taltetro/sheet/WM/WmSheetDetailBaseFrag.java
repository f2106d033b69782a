/*
 * Shows and edits one wholesale sheet, keeping its master row and detail lines in the local
 * database through DbDao and syncing with the server through SheetActions for save, approve,
 * delete and refresh. onCreateView runs the subclass hook setTransNo, binds the views, then seeds
 * the database from the argument bundle. Child fragments for adding goods, editing a line and
 * picking a customer report back here; each edit rewrites the local rows, reloads detailList,
 * recomputes the totals and sets the master's rowStatus to 3. Approving always goes through a save
 * first, and approveWmSheet re-enters saveWmSheet while rowStatus is still 0 or 3.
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
import com.taltetro.data.BranchInfo;
import com.taltetro.data.SelectWmSheetSingleResponse;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.SheetPrintData;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.SupcustInfo;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.frags.QuerySupcustClientFrag;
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
 * Base screen for the sheet types 4, 5 and 6; a subclass supplies setTransNo. It listens to its
 * own buttons, to list row taps, to goods added by SheetAddGoodsFrag and to line edits from
 * WmSheetGoodsDetailFrag.
 */
public abstract class WmSheetDetailBaseFrag extends BaseFragment implements View.OnClickListener,
        OnSheetAddGoodsListener, AdapterView.OnItemClickListener, OnSheetGoodsModifyListener {

    /**
     * Log tag, used only by checkApproveGrant.
     */
    private String TAG = "WmSheetDetailBaseFrag";

    private ImageButton mIbBack;
    private ImageButton mIbMenu;
    private TextView mTvTitle;
    private TextView mTvSheetNo;
    private TextView mTvLable1;
    private TextView mTvLable2;
    private LinearLayout mLayoutSendBranch;
    private TextView mTvDbranch;
    private TextView mTvBranch;
    private TextView mTvAddGoods;
    private ListView mLvSheetGoods;
    private TextView mTvQty;
    private TextView mTvMoney;
    private Button mBtnDelete;
    private Button mBtnSave;
    private Button mBtnAudit;
    private LinearLayout mLayoutTotal;
    private LinearLayout mLayoutAction;

    private WmSheetDetailAdapter mWmSheetDetailAdapter;
    /**
     * The list the adapter draws. refreshData and OnSheetGoodsModifed may swap in a new list
     * object, so each swap must be followed by setDatas or the adapter keeps drawing the old one.
     */
    private List<t_pm_sheet_detail> detailList = new ArrayList<>();
    /**
     * Passed to every SheetActions and server call, which hand their results back through it.
     */
    private Handler mHandler = new Handler();
    private SheetMenuPopWindow mSheetMenuPopWindow;


    /**
     * Chooses the title, whether stock quantity is shown, which grant flag is checked and the type
     * sent with each request. Values other than 4, 5 and 6 leave the title unset, and
     * checkApproveGrant returns false for them.
     */
    public int sheetType;
    public String transNo;


    /**
     * Customer picked in QuerySupcustClientFrag. When set, it overrides the master's customer
     * fields on save and approve, and the customer number passed to the add-goods screen.
     */
    private SupcustInfo supcustInfo;
    /**
     * When non-null, its branch_no replaces the master's branch in the add-goods bundle.
     */
    private BranchInfo branchInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wm_sheet_detail_base, container, false);
        // setTransNo runs before any view is bound, so whatever state the subclass sets there is
        // in place before initialize and initData read sheetType.
        setTransNo();
        initialize(view);
        // initData must follow initialize because it writes into the text views and the adapter
        // created there.
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIbMenu = (ImageButton) view.findViewById(R.id.ib_menu);
        mTvSheetNo = (TextView) view.findViewById(R.id.tv_sheet_no);
        mTvLable1 = (TextView) view.findViewById(R.id.tv_lable1);
        mTvLable2 = (TextView) view.findViewById(R.id.tv_lable2);
        mTvDbranch = (TextView) view.findViewById(R.id.tv_d_branch);
        mTvBranch = (TextView) view.findViewById(R.id.tv_branch);
        mLayoutSendBranch = (LinearLayout) view.findViewById(R.id.ll_send_branch);
        mTvAddGoods = (TextView) view.findViewById(R.id.tv_add_goods);
        mLvSheetGoods = (ListView) view.findViewById(R.id.lv_sheet_goods);
        mTvQty = (TextView) view.findViewById(R.id.tv_qty);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        mBtnAudit = (Button) view.findViewById(R.id.btn_audit);
        mLayoutTotal = (LinearLayout) view.findViewById(R.id.ll_total);
        mLayoutAction = (LinearLayout) view.findViewById(R.id.ll_action);
        ScrollableLayout sl = (ScrollableLayout) view.findViewById(R.id.scv_scrollableLayout);
        // The scroll layout asks to show or hide the bottom totals and action bars together;
        // onScroll is ignored.
        sl.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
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
        mIbMenu.setOnClickListener(this);
        mLayoutSendBranch.setOnClickListener(this);
        mTvAddGoods.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnAudit.setOnClickListener(this);
        mLvSheetGoods.setOnItemClickListener(this);
        mWmSheetDetailAdapter = new WmSheetDetailAdapter(WmSheetDetailBaseFrag.this.getContext());
        // The adapter starts on the same list object as detailList, so an in-place clear() in
        // refreshData is seen without another setDatas.
        mWmSheetDetailAdapter.setDatas(detailList);
        mLvSheetGoods.setAdapter(mWmSheetDetailAdapter);
        mSheetMenuPopWindow = new SheetMenuPopWindow(getActivity());
        setTitle();
        setShowStockQty();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // A sheet is loaded only when the caller passed a SelectWmSheetSingleResponse under this
        // key. Otherwise the screen starts empty and the local tables are left as they are.
        if (bundle != null && bundle.containsKey("INTENT_DATA_KEY")) {
            SelectWmSheetSingleResponse wmSheet = (SelectWmSheetSingleResponse) bundle.getSerializable("INTENT_DATA_KEY");
            if (wmSheet.master != null) {
                t_pm_sheet_master sheetMaster = wmSheet.master;
                String iPadUid = GuidUtil.getGuid(getActivity());
                String operId = DbDao.getSysParms("OperId");
                // Stamps the incoming master with this device's GUID and the current operator as
                // oper_id, order_man and confirm_man, resets order_status to "0" and sets
                // rowStatus 3. It is then stored locally, so every later DbDao.queryPmSheetMaster
                // call sees this sheet.
                sheetMaster.rowStatus = 3;
                sheetMaster.oper_id = operId;
                sheetMaster.iPadUid = iPadUid;
                sheetMaster.order_status = "0";
                sheetMaster.order_man = operId;
                sheetMaster.confirm_man = operId;
                DbDao.inertPmSheetMaster(sheetMaster);
                mTvSheetNo.setText(sheetMaster.sheet_no);
                // Labels read "[number]name"; the numbers are trimmed, the names are not.
                mTvDbranch.setText("[" + sheetMaster.supcust_no.trim() + "]" + sheetMaster.supcust_name);
                mTvBranch.setText("[" + sheetMaster.branch_no.trim() + "]" + sheetMaster.branch_name);
            }
            // Detail lines are stored and the totals drawn only when the response has at least one
            // line; an empty response leaves the totals untouched.
            if (wmSheet.detailList != null && wmSheet.detailList.size() > 0) {
                DbDao.insertPmSheetDetail(wmSheet.detailList);
                detailList = wmSheet.detailList;
                mWmSheetDetailAdapter.setDatas(detailList);
                mWmSheetDetailAdapter.notifyDataSetChanged();
                showTotal();
            }
        }
    }

    private void setTitle() {
        mTvLable1.setText("客户");
        mTvLable2.setText("仓库");
        // The customer and warehouse captions are the same for every type; only the title depends
        // on sheetType.
        switch (sheetType) {
            case 4:
                mTvTitle.setText("批发订单");
                break;
            case 5:
                mTvTitle.setText("批发出库单");
                break;
            case 6:
                mTvTitle.setText("批发退货单");
                break;
        }
    }

    private void setShowStockQty() {
        // The stock quantity column is turned on for types 4 and 5 only. Type 6 and any other
        // value keep the adapter's default.
        if (sheetType == 4 || sheetType == 5)
            mWmSheetDetailAdapter.setStockQtyShow(true);
    }

    private void refreshData() {
        // Reloads every detail row from the local table. A non-empty result replaces detailList,
        // and an empty or null result clears the current list in place. Totals are not recomputed
        // here, so callers follow with showTotal when needed.
        List<t_pm_sheet_detail> items = DbDao.queryPmSheetDetail(getActivity());
        if (items != null && items.size() != 0) {
            detailList = items;
            mWmSheetDetailAdapter.setDatas(detailList);
            mWmSheetDetailAdapter.notifyDataSetChanged();
        } else {
            detailList.clear();
            mWmSheetDetailAdapter.notifyDataSetChanged();
        }
    }

    private void showTotal() {
        // An empty or null list shows both totals as 0.00 without looping.
        if (detailList == null || detailList.size() == 0) {
            mTvQty.setText("合计数量：0.00");
            mTvMoney.setText("合计金额：0.00");
            return;
        }
        double totQty = 0;
        double totVal = 0;
        for (int i = 0; i < detailList.size(); i++) {
            totQty += detailList.get(i).real_qty;
            totVal += detailList.get(i).valid_price * detailList.get(i).real_qty;
        }
        mTvQty.setText(String.format("合计数量：%s", ExtFunc.formatDoubleValue(ExtFunc.round(totQty, 2))));
        mTvMoney.setText(String.format("合计金额：%s", ExtFunc.formatDoubleValueEx(ExtFunc.round(totVal, 2))));
    }

    /**
     * Subclass hook called from onCreateView before the views exist.
     */
    public abstract void setTransNo();

    @Override
    public synchronized void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                // Back asks the hosting activity's listener to remove this fragment.
                mBaseFragmentListener.remove(this);
                break;
            case R.id.ib_menu:
                if (mSheetMenuPopWindow != null) {
                    // The menu listener is set again on each open. Refresh re-queries the server,
                    // and print first requires a stored master with both a customer number and a
                    // sheet number.
                    mSheetMenuPopWindow.setOnSheetMenuListener(new OnSheetMenuListener() {
                        @Override
                        public void onRefresh() {
                            selectWmSheetSingle();
                            mSheetMenuPopWindow.dismiss();
                        }

                        @Override
                        public void onPrint() {
                            mSheetMenuPopWindow.dismiss();
                            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                            if (master == null || TextUtils.isEmpty(master.supcust_no) || TextUtils.isEmpty(master.sheet_no)) {
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("打印前请保存或审核单据")
                                        .show();
                                return;
                            }
                            printSheet();
                        }
                    });
                    mSheetMenuPopWindow.showPopWindow(mIbMenu);
                }
                break;
            case R.id.tv_add_goods:
                // Goods can be added only while a local master exists and its approve_flag, after
                // trimming, is not "1".
                t_pm_sheet_master sheet_master = DbDao.queryPmSheetMaster(getActivity());
                if (sheet_master == null) {
                    AlertDialogUtils.show(getActivity(), "当前单据已被删除，不允许添加商品！");
                    return;
                }
                if (sheet_master.approve_flag.trim().equals("1")) {
                    AlertDialogUtils.show(getActivity(), "该单据已审核，不允许添加商品！");
                    return;
                }
                SheetAddGoodsFrag sheetAddGoodsFrag = new SheetAddGoodsFrag();
                Bundle bundle = new Bundle();
                bundle.putInt("SHEET_TYPE_KEY", sheetType);
                String branch_no = sheet_master.branch_no;
                // A branch or customer chosen on this screen wins over the stored master values,
                // so the add-goods screen sees the current selection before it is saved.
                bundle.putString("SHEET_BRANCH_NO_KEY", branchInfo != null ? branchInfo.branch_no : branch_no);
                String supcust_no = sheet_master.supcust_no;
                bundle.putString("SUPCUST_INFO_KEY", supcustInfo != null ? supcustInfo.supcust_no : supcust_no);
                sheetAddGoodsFrag.setArguments(bundle);
                // SheetAddGoodsFrag reports picked goods back through onAddGoods.
                sheetAddGoodsFrag.setmOnSheetAddGoodsListener(WmSheetDetailBaseFrag.this);
                sheetAddGoodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(sheetAddGoodsFrag);
                break;
            case R.id.ll_send_branch:
                t_pm_sheet_master sheetMaster = DbDao.queryPmSheetMaster(getActivity());
                // Unlike adding goods, picking a customer is allowed even when no master is
                // stored; only an approved sheet blocks it.
                if (sheetMaster != null && sheetMaster.approve_flag.trim().equals("1")) {
                    AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
                    return;
                }
                QuerySupcustClientFrag querySupcustFrag = new QuerySupcustClientFrag();
                Bundle data = new Bundle();
                data.putInt("INTENT_DATA_KEY", sheetType);
                querySupcustFrag.setArguments(data);
                // The picker callback only updates the label and keeps the choice in supcustInfo.
                // The stored customer fields change when saveWmSheet or approveWmSheet copy
                // supcustInfo into the master.
                querySupcustFrag.setOnSupcustSelectListener(new OnSupcustSelectListener() {
                    @Override
                    public void OnSupcustSelect(SupcustInfo supcustItem) {
                        supcustInfo = supcustItem;
                        mTvDbranch.setText("[" + supcustInfo.supcust_no + "]" + supcustInfo.sup_name);
                        // Writes back the master object read when the row was tapped, with
                        // rowStatus set to 3.
                        if (sheetMaster != null) {
                            sheetMaster.rowStatus = 3;
                            DbDao.updatePmSheetMaster(sheetMaster);
                        }
                    }
                });
                querySupcustFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(querySupcustFrag);
                break;
            case R.id.btn_delete:
                delWmSheet();
                break;
            case R.id.btn_save:
                saveWmSheet(false);
                break;
            case R.id.btn_audit:
                // When ProductVersion is "11", a master whose rowStatus is 3 must be saved before
                // the approve dialog is offered; other versions go straight to the confirmation.
                if (ApplicationContext.ProductVersion.equalsIgnoreCase("11")) {
                    t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                    if (master != null && master.rowStatus == 3) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("当前单据尚未保存\n请保存后再使用审核功能")
                                .setConfirmText("确定")
                                .show();
                        return;
                    }
                }
                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("审核单据?")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // Approval is started as a save with isApproveSheet true, and the save
                            // callback calls approveWmSheet on success.
                            saveWmSheet(true);
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps on an empty list and on positions past its end, such as rows the list adds
        // beyond the data.
        if (detailList == null || detailList.size() <= 0) return;
        if (position >= detailList.size()) return;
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
        WmSheetGoodsDetailFrag wmSheetGoodsDetailFrag = new WmSheetGoodsDetailFrag();
        Bundle bundle = new Bundle();
        // The tapped line object is passed as it is; WmSheetGoodsDetailFrag reports changes back
        // through OnSheetGoodsModifed.
        bundle.putSerializable("INTENT_DATA_KEY", detail);
        wmSheetGoodsDetailFrag.setArguments(bundle);
        wmSheetGoodsDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        wmSheetGoodsDetailFrag.setOnSheetGoodsModifyListener(this);
        mBaseFragmentListener.add(wmSheetGoodsDetailFrag);
    }

    @Override
    public void onAddGoods(SheetGoodItemInfo item) {
        if (item != null) {
            // Lines are merged by item_no, so adding an item already on the sheet adds quantities.
            // For example, a stored 2 plus an added 3 gives real_qty 5 and sub_amt valid_price ×
            // 5, rounded to 2 places.
            t_pm_sheet_detail preItem = DbDao.queryPmSheetDetail(item.item_no);
            t_pm_sheet_detail _item = new t_pm_sheet_detail();
            _item.item_clsno = item.item_clsno;
            _item.item_name = item.item_name;
            _item.item_no = item.item_no;
            _item.item_subno = item.item_subno;
            _item.item_size = item.item_size;
            _item.valid_price = item.valid_price;
            _item.stock_qty = item.stock_qty;
            _item.unit_no = item.unit_no;
            _item.item_stock = item.item_stock;
            _item.real_qty = item.real_qty + (preItem == null ? 0 : preItem.real_qty);
            _item.purchase_spec = item.purchase_spec;
            // large_qty is derived only when purchase_spec is positive, which avoids dividing by
            // zero. It uses the quantity just added: item.real_qty 12 with purchase_spec 6 gives
            // 2.0.
            if (item.purchase_spec > 0) {
                _item.large_qty = ExtFunc.round(item.real_qty / item.purchase_spec, 2);
            }
            _item.sub_amt = ExtFunc.round(_item.valid_price * _item.real_qty, 2);
            // The old line is deleted before the merged one is inserted, so one row remains for
            // each item_no.
            if (preItem != null) {
                DbDao.deletePmSheetDetail(preItem.item_no);
            }
            DbDao.insertPmSheetDetail(_item);
            refreshData();
            showTotal();
            // Any goods change sets the stored master's rowStatus to 3, which the approve path
            // treats as needing a save first.
            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
            if (master != null) {
                master.rowStatus = 3;
                DbDao.updatePmSheetMaster(master);
            }
        }
    }

    @Override
    public void OnSheetGoodsModifed() {
        List<t_pm_sheet_detail> goods = DbDao.queryPmSheetDetail(getActivity());
        if (goods != null && goods.size() > 0) {
            detailList = goods;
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
     * Builds the save request from the local detail table, not from detailList, and refuses an
     * empty sheet. It sends the request through SheetActions and, when isApproveSheet is true,
     * continues to approveWmSheet after a successful save.
     */
    private void saveWmSheet(boolean isApproveSheet) {
        SheetSaveRequest request = new SheetSaveRequest();
        List<t_pm_sheet_detail> details = DbDao.queryPmSheetDetail(getActivity());
        JSONArray jArray = new JSONArray();
        if (details == null || details.size() == 0) {
            AlertDialogUtils.show(getActivity(), "请添加商品");
            return;
        }
        double totAmt = 0;
        // The sheet amount is the sum of the stored sub_amt values, and each line is serialised
        // with toJson into position i of the array.
        for (int i = 0; i < details.size(); i++) {
            totAmt += details.get(i).sub_amt;
            JSONObject json = details.get(i).toJson();
            try {
                jArray.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        request.detail = jArray;
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        // sheet_amt is set on the in-memory master only; it goes out in the request but is not
        // written back to the local table here.
        master.sheet_amt = ExtFunc.round(totAmt, 2);
        if (master.approve_flag.trim().equals("1")) {
            AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
            return;
        }
        // A newly picked customer replaces number, name, address and phone in the request master.
        if (supcustInfo != null) {
            master.supcust_no = this.supcustInfo.supcust_no;
            master.supcust_name = this.supcustInfo.sup_name;
            master.supcust_addr = this.supcustInfo.sup_addr;
            master.supcust_tel = this.supcustInfo.sup_tel;
        }
        request.master = master.toJson();
        request.iPadUid = master.iPadUid;
        request.sheet_no = master.sheet_no;
        request.sheetType = sheetType;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // The result arrives asynchronously. A failure shows the returned object's text. A plain
        // save on ProductVersion "11" offers a refresh from the server, and other versions show
        // nothing on success.
        SheetActions.shareInstance(getActivity(), mHandler).saveSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object object) {
                ProgressFragmentUtils.dismiss();
                if (success) {
                    if (isApproveSheet) {
                        approveWmSheet();
                    } else {
                        if (ApplicationContext.ProductVersion.equalsIgnoreCase("11")) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("保存成功")
                                    .setContentText("请按确定刷新数据")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        selectWmSheetSingle();
                                    })
                                    .show();
                        }
                    }
                } else {
                    AlertDialogUtils.show(getActivity(), object.toString());
                }
            }
        });

    }

    /**
     * Checks, in order, the operator grant, that a master exists, that approve_flag is not "1"
     * (untrimmed here), and the rowStatus. Then it checks that detailList is non-empty with every
     * quantity above zero. The first check that fails stops the approval.
     */
    private void approveWmSheet() {
        if (!checkApproveGrant()) {
            AlertDialogUtils.show(getActivity(), "当前操作员没有审核权限！");
            return;
        }
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master == null) {
            Toast.makeText(getActivity(), "当前没有可审核的单据", Toast.LENGTH_SHORT).show();
            return;
        }
        if (master.approve_flag.equals("1")) {
            Toast.makeText(getActivity(), "该单据已审核", Toast.LENGTH_SHORT).show();
            return;
        }
        // rowStatus 0 or 3 sends the flow back to saveWmSheet(true), whose success callback calls
        // this method again.
        if (master.rowStatus == 0 || master.rowStatus == 3) {
            saveWmSheet(true);
            return;
        }
        // The line checks use the in-memory detailList, while the request below is built from the
        // local table.
        if (detailList.size() == 0) {
            Toast.makeText(getActivity(), "当前无商品记录不能审核", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < detailList.size(); i++) {
            // Stops at the first line with quantity zero or less, scrolls to it and reports a
            // 1-based row number; index 2 is reported as row 3.
            if (detailList.get(i).real_qty <= 0) {
                mLvSheetGoods.smoothScrollToPosition(i);
                Toast.makeText(getActivity(), "第" + String.valueOf(i + 1) + "行商品数量不能为0！",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (this.supcustInfo != null) {
            master.supcust_no = this.supcustInfo.supcust_no;
        }
        // Re-stamps the device GUID and operator fields as initData does, and sets order_status to
        // "0".
        String iPaduid = GuidUtil.getGuid(getActivity());
        String operId = DbDao.getSysParms("OperId");
        master.oper_id = operId;
        master.iPadUid = iPaduid;
        master.order_status = "0";
        master.order_man = operId;
        master.confirm_man = operId;
        SheetSaveRequest request = new SheetSaveRequest();
        List<t_pm_sheet_detail> details = DbDao.queryPmSheetDetail(getActivity());
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < details.size(); i++) {
            JSONObject json = details.get(i).toJson();
            try {
                jArray.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.detail = jArray;
        request.master = master.toJson();
        request.sheet_no = master.sheet_no;
        request.sheetType = sheetType;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // The returned text is shown whether or not approval succeeded. Afterwards only the detail
        // list is reloaded; the totals and header labels are left as they were.
        SheetActions.shareInstance(getActivity(), mHandler).approveSheet(request, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object object) {
                ProgressFragmentUtils.dismiss();
                AlertDialogUtils.show(getActivity(), object.toString());
                refreshData();
            }
        });
    }

    /**
     * Deleting needs a stored master with a non-empty sheet_no that is not approved, and the user
     * must confirm. The server delete runs first, and the local rows are removed only if it
     * succeeds.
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
        if (master.approve_flag.trim().equals("1")) {
            AlertDialogUtils.show(getActivity(), "该单据已审核，不能删除！");
            return;
        }
        AlertDialogUtils.show(getActivity(), "提示", "确定要删除？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ProgressFragmentUtils.show(getActivity(), "请稍后...");
                SheetActions.shareInstance(getActivity(), mHandler).delSheet(master.sheet_no, sheetType, new SheetActions.GeneralQueryListener() {
                    @Override
                    public void onComplete(boolean success, Object object) {
                        ProgressFragmentUtils.dismiss();
                        if (!success) {
                            AlertDialogUtils.show(getActivity(), object.toString());
                            return;
                        }
                        // On success the local master and detail rows are deleted, the list is
                        // emptied through refreshData and the header and totals are reset by hand.
                        DbDao.deletePmSheet();
                        refreshData();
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
     * Asks the server for the sheet by the stored sheet_no and branch_no. On success the header is
     * redrawn from the master read back from the local table after the call. On failure the local
     * sheet is deleted and the screen cleared, the same as after a delete.
     */
    private void selectWmSheetSingle() {
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if (master == null) {
            AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
            return;
        }
        SheetSelRequestSingle requestSingle = new SheetSelRequestSingle();
        requestSingle.sheet_no = master.sheet_no;
        requestSingle.branch_no = master.branch_no;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).selectWmSheetSingle(requestSingle, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean success, Object object) {
                ProgressFragmentUtils.dismiss();
                if (success) {
                    t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                    mTvSheetNo.setText(master.sheet_no);
                    mTvDbranch.setText("[" + master.supcust_no.trim() + "]" + master.supcust_name);
                    mTvBranch.setText("[" + master.branch_no.trim() + "]" + master.branch_name);
                    refreshData();
                    showTotal();
                } else {
                    DbDao.deletePmSheet();
                    refreshData();
                    mTvSheetNo.setText("");
                    mTvQty.setText("合计数量：0.00");
                    mTvMoney.setText("合计金额：0.00");
                    AlertDialogUtils.show(getActivity(), object.toString());
                }

            }
        });
    }

    /**
     * Reads the operator's grant string and checks a single character chosen by sheetType: index 7
     * for type 4, 9 for type 5 and 11 for type 6. The flag must equal "1". A string shorter than
     * 16 characters, or any other sheet type, gives false.
     */
    private boolean checkApproveGrant() {
        String stringValue = DbDao.getSysParms("GrantStringValue");
        Loger.e(TAG, "stringValue = " + stringValue);
        boolean bGrant = false;
        if (stringValue.length() >= 16) {
            switch (sheetType) {
                case 4:
                    bGrant = stringValue.substring(7, 8).equals("1");
                    break;
                case 5:
                    bGrant = stringValue.substring(9, 10).equals("1");
                    break;
                case 6:
                    bGrant = stringValue.substring(11, 12).equals("1");
                    break;
                default:
                    break;
            }
        }
        return bGrant;
    }

    /**
     * Starts the printer through the hosting BaseActivity's device service. The printer result
     * comes back in a callback, which re-reads the master and details from the local table before
     * printing, so it prints what is stored rather than what is on screen.
     */
    private void printSheet() {
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        PrinterUtils.initPrinter(getActivity(), new Handler(), ((BaseActivity) getActivity()).getAidlDeviceService(), new PrinterUtils.CompleteBlock() {

            @Override
            public void didComplete(boolean result, PrintFun printFun, String tag) {
                ProgressFragmentUtils.dismiss();
                // A failed init and a null PrintFun both show the same printer-unavailable
                // message.
                if (!result) {
                    AlertDialogUtils.show(getActivity(), "当前打印机不可用！");
                } else {
                    try {
                        if (printFun == null) {
                            AlertDialogUtils.show(getActivity(), "当前打印机不可用！");
                            return;
                        }
                        SheetPrintData printData = new SheetPrintData();
                        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                        // The master and details are checked again here because the local rows may
                        // have changed while the printer was starting.
                        if (master == null) {
                            AlertDialogUtils.show(getActivity(), "当前没有可打印的单据！");
                            return;
                        }
                        List<t_pm_sheet_detail> sheetDetails = DbDao.queryPmSheetDetail(getActivity());
                        if (sheetDetails == null || sheetDetails.size() == 0) {
                            AlertDialogUtils.show(getActivity(), "当前单据没有可打印的商品！");
                            return;
                        }
                        printData.master = master;
                        printData.details = sheetDetails;
                        printFun.printSheet(printData);
                    } catch (Exception ex) {
                        // Exceptions thrown while building or printing the data are only logged;
                        // the user sees no message.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }


}
