/*
 * Turns a branch stock query result into list rows showing item name, item code and stock with its
 * unit. The list is given at construction and read directly by every method, so it must not be
 * null. getView reuses recycled rows through a holder kept in the view tag and rebuilds the
 * display strings from the record on every bind.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.BranchStock;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

/**
 * 门店查库存商品列表数据适配器
 */
public class BranchStockListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BranchStock> branchStocks;

    public BranchStockListViewAdapter(Context context, ArrayList<BranchStock> branchStocks) {
        this.context = context;
        this.branchStocks = branchStocks;
    }

    @Override
    public int getCount() {
        // There is no null check here, unlike the adapters fed through setDatas, so the
        // constructor's list must be non-null.
        return this.branchStocks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.branchStocks.get(position);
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.cell_branch_stock_query, null);
            holder = new Holder();
            holder.textViewItemName = (TextView) convertView.findViewById(R.id.textViewItemName);
            holder.textViewItemCode = (TextView) convertView.findViewById(R.id.textViewItemCode);
            holder.textViewStock = (TextView) convertView.findViewById(R.id.textViewStock);
            // The tag holds the holder so later binds of this recycled view skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // 显示数据
        BranchStock branchStock = this.branchStocks.get(position);
        // When present, the item size is appended in brackets; for example, name Milk with size
        // 250ml shows as Milk[250ml]. An empty or null size leaves the name alone.
        String itemName = branchStock.item_name;
        if (!TextUtils.isEmpty(branchStock.item_size)) {
            itemName = itemName + "[" + branchStock.item_size + "]";
        }
        holder.textViewItemName.setText(itemName);
        holder.textViewItemCode.setText(branchStock.item_no);
        // The stock is formatted first, and the unit code is appended with no space when it is
        // non-empty; for example, 12 with unit box becomes the formatted 12 followed by box.
        String stock = ExtFunc.formatDoubleValue(branchStock.stock_qty);
        stock = !TextUtils.isEmpty(branchStock.unit_no) ? stock + branchStock.unit_no : stock;
        holder.textViewStock.setText(stock);
        return convertView;
    }

    private class Holder {
        TextView textViewItemName;
        TextView textViewItemCode;
        TextView textViewStock;
    }

}
