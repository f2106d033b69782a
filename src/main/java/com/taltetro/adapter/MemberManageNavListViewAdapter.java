/*
 * Builds a navigation list from NavigationItem entries. An entry whose ID is -1 is a group header
 * drawn from cell_listview_group and disabled for clicks; every other entry shows an icon and a
 * name. Non-header rows reuse a Holder cached as the tag, while header rows are inflated fresh on
 * each call.
 */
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

import java.util.ArrayList;

public class MemberManageNavListViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NavigationItem> mItems;

    public MemberManageNavListViewAdapter(Context context, ArrayList<NavigationItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the NavigationItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's ID doubles as the view type, which is how getView and isEnabled tell -1
        // headers apart.
        return mItems.get(position).getID();
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).getID() == -1 ? false : true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == -1)
        {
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

        NavigationItem item = mItems.get(position);
        // A resource ID of 0 skips setImageResource, which leaves the image view as it was.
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
