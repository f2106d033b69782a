/*
 * Shows the lines of a delivery bill, one row per GoodItemInfo from the list given to the
 * constructor, which is kept by reference rather than copied. getView reuses recycled rows through
 * a Holder stored in the row's tag, then writes the item's name and code and its quantity and
 * amount, each number passed through ExtFunc.formatDoubleValue and placed after a label by
 * String.format.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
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
 * 配送单明细数据适配器: item name, code, quantity and amount of each line of a delivery bill.
 */
public class DeliveryBillDetailListViewAdapter extends BaseAdapter {

    private Context context;
    private List<GoodItemInfo> items;

    /**
     * items must not be null, since getCount reads its size directly.
     */
    public DeliveryBillDetailListViewAdapter(Context context, List<GoodItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an id only stays meaningful until the list changes.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are inflated and their four text views looked up once; later calls for a recycled
        // row take them from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.lv_sale_item, null);
            holder = new Holder();
            holder.textViewItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.textViewItemNo = (TextView) convertView.findViewById(R.id.tv_item_no);
            holder.textViewQty = (TextView) convertView.findViewById(R.id.tv_sale_qty);
            holder.textViewAmt = (TextView) convertView.findViewById(R.id.tv_sale_amt);
            convertView.setTag(holder);
        } else {
            // The tag was set when this view was inflated above, so the cast holds for rows this
            // adapter created.
            holder = (Holder) convertView.getTag();
        }
        // The lines of a delivery bill carry their quantity and amount in sale_qnty and
        // sale_money, as the pay screen reads them.
        GoodItemInfo item = this.items.get(position);
        holder.textViewItemName.setText(item.item_name);
        holder.textViewItemNo.setText(item.item_no);
        // Quantity and amount go through the same formatter, so both lines show numbers in one
        // style, each after its own label.
        holder.textViewQty.setText(String.format("数量：%s", ExtFunc.formatDoubleValue(item.sale_qnty)));
        holder.textViewAmt.setText(String.format("金额：%s", ExtFunc.formatDoubleValue(item.sale_money)));
        return convertView;
    }

    private class Holder {
        TextView textViewItemName;
        TextView textViewItemNo;
        TextView textViewQty;
        TextView textViewAmt;
    }
}
