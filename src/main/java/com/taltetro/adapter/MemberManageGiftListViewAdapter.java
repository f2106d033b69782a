/*
 * Lists VipGood gifts, showing each one's name, count, point value and a check box. The check box
 * state is stored back in the good's isChecked field. The caller registers an ActionBlock, which
 * is called after each check change. The list is held by reference, so the caller can read the
 * checked flags straight from the goods it passed in.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltetro.data.VipGood;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class MemberManageGiftListViewAdapter extends BaseAdapter {

    /**
     * Callback run after a row's check box changes, once the good's isChecked has been updated.
     */
    public interface ActionBlock {
        void onItemCheckChanged();
    }

    private ActionBlock mActionBlock;

    public void setActionBlock(ActionBlock actionBlock) {
        this.mActionBlock = actionBlock;
    }

    private Context mContext;
    /**
     * Held by reference; getCount reads its size, so it must not be null.
     */
    private ArrayList<VipGood> mGoods;

    public MemberManageGiftListViewAdapter(Context context, ArrayList<VipGood> goods) {
        mContext = context;
        mGoods = goods;
    }

    @Override
    public int getCount() {
        return mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_point_gift, null);

            holder = new Holder();
            holder.theGiftNameTextView = convertView.findViewById(R.id.theGiftNameTextView);
            holder.theGiftNumTextView = convertView.findViewById(R.id.theGiftNumTextView);
            holder.theGiftPointTextView = convertView.findViewById(R.id.theGiftPointTextView);
            holder.theCheckBox = convertView.findViewById(R.id.theCheckBox);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        VipGood good = mGoods.get(position);
        // When item_name is null the name shows vg_no alone; otherwise it reads like "Mug(G01)"
        // for item_name "Mug" and vg_no "G01".
        holder.theGiftNameTextView.setText(good.item_name == null ? good.vg_no : good.item_name + "(" + good.vg_no + ")");
        holder.theGiftNumTextView.setText(good.vg_num + "");
        holder.theGiftPointTextView.setText(ExtFunc.formatDoubleValue(good.vg_vip_num));
        // The old listener is removed before setChecked, so restoring a reused row's state cannot
        // fire the listener of the good it showed before and change that good's flag.
        holder.theCheckBox.setOnCheckedChangeListener(null);
        holder.theCheckBox.setChecked(good.isChecked);
        // The new listener writes to this position's good and then calls mActionBlock, which must
        // be set by then.
        holder.theCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            good.isChecked = isChecked;
            mActionBlock.onItemCheckChanged();
        });

        return convertView;
    }

    private class Holder {
        TextView theGiftNameTextView;
        TextView theGiftNumTextView;
        TextView theGiftPointTextView;
        CheckBox theCheckBox;
    }
}
