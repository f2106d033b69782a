/*
 * Shows a list of order bills, one row per OrderBillWeiXin, with its sheet number, orderer, phone,
 * dates, payment type and status, card id and address. The list starts null and is supplied
 * through setDatas. Until then getCount reports 0 and the list stays empty. setDatas only stores
 * the reference, so the caller must notify the adapter afterwards.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.OrderBillWeiXin;
import com.taltetro.mobilepos.R;

import java.util.List;

public class OrderBillWxAdapter extends BaseAdapter {
	private String TAG = "OrderBillWxAdapter";
	private List<OrderBillWeiXin> datas;
	private Context mContext;

	public OrderBillWxAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Returns the same list instance the adapter holds, so a caller's edits to it appear at the
	 * next refresh.
	 */
	public List<OrderBillWeiXin> getDatas() {
		return datas;
	}
	
	public void setDatas(List<OrderBillWeiXin> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The null check lets the ListView be attached before setDatas is called.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null guard, so it may only be called after setDatas.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		// A new row inflates its layout and looks up all nine text views once, storing them in the
		// view's tag; a recycled row reads them back from the tag.
		if (convertView == null) {
			holder = new viewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.lv_sale_order_bill_wx_item, null);

			holder.mTvSheetNo = (TextView) convertView.findViewById(R.id.tv_sheet_no);
			holder.mTvOrderMan = (TextView) convertView.findViewById(R.id.tv_order_man);
			holder.mTvOrderTel = (TextView) convertView.findViewById(R.id.tv_order_tel);

			holder.mTvOperDate = (TextView) convertView.findViewById(R.id.tv_oper_date);
			holder.mTvPayTypeName = (TextView) convertView.findViewById(R.id.tv_pay_type_name);
			holder.mTvPayStatusName = (TextView) convertView.findViewById(R.id.tv_pay_status_name);

			holder.mTvDealTime = (TextView) convertView.findViewById(R.id.tv_dealtime);
			holder.mTvCardId = (TextView) convertView.findViewById(R.id.tv_card_id);
			holder.mTvAddr = (TextView) convertView.findViewById(R.id.tv_addr);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Every field is set on each call, so a recycled row never shows a value left over from
		// the previous bill.
		final OrderBillWeiXin data = datas.get(position);
		holder.mTvSheetNo.setText(data.sheet_no);
		holder.mTvOrderMan.setText(data.orderman);
		holder.mTvOrderTel.setText(data.ordertel);
		
		holder.mTvOperDate.setText(data.oper_date);
		holder.mTvPayTypeName.setText(data.pay_typeName);
		holder.mTvPayStatusName.setText(data.paystatusName);
		
		holder.mTvDealTime.setText(data.dealtime);
		holder.mTvCardId.setText(data.card_id);
		holder.mTvAddr.setText(data.address);

		return convertView;
	}

	private class viewHolder {
		TextView mTvSheetNo;
		TextView mTvOrderMan;
		TextView mTvOrderTel;

		TextView mTvOperDate;
		TextView mTvPayTypeName;
		TextView mTvPayStatusName;

		TextView mTvDealTime;
		TextView mTvCardId;
		TextView mTvAddr;
	}
}
