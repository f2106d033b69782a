/*
 * Lists the payment methods for the current bill, with an empty pay_way marking a disabled group
 * header that is drawn from a fresh group cell. Each payment row shows an icon, the method name
 * and the amount already paid with that method on the current bill. That amount is read from the
 * database every time the row is drawn, so it reflects payments saved since the last refresh. The
 * amount view is shown only for positive totals.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.dao.DatabaseManager;
import com.taltetro.data.PaymentInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class PaymentListViewAdapter extends BaseAdapter {

    private class Holder {
        ImageView theImageView;
        TextView thePayWayTextView;
        TextView thePayedAmtTextView;
    }

    private Context                  mContext;
    private ArrayList<PaymentInfo>   mItems;

    public PaymentListViewAdapter(Context context, ArrayList<PaymentInfo> items){
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the PaymentInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        PaymentInfo paymentInfo = mItems.get(position);
        // An empty pay_way (in any case) marks a category header; pay_way must not be null.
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position) == -1) {
            // Header cells are inflated fresh on each call and never take the recycled
            // convertView.
            return LayoutInflater.from(mContext).inflate(R.layout.cell_listview_group, null);
        }

        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_payment_listview, null);
            holder = new Holder();
            holder.theImageView = (ImageView)convertView.findViewById(R.id.theImageView);
            holder.thePayWayTextView = (TextView)convertView.findViewById(R.id.thePayWayTextView);
            holder.thePayedAmtTextView = (TextView)convertView.findViewById(R.id.thePayedAmtTextView);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        PaymentInfo paymentInfo = mItems.get(position);
        if(paymentInfo.iconID != 0 ){
            holder.theImageView.setImageResource(paymentInfo.iconID);
        }else{
            // Without an icon the system lock drawable is set, so a recycled row never keeps the
            // previous row's icon.
            holder.theImageView.setImageResource(android.R.drawable.ic_lock_lock);
        }
        holder.thePayWayTextView.setText(paymentInfo.pay_name);

        double dPayedAmt;
        // For "SXP" the paid amount is the sum of the stored "SZF" and "SWX" totals; for example,
        // 10 and 5.5 show 15.5. Every other method queries its own pay_way.
        if(paymentInfo.pay_way.equalsIgnoreCase("SXP")) {
            double dPayedAmt1 = DatabaseManager.getTotalPayAmount(BillNoUtil.getCurrentBillNo(), "SZF");
            double dPayedAmt2 = DatabaseManager.getTotalPayAmount(BillNoUtil.getCurrentBillNo(), "SWX");
            dPayedAmt = dPayedAmt1 + dPayedAmt2;
        }else{
            dPayedAmt = DatabaseManager.getTotalPayAmount(BillNoUtil.getCurrentBillNo(), paymentInfo.pay_way);
        }

        // Double.compare(0, x) < 0 holds when x is greater than 0, so a zero or negative total
        // hides the amount.
        if(Double.compare(0, dPayedAmt) < 0) {
            holder.thePayedAmtTextView.setVisibility(View.VISIBLE);
            holder.thePayedAmtTextView.setText(ExtFunc.formatDoubleValueEx(dPayedAmt));
        }else{
            // INVISIBLE rather than GONE keeps the view's space, so rows with and without an
            // amount keep the same layout.
            holder.thePayedAmtTextView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
