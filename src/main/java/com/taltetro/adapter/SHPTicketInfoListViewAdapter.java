/*
 * Shows a list of gift tickets, each row with its ticket number, face value and validity range,
 * and highlights the row the caller marks as selected. setCurrentSelectIndex only stores the
 * index; getView compares each position against it when the row is drawn, so the highlight moves
 * once the list redraws its rows. Rows are inflated once and reused through a Holder kept in the
 * view's tag.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.VipGiftInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class SHPTicketInfoListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VipGiftInfo> tickets;
    /**
     * -1 matches no position, so nothing is highlighted until an index is set.
     */
    private int currentSelectIndex = -1;

    public SHPTicketInfoListViewAdapter(Context context, ArrayList<VipGiftInfo> tickets) {
        this.context = context;
        this.tickets = tickets;

    }

    public void setCurrentSelectIndex(int currentSelectIndex){
        this.currentSelectIndex = currentSelectIndex;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder {
        TextView theTicketNoTextView, theFaceTextView, theValidDateTextView;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_vip_gift_info, null);
            holder = new Holder();
            holder.theTicketNoTextView = (TextView) convertView.findViewById(R.id.theTicketNoTextView);
            holder.theFaceTextView = (TextView) convertView.findViewById(R.id.theFaceTextView);
            holder.theValidDateTextView = (TextView) convertView.findViewById(R.id.theValidDateTextView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        VipGiftInfo info = tickets.get(position);
        // The ticket number is trimmed before being placed after its label.
        holder.theTicketNoTextView.setText(String.format("劵　号：%s", info.gift_no.trim()));
        holder.theFaceTextView.setText(String.format("￥%s", ExtFunc.formatDoubleValue(info.gift_money)));
        holder.theValidDateTextView.setText("有效期：" + info.begin_date + " ~ " + info.end_date);
        // Both branches set the background because a recycled row may carry the highlight from a
        // different position.
        if(position == currentSelectIndex){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryLight));
        }else {
            // 0xffffff has a zero alpha byte, so the colour is fully transparent and the list
            // background shows through.
            convertView.setBackgroundColor(0xffffff);
        }
        return convertView;
    }
}
