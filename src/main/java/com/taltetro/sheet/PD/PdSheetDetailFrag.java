/*
 * Shows and edits one stock-count sheet (a master header plus detail lines) that arrives in the
 * fragment arguments. The detail lines are kept in a local table through DbDao, so every change is
 * stored as soon as it is made. initData fills the header views and seeds that table. Quantity
 * edits change the in-memory item, then write it back with updatePdDetail. Swipe-delete and
 * add-goods go through DbDao and then refreshData reloads detailList from the table. Save posts
 * the master and all lines through PdActions; delete removes the sheet remotely, clears the local
 * table and then leaves via the back button.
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
import com.taltetro.data.CrSheetSelResponseSingle;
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
 * Acts as the click handler for the header buttons, the +/- listener for the adapter rows, the
 * weight dialog listener and the row click listener.
 */
public class PdSheetDetailFrag extends BaseFragment implements View.OnClickListener, OnAddSubListener, WeightEnterDialog.OnWeightEnterListener, AdapterView.OnItemClickListener {

    private ImageButton ib_back;
    private TextView mTvSheetNo;
    private TextView mTvBatchNumber;
    private TextView mTvOperId;
    private TextView mTvRange;
    private TextView mTvBranch;
    private EditText mEtMemo;
    private LinearLayout mLayoutAction;

    /**
     * Set only in initData from the arguments, and replaced after a successful save; addGoods,
     * delete and save read it directly, so they rely on it being non-null.
     */
    private t_im_check_master master;
    /**
     * Starts empty and is replaced by the argument list or by a table query, so each reassignment
     * must be followed by setDatas on the adapter to keep both pointing at the same list.
     */
    private List<t_im_check_detail> detailList = new ArrayList<>();
    private PdSheetGoodsAdapter pdSheetGoodsAdapter;
    /**
     * Carries the row index from add/sub, where a weighed item opens the weight dialog, to
     * onWeightEnterComplete, which reads it; it stays -1 until such a row is tapped.
     */
    private int currentAddClickPosition = -1;
    private WeightEnterDialog mWeightEnterDialog;
    private OnPdDetailFragListener onPdDetailFragListener;
    private TextView mTvBrand;
    private TextView mTvClsLable;
    private String TAG = "PdSheetDetailFrag";
    /**
     * Created with the fragment and handed to PdActions when addGoods converts the selected goods.
     */
    private Handler mHandler = new Handler();

    public void setOnPdDetailFragListener(OnPdDetailFragListener onPdDetailFragListener) {
        this.onPdDetailFragListener = onPdDetailFragListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before initData, because initData writes into the views and the
        // adapter that initialize creates.
        View root = inflater.inflate(R.layout.frag_pd_sheet_detail, container, false);
        initialize(root);
        initData();
        return root;
    }

    private void initialize(View root) {
        ib_back = root.findViewById(R.id.ib_back);
        mTvSheetNo = root.findViewById(R.id.tv_sheet_no);
        mTvClsLable = root.findViewById(R.id.tv_cls_lable);
        mTvBatchNumber = root.findViewById(R.id.tv_batch_number);
        mTvOperId = root.findViewById(R.id.tv_oper_id);
        mTvRange = root.findViewById(R.id.tv_range);
        mTvBranch = root.findViewById(R.id.tv_branch);
        mTvBrand = root.findViewById(R.id.tv_brand);
        mEtMemo = root.findViewById(R.id.et_memo);
        TextView mTvAddGoods = root.findViewById(R.id.tv_add_goods);
        SwipeMenuListView smlv_goods = root.findViewById(R.id.smlv_goods);
        mLayoutAction = root.findViewById(R.id.ll_action);
        Button btn_delete = root.findViewById(R.id.btn_delete);
        Button btn_save = root.findViewById(R.id.btn_save);
        ScrollableLayout scv_scrollableLayout = root.findViewById(R.id.scv_scrollableLayout);

        // Shows the delete/save bar when the layout reports showBottomView and hides it on
        // hideBottomView; scroll positions themselves are ignored.
        scv_scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void showBottomView() {
                mLayoutAction.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideBottomView() {
                mLayoutAction.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(int currentY, int maxY) {

            }
        });

        ib_back.setOnClickListener(this);
        mTvAddGoods.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        smlv_goods.setMenuCreator(new mSwipeMenuCreator());
        smlv_goods.setOnMenuItemClickListener(new mOnMenuItemClickListener());
        smlv_goods.setOnItemClickListener(this);

        // The adapter receives this fragment as its OnAddSubListener, so the +/- buttons on each
        // row arrive in add and sub.
        pdSheetGoodsAdapter = new PdSheetGoodsAdapter(getActivity(), this);
        pdSheetGoodsAdapter.setDatas(detailList);
        smlv_goods.setAdapter(pdSheetGoodsAdapter);

        // One dialog instance is reused for every weighed item; which row it edits is decided by
        // currentAddClickPosition.
        mWeightEnterDialog = new WeightEnterDialog(getActivity());
        mWeightEnterDialog.setOnWeightEnterListener(this);
    }

