/*
 * Shows and edits one sheet kept in the local database through DbDao: a requisition when sheetType
 * is 1, a purchase order when 7 and a purchase receipt when 8. Arguments seed the local master and
 * detail rows, and later actions read those rows back instead of keeping their own copies. Child
 * fragments for adding goods, editing a line or picking a branch or supplier report back through
 * listener callbacks. Local edits set the master's rowStatus to 3, which approval treats as
 * unsaved. Save, approve, delete, terminate and refresh go through SheetActions behind a progress
 * dialog, and setTransNo runs before any view is built.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.PmSheetDetailAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.BranchInfo;
import com.taltetro.data.SelectYhSheetSingleResponse;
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
 * Abstract base whose subclasses supply setTransNo. The fragment is its own listener for button
 * clicks, list row taps, goods chosen in SheetAddGoodsFrag (onAddGoods) and line edits made in
 * PmSheetGoodsDetailFrag (OnSheetGoodsModifed).
 */
public abstract class PmSheetDetailBaseFrag extends BaseFragment implements View.OnClickListener, OnSheetAddGoodsListener, AdapterView.OnItemClickListener,OnSheetGoodsModifyListener
{
    /**
     * Log tag, used when checkApproveGrant logs the grant string.
     */
    private String TAG = "PmSheetDetailBaseFrag";


    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvRefresh;
    private TextView mTvSheetNo,mTvLable1,mTvLable2;
    /**
     * mTvDbranch shows the counterpart of the sheet: the d_branch for a requisition and the
     * supplier for purchase sheets of type 7 or 8. mTvBranch shows the sheet's own branch.
     */
    private TextView mTvDbranch,mTvBranch;
    private TextView mTvAddGoods;
    private ListView mLvSheetGoods;
    private TextView mTvQty;
    private TextView mTvMoney;
    private Button mBtnDelete;
    private Button mBtnSave;
    private Button mBtnAudit;
    private Button mBtnTermination;
    /**
     * Both bars are hidden and shown together by the ScrollableLayout callbacks set in initialize.
     */
    private LinearLayout mLayoutTotal,mLayoutAction;
    private View mLayoutSendBranch;

    /**
     * Memo button. Only initialize makes it visible, for requisitions whose memo permission is on.
     */
    private ImageButton theMemoImageButton;

    private PmSheetDetailAdapter mPmSheetDetailAdapter;
    /**
     * Set only by the supplier picker callback. When non-null, its supcust_no replaces the
     * master's value in the save and approve requests.
     */
    private SupcustInfo supcustInfo;
    /**
     * Set only by the branch picker callback. When non-null, its branch_no replaces d_branch_no in
     * the save and approve requests and is also sent as the branch to the add-goods screen.
     */
    private BranchInfo branchInfo;
    /**
     * In-memory mirror of the stored detail rows that the adapter displays. refreshData and
     * OnSheetGoodsModifed point it at a fresh list read from DbDao, so setDatas must follow each
     * time the reference changes.
     */
    private List<t_pm_sheet_detail> detailList = new ArrayList<>();
    /**
     * Drives the titles, labels, pickers, approval grants and refresh-versus-menu behaviour. The
     * code handles 1, 7 and 8; any other value gets no title and no approval grant.
     */
    public int sheetType;

