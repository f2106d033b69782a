/*
 * Binds a list of sale-flow records to order-detail rows in an Android list view. The caller hands
 * in the list with setDatas, and the list view then calls getCount and getView for each visible
 * row. getView inflates a row only when no recycled view is supplied; otherwise it reuses the
 * holder stored in the view's tag, so the findViewById lookups run once per inflated row. Each row
 * shows the item name, quantity, line total and unit price, and its original-price area is hidden.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltetro.data.MpSaleFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class BillGoodsAdapter extends BaseAdapter {

    private String TAG = "GoodsItemAdapter";
    private Context mContext;
    private List<MpSaleFlow> datas;

    public BillGoodsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public List<MpSaleFlow> getDatas() {
        return datas;
    }

    public void setDatas(List<MpSaleFlow> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setDatas is
        // called.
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
        if (null == convertView) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_order_detail_item, null);
            holder.mTvItemName = convertView.findViewById(R.id.tv_item_name);//商品名称
            holder.mTvSaleQty = convertView.findViewById(R.id.tv_sale_qty);//销量
            holder.mTvSaleMoney = convertView.findViewById(R.id.tv_sale_money);//销售额
            holder.mTvSalePrice = convertView.findViewById(R.id.tv_sale_price);//销售价
            holder.mTvSourcePrice = convertView.findViewById(R.id.tv_source_price);//原价
            holder.mFlSourcePrice = convertView.findViewById(R.id.fl_source_price);//原价布局
            // The holder is stored in the tag so the else branch can recover the same child views
            // when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        MpSaleFlow saleFlow = datas.get(position);
        holder.mTvItemName.setText(saleFlow.item_name);
        holder.mTvSaleQty.setText("×" + ExtFunc.formatDoubleValue(saleFlow.real_qty));
        // The line total is price times real_qty before formatting; for example, price 2.5 and
        // quantity 4 give 10.0, which is shown after the yuan sign.
        holder.mTvSaleMoney.setText("￥" + ExtFunc.formatDoubleValue(saleFlow.price * saleFlow.real_qty));
        holder.mTvSalePrice.setText("销售价：￥" + ExtFunc.formatDoubleValue(saleFlow.price));
        // This is hidden on every bind, recycled rows included, so the original-price block never
        // shows in this list.
        holder.mFlSourcePrice.setVisibility(View.GONE);
        return convertView;
    }

    private class viewHolder {
        TextView mTvItemName;
        TextView mTvSaleQty;
        TextView mTvSaleMoney;
        TextView mTvSalePrice;
        TextView mTvSourcePrice;
        FrameLayout mFlSourcePrice;
    }
}
