package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.data.NavigationItem;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * Menu rows of the query, report, stocktake and return menus. Items with ID -1 (blank menu
 * entries) are non-clickable spacer rows.
 */
public class InfoQueryMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<NavigationItem> datas;

    public InfoQueryMenuAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, so the caller fills it and calls notifyDataSetChanged.
     */
    public void setDatas(List<NavigationItem> datas) {
        this.datas = datas;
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
    public int getItemViewType(int position) {
        // Spacer rows are of the ignored type, so they are never recycled into menu rows.
        return datas.get(position).getID() == -1 ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return datas.get(position).getID() != -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE) {
            return LayoutInflater.from(mContext).inflate(R.layout.cell_listview_group, null);
        }

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_member_manage_nav_listview, null);
            holder = new Holder();
            holder.theImageView = convertView.findViewById(R.id.theImageView);
            holder.theTextView = convertView.findViewById(R.id.theTextView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        NavigationItem item = datas.get(position);
        // The menus built from string arrays carry no icon (0); the image view is left as it is
        // then.
        if (item.getResID() != 0) {
            holder.theImageView.setImageResource(item.getResID());
        }
        holder.theTextView.setText(item.getName());
        return convertView;
    }

    private class Holder {
        ImageView theImageView;
        TextView theTextView;
    }
}
