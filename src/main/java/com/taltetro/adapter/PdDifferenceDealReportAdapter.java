/*
 * Binds stock-count difference rows to a list, with a checkbox per row and text columns for the
 * item, stock quantity, counted quantity and difference. The screen that hosts the list supplies
 * the rows through setDatas and the approval state through setIsApproved, then refreshes the list
 * itself, since neither setter tells the view to redraw. Each checkbox shows the row's
 * process_status. When the user toggles a checkbox, the change and the row position go to the
 * OnCheckListener given at construction, and the adapter does not change the row itself.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.data.t_im_check_sum;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

/**
 * 盘点差异平账
 */
public class PdDifferenceDealReportAdapter extends BaseAdapter {

    private String TAG = "PdDifferenceDealReportAdapter";

    private Context mContext;
    private List<t_im_check_sum> datas;

    /**
     * Defaults to false, so checkboxes stay enabled until setIsApproved(true) is called.
     */
    private boolean isApproved; // 是否审核，判断checkbox是否可点击

    private OnCheckListener mOnCheckListener;

    /**
     * Receives the list position and the new checked state each time the user toggles a row's
     * checkbox.
     */
    public interface OnCheckListener {
        void onCheck(int position, boolean isChecked);
    }

    public PdDifferenceDealReportAdapter(Context context, OnCheckListener onCheckListener) {
        this.mContext = context;
        this.mOnCheckListener = onCheckListener;
    }

    public void setIsApproved(boolean isApproved) {
        this.isApproved = isApproved;
    }

    /**
     * Stores the caller's list reference as it is; the caller must call notifyDataSetChanged
     * afterwards for the list to redraw.
     */
    public void setDatas(List<t_im_check_sum> datas) {
        this.datas = datas;
    }

    public List<t_im_check_sum> getDatas() {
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
        // The id is just the position, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        //如果可复用的的view为空则创建否则直接使用
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_pd_difference_deal_item, null);
            holder.mCbCheck = convertView.findViewById(R.id.cb_check);
            holder.mTvItemName = convertView.findViewById(R.id.tv_item_name);
            holder.mTvStockNo = convertView.findViewById(R.id.tv_stock_qty);
            holder.mTvPdQty = convertView.findViewById(R.id.tv_pd_qty);
            holder.mTvDiffQty = convertView.findViewById(R.id.tv_diff_qty);
            convertView.setTag(holder);
        }else {
            holder = (viewHolder) convertView.getTag();
        }

        // Applied on every bind so that a recycled row picks up the current approval state.
        holder.mCbCheck.setEnabled(!isApproved);

        t_im_check_sum item = datas.get(position);
        String process_status = item.process_status;
        // The old listener holds the position of the row this view showed before. Clearing it
        // stops the setChecked calls below from sending that stale position to the listener.
        holder.mCbCheck.setOnCheckedChangeListener(null);
        // Only a trimmed value of "1" checks the box; an empty value, the literal text "null" and
        // any other value leave it unchecked. For example, " 1 " checks the box and "0" does not.
        if (TextUtils.isEmpty(process_status)) {
            holder.mCbCheck.setChecked(false);
        } else if (!process_status.trim().equals("null")) {
            if (process_status.trim().equals("1")) {
                holder.mCbCheck.setChecked(true);
            } else {
                holder.mCbCheck.setChecked(false);
            }
        } else {
            holder.mCbCheck.setChecked(false);
        }

        holder.mTvItemName.setText(item.item_name + " " + item.item_no);

        holder.mTvStockNo.setText(ExtFunc.formatDoubleValue(item.stock_qty));
        holder.mTvPdQty.setText(ExtFunc.formatDoubleValue(item.check_qty));
        holder.mTvDiffQty.setText(ExtFunc.formatDoubleValue(item.balance_qty));
        // A new listener is attached after the state is set and holds this row's position, so only
        // the user's own toggles from here on reach mOnCheckListener.
        holder.mCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnCheckListener != null) {
                    mOnCheckListener.onCheck(position, isChecked);
                }
            }
        });
        return convertView;
    }

    private class viewHolder {
        CheckBox mCbCheck;
        TextView mTvItemName;
        TextView mTvStockNo;
        TextView mTvPdQty;
        TextView mTvDiffQty;
    }
}
