/*
 * Fills a list with pay way rows taken from a list set later through setDatas and kept by
 * reference. Until a list is set the count is zero, while getItem and getView index the list
 * directly and so need setDatas first. Each row keeps its two text views in a holder in its tag,
 * so recycled rows are refilled without looking them up again.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.PayDetail;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

/**
 * Adapter for the pay way totals of a sale summary: one row per pay way, its name and amount.
 */
public class PayDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayDetail> datas;

    public PayDetailAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<PayDetail> mDatas) {
        this.datas = mDatas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position stands in as the id, so ids are valid only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            // The holder is created only for newly inflated rows; recycled rows bring theirs in
            // the tag.
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_pay_detail_item, null);
            holder.mTvPayWay = (TextView) convertView.findViewById(R.id.tv_pay_way);
            holder.mTvPayAmt = (TextView) convertView.findViewById(R.id.tv_pay_amt);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        PayDetail data = datas.get(position);
        holder.mTvPayWay.setText(data.pay_name);
        // The currency sign is joined in front of the formatted amount, e.g. if the formatter
        // returns 12.50 the row shows ￥12.50.
        holder.mTvPayAmt.setText("￥" + ExtFunc.formatDoubleValue(data.pay_amount));
        return convertView;
    }

    private class viewHolder {
        TextView mTvPayWay, mTvPayAmt;
    }
}
