/*
 * Shows paged YhSheetStatus records for a chosen start and end time in an XListView. Every query,
 * whether from the query button, pull-to-refresh or load-more, goes through queryYhTrack. It
 * checks the range, calls GeneralQuery with currentPage and turns the callback result into a
 * message for mHandler. mHandler then makes all list and paging changes: page 1 replaces the rows,
 * later pages append, and a failed or empty later page rolls currentPage back. currentPage and
 * yhSheetStatusList are the shared state, so any path that starts a query must set currentPage
 * first.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.YhTrackAdapter;
import com.taltetro.data.YhSheetStatus;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class QueryYhTrackFrag extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private final String TAG = "QueryYhTrackFrag";
    private ImageButton mIbBack;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvQuery;
    private XListView mXLvGoods;
    private YhTrackAdapter yhTrackAdapter;
    private DateTimePickerDlg mDateTimePickerDlg;

    /**
     * Rows shown in the list, handed to the adapter once in initialize. Afterwards only mHandler
     * clears or appends to it, each time followed by notifyDataSetChanged.
     */
    private List<YhSheetStatus> yhSheetStatusList = new ArrayList<>();

    /**
     * 1-based page sent with each query. The query button and refresh set it to 1 and load-more
     * raises it. mHandler lowers it again when a later page fails or comes back empty.
     */
    private int currentPage = 1;

    public QueryYhTrackFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_yh_track, container, false);
        // initialize must run before initData, since the first query reads the time views it
        // fills.
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        mTvQuery = (TextView) view.findViewById(R.id.tv_query);
        mXLvGoods = (XListView) view.findViewById(R.id.xlv_goods);
        // Pull-up loading stays off until a full page has arrived, as handled in the
        // QUERY_YH_TRACK_SUCCESS case.
        mXLvGoods.setPullLoadEnable(false);
        mXLvGoods.setXListViewListener(this);

        mIbBack.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);

        yhTrackAdapter = new YhTrackAdapter(getContext());
        yhTrackAdapter.setDatas(yhSheetStatusList);
        mXLvGoods.setAdapter(yhTrackAdapter);

        // The default range is today from 08:00 to 23:59, so the first query covers that window.
        String today = DateUtil.getToday();
        mTvStartTime.setText(today + " 08:00");
        mTvEndTime.setText(today + " 23:59");

        // One picker instance serves both time views, and setTime swaps its listener each time it
        // is opened.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);

    }

    private void initData() {
        // The first page loads as soon as the view is built, with currentPage still at 1.
        queryYhTrack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.ib_search:
                queryYhTrack();
                break;
            case R.id.tv_end_time:
                setTime(mTvEndTime);
                break;
            case R.id.tv_query:
                // Resetting the page makes this a fresh search whose result replaces the list
                // instead of being appended to it.
                currentPage = 1;
                queryYhTrack();
                break;
            case R.id.tv_start_time:
                setTime(mTvStartTime);
                break;

        }
    }

    private void queryYhTrack() {
        String startTime = mTvStartTime.getText().toString();
        String endTime = mTvEndTime.getText().toString();

        // An out-of-range window never reaches GeneralQuery. onLoad still runs so that a refresh
        // or load-more gesture that started this call stops spinning.
        if (!checkDateEnable()) {
            Toast.makeText(getActivity(), "日期间隔只能在两个月内，请重新选择！", Toast.LENGTH_SHORT).show();
            onLoad();
            return;
        }

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Results go to mHandler as messages: what QUERY_YH_TRACK_SUCCESS carries a non-empty list
        // and what QUERY_YH_TRACK_FAILED carries text for a dialog.
        GeneralQuery.yhSheetTrackQuery(getActivity(), new Handler(), startTime, endTime, currentPage, (success, data) -> {
            // The progress dialog closes and the list indicators stop in every outcome, before the
            // result is routed to mHandler.
            ProgressFragmentUtils.dismiss();
            onLoad();
            if (!success) {
                Message msg = new Message();
                msg.obj = "要货单跟踪查询失败\n" + data;
                msg.what = Constant.Msg.QUERY_YH_TRACK_FAILED;
                mHandler.sendMessage(msg);
            } else {
                @SuppressWarnings("unchecked")
                List<YhSheetStatus> yhSheetStatusList = (List<YhSheetStatus>) data;
                if (yhSheetStatusList != null && yhSheetStatusList.size() > 0) {
                    Message msg = new Message();
                    msg.what = Constant.Msg.QUERY_YH_TRACK_SUCCESS;
                    msg.obj = yhSheetStatusList;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    // An empty page after the first gets its own text, and the rows already shown
                    // are kept because QUERY_YH_TRACK_FAILED clears only on page 1.
                    if (currentPage == 1) {
                        msg.obj = "没有查询到要货单！";
                    } else {
                        msg.obj = "没有查询到更多要货单！";
                    }
                    msg.what = Constant.Msg.QUERY_YH_TRACK_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs the fragment. The list contents and paging are changed only in here.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case Constant.Msg.QUERY_YH_TRACK_FAILED:
                    // On page 1 a failure or empty result empties the list, so no rows from an
                    // earlier range stay on screen.
                    if (currentPage == 1) {
                        if (yhSheetStatusList != null) {
                            yhSheetStatusList.clear();
                            yhTrackAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a later page the number steps back so the next load-more asks for the
                        // same page again. A failure on page 3 leaves currentPage at 2, and the
                        // next pull requests 3 once more.
                        currentPage -= 1;
                    }
                    String errorMsg2 = msg.obj.toString();
                    AlertDialogUtils.show(getActivity(), errorMsg2);
                    break;
                case Constant.Msg.QUERY_YH_TRACK_SUCCESS:
                    @SuppressWarnings("unchecked")
                    List<YhSheetStatus> data = (List<YhSheetStatus>) msg.obj;
                    // Page 1 replaces the old rows; any later page is appended after them.
                    if (currentPage == 1) {
                        yhSheetStatusList.clear();
                    }
                    yhSheetStatusList.addAll(data);

                    yhTrackAdapter.notifyDataSetChanged();

                    mXLvGoods.setPullLoadEnable(true);
                    // A short page marks the end of the data: 20 rows leave pull-up loading on,
                    // while 7 rows turn it off.
                    if (data.size() < 20) {
                        mXLvGoods.setPullLoadEnable(false);
                    }
                    break;
            }
        }

    };

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, so its result replaces the list.
        currentPage = 1;
        queryYhTrack();
    }

    @Override
    public void onLoadMore() {
        // Raised before the query so queryYhTrack sends the next page; mHandler undoes this if
        // that page fails or is empty.
        currentPage += 1;
        queryYhTrack();
    }

    /**
     * Ends both the refresh and load-more animations and stamps the header with the current time.
     */
    private void onLoad() {
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    /**
     * The shared picker's listener is replaced on every call, so the chosen time goes only to the
     * view passed in most recently.
     */
    private void setTime(final TextView tv) {
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {

            @Override
            public void onDateTimeChanged(String time) {

                // The text is set before the range check, so an out-of-range time stays in the
                // view. Only the toast warns, and queryYhTrack rejects the range when a query next
                // runs.
                if (tv != null) {
                    tv.setText(time);
                }

                if (!checkDateEnable()) {
                    Toast.makeText(getActivity(), "日期间隔只能在两个月内，请重新选择！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        });

        mDateTimePickerDlg.show();
    }

    /**
     * True only when DateUtil.isXMonth accepts the two view texts with DateUtil.sdf2 and a limit
     * of 2. Both queryYhTrack and setTime rely on this check.
     */
    private boolean checkDateEnable() {
        String startTime = mTvStartTime.getText().toString();
        String endTime = mTvEndTime.getText().toString();

        if (!DateUtil.isXMonth(DateUtil.sdf2, startTime, endTime, 2)) {
            return false;
        }
        return true;
    }

}
