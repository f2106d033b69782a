/*
 * Lists goods ranked by sales between two dates, either the best sellers or the slow sellers
 * depending on a boolean fragment argument. onCreateView finds the views, sets both dates to
 * today, reads the argument and runs the first query straight away. querySaleItemInfo sends the
 * shown dates, currentPage and the flag to GeneralQuery.goodSaleItemQuery, and its callback turns
 * the outcome into a success or failure message for mHandler. The handler either replaces the
 * listed rows or adjusts currentPage and shows a dialog, while the query button, refresh and
 * load-more set the page number beforehand.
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

import com.taltetro.adapter.SaleItemAdapter;
import com.taltetro.data.GoodItemInfo;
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

public class QuerySaleItemFrag extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private String TAG = "QuerySaleItemFrag";
    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvQuery;
    private XListView mXLvGoods;
    /**
     * Stays false when the fragment has no IS_GOOD_SALE_KEY argument, so the slow-seller ranking
     * is the default.
     */
    private boolean isGoodSale;//true代表查询商品热销排行，false代表查询滞销排行

    private SaleItemAdapter saleItemAdapter;
    private List<GoodItemInfo> searchGoodsList = new ArrayList<GoodItemInfo>();
    /**
     * One-based page number; set to 1 by the query button and refresh, raised by load-more, and
     * lowered in mHandler when a later page fails or is empty.
     */
    private int currentPage = 1;
    /**
     * One picker serves both date fields; setTime points its listener at the field that was tapped
     * before each show.
     */
    private DateTimePickerDlg mDateTimePickerDlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sale_item, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        mTvQuery = (TextView) view.findViewById(R.id.tv_query);
        mXLvGoods = (XListView) view.findViewById(R.id.xlv_goods);
        mXLvGoods.setPullLoadEnable(false);
        mXLvGoods.setXListViewListener(this);

        mIbBack.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);

        saleItemAdapter = new SaleItemAdapter(getContext());
        saleItemAdapter.setDatas(searchGoodsList);
        mXLvGoods.setAdapter(saleItemAdapter);

        // Starting and ending on the same day makes the first query cover only today.
        String today = DateUtil.getToday();
        mTvStartTime.setText(today);
        mTvEndTime.setText(today);

        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);
    }


    private void initData() {
        //获取商品热销还是滞销排行
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("IS_GOOD_SALE_KEY"))
        {
            isGoodSale = bundle.getBoolean("IS_GOOD_SALE_KEY");
        }
        // Only the slow-seller case sets the title here; the best-seller case keeps the title from
        // the layout.
        if(!isGoodSale)
        {
            mTvTitle.setText("商品滞销排行");
        }
        //查询商品
        querySaleItemInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            // Queries again without resetting the page number.
            case R.id.ib_search:
                querySaleItemInfo();
                break;
            case R.id.tv_end_time:
                setTime(mTvEndTime);
                break;
            // The query button always starts again from the first page.
            case R.id.tv_query:
                currentPage = 1;
                querySaleItemInfo();
                break;
            case R.id.tv_start_time:
                setTime(mTvStartTime);
                break;
        }
    }



    //查询商品销售排行
    private void querySaleItemInfo() {
        // The dates are sent exactly as shown in the two text views, in the picker's format.
        String startTime = mTvStartTime.getText().toString();
        String endTime = mTvEndTime.getText().toString();

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // A failed call and an empty page both become QUERY_GOOD_ITEM_FAILED; only a non-empty
        // page becomes QUERY_GOOD_ITEM_SUCCESS.
        GeneralQuery.goodSaleItemQuery(getActivity(), new Handler(), startTime, endTime, currentPage, isGoodSale,(status, obj) -> {
            ProgressFragmentUtils.dismiss();
            onLoad();
            if (!status) {
                Message msg = new Message();
                msg.obj = "商品查询失败\n" + obj;
                msg.what = Constant.Msg.QUERY_GOOD_ITEM_FAILED;
                mHandler.sendMessage(msg);
            } else {
                List<GoodItemInfo> itemInfoList = (List<GoodItemInfo>) obj;
                if (itemInfoList != null && itemInfoList.size() > 0) {
                    Message msg = new Message();
                    msg.what = Constant.Msg.QUERY_GOOD_ITEM_SUCCESS;
                    msg.obj = itemInfoList;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    // The text depends on the page; for example, an empty page 3 says there are no
                    // more goods, and the handler then steps back to page 2.
                    if (currentPage == 1) {
                        msg.obj = "没有查询到商品！";
                    } else {
                        msg.obj = "没有查询到更多商品！";
                    }
                    msg.what = Constant.Msg.QUERY_GOOD_ITEM_FAILED;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created on the fragment's own thread, so the adapter and dialog are touched there rather
     * than in the query callback.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.QUERY_GOOD_ITEM_SUCCESS:
                    //展示商品
                    List<GoodItemInfo> itemInfoList = (List<GoodItemInfo>) msg.obj;
                    // The listed rows are replaced by the page just fetched.
                    searchGoodsList.clear();
                    searchGoodsList.addAll(itemInfoList);
                    saleItemAdapter.notifyDataSetChanged();
                    // Fewer than 20 rows marks the last page; for example, 12 rows turn load-more
                    // off, while 20 leave it on.
                    mXLvGoods.setPullLoadEnable(true);
                    if (itemInfoList.size() < 20) {
                        mXLvGoods.setPullLoadEnable(false);
                    }
                    break;
                case Constant.Msg.QUERY_GOOD_ITEM_FAILED:
                    // Only a failed or empty first page clears the list; on later pages the rows
                    // already shown stay and the page number steps back.
                    if(currentPage == 1 && searchGoodsList != null) {
                        searchGoodsList.clear();
                        saleItemAdapter.notifyDataSetChanged();
                    } else if (currentPage > 1) {
                        currentPage -= 1;
                    }
                    // The message is shown in both cases, after the list or page number has been
                    // adjusted.
                    AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    break;
            }
        }
    };

    //刷新时重置为第一页
    @Override
    public void onRefresh() {
        currentPage = 1;
        querySaleItemInfo();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the query so the request asks for the next page.
        currentPage += 1;
        querySaleItemInfo();
    }

    /**
     * Runs at the start of every query callback, stopping both pull indicators and stamping the
     * refresh time.
     */
    private void onLoad() {
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    private void setTime(TextView TextView) {
        // The listener is replaced on each call, so the picked value goes to the date field tapped
        // last.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String mDateTime) {
                if (TextView != null) {
                    TextView.setText(mDateTime);
                }
            }
        });
        mDateTimePickerDlg.show();
    }

}
