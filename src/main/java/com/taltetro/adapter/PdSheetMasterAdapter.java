/*
 * Shows stock-count sheet headers as list rows: sheet number, batch number, operator, range,
 * warehouse and, when set, the counted category, brand or counter. The caller hands in rows with
 * setDatas; the adapter only displays them and has no listeners. The last line is built from
 * check_cls, oper_range and check_cls_name, and it is hidden when check_cls is empty or the
 * literal text "null".
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.t_im_check_master;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * 盘点查看单据
 */
public class PdSheetMasterAdapter extends BaseAdapter {

    private String TAG = "PdSheetMasterAdapter";

    private Context mContext;
    private List<t_im_check_master> datas;

    /**
     * 构造函数初始化适配器
     *
     * @param context 上下文
     */
    public PdSheetMasterAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list reference; callers notify the adapter to redraw.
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
        // The position serves as the id, so ids are not stable.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        //如果可复用的的view为空则创建否则直接使用
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_pd_sheet_master_item, null);
            holder.mTvSheetNo = convertView.findViewById(R.id.tv_sheet_no);
            holder.mTvBatchNumber = convertView.findViewById(R.id.tv_batch_number);
            holder.mTvOperId = convertView.findViewById(R.id.tv_oper_id);
            holder.mTvRange = convertView.findViewById(R.id.tv_range);
            holder.mTvBranch = convertView.findViewById(R.id.tv_branch);
            holder.mTvBrand = convertView.findViewById(R.id.tv_brand);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        t_im_check_master item = datas.get(position);

        // sheet_no, check_no, oper_id, branch_no and branch_name are trimmed with no null check,
        // so every row needs them set. oper_range_name is printed as it is.
        holder.mTvSheetNo.setText(String.format("单号：%s", item.sheet_no.trim()));
        holder.mTvBatchNumber.setText(String.format("批号：%s", item.check_no.trim()));
        holder.mTvOperId.setText(String.format("操作员：%s", item.oper_id.trim()));
        holder.mTvRange.setText(String.format("范围：%s", item.oper_range_name));
        // The warehouse reads "[code]name"; for example, branch_no "01" and branch_name "Main"
        // give "仓库：[01]Main".
        holder.mTvBranch.setText("仓库：[" + item.branch_no.trim() + "]" + item.branch_name.trim());

        String check_cls = item.check_cls;
        // Cleared first so that a recycled row whose oper_range is not "2", "3" or "4" shows empty
        // text instead of the previous row's label.
        holder.mTvBrand.setText("");
        // An empty check_cls or the literal text "null" hides the line. Otherwise oper_range must
        // be non-null, since equals is called on it.
        if (TextUtils.isEmpty(check_cls)) {
            holder.mTvBrand.setVisibility(View.GONE);
        } else if (!check_cls.equals("null")) {
            // With a name present the code is bracketed; for example, check_cls " 05 " with name
            // "Drinks" gives "类别：[05]Drinks". Without a name only the trimmed code is shown.
            if (item.oper_range.equals("2")) { // 类别
                if (!TextUtils.isEmpty(item.check_cls_name)) {
                    holder.mTvBrand.setText(String.format("类别：[%s]%s", check_cls.trim(), item.check_cls_name));
                } else {
                    holder.mTvBrand.setText(String.format("类别：%s", check_cls.trim()));
                }
            } else if (item.oper_range.equals("3")) { // 品牌
                if (!TextUtils.isEmpty(item.check_cls_name)) {
                    holder.mTvBrand.setText(String.format("品牌：[%s]%s", check_cls.trim(), item.check_cls_name));
                } else {
                    holder.mTvBrand.setText(String.format("品牌：%s", check_cls.trim()));
                }
            } else if (item.oper_range.equals("4")) { // 柜台
                if (!TextUtils.isEmpty(item.check_cls_name)) {
                    holder.mTvBrand.setText(String.format("柜台：[%s]%s", check_cls.trim(), item.check_cls_name));
                } else {
                    holder.mTvBrand.setText(String.format("柜台：%s", check_cls.trim()));
                }
            }
            // Shown for any check_cls that gets past the checks above, even when oper_range
            // matched no branch and the text stays empty.
            holder.mTvBrand.setVisibility(View.VISIBLE);
        } else {
            holder.mTvBrand.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Attached as the row view's tag to avoid repeated view lookups when the row is reused.
     */
    private class viewHolder {
        TextView mTvSheetNo;
        TextView mTvBatchNumber;
        TextView mTvOperId;
        TextView mTvRange;
        TextView mTvBranch;
        TextView mTvBrand;
    }
}
