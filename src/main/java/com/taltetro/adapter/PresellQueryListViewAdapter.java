/*
 * Lists presale query results, one row per item with a row number, item code, item name and sold
 * quantity. The list given to the constructor is held directly rather than copied, so getCount and
 * getView read its current contents. getView inflates the cell layout once per recycled row and
 * reuses the views cached in a Holder through the row's tag.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.PresellQueryModel;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class PresellQueryListViewAdapter extends BaseAdapter {

    private ArrayList<PresellQueryModel> models;
    Context context;


    public PresellQueryListViewAdapter(Context context, ArrayList<PresellQueryModel> models) {
        this.context = context;
        this.models = models;
    }


    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the four text views of one cell so findViewById runs only when a row is first
     * inflated.
     */
    class Holder {
        TextView textViewRow, textViewGoodCode, textViewGoodName, textViewGoodQty;
    }


    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_presell_query, null);
            holder = new Holder();
            holder.textViewRow = convertView.findViewById(R.id.textViewRow);
            holder.textViewGoodName = convertView.findViewById(R.id.textViewGoodName);
            holder.textViewGoodCode = convertView.findViewById(R.id.textViewGoodCode);
            holder.textViewGoodQty = convertView.findViewById(R.id.textViewGoodQty);
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }

        PresellQueryModel model = models.get(position);
        // One-based row number derived from the position, so position 0 shows 1.
        holder.textViewRow.setText(String.valueOf(position + 1));
        holder.textViewGoodCode.setText(model.item_no);
        holder.textViewGoodName.setText(model.item_name);
        // The quantity goes through the shared double formatter, while code and name are shown as
        // stored.
        holder.textViewGoodQty.setText(ExtFunc.formatDoubleValue(model.sale_qnty));

        return convertView;
    }
}
