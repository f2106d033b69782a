/*
 * A two-pane picker with a left list of goods categories or brands and a right pull-to-refresh
 * list of items in the chosen entry, paged 20 at a time. After the view is created, initData posts
 * queryItemClsInfo. That method reads the brand or category filter from the parent
 * SheetSelectItemFrag, queries the entries and auto-selects the first one. Clicking an entry,
 * pulling down and loading more all go through queryItemInfo. It builds a SheetSelectItemQuery
 * from the parent's fields and replaces the item list with one page. The fragment must be a child
 * of SheetSelectItemFrag, because both queries cast getParentFragment to it.
 */
package com.taltetro.sheet.selectitem;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taltetro.adapter.GoodsClsAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodClsInfo;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SheetSelectItemClsFrag extends Fragment implements XListView.IXListViewListener {
    /**
     * Empty until queryItemClsInfo sets "P" (brand filter) or "L" (category filter). queryItemInfo
     * sends the selected entry's type_no as brandno only when this is "P", and otherwise as clsno.
     */
    private String mQueryTypeId = "";
    private String TAG = SheetSelectItemClsFrag.class.getSimpleName();
    private GoodsClsAdapter goodsClsAdapter;



    /**
     * Replaced by the category query result, with the adapter re-pointed to the new list.
     */
    private ArrayList<GoodClsInfo> arrayListClsInfo = new ArrayList<>();

    /**
     * The same instance stays attached to the adapter from initialize. Each query clears and
     * refills it rather than replacing it.
     */
    private ArrayList<SheetGoodItemInfo> arrayListItemInfo = new ArrayList<>();

    private SheetSelectItemAdapter mSearchItemAdapter;

    /**
     * -1 means no entry is selected, which makes queryItemInfo return without querying.
     */
    private int mCurrentClsPosition = -1;

    private XListView mXLvGoods;

    /**
     * The page last requested; onRefresh and onLoadMore step from it.
     */
    private int mCurrentPageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sheet_selectitem_cls, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View v){
        ListView clsListView = (ListView)v.findViewById(R.id.lv_cls);
        mXLvGoods = (XListView)v.findViewById(R.id.xlv_goods);
        // Load-more stays off until a full page of 20 items arrives.
        mXLvGoods.setPullLoadEnable(false);
        mXLvGoods.setXListViewListener(this);

        goodsClsAdapter = new GoodsClsAdapter(getContext());
        goodsClsAdapter.setDatas(arrayListClsInfo);
        clsListView.setAdapter(goodsClsAdapter);

        mSearchItemAdapter = new SheetSelectItemAdapter(getContext());
        mSearchItemAdapter.setDatas(arrayListItemInfo);
        mXLvGoods.setAdapter(mSearchItemAdapter);

        // queryItemInfo reads mCurrentClsPosition rather than its argument, so the field is set
        // before the call.
        clsListView.setOnItemClickListener((parent, view, position, id) -> {
            mCurrentClsPosition = position;
            goodsClsAdapter.setSelection(position);
            goodsClsAdapter.notifyDataSetChanged();
            mCurrentClsPosition = position;
            //显示商品
            queryItemInfo(mCurrentClsPosition,1);
        });
    }

    private void initData(){
        // Posting runs the query on the UI thread after onCreateView has returned and the view
        // exists.
        mXLvGoods.post(() -> {
            queryItemClsInfo();
        });
    }

    private void queryItemClsInfo(){
        SheetSelectItemFrag parentFragment = (SheetSelectItemFrag)getParentFragment();
        String parmValue = "";
        String itemClsNo = parentFragment.getItemClsNo();
        String itemBrandNo = parentFragment.getItemBrandNo();

        // A brand takes priority over a category. With neither set, type_id keeps its current
        // value (initially "") and clsorbrno is sent as "".
        if (!TextUtils.isEmpty(itemBrandNo)){
            mQueryTypeId = "P";
            parmValue = itemBrandNo;
        }else if (!TextUtils.isEmpty(itemClsNo)){
            mQueryTypeId = "L";
            parmValue = itemClsNo;
        }else{
            parmValue = "";
        }
        GeneralQueryRequest request = new GeneralQueryRequest("GoodClsQuery");
        request.addParam(new GeneralQueryParam("type_id",mQueryTypeId));
        request.addParam(new GeneralQueryParam("clsorbrno",parmValue));
        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        GeneralQuery.goodClsQuery(getActivity(), new Handler(), request, (success, result) -> {
            ProgressFragmentUtils.dismiss();
            if (success == false){
                AlertDialogUtils.show(getActivity(),"商品类别(品牌)查询失败\n" + result);
                return;
            }
            arrayListClsInfo = (ArrayList<GoodClsInfo>)result;
            goodsClsAdapter.setDatas(arrayListClsInfo);
            goodsClsAdapter.notifyDataSetChanged();
            // The first entry is highlighted even when the list is empty, but items are queried
            // only when an entry exists.
            goodsClsAdapter.setSelection(0);
            if (arrayListClsInfo.size()>0) {
                mCurrentClsPosition = 0;
                queryItemInfo(mCurrentClsPosition,1);
            }
        });
    }

    //分页加载
    private void queryItemInfo(int clsPosition,int pageIndex){
        String clsNo = "";
        String brandNo = "";

        // With no entries or no selection, the refresh indicators are stopped so the list does not
        // stay in a loading state.
        if (arrayListClsInfo.size()<=0|| mCurrentClsPosition<0){
            onLoaded();
            return;
        }
        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        SheetSelectItemFrag parentFragment = (SheetSelectItemFrag)getParentFragment();
        // For example, with type "P" and a selected type_no of "B01", the request sends brandno
        // "B01" and an empty clsno.
        if (mQueryTypeId.equalsIgnoreCase("P")){
            brandNo = arrayListClsInfo.get(mCurrentClsPosition).type_no;
        }else{
            clsNo = arrayListClsInfo.get(mCurrentClsPosition).type_no;
        }
        // Recorded before the response arrives, so a failed request still moves the page index.
        mCurrentPageIndex = pageIndex;
        GeneralQueryRequest request = new GeneralQueryRequest("SheetSelectItemQuery",
                new GeneralQueryParam("sheettype",parentFragment.getSheetType()));
        request.addParam(new GeneralQueryParam("branch_no",parentFragment.getBranchNo()));
        request.addParam(new GeneralQueryParam("d_branch_no",parentFragment.getToBranchNo()));
        request.addParam(new GeneralQueryParam("clsno",clsNo));
        request.addParam(new GeneralQueryParam("brandno",brandNo));
        request.addParam(new GeneralQueryParam("supcust_no",parentFragment.getSupCustNo()));
        request.addParam(new GeneralQueryParam("searchtext",""));
        request.addParam(new GeneralQueryParam("operid", DbDao.getSysParms("OperId")));
        request.PageIndex = pageIndex;
        // This page size must match the 20 tested below to decide whether more pages may exist.
        request.PageSize = 20;
        GeneralQuery.sheetItemQuery(getActivity(), new Handler(), request, (success, result) -> {
            onLoaded();
            ProgressFragmentUtils.dismiss();
            // On failure the list is emptied and load-more disabled before the error is shown.
            if (success == false){
                arrayListItemInfo.clear();
                mSearchItemAdapter.notifyDataSetChanged();
                mXLvGoods.setPullLoadEnable(false);
                String message = "商品查询失败\n" + (result == null ? "" : result.toString());
                AlertDialogUtils.show(getActivity(),message);
                return;
            }
            List<SheetGoodItemInfo> list =(List<SheetGoodItemInfo>)result;
            // Each page replaces the previous one instead of being appended, so only one page is
            // visible at a time.
            arrayListItemInfo.clear();
            if (list!=null&&list.size()>0){
                arrayListItemInfo.addAll(list);
            }
            mSearchItemAdapter.notifyDataSetChanged();
            if (arrayListItemInfo.size()>0){
                mXLvGoods.setSelection(0);
            }

            // Fewer than 20 items marks the last page. Exactly 20 enables load-more even if the
            // next page turns out empty.
            if (arrayListItemInfo.size()<20){
                mXLvGoods.setPullLoadEnable(false);
            }else{
                mXLvGoods.setPullLoadEnable(true);
            }
        });
    }

    /**
     * Ends both pull-down and load-more animations and stamps the refresh time; it is called on
     * every query outcome.
     */
    private void onLoaded(){
        mXLvGoods.stopRefresh();
        mXLvGoods.stopLoadMore();
        mXLvGoods.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onRefresh() {
        // Pulling down steps back one page, clamped at 1. From page 3 it loads page 2; from page 1
        // it reloads page 1.
        int pageIndex = mCurrentPageIndex - 1;
        if (pageIndex<1){
            pageIndex = 1;
        }
        queryItemInfo(mCurrentClsPosition, pageIndex);
    }

    @Override
    public void onLoadMore() {
        // There is no upper bound here; load-more is only reachable after a full page has arrived.
        int pageIndex = mCurrentPageIndex + 1;
        queryItemInfo(mCurrentClsPosition, pageIndex);
    }

}
