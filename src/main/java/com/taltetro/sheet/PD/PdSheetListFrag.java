/*
 * Shows the store's stock-check sheets (trans_no "CR") 20 at a time, fetched from the server
 * through PdActions. Each page query posts its result to mHandler, which replaces the rows in the
 * shared masterList and decides whether pull-to-load stays on. Tapping a row fetches that sheet
 * and opens PdSheetDetailFrag. Swiping a row offers delete after a confirmation dialog, and the
 * add button opens PdSheetNoSelectFrag. When either child screen finishes, it sends
 * RERRESH_PD_SHEET_LIST, which makes the handler query the current page again.
 */
package com.taltetro.sheet.PD;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.taltetro.adapter.PdSheetMasterAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.CrSheetSelRequest;
import com.taltetro.data.CrSheetSelResponseSingle;
import com.taltetro.data.t_im_check_master;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.DensityUtil;
import com.taltetro.util.PdActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.SwipeMenu;
import com.taltetro.view.SwipeMenuCreator;
import com.taltetro.view.SwipeMenuItem;
import com.taltetro.view.SwipeMenuListView;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点列表
 */
public class PdSheetListFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private String TAG = "PdSheetListFrag";
    private ImageButton mIbBack, mIbAdd;
    private XListView mXLvInentory;//盘点列表
    private List<t_im_check_master> masterList = new ArrayList<>();//盘点单据
    private PdSheetMasterAdapter pdSheetMasterAdapter;//盘点适配器

    /**
     * 1-based page number sent as the request Index; load-more raises it, refresh lowers it (never
     * below 1), and a failed query on a page above 1 steps it back.
     */
    private int currentPage = 1;
    /**
     * Picks what a row tap does in onItemClick: -1 fetches the sheet and opens its detail, and any
     * other value opens PdDifferenceDealFrag instead.
     */
    private int action = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pd_sheet_list, container, false);
        // initialize must run before initData, because the query's handler writes into the adapter
        // and list view that initialize sets up.
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mIbAdd = (ImageButton) view.findViewById(R.id.ib_add);
        mXLvInentory = (XListView) view.findViewById(R.id.xlv_inventory);

        // Load-more starts off; handleMessage turns it on only after a page comes back with a full
        // 20 rows.
        mXLvInentory.setPullLoadEnable(false);
        mXLvInentory.setXListViewListener(this);
        mXLvInentory.setMenuCreator(new mSwipeMenuCreator());
        mXLvInentory.setOnMenuItemClickListener(new mOnMenuItemClickListener());

        mIbBack.setOnClickListener(this);
        mIbAdd.setOnClickListener(this);
        mXLvInentory.setOnItemClickListener(this);

        pdSheetMasterAdapter = new PdSheetMasterAdapter(getActivity());
        // The adapter holds this same list instance, so every later change mutates masterList in
        // place and then calls notifyDataSetChanged rather than passing a new list.
        pdSheetMasterAdapter.setDatas(masterList);
        mXLvInentory.setAdapter(pdSheetMasterAdapter);


    }

    private void initData() {

        queryPdSheet();

    }

    /**
     * 查询盘点单据
     */
    private void queryPdSheet() {

        CrSheetSelRequest model = new CrSheetSelRequest();
        model.oper_id = DbDao.getSysParms("OperId");
        model.branch_no = DbDao.getSysParms("BranchNo");
        model.trans_no = "CR";
        // Size 20 must match the full-page check in handleMessage, which uses it to decide whether
        // more pages may exist.
        model.Index = currentPage;
        model.Size = 20;

        // The progress dialog is dismissed in the callback whether the query succeeds or fails.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // The result goes to mHandler as message QUERY_PD_SHEET_SUCCESS on success or
        // QUERY_PD_SHEET_FAILED on failure, so list changes happen in handleMessage.
        PdActions.shareInstance(getActivity(), new Handler()).selectCrSheetAction(model,
                (ok, response) -> {
                    ProgressFragmentUtils.dismiss();
                    Message msg = new Message();
                    msg.obj = response;
                    if (!ok) {
                        msg.what = Constant.Msg.QUERY_PD_SHEET_FAILED;
                    } else {
                        msg.what = Constant.Msg.QUERY_PD_SHEET_SUCCESS;
                    }
                    mHandler.sendMessage(msg);
                });
    }

    /**
     * 查询单张盘点单据
     */
    private void selectCrSheetSingle(int pos) {
        JSONObject jsonObject = new JSONObject();
        try {
            // pos is already a masterList index; onItemClick has removed the list-view offset of
            // one.
            jsonObject.put("sheet_no", masterList.get(pos).sheet_no);
            ProgressFragmentUtils.show(getActivity(), "请稍后...");
            PdActions.shareInstance(getActivity(), mHandler).selectCrSheetSingleAction(jsonObject,
                    (ok, response) -> {
                        ProgressFragmentUtils.dismiss();
                        if (!ok) {
                            // A null response still gives an alert, with an empty middle line.
                            String alertText = "查询单据数据失败\n" + (response == null ? "" : response.toString()) + "\n请重试！";
                            AlertDialogUtils.show(getActivity(), alertText);
                        } else {
                            CrSheetSelResponseSingle single = (CrSheetSelResponseSingle) response;
                            if (single != null) {

                                Bundle bundle = new Bundle();
                                // The detail screen reads the full fetched sheet from its
                                // arguments under INTENT_DATA_KEY.
                                bundle.putSerializable("INTENT_DATA_KEY", single);
                                PdSheetDetailFrag pdSheetDetailFrag = new PdSheetDetailFrag();
                                pdSheetDetailFrag.setOnPdDetailFragListener(new PdSheetDetailFrag.OnPdDetailFragListener() {
                                    @Override
                                    public void didFinish() {
                                        // RERRESH_PD_SHEET_LIST makes handleMessage query the
                                        // current page again, so changes made in the detail screen
                                        // show in the list.
                                        mHandler.sendEmptyMessage(Constant.Action.RERRESH_PD_SHEET_LIST);
                                    }
                                });
                                pdSheetDetailFrag.setArguments(bundle);
                                pdSheetDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                                // The detail fragment is pushed through the same base activity, so
                                // its back action returns to this list.
                                mBaseFragmentListener.add(pdSheetDetailFrag);


                            } else {
                                Toast.makeText(getContext(), "未返回单据数据，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            // Anything thrown before the async call starts, such as a bad index or a JSON error,
            // is shown to the user in an alert.
            e.printStackTrace();
            AlertDialogUtils.show(getActivity(), e.toString());
        }
    }

    /**
     * 删除盘点单据
     */
    private void deletePdSheet(final int position) {
        // The delete request is only sent after the user presses the confirm button; cancel does
        // nothing.
        AlertDialogUtils.show(getActivity(), "提示",
                "确定要删除[" + masterList.get(position).sheet_no + "]盘点单？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("sheet_no", masterList.get(position).sheet_no);
                            ProgressFragmentUtils.show(getActivity(), "请稍后...");
                            PdActions.shareInstance(getActivity(), new Handler()).deleteCrSheetAction(jsonObject, (ok, response) -> {
                                ProgressFragmentUtils.dismiss();
                                if (ok) {
                                    // The row is removed locally instead of re-querying, so the
                                    // page shows one row fewer until the next query; for example,
                                    // deleting one of 20 rows leaves 19.
                                    masterList.remove(position);
                                    pdSheetMasterAdapter.notifyDataSetChanged();
                                }
                                // The server's response text is shown on both success and failure.
                                AlertDialogUtils.show(getActivity(), response.toString());
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, "取消", null);
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.ib_add:

                // Adding a sheet happens in PdSheetNoSelectFrag; its didFinish re-queries so that
                // a new sheet appears here.
                PdSheetNoSelectFrag frag = new PdSheetNoSelectFrag();
                frag.setOnPdSheetNoSelectListener(new PdSheetNoSelectFrag.OnPdSheetNoSelectListener() {
                    @Override
                    public void didFinish() {
                        mHandler.sendEmptyMessage(Constant.Action.RERRESH_PD_SHEET_LIST);
                    }
                });
                frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(frag);

                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions are offset by one from masterList indices, so position 1 is index 0; with
        // 5 rows, positions 1 to 5 map to indices 0 to 4, and position 6 is rejected.
        if (masterList == null || masterList.size() <= 0 || position - 1 >= masterList.size()) {
            return;
        }

        if (action != -1) {
            PdDifferenceDealFrag pdDifferenceDealFrag = new PdDifferenceDealFrag();
            pdDifferenceDealFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(pdDifferenceDealFrag);
        } else {

            selectCrSheetSingle(position - 1);
        }
    }

    class mOnMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public void onMenuItemClick(final int pos, SwipeMenu menu, int index) {


            // pos is used directly as a masterList index, with no offset.
            deletePdSheet(pos);
        }
    }

    class mSwipeMenuCreator implements SwipeMenuCreator {

        /**
         * Every row gets a single red delete item, 90 dp wide, converted to pixels for the screen.
         */
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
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
     * Called on both success and failure, so the pull-refresh and load-more indicators always
     * stop.
     */
    private void onLoad() {
        mXLvInentory.stopRefresh();
        mXLvInentory.stopLoadMore();
        mXLvInentory.setRefreshTime(DateUtil.getTodayTime());
    }


    @Override
    public void onRefresh() {

        // Refresh goes back one page rather than to page 1; for example, on page 3 it clears the
        // rows and loads page 2.
        currentPage -= 1;
        if (currentPage < 1) {
            currentPage = 1;
        }
        masterList.clear();
        pdSheetMasterAdapter.notifyDataSetChanged();
        this.queryPdSheet();
    }

    @Override
    public void onLoadMore() {
        // A successful query replaces the list with this page's rows rather than appending them.
        currentPage += 1;

        this.queryPdSheet();
    }

    /**
     * Created with the no-argument constructor while the fragment is built, so its messages are
     * handled on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_PD_SHEET_SUCCESS://查询成功
                    onLoad();
                    // A success message always carries the page's row list as obj.
                    List<t_im_check_master> list = (List<t_im_check_master>) msg.obj;
                    masterList.clear();
                    masterList.addAll(list);
                    pdSheetMasterAdapter.notifyDataSetChanged();
                    // Load-more is re-enabled on each success and then turned off for a short
                    // page: 20 rows keep it on, while 13 rows switch it off.
                    mXLvInentory.setPullLoadEnable(true);

                    if (list.size() < 20) {
                        mXLvInentory.setPullLoadEnable(false);
                    }

                    if (masterList.size() == 0) {
                        Toast.makeText(getContext(), "当前查无数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constant.Msg.QUERY_PD_SHEET_FAILED://查询失败

                    onLoad();

                    AlertDialogUtils.show(getContext(), msg.obj.toString());
                    // Rows are cleared only when page 1 fails, so a failed load-more keeps what
                    // is already shown and the page number steps back; a refresh has already
                    // cleared them before its query.
                    if (currentPage == 1) {
                        masterList.clear();
                        pdSheetMasterAdapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case Constant.Action.RERRESH_PD_SHEET_LIST://子界面完成后重新查询

                    // Re-queries the current page without first clearing the rows; the success
                    // branch replaces them.
                    queryPdSheet();


                    break;

            }
        }
    };


}
