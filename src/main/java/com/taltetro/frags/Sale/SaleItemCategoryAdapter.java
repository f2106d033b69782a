package com.taltetro.frags.Sale;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.GoodClsInfo;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * Category column of the select-goods page. The selected category is highlighted.
 */
public class SaleItemCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodClsInfo> mCategories;
    /**
     * -1 means no category is selected, as it matches no row position.
     */
    private int mSelectedIndex = -1;

    /**
     * The list is shared, not copied, so callers refill it in place and call
     * notifyDataSetChanged.
     */
    public SaleItemCategoryAdapter(Context context, List<GoodClsInfo> categories) {
        mContext = context;
        mCategories = categories;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Only records the index; the highlight moves once the list redraws, e.g. after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_cls_item, null);
            holder = new ViewHolder();
            holder.mTvClsName = convertView.findViewById(R.id.tv_cls_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String type_name = mCategories.get(position).type_name;
        holder.mTvClsName.setText(TextUtils.isEmpty(type_name) ? "" : type_name);
        // Both branches set a background, so a recycled row drops an earlier highlight.
        if (mSelectedIndex == position) {
            convertView.setBackgroundResource(R.color.light_grey2);
        } else {
            convertView.setBackgroundResource(R.color.light_grey);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvClsName;
    }
}
