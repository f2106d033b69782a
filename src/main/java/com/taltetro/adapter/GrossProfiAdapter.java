/*
 * Shows per-branch gross profit results as rows of branch, date, sales, cost, profit and profit
 * rate. Data comes through setDatas and is treated as empty while null. getView reuses recycled
 * rows through the holder stored in the view tag and formats each numeric field with
 * ExtFunc.formatDoubleValue. The three money fields get the yuan sign, while the rate is shown
 * without any currency or percent symbol.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.BranchProfitQueryResponse;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class GrossProfiAdapter extends BaseAdapter {

  private String TAG = GrossProfiAdapter.class.getSimpleName();
  private Context mContext;
  private List<BranchProfitQueryResponse> datas;

  public GrossProfiAdapter(Context mContext) {
    this.mContext = mContext;
  }

  public void setDatas(List<BranchProfitQueryResponse> datas) {
    this.datas = datas;
  }

  public List<BranchProfitQueryResponse> getDatas() {
    return datas;
  }

  @Override
  public int getCount() {
    // Null data counts as zero rows, so the adapter can be attached before setDatas is called.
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
  public View getView(int position, View convertView, ViewGroup parent) {
    viewHolder holder;
    if (null == convertView) {
      holder = new viewHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_gross_profi_item, null);
      holder.mTvBranch = convertView.findViewById(R.id.tv_branch);//门店
      holder.mTvOperDate = convertView.findViewById(R.id.tv_oper_date);//日期
      holder.mTvSaleAmt = convertView.findViewById(R.id.tv_sale_amt);//销售额
      holder.mTvAvgCostAmt = convertView.findViewById(R.id.tv_avg_costamt);//成本
      holder.mTvAvgProfitAmt = convertView.findViewById(R.id.tv_avg_profitamt);//毛利
      holder.mTvAvgRate = convertView.findViewById(R.id.tv_avg_rate);//毛利率
      // The holder goes into the tag so recycled rows can skip the six findViewById lookups.
      convertView.setTag(holder);
    } else {
      holder = (viewHolder) convertView.getTag();
    }
    BranchProfitQueryResponse response = datas.get(position);
    // The branch name is followed by its number in parentheses; for example, name Central with
    // number 001 shows as Central(001).
    holder.mTvBranch.setText(response.branch_name + "(" + response.branch_no + ")");
    holder.mTvOperDate.setText(response.oper_date);
    holder.mTvSaleAmt.setText("￥" + ExtFunc.formatDoubleValue(response.sale_amt));
    holder.mTvAvgCostAmt.setText("￥" + ExtFunc.formatDoubleValue(response.avg_costamt));
    holder.mTvAvgProfitAmt.setText("￥" + ExtFunc.formatDoubleValue(response.avg_profitamt));
    // The rate is formatted on its own, so a value of 0.25 is shown however formatDoubleValue
    // renders it, with no ￥ or % added.
    holder.mTvAvgRate.setText(ExtFunc.formatDoubleValue(response.avg_rate));
    return convertView;
  }

  private class viewHolder {
    /**
     * 门店
     */
    TextView mTvBranch;
    /**
     * 日期
     */
    TextView mTvOperDate;
    /**
     * 销售额
     */
    TextView mTvSaleAmt;
    /**
     * 成本
     */
    TextView mTvAvgCostAmt;
    /**
     * 毛利
     */
    TextView mTvAvgProfitAmt;
    /**
     * 毛利率
     */
    TextView mTvAvgRate;

  }
}
