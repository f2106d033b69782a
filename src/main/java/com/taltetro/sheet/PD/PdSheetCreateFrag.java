/*
 * Shows one stock-count sheet: the header comes from a serialized master in the fragment
 * arguments, and the count lines are kept in a local store through DbDao and mirrored in
 * listDetail for the adapter. Lines are added through a goods selector, changed with plus/minus
 * buttons, the weight dialog or a quantity input fragment, and removed by swiping. Each edit
 * updates the row in memory, refreshes the list and writes the row back through
 * DbDao.updatePdDetail. Saving sends a master copied from data plus all lines and replaces data
 * with the returned master. Deleting sends the sheet number and clears both the store and the
 * screen.
 */
package com.taltetro.sheet.PD;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.PdSheetGoodsAdapter;
import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.CrSheetSaveRequest;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.t_im_check_detail;
import com.taltetro.data.t_im_check_master;
import com.taltetro.interfaces.OnAddSubListener;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.selectitem.SheetSelectItemFrag;
import com.taltetro.util.DensityUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GuidUtil;
import com.taltetro.util.PdActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.ScrollableLayout;
import com.taltetro.view.SwipeMenu;
import com.taltetro.view.SwipeMenuCreator;
import com.taltetro.view.SwipeMenuItem;
import com.taltetro.view.SwipeMenuListView;
import com.taltetro.view.WeightEnterDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 盘点单创建 启动新建页面或查看单据页面由参数控制。
 */
