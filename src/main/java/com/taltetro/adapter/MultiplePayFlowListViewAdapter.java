/*
 * Lists the coupon or card payment flows of a multiple payment, with one row highlighted as
 * selected. getView chooses labels by pay_way: "SHP" rows show the coupon number and face value,
 * and all others show the card number and payment amount. The row whose position equals
 * mSelectIndex gets the colorPrimaryLight background. setSelectIndex only stores the index, so the
 * caller must notify the adapter for the highlight to move.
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

public class MultiplePayFlowListViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PayFlow> mPayFlows;
    /**
     * Index of the highlighted row; it starts at 0, so the first flow is highlighted until the
     * caller changes it.
     */
    private int mSelectIndex = 0;

    public MultiplePayFlowListViewAdapter(Context context, ArrayList<PayFlow> flows) {
        mContext = context;
        mPayFlows = flows;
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
        // Returns the position itself rather than the PayFlow.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_cash_coupon_payflow, null);
            holder = new Holder();
            holder.theKeyTextView = (TextView)convertView.findViewById(R.id.theKeyTextView);
            holder.theValueTextView = (TextView)convertView.findViewById(R.id.theValueTextView);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        PayFlow payFlow = mPayFlows.get(position);
        // The comparison ignores case, so "shp" is also treated as a coupon; pay_way must not be
        // null.
        if(payFlow.pay_way.equalsIgnoreCase("SHP")) {
            holder.theKeyTextView.setText("券号：" + payFlow.card_no);
            holder.theValueTextView.setText("面额：" + ExtFunc.formatDoubleValue(payFlow.pay_amount));
        }else{
            holder.theKeyTextView.setText("卡号：" + payFlow.card_no);
            holder.theValueTextView.setText("付款金额：" + ExtFunc.formatDoubleValue(payFlow.pay_amount));
        }

        // Both branches set the background, so a recycled row never carries the previous row's
        // highlight.
        if(position == mSelectIndex) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
        }else{
            // As an int colour, 0xFFFFFF has alpha 0, so unselected rows get a fully transparent
            // background, not opaque white.
            convertView.setBackgroundColor(0xFFFFFF);
        }
        return convertView;
    }
    class Holder{
        TextView theKeyTextView;    //券号或卡号
        TextView theValueTextView;  //面额：20.00， 付款金额：25.00
    }

}
