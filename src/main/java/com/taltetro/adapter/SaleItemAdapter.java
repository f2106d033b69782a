/*
 * Lists sold items, one row per item with its name, code, sold quantity and sold amount. setDatas
 * supplies the list and getView draws each visible position, inflating the row layout once and
 * then reusing the views cached in a holder stored as the row's tag.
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

public class SaleItemAdapter extends BaseAdapter {
    private String TAG = "SaleItemAdapter";
    private Context mContext;
    private List<GoodItemInfo> datas;

    public SaleItemAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<GoodItemInfo> mDatas) {
        this.datas = mDatas;
    }

    public List<GoodItemInfo> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view requests no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a particular item once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sale_item, null);
            holder.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.mTvItemNo = (TextView) convertView.findViewById(R.id.tv_item_no);
            holder.mTvSaleQty = (TextView) convertView.findViewById(R.id.tv_sale_qty);
            holder.mTvSaleAmt = (TextView) convertView.findViewById(R.id.tv_sale_amt);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        GoodItemInfo data = datas.get(position);
        holder.mTvItemName.setText(data.item_name);
        holder.mTvItemNo.setText(data.item_no);
        // Quantity and amount both pass through the same double formatter and are appended to
        // their labels.
        holder.mTvSaleQty.setText("销售数量：" + ExtFunc.formatDoubleValue(data.sale_qty));
        holder.mTvSaleAmt.setText("销售价格：" + ExtFunc.formatDoubleValue(data.sale_amt));

        return convertView;
    }

    private class viewHolder {
        TextView mTvItemNo, mTvItemName, mTvSaleQty, mTvSaleAmt;
    }
}
