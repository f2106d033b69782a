/*
 * Binds a list of sale-flow lines to rows that show the flow number, time, item name, quantity,
 * price and amount, grouping consecutive lines that share a flow number under one header. The
 * caller hands in the list with setDatas, and getView reads it by position. Each row's header
 * visibility depends on the row just before it, so lines of one flow must sit next to each other
 * in the list for the grouping to work. Rows are recycled through a tag-held holder, so every bind
 * must set each view's state again.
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

import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class SaleItemDayDetailAdapter extends BaseAdapter {
    private Context mContext;
    private String TAG = "SaleItemDayDetailAdapter";
    /**
     * Held by reference and never copied; setDatas only swaps the reference and does not refresh
     * the list view itself.
     */
    private List<SaleFlow> datas;

    public SaleItemDayDetailAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<SaleFlow> datas) {
        this.datas = datas;
    }

    public List<SaleFlow> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not reached before setDatas has
        // been called.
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        viewHolder vh;
        if (view == null) {
            vh = new viewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_sale_day_detail_item, null);
            vh.mLayoutHead = view.findViewById(R.id.l_head);
            vh.mTvFlowNo = view.findViewById(R.id.tv_flow_no);
            vh.mTvTime = view.findViewById(R.id.tv_time);

            vh.mTvItemName = view.findViewById(R.id.tv_item_name);
            vh.mTvSaleQty = view.findViewById(R.id.tv_sale_qty);
            vh.mTvSalePrice = view.findViewById(R.id.tv_sale_price);
            vh.mTvSaleMoney = view.findViewById(R.id.tv_sale_money);

            view.setTag(vh);
        } else {
            vh = (viewHolder) view.getTag();
        }

        SaleFlow currentItem = datas.get(i);
        vh.mTvFlowNo.setText(currentItem.flow_no);
        vh.mTvTime.setText(currentItem.oper_date);
        vh.mTvItemName.setText(currentItem.item_name);
        // Quantity gets a "×" prefix, and price and amount a "￥" prefix, each after
        // ExtFunc.formatDoubleValue.
        vh.mTvSaleQty.setText("×" + ExtFunc.formatDoubleValue(currentItem.sale_qnty));
        vh.mTvSalePrice.setText("￥" + ExtFunc.formatDoubleValue(currentItem.sale_price));
        vh.mTvSaleMoney.setText("￥" + ExtFunc.formatDoubleValue(currentItem.sale_money));

        //表头
        if (i == 0) { //第一条
            vh.mLayoutHead.setVisibility(View.VISIBLE);
        } else {
            // Both flow numbers are looked up by position, so row i always depends on row i-1 of
            // the same list.
            String currentItemFlowNo = datas.get(i).flow_no;
            String prevFlowNo = datas.get(i - 1).flow_no;
            // A missing flow number on either side cannot be matched, so the header stays visible
            // rather than merging with a neighbour.
            if (TextUtils.isEmpty(currentItemFlowNo) || TextUtils.isEmpty(prevFlowNo)) {
                vh.mLayoutHead.setVisibility(View.VISIBLE);
            } else if (currentItemFlowNo.trim().equals(prevFlowNo.trim())) { //与上一条为同一个流水号
                vh.mLayoutHead.setVisibility(View.GONE);
            } else {
                vh.mLayoutHead.setVisibility(View.VISIBLE);
            }
        }


        return view;
    }

    /**
     * Caches the row's child views once per inflated row so recycled rows skip findViewById.
     */
    private class viewHolder {
        LinearLayout mLayoutHead;
        TextView mTvFlowNo;
        TextView mTvTime;

        TextView mTvItemName;
        TextView mTvSaleQty;
        TextView mTvSalePrice;
        TextView mTvSaleMoney;
    }
}
