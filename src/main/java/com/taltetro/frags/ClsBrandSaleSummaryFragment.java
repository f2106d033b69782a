/*
 * Shows a sales summary for a date range, grouped by class when type is 0 and by brand otherwise,
 * with type taken from the arguments that newInstance stores. onCreateView reads that argument,
 * sets the header labels and fills both date fields with today. The date pickers rewrite those
 * fields, and the query button posts them with the login operator id to the GeneralQuery endpoint.
 * The response callback rebuilds the shared items list and notifies Adapter, which draws each Item
 * as one row. The binder created in onCreateView is released in onDestroyView.
 */
package com.taltetro.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsBrandSaleSummaryFragment extends BaseFragment {
    //传入参数
    private int type = 0; //0:大类 1: 品牌
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton; //返回按钮
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView; //标题栏
    @BindView(R.id.theBeginTimeEditText)
    EditText theBeginTimeEditText; //开始时间
    @BindView(R.id.theEndTimeEditText)
    EditText theEndTimeEditText; //结束时间
    @BindView(R.id.theQueryTypeTextView)
    TextView theQueryTypeTextView; //查询类型
    @BindView(R.id.theDetailListView)
    ListView theDetailListView; //明细视图
    @BindView(R.id.theQueryButton)
    Button theQueryButton; //查询按钮
    Unbinder unbinder;
    private Activity activity;
    /**
     * Owned by the fragment and read directly by Adapter; only the query callback replaces its
     * contents, so the list stays empty until a query returns.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private Adapter adapter;

    /**
     * Stores type in the arguments bundle rather than a field, so it survives the system
     * recreating the fragment; onCreateView reads it back under the same key.
     */
    public static ClsBrandSaleSummaryFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ClsBrandSaleSummaryFragment fragment = new ClsBrandSaleSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cls_brand_sale_summary, container, false);
        unbinder = ButterKnife.bind(this, view);
        activity = getActivity();
        //获取参数
        Bundle bundle = getArguments();
        // Without arguments, type keeps its default of 0 and the screen falls back to the class
        // summary.
        if (bundle != null) {
            type = bundle.getInt("type");
        }

        if (type == 0) {
            theTitleTextView.setText("大类销售汇总");
            theQueryTypeTextView.setText("大类");
        } else {
            theTitleTextView.setText("品牌销售汇总");
            theQueryTypeTextView.setText("品牌");
        }

        // Both dates default to the current day in yyyy-MM-dd form, the same form the pickers
        // write, so querying at once covers today only.
        theBeginTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd"));
        theEndTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd"));

        adapter = new Adapter();
        theDetailListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views and click listeners bound in onCreateView; the binding class throws
        // if this runs a second time.
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        mBaseFragmentListener.remove(this);
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theBeginTimeEditText)
    public void onTheBeginTimeEditTextClicked() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, not on the date already in the field.
        new DatePickerDialog(activity, R.style.CustomDialogTheme,
                (datePicker, year, month, dayOfMonth) -> {
                    // DatePicker months are zero-based, hence month + 1; month 0 and day 5 give
                    // text ending in -01-05.
                    theBeginTimeEditText.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theEndTimeEditText)
    public void onTheEndTimeEditTextClicked() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, R.style.CustomDialogTheme,
                (datePicker, year, month, dayOfMonth) -> {
                    theEndTimeEditText.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.theQueryButton)
    public void onTheQueryButtonClicked() {
        // The progress dialog stays up until the callback dismisses it, whatever the outcome.
        SweetAlertDialog pDialog = new SweetProgressDialog().show(activity, "请稍后...");

        //请求参数
        String queryID = "";
        if (type == 0) {
            queryID = "SaleBigClsTotalQuery";
        } else {
            queryID = "SaleBrandTotalQuery";
        }

        // The query id follows type, and the dates are sent as the raw text of the fields, in
        // yyyy-MM-dd form when set by the default or a picker.
        GeneralQueryRequest request = new GeneralQueryRequest(queryID);
        request.addParam(new GeneralQueryParam("operid", ApplicationContext.getApplicationContext(activity).getLoginOperId()));
        request.addParam(new GeneralQueryParam("start_date", theBeginTimeEditText.getText().toString()));
        request.addParam(new GeneralQueryParam("end_date", theEndTimeEditText.getText().toString()));
        //url
        String url = ApplicationContext.getServerURL() + "call/GeneralQuery/Request";
        // The Handler created here binds to the calling thread's looper, so the callback, and with
        // it the adapter and dialog updates, runs on the UI thread.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), activity, new Handler(), (URLSessionResultCode resultCode, JSONObject responseObject, String message) -> {
            pDialog.dismiss();

            if (resultCode != URLSessionResultCode.SUCCESS) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                alertDialog.setTitleText("查询失败");
                alertDialog.setContentText(message);
                alertDialog.show();
            } else {
                try {
                    // Clearing first means a parse failure partway through keeps only the rows
                    // read before it; the catch still notifies the adapter so the list shows that
                    // partial state.
                    items.clear();
                    JSONArray array = responseObject.getJSONArray("Data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        Item item = new Item();
                        if (type == 0) { //大类
                            // Missing keys become empty strings and missing numbers become 0, so
                            // absent fields never throw here; a missing Data array or a non-object
                            // element reaches the catch instead.
                            item.itemNo = jsonObject.optString("item_clsno", "").trim();
                            item.itemName = jsonObject.optString("item_clsname", "").trim();
                        } else { //品牌
                            item.itemNo = jsonObject.optString("item_brandno", "").trim();
                            item.itemName = jsonObject.optString("item_brandname", "").trim();
                        }
                        item.qty = jsonObject.optDouble("sum_sale_num", 0);
                        item.amount = jsonObject.optDouble("sum_sale_amt", 0);

                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    SweetAlertDialog alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                    alertDialog.setTitleText("查询失败");
                    alertDialog.setContentText("数据解析失败");
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * One summary row: itemNo and itemName come from the class or brand keys according to type,
     * qty and amount from the summed sale fields.
     */
    class Item {
        public String itemNo;
        public String itemName;
        public double qty;
        public double amount;
    }

    /**
     * Reads the outer items list directly, so it must be notified after every change to that list.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView when given and keeps its child views in a Holder tag, so findViewById
         * runs only when a row is first inflated. Text reads "[no]name", with quantity and amount
         * at two decimals: qty 3 shows 3.00 and amount 12.5 shows 12.50.
         */
        @SuppressLint({"InflateParams", "DefaultLocale"})
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_cls_brand_sale_summary, null);
                Holder holder = new Holder();
                holder.textViewItemName = view.findViewById(R.id.textViewItemName);
                holder.textViewSaleQty = view.findViewById(R.id.textViewSaleQty);
                holder.textViewSaleAmount = view.findViewById(R.id.textViewSaleAmount);
                view.setTag(holder);
            }

            Holder holder = (Holder) view.getTag();
            Item item = items.get(i);

            holder.textViewItemName.setText(String.format("[%s]%s", item.itemNo, item.itemName));
            holder.textViewSaleQty.setText(String.format("%.2f", item.qty));
            holder.textViewSaleAmount.setText(String.format("%.2f", item.amount));

            return view;
        }

        private class Holder {
            TextView textViewItemName;
            TextView textViewSaleQty;
            TextView textViewSaleAmount;
        }
    }
}
