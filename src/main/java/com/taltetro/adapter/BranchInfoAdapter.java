/*
 * Supplies a picker list with one row per BranchInfo, taken from a list that setDatas installs and
 * that stays owned by the caller. getCount treats a list that was never set as empty, but getItem
 * and getView index it directly, so they may only run after setDatas. Each row view keeps its two
 * text views in a holder stored in its tag, so a recycled row is refilled without searching its
 * children again.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.BranchInfo;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * Branch rows for the branch picker: the branch number as key, the name as value.
 */
public class BranchInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<BranchInfo> datas;

    public BranchInfoAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference; positions of the picker's clicks refer to it.
     */
    public void setDatas(List<BranchInfo> datas) {
        this.datas = datas;
    }

    public List<BranchInfo> getDatas() {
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
        // The id is the position itself, so an id follows list order and changes whenever the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its holder is built once.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_key_value_display, null);
            holder.mTvBranchNo = convertView.findViewById(R.id.theKeyTextView);
            holder.mTvBranchName = convertView.findViewById(R.id.theValueTextView);
            convertView.setTag(holder);
        } else {
            // The tag was set when this view was first inflated above, so the cast holds for every
            // row this adapter made.
            holder = (viewHolder) convertView.getTag();
        }

        BranchInfo data = datas.get(position);
        holder.mTvBranchNo.setText(data.branch_no);
        holder.mTvBranchName.setText(data.branch_name);
        return convertView;
    }

    private class viewHolder {
        TextView mTvBranchNo;
        TextView mTvBranchName;
    }
}
