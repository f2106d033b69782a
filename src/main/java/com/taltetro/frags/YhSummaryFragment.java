/*
 * Shows a paged summary of quantity and amount per item for a chosen date range, with optional
 * category and item-text filters, fetched from the server's general query endpoint. The query
 * button's handler is the only place a request is built; pull-to-refresh and load-more just adjust
 * mCurrentItemPageIndex and then click that button. Responses are parsed with Gson into Item rows
 * held in items, which the inner Adapter reads directly. Categories are loaded on the first tap of
 * the category field, cached in mCategories, and picked in an ItemSelectFragment whose callback
 * sets mCategoryNo and the field text.
 */
package com.taltetro.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltetro.adapter.KeyValueDisplayListViewAdapterEx;
import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.DateUtils;
import com.taltetro.commom.Utils;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodClsInfo;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class YhSummaryFragment extends BaseFragment implements XListView.IXListViewListener {

    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theBeginTimeEditText)
    EditText theBeginTimeEditText;
    @BindView(R.id.theEndTimeEditText)
    EditText theEndTimeEditText;
    @BindView(R.id.theClsNoEditText)
    EditText theClsNoEditText;
    @BindView(R.id.theItemNoEditText)
    EditText theItemNoEditText;
    @BindView(R.id.theDetailListView)
    XListView theDetailListView;
    @BindView(R.id.theQueryButton)
    Button theQueryButton;

    private Activity activity;
    Unbinder unbinder;
    /**
     * Rows of the most recently loaded page; the inner Adapter reads this list directly, so each
     * change here is followed by notifyDataSetChanged.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private YhSummaryFragment.Adapter adapter;
    /**
     * One-based page number sent as PageIndex; reset to 1 by refresh, raised by load-more, and
     * stepped back when a later page fails so the next attempt asks for the same page again.
     */
    private int mCurrentItemPageIndex = 1; //商品当前页
    /**
     * Cached category list; while it is empty, a tap on the category field fetches instead of
     * showing the picker, so an empty server reply means a new fetch on every tap.
     */
    private ArrayList<GoodClsInfo> mCategories = new ArrayList<>();
    /**
     * Selected category code sent as clsno; empty when nothing is chosen or the choice was
     * cleared.
     */
    private String mCategoryNo = "";

    public YhSummaryFragment() {
    }

    public static YhSummaryFragment newInstance() {
        Bundle args = new Bundle();
        YhSummaryFragment fragment = new YhSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_yh_summary, container, false);
        unbinder = ButterKnife.bind(this,view);
        activity = getActivity();
        // Both ends of the range start at today, in the same yyyy-MM-dd form the date pickers
        // write.
        theBeginTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd"));
        theEndTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd"));

        adapter = new YhSummaryFragment.Adapter();
        theDetailListView.setAdapter(adapter);
        theDetailListView.setXListViewListener(this);
        // Load-more is switched off here, and nothing in this class switches it back on.
        theDetailListView.setPullLoadEnable(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is why the query callback checks theDetailListView
        // before touching views.
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        mBaseFragmentListener.remove(this);
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theBeginTimeEditText)
    public void onTheBeginTimeEditTextClicked() {
        Calendar c = Calendar.getInstance(); // 获取当前年月日
        // DatePickerDialog reports a zero-based month, hence i1 + 1: the first month with day 5 is
        // written as year-01-05. The picker opens on today, not on the date already in the field,
        // and the two dates are never compared.
        new DatePickerDialog(activity, R.style.CustomDialogTheme, (datePicker, i, i1, i2) -> theBeginTimeEditText.setText(String.format("%04d-%02d-%02d",i,i1 + 1,i2)), c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theEndTimeEditText)
    public void onTheEndTimeEditTextClicked() {
        Calendar c = Calendar.getInstance(); // 获取当前年月日
        new DatePickerDialog(activity, R.style.CustomDialogTheme, (datePicker, i, i1, i2) -> theEndTimeEditText.setText(String.format("%04d-%02d-%02d",i,i1 + 1,i2)), c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.theClsNoEditText)
    public void onTheClsNoEditTextClicked() {
        if (mCategories.size() == 0) {
            fetchCategories();
        } else {
            showCategorySelectView();
        }
    }

    @OnClick(R.id.theQueryButton)
    public void onTheQueryButtonClicked() {
        // The blocking progress dialog appears only for page 1 (a first query or a refresh); for
        // later pages pd is null, which the callback checks.
        final SweetAlertDialog pd = mCurrentItemPageIndex==1?new SweetProgressDialog().show(activity, "请稍后...") : null;
        GeneralQueryRequest request = new GeneralQueryRequest("StockYHTotalQuery");
        request.addParam(new GeneralQueryParam("operid", ApplicationContext.getApplicationContext(activity).getLoginOperId()));
        request.addParam(new GeneralQueryParam("start_date", theBeginTimeEditText.getText().toString()));
        request.addParam(new GeneralQueryParam("end_date", theEndTimeEditText.getText().toString()));
        request.addParam(new GeneralQueryParam("clsno", mCategoryNo.trim()));
        request.addParam(new GeneralQueryParam("searchstr", theItemNoEditText.getText().toString()));
        // Page size is fixed at 20 rows per request.
        request.PageIndex = mCurrentItemPageIndex;
        request.PageSize = 20;
        String url = ApplicationContext.getServerURL() + "call/GeneralQuery/Request";
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), activity, new Handler(), (success, result, message) -> {
            if (pd != null) {
                pd.dismiss();
            }

            // The response can arrive after onDestroyView has nulled the views; this check stops
            // the callback from touching them then.
            if (theDetailListView == null) {
                return;
            }
            // Both list indicators are stopped however the request ended, so the list never stays
            // in a loading state.
            theDetailListView.stopRefresh();
            theDetailListView.stopLoadMore();
            theDetailListView.setRefreshTime(DateUtils.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

            if (success != URLSessionResultCode.SUCCESS) {
                new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE).setTitleText("查询失败").setContentText(message).show();
                // Undoes the load-more increment so the same page is requested next time; page 1
                // is never lowered.
                if(mCurrentItemPageIndex>1) mCurrentItemPageIndex--;
            } else {
                try {
                    // Clearing before parsing means each successful response replaces the shown
                    // rows with just that page rather than appending, and if parsing then fails
                    // the list stays empty.
                    items.clear();
                    JSONArray dataObj = result.getJSONArray("Data");
                    List<Item> arrayList = new Gson().fromJson(dataObj.toString(),
                            new TypeToken<List<Item>>() {
                            }.getType());
                    items.addAll(arrayList);
                    adapter.notifyDataSetChanged();
                }catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    Utils.showErrorDialog(activity, "查询失败", e.getLocalizedMessage());
                    if(mCurrentItemPageIndex>1) mCurrentItemPageIndex--;
                }
            }
        });
    }

    /**
     * 获取商品类别
     */
    private void fetchCategories(){
        // Returns without fetching or showing anything when the fragment is not visible; a retry
        // from the failure dialog also passes through this check.
        if(!isVisible()) {
            return;
        }
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest request = new GeneralQueryRequest("GoodClsQuery");
        request.addParam(new GeneralQueryParam("type_id", ""));
        request.addParam(new GeneralQueryParam("clsorbrno", ""));
        final SweetAlertDialog pd = new SweetProgressDialog().show(getActivity(), "请稍后..");

        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), getActivity(), new Handler(), false, (success, result, message) -> {
            pd.dismiss();
            if(success != URLSessionResultCode.SUCCESS) {
                // Retry calls this method again and repeats the whole request, with no limit on
                // how many times.
                Utils.showOptionalDialogWithConfirmText(getActivity(), "获取商品类别失败",
                        message, "重试", dialog -> {
                            dialog.dismiss();
                            fetchCategories();
                        });
            }else {
                try {
                    // Cleared first so a repeated fetch does not duplicate categories.
                    mCategories.clear();
                    JSONArray data = result.getJSONArray("Data");
                    List<GoodClsInfo> arrayList = new Gson().fromJson(data.toString(),
                            new TypeToken<List<GoodClsInfo>>()
                            {
                            }.getType());
                    mCategories.addAll(arrayList);
                    // A successful fetch goes straight on to the picker, so the first tap shows
                    // the list after one round trip.
                    showCategorySelectView();
                }catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showErrorDialog(getActivity(), "获取商品类别失败", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 推出商品类别选择列表
     */
    private void showCategorySelectView() {
        // Maps each category to an entry keyed by type_no and showing type_name, copied into a new
        // list so the clear entry can be inserted.
        ArrayList<KeyValueDisplayListViewAdapterEx.Item> items = new ArrayList<>(Collections2.transform(mCategories, classInfo -> new KeyValueDisplayListViewAdapterEx.Item(classInfo.type_no, classInfo.type_name)));
        // Entry at index 0 with key "-" is the clear option; the callback tests for that key.
        items.add(0, new KeyValueDisplayListViewAdapterEx.Item("-", "清除类别"));
        ItemSelectFragment frag = ItemSelectFragment.newInstance("类别选择", items, new AsyncCompleteBlockWithParcelable<KeyValueDisplayListViewAdapterEx.Item>() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }

            @Override
            public void onComplete(boolean success, KeyValueDisplayListViewAdapterEx.Item obj, String message) {
                try {
                    // Any exception in this block, including one from a null obj, is caught below
                    // and only printed, leaving the previous selection in place.
                    if (obj.key.equalsIgnoreCase("-")) {
                        mCategoryNo = ""; //清空
                        theClsNoEditText.setText("");
                    } else {
                        mCategoryNo = obj.key;
                        // The field shows code and name, e.g. key "01" with value "Fruit" displays
                        // as [01]Fruit, while only the code is kept in mCategoryNo for the query.
                        theClsNoEditText.setText(String.format("[%s]%s", obj.key.trim(), obj.value.trim()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        frag.setBaseFragmentListener(mBaseFragmentListener);
        mBaseFragmentListener.add(frag);
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        mCurrentItemPageIndex = 1;
        // performClick runs the bound query handler, so refresh reuses exactly the request
        // building of a button press.
        theQueryButton.performClick();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the query handler steps it back on failure.
        mCurrentItemPageIndex++;
        theQueryButton.performClick();
    }

    /**
     * Gson fills these fields by matching JSON keys to field names; branch_no is parsed but not
     * shown by the adapter.
     */
    class Item {
        public String branch_no;
        public String item_no;
        public String item_name;
        public double real_qty;
        public double sub_money;
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Item; getView reads rows from items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "DefaultLocale"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a Holder with the four TextViews is built once per inflated
            // row and stored as its tag, so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_yh_summary, null);
                YhSummaryFragment.Adapter.Holder holder = new YhSummaryFragment.Adapter.Holder();
                holder.textViewItemName = (TextView) convertView.findViewById(R.id.textViewItemName);
                holder.textViewQty = (TextView)convertView.findViewById(R.id.textViewQty);
                holder.textViewAmount = (TextView)convertView.findViewById(R.id.textViewAmount);
                holder.textViewItemNo = (TextView)convertView.findViewById(R.id.textViewItemNo);
                convertView.setTag(holder);
            }
            YhSummaryFragment.Adapter.Holder holder = (Holder) convertView.getTag();
            Item item = items.get(position);
            holder.textViewItemName.setText(item.item_name);
            holder.textViewItemNo.setText(item.item_no);
            // Two decimals in the default locale, e.g. real_qty 3.456 shows as 3.46.
            holder.textViewQty.setText(String.format("%.2f",item.real_qty));
            holder.textViewAmount.setText(String.format("%.2f",item.sub_money));

            return convertView;
        }

        private class Holder {
            TextView textViewItemName;
            TextView textViewQty;
            TextView textViewAmount;
            TextView textViewItemNo;
        }
    }
}
