/*
 * Lists stock-count batches, each row showing batch number, approval state, range, warehouse,
 * counted category, brand or counter, and memo. Rows come from setDatas and are only displayed;
 * there are no callbacks. The category/brand/counter line appears only when check_cls is non-empty
 * and oper_range is "2", "3" or "4".
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.t_im_check_init;
import com.taltetro.data.t_im_check_master;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * 获取盘点批号
 */
public class PdSheetNoMasterAdapter extends BaseAdapter {

    private String TAG = "PdSheetNoMasterAdapter";

    private Context mContext;
    private List<t_im_check_master> datas;

    /**
     * 构造函数初始化适配器
     *
     * @param context 上下文
     */
    public PdSheetNoMasterAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Holds the caller's list reference; the list redraws only after the caller notifies the
     * adapter.
     */
    public void setDatas(List<t_im_check_master> datas) {
        this.datas = datas;
    }

    public List<t_im_check_master> getDatas() {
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
        // The id is the position and changes as rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        //如果可复用的的view为空则创建否则直接使用
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_pd_sheet_no_master_item, null);
            holder.mTvSheetNo = convertView.findViewById(R.id.tv_sheet_no);
            holder.mTvApprove = convertView.findViewById(R.id.tv_approve);
            holder.mTvRange = convertView.findViewById(R.id.tv_range);
            holder.mTvBranch = convertView.findViewById(R.id.tv_branch);
            holder.mTvBrand = convertView.findViewById(R.id.tv_brand);
            holder.mTvMemo = convertView.findViewById(R.id.tv_memo);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        t_im_check_init item = datas.get(position);

        // Values here are printed untrimmed, unlike in PdSheetMasterAdapter.
        holder.mTvSheetNo.setText(String.format("盘点批号：%s", item.sheet_no));

        // approve_flag must be non-null, and any value other than "1" shows the unapproved text.
        if (item.approve_flag.equals("1")) { // 0-未审核,1-已审核
            holder.mTvApprove.setText("已审核");
        } else {
            holder.mTvApprove.setText("未审核");
        }

        // A null oper_range_name or branch_name would be joined in as the text "null".
        holder.mTvRange.setText("范围：" + item.oper_range_name);
        holder.mTvBranch.setText("仓库：" + item.branch_name);


        // Every branch sets visibility explicitly, so a recycled row never keeps the previous
        // row's visibility.
        if (!TextUtils.isEmpty(item.check_cls)) {
            // oper_range must be non-null here. For example, "3" with check_cls "B1" and no name
            // shows "品牌：B1".
            if (item.oper_range.equals("2")) { // 类别
                holder.mTvBrand.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.check_cls_name)) {
                    holder.mTvBrand.setText(String.format("类别：[%s]%s", item.check_cls.trim(), item.check_cls_name));
                } else {
                    holder.mTvBrand.setText(String.format("类别：%s", item.check_cls.trim()));
                }
            } else if (item.oper_range.equals("3")) { // 品牌
                holder.mTvBrand.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.check_cls_name)) {
                    holder.mTvBrand.setText(String.format("品牌：[%s]%s", item.check_cls.trim(), item.check_cls_name));
                } else {
                    holder.mTvBrand.setText(String.format("品牌：%s", item.check_cls.trim()));
                }
            } else if (item.oper_range.equals("4")) { // 柜台
                holder.mTvBrand.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.check_cls_name)) {
                    holder.mTvBrand.setText(String.format("柜台：[%s]%s", item.check_cls.trim(), item.check_cls_name));
                } else {
                    holder.mTvBrand.setText(String.format("柜台：%s", item.check_cls.trim()));
                }
            } else {
                // Any other range hides the line even though check_cls is set.
                holder.mTvBrand.setVisibility(View.GONE);
            }
        } else {
            holder.mTvBrand.setVisibility(View.GONE);
        }

        // The memo is appended as it is, so a null memo reads "备注：null".
        holder.mTvMemo.setText("备注：" + item.memo);

        return convertView;
    }

    /**
     * Cached in the tag, so the views are looked up once per inflated row.
     */
    private class viewHolder {
        TextView mTvSheetNo;
        TextView mTvApprove;
        TextView mTvRange;
        TextView mTvBranch;
        TextView mTvBrand;
        TextView mTvMemo;
    }
}
