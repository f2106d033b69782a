package com.taltetro.frags.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.data.FunctionItem;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * Function tiles of the home grid and of each category on the "更多" screen: the item's image
 * above its name. Tapping is handled by the grid's own click listener.
 */
public class HomePageGridViewAdapter extends BaseAdapter {
    private List<FunctionItem> mFunctionItems;
    private Context mContext;
    /**
     * Tile height in pixels; 0 keeps the height the cell layout gives.
     */
    private int mItemHeight;

    /**
     * The list is shared, not copied, so callers refill it in place and call
     * notifyDataSetChanged.
     */
    public HomePageGridViewAdapter(Context context, List<FunctionItem> items) {
        this(context, items, 0);
    }

    public HomePageGridViewAdapter(Context context, List<FunctionItem> items, int itemHeight) {
        mContext = context;
        mFunctionItems = items;
        mItemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return mFunctionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mFunctionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cell_home_edit_gridview, viewGroup, false);
            holder = new ViewHolder();
            holder.theImageView = view.findViewById(R.id.theImageView);
            holder.theTextView = view.findViewById(R.id.theTextView);
            // The add/remove button of the cell is used by the edit screen only.
            view.findViewById(R.id.theActionImageView).setVisibility(View.GONE);
            view.setTag(holder);
            if (mItemHeight > 0) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FunctionItem item = mFunctionItems.get(i);
        holder.theImageView.setImageResource(item.imageId);
        holder.theTextView.setText(item.itemName);
        return view;
    }

    static class ViewHolder {
        ImageView theImageView;
        TextView theTextView;
    }
}
