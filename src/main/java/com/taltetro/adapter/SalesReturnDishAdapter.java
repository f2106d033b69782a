/*
 * Shows the lines of a sale in a return form, with each row holding the dish name with its price,
 * the quantity still returnable and an editable return quantity. The adapter does not edit
 * quantities itself. A click on a row's return field is passed, along with the row position, to
 * the ActionBlock given at construction, and the caller then changes return_qty in the shared
 * SaleFlow list and redraws the rows. The list is used as passed and must not be null, since
 * getCount calls size on it directly.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.NumberInputFilter;

import java.util.ArrayList;

public class SalesReturnDishAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list object itself, so changes the caller makes to its entries show up at the
     * next redraw.
     */
    private ArrayList<SaleFlow> mSaleFlows;
    private ActionBlock mActionBlock;

    public SalesReturnDishAdapter(Context context, ArrayList<SaleFlow> items, ActionBlock actionBlock) {
        mContext = context;
        mSaleFlows = items;
        mActionBlock = actionBlock;
    }

    @Override
    public int getCount() {
        return mSaleFlows.size();
    }

    @Override
    public Object getItem(int position) {
        return mSaleFlows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_sales_return_listview, null);
            holder = new Holder();
            holder.theDishNameTextView = convertView.findViewById(R.id.theDishNameTextView);
            holder.theSaleQtyTextView = convertView.findViewById(R.id.theSaleQtyTextView);
            holder.theReturnQtyEditText = convertView.findViewById(R.id.theReturnQtyEditText);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SaleFlow saleFlow = mSaleFlows.get(position);
        // Writes the empty-string default back into the SaleFlow, so a null name stays replaced in
        // the caller's data afterwards.
        saleFlow.item_name = saleFlow.item_name == null ? "" : saleFlow.item_name;
        String itemName = saleFlow.item_name;
        String saleMoney = " ￥" + ExtFunc.formatDoubleValueEx(saleFlow.sale_price);
        SpannableString ss = new SpannableString(itemName + saleMoney);
        // Colours only the price suffix: for the name "Tea" the span runs from index 3 to the end
        // of "Tea ￥…", leaving the name in the default colour.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent)), itemName.length(), ss.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.theDishNameTextView.setText(ss);

        // The second column shows re_qty, the quantity still available to return, not the original
        // sale quantity.
        holder.theSaleQtyTextView.setText(ExtFunc.formatDoubleValue(saleFlow.re_qty));
        holder.theReturnQtyEditText.setText(ExtFunc.formatDoubleValue(saleFlow.return_qty));
        // A line with nothing left to return (re_qty of 0 or less) gets a disabled field, so it
        // cannot open the edit callback.
        if (saleFlow.re_qty > 0) {
            holder.theReturnQtyEditText.setEnabled(true);
        } else {
            holder.theReturnQtyEditText.setEnabled(false);
        }
        // The position is stored on the EditText because the listener reads it back at click time,
        // and a recycled row may have served another position before.
        holder.theReturnQtyEditText.setTag(position);
        holder.theReturnQtyEditText.setFilters(new InputFilter[]{new NumberInputFilter()});
        // The listener is set again on each bind so the click always reports this row's current
        // position to the caller.
        holder.theReturnQtyEditText.setOnClickListener(v -> mActionBlock.onReturnQtyEdit((EditText) v, (int) v.getTag()));
        return convertView;
    }

    class Holder {
        TextView theDishNameTextView;
        TextView theSaleQtyTextView;
        EditText theReturnQtyEditText;
    }

    /**
     * Callback the owner implements to handle editing the return quantity of the row at the given
     * position.
     */
    public interface ActionBlock {
        void onReturnQtyEdit(EditText view, int position);
    }
}
