/*
 * Binds a list of t_pm_sheet_detail lines to rows of lv_sheet_detail_item, one row per line. The
 * caller hands over the list with setDatas and can switch the stock columns on or off with
 * setStockQtyShow. For each position, getView fills a new or reused row from that line, formats
 * quantities and prices through ExtFunc, and computes the row's subtotal from price and quantity.
 * The row's views are looked up once and kept in a view holder that is stored as the row's tag.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class ImSheetDetailAdapter extends BaseAdapter {
    private String TAG = "PmSheetDetailAdapter";

    private Context mContext;
    /**
     * Read on every bind in getView, so a change shows on rows bound after the call; while false,
     * both stock views stay hidden.
     */
    private boolean mbStockQtyShow = false;

    public void setStockQtyShow(boolean flag){
        mbStockQtyShow = flag;
    }

    /**
     * Held by reference as given; getCount treats null as an empty list.
     */
    private List<t_pm_sheet_detail> datas;

    public ImSheetDetailAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<t_pm_sheet_detail> data) {
        this.datas = data;
    }

    public List<t_pm_sheet_detail> getDatas() {
        return this.datas;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // views are found once, then cached through setTag so later binds skip findViewById.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_detail_item, null);

            holder.tvRowId = (TextView) convertView.findViewById(R.id.tvRowId);

            holder.mTvItemNo = (TextView) convertView.findViewById(R.id.tv_item_no);
            holder.mTvQty = (TextView) convertView.findViewById(R.id.tv_qty);
            holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.mTvSubMoney = (TextView) convertView.findViewById(R.id.tv_sub_money);
            holder.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.mTvUnitNo = (TextView) convertView.findViewById(R.id.tv_unit_no);

            holder.tv_stock_txt = (TextView) convertView.findViewById(R.id.tv_stock_txt);
            holder.tv_stock_qty = (TextView) convertView.findViewById(R.id.tv_stock_qty);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        t_pm_sheet_detail data = datas.get(position);

        // Row numbers are 1-based: position 0 shows "1".
        holder.tvRowId.setText(String.valueOf(position + 1));
        holder.mTvItemNo.setText(data.item_no.trim());

        // With item_name "Cola" and item_size "500ml" the name reads "Cola(500ml)"; an empty or
        // null size shows the trimmed name alone.
        if (TextUtils.isEmpty(data.item_size)) {
            holder.mTvItemName.setText(data.item_name.trim());
        } else {
            holder.mTvItemName.setText(data.item_name.trim() + "(" + data.item_size.trim() + ")");
        }

        // The unit is set to empty text on purpose, so a reused row does not keep the unit of the
        // line it showed before.
        if (!TextUtils.isEmpty(data.unit_no)) {
            holder.mTvUnitNo.setText(data.unit_no.trim());
        } else {
            holder.mTvUnitNo.setText("");
        }

        // A line whose item_stock is false shows a fixed label saying its stock is not managed,
        // instead of a quantity.
        if (data.item_stock) {
            holder.tv_stock_qty.setText(ExtFunc.formatDoubleValue(data.stock_qty));
        } else {
            holder.tv_stock_qty.setText("不管理库存");
        }

        holder.mTvQty.setText(ExtFunc.formatDoubleValue(data.real_qty));
        holder.mTvPrice.setText(ExtFunc.formatDoubleValueEx(data.valid_price));

        // The subtotal is price times real quantity, passed to ExtFunc.round with 2; for example,
        // valid_price 2.5 and real_qty 3 give a product of 7.5.
        double sub_money = ExtFunc.round(data.valid_price * data.real_qty, 2);
        holder.mTvSubMoney.setText(ExtFunc.formatDoubleValueEx(sub_money));

        // Stock label and value are hidden or shown together.
        if (!mbStockQtyShow) {
            holder.tv_stock_txt.setVisibility(View.GONE);
            holder.tv_stock_qty.setVisibility(View.GONE);
        } else {
            holder.tv_stock_txt.setVisibility(View.VISIBLE);
            holder.tv_stock_qty.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class viewHolder {
        TextView tvRowId;
        TextView mTvItemNo;
        TextView mTvItemName;
        TextView mTvUnitNo;
        TextView mTvQty;
        TextView mTvPrice;
        TextView mTvSubMoney;
        TextView tv_stock_qty;
        TextView tv_stock_txt;
    }
}
