/*
 * Binds a list of sheet detail lines to list rows, one row per line. A row shows a one-based row
 * number, item code, the name with the size in parentheses when present, unit, quantity, price, a
 * subtotal computed here, and optionally stock. The caller hands over the list with setDatas and
 * turns the stock column on or off with setStockQtyShow. Neither setter redraws anything, so the
 * caller must refresh the list afterwards, for example with notifyDataSetChanged. Rows are
 * recycled, and each row caches its child views in a holder kept in the view's tag.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class WmSheetDetailAdapter extends BaseAdapter {

    private String TAG = "WmSheetDetailAdapter";

    private Context mContext;
    /**
     * Stored by reference, not copied, so later changes to the caller's list show up on the next
     * redraw. Null counts as an empty list.
     */
    private List<t_pm_sheet_detail> datas;
    /**
     * When false (the default), every row hides both the stock label and the stock value.
     */
    private boolean mbStockQtyShow=false;

    public WmSheetDetailAdapter(Context mContext){
        this.mContext = mContext;
    }

    public void setStockQtyShow(boolean bShow){
        this.mbStockQtyShow = bShow;
    }

    public void setDatas(List<t_pm_sheet_detail> datas){
        this.datas = datas;
    }

    public List<t_pm_sheet_detail> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        // This null guard is the only one. getItem and getView index datas directly, relying on
        // the list never asking for a position at or past this count.
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not identify a line across setDatas calls.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        viewHolder holder = null;
        // A fresh view is inflated and its children are looked up once. A recycled view reuses the
        // holder stored in its tag.
        if (view==null){
            holder = new viewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_detail_item,null);
            holder.tvRowId = view.findViewById(R.id.tvRowId);
            holder.mTvItemNo = view.findViewById(R.id.tv_item_no);
            holder.mTvQty = view.findViewById(R.id.tv_qty);
            holder.mTvPrice = view.findViewById(R.id.tv_price);
            holder.mTvSubMoney = view.findViewById(R.id.tv_sub_money);
            holder.mTvItemName = view.findViewById(R.id.tv_item_name);
            holder.mTvUnitNo = view.findViewById(R.id.tv_unit_no);
            holder.tv_stock_txt = view.findViewById(R.id.tv_stock_txt);
            holder.tv_stock_qty = view.findViewById(R.id.tv_stock_qty);
            view.setTag(holder);
        }else{
            holder = (viewHolder) view.getTag();
        }

        t_pm_sheet_detail item = datas.get(position);
        // The number is one-based, so position 0 shows "1".
        holder.tvRowId.setText(String.valueOf(position+1));
        holder.mTvItemNo.setText(item.item_no);
        // With a size, both parts are trimmed and joined as name(size). For example, name "Cola "
        // with size " 500ml" gives "Cola(500ml)".
        if(TextUtils.isEmpty(item.item_size)){
            holder.mTvItemName.setText(item.item_name.trim());
        }else{
            holder.mTvItemName.setText(item.item_name.trim()+"("+item.item_size.trim()+")");
        }
        if (!TextUtils.isEmpty(item.unit_no)){
            holder.mTvUnitNo.setText(item.unit_no.trim());
        }else{
            // The text is cleared explicitly because a recycled row would otherwise keep the
            // previous line's unit.
            holder.mTvUnitNo.setText("");
        }
        // The stock value is filled in even when the column is hidden. Lines whose stock is not
        // managed get a fixed label instead of a number.
        if (item.item_stock){
            holder.tv_stock_qty.setText(ExtFunc.formatDoubleValue(item.stock_qty));
        }else{
            holder.tv_stock_qty.setText("不管理库存");
        }

        holder.mTvQty.setText(ExtFunc.formatDoubleValue(item.real_qty));
        holder.mTvPrice.setText(ExtFunc.formatDoubleValueEx(item.valid_price));

        // The subtotal is computed from price and real quantity, not read from the line, then
        // passed to ExtFunc.round with 2. For example, 2.5 × 4 gives 10.0.
        double total = ExtFunc.round(item.valid_price * item.real_qty, 2);
        holder.mTvSubMoney.setText(ExtFunc.formatDoubleValueEx(total));

        // Both visibility states are set on every bind because a recycled row keeps whatever
        // visibility it had last.
        if (!mbStockQtyShow){
            holder.tv_stock_txt.setVisibility(View.GONE);
            holder.tv_stock_qty.setVisibility(View.GONE);
        }else{
            holder.tv_stock_txt.setVisibility(View.VISIBLE);
            holder.tv_stock_qty.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class viewHolder{
        TextView tvRowId;
        TextView mTvItemNo;
        TextView mTvQty;
        TextView mTvPrice;
        TextView mTvSubMoney;
        TextView mTvItemName;
        TextView mTvUnitNo;
        TextView tv_stock_txt;
        TextView tv_stock_qty;
    }

}
