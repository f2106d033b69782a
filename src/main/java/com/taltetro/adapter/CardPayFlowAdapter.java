/*
 * Shows card payment flow records as list rows with branch, flow number, amount, cashier, pay time
 * and exception memo. Data arrives through setDatas and may be null until then, which getCount
 * treats as an empty list. getView inflates a row only when the list offers no recycled view;
 * otherwise it reuses the child views cached in the holder in the tag. Only the amount is
 * transformed, formatted and prefixed with the yuan sign; the other fields are shown as stored.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.CardPayflow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

/**
 * 卡支付流水列表数据适配器
 */
public class CardPayFlowAdapter extends BaseAdapter {
    private String TAG = CardPayFlowAdapter.class.getSimpleName();

    private Context mContext;
    //数据源
    private List<CardPayflow> datas;

    public CardPayFlowAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<CardPayflow> datas) {
        this.datas = datas;
    }

    public List<CardPayflow> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // Null data yields zero rows, so no positions are bound until setDatas supplies a list.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard, so it is valid only for positions below
        // getCount.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_card_pay_flow_item, null);
            holder.mTvBranchNo = convertView.findViewById(R.id.tv_branch_no);//门店
            holder.mTvFlowNo = convertView.findViewById(R.id.tv_flow_no);//流水号
            holder.mTvAmt = convertView.findViewById(R.id.tv_amount);//金额
            holder.mTvCashierId = convertView.findViewById(R.id.tv_cashier_id);//收银员
            holder.mTvPayTime = convertView.findViewById(R.id.tv_pay_time);//支付时间
            holder.mTvMemo = convertView.findViewById(R.id.tv_memo);//异常描述
            // Caching the holder in the tag lets recycled rows skip the six findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        CardPayflow payflow = datas.get(position);
        holder.mTvBranchNo.setText(payflow.branch_no);
        holder.mTvFlowNo.setText(payflow.flow_no);
        // For example, an amount of 25.5 is passed through formatDoubleValue and shown after the ￥
        // sign.
        holder.mTvAmt.setText("￥" + ExtFunc.formatDoubleValue(payflow.amount));
        holder.mTvCashierId.setText(payflow.cashier_id);
        holder.mTvPayTime.setText(payflow.pay_time);
        // Every field is reassigned on each bind, so a recycled row never keeps text from the
        // record it showed before.
        holder.mTvMemo.setText(payflow.memo);
        return convertView;
    }

    private class viewHolder {
        /**
         * 门店
         */
        TextView mTvBranchNo;
        /**
         * 流水号
         */
        TextView mTvFlowNo;
        /**
         * 支付金额
         */
        TextView mTvAmt;
        /**
         * 收银员
         */
        TextView mTvCashierId;
        /**
         * 支付时间
         */
        TextView mTvPayTime;
        /**
         * 异常描述
         */
        TextView mTvMemo;

    }
}
