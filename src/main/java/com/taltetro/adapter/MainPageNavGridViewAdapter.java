/*
 * Feeds the main page grid from a NavigationItem list fixed at construction and kept by reference,
 * one tile per item. Tiles are inflated against the grid without being attached to it, so the cell
 * layout's own sizing applies, and each tile keeps a Holder in its tag so recycled tiles skip the
 * view lookups. getView sets the name on every call but sets the icon only for items that have
 * one.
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

import java.util.List;

/**
 * Function tiles of the main page grid: the item's icon above its name.
 */
public class MainPageNavGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<NavigationItem> mItems;

    /**
     * items must not be null; grid positions index it directly.
     */
    public MainPageNavGridViewAdapter(Context context, List<NavigationItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // Grid positions map one to one onto list indexes, so the count is the list size.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the cell's layout params take effect
            // while the grid attaches the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_home_edit_gridview, parent, false);
            holder = new Holder();
            holder.theImageView = convertView.findViewById(R.id.theImageView);
            holder.theTextView = convertView.findViewById(R.id.theTextView);
            // The tile's add/remove button belongs to the home page editor only.
            convertView.findViewById(R.id.theActionImageView).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            // Only tiles inflated above carry a Holder tag, so the cast holds for every recycled
            // tile.
            holder = (Holder) convertView.getTag();
        }

        NavigationItem item = mItems.get(position);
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
