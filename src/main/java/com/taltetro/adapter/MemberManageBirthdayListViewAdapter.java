/*
 * Binds MemberInfo records to rows of cell_member_birthdate_info. Each row shows the member's card
 * id, name, mobile, birthday, card type and status, plus two numeric balances formatted through
 * ExtFunc.formatDoubleValue. Rows are reused through a Holder kept as the view's tag, so
 * findViewById runs only when a row is first inflated. The member list is held by reference, so
 * changes to it show once the list view asks the adapter for its rows again.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.MemberInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class MemberManageBirthdayListViewAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held by reference; getCount reads its size, so it must not be null.
     */
    private ArrayList<MemberInfo> memberInfos;

    public MemberManageBirthdayListViewAdapter(Context context, ArrayList<MemberInfo> memberInfos)
    {
        this.context = context;
        this.memberInfos = memberInfos;
    }

    @Override
    public int getCount()
    {
        return memberInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return memberInfos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The lint warning is suppressed because rows are inflated below with a null parent.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;

        // A row is inflated and its views are looked up only when no row is passed in to reuse; a
        // reused row returns its cached holder from the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_member_birthdate_info, null);
            holder = new Holder();

            holder.textViewCardId = convertView.findViewById(R.id.textViewCardId);
            holder.textViewVipName = convertView.findViewById(R.id.textViewVipName);
            holder.textViewMobile = convertView.findViewById(R.id.textViewMobile);
            holder.textViewBirthday = convertView.findViewById(R.id.textViewBirthday);
            holder.textViewCardType = convertView.findViewById(R.id.textViewCardType);
            holder.textViewCardStatus = convertView.findViewById(R.id.textViewCardStatus);
            holder.textViewVipAccnum = convertView.findViewById(R.id.textViewVipAccnum);
            holder.textViewResidualAmt = convertView.findViewById(R.id.textViewResidualAmt);

            // The three layout views are looked up and kept in the holder, but getView does not
            // change them.
            holder.layoutPointAndAmount = convertView.findViewById(R.id.layoutPointAndAmount);
            holder.layoutPoint = convertView.findViewById(R.id.layoutPoint);
            holder.layoutAmount = convertView.findViewById(R.id.layoutAmount);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // Each bind overwrites all eight text views, so a reused row keeps no text from the member
        // it showed before.
        MemberInfo memberInfo = memberInfos.get(position);
        holder.textViewCardId.setText(memberInfo.card_id);
        holder.textViewVipName.setText(memberInfo.vip_name);
        holder.textViewMobile.setText(memberInfo.mobile);
        holder.textViewBirthday.setText(memberInfo.birthday);
        holder.textViewCardType.setText(memberInfo.card_type);
        holder.textViewCardStatus.setText(memberInfo.card_status);
        // Only these two numeric fields go through ExtFunc.formatDoubleValue; the other fields are
        // set unchanged.
        holder.textViewVipAccnum.setText(ExtFunc.formatDoubleValue(memberInfo.vip_accnum));
        holder.textViewResidualAmt.setText(ExtFunc.formatDoubleValue(memberInfo.residual_amt));

        return convertView;
    }

    private class Holder
    {
        TextView textViewCardId;
        TextView textViewVipName;
        TextView textViewMobile;
        TextView textViewBirthday;
        TextView textViewCardType;
        TextView textViewCardStatus;
        TextView textViewVipAccnum;
        TextView textViewResidualAmt;

        View layoutPointAndAmount;
        View layoutPoint;
        View layoutAmount;
    }
}
