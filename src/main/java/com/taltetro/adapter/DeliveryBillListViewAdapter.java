/*
 * Presents delivery bills as list rows with bill number, sale amount and customer address, each
 * behind a Chinese label. The bill list is fixed at construction and read directly, so it must be
 * non-null. getView reuses recycled rows through a holder kept in the view tag and rewrites all
 * three texts on every bind.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.DeliveryBill;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

/**
 * 配送单列表数据适配器
 */
public class DeliveryBillListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeliveryBill> bills;

    public DeliveryBillListViewAdapter(Context context, ArrayList<DeliveryBill> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getCount() {
        // This calls size directly, so a null list from the constructor would fail here.
        return this.bills.size();
    }

    @Override
    public Object getItem(int position) {
        return this.bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // 初始化
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.cell_delivery_bill, null);
            holder = new Holder();
            holder.textViewFlowNo = (TextView) convertView.findViewById(R.id.textViewFlowNo);
            holder.textViewSaleAmt = (TextView) convertView.findViewById(R.id.textViewSaleAmt);
            holder.textViewAddress = (TextView) convertView.findViewById(R.id.textViewAddress);
            // Storing the holder in the tag lets the else branch reuse the three child views when
            // this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // 显示数据
        DeliveryBill bill = this.bills.get(position);
        // String.format renders a null flow_no or cust_addr as the text null after the label.
        holder.textViewFlowNo.setText(String.format("单号：%s", bill.flow_no));
        // The amount is formatted first and then inserted; for example, sale_amt 88.0 goes through
        // formatDoubleValue before 金额： is prefixed.
        holder.textViewSaleAmt.setText(String.format("金额：%s", ExtFunc.formatDoubleValue(bill.sale_amt)));
        holder.textViewAddress.setText(String.format("地址：%s", bill.cust_addr));
        return convertView;
    }

    private class Holder {
        TextView textViewFlowNo;
        TextView textViewSaleAmt;
        TextView textViewAddress;
    }

}
