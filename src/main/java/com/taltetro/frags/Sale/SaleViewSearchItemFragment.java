/*
 * Lets the cashier find goods by typed text or by a scanned barcode broadcast, lists the matches
 * and puts a chosen good into the sale. Pressing key code 66 in the search box and receiving a
 * "com.sixun.scan" broadcast both lead into query. query may parse the text as a fresh code, posts
 * an encrypted GeneralQuery request and refills mGoodItems, which the shared mItemAdapter
 * displays. A single match is added at once. Tapping a row either adds the good or opens
 * GoodDetailFragment when the sale already has a flow for that item number. The receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.taltetro.frags.Sale;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.commom.ProductFunction;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.FreshCodeData;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.FreshCodeUtil;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleViewSearchItemFragment extends SaleViewFragment
    implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener {
  @BindView(R.id.theSearchView) EditText theSearchView;
  @BindView(R.id.theGoodItemListView) ListView theGoodItemListView;
  @BindView(R.id.theClearButton) ImageButton theClearButton;

  Unbinder unbinder;

  private Activity mActivity;
  /**
   * Backing list of mItemAdapter: it is cleared and refilled in place and never replaced, so the
   * adapter keeps seeing the current results.
   */
  private ArrayList<GoodItemInfo> mGoodItems = new ArrayList<>();

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search_item, container, false);
    unbinder = ButterKnife.bind(this, view);

    // With ADJUST_NOTHING, showing the soft keyboard neither resizes nor pans the window, so the
    // list does not jump while typing.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    mActivity = getActivity();

    theSearchView.setOnKeyListener(this);
    theSearchView.setOnClickListener(this);

    mItemAdapter = new SaleItemAdapter(mActivity, mGoodItems);
    mItemAdapter.setOrderListener(this);
    theGoodItemListView.setAdapter(mItemAdapter);
    theGoodItemListView.setOnItemClickListener(this);

    // Registered once per created view; onDestroyView unregisters it, which keeps registration
    // balanced when the view is recreated.
    registerBroadcast();
    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();

    unRegisterBroadcast();
  }

  /**
   * load and unload both empty the results, so each visit to this page starts blank; the adapter
   * check covers calls made before onCreateView.
   */
  @Override public void load() {
    mGoodItems.clear();
    if(mItemAdapter != null) {
      mItemAdapter.notifyDataSetChanged();
    }
  }

  @Override public void unload() {
    mGoodItems.clear();
    if(mItemAdapter != null) {
      mItemAdapter.notifyDataSetChanged();
    }

    // theSearchView is null after unbind, so unload can run after the view is gone.
    if(theSearchView != null) {
      theSearchView.clearFocus();
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    GoodItemInfo thisGood = mGoodItems.get(position);

    // A good already in the sale, matched by item_no, opens its detail screen by flow_id instead
    // of being added a second time.
    SaleFlow flow = SaleViewModel.shareInstance().findSaleFlowWithItemNo(thisGood.item_no);
    if (flow == null) {
      checkGoodItemToAdd(thisGood);
    } else {
      GoodDetailFragment fragment = GoodDetailFragment.newInstance(flow.flow_id);
      fragment.setBaseFragmentListener(mBaseFragmentListener);
      mBaseFragmentListener.add(fragment);
    }
  }

  // 商品查询 并过滤纯生采码
  private void query(String searchText) {
    // When fresh codes are enabled and the text parses as one, the search uses the parsed itemNo;
    // otherwise the raw text is sent unchanged.
    FreshCodeData data = ProductFunction.isFreshCodeEnable()
        ? FreshCodeUtil.getInstance(mActivity).parseFreshCode(searchText)
        : null;
    if (data != null) {
      searchText = data.itemNo;
    }

    String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
    GeneralQueryRequest queryRequest;
    // Only a 13-type fresh code outside weight mode uses GoodFreshItemQuery, which also sends the
    // current member's card_id, or an empty string when no member is in use.
    if (data != null && data.is13FreshCode && !data.isWgtMode) {
      MemberInfo memberInfo = DbDao.getCurrentUseMember(mActivity);

      queryRequest = new GeneralQueryRequest("GoodFreshItemQuery", new GeneralQueryParam("searchText", searchText));
      queryRequest.addParam(new GeneralQueryParam("cardNo", memberInfo == null ? "" : memberInfo.card_id));
    } else {
      queryRequest = new GeneralQueryRequest("GoodItemQuery", new GeneralQueryParam("searchText", searchText));
    }

    // 显示等待
    final SweetAlertDialog pdialog = new SweetProgressDialog().show(mActivity, "请稍后..");

    // Final copy for the lambda, which uses it to choose between addSaleFlow with the parsed code
    // and the plain checkGoodItemToAdd path.
    final FreshCodeData freshCodeCopy = data;
    URLSession.shareInstance().startPostTaskWithEncrypt(url, queryRequest.toJson(), getActivity(), new Handler(), false, (code, response, errorText) -> {
      // Dismissed before any branch, so the wait dialog also closes on failure.
      pdialog.dismiss();

      if (code != URLSessionResultCode.SUCCESS) {
        Utils.showErrorDialog(mActivity, "获取商品信息失败", errorText);
      } else if (SaleViewSearchItemFragment.this.theSearchView != null) {
        try {
          mGoodItems.clear();
          JSONArray jsonArray = response.getJSONArray("Data");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            GoodItemInfo item = new Gson().fromJson(jsonObject.toString(), GoodItemInfo.class);
            mGoodItems.add(item);
          }
          SaleViewSearchItemFragment.this.mItemAdapter.notifyDataSetChanged();

          if (SaleViewSearchItemFragment.this.mGoodItems.size() > 0) {
            SaleViewSearchItemFragment.this.theGoodItemListView.setSelection(0);

            // Exactly one match is added without a tap; with several matches the user must pick a
            // row.
            if(SaleViewSearchItemFragment.this.mGoodItems.size() == 1) {
              if(freshCodeCopy == null) {
                checkGoodItemToAdd(SaleViewSearchItemFragment.this.mGoodItems.get(0));
              } else {
                addSaleFlow(SaleViewSearchItemFragment.this.mGoodItems.get(0), freshCodeCopy);
              }
            }
          } else {
            Toast.makeText(SaleViewSearchItemFragment.this.getActivity(), "未搜索到符合条件的商品", Toast.LENGTH_SHORT).show();
          }

          // Selecting the whole text lets the next scan or keystroke replace the old search.
          SaleViewSearchItemFragment.this.theSearchView.selectAll();
        } catch (JSONException e) {
          e.printStackTrace();

          Utils.showErrorDialog(mActivity, "获取商品信息失败", e.getLocalizedMessage());
        }
      }
    });
  }

  @Override public void onClick(View view) {
    if (view == theSearchView) {
      ExtFunc.enableShowSoftInput(theSearchView);
    }
  }

  @Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
      if (view == theSearchView) {
        // Acts only on key-up of code 66 in the search box; the keyboard is hidden before querying
        // the box's current text.
        if (keyCode == 66) {
          ExtFunc.disableShowSoftInput(theSearchView);
          query(theSearchView.getText().toString());
        }
      }
    }
    // Returning false leaves the key event to the EditText's own handling as well.
    return false;
  }

  // 清空查询框
  @OnClick(R.id.theClearButton) public void onTheClearButtonClicked() {
    theSearchView.setText("");
  }

  /*
  扫码设置
   */
  private void registerBroadcast() {
    broadcastReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        // The scanned "code" extra is written into the search box first, so the query and the
        // visible text always match.
        String strBarcode = intent.getStringExtra("code");
        SaleViewSearchItemFragment.this.theSearchView.setText(strBarcode);

        SaleViewSearchItemFragment.this.query(SaleViewSearchItemFragment.this.theSearchView.getText().toString());
      }
    };

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.sixun.scan");
    getActivity().registerReceiver(broadcastReceiver, filter);
  }

  private void unRegisterBroadcast() {
    if (broadcastReceiver != null) {
      // Nulling the field after unregistering stops a second call from unregistering the same
      // receiver again.
      getActivity().unregisterReceiver(broadcastReceiver);
      broadcastReceiver = null;
    }
  }
}
