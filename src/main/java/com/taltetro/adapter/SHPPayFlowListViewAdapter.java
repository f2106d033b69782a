/*
 * Binds a list of PayFlow records to list rows, one row per record, showing its card number and
 * formatted pay amount. The caller owns the list and the selected index, and getView reads that
 * index on every bind to paint the highlighted row. After calling setSelectIndex, the caller must
 * call notifyDataSetChanged for the highlight to move.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.PayFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class SHPPayFlowListViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so changes the caller makes to this list show up after the next
     * notifyDataSetChanged.
     */
    private ArrayList<PayFlow> mPayFlows;
    /**
     * Zero highlights the first row by default; an index outside the list matches no position, so
     * no row is highlighted.
     */
    private int mSelectIndex = 0;

    public SHPPayFlowListViewAdapter(Context context, ArrayList<PayFlow> payFlows) {
        mContext = context;
        mPayFlows = payFlows;
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    @Override
    public int getCount() {
        return mPayFlows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the PayFlow; rows read their record from mPayFlows by
        // that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // Recycled rows reuse the view lookups stored in their tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_cash_coupon_payflow, null);
            holder = new Holder();
            holder.theKeyTextView = convertView.findViewById(R.id.theKeyTextView);
            holder.theValueTextView = convertView.findViewById(R.id.theValueTextView);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        PayFlow payFlow = mPayFlows.get(position);
        holder.theKeyTextView.setText("券号：" + payFlow.card_no);
        holder.theValueTextView.setText("面额：" +
                ExtFunc.formatDoubleValue(payFlow.pay_amount));

        // highlight the selected row, other rows get a transparent background
        if (position == mSelectIndex) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
        } else {
            // Unselected rows must reset their background, because a recycled view may still carry
            // the highlight from another position.
            convertView.setBackgroundColor(0xFFFFFF);
        }
        return convertView;
    }

    class Holder {
        TextView theKeyTextView;
        TextView theValueTextView;
    }
}
