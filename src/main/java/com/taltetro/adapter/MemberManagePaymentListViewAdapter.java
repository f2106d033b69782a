/*
 * Feeds a ListView with payment methods, where an entry with an empty pay_way acts as a
 * non-clickable group header and every other entry shows an icon and a name. getItemViewType marks
 * headers with -1. isEnabled applies the same test to block taps on them. getView returns a newly
 * inflated group cell for a header and reuses holder-tagged rows for the rest. The list passed to
 * the constructor is kept by reference and read on each call.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.data.PaymentInfo;
import com.taltetro.mobilepos.R;

import java.util.ArrayList;

public class MemberManagePaymentListViewAdapter extends BaseAdapter {

    /**
     * Caches the row's image and text views so a recycled row skips the findViewById lookups.
     */
    private class Holder {
        ImageView theImageView;
        TextView  theTextView;
    }

    private Context                  mContext;
    private ArrayList<PaymentInfo>   mItems;

    public MemberManagePaymentListViewAdapter(Context context, ArrayList<PaymentInfo> items){
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the PaymentInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        PaymentInfo paymentInfo = mItems.get(position);
        // An empty pay_way (in any case) marks a category header; pay_way must not be null here.
        if(paymentInfo.pay_way.equalsIgnoreCase("")) {
            return -1; //category
        } else {
            return 0;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        PaymentInfo paymentInfo = mItems.get(position);
        if(paymentInfo.pay_way.equalsIgnoreCase("")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position) == -1) {
            // Header cells are inflated anew on every call, and convertView is not reused for
            // them.
            return LayoutInflater.from(mContext).inflate(R.layout.cell_listview_group, null);
        }

        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_member_manage_payment_listview, null);
            holder = new Holder();
            holder.theImageView = (ImageView)convertView.findViewById(R.id.theImageView);
            holder.theTextView = (TextView)convertView.findViewById(R.id.theTextView);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        PaymentInfo paymentInfo = mItems.get(position);
        // An iconID of 0 leaves the ImageView untouched, so a reused row keeps whatever icon it
        // last held.
        if(paymentInfo.iconID != 0 ){
            holder.theImageView.setImageResource(paymentInfo.iconID);
        }
        holder.theTextView.setText(paymentInfo.pay_name);

        return convertView;
    }
}
