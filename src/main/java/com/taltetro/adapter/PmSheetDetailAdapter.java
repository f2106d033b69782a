/*
 * Binds the detail lines of a sheet to list rows, each showing a running row number, item code,
 * name with optional size, unit, quantity, price, line amount and, when enabled, the stock on
 * hand. setDatas supplies the lines and setStockQtyShow toggles the stock views; both only store
 * state that getView reads the next time a row is drawn. getView inflates the layout once per row,
 * keeps its views in a holder stored as the tag, and refills every field on each call so recycled
 * rows keep nothing from an earlier line.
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

public class PmSheetDetailAdapter extends BaseAdapter {
    private String TAG = "PmSheetDetailAdapter";
    private Context mContext;
    private List<t_pm_sheet_detail> datas;
    /**
     * Off by default, so the stock label and value stay hidden until setStockQtyShow(true) is
     * called.
     */
    private boolean mbStockQtyShow = false;

    public PmSheetDetailAdapter(Context context) {
        mContext = context;
    }

    public void setStockQtyShow(boolean show) {
        mbStockQtyShow = show;
    }

    public void setDatas(List<t_pm_sheet_detail> mDatas) {
        this.datas = mDatas;
    }

    public List<t_pm_sheet_detail> getDatas() {
        return datas;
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
        viewHolder holder = null;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_detail_item, null);
            holder.tvRowId = (TextView)convertView.findViewById(R.id.tvRowId);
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
        // Row numbers are one-based and follow list position, so the first line shows 1.
        holder.tvRowId.setText(String.valueOf(position+1));
        holder.mTvItemNo.setText(data.item_no);
        // A null name is replaced by an empty string in the record itself, which keeps the trim
        // calls below from failing and also changes the stored object.
        if (data.item_name == null) {
            data.item_name = "";
        }

        if (TextUtils.isEmpty(data.item_size)) {
            holder.mTvItemName.setText(data.item_name.trim());
        } else {
            // With name "Milk " and size " 1L", both are trimmed and the row shows Milk(1L).
            holder.mTvItemName.setText(String.format("%s(%s)", data.item_name.trim(), data.item_size.trim()));
        }
        if (!TextUtils.isEmpty(data.unit_no)) {
            holder.mTvUnitNo.setText(data.unit_no.trim());
        } else {
            // The unit is cleared explicitly because a recycled row may still hold the previous
            // line's unit.
            holder.mTvUnitNo.setText("");
        }
        holder.tv_stock_qty.setText(ExtFunc.formatDoubleValue(data.stock_qty));
        holder.mTvQty.setText(ExtFunc.formatDoubleValue(data.real_qty));
        holder.mTvPrice.setText(ExtFunc.formatDoubleValueEx(data.valid_price));
        // The amount is computed from price and quantity rather than read from the record; price
        // 2.5 with quantity 3 gives 7.5 before rounding to two places.
        double subMoney = ExtFunc.round(data.valid_price * data.real_qty, 2);
        holder.mTvSubMoney.setText(ExtFunc.formatDoubleValueEx(subMoney));

        // Both branches set visibility, since a reused row must be switched back after an earlier
        // line hid or showed the stock views.
        if (!mbStockQtyShow) {
            holder.tv_stock_txt.setVisibility(View.GONE);
            holder.tv_stock_qty.setVisibility(View.GONE);
        } else {
            holder.tv_stock_txt.setVisibility(View.VISIBLE);
            holder.tv_stock_qty.setVisibility(View.VISIBLE);
            holder.tv_stock_txt.setText("本店库存:");
        }

        return convertView;
    }

    private class viewHolder {
        TextView mTvItemNo,
                mTvQty,
                mTvPrice,
                mTvSubMoney,
                mTvItemName, mTvUnitNo,
                tv_stock_txt, tv_stock_qty,tvRowId;
    }
}
