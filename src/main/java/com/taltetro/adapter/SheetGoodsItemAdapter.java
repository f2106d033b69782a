/*
 * Binds sheet goods entries to rows that show name (with size), item number, sale price and unit.
 * The caller hands in the list with setDatas, and getView formats each entry. The row layout also
 * holds add and subtract icons and a count view, but this adapter hides both icons and leaves the
 * count unset, so rows here are display-only.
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

import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class SheetGoodsItemAdapter extends BaseAdapter {
    private Context mContext;
    private String TAG = "SheetGoodsItemAdapter";
    private List<SheetGoodItemInfo> datas;

    public SheetGoodsItemAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<SheetGoodItemInfo> datas) {
        this.datas = datas;
    }

    public List<SheetGoodItemInfo> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not called before setDatas.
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
        viewHolder vh;
        if (view == null) {
            vh = new viewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_goods_item, null);

            vh.mTvItemName = view.findViewById(R.id.tv_item_name);
            vh.mTvItemNo = view.findViewById(R.id.tv_item_no);
            vh.mTvSalePrice = view.findViewById(R.id.tv_sale_price);
            vh.mTvUnit = view.findViewById(R.id.tv_unit);

            vh.mIvSub = view.findViewById(R.id.iv_sub);
            vh.mTvNum = view.findViewById(R.id.tv_num);
            vh.mIvAdd = view.findViewById(R.id.iv_add);

            view.setTag(vh);
        } else {
            vh = (viewHolder) view.getTag();
        }

        SheetGoodItemInfo currentItem = datas.get(i);
        // A blank size leaves just the trimmed name, and a size is appended in parentheses: name "
        // Milk " with size "1L" becomes "Milk(1L)".
        if (TextUtils.isEmpty(currentItem.item_size)) {
            vh.mTvItemName.setText(currentItem.item_name == null ? "未获取到商品名称" : currentItem.item_name.trim());
        } else {
            // A null name is replaced by a fixed placeholder text, and the size is then left out
            // as well.
            vh.mTvItemName.setText(currentItem.item_name == null ? "未获取到商品名称" : currentItem.item_name.trim() + "(" + currentItem.item_size.trim() + ")");
        }
        vh.mTvItemNo.setText(currentItem.item_no);
        vh.mTvSalePrice.setText(ExtFunc.formatDoubleValue(currentItem.sale_price));
        // The unit is shown as "/" plus unit_no only when it is not blank; otherwise the text is
        // cleared so a recycled row does not keep the previous item's unit.
        if (currentItem.unit_no != null && !TextUtils.isEmpty(currentItem.unit_no.trim()))
            vh.mTvUnit.setText("/" + currentItem.unit_no);
        else
            vh.mTvUnit.setText("");

        // Both icons are hidden on every bind, so no row in this list offers quantity buttons.
        vh.mIvSub.setVisibility(View.INVISIBLE);
        vh.mIvAdd.setVisibility(View.INVISIBLE);


        return view;
    }

    private class viewHolder {
        TextView mTvItemName;
        TextView mTvItemNo;
        TextView mTvSalePrice;
        TextView mTvUnit;
        ImageView mIvSub;
        TextView mTvNum;
        ImageView mIvAdd;
    }
}
