/*
 * Queries per-salesperson sale amounts for a begin date, an end date and the salesperson field,
 * and lists them with a closing total row. The three fields are read only when the query listener
 * runs. Its callback either shows an error dialog or replaces details and notifies the inner
 * Adapter. hasQuery and details are the state shared with Adapter: before the first successful
 * query the list is empty, and after it there is one extra row for the total or a no-data message.
 */
package com.taltetro.frags;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.data.SaleManBusinessQueryResponse;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

import java.util.ArrayList;

public class SaleManBusinessQueryFragment extends BaseFragment
{
    ListView theDetailListView;
    EditText theBeginTimeEditText;
    EditText theEndTimeEditText;
    Button theQueryButton;
    EditText theSaleManEditText;

    /**
     * Records from the last successful query; a failed query leaves the previous rows in place.
     */
    ArrayList<SaleManBusinessQueryResponse> details = new ArrayList<>();
    Adapter adapter;

    /**
     * Set on the first successful query and never cleared, so the extra trailing row appears only
     * once results have come back.
     */
    boolean hasQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sale_man_business_query, container, false);
        theBeginTimeEditText = view.findViewById(R.id.theBeginTimeEditText);
        theQueryButton = view.findViewById(R.id.theQueryButton);
        theEndTimeEditText = view.findViewById(R.id.theEndTimeEditText);
        theSaleManEditText = view.findViewById(R.id.theSaleManEditText);
        theDetailListView = view.findViewById(R.id.theDetailListView);

        // Both dates start as today's date in yyyy-MM-dd form.
        theBeginTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd"));
        theBeginTimeEditText.setOnClickListener(pickBeginTime);
        theEndTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd"));
        theEndTimeEditText.setOnClickListener(pickEndTime);
        theQueryButton.setOnClickListener(query);
        // The keyboard search action takes the same path as tapping the query button. Returning
        // false lets the editor's default handling go on.
        theSaleManEditText.setOnEditorActionListener((v, actionId, event) ->
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                theQueryButton.performClick();
            }
            return false;
        });

        view.findViewById(R.id.theBackImageButton).setOnClickListener(v ->
        {
            mBaseFragmentListener.remove(this);
        });

        adapter = new Adapter();
        theDetailListView.setAdapter(adapter);
        return view;
    }

    /**
     * A new picker is built on every tap with the sdf2 format, and its result overwrites the begin
     * date text.
     */
    private View.OnClickListener pickBeginTime = view ->
    {
        DateTimePickerDlg dialog = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);
        dialog.setOnDateTimeChangeListener(dateTime -> theBeginTimeEditText.setText(dateTime));
        dialog.show();
    };

    private View.OnClickListener pickEndTime = view ->
    {
        DateTimePickerDlg dialog = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);
        dialog.setOnDateTimeChangeListener(dateTime -> theEndTimeEditText.setText(dateTime));
        dialog.show();
    };

    private View.OnClickListener query = view ->
    {
        SweetAlertDialog progress = new SweetProgressDialog().show(getActivity(), "请稍后...");
        String startTime = theBeginTimeEditText.getText().toString();
        String endTime = theEndTimeEditText.getText().toString();
        String saleMan = theSaleManEditText.getText().toString();
        GeneralQuery.saleManBusinessQuery(getActivity(), new Handler(), startTime, endTime, saleMan, (success, saleManBusinessQueryResponse, error) ->
        {
            // The progress dialog is dismissed first, on both success and failure.
            progress.dismiss();
            if (!success)
            {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("查询失败").setContentText(error).setConfirmText("确定").show();
            } else
            {
                hasQuery = true;
                details.clear();
                // Rows are replaced, not appended, so each query shows only its own results.
                details.addAll(saleManBusinessQueryResponse);
                adapter.notifyDataSetChanged();
            }
        });
    };

    private class Adapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // One row past the records is reserved for the total. After a query, 3 records give a
            // count of 4 and 0 records give 1.
            if (hasQuery) return details.size() + 1;
            else return 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not a record; callers must look records up in details.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled view keeps its Holder in the tag. Every branch below rewrites both text
            // fields, so a reused row keeps no old text.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_saleman_business_query, null);
                Holder holder = new Holder();
                holder.textViewSaleMan = convertView.findViewById(R.id.textViewSaleMan);
                holder.textViewSaleAmount = convertView.findViewById(R.id.textViewSaleAmount);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            if (position < details.size())
            {
                SaleManBusinessQueryResponse detail = details.get(position);
                // The label is the sale_man value in parentheses followed by sale_name; the amount
                // goes through ExtFunc.formatDoubleValue.
                holder.textViewSaleMan.setText("(" + detail.sale_man + ")" + detail.sale_name);
                holder.textViewSaleAmount.setText(ExtFunc.formatDoubleValue(detail.sale_money));
            } else
            {
                if (details.size() > 0)
                {
                    // Last row shows the total carried on the first record
                    SaleManBusinessQueryResponse detail = details.get(0);
                    holder.textViewSaleMan.setText("合计");
                    holder.textViewSaleAmount.setText(ExtFunc.formatDoubleValue(detail.total_money));
                } else
                {
                    // With zero records after a query the count is 1, and this single row carries
                    // the no-data text with an empty amount.
                    if (!hasQuery) holder.textViewSaleMan.setText("");
                    else holder.textViewSaleMan.setText("查询无数据");
                    holder.textViewSaleAmount.setText("");
                }
            }
            return convertView;
        }

        private class Holder
        {
            TextView textViewSaleMan;
            TextView textViewSaleAmount;
        }
    }
}