public class PdSheetCreateFrag extends BaseFragment implements View.OnClickListener,
        OnAddSubListener, WeightEnterDialog.OnWeightEnterListener, AdapterView.OnItemClickListener {

    private String TAG = "PdSheetCreateFrag";

    /**
     * mTvSheetNo stays empty until a save succeeds, and delete() uses that emptiness to decide
     * whether a sheet can be removed.
     */
    private TextView mTvSheetNo, mTvClsLable, mTvBatchNumber, mTvOperId, mTvRange, mTvBranch, mTvBrand;

    private EditText mEtMemo;

    /**
     * Header of the sheet being counted: null when no argument was passed, replaced by the master
     * returned from each successful save, and set back to null after a successful delete.
     */
    private t_im_check_master data;

    private ImageButton ib_back;

    private PdSheetGoodsAdapter pdSheetGoodsAdapter;

    /**
     * The same list object is handed to the adapter; refreshData() swaps in a fresh list from
     * DbDao and passes it again, so the field and the adapter must be updated together.
     */
    private ArrayList<t_im_check_detail> listDetail = new ArrayList<>();

    private WeightEnterDialog mWeightEnterDialog;

    /**
     * Row index remembered when the weight dialog opens, read back in onWeightEnterComplete; it
     * stays -1 until a weighed row has been tapped.
     */
    private int currentAddClickPosition = -1;

    /**
     * True until the first successful save; it decides whether check_no is set from the batch
     * sheet number and whether the request carries sheet_no.
     */
    private boolean isFirstCommit = true; // 是否首次保存

    private LinearLayout mLayoutAction;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; it is handed to PdActions when selected goods are converted.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // initialize() must run before initData(), because initData() writes into the views that
        // initialize() looks up.
        View view = inflater.inflate(R.layout.frag_pd_sheet_detail, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View v) {
        mEtMemo = (EditText) v.findViewById(R.id.et_memo);

        ib_back = (ImageButton) v.findViewById(R.id.ib_back);
        mTvSheetNo = (TextView) v.findViewById(R.id.tv_sheet_no);
        mTvClsLable = (TextView) v.findViewById(R.id.tv_cls_lable);
        mTvBatchNumber = (TextView) v.findViewById(R.id.tv_batch_number);
        mTvOperId = (TextView) v.findViewById(R.id.tv_oper_id);
        mTvRange = (TextView) v.findViewById(R.id.tv_range);
        mTvBranch = (TextView) v.findViewById(R.id.tv_branch);
        mTvBrand = (TextView) v.findViewById(R.id.tv_brand);

        TextView tv_add_goods = (TextView) v.findViewById(R.id.tv_add_goods);
        SwipeMenuListView smlv_goods = (SwipeMenuListView) v.findViewById(R.id.smlv_goods);

        mLayoutAction = (LinearLayout) v.findViewById(R.id.ll_action);
        Button btn_delete = (Button) v.findViewById(R.id.btn_delete);
        Button btn_save = (Button) v.findViewById(R.id.btn_save);

        final ScrollableLayout scv = (ScrollableLayout) v.findViewById(R.id.scv_scrollableLayout);
        // Shows the delete/save bar when the scroll view reports the bottom area and hides it
        // otherwise.
        scv.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void showBottomView() {
                mLayoutAction.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideBottomView() {
                mLayoutAction.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(int nestedScrollY, int maxScrollY) {

            }
        });
        ib_back.setOnClickListener(this);
        tv_add_goods.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        smlv_goods.setMenuCreator(new mSwipeMenuCreator());
        smlv_goods.setOnMenuItemClickListener(new mOnMenuItemClickListener());
        smlv_goods.setOnItemClickListener(this);

        pdSheetGoodsAdapter = new PdSheetGoodsAdapter(getActivity(), this);
        pdSheetGoodsAdapter.setDatas(listDetail);
        smlv_goods.setAdapter(pdSheetGoodsAdapter);

        // One weight dialog is created per view and reused for every weighed row.
        mWeightEnterDialog = new WeightEnterDialog(getActivity());
        mWeightEnterDialog.setOnWeightEnterListener(this);

    }

    private void initData() {
        // Runs before the arguments are read; delete() calls the same no-argument form after a
        // sheet is removed, so both points start the detail store afresh.
        DbDao.deletePdDetail(); //初始化数据库
        Bundle bundle = getArguments();
        // 查看时有这类型的数据参数
        if (null != bundle && bundle.containsKey("INTENT_DATA_KEY")) {
            data = (t_im_check_master) bundle.getSerializable("INTENT_DATA_KEY");
            if (null != data) {
                mTvBatchNumber.setText(data.sheet_no);
                mTvOperId.setText(data.oper_id);
                mTvRange.setText(data.oper_range_name);
                // The branch number is trimmed before bracketing, e.g. branch_no "01  " and
                // branch_name "Main" give "[01]Main".
                mTvBranch.setText("[" + data.branch_no.trim() + "]" + data.branch_name);
                // With no class name only the raw check_cls code is shown, otherwise "[code]name".
                if (TextUtils.isEmpty(data.check_cls_name)) {
                    mTvBrand.setText(data.check_cls);
                } else {
                    mTvBrand.setText("[" + data.check_cls + "]" + data.check_cls_name);
                }

                // oper_range "2", "3" and "4" pick the label for the check_cls value; any other
                // value hides both the label and the value. mTvSheetNo is not filled here.
                if (data.oper_range.equals("2")) {
                    mTvClsLable.setText("类别：");
                } else if (data.oper_range.equals("3")) {
                    mTvClsLable.setText("品牌：");
                } else if (data.oper_range.equals("4")) {
                    mTvClsLable.setText("柜台：");
                } else {
                    mTvClsLable.setVisibility(View.GONE);
                    mTvBrand.setVisibility(View.GONE);
                }
            }


        }
    }

    private void refreshData() {
        // Reloads every stored line, so rows just inserted by the goods selector appear; the new
        // list replaces the field before the adapter is told.
        listDetail = DbDao.queryPdDetail();
        pdSheetGoodsAdapter.setDatas(listDetail);
        pdSheetGoodsAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the header texts and the line list after a delete; the memo field and the class label
     * are left as they are.
     */
    private void resetView() {
        mTvSheetNo.setText("");
        mTvBatchNumber.setText("");
        mTvOperId.setText("");
        mTvRange.setText("");
        mTvBranch.setText("");
        mTvBrand.setText("");
        listDetail.clear();
        pdSheetGoodsAdapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 本次盘点点输入
        t_im_check_detail item = listDetail.get(position);
        // The callback sets real_qty to the entered value, stores the row and redraws the list;
        // describeContents and writeToParcel exist only to satisfy the Parcelable callback type
        // and write nothing.
        PDQtyInputFragment pdQtyInputFragment = PDQtyInputFragment.newInstance(item, new AsyncCompleteBlockWithParcelable<Double>() {
            @Override
            public void onComplete(boolean success, Double value, String message) {
                item.real_qty = value;
                DbDao.updatePdDetail(item);
                pdSheetGoodsAdapter.notifyDataSetChanged();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
        pdQtyInputFragment.show(getFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // Back asks the hosting listener to pop this fragment.
                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_add_goods:
                addGoods();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.btn_save:
                save();
                break;
        }

    }


    @Override
    public void add(int position, int type) {
        // The row is looked up by the type argument. Weighed goods (item_pricetype 1) open the
        // weight dialog instead of stepping by one; other goods go, e.g., from real_qty 2 to 3 and
        // are then stored.
        t_im_check_detail item = listDetail.get(type);
        if (item.item_pricetype == 1) {
            // 打开称重 对话狂
            currentAddClickPosition = type;
            mWeightEnterDialog.show();
            return;
        }
        item.real_qty += 1;
        pdSheetGoodsAdapter.notifyDataSetChanged();
        DbDao.updatePdDetail(item);
    }

    @Override
    public void sub(int position, int type) {
        // Uses the same row lookup and weighed-goods branch as add().
        t_im_check_detail item = listDetail.get(type);
        if (item.item_pricetype == 1) {
            // 打开称重 对话狂
            currentAddClickPosition = type;
            mWeightEnterDialog.show();
            return;
        }
        // Steps down by one but never below zero: 3 becomes 2, while 0.4 becomes 0 rather than
        // -0.6.
        if (item.real_qty >= 1) {
            item.real_qty -= 1;
        } else {
            item.real_qty = 0;
        }
        pdSheetGoodsAdapter.notifyDataSetChanged();
        DbDao.updatePdDetail(item);

    }

    @Override
    public void onWeightEnterComplete(String number) {
        // Text that does not parse as a number, or a lookup at -1, throws into the catch block and
        // is shown in an alert instead of changing any row.
        try {
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(getActivity(), "输入为空！", Toast.LENGTH_SHORT).show();
            } else {
                t_im_check_detail item = listDetail.get(currentAddClickPosition);
                // The entry is parsed and passed to ExtFunc.round with 2, e.g. "1.5" gives 1.5. A
                // negative result is dropped without a message.
                double qty = ExtFunc.round(Double.parseDouble(number), 2);
                if (qty >= 0) {
                    item.real_qty = qty;
                    pdSheetGoodsAdapter.notifyDataSetChanged();
                    DbDao.updatePdDetail(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialogUtils.show(getContext(), e.toString());
        }

    }

    /**
     * 添加商品。
     */
    private void addGoods() {
        // With no header there is no branch or class to filter by, so the dialog's confirm button
        // triggers the back button and leaves this screen.
        if (null == data) {
            AlertDialogUtils.show(getActivity(), "提示", "请先选择盘点批号！", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ib_back.performClick();
                }
            }, "取消", null);
            return;
        }
        // The trimmed check_cls goes into exactly one of three filter slots, chosen by oper_range
        // "2", "3" or "4" as in the header labels; the other slots get "". For any other range all
        // three are empty.
        SheetSelectItemFrag sheetSelectItemFrag = SheetSelectItemFrag.newInstance(getContext(),
                getClass().getSimpleName(),
                "CR",
                data.branch_no.trim(),
                "",
                data.oper_range.equals("2") ? data.check_cls.trim() : "",
                data.oper_range.equals("3") ? data.check_cls.trim() : "",
                data.oper_range.equals("4") ? data.check_cls.trim() : "",
                "",
                new SheetSelectItemFrag.OnSheetSelectItemCompleteListener() {
                    @Override
                    public void onComplete() {
                        // After selection, each chosen item is read back from the store, converted
                        // to a count line by PdActions, inserted in one batch with false as the
                        // second argument, and the list is reloaded from the store.
                        List<SheetGoodItemInfo> listItemInfo = DbDao.querySheetSelectedItemList();
                        ArrayList<t_im_check_detail> list = new ArrayList<>();
                        for (SheetGoodItemInfo itemInfo : listItemInfo) {
                            t_im_check_detail detail = PdActions.shareInstance(getContext(), mHandler).to_t_im_check_detail(itemInfo);
                            list.add(detail);
                        }
                        DbDao.insertPdDetail(list, false);
                        refreshData();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                });
        // The selector gets the base activity as its listener and is pushed through the same
        // listener this fragment uses for removal.
        sheetSelectItemFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(sheetSelectItemFrag);
    }

    private void delete() {
        // Only a successful save fills mTvSheetNo, so a sheet opened for viewing cannot be deleted
        // until it has been saved in this session.
        if (TextUtils.isEmpty(mTvSheetNo.getText().toString())) {
            AlertDialogUtils.show(getActivity(), "当前盘点单未保存，无法删除！");
            return;
        }
        if (null == data) {
            AlertDialogUtils.show(getActivity(), "没有可删除的盘点单！");
            return;
        }
        AlertDialogUtils.show(getActivity(), "提示", "确定要删除[" + data.sheet_no + "]盘点单？", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("sheet_no", data.sheet_no);
                            // 盘点单删除
                            ProgressFragmentUtils.show(getActivity(), "请稍后...");
                            // On success the local lines, the header and the screen are cleared;
                            // the server's result is shown whether or not the delete succeeded.
                            PdActions.shareInstance(getActivity(), new Handler()).deleteCrSheetAction(jsonObject, (success, resultDic) -> {
                                ProgressFragmentUtils.dismiss();
                                if (success) {
                                    DbDao.deletePdDetail();
                                    data = null;
                                    resetView();
                                }
                                AlertDialogUtils.show(getActivity(), resultDic.toString());
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertDialogUtils.show(getActivity(), e.toString());
                        }
                    }
                }, "取消", null);
    }

    private void save() {
        // An empty line list is refused before any request is built.
        if (listDetail.size() == 0) {
            AlertDialogUtils.show(getActivity(), "请加入要盘点的商品后再保存");
            return;
        }
        CrSheetSaveRequest crSheetSaveRequest = new CrSheetSaveRequest();

        t_im_check_master master = new t_im_check_master();
        // The master is rebuilt field by field from data. After the first save, data is the
        // server's returned master, so later saves copy from that.
        master.sheet_no = data.sheet_no;
        master.oper_date = data.oper_date;
        master.oper_range = data.oper_range;
        master.oper_range_name = data.oper_range_name;
        master.branch_no = data.branch_no;
        master.branch_name = data.branch_name;
        master.check_cls = data.check_cls;
        master.oper_id = data.oper_id;
        master.confirm_man = data.confirm_man;
        master.work_date = data.work_date;
        master.approve_flag = data.approve_flag;
        master.start_time = data.start_time;
        master.end_time = data.end_time;
        master.memo = data.memo;
        master.other1 = data.other1;
        master.other2 = data.other2;
        master.other3 = data.other3;
        master.sheet_amt = data.sheet_amt;
        master.branch_flag = data.branch_flag;
        master.com_flag = data.com_flag;
        master.num1 = data.num1;
        master.num2 = data.num2;
        master.check_no = data.check_no;
        // On the first save check_no is set to the batch sheet number; later saves keep whatever
        // check_no data carries.
        if (isFirstCommit) {
            master.check_no = data.sheet_no;
        }
        master.trans_no = "CR";
        master.dup_process = "";
        master.dept_id = "";
        master.meno = "";
        master.other4 = 0.0;
        master.shelf_no = "";
        String memo = mEtMemo.getText().toString();
        if (!TextUtils.isEmpty(memo)) {
            // Memo length is measured with ExtFunc.getStrLength against 20; an empty memo leaves
            // master.memo as copied from data.
            if (ExtFunc.getStrLength(memo) > 20) {
                Utils.showMessageDialog(getActivity(), "温馨提示", "备注输入过长，不能超过20个汉字");
                return;
            } else {
                master.memo = memo;
            }
        }

        crSheetSaveRequest.master = master;
        crSheetSaveRequest.detail = listDetail;
        // The first save sends no sheet_no; later saves send the number the server returned, e.g.
        // the one now shown in mTvSheetNo.
        if (!isFirstCommit) {
            crSheetSaveRequest.sheet_no = master.sheet_no; // 盘点单号
        }
        // Each request carries the device GUID from GuidUtil.
        crSheetSaveRequest.iPadUid = GuidUtil.getGuid(getActivity());
        //调用后台接口
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        PdActions.shareInstance(getActivity(), new Handler()).saveCrSheetAction(crSheetSaveRequest, (success, result) -> {
            ProgressFragmentUtils.dismiss();
            if (!success) {
                AlertDialogUtils.show(getActivity(), result.toString());
            } else {
                // Success clears isFirstCommit, stores the returned master in data and shows its
                // sheet number, which also lets delete() proceed.
                isFirstCommit = false;
                data = (t_im_check_master) result;
                mTvSheetNo.setText(data.sheet_no);
                AlertDialogUtils.show(getActivity(), "保存成功！");
            }

        });
    }

    /**
     * Gives every row a single red swipe action 90 dp wide with the delete icon.
     */
    class mSwipeMenuCreator implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            // set item background
            deleteItem.setBackground(R.color.red);
            // set item width
            deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
            // set a icon
            deleteItem.setIcon(R.mipmap.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    }

    /**
     * The menu index is not checked because there is only one action. A position outside the list
     * is ignored; otherwise the row is removed from the store by _id before it is removed from the
     * list and the list is redrawn.
     */
    class mOnMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // 删除
            if (listDetail != null && listDetail.size() > 0 && position < listDetail.size()) {
                DbDao.deletePdDetail(listDetail.get(position)._id);
                listDetail.remove(position);
                pdSheetGoodsAdapter.notifyDataSetChanged();
            }
        }
    }
}
