/*
 * Shows a paged gross-profit report over a date range the user picks, which defaults to yesterday
 * through today. A query tap, a pull-to-refresh or a load-more each calls queryGrossProfiReport.
 * That method builds a BranchProfitQuery request for the page held in currentPage, 20 rows at a
 * time, and hands it to GeneralQuery. The callback posts either a result list (what 0x162) or a
 * message text (what 0x163) to mHandler, which appends rows to branchProfitList or opens an alert.
 * Query and refresh clear the list and reset currentPage to 1 before fetching, while load-more
 * only advances the page, so rows pile up across pages.
 */
package com.taltetro.frags;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.GrossProfiAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.BranchProfitQueryResponse;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GrossProfiReportFrag extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private String TAG = "GrossProfiReportFrag";

    private Context mContext;

    private ImageButton mIbBack;

    private RelativeLayout mRlStartDate;
    private RelativeLayout mRlEndDate;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private TextView mTvQuery;
    private XListView mXLvGoods;

    private DateTimePickerDlg mDateTimePickerDlg;
    private String startTime;
    private String endTime;

    /**
     * Backing list handed to the adapter in initialize. Each change here is followed by
     * notifyDataSetChanged so the list view redraws.
     */
    private List<BranchProfitQueryResponse> branchProfitList = new ArrayList<>();
    private GrossProfiAdapter grossProfiAdapter;
    /**
     * One-based page index sent as PageIndex. onLoadMore increments it, query and refresh reset it
     * to 1, and a failed fetch past page 1 steps it back.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gross_profi_report, container, false);

        initialize(view);
        return view;
    }

    private void initialize(View view) {
        mContext = getActivity();
        mIbBack = (ImageButton)view.findViewById(R.id.ib_back);
        mTvQuery = (TextView)view.findViewById(R.id.tv_query);


        mRlStartDate = (RelativeLayout)view.findViewById(R.id.rl_start_date);
        mRlEndDate = (RelativeLayout)view.findViewById(R.id.rl_end_date);
        mTvStartDate = (TextView)view.findViewById(R.id.tv_start_date);
        mTvEndDate = (TextView)view.findViewById(R.id.tv_end_date);

        mXLvGoods = (XListView)view.findViewById(R.id.xlv_goods);
        // Load-more stays off until a first page arrives, and mHandler turns it on only when that
        // page is full.
        mXLvGoods.setPullLoadEnable(false);
        mXLvGoods.setXListViewListener(this);

        mIbBack.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        mRlStartDate.setOnClickListener(this);
        mRlEndDate.setOnClickListener(this);

        grossProfiAdapter = new GrossProfiAdapter(getActivity());
        grossProfiAdapter.setDatas(branchProfitList);
        mXLvGoods.setAdapter(grossProfiAdapter);
        // One picker instance serves both date fields, and setTime points its listener at
        // whichever field was tapped before showing it.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);

        // These defaults give a yesterday-to-today range, so a query can run without picking any
        // dates.
        mTvStartDate.setText(DateUtil.getDateOfYesterday());
        mTvEndDate.setText(DateUtil.getToday());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);

                break;

            case R.id.rl_start_date:
                setTime(mTvStartDate);

                break;
            case R.id.rl_end_date:
                setTime(mTvEndDate);

                break;

            case R.id.tv_query:
                if (branchProfitList != null) {
                    branchProfitList.clear();
                    grossProfiAdapter.notifyDataSetChanged();
                }

                // The page resets here so a new search starts at page 1 even after several
                // load-mores.
                currentPage = 1;
                queryGrossProfiReport();

                break;
        }
    }

    private void queryGrossProfiReport() {
        String startDate = mTvStartDate.getText().toString();
        String endDate = mTvEndDate.getText().toString();
        // Validation reads the text shown in the fields and rejects only empty ones.
        if (TextUtils.isEmpty(startDate)) {
            Toast.makeText(getActivity(), "请选择开始日期！", Toast.LENGTH_SHORT).show();

            return;
        }

        if (TextUtils.isEmpty(endDate)) {
            Toast.makeText(getActivity(), "请选择结束日期！", Toast.LENGTH_SHORT).show();

            return;
        }

        // The operator id is read from the stored system parameters and sent with every request.
        String operId = DbDao.getSysParms("OperId");

        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("BranchProfitQuery");
        generalQueryRequest.addParam(new GeneralQueryParam("operId", operId));
        generalQueryRequest.addParam(new GeneralQueryParam("start_date", startDate));
        generalQueryRequest.addParam(new GeneralQueryParam("end_date", endDate));
        generalQueryRequest.PageIndex = currentPage;
        // The page size of 20 must match the full-page test in mHandler, which uses the same
        // number to decide whether more pages remain.
        generalQueryRequest.PageSize = 20;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Results are not handled inline; they are routed to mHandler as messages.
        GeneralQuery.grossProfiQuery(getActivity(), new Handler(), generalQueryRequest, (result, data) -> {
            // Stops the refresh and load-more indicators first, so they end on both success and
            // failure.
            onLoad();
            ProgressFragmentUtils.dismiss();
            if (!result) {
                // Undoes the advance made by onLoadMore so a retry asks for the same page. For
                // example, a failed load of page 3 leaves currentPage at 2.
                if (currentPage > 1) {
                    currentPage--;
                }
                Message msg = new Message();
                msg.obj = "毛利报表查询失败\n" + data;
                msg.what = 0x163;
                mHandler.sendMessage(msg);
            } else {
                ArrayList<BranchProfitQueryResponse> response = (ArrayList<BranchProfitQueryResponse>) data;
                // A null or empty page counts as no data and is shown as a message instead of
                // being appended.
                if (response != null && response.size() > 0) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0x162;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = "没有查询到毛利报表数据！";
                    msg.what = 0x163;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * A no-argument Handler uses the looper of the thread that created the fragment. what 0x162
     * appends a result list, and what 0x163 shows msg.obj as text in an alert.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x162:
                    List<BranchProfitQueryResponse> response = (List<BranchProfitQueryResponse>) msg.obj;
                    if (branchProfitList != null) {
                        branchProfitList.addAll(response);
                        grossProfiAdapter.notifyDataSetChanged();

                        // Example: a page of 12 rows turns load-more off again; a full page of
                        // 20 rows leaves it on.
                        mXLvGoods.setPullLoadEnable(true);
                        if (response.size() < 20) {
                            mXLvGoods.setPullLoadEnable(false);
                        }
                    }

                    break;

                case 0x163:
                    // mContext is set only in initialize, so the alert is skipped if no view was
                    // ever created.
                    if (mContext != null) {
                        AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    }

                    break;
            }
        }
    };

    /**
     * Each call replaces the shared picker's listener, so the chosen date lands in the field that
     * opened the dialog.
     */
    private void setTime(final TextView textView) {
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String dateTime) {
                if (textView != null) {
                    textView.setText(dateTime);
                }
            }
        });

        mDateTimePickerDlg.show();
    }

    private void onLoad() {
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        // Stamps the list header with the current time as the last refresh time.
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // Same reset as the query button but without its null check. branchProfitList is assigned
        // at declaration and never reassigned in this class.
        branchProfitList.clear();
        grossProfiAdapter.notifyDataSetChanged();
        currentPage = 1;
        queryGrossProfiReport();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the fetch, and a failure rolls it back in the query callback.
        currentPage++;
        queryGrossProfiReport();
    }

}
