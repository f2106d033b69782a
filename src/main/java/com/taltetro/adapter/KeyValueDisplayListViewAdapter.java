/*
 * Shows a list of key/value string pairs as two-column rows, where a pair with an empty key
 * becomes a disabled group separator row. Text sizes, row height and value alignment come from the
 * setters but are applied only when a row layout is first inflated. They must therefore be set
 * before the list draws its rows, since reused rows keep what they were built with. getView trims
 * both strings and shows null as empty text.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class KeyValueDisplayListViewAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Held by reference as given; getCount reads its size directly.
     */
    private ArrayList<Pair<String, String>> mItems;                         //对象列表
    private int mKeyTextSize = 17;                                          //Key文本大小
    private int mValueTextSize = 17;                                        //Value文本大小
    /**
     * Row height in dp; it is converted to pixels by ExtFunc.dip2px when a row is built.
     */
    private int mRowHeight = 50;                                            //行高度
    private int mValueTextAlignment = View.TEXT_ALIGNMENT_TEXT_END;         //文档对齐方式

    public KeyValueDisplayListViewAdapter(Context context, ArrayList<Pair<String, String>> items)
    {
        mContext = context;
        mItems = items;
    }

    public void setKeyTextSize(int size)
    {
        mKeyTextSize = size;
    }

    public void setValueTextSize(int size)
    {
        mValueTextSize = size;
    }

    public void setRowHeight(int height)
    {
        mRowHeight = height;
    }

    public void setValueTextAlignment(int alignment)
    {
        mValueTextAlignment = alignment;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // An empty key marks a group separator, reported as view type -1; every other pair is type
        // 0.
        return mItems.get(position).first.isEmpty() ? -1 : 0;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Out-of-range positions, and any position while the list is null or empty, report
        // disabled instead of reading the list.
        boolean bApply = mItems != null && mItems.size() > 0 && position < mItems.size();
        // Separator rows are disabled so they cannot be selected or clicked.
        return bApply ? !mItems.get(position).first.isEmpty() : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Separators get a fresh cell_listview_group layout on each call and carry no text or
        // holder, so the key/value binding below is skipped for them.
        if (getItemViewType(position) == -1)
            return LayoutInflater.from(mContext).inflate(R.layout.cell_listview_group, null);

        Holder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_key_value_display, null);

            holder = new Holder();
            holder.theKeyTextView = convertView.findViewById(R.id.theKeyTextView);
            holder.theValueTextView = convertView.findViewById(R.id.theValueTextView);
            convertView.setTag(holder);

            // Height, text sizes in sp and value alignment are set only here, on first inflation,
            // from the field values current at that moment.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ExtFunc.dip2px(mContext, mRowHeight)));
            holder.theKeyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mKeyTextSize);
            holder.theValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mValueTextSize);
            holder.theValueTextView.setTextAlignment(mValueTextAlignment);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        Pair<String, String> pair = mItems.get(position);
        holder.theKeyTextView.setText(pair.first == null ? "" : pair.first.trim());
        holder.theValueTextView.setText(pair.second == null ? "" : pair.second.trim());

        return convertView;
    }

    class Holder
    {
        TextView theKeyTextView;
        TextView theValueTextView;
    }
}
