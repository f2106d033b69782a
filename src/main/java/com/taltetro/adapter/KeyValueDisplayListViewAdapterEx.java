/*
 * Shows a list of Item key/value objects as two-column rows, where an empty key turns the row into
 * a disabled group separator. Text sizes, row height and value alignment are taken from the
 * setters only when a row layout is first inflated, so they must be set before rows are drawn.
 * getView trims both strings and shows null as empty text. Item implements Parcelable by writing
 * its key and then its value, and CREATOR rebuilds it by reading them back in that same order.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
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

public class KeyValueDisplayListViewAdapterEx extends BaseAdapter
{
    private Context mContext;
    /**
     * Held by reference as given; getCount reads its size directly.
     */
    private ArrayList<Item> mItems;                                         //对象列表
    private int mKeyTextSize = 17;                                          //Key文本大小
    private int mValueTextSize = 17;                                        //Value文本大小
    /**
     * Row height in dp; it is converted to pixels by ExtFunc.dip2px when a row is built.
     */
    private int mRowHeight = 50;                                            //行高度
    private int mValueTextAlignment = View.TEXT_ALIGNMENT_TEXT_END;         //文档对齐方式

    public KeyValueDisplayListViewAdapterEx(Context context, ArrayList<Item> items)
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
        // An empty key marks a group separator, reported as view type -1; every other item is type
        // 0.
        return mItems.get(position).key.isEmpty() ? -1 : 0;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Out-of-range positions, and any position while the list is null or empty, report
        // disabled; an in-range separator is also disabled.
        boolean bApply = mItems != null && mItems.size() > 0 && position < mItems.size();
        return bApply ? !mItems.get(position).key.isEmpty() : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Separators get a fresh cell_listview_group layout on each call, with no holder or text,
        // and skip the binding below.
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

            // Settings apply only on this first inflation; a reused row keeps the height, sizes
            // and alignment it was built with.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ExtFunc.dip2px(mContext, mRowHeight)));
            holder.theKeyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mKeyTextSize);
            holder.theValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mValueTextSize);
            holder.theValueTextView.setTextAlignment(mValueTextAlignment);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        Item item = mItems.get(position);
        // Both strings are trimmed, so " Total " shows as "Total"; a null field shows empty text.
        holder.theKeyTextView.setText(item.key == null ? "" : item.key.trim());
        holder.theValueTextView.setText(item.value == null ? "" : item.value.trim());

        return convertView;
    }

    class Holder
    {
        TextView theKeyTextView;
        TextView theValueTextView;
    }

    /**
     * A plain key/value pair that can be written to a Parcel and rebuilt from one.
     */
    public static class Item implements Parcelable
    {
        public String key;
        public String value;

        public Item(String key, String value)
        {
            this.key = key;
            this.value = value;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        /**
         * Leaves both key and value null.
         */
        public Item()
        {
        }

        /**
         * Reads key then value, mirroring writeToParcel.
         */
        protected Item(Parcel in)
        {
            this.key = in.readString();
            this.value = in.readString();
        }

        /**
         * Used by Android to rebuild an Item from a Parcel and to size arrays of Items.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>()
        {
            @Override
            public Item createFromParcel(Parcel source)
            {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size)
            {
                return new Item[size];
            }
        };
    }
}
