/*
 * Feeds a menu of sheet kinds in which each NavigationItem's ID picks the row form: ID -1 marks a
 * group separator that is inflated fresh and cannot be clicked, and any other ID gets a title row
 * with an add icon. Tapping the add icon runs OnAddClickListener, which turns the row's list
 * position into a sheet type number and passes it to the OnSheetNewListener given at construction.
 * The sheet type comes from the fixed position table in onClick, so the order of the items handed
 * to setDatas must match that table.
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

public class SheetMenuAdapter extends BaseAdapter {
    private Context mContext;
    private String TAG = "SheetMenuAdapter";
    private List<NavigationItem> datas;
    private OnSheetNewListener mOnSheetNewListener;

    public SheetMenuAdapter(Context context, OnSheetNewListener listener) {
        mContext = context;
        mOnSheetNewListener = listener;
    }

    public void setDatas(List<NavigationItem> datas) {
        this.datas = datas;
    }

    public List<NavigationItem> getDatas() {
        return datas;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's ID serves directly as the view type, and the value -1 is what marks the group
        // separator rows.
        return datas.get(position).getID();
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows (ID -1) report as disabled, so the list view does not treat them as
        // clickable.
        return datas.get(position).getID() != -1;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) == -1) {
            // Separator rows are inflated fresh on each call, with no holder and no recycling.
            return LayoutInflater.from(mContext).inflate(R.layout.cell_listview_group, null);
        }
        viewHolder vh;
        if (view == null) {
            vh = new viewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_menu_item, null);

            vh.mTvTitle = view.findViewById(R.id.tv_title);
            vh.mIvAdd = view.findViewById(R.id.iv_add);

            view.setTag(vh);
        } else {
            vh = (viewHolder) view.getTag();
        }

        // The listener is replaced on each bind because a recycled row may have shown another
        // position before.
        vh.mIvAdd.setOnClickListener(new OnAddClickListener(i));

        NavigationItem currentItem = datas.get(i);
        vh.mTvTitle.setText(currentItem.getName());
        return view;
    }

    private class viewHolder {
        TextView mTvTitle;
        ImageView mIvAdd;
    }

    class OnAddClickListener implements View.OnClickListener {
        /**
         * The list position captured at bind time, not a NavigationItem ID.
         */
        int index;

        public OnAddClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            // With no listener registered, taps on the add icon do nothing.
            if (mOnSheetNewListener != null) {
                int sheetType = 0;
                // Positions skip 3 and 7, which keep sheetType 0; for example, position 8 maps to
                // sheet type 7 and position 9 to 8.
                switch (index) {
                    case 0:
                        sheetType = 1;
                        break;
                    case 1:
                        sheetType = 2;
                        break;
                    case 2:
                        sheetType = 3;
                        break;
                    case 4:
                        sheetType = 4;
                        break;
                    case 5:
                        sheetType = 5;
                        break;
                    case 6:
                        sheetType = 6;
                        break;
                    case 8:
                        sheetType = 7;
                        break;
                    case 9:
                        sheetType = 8;
                        break;
                }
                mOnSheetNewListener.OnSheetNew(sheetType);
            }
        }
    }

    public interface OnSheetNewListener {
        void OnSheetNew(int sheetType);
    }
}
