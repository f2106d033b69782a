/*
 * Shows the stock query result, one key/value row per GoodItemInfo from a list installed by
 * setDatas and owned by the caller. getCount gives zero while no list is set, but getItem and
 * getView index the list directly, so they need setDatas first. Each row stores a holder with its
 * two text views in its tag, so a recycled row is only refilled, not searched again.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.GoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

/**
 * 库存适配器: one row per branch of the stock query, the branch number as key and the stock
 * quantity as value.
 */
public class SotckAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodItemInfo> datas;

    public SotckAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    public void setDatas(List<GoodItemInfo> datas) {
        this.datas = datas;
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
        // The id is the position, so it stays valid only until the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_key_value_display, null);
            // The generic key/value cell is reused: its key view takes the branch number and its
            // value view the stock quantity.
            holder.mTvBranchNo = convertView.findViewById(R.id.theKeyTextView);
            holder.mTvStockQty = convertView.findViewById(R.id.theValueTextView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        GoodItemInfo data = datas.get(position);
        holder.mTvBranchNo.setText(data.branch_no);
        // stock_qty is a number, so it is turned into text by ExtFunc.formatDoubleValue before
        // setText.
        holder.mTvStockQty.setText(ExtFunc.formatDoubleValue(data.stock_qty));
        return convertView;
    }

    private class viewHolder {
        TextView mTvBranchNo;
        TextView mTvStockQty;
    }
}
