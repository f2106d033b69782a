/*
 * Lets the cashier browse goods by category, with a category list fetched once and a paged,
 * pull-to-refresh list of the selected category's goods. load fetches the categories when none are
 * held; a successful fetch selects index 0 and requests that category's first page. Category taps,
 * onRefresh and onLoadMore all go through fetchGoodItems and share mCurrentItemPageIndex as the
 * page cursor. Page 1 replaces mGoodItems, later pages append, and a failed later page steps the
 * cursor back. Tapping a good adds it to the sale, or opens its detail when a flow already exists.
 */
package com.taltetro.frags.Sale;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.commom.DateUtils;
import com.taltetro.commom.Utils;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodClsInfo;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleViewSelectItemFragment extends SaleViewFragment
    implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
  @BindView(R.id.theCategoriesListView) ListView theCategoriesListView;
  @BindView(R.id.theGoodItemListView) XListView theGoodItemListView;
  @BindView(R.id.theCycleProgressBar) ProgressBar theCycleProgressBar;

  Unbinder unbinder;

  private Activity mActivity;

  private SaleItemCategoryAdapter mCategoryAdapter;

  private ArrayList<GoodClsInfo> mCategories = new ArrayList<>();
  private ArrayList<GoodItemInfo> mGoodItems = new ArrayList<>();
  /**
   * Page cursor for fetchGoodItems: reset to 1 on a new category or refresh, raised by onLoadMore.
   */
  private int mCurrentItemPageIndex = 1; //Page Index Start=1

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_select_item, container, false);
    unbinder = ButterKnife.bind(this, view);

    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    mActivity = getActivity();
    mCategoryAdapter = new SaleItemCategoryAdapter(mActivity, mCategories);
    theCategoriesListView.setAdapter(mCategoryAdapter);
    theCategoriesListView.setOnItemClickListener(this);

    mItemAdapter = new SaleItemAdapter(mActivity, mGoodItems);
    mItemAdapter.setOrderListener(this);
    theGoodItemListView.setAdapter(mItemAdapter);
    theGoodItemListView.setOnItemClickListener(this);
    theGoodItemListView.setXListViewListener(this);
    // Load-more stays off until a page comes back holding a full 20 items.
    theGoodItemListView.setPullLoadEnable(false);

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  // 显示时 加载
  @Override public void onResume() {
    super.onResume();

    // Only the page the user can see fetches on resume.
    if (getUserVisibleHint()) {
      load();
    }
  }

  @Override public void load() {
    // Categories are fetched only while none are held and the view exists (mActivity is set in
    // onCreateView); otherwise the good list is just redrawn.
    if (mActivity != null && mCategories.size() == 0) {
      fetchCategories();
    } else {
      if (mItemAdapter != null) {
        mItemAdapter.notifyDataSetChanged();
      }
    }
  }

  // 如果是选择分类的消息，那么重新拉取当前分类的商品列表
  // 如果是商品项目的消息，加入购物车或打开商品详情
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (parent == theCategoriesListView) {
      // Tapping the category that is already selected does nothing, so page 1 is not fetched
      // again.
      if (position != mCategoryAdapter.getSelectedIndex()) {
        mCategoryAdapter.setSelectedIndex(position);
        mCategoryAdapter.notifyDataSetChanged();
        mCurrentItemPageIndex = 1;
        fetchGoodItems(mCategories.get(mCategoryAdapter.getSelectedIndex()).type_no);
      }
    } else {
      // Positions in the good list are one higher than mGoodItems indices, so position 1 reads
      // mGoodItems[0].
      GoodItemInfo thisGood = mGoodItems.get(position - 1);
      SaleFlow flow = SaleViewModel.shareInstance().findSaleFlowWithItemNo(thisGood.item_no);
      if (flow == null) {
        checkGoodItemToAdd(thisGood);
      } else {
        GoodDetailFragment fragment = GoodDetailFragment.newInstance(flow.flow_id);
        fragment.setBaseFragmentListener(mBaseFragmentListener);
        mBaseFragmentListener.add(fragment);
      }
    }
  }

  /*
  拉取当前商品大类
   */
  private void fetchCategories() {
    // A fragment that is not visible skips the fetch; load runs again on resume.
    if (!isVisible()) return;

    String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");

    GeneralQueryRequest queryRequest = new GeneralQueryRequest("GoodClsQuery");
    queryRequest.addParam(new GeneralQueryParam("type_id", ""));
    queryRequest.addParam(new GeneralQueryParam("clsorbrno", ""));

    // 显示等待
    final SweetAlertDialog pdialog = new SweetProgressDialog().show(mActivity, "请稍后..");

    URLSession.shareInstance().startPostTaskWithEncrypt(url, queryRequest.toJson(), getActivity(), new Handler(), false, (code, response, errorText) -> {
      pdialog.dismiss();

      if (code != URLSessionResultCode.SUCCESS) {
        // The retry button calls fetchCategories again, which still returns early once the
        // fragment is no longer visible.
        Utils.showOptionalDialogWithConfirmText(mActivity, "获取商品类别失败", errorText, "重试", dialog -> {
          dialog.dismiss();
          fetchCategories();
        });
      } else {
        try {
          mCategories.clear();
          JSONArray jsonArray = response.getJSONArray("Data");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            GoodClsInfo item = new Gson().fromJson(jsonObject.toString(), GoodClsInfo.class);
            mCategories.add(item);
          }
          // The selection is reset to 0 even for an empty list, but a goods fetch starts only when
          // at least one category came back.
          mCategoryAdapter.setSelectedIndex(0);
          mCategoryAdapter.notifyDataSetChanged();

          //触发选中第一个分类
          if (SaleViewSelectItemFragment.this.mCategories.size() > 0) {
            String strTypeNo = SaleViewSelectItemFragment.this.mCategories.get(0).type_no;
            fetchGoodItems(strTypeNo);
          }
        } catch (JSONException e) {
          e.printStackTrace();

          Utils.showErrorDialog(mActivity, "获取商品类别失败", e.getLocalizedMessage());
        }
      }
    });
  }


  private void fetchGoodItems(String clsNo) {
    String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");

    GeneralQueryRequest queryRequest = new GeneralQueryRequest("GoodItemQueryWithCls");
    queryRequest.addParam(new GeneralQueryParam("type_id", ""));
    queryRequest.addParam(new GeneralQueryParam("clsNo", clsNo));
    //开始页码
    queryRequest.PageIndex = mCurrentItemPageIndex;
    queryRequest.PageSize = 20;

    if (this.isVisible()) {
      // The spinner is shown only for page 1; later pages show no spinner.
      theCycleProgressBar.setVisibility(mCurrentItemPageIndex == 1 ? View.VISIBLE : View.GONE);
    }
    URLSession.shareInstance().startPostTaskWithEncrypt(url, queryRequest.toJson(), getActivity(), new Handler(), false, (code, response, errorText) -> {
      // The spinner is hidden before the visibility check and only while the view is bound, so it
      // never stays on and never touches an unbound field.
      if (this.isAdded() && theCycleProgressBar != null) {
        theCycleProgressBar.setVisibility(View.GONE);
      }

      if (!this.isVisible()) return;

      theGoodItemListView.stopRefresh();
      theGoodItemListView.stopLoadMore();
      theGoodItemListView.setRefreshTime(DateUtils.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

      if (code != URLSessionResultCode.SUCCESS) {
        Utils.showErrorDialog(mActivity, "获取商品信息失败", errorText);
        // Stepping the cursor back lets the next load-more ask for the same page: after a failed
        // page 3 the cursor is 2, and the next onLoadMore requests 3 again.
        if (mCurrentItemPageIndex > 1) {
          mCurrentItemPageIndex--;
        }
      } else {
        try {
          // Page 1 replaces the list; any later page appends to it.
          if (mCurrentItemPageIndex == 1) {
            mGoodItems.clear();
          }
          JSONArray jsonArray = response.getJSONArray("Data");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            GoodItemInfo item = new Gson().fromJson(jsonObject.toString(), GoodItemInfo.class);
            mGoodItems.add(item);
          }
          SaleViewSelectItemFragment.this.mItemAdapter.notifyDataSetChanged();
          if (SaleViewSelectItemFragment.this.mGoodItems.size() > 0 && mCurrentItemPageIndex == 1) {
            SaleViewSelectItemFragment.this.theGoodItemListView.setSelection(0);
          }
          // A page shorter than 20 counts as the last one: 20 items keep load-more on, 13 turn it
          // off, and an exact multiple of 20 costs one extra, empty request.
          boolean isAllowPullUp = jsonArray.length() >= 20;
          theGoodItemListView.setPullLoadEnable(isAllowPullUp);
        } catch (JSONException e) {
          e.printStackTrace();

          Utils.showErrorDialog(mActivity, "获取商品信息失败", e.getLocalizedMessage());
          if (mCurrentItemPageIndex > 1) {
            mCurrentItemPageIndex--;
          }
        }
      }
    });
  }

  @Override public void onRefresh() {
    mCurrentItemPageIndex = 1;
    // Without a valid selected category there is nothing to fetch, so the refresh indicator is
    // stopped directly.
    if (mCategoryAdapter.getSelectedIndex() >= 0 && mCategoryAdapter.getSelectedIndex() < mCategories.size()) {
      fetchGoodItems(mCategories.get(mCategoryAdapter.getSelectedIndex()).type_no);
    } else {
      theGoodItemListView.stopRefresh();
    }
  }

  @Override public void onLoadMore() {
    // The cursor is raised before the request, and fetchGoodItems lowers it again if that page
    // fails.
    mCurrentItemPageIndex++;
    if (mCategoryAdapter.getSelectedIndex() >= 0 && mCategoryAdapter.getSelectedIndex() < mCategories.size()) {
      fetchGoodItems(mCategories.get(mCategoryAdapter.getSelectedIndex()).type_no);
    } else {
      theGoodItemListView.stopLoadMore();
    }
  }
}
