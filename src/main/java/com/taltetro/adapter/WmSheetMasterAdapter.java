/*
 * Binds a list of sheet headers to list rows. Each row shows the sheet number, total quantity,
 * warehouse, operator, creation time, approval state, and either a memo block or an address and
 * phone block. setMO chooses between the receiving-warehouse and the sending-warehouse label.
 * Sheets whose number starts with "YH" never show address or phone. They show the memo from other1
 * only when ProductFunction.YHMOBillMemoEnable() returns true and other1 is non-empty. Every other
 * sheet shows address and phone and hides the memo.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.commom.ProductFunction;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class WmSheetMasterAdapter extends BaseAdapter {

    private String TAG = "WmSheetMasterAdapter";

    private Context mContext;
    /**
     * Stored by reference. Null counts as empty, and getCount is the only method that checks for
     * it.
     */
    private List<t_pm_sheet_master> datas;
    /**
     * False by default, which gives the sending-warehouse label. A change shows only on rows bound
     * after it.
     */
    private boolean isMO = false;

    public WmSheetMasterAdapter(Context mContext){
        this.mContext = mContext;
    }

    public void setDatas(List<t_pm_sheet_master> datas){
        this.datas = datas;
    }

    public List<t_pm_sheet_master> getDatas() {
        return datas;
    }

    public void setMO(boolean isMO){
        this.isMO = isMO;
    }

    @Override
    public int getCount() {
        // getItem and getView index datas without a null check and rely on this count to keep
        // positions in range.
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        viewHolder holder = null;
        // Child views are looked up once per inflated row and cached in the holder stored in the
        // tag. Recycled rows skip the lookups.
        if (view==null){
            holder = new viewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_pm_sheet_master_item,null);
            holder.mTvSheetNo = view.findViewById(R.id.tv_sheet_no);
            holder.mTvQty = view.findViewById(R.id.tv_qty);
            holder.mTvApprove = view.findViewById(R.id.tv_approve);
            holder.mTvSendBranch = view.findViewById(R.id.tv_send_branch);
            holder.mTvOperId = view.findViewById(R.id.tv_oper_id);
            holder.mTvOperDate = view.findViewById(R.id.tv_oper_date);
            holder.textViewAddress = view.findViewById(R.id.textViewAddress);
            holder.textViewTel = view.findViewById(R.id.textViewTel);
            holder.textViewMemo = view.findViewById(R.id.textViewMemo);
            holder.layout_addrtel = view.findViewById(R.id.layout_addrtel);
            holder.layout_memo = view.findViewById(R.id.layout_memo);
            view.setTag(holder);
        }else{
            holder = (viewHolder) view.getTag();
        }

        t_pm_sheet_master master = datas.get(position);
        holder.mTvSheetNo.setText(master.sheet_no);
        // The quantity, warehouse, operator and time each go into a fixed label prefix via
        // String.format.
        holder.mTvQty.setText(String.format("商品数量：%s",ExtFunc.formatDoubleValue(master.total_qty)));
        // The same branch_name is shown under either label; only the prefix changes with isMO.
        if(isMO){
            holder.mTvSendBranch.setText(String.format("收货仓库：%s",master.branch_name));
        }else{
            holder.mTvSendBranch.setText(String.format("发货仓库：%s",master.branch_name));
        }
        holder.mTvOperId.setText(String.format("操作员：%s",master.oper_id));
        holder.mTvOperDate.setText(String.format("制单时间：%s",master.oper_date));

        String approveFlag = master.approve_flag;
        // Only "0" and "1" map to approval labels. An empty or other flag leaves the view empty.
        holder.mTvApprove.setText("");
        if(!TextUtils.isEmpty(approveFlag)){
            if (approveFlag.equals("0")){
                holder.mTvApprove.setText("未审核");
            }else if(approveFlag.equals("1")){
                holder.mTvApprove.setText("已审核");
            }
        }

        // Three outcomes are possible. A "YH" sheet with the memo option on and a non-empty other1
        // shows only the memo. Any other "YH" sheet shows neither block. A sheet with any other
        // prefix shows only address and phone. Each branch sets both blocks' visibility, because
        // recycled rows keep their old state.
        if (master.sheet_no.startsWith("YH")){
            if(ProductFunction.YHMOBillMemoEnable() && !TextUtils.isEmpty(master.other1)){
                holder.layout_addrtel.setVisibility(View.GONE);
                holder.layout_memo.setVisibility(View.VISIBLE);
                holder.textViewMemo.setText(String.format("备注：%s",master.other1));
            }else{
                holder.layout_addrtel.setVisibility(View.GONE);
                holder.layout_memo.setVisibility(View.GONE);
            }
        }else{
            holder.layout_addrtel.setVisibility(View.VISIBLE);
            holder.layout_memo.setVisibility(View.GONE);
            // A null address prints the label with nothing after it. A null phone prints the label
            // followed by a run of spaces.
            holder.textViewAddress.setText(String.format("地址：%s",(master.supcust_addr != null ? master.supcust_addr : "")));
            holder.textViewTel.setText(String.format("电话：%s",(master.supcust_tel!=null ? master.supcust_tel:"                  ")));
        }

        return view;
    }

    /**
     * The two block containers are held as plain View, since only their visibility is changed.
     */
    private class viewHolder{
        TextView mTvSheetNo;
        TextView mTvQty;
        TextView mTvSendBranch;
        TextView mTvOperId;
        TextView mTvOperDate;
        TextView mTvApprove;
        TextView textViewAddress;
        TextView textViewTel;
        TextView textViewMemo;
        View layout_addrtel;
        View layout_memo;
    }

}
