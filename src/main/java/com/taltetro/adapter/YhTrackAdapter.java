/*
 * Shows per-item tracking rows for requisition sheets. Each row gives the sheet number, item name
 * and code, and three quantities: distributed (order_qty), stocked-in (in_qty) and requested
 * (real_qty). The header block carrying the sheet number is shown only on a row whose trimmed
 * sheet number differs from the row above, or on the first row. The list passed to setDatas must
 * therefore keep rows of one sheet next to each other, or that sheet's header appears more than
 * once.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.data.YhSheetStatus;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class YhTrackAdapter extends BaseAdapter {

    private String TAG = "YhTrackAdapter";

    private Context mContext;
    /**
     * Stored by reference. Null counts as empty, and its order decides where headers appear.
     */
    private List<YhSheetStatus> datas;


    public YhTrackAdapter(Context mContext){
        this.mContext = mContext;
    }

    public void setDatas(List<YhSheetStatus> datas){
        this.datas = datas;
    }

    public List<YhSheetStatus> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // Only this method checks for null. getView also reads the previous element, which is safe
        // because position is at least 1 in that branch.
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        viewHolder holder = null;
        // Inflation and view lookups happen once per new row. Recycled rows take the holder back
        // from the tag.
        if (view==null){
            holder = new viewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_yh_track_item,null);
            holder.mLayoutHead = view.findViewById(R.id.ll_head);
            holder.mTvSheetNo = view.findViewById(R.id.tv_sheet_no);
            holder.mTvItemName = view.findViewById(R.id.tv_item_name);
            holder.mTvOrderQty = view.findViewById(R.id.tv_order_qty);
            holder.mTvInQty = view.findViewById(R.id.tv_in_qty);
            holder.mTvRealQty = view.findViewById(R.id.tv_real_qty);
            holder.mTvItemNo = view.findViewById(R.id.tv_item_no);
            view.setTag(holder);
        }else{
            holder = (viewHolder) view.getTag();
        }

        YhSheetStatus item = datas.get(position);
        // The sheet number is written on every row even when its header is hidden, so it is
        // correct whenever the row is shown.
        holder.mTvSheetNo.setText("No:"+item.sheet_no);
        holder.mTvItemName.setText(item.item_name);
        holder.mTvItemNo.setText(item.item_no);

        holder.mTvOrderQty.setText("配送："+ExtFunc.formatDoubleValue(item.order_qty));
        holder.mTvInQty.setText("入库："+ExtFunc.formatDoubleValue(item.in_qty));
        holder.mTvRealQty.setText("要货："+ExtFunc.formatDoubleValue(item.real_qty));

        // The first row always shows its header, because it has no row above to compare with.
        if (position==0){
            holder.mLayoutHead.setVisibility(View.VISIBLE);
        }else{
            String curSheet = datas.get(position).sheet_no;
            String preSheet = datas.get(position-1).sheet_no;
            // An empty sheet number on either row forces the header to show rather than grouping
            // unknown sheets together.
            if (TextUtils.isEmpty(curSheet) || TextUtils.isEmpty(preSheet)){
                holder.mLayoutHead.setVisibility(View.VISIBLE);
            }else{
                // The comparison uses trimmed values, so "A01 " above "A01" counts as the same
                // sheet and hides the header.
                if (curSheet.trim().equals(preSheet.trim())){
                    holder.mLayoutHead.setVisibility(View.GONE);
                }else{
                    holder.mLayoutHead.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    /**
     * Caches the looked-up child views for a recycled row, including the header layout whose
     * visibility changes per position.
     */
    private class viewHolder{
        TextView mTvSheetNo;
        TextView mTvItemNo;
        TextView mTvItemName;
        TextView mTvOrderQty;
        TextView mTvInQty;
        TextView mTvRealQty;
        LinearLayout mLayoutHead;
    }

}
