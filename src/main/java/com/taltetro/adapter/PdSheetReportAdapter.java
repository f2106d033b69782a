/*
 * Feeds a list view with one row per stock-count summary record, showing the item name with its
 * code, the stock quantity, the counted quantity and their difference. The caller hands in the
 * list through setDatas. The list view asks getCount how many rows exist and then calls getView
 * for each visible position, which inflates a row once and reuses it afterwards through the holder
 * stored in its tag.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.t_im_check_sum;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class PdSheetReportAdapter extends BaseAdapter {
    private String TAG = "PdSheetReportAdapter";
    private Context mContext;
    private List<t_im_check_sum> datas;

    public PdSheetReportAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<t_im_check_sum> mDatas) {
        this.datas = mDatas;
    }

    public List<t_im_check_sum> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view requests no rows until
        // setDatas supplies records.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // A fresh row is inflated and its four text views are looked up only once; recycled rows
        // get the cached holder back from their tag.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_pd_sheet_report_item, null);
            holder.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.mTvStockNo = (TextView) convertView.findViewById(R.id.tv_stock_qty);
            holder.mTvPdQty = (TextView) convertView.findViewById(R.id.tv_pd_qty);
            holder.mTvDiffQty = (TextView) convertView.findViewById(R.id.tv_diff_qty);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        t_im_check_sum data = datas.get(position);
        holder.mTvItemName.setText(data.item_name + " " + data.item_no);
        holder.mTvStockNo.setText(ExtFunc.formatDoubleValue(data.stock_qty));
        holder.mTvPdQty.setText(ExtFunc.formatDoubleValue(data.check_qty));
        holder.mTvDiffQty.setText(ExtFunc.formatDoubleValue(data.balance_qty));

        return convertView;
    }

    private class viewHolder {
        TextView mTvItemName,
                mTvStockNo,
                mTvPdQty,
                mTvDiffQty;
    }
}