    private void initData() {
        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey("INTENT_DATA_KEY")) {
                CrSheetSelResponseSingle crSheetSelResponseSingle = (CrSheetSelResponseSingle) arg.getSerializable("INTENT_DATA_KEY");
                master = crSheetSelResponseSingle.master;

                // A null detail list keeps the initial empty list, so the loops and adapter below
                // never see null.
                if (crSheetSelResponseSingle.detail != null)
                    detailList = crSheetSelResponseSingle.detail;
            }
        }

        if (master != null) {
            mTvSheetNo.setText(master.sheet_no);
            mTvBatchNumber.setText(master.check_no);
            mTvOperId.setText(master.oper_id);
            mTvRange.setText(master.oper_range_name);
            // Branch text is the trimmed number in brackets before the name, e.g. branch_no " 01 "
            // and name "Main" give "[01]Main".
            mTvBranch.setText("[" + master.branch_no.trim() + "]" + master.branch_name);
            if (TextUtils.isEmpty(master.check_cls_name))
                mTvBrand.setText(master.check_cls);
            else
                mTvBrand.setText("[" + master.check_cls + "]" + master.check_cls_name);
            mEtMemo.setText(master.memo);

            // oper_range picks the label for check_cls: "2" category, "3" brand, "4" counter; any
            // other value hides both the label and the value.
            if (master.oper_range.equals("2"))
                mTvClsLable.setText("类别：");
            else if (master.oper_range.equals("3"))
                mTvClsLable.setText("品牌：");
            else if (master.oper_range.equals("4"))
                mTvClsLable.setText("柜台：");
            else {
                mTvClsLable.setVisibility(View.GONE);
                mTvBrand.setVisibility(View.GONE);
            }
        }

        // A purchase_spec of 0 or below, e.g. -3, is forced to 1 before the lines are stored.
        for (t_im_check_detail item : detailList) {
            if (item.purchase_spec <= 0)
                item.purchase_spec = 1;
        }

        // The lines are stored with the flag true here, while added goods use false; refreshData
        // later reads back from this table, so it must hold the sheet's lines.
        DbDao.insertPdDetail(detailList, true);
        pdSheetGoodsAdapter.setDatas(detailList);
        pdSheetGoodsAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference with what the table now holds; no edits are lost, because each
     * edit was already written with updatePdDetail.
     */
    private void refreshData() {
        detailList = DbDao.queryPdDetail();
        pdSheetGoodsAdapter.setDatas(detailList);
        pdSheetGoodsAdapter.notifyDataSetChanged();
    }

    private void resetView() {
        mTvSheetNo.setText("");
        mTvBatchNumber.setText("");
        mTvOperId.setText("");
        mTvRange.setText("");
        mTvBranch.setText("");
        mTvBrand.setText("");
        mEtMemo.setText("");

        // Clearing works in place because the adapter holds this same list reference, so notifying
        // is enough.
        detailList.clear();
        pdSheetGoodsAdapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        t_im_check_detail detail = detailList.get(position);
        // The callback is Parcelable so it can be passed into the dialog fragment; it writes
        // nothing to the parcel, and when called it stores the returned quantity into real_qty,
        // saves the row and redraws.
        PDQtyInputFragment fragment = PDQtyInputFragment.newInstance(detail, new AsyncCompleteBlockWithParcelable<Double>() {
            @Override
            public void onComplete(boolean success, Double response, String msg) {
                detail.real_qty = response;
                DbDao.updatePdDetail(detail);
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
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tells the host the screen is finishing, then removes itself; onPdDetailFragListener
            // must be set before back is pressed.
            case R.id.ib_back:
                onPdDetailFragListener.didFinish();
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
    public void add(int position, int total) {
        // The row index used is total, not position. Items with item_pricetype 1 are weighed and
        // take their quantity from the dialog; others go up by one, e.g. 2.0 becomes 3.0.
        t_im_check_detail item = detailList.get(total);
        if (item.item_pricetype == 1) {
            currentAddClickPosition = total;
            mWeightEnterDialog.show();
        } else {
            item.real_qty++;
            pdSheetGoodsAdapter.notifyDataSetChanged();
            DbDao.updatePdDetail(item);
        }
    }

    @Override
    public void sub(int position, int total) {
        t_im_check_detail item = detailList.get(total);
        if (item.item_pricetype == 1) {
            currentAddClickPosition = total;
            mWeightEnterDialog.show();
        } else {
            // Decrements without going below zero: 2.5 becomes 1.5, while 0.4 becomes 0.
            if (item.real_qty >= 1)
                item.real_qty = item.real_qty - 1;
            else
                item.real_qty = 0;
            pdSheetGoodsAdapter.notifyDataSetChanged();
            DbDao.updatePdDetail(item);
        }
    }

    @Override
    public void onWeightEnterComplete(String weight) {
        try {
            if (TextUtils.isEmpty(weight))
                Toast.makeText(getActivity(), "输入为空！", Toast.LENGTH_SHORT).show();
            else {
                // Input is parsed and passed through ExtFunc.round with 2; non-numeric text
                // throws, is caught and printed, and the row keeps its old quantity.
                t_im_check_detail item = detailList.get(currentAddClickPosition);
                item.real_qty = ExtFunc.round(Double.parseDouble(weight), 2);
                pdSheetGoodsAdapter.notifyDataSetChanged();
                DbDao.updatePdDetail(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class mOnMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {


        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The index is checked against the list size before deleting by the row's _id, and the
            // list is then reloaded from the table.
            if(detailList != null && detailList.size() > 0) {
                if (position < detailList.size()) {
                    DbDao.deletePdDetail(detailList.get(position)._id);
                    refreshData();
                }
            }
        }
    }

    class mSwipeMenuCreator implements SwipeMenuCreator {

        /**
         * Every row gets a single red delete item, 90dp wide with a delete icon; its index is not
         * checked in onMenuItemClick.
         */
        @Override
        public void create(SwipeMenu menu) {
            // create delete item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getActivity());
            // set item background
            openItem.setBackground(R.color.red);
            // set item width
            openItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
            openItem.setIcon(R.mipmap.ic_delete);
            // add to menu
            menu.addMenuItem(openItem);
        }
    }

    private void addGoods() {
        // check_cls goes into exactly one of the three filter slots, chosen by oper_range "2", "3"
        // or "4", and the other two get "". On completion the picked goods are read back from
        // DbDao, converted to detail lines, stored with the flag false and shown through
        // refreshData.
        SheetSelectItemFrag frag = SheetSelectItemFrag.newInstance(getContext(), this.getClass().getSimpleName(), master.trans_no.trim(), master.branch_no.trim(), "", master.oper_range.equals("2") ? master.check_cls.trim() : "", master.oper_range.equals("3") ? master.check_cls.trim() : ""
                , master.oper_range.equals("4") ? master.check_cls.trim() : ""
                , "", new SheetSelectItemFrag.OnSheetSelectItemCompleteListener() {

                    @Override
                    public void onComplete() {
                        List<SheetGoodItemInfo> selectedSheetList = DbDao.querySheetSelectedItemList();

                        List<t_im_check_detail> selectedList = new ArrayList<>();
                        for (SheetGoodItemInfo mInfo : selectedSheetList) {
                            t_im_check_detail item = PdActions.shareInstance(getContext(), mHandler).to_t_im_check_detail(mInfo);
                            selectedList.add(item);
                        }
                        DbDao.insertPdDetail(selectedList, false);
                        refreshData();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                }
        );

        // The picker is pushed onto the host's fragment stack above this one.
        frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(frag);
    }

    private void delete() {
        // Runs only after the user confirms; the request JSON carries just sheet_no.
        AlertDialogUtils.show(getActivity(), "提示", "确定要删除[" + master.sheet_no + "]盘点单？", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("sheet_no", master.sheet_no);

                            ProgressFragmentUtils.show(getActivity(), "请稍后...");
                            PdActions.shareInstance(getActivity(), new Handler()).deleteCrSheetAction(jsonData, (success, response) -> {
                                ProgressFragmentUtils.dismiss();
                                // On failure the response text is shown and local data is kept. On
                                // success the local detail table is emptied, the views are cleared
                                // and the back button is clicked, which runs the ib_back branch of
                                // onClick.
                                if (!success)
                                    AlertDialogUtils.show(getActivity(), response.toString());
                                else {
                                    DbDao.deletePdDetail();
                                    resetView();
                                    ib_back.performClick();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "取消", null);
    }

    private void save() {
        // Saving needs at least one line.
        if (detailList == null || detailList.size() == 0)
            AlertDialogUtils.show(getActivity(), "请添加商品");
        else {
            CrSheetSaveRequest mRequest = new CrSheetSaveRequest();

            String memo = mEtMemo.getText().toString();
            if (!TextUtils.isEmpty(memo)) {
                // A memo is rejected when ExtFunc.getStrLength exceeds 20, and the dialog asks for
                // no more than 20 Chinese characters; an empty memo leaves master.memo unchanged.
                if (ExtFunc.getStrLength(memo) > 20) {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "备注输入过长，不能超过20个汉字");
                    return;
                } else
                    master.memo = memo;
            }

            // The request sends the whole in-memory list, including quantities edited since the
            // last refresh.
            mRequest.master = master;
            mRequest.detail = detailList;
            mRequest.sheet_no = master.sheet_no;
            mRequest.iPadUid = GuidUtil.getGuid(getActivity());

            ProgressFragmentUtils.show(getActivity(), "请稍后...");
            PdActions.shareInstance(getActivity(), new Handler()).saveCrSheetAction(mRequest, (success, response) -> {
                ProgressFragmentUtils.dismiss();
                if (!success)
                    AlertDialogUtils.show(getActivity(), response.toString());
                else {
                    // The response replaces master, so later saves, deletes and added goods use
                    // the sheet_no and fields it returns.
                    master = (t_im_check_master) response;
                    mTvSheetNo.setText(master.sheet_no);
                    AlertDialogUtils.show(getActivity(), "保存成功！");
                }
            });
        }
    }

    /**
     * Implemented by the host to learn that this screen is closing, both from back and after a
     * delete.
     */
    public interface OnPdDetailFragListener {
        void didFinish();
    }
}
