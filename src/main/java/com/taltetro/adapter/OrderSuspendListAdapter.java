/*
 * Shows suspended receipt numbers in a grid and highlights the one at mPosition in light green,
 * with every other cell transparent. setDatas and setPosition only store values, so the caller
 * must refresh the adapter for changes to appear. getPosition clamps the stored index to the
 * current list size.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.mobilepos.R;

import java.util.List;

public class OrderSuspendListAdapter extends BaseAdapter {
	private String TAG = "OrderSuspendListAdapter";
	private List<String> datas;// 小票号数组
	private Context mContext;
	/**
	 * Starts at 0, so the first receipt is highlighted until setPosition changes it.
	 */
	private int mPosition = 0;	//选中状态

	public OrderSuspendListAdapter(Context context) {
		this.mContext = context;
	}
	
	public List<String> getDatas() {
		return datas;
	}
	
	public void setDatas(List<String> datas) {
		this.datas = datas;
	}
	
	public void setPosition(int position) {
		mPosition = position;
	}
	
	public int getPosition() {
		// Clamps to the last index: with 3 receipts and mPosition 5 this returns 2, and with no
		// data it returns -1.
		return mPosition < getCount() ? mPosition : getCount() - 1;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.gv_ordersuspend_item, null);

			holder.mTvFlowNo = (TextView) convertView.findViewById(R.id.tv_flow_no);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.mTvFlowNo.setText(datas.get(position));
		// Both branches set the background, so a recycled cell loses any earlier highlight.
		if (mPosition == position) {
			holder.mTvFlowNo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_green));
		} else {
			holder.mTvFlowNo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
		}
		return convertView;
	}

	private class viewHolder {
		TextView mTvFlowNo;
	}
}