    /**
     * Passed with the activity to every SheetActions call. The printer is given a separate new
     * Handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Filled in by the subclass in setTransNo and sent to BranchSelectFrag under TRAN_NO_KEY.
     */
    public String transNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_pm_sheet_detail_base,container,false);

        // Runs first so that transNo is set before any click can open the branch picker.
        setTransNo();

        // initialize builds the adapter over the still-empty detailList. This must happen before
        // initData, which hands loaded rows to that adapter and writes the header views.
        initialize(view);
        initData();

        // A requisition's top-right button refreshes at once. For other types it opens a menu with
        // refresh and print, handled in onClick.
        if(sheetType==1)
        {
            mTvRefresh.setText("刷新");
        }else {
            mTvRefresh.setText("更多");
        }
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initialize(View view)
    {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);

        mTvSheetNo = (TextView) view.findViewById(R.id.tv_sheet_no);
        mTvLable1 = (TextView)view.findViewById(R.id.tv_lable1);
        mTvLable2 = (TextView)view.findViewById(R.id.tv_lable2);

        mTvDbranch = (TextView) view.findViewById(R.id.tv_d_branch);
        mTvBranch = (TextView)view.findViewById(R.id.tv_branch);
        mLayoutSendBranch = view.findViewById(R.id.ll_send_branch);

        mTvAddGoods = (TextView) view.findViewById(R.id.tv_add_goods);
        mLvSheetGoods = (ListView) view.findViewById(R.id.lv_sheet_goods);

        mTvQty = (TextView) view.findViewById(R.id.tv_qty);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);

        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        mBtnAudit = (Button) view.findViewById(R.id.btn_audit);
        mBtnTermination = (Button) view.findViewById(R.id.btn_termination);

        mLayoutTotal = (LinearLayout) view.findViewById(R.id.ll_total);
        mLayoutAction = (LinearLayout) view.findViewById(R.id.ll_action);

        theMemoImageButton = (ImageButton)view.findViewById(R.id.theMemoImageButton);

        // Only the show/hide callbacks matter here: the totals bar and the action bar appear and
        // disappear together. The scroll position itself is ignored.
        ScrollableLayout scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scv_scrollableLayout);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY)
            {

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
        mLayoutSendBranch.setOnClickListener(this);
        mTvAddGoods.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnAudit.setOnClickListener(this);
        mBtnTermination.setOnClickListener(this);
        mLvSheetGoods.setOnItemClickListener(this);

        theMemoImageButton.setOnClickListener(this);//备注

        // The adapter starts on the same list object as detailList. refreshData later clears that
        // object in place when the database is empty, so the adapter sees the change without a new
        // setDatas.
        mPmSheetDetailAdapter = new PmSheetDetailAdapter(getContext());
        mPmSheetDetailAdapter.setDatas(detailList);
        mLvSheetGoods.setAdapter(mPmSheetDetailAdapter);

        //要货单根据权限显示备注按钮和库存量
        if(ProductFunction.YHMOBillMemoEnable()== true && sheetType==1)
        {
            theMemoImageButton.setVisibility(View.VISIBLE);
        }
        // Like the memo button above, stock quantities need sheetType 1 plus a permission. Here
        // every other case explicitly turns them off, so purchase sheets never show stock.
        if(ProductFunction.isYHBillStockEnable()== true && sheetType==1)
        {
            mPmSheetDetailAdapter.setStockQtyShow(true);
        }
        else
        {
            mPmSheetDetailAdapter.setStockQtyShow(false);
        }

        // Runs after the view lookups because it writes labels and buttons. For a requisition it
        // fills mTvBranch, which initData may overwrite afterwards.
        setTitle();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Only arguments carrying INTENT_DATA_KEY load a sheet. Without them the views stay as
        // setTitle left them, and the database is not written.
        Bundle bundle = getArguments();
        if(bundle!=null && bundle.containsKey("INTENT_DATA_KEY"))
        {

            SelectYhSheetSingleResponse response = (SelectYhSheetSingleResponse) bundle.getSerializable("INTENT_DATA_KEY");
            if(response.master!=null)
            {
                t_pm_sheet_master pmSheet = response.master;

                // Stamps the loaded master with this device's id and the current operator, who
                // also becomes order_man and confirm_man.
                String iPadUid = GuidUtil.getGuid(getActivity());
                String oper_id = DbDao.getSysParms("OperId");

                // rowStatus 1 is not one of the values (0 or 3) that approvePmSheet resaves first.
                // A freshly loaded sheet can therefore be approved without a new save.
                pmSheet.rowStatus = 1;
                pmSheet.oper_id = oper_id;
                pmSheet.iPadUid = iPadUid;
                pmSheet.order_status = "0";

                pmSheet.order_man = oper_id;
                pmSheet.confirm_man  = oper_id;

                // This stored copy is what every later action reads back through
                // queryPmSheetMaster.
                DbDao.inertPmSheetMaster(pmSheet);


                mTvSheetNo.setText(pmSheet.sheet_no);
                // Codes are trimmed and names shown as given. For example, branch_no "001 " with
                // branch_name "East" shows as "[001]East".
                mTvBranch.setText("["+ pmSheet.branch_no.trim() +"]"+pmSheet.branch_name);

                //采购单据显示供应商
                if(sheetType == 7 || sheetType == 8)
                {
                    mTvDbranch.setText("["+ pmSheet.supcust_no.trim() +"]"+ pmSheet.supcust_name);
                }
                else
                {
                    mTvDbranch.setText("["+ pmSheet.d_branch_no.trim() +"]"+ pmSheet.d_branch_name);
                }
            }

            // Detail rows are stored and shown only when the response has some. An empty list
            // leaves the adapter and the totals untouched.
            if(response.detailList!=null && response.detailList.size()>0)
            {
                DbDao.insertPmSheetDetail(response.detailList);

                detailList = response.detailList;
                mPmSheetDetailAdapter.setDatas(detailList);
                mPmSheetDetailAdapter.notifyDataSetChanged();

                showTotal();
            }
        }
    }

    /**
     * 设置标题
     */
    private void setTitle()
    {
        // Only types 1, 7 and 8 set texts here. Any other type keeps the layout's defaults.
        switch (sheetType)
        {
            case 1:
            {
                //部分机型显示终止按钮
                if(ApplicationContext.ProductVersion.equalsIgnoreCase("1") ||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("13") ||
                        ApplicationContext.ProductVersion.equalsIgnoreCase("11") )
                {
                    // Reached only for requisitions, and only when ProductVersion equals one of
                    // the three listed codes, compared ignoring case.
                    mBtnTermination.setVisibility(View.VISIBLE);
                }
                mTvTitle.setText("要货单");
                mTvLable1.setText("发货门店");
                mTvLable2.setText("要货门店");
                // For a requisition the branch side starts with the branch name from system
                // parameters. initData replaces it with the loaded sheet's bracketed branch when a
                // master arrives.
                String branchName = DbDao.getSysParms("BranchName");//分公司名称

                mTvBranch.setText(branchName);

                break;
            }
            case 7:
            {
                mTvTitle.setText("采购订单");
                mTvLable1.setText("供 应 商");
                mTvLable2.setText("收货仓库");
                break;
            }
            case 8:
            {
                mTvTitle.setText("采购入库单");
                mTvLable1.setText("供 应 商");
                mTvLable2.setText("收货仓库");
                break;
            }
        }
    }

    /**
     * 刷新商品列表数据
     */
    private void refreshData()
    {

        // Reloads the rows from the database, not from memory. On an empty result, the list object
        // the adapter already holds is cleared in place. Totals are not recomputed here; callers
        // that need them call showTotal afterwards.
        List<t_pm_sheet_detail> tempList = DbDao.queryPmSheetDetail(getActivity());
        if(tempList==null || tempList.size()==0)
        {
            detailList.clear();
            mPmSheetDetailAdapter.notifyDataSetChanged();
        }else{


            detailList = tempList;
            mPmSheetDetailAdapter.setDatas(detailList);
            mPmSheetDetailAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示商品合计
     */
    private void showTotal()
    {


        // Empty or missing lists print zero totals straight away instead of running the loop.
        if(detailList==null || detailList.size()==0)
        {
            mTvQty.setText("合计数量：0.00");
            mTvMoney.setText("合计金额：0.00");
            return;
        }

        // Quantity sums real_qty, and amount sums valid_price × real_qty line by line; sub_amt is
        // not read. Both are rounded to two places only after summing. For example, lines of 2 ×
        // 1.50 and 3 × 0.99 give quantity 5 and amount 5.97.
        double qty = 0.0;
        double amount = 0.0;
        for(int i=0;i<detailList.size();i++)
        {
            qty = qty + detailList.get(i).real_qty;
            amount = amount + detailList.get(i).valid_price * detailList.get(i).real_qty;
        }

        mTvQty.setText("合计数量："+ ExtFunc.formatDoubleValue(ExtFunc.round(qty,2)));
        mTvMoney.setText("合计金额："+ ExtFunc.formatDoubleValueEx(ExtFunc.round(amount,2)));
    }



    /**
     * Synchronized on the fragment, so this handler and onItemClick never run at the same time.
     * Dialog and network callbacks started here run later, after the lock is released.
     */
    @Override
    public synchronized void onClick(View v)
    {
        switch (v.getId())
        {
            //点击返回
            case R.id.ib_back:
            {
                // Asks the host to pop this fragment. Nothing is saved on the way out.
                mBaseFragmentListener.remove(this);
                break;
            }
            case R.id.theMemoImageButton://备注
            {

                // An approved sheet (approve_flag "1" after trimming) cannot be edited. A missing
                // master passes this check, but the memo typed afterwards is then not stored.
                final t_pm_sheet_master masters = DbDao.queryPmSheetMaster(getActivity());

                if(masters!=null && masters.approve_flag.trim().equals("1"))
                {
                    AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
                    return;
                }

                final t_pm_sheet_master master = masters;
                String memo = "";
                if(master!=null)
                {
                    if(!TextUtils.isEmpty(master.other1))
                    {
                        memo = master.other1;
                    }
                }

                // The memo lives in the master's other1 column. It is written only when the
                // callback reports result false and a master exists. This write leaves rowStatus
                // unchanged.
                AlertDialogUtils.showInputDialog(getActivity(), "备注", memo, 80, (result, s) -> {
                    if(!result && master!=null)
                    {
                        master.other1 = s;
                        DbDao.updatePmSheetMaster(master);
                    }
                });

                break;
            }
            //点击添加商品
            case R.id.tv_add_goods:
            {
                // Adding goods needs a stored master that is not approved.
                t_pm_sheet_master masters = DbDao.queryPmSheetMaster(getActivity());
                if(masters==null)
                {
                    AlertDialogUtils.show(getActivity(), "当前单据已被删除，不允许添加商品！");
                    return;
                }

                if(masters.approve_flag.trim().equals("1"))
                {
                    AlertDialogUtils.show(getActivity(), "该单据已审核，不允许添加商品！");
                    return;
                }

                final t_pm_sheet_master master = masters;

                String branch_no = master.branch_no.trim();


                SheetAddGoodsFrag sheetAddGoodsFrag = new SheetAddGoodsFrag();
                Bundle bundle = new Bundle();
                bundle.putInt("SHEET_TYPE_KEY", sheetType);

                // A branch picked on this screen takes priority over the master's branch_no. A
                // blank d_branch_no or supcust_no is sent as an empty string, so the child never
                // receives null for either.
                bundle.putString("SHEET_BRANCH_NO_KEY", (branchInfo==null)? branch_no:branchInfo.branch_no);
                bundle.putString("SHEET_D_BRANCH_NO_KEY", (TextUtils.isEmpty(master.d_branch_no))? "" :master.d_branch_no.trim());


                //供应商编码
                bundle.putString("SUPCUST_INFO_KEY", (TextUtils.isEmpty(master.supcust_no))? "" :master.supcust_no.trim() );

                sheetAddGoodsFrag.setArguments(bundle);

                // The chosen item comes back through onAddGoods on this fragment.
                sheetAddGoodsFrag.setmOnSheetAddGoodsListener(this);
                sheetAddGoodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());

                mBaseFragmentListener.add(sheetAddGoodsFrag);
                break;
            }
            //删除单据
            case R.id.btn_delete:
            {
                delPmSheet();
                break;
            }
            //保存单据
            case R.id.btn_save:
            {
                savePmSheet(false);
                break;
            }
            //审核单据
            case R.id.btn_audit:
            {
                // After confirmation, approval always goes through savePmSheet(true) first, so the
                // server receives the current lines before approvePmSheet runs.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE).setTitleText("审核单据?").setCancelText("取消").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        sweetAlertDialog.dismiss();
                        savePmSheet(true);

                    }
                }).show();
                break;
            }
            //终止配货单
            case R.id.btn_termination:
            {
                // The termination button is visible only for requisitions on the versions checked
                // in setTitle.
                terminationPmSheet();
                break;
            }
            //刷新
            case R.id.tv_refresh:
            {

                // A requisition refreshes directly. Otherwise one menu popup is created on the
                // first tap and reused, and its listener is set again on every tap.
                if(sheetType == 1)
                {
                    selectPmSheetSingle();
                }
                else
                {
                    if(mSheetMenuPopWindow == null)
                    {
                        mSheetMenuPopWindow = new SheetMenuPopWindow( getActivity());
                    }
                    mSheetMenuPopWindow.setOnSheetMenuListener(new OnSheetMenuListener() {
                        @Override
                        public void onRefresh()
                        {
                            selectPmSheetSingle();
                            mSheetMenuPopWindow.dismiss();
                        }

                        @Override
                        public void onPrint()
                        {
                            mSheetMenuPopWindow.dismiss();

                            final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                            // Printing needs a stored master with a sheet number and without
                            // pending changes (rowStatus 3). Otherwise the user is told to save or
                            // approve first.
                            if(master == null || master.rowStatus == 3
                                    || TextUtils.isEmpty(master.sheet_no))
                            {
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE).setTitleText("温馨提示").setContentText("打印前请保存或审核单据").show();
                            }
                            else
                            {
                                printSheet();
                            }

                        }
                    });
                    mSheetMenuPopWindow.showPopWindow(mTvRefresh);
                }
                break;
            }
            case R.id.ll_send_branch:
            {

                // An approved sheet blocks the picker. The choice is kept in supcustInfo or
                // branchInfo and reaches the master only in the save or approve request.
                final t_pm_sheet_master masters = DbDao.queryPmSheetMaster(getActivity());

                if(masters!=null && masters.approve_flag.trim().equals("1"))
                {
                    AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
                    return;
                }

                //采购单据选择供应商
                if(sheetType == 7 || sheetType == 8)
                {
                    QuerySupcustFrag querySupcustFrag = new QuerySupcustFrag();
                    Bundle supcustBundle = new Bundle();
                    supcustBundle.putInt("INTENT_DATA_KEY",sheetType);
                    querySupcustFrag.setArguments(supcustBundle);
                    querySupcustFrag.setOnSupcustSelectListener(new OnSupcustSelectListener() {
                        @Override
                        public void OnSupcustSelect(SupcustInfo result)
                        {
                            supcustInfo = result;
                            mTvDbranch.setText("["+ supcustInfo.supcust_no.trim() + "]"+ supcustInfo.sup_name);

                            if(masters != null)
                            {
                                // rowStatus 3 marks the sheet as changed, so approval saves it
                                // again first and printing is refused until then. The write uses
                                // the master captured when the picker opened.
                                masters.rowStatus = 3;
                                DbDao.updatePmSheetMaster(masters);
                            }
                        }
                    });
                    querySupcustFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(querySupcustFrag);
                }
                else
                {
                    BranchSelectFrag branchSelectFrag = new BranchSelectFrag();
                    Bundle branchBundle = new Bundle();
                    // The branch picker receives the subclass's transNo and the branch type "P".
                    branchBundle.putString("TRAN_NO_KEY",transNo);
                    branchBundle.putString("BRANCH_TYPE_KEY","P");
                    branchSelectFrag.setArguments(branchBundle);
                    branchSelectFrag.setOnBranchSelectLitener(new OnBranchSelectLitener()
                    {
                        @Override
                        public void onBranchSelect(BranchInfo result) {
                            branchInfo = result;
                            mTvDbranch.setText("["+branchInfo.branch_no.trim()+"]"+ branchInfo.branch_name);
                            if(masters != null)
                            {
                                masters.rowStatus = 3;
                                DbDao.updatePmSheetMaster(masters);
                            }

                        }
                    });
                    branchSelectFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(branchSelectFrag);

                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps on an empty list, or at a position past its end, are ignored.
        if(detailList!=null && detailList.size()>0 && position<detailList.size())
        {
            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());

            if(master==null)
            {
                AlertDialogUtils.show(getActivity(), "该单据已被删除！");
                return;
            }

            if(master.approve_flag.trim().equals("1"))
            {
                AlertDialogUtils.show(getActivity(), "该单据已审核，不能编辑！");
                return;
            }

            // The row goes to PmSheetGoodsDetailFrag as a serializable argument. That fragment
            // reports back through OnSheetGoodsModifed, which rereads the rows from the database
            // rather than using this object.
            t_pm_sheet_detail pmSheetDetail = detailList.get(position);

            PmSheetGoodsDetailFrag pmSheetGoodsDetailFrag = new PmSheetGoodsDetailFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_DATA_KEY", pmSheetDetail);
            bundle.putInt("SHEET_TYPE_KEY", sheetType);

            pmSheetGoodsDetailFrag.setArguments(bundle);

            pmSheetGoodsDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            pmSheetGoodsDetailFrag.setOnSheetGoodsModifyListener(this);
            mBaseFragmentListener.add(pmSheetGoodsDetailFrag);
        }
    }

    /**
     * Merges the chosen item with any stored line of the same item_no. The new row carries the
     * added quantity plus the old one, then the old row is deleted and the merged row inserted, so
     * one line per item remains. For example, adding 4 to an existing 6 at price 2.5 gives
     * real_qty 10 and sub_amt 25.00.
     */
    @Override
    public void onAddGoods(SheetGoodItemInfo sheetGoodItemInfo)
    {
        if(sheetGoodItemInfo != null)
        {
            t_pm_sheet_detail sheet_detail = DbDao.queryPmSheetDetail(sheetGoodItemInfo.item_no);
            t_pm_sheet_detail pmSheetDetail = new t_pm_sheet_detail();
            pmSheetDetail.item_clsno = sheetGoodItemInfo.item_clsno;
            pmSheetDetail.item_name = sheetGoodItemInfo.item_name;
            pmSheetDetail.item_no = sheetGoodItemInfo.item_no;
            pmSheetDetail.item_subno = sheetGoodItemInfo.item_subno;
            pmSheetDetail.item_size = sheetGoodItemInfo.item_size;
            pmSheetDetail.valid_price = sheetGoodItemInfo.valid_price;
            pmSheetDetail.stock_qty = sheetGoodItemInfo.stock_qty;
            pmSheetDetail.unit_no = sheetGoodItemInfo.unit_no;
            pmSheetDetail.real_qty = sheetGoodItemInfo.real_qty + ((sheet_detail == null)? 0:sheet_detail.real_qty);
            pmSheetDetail.purchase_spec = sheetGoodItemInfo.purchase_spec;
            // large_qty is computed only when purchase_spec is positive, which avoids dividing by
            // zero. It uses the added quantity alone, not the merged total: adding 12 with spec 6
            // gives 2.00.
            if(sheetGoodItemInfo.purchase_spec>0)
            {
                pmSheetDetail.large_qty = ExtFunc.round(sheetGoodItemInfo.real_qty / sheetGoodItemInfo.purchase_spec, 2);
            }
            pmSheetDetail.sub_amt = ExtFunc.round(pmSheetDetail.valid_price * pmSheetDetail.real_qty, 2);

            if(sheet_detail!=null){
                DbDao.deletePmSheetDetail(sheet_detail.item_no);
            }

            DbDao.insertPmSheetDetail(pmSheetDetail);

            // Reloads the list and totals from the stored rows, then marks the master changed with
            // rowStatus 3.
            refreshData();
            showTotal();

            t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
            if(master != null)
            {
                master.rowStatus = 3;
                DbDao.updatePmSheetMaster(master);
            }
        }
    }

    /**
     * Runs after a line is edited in PmSheetGoodsDetailFrag. It reloads like refreshData and
     * recomputes totals, but does not change the master's rowStatus.
     */
    @Override
    public void OnSheetGoodsModifed()
    {
        List<t_pm_sheet_detail> tempList = DbDao.queryPmSheetDetail(getActivity());
        if(tempList != null && tempList.size()>0)
        {
            detailList = tempList;
            mPmSheetDetailAdapter.setDatas(detailList);
            mPmSheetDetailAdapter.notifyDataSetChanged();
        }
        else
        {
            detailList.clear();
            mPmSheetDetailAdapter.notifyDataSetChanged();
        }

        showTotal();
    }

    /**
     * Created on the first menu tap for non-requisition sheets and reused afterwards.
     */
    private SheetMenuPopWindow mSheetMenuPopWindow;

    /**
     * 保存配货单据到后台
     */
    private void savePmSheet(final boolean isApproveSheet)
    {
        // Sends the whole stored sheet to the server: every detail row as JSON, plus the master
        // with sheet_amt set to the sum of the lines' sub_amt, rounded to two places. With
        // isApproveSheet true, a successful save continues into approvePmSheet and its message is
        // not shown; a failed save in that mode shows nothing.
        SheetSaveRequest sheetSaveRequest = new SheetSaveRequest();

        // This local list shadows the field, so the request uses the stored rows whatever the
        // screen currently shows.
        List<t_pm_sheet_detail> detailList = DbDao.queryPmSheetDetail(getActivity());

        if(detailList==null || detailList.size()==0)
        {
            Toast.makeText(getActivity(),"请添加商品", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONArray detailArray = new JSONArray();
        double sheetAmount = 0.0;
        for(int i =0;i<detailList.size();i++)
        {
            sheetAmount = sheetAmount + detailList.get(i).sub_amt;
            JSONObject jsonObject = detailList.get(i).toJson();
            try
            {
                detailArray.put(i,jsonObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        sheetSaveRequest.detail = detailArray;

        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        master.sheet_amt = ExtFunc.round(sheetAmount,2);

        if(master.approve_flag.trim().equals("1"))
        {
            AlertDialogUtils.show(getActivity(), "该单据已审核，不允许编辑！");
            return;
        }
        // A picked branch or supplier is written into the master object sent in the request. This
        // method makes no DbDao update of its own.
        if(branchInfo!= null){
            master.d_branch_no = branchInfo.branch_no;
        }
        if(supcustInfo != null){
            master.supcust_no = supcustInfo.supcust_no;
        }

        sheetSaveRequest.master = master.toJson();
        sheetSaveRequest.iPadUid = master.iPadUid;
        sheetSaveRequest.sheet_no = master.sheet_no;
        sheetSaveRequest.sheetType = sheetType;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        SheetActions.shareInstance(getActivity(),mHandler).saveSheet(sheetSaveRequest, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object object)
            {
                ProgressFragmentUtils.dismiss();
                if(result && isApproveSheet)
                {
                    approvePmSheet();
                }
                if(!isApproveSheet)
                {
                    AlertDialogUtils.show(getActivity(), object.toString());
                }
            }
        });
    }

    /**
     * 审核配货单据
     */
    private void approvePmSheet()
    {
        // Checks run in order: approval grant, a stored master, not yet approved, then saved
        // state. Each failure shows a message and stops.
        boolean checkApproveGrant = checkApproveGrant();
        if(!checkApproveGrant)
        {
            AlertDialogUtils.show(getActivity(), "当前操作员没有审核权限！");
            return;
        }

        t_pm_sheet_master masters = DbDao.queryPmSheetMaster(getActivity());
        if(masters==null){
            AlertDialogUtils.show(getActivity(), "当前没有可审核的单据！");
            return;
        }
        if(masters.approve_flag.equals("1"))
        {
            AlertDialogUtils.show(getActivity(), "该单据已审核！");
            return;
        }

        // Per the existing comment, 0 and 3 mean unsaved or modified. Such a sheet goes through
        // savePmSheet(true), whose successful save calls this method again.
        if(masters.rowStatus == 0 || masters.rowStatus ==3)
        {
            //未保存、已修改直接保存
            savePmSheet(true);
            return;
        }
        final t_pm_sheet_master pmMaster = masters;

        if(branchInfo!= null){
            pmMaster.d_branch_no = branchInfo.branch_no;
        }
        if(supcustInfo != null){
            pmMaster.supcust_no = supcustInfo.supcust_no;
        }
        int delPos = 0;
        // The empty and quantity checks use the displayed detailList field, while the request
        // below is built from a fresh database read.
        if(detailList.size()==0)
        {
            Toast.makeText(getActivity(),"当前无商品记录不能审核", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every line needs a positive real_qty. The first line that fails is scrolled into view
        // and reported with a one-based row number: index 2 is reported as row 3.
        for(int i=0;i<detailList.size();i++)
        {
            delPos = i;
            if(detailList.get(delPos).real_qty <= 0)
            {
                mLvSheetGoods.smoothScrollToPosition(delPos);
                Toast.makeText(getActivity(),"第" + String.valueOf(delPos + 1) + "行商品数量不能为0！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Stamps the device id and current operator again before approval, as initData does on
        // load.
        String iPadUid = GuidUtil.getGuid(getActivity());
        String oper_id = DbDao.getSysParms("OperId");
        pmMaster.oper_id = oper_id;
        pmMaster.iPadUid = iPadUid;
        pmMaster.order_status = "0";
        pmMaster.order_man = oper_id;
        pmMaster.confirm_man  = oper_id;

        SheetSaveRequest sheetSaveRequest = new SheetSaveRequest();
        // Shadows the field. This is the database read used to build the request.
        final List<t_pm_sheet_detail> detailList = DbDao.queryPmSheetDetail(getActivity());

        JSONArray detailArray = new JSONArray();
        for(int i =0;i<detailList.size();i++)
        {
            JSONObject jsonObject = detailList.get(i).toJson();
            try
            {
                detailArray.put(i,jsonObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        sheetSaveRequest.detail = detailArray;

        sheetSaveRequest.master = pmMaster.toJson();
        sheetSaveRequest.sheet_no = pmMaster.sheet_no;
        sheetSaveRequest.sheetType = sheetType;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        SheetActions.shareInstance(getActivity(),mHandler).approveSheet(sheetSaveRequest, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object object) {
                ProgressFragmentUtils.dismiss();
                // The server message is shown whatever the result, and the rows are reloaded. The
                // header and totals are not redrawn here.
                AlertDialogUtils.show(getActivity(), object.toString());
                refreshData();
            }
        });
    }

    /**
     * 删除配货单
     */
    private void delPmSheet()
    {

        // Deletion needs a stored master that has a sheet number and is not approved. The server
        // delete is sent only after the user confirms.
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());

        if(master==null){
            AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
            return;
        }
        if(TextUtils.isEmpty(master.sheet_no))
        {
            AlertDialogUtils.show(getActivity(), "当前没有可删除的单据！");
            return;
        }

        if(master.approve_flag.trim().equals("1"))
        {
            AlertDialogUtils.show(getActivity(), "该单据已审核，不能删除！");
            return;
        }

        AlertDialogUtils.show(getActivity(), "提示", "确定要删除？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ProgressFragmentUtils.show(getActivity(), "请稍后...");

                SheetActions.shareInstance(getActivity(),mHandler).delSheet(master.sheet_no, sheetType, new SheetActions.GeneralQueryListener()
                {
                    @Override
                    public void onComplete(boolean result, Object object) {

                        ProgressFragmentUtils.dismiss();

                        // The local sheet is removed and the screen cleared only when the server
                        // delete succeeded.
                        if(!result)
                        {
                            AlertDialogUtils.show(getActivity(), object.toString());
                            return;
                        }
                        // Removes the local sheet. refreshData then finds no rows and empties the
                        // displayed list in place.
                        DbDao.deletePmSheet();

                        //刷新ui
                        refreshData();
                        // The header and totals are blanked by hand because refreshData does not
                        // touch them.
                        mTvSheetNo.setText("");
                        mTvDbranch.setText("");
                        mTvBranch.setText("");
                        mTvQty.setText("合计数量：0.00");
                        mTvMoney.setText("合计金额：0.00");

                        AlertDialogUtils.show(getActivity(), object.toString());
                    }
                });
            }
        }, "取消", null);
    }

    /**
     * 终止配货单
     */
    private void terminationPmSheet()
    {
        // Termination needs a stored master with a sheet number, as deletion does.
        final t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());

        if(master==null){
            AlertDialogUtils.show(getActivity(), "当前没有可终止的单据！");
            return;
        }
        if(TextUtils.isEmpty(master.sheet_no))
        {
            AlertDialogUtils.show(getActivity(), "当前没有可终止的单据！");
            return;
        }

        // The opposite of deletion: only an approved sheet can be terminated.
        if(!master.approve_flag.trim().equals("1"))
        {
            AlertDialogUtils.show(getActivity(), "该单据未审核，不能终止！");
            return;
        }

        AlertDialogUtils.show(getActivity(), "提示", "确定要终止？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ProgressFragmentUtils.show(getActivity(), "请稍后...");

                SheetActions.shareInstance(getActivity(),mHandler).terminationPmSheet(master.sheet_no, new SheetActions.GeneralQueryListener() {
                    @Override
                    public void onComplete(boolean result, Object object) {
                        ProgressFragmentUtils.dismiss();

                        // As with deletion, the local sheet is discarded only when the server
                        // call succeeded.
                        if(!result)
                        {
                            AlertDialogUtils.show(getActivity(), object.toString());
                            return;
                        }
                        // Same local clean-up and screen reset as after a successful delete.
                        DbDao.deletePmSheet();

                        //刷新ui
                        refreshData();
                        mTvSheetNo.setText("");
                        mTvDbranch.setText("");
                        mTvBranch.setText("");
                        mTvQty.setText("合计数量：0.00");
                        mTvMoney.setText("合计金额：0.00");

                        AlertDialogUtils.show(getActivity(), object.toString());
                    }
                });
            }
        }, "取消", null);
    }

    /**
     * 查询配货单据
     */
    private void selectPmSheetSingle()
    {
        // Fetches the sheet again from the server by its sheet_no and branch_no. A stored master
        // is required to build that request.
        t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
        if(master==null)
        {
            AlertDialogUtils.show(getActivity(), "当前没有可刷新的单据！");
            return;
        }

        SheetSelRequestSingle sheetSelRequestSingle = new SheetSelRequestSingle();
        sheetSelRequestSingle.sheet_no = master.sheet_no;
        sheetSelRequestSingle.branch_no = master.branch_no;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(),mHandler).selectPmSheetSingle(sheetSelRequestSingle, new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object object) {
                ProgressFragmentUtils.dismiss();

                // A failed fetch is handled like a deletion: local data is removed and the screen
                // cleared before the message is shown.
                if(!result)
                {
                    DbDao.deletePmSheet();

                    //刷新ui
                    refreshData();
                    mTvSheetNo.setText("");
                    mTvDbranch.setText("");
                    mTvBranch.setText("");
                    mTvQty.setText("合计数量：0.00");
                    mTvMoney.setText("合计金额：0.00");

                    AlertDialogUtils.show(getActivity(), object.toString());
                }
                else
                {
                    // On success the header is filled from the master read back through DbDao, not
                    // from the callback's object. The list and totals then reload from stored
                    // rows.
                    t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                    mTvSheetNo.setText(master.sheet_no);
                    mTvBranch.setText("["+ master.branch_no.trim() +"]"+master.branch_name);
                    //采购单据显示供应商
                    if(sheetType == 7 || sheetType == 8)
                    {
                        mTvDbranch.setText("["+ master.supcust_no.trim() +"]"+ master.supcust_name);
                    }
                    else
                    {
                        mTvDbranch.setText("["+ master.d_branch_no.trim() +"]"+ master.d_branch_name);
                    }

                    refreshData();
                    showTotal();
                }
            }
        });
    }


    /**
     * 检查是否有审核权限
     * @return
     */
    private boolean checkApproveGrant()
    {
        // Reads the operator's grant string from system parameters. A string shorter than 16
        // characters grants nothing, which also keeps the substring reads below within range.
        String stringValue = DbDao.getSysParms("GrantStringValue");
        Loger.e(TAG,"stringValue = " + stringValue);
        if(stringValue.length()<16)
        {
            return false;
        }
        // Each sheet type checks one character position, and only "1" grants approval: index 1 for
        // type 1, index 13 for type 7, index 15 for type 8. For example, "0000000000000100" allows
        // approval of type 7 only.
        switch (sheetType)
        {
            case 1:
            {

                return  stringValue.substring(1, 2).equals("1");
            }
            case 7:
            {
                return  stringValue.substring(13, 14).equals("1");
            }
            case 8:
            {
                return  stringValue.substring(15, 16).equals("1");
            }
            default:
            {
                return  false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Subclasses set transNo here. It runs before initialize, so none of this class's views exist
     * yet.
     */
    abstract public void setTransNo();

    /**
     * 打印单据
     */
    private void printSheet()
    {
        // Starts the printer through the host's AIDL device service, so the host activity must be
        // a BaseActivity or the cast throws. The progress dialog closes in the completion
        // callback, before the result is checked.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        //初始化打印机
        PrinterUtils.initPrinter(
                getActivity(),
                new Handler(),
                ((BaseActivity)getActivity()).getAidlDeviceService(),
                new PrinterUtils.CompleteBlock() {
                    @Override
                    public void didComplete(boolean isSuccess, PrintFun printFun, String message)
                    {
                        ProgressFragmentUtils.dismiss();

                        if(!isSuccess)
                        {
                            AlertDialogUtils.show(getActivity(),"当前打印机不可用！");
                            return;
                        }

                        try
                        {
                            if (printFun == null)
                            {
                                AlertDialogUtils.show(getActivity(),"当前打印机不可用！");
                            } else
                            {
                                SheetPrintData printData = new SheetPrintData();
                                // The master and detail rows are read from the database at print
                                // time, and both must exist. Any exception thrown while printing
                                // is only logged.
                                t_pm_sheet_master master = DbDao.queryPmSheetMaster(getActivity());
                                if(master == null)
                                {
                                    AlertDialogUtils.show(getActivity(),"当前没有可打印的单据！");
                                    return;
                                }
                                List<t_pm_sheet_detail> details = DbDao.queryPmSheetDetail(getActivity());
                                if(details == null || details.size()==0)
                                {
                                    AlertDialogUtils.show(getActivity(),"当前单据没有可打印的商品！");
                                    return;
                                }
                                printData.master = master;
                                printData.details = details;

                                printFun.printSheet(printData);
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }


}
