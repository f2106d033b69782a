/*
 * Shows the goods lines of a stock-count sheet, each with name, unit, stock quantity, counted
 * quantity and add/subtract buttons. The caller fills the list with setDatas. Button presses are
 * not applied here; they go, with the row position, to the OnAddSubListener given at construction.
 * It uses the same row layout as PdSheetGoodsAdapter and hides the subtract button while the
 * counted quantity is zero.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.data.t_im_check_detail;
import com.taltetro.interfaces.OnAddSubListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

/**
 * 查看盘点单商品
 */
public class PdSheetDetailAdapter extends BaseAdapter {

    private String TAG = "PdSheetDetailAdapter";

    private Context mContext;
    private List<t_im_check_detail> datas;

    /**
     * May be null, in which case button presses are ignored.
     */
    private OnAddSubListener mOnAddSubListener;

    /**
     * 构造函数初始化适配器
     *
     * @param context 上下文
     */
    public PdSheetDetailAdapter(Context context, OnAddSubListener onAddSubListener) {
        this.mContext = context;
        this.mOnAddSubListener = onAddSubListener;
    }

    /**
     * Keeps the caller's list reference; the caller must notify the adapter after changing the
     * list.
     */
    public void setDatas(List<t_im_check_detail> datas) {
        this.datas = datas;
    }

    public List<t_im_check_detail> getDatas() {
        return datas;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        //如果可复用的的view为空则创建否则直接使用
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_pd_goods_item, null);
            holder.mTvItemNo = convertView.findViewById(R.id.tv_item_no);
            holder.mTvItemName = convertView.findViewById(R.id.tv_item_name);
            holder.mTvUnit = convertView.findViewById(R.id.tv_unit);
            holder.mTvStockQty = convertView.findViewById(R.id.tv_stock_qty);
            holder.mIvSub = convertView.findViewById(R.id.iv_sub);
            holder.mTvNum = convertView.findViewById(R.id.tv_num);
            holder.mIvAdd = convertView.findViewById(R.id.iv_add);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        t_im_check_detail item = datas.get(position);

        // With a size the name reads "name(size)", and both parts are trimmed; for example "Milk "
        // and "1L" give "Milk(1L)". item_name is trimmed without an emptiness check, so it must be
        // non-null.
        if (TextUtils.isEmpty(item.item_size)) {
            holder.mTvItemName.setText(item.item_name.trim());
        } else {
            holder.mTvItemName.setText(item.item_name.trim() + "(" + item.item_size.trim() + ")");
        }

        // A blank unit sets empty text explicitly so that a recycled row does not keep the
        // previous row's unit.
        if (!TextUtils.isEmpty(item.unit_no)) {
            holder.mTvUnit.setText(item.unit_no.trim());
        } else {
            holder.mTvUnit.setText("");
        }

        holder.mTvStockQty.setText(ExtFunc.formatDoubleValue(item.stock_qty));
        holder.mTvNum.setText(ExtFunc.formatDoubleValue(item.real_qty));

        // New click handlers are built on each bind, so the position they hold matches the row now
        // shown and not the row the recycled view held before.
        holder.mIvSub.setOnClickListener(new onAddOrSubClick(position));
        holder.mIvAdd.setOnClickListener(new onAddOrSubClick(position));


        holder.mIvAdd.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the quantity text does not shift
        // when the count drops to zero. The button comes back once real_qty is nonzero.
        if (item.real_qty == 0) {
            holder.mIvSub.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvSub.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds one row position and routes each click by the clicked view's id, so one class serves
     * both buttons.
     */
    class onAddOrSubClick implements View.OnClickListener {

        private int index;

        public onAddOrSubClick(int index) {
            this.index = index;
        }

        /**
         * 各种事件处理
         *
         * @param view 事件发生的View
         */
        @Override
        public void onClick(View view) {
            // Both branches pass 0 as the first argument and the stored row position as the
            // second; a view with any other id does nothing.
            switch (view.getId()) {
                case R.id.iv_add:
                    if (mOnAddSubListener != null) {
                        mOnAddSubListener.add(0, index);
                    }
                    break;
                case R.id.iv_sub:
                    if (mOnAddSubListener != null) {
                        mOnAddSubListener.sub(0, index);
                    }
                    break;
            }
        }
    }

    /**
     * Cached in the row view's tag, so findViewById runs only when a row is first inflated.
     */
    private class viewHolder {
        TextView mTvItemNo;
        TextView mTvItemName;
        TextView mTvUnit;
        TextView mTvStockQty;
        ImageView mIvSub;
        TextView mTvNum;
        ImageView mIvAdd;
    }
}
