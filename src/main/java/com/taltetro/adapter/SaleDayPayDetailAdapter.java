/*
 * Lists the payment lines of a day's sales, grouping lines that share a flow number under a single
 * header. Each row shows the flow number and time in a header block, then the sale kind, payment
 * method and amount. getView decides the header visibility by comparing the row's flow number with
 * the previous row's, so grouping relies on lines of one flow sitting next to each other in the
 * list. setDatas supplies the list; rows are inflated once and reused through a holder kept in the
 * tag.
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

import com.taltetro.data.PayDetail;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class SaleDayPayDetailAdapter extends BaseAdapter {
    private String TAG = "SaleDayPayDetailAdapter";
    private Context mContext;
    private List<PayDetail> datas;

    public SaleDayPayDetailAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<PayDetail> mDatas) {
        this.datas = mDatas;
    }

    public List<PayDetail> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so no rows are requested.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sale_day_pay_detail_item, null);
            holder.mLayoutHead = (LinearLayout) convertView.findViewById(R.id.l_head);
            holder.mTvFlowNo = (TextView) convertView.findViewById(R.id.tv_flow_no);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTvSaleWay = (TextView) convertView.findViewById(R.id.tv_sale_way);
            holder.mTvPayWay = (TextView) convertView.findViewById(R.id.tv_pay_way);
            holder.mTvPayAmt = (TextView) convertView.findViewById(R.id.tv_pay_amt);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        PayDetail data = datas.get(position);
        holder.mTvFlowNo.setText(data.flow_no);
        holder.mTvTime.setText(data.oper_date);

        // The code is trimmed and upper-cased before matching, so " a" counts as A; an empty, null
        // or unmatched code leaves the label blank.
        String sellWay = "";
        if (!TextUtils.isEmpty(data.sell_way)){
            if (data.sell_way.trim().toUpperCase().equals("A")) {
                sellWay = "销售";
            }else if(data.sell_way.trim().toUpperCase().equals("B")){
                sellWay = "退货";
            }else if(data.sell_way.trim().toUpperCase().equals("C")){
                sellWay = "赠送";
            }else if(data.sell_way.trim().toUpperCase().equals("D")){
                sellWay = "找零";
            }else if(data.sell_way.trim().toUpperCase().equals("S")){
                sellWay = "充值";
            }
        }
        holder.mTvSaleWay.setText(sellWay);
        holder.mTvPayWay.setText(data.pay_name);
        holder.mTvPayAmt.setText("￥" + ExtFunc.formatDoubleValue(data.pay_amount));

        // show the header only for the first row of each flow number
        if (position == 0) {
            holder.mLayoutHead.setVisibility(View.VISIBLE);
        } else {
            // Position is at least 1 here, so position-1 is a valid index.
            String currentSingleNo = datas.get(position).flow_no;
            String previousSingleNo = datas.get(position-1).flow_no;
            if (TextUtils.isEmpty(currentSingleNo) || TextUtils.isEmpty(previousSingleNo)) {
                holder.mLayoutHead.setVisibility(View.VISIBLE);
            } else {
                if (currentSingleNo.trim().equals(previousSingleNo.trim())) {
                    // Every branch sets visibility, so a recycled row never keeps a header state
                    // from another position.
                    holder.mLayoutHead.setVisibility(View.GONE);
                } else {
                    holder.mLayoutHead.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    private class viewHolder {
        LinearLayout mLayoutHead;
        TextView mTvFlowNo, mTvTime, mTvSaleWay,
                mTvPayWay, mTvPayAmt;
    }
}
