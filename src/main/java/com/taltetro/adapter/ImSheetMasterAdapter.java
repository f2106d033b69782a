/*
 * Binds a list of t_pm_sheet_master sheet headers to rows of lv_sheet_master_item. Each row shows
 * the sheet's number, total quantity, warehouse, operator, creation time and approval state. The
 * list is set with setDatas and read by reference. getView reuses the cached view holder of a row
 * passed in, or inflates a row and caches a new holder. Each label is a fixed Chinese prefix
 * filled in with String.format.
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

public class ImSheetMasterAdapter extends BaseAdapter {
    private String TAG = "ImSheetMasterAdapter";

    private Context mContext;

    /**
     * Null until setDatas is called; getCount reports 0 rows until then.
     */
    private List<t_pm_sheet_master> datas;

    public ImSheetMasterAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<t_pm_sheet_master> data) {
        this.datas = data;
    }

    public List<t_pm_sheet_master> getDatas() {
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
        // New rows find their six text views once and keep them in the holder set as the tag,
        // which the else branch reads back for reused rows.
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
        // total_qty goes in through %s, so its own string form is shown without any number
        // formatting.
        holder.mTvQty.setText(String.format("商品数量：%s", data.total_qty));

        // A trans_no of "MO", in any letter case, labels the warehouse as the one requesting
        // goods; every other value labels it as the sending warehouse.
        if (data.trans_no.equalsIgnoreCase("MO"))
            holder.mTvSendBranch.setText(String.format("要货仓库：%s", data.branch_name));
        else
            holder.mTvSendBranch.setText(String.format("发货仓库：%s", data.branch_name));

        holder.mTvOperId.setText(String.format("操作员：%s", data.oper_id));
        holder.mTvOperDate.setText(String.format("制单时间：%s", data.oper_date));

        // Only "0" (not approved) and "1" (approved) set a text; an empty or other flag leaves the
        // approve view blank.
        String approve_flag = data.approve_flag;
        // Cleared first because the holder may come from a reused row that showed another sheet's
        // approval text.
        holder.mTvApprove.setText("");
        if (!TextUtils.isEmpty(approve_flag)) {
            if (approve_flag.equals("0"))
                holder.mTvApprove.setText("未审核");
            else if (approve_flag.equals("1"))
                holder.mTvApprove.setText("已审核");
        }

        return convertView;
    }


    private class viewHolder {
        TextView mTvSheetNo;
        TextView mTvQty;
        TextView mTvApprove;
        TextView mTvSendBranch;
        TextView mTvOperId;
        TextView mTvOperDate;
    }
}
