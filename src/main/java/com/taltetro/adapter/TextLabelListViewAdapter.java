/*
 * Shows each string of a list kept by reference as one row of the platform's simple_list_item_1
 * layout. A recycled row is reused as it is and only its text1 view is refilled; no holder is
 * kept, so that view is found by id on every call.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One line of text per row.
 */
public class TextLabelListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mItems;

    /**
     * items must not be null. The list is shared, so changes to it need notifyDataSetChanged.
     */
    public TextLabelListViewAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the layout's own sizing.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position));
        return convertView;
    }
}
