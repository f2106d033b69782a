/*
 * Binds sheet header records to list rows, each showing the sheet number, item count, sending
 * branch or supplier, operator, creation time and approval state. The sheet type is fixed at
 * construction and decides for every row whether the branch or the supplier name is shown.
 * setDatas supplies the records. getView inflates a row once, caches its views in a holder kept as
 * the tag, and rewrites every field on each call.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.R;

import java.util.List;

public class PmSheetMasterAdapter extends BaseAdapter {
    private String TAG = "PmSheetMasterAdapter";
    private Context mContext;
    private List<t_pm_sheet_master> datas;
    /**
     * Set only by the constructor; getView compares it against 7 and 8 for every row.
     */
    private int mSheetType = 0;

    public PmSheetMasterAdapter(Context context, int sheetType) {
        mContext = context;
        mSheetType = sheetType;
    }

    public void setDatas(List<t_pm_sheet_master> mDatas) {
        this.datas = mDatas;
    }

    public List<t_pm_sheet_master> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // With no list set the count is 0, so no rows are requested.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_master_item, null);
            holder.mTvSheetNo = (TextView) convertView.findViewById(R.id.tv_sheet_no);
            holder.mTvQty = (TextView) convertView.findViewById(R.id.tv_qty);
            holder.mTvApprove = (TextView) convertView.findViewById(R.id.tv_approve);
            holder.mTvSendBranch = (TextView) convertView.findViewById(R.id.tv_send_branch);
            holder.mTvOperId = (TextView) convertView.findViewById(R.id.tv_oper_id);
            holder.mTvOperDate = (TextView) convertView.findViewById(R.id.tv_oper_date);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        t_pm_sheet_master data = datas.get(position);
        holder.mTvSheetNo.setText(data.sheet_no);
        // The quantity is joined to its label by plain string concatenation, without passing
        // through a number formatter.
        holder.mTvQty.setText("商品数量：" + data.total_qty);
        // The branch text is written first and then overwritten for the supplier types, so every
        // row sets this view once or twice and none keeps a stale value.
        holder.mTvSendBranch.setText("发货仓库：" + data.branch_name);

        // sheet types 7 and 8 show the supplier instead of the branch
        if (mSheetType == 7 || mSheetType == 8) {
            holder.mTvSendBranch.setText("供应商：" + data.supcust_name);
        }

        holder.mTvOperId.setText("操作员：" + data.oper_id);
        holder.mTvOperDate.setText("制单时间：" + data.oper_date);

        // The flag is compared exactly, with no trimming. Only "0" and "1" are mapped, and any
        // other value leaves the text empty.
        String approveFlag = data.approve_flag;
        // Cleared before the checks so a recycled row that matches neither flag does not keep the
        // previous sheet's approval text.
        holder.mTvApprove.setText("");
        if (!TextUtils.isEmpty(approveFlag)) {
            if (approveFlag.equals("0")) {
                holder.mTvApprove.setText("未审核");
            } else if (approveFlag.equals("1")) {
                holder.mTvApprove.setText("已审核");
            }
        }

        return convertView;
    }

    private class viewHolder {
        TextView mTvSheetNo, mTvQty, mTvApprove, mTvSendBranch,
                mTvOperId, mTvOperDate;
    }
}
