package com.taltetro.sheet.PriceAdjustment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * One row per price adjustment sheet of the list screen: number, branch, audit state, operator
 * and date.
 */
class PriceAdjustmentMasterAdapter extends BaseAdapter {

    private List<PriceAdjustmentMasterModel> mBills;
    private Context mContext;

    /**
     * The list is shared, not copied, so the screen refills it in place and calls
     * notifyDataSetChanged.
     */
    PriceAdjustmentMasterAdapter(Context context, List<PriceAdjustmentMasterModel> bills) {
        mContext = context;
        mBills = bills;
    }

    @Override
    public int getCount() {
        return mBills.size();
    }

    @Override
    public Object getItem(int position) {
        return mBills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_master_item, null);
            holder = new ViewHolder();
            holder.mTvSheetNo = convertView.findViewById(R.id.tv_sheet_no);
            holder.mTvBranch = convertView.findViewById(R.id.tv_send_branch);
            holder.mTvApprove = convertView.findViewById(R.id.tv_approve);
            holder.mTvOperId = convertView.findViewById(R.id.tv_oper_id);
            holder.mTvOperDate = convertView.findViewById(R.id.tv_oper_date);
            // The row layout's quantity line has no counterpart on a price adjustment sheet.
            convertView.findViewById(R.id.tv_qty).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PriceAdjustmentMasterModel bill = mBills.get(position);
        holder.mTvSheetNo.setText(bill.sheet_no);
        holder.mTvBranch.setText(String.format("门店：%s", bill.branch_no));
        holder.mTvOperId.setText(String.format("操作员：%s", bill.oper_id));
        holder.mTvOperDate.setText(String.format("制单时间：%s", bill.oper_date));
        // "0" is not audited and "1" audited, as in the list's filter; any other flag shows blank.
        String approve_flag = bill.approve_flag;
        if (!TextUtils.isEmpty(approve_flag) && approve_flag.equals("1")) {
            holder.mTvApprove.setText("已审核");
        } else if (!TextUtils.isEmpty(approve_flag) && approve_flag.equals("0")) {
            holder.mTvApprove.setText("未审核");
        } else {
            holder.mTvApprove.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvSheetNo;
        TextView mTvBranch;
        TextView mTvApprove;
        TextView mTvOperId;
        TextView mTvOperDate;
    }
}
