/*
 * Binds supplier records to rows with labelled fields: number, name, contact, sale way, settling
 * branch, settlement mode and checkout period. The caller hands in the list with setDatas, and
 * getView fills every label on each bind so recycled rows carry no stale text. Only the contact
 * field is treated as possibly missing, and the other fields are joined to their labels as they
 * are.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.SupcustInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class SupcustAdapter extends BaseAdapter {
    private Context mContext;
    private String TAG = "SupcustAdapter";
    private List<SupcustInfo> datas;

    public SupcustAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<SupcustInfo> datas) {
        this.datas = datas;
    }

    public List<SupcustInfo> getDatas() {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_supcust_item, null);

            vh.mTvSupcustNo = view.findViewById(R.id.tv_supcust_no);
            vh.mTvSupName = view.findViewById(R.id.tv_sup_name);
            vh.mTvSupMan = view.findViewById(R.id.tv_sup_man);
            vh.mTvSaleWay = view.findViewById(R.id.tv_sale_way);
            vh.mTvSettleBranch = view.findViewById(R.id.tv_settle_branch);
            vh.mCheckOutFlag = view.findViewById(R.id.tv_check_out_flag);
            vh.mCheckOutDay = view.findViewById(R.id.tv_check_out_day);

            view.setTag(vh);
        } else {
            vh = (viewHolder) view.getTag();
        }

        SupcustInfo currentItem = datas.get(i);
        // Plain string concatenation, so a null field shows up as the text "null" after its label.
        vh.mTvSupcustNo.setText("编号：" + currentItem.supcust_no);
        vh.mTvSupName.setText("名称：" + currentItem.sup_name);

        // The contact is shown only when it is non-empty and is not the literal text "null" in any
        // letter case; otherwise only the label is shown.
        if (!TextUtils.isEmpty(currentItem.sup_man)) {
            if (currentItem.sup_man.equalsIgnoreCase("null"))
                vh.mTvSupMan.setText("联系人：");
            else
                vh.mTvSupMan.setText("联系人：" + currentItem.sup_man);
        } else {
            vh.mTvSupMan.setText("联系人：");
        }
        vh.mTvSaleWay.setText("经营方式：" + currentItem.sale_way);
        vh.mTvSettleBranch.setText("结算机构：" + currentItem.settle_branch);
        vh.mCheckOutFlag.setText("结算方式：" + currentItem.check_out_flag);
        // The checkout period is numeric and is formatted through ExtFunc.formatDoubleValue before
        // being labelled.
        vh.mCheckOutDay.setText("结账周期：" + ExtFunc.formatDoubleValue(currentItem.check_out_day));

        return view;
    }

    private class viewHolder {
        TextView mTvSupcustNo;
        TextView mTvSupName;
        TextView mTvSupMan;
        TextView mTvSaleWay;
        TextView mTvSettleBranch;
        TextView mCheckOutFlag;
        TextView mCheckOutDay;
    }
}
