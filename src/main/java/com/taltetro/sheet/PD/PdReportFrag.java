/*
 * Shows a paged report of count rows for one batch number, where the report kind comes from the
 * ACTION_KEY argument. initData sets the title and typeId from that code. If a master record is
 * passed, initData also fills the batch field with its sheet_no and runs the first query.
 * queryPdReport sends a CheckReportQuery request for currentPage, 20 rows per page, through
 * PdActions. Its callback posts a success or failure message to mHandler, which appends rows and
 * turns load-more on or off. Search and pull-to-refresh clear the list and restart at page 1.
 * Load-more advances the page, and a failed later page steps back.
 */
package com.taltetro.sheet.PD;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taltetro.adapter.PdSheetReportAdapter;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.t_im_check_master;
import com.taltetro.data.t_im_check_sum;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.PdActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点报表
 */

public class PdReportFrag extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private String TAG = "PdReportFrag";

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private EditText mEtBatchNumber;
    private Button mBtnSearch;
    private XListView mXLvPdReport;
    private PdSheetReportAdapter pdSheetReportAdapter;
    /**
     * Rows accumulated across pages; the adapter shows this list, and the success handler appends
     * to it rather than replacing it.
     */
    private List<t_im_check_sum> pdReportList = new ArrayList<>();
    /**
     * Sent as the type_id query parameter; stays empty unless ACTION_KEY holds one of the three
     * report codes.
     */
    private String typeId = "";
    private int action;
    private t_im_check_master master;

    /**
     * 1-based page index sent as PageIndex; paired with the fixed page size of 20.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pd_report, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mEtBatchNumber = (EditText) view.findViewById(R.id.et_batch_number);
        mBtnSearch = (Button) view.findViewById(R.id.btn_search);
        mXLvPdReport = (XListView) view.findViewById(R.id.xlv_pd_report);

        mXLvPdReport.setPullLoadEnable(false);//开始的时候不能开启上拉刷新
        mXLvPdReport.setXListViewListener(this);

        mIbBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);

        pdSheetReportAdapter = new PdSheetReportAdapter(getActivity());
        pdSheetReportAdapter.setDatas(pdReportList);
        mXLvPdReport.setAdapter(pdSheetReportAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey("ACTION_KEY")) {
                action = bundle.getInt("ACTION_KEY");
                switch (action) {
                    // Each report action code selects its title and the type_id sent to the query:
                    // PD_DIFFERENCE gives P, MANY_PD_REPORT gives D, MISS_PD_REPORT gives L. Any
                    // other code leaves the title unchanged and typeId empty.
                    case Constant.Action.PD_DIFFERENCE:
                        mTvTitle.setText("盘点差异报表");
                        typeId = "P";
                        break;
                    case Constant.Action.MANY_PD_REPORT:
                        mTvTitle.setText("多盘报表");
                        typeId = "D";
                        break;
                    case Constant.Action.MISS_PD_REPORT:
                        mTvTitle.setText("漏盘报表");
                        typeId = "L";
                        break;
                    default:
                        break;
                }
            }

            if (bundle.containsKey("INTENT_DATA_KEY")) {
                // The query starts automatically only when a master record arrives; otherwise the
                // field stays empty until the user types a batch and taps search.
                master = (t_im_check_master) bundle.getSerializable("INTENT_DATA_KEY");

                if (master != null) {
                    mEtBatchNumber.setText(master.sheet_no);
                    queryPdReport();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.btn_search:
                // The list is cleared first because the success handler appends, so a new search
                // would otherwise add to the old results.
                pdReportList.clear();
                pdSheetReportAdapter.notifyDataSetChanged();
                currentPage = 1;
                queryPdReport();
                break;
            default:
                break;
        }
    }

    private void queryPdReport() {
        String batchNumber = mEtBatchNumber.getText().toString();
        // With an empty batch no request is sent; onLoad still runs so that a spinner started by
        // pull-to-refresh or load-more is stopped.
        if (TextUtils.isEmpty(batchNumber)) {
            AlertDialogUtils.show(getActivity(), "请输入批次！");
            onLoad();
            return;
        }

        // CheckReportQuery is filtered by sheet_no and type_id; PageSize 20 must match the 20 that
        // the success handler uses to detect the last page.
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("CheckReportQuery");
        generalQueryRequest.PageIndex = currentPage;
        generalQueryRequest.PageSize = 20;
        generalQueryRequest.addParam(new GeneralQueryParam("sheet_no", batchNumber));
        generalQueryRequest.addParam(new GeneralQueryParam("type_id", typeId));

        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        // The callback does not touch views itself; it posts to mHandler, so list and view changes
        // run on the thread whose looper mHandler was created on.
        PdActions.shareInstance(getActivity(), new Handler()).pdReportQuery(generalQueryRequest, (success, result) -> {
            // The progress dialog is dismissed on both outcomes, before the result is posted.
            ProgressFragmentUtils.dismiss();
            Message message = new Message();
            message.obj = result;
            if (!success) {
                message.what = Constant.Msg.QUERY_PD_REPORT_FAILED;
            } else {
                message.what = Constant.Msg.QUERY_PD_REPORT_SUCCESS;
            }
            mHandler.sendMessage(message);
        });
    }

    /**
     * QUERY_PD_REPORT_SUCCESS means the query succeeded and obj holds the page of rows.
     * QUERY_PD_REPORT_FAILED means it failed and obj holds the error.
     */
    Handler mHandler = new Handler() {

        // Both branches call onLoad first, so the refresh and load-more indicators stop whatever
        // the outcome.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_PD_REPORT_SUCCESS: {
                    onLoad();
                    List<t_im_check_sum> list = (List<t_im_check_sum>) msg.obj;

                    pdReportList.addAll(list);
                    pdSheetReportAdapter.notifyDataSetChanged();

                    // Load-more is turned on and then turned off again if the page holds fewer
                    // than 20 rows. With 45 rows in total, pages of 20, 20 and 5 arrive, and the
                    // third page turns load-more off. A page of exactly 20 rows leaves it on, so
                    // one more request may return an empty page.
                    mXLvPdReport.setPullLoadEnable(true);
                    if (list.size() < 20) {
                        mXLvPdReport.setPullLoadEnable(false);//不允许加载更多
                    }
                }
                break;

                case Constant.Msg.QUERY_PD_REPORT_FAILED: {
                    onLoad();
                    AlertDialogUtils.show(getContext(), msg.obj.toString());

                    // A failure on the first page leaves an empty list. A failure on a later page
                    // steps currentPage back; for example, if page 3 fails the counter returns to
                    // 2, so the next load-more asks for page 3 again.
                    if (currentPage == 1) {
                        pdReportList.clear();
                        pdSheetReportAdapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                }
                break;
            }
        }
    };


    /**
     * Stops both list indicators and stamps the refresh time with the current time; it is called
     * on every query outcome and when the batch is empty.
     */
    private void onLoad() {
        mXLvPdReport.stopRefresh();
        mXLvPdReport.stopLoadMore();
        mXLvPdReport.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from page 1 with an empty list, in the same way as the search button.
        pdReportList.clear();
        pdSheetReportAdapter.notifyDataSetChanged();
        currentPage = 1;
        queryPdReport();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; the failure branch of mHandler undoes this if the
        // request fails.
        currentPage++;
        queryPdReport();
    }
}
