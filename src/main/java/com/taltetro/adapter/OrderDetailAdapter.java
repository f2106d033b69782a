/*
 * Renders the lines of an order, each SaleFlow, in one of two layouts. A normal row shows the
 * name, price, quantity, amount and an optional original price. A fresh-code row shows only the
 * name and the source item number. The choice needs both the line's isFreshCodeFrag flag and
 * mIsPreSale, so setIsPreSale must come before the list draws. Sale way "A" shows plain quantity
 * and amount, "B" prefixes both with a minus sign, and gift lines (sell_way "C") show ￥0.
 * getViewTypeCount returns 2 so the ListView recycles each layout only into rows of the same type.
 */
package com.taltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SaleFlow> mSaleFlows;
	private Context mContext;
	/**
	 * Compared case-sensitively in getView. Only "A" and "B" fill the quantity and amount views;
	 * any other value leaves them with whatever they showed before.
	 */
	private String mSaleWay = "A";
	private static final int TYPE_NOMAL = 0;
	private static final int TYPE_FRESH = 1;
	private boolean mIsPreSale = false;
	
	/**
	 * The list is kept by reference and may be null, in which case getCount reports 0.
	 */
	public OrderDetailAdapter(Context context, ArrayList<SaleFlow> mSaleFlows, String SaleWay) {
		this.mSaleFlows = mSaleFlows;
		this.mContext = context;
		this.mSaleWay = SaleWay;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Starts without lines; setDatas supplies them.
	 */
	public OrderDetailAdapter(Context context, String SaleWay) {
		this(context, null, SaleWay);
	}

	/**
	 * Replaces the lines shown. The list is kept by reference; call notifyDataSetChanged after.
	 */
	public void setDatas(List<SaleFlow> saleFlows) {
		this.mSaleFlows = saleFlows;
	}

	public void setIsPreSale(boolean isPreSale) {
		mIsPreSale = isPreSale;
	}
	
	@Override
	public int getCount() {
		return mSaleFlows == null ? 0 : mSaleFlows.size();
	}

	@Override
	public Object getItem(int position) {
		return mSaleFlows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null list, an empty list or an out-of-range position falls through to the normal type.
		if (mSaleFlows != null && mSaleFlows.size() > 0) {
			if(position < mSaleFlows.size()) {
				SaleFlow saleFlow = mSaleFlows.get(position);
				// 保鲜单
				if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1") && mIsPreSale) {
					return TYPE_FRESH;
				}
			}
		}
		return TYPE_NOMAL;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// 1 首先获取并初始化holder
		viewHolder holder = null;
		viewFreshHolder holderFresh = null;
		// The holder type read from or stored in the tag always matches the row type, because the
		// ListView only passes a convertView of the same view type.
		if (convertView == null) {
			switch (type) {
			case TYPE_NOMAL:
				holder = new viewHolder();
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.lv_order_detail_item, null);
				holder.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.mTvSaleQty = (TextView) convertView.findViewById(R.id.tv_sale_qty);
				holder.mTvSaleMoney = (TextView) convertView.findViewById(R.id.tv_sale_money);
				holder.mTvSalePrice = (TextView) convertView.findViewById(R.id.tv_sale_price);
				holder.mTvSourcePrice = (TextView) convertView.findViewById(R.id.tv_source_price);
				holder.mFlSourcePrice = (FrameLayout) convertView.findViewById(R.id.fl_source_price);

				convertView.setTag(holder);
				break;
			case TYPE_FRESH: // 保鲜单
				holderFresh = new viewFreshHolder();
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.lv_order_detail_fresh_item, null);
				holderFresh.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
				holderFresh.mTvSourceNo = (TextView) convertView.findViewById(R.id.tv_item_source_no);

				convertView.setTag(holderFresh);
				break;
			}
		} else {
			switch (type) {
			case TYPE_NOMAL:
				holder = (viewHolder) convertView.getTag();
				break;
			case TYPE_FRESH: // 保鲜单
				holderFresh = (viewFreshHolder) convertView.getTag();
				break;
			}
		}

		SaleFlow saleFlow = mSaleFlows.get(position);
		switch (type) {
		case TYPE_NOMAL:
			// A gift line gets "[赠]" (gift) before its name, and its unit price is fixed at ￥0
			// rather than sale_price.
			if (saleFlow.sell_way.equalsIgnoreCase("C")) {
				holder.mTvItemName.setText(String.format("[赠]%s", saleFlow.item_name));
				holder.mTvSalePrice.setText("￥0");
			} else {
				holder.mTvItemName.setText(saleFlow.item_name);
				// Non-gift price is the formatted sale_price, then a slash, then unit_no.
				holder.mTvSalePrice.setText(String.format("￥%s/%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price), saleFlow.unit_no));
			}
			if (mSaleWay.equals("A")) {
				holder.mTvSaleQty.setText(String.format("×%s", ExtFunc.formatDoubleValue(saleFlow.sale_qnty)));
				if(saleFlow.sell_way.equalsIgnoreCase("C")) {
					holder.mTvSaleMoney.setText("￥0");
				}else{
					// The amount is computed here as price times quantity; for example, 3.5 × 2
					// gives 7 before formatting.
					holder.mTvSaleMoney.setText(String.format("￥%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price * saleFlow.sale_qnty)));
				}
			} else if (mSaleWay.equals("B")) {
				// Return rows only prepend a minus sign as text; sale_qnty and the amount
				// themselves are not negated.
				holder.mTvSaleQty.setText(String.format("×-%s", ExtFunc.formatDoubleValue(saleFlow.sale_qnty)));
				if(saleFlow.sell_way.equalsIgnoreCase("C")) {
					holder.mTvSaleMoney.setText("￥0");
				}else{
					holder.mTvSaleMoney.setText(String.format("￥-%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price * saleFlow.sale_qnty)));
				}
			}
			// Shows the original price when a positive source_price differs from sale_price, or
			// for any gift line. For example, source 10 with sale 8 shows it, while source 0 hides
			// it unless the line is a gift.
			if((saleFlow.source_price > 0f && saleFlow.source_price != saleFlow.sale_price) || saleFlow.sell_way.equalsIgnoreCase("C")) {
				holder.mFlSourcePrice.setVisibility(View.VISIBLE);
				holder.mTvSourcePrice.setText(String.format("原价￥%s", ExtFunc.formatDoubleValueEx(saleFlow.source_price)));
			}else {
				// Clearing and hiding here keeps a recycled row from showing the previous line's
				// original price.
				holder.mTvSourcePrice.setText("");
				holder.mFlSourcePrice.setVisibility(View.GONE);
			}
			break;
		case TYPE_FRESH:
			// 保鲜单
			holderFresh.mTvItemName.setText(saleFlow.item_name);
			holderFresh.mTvSourceNo.setText(saleFlow.item_no_Fresh);
			break;
		}
		return convertView;
	}

	private class viewFreshHolder {
		TextView mTvItemName;
		TextView mTvSourceNo;
	}

	private class viewHolder {
		TextView mTvItemName; // 商品名
		TextView mTvSaleQty; // 数量
		TextView mTvSaleMoney; // 金额
		TextView mTvSalePrice; // 售价
		TextView mTvSourcePrice; //商品原价
		FrameLayout mFlSourcePrice; //商品原价布局
	}
}
