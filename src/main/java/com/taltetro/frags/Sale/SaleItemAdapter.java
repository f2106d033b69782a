/*
 * Renders each GoodItemInfo as a list row showing its name, its code and a styled price. Quantity
 * controls are shown only when the shared SaleViewModel already holds a SaleFlow for the item's
 * code. Rows are inflated once and then reused through a ViewHolder stored as the view's tag. Taps
 * on the add, decrease and quantity buttons go to the OrderListener given to setOrderListener.
 * With no listener set, the taps do nothing.
 */
package com.taltetro.frags.Sale;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class SaleItemAdapter extends BaseAdapter {

    private Context                 context;
    /**
     * Kept by reference as passed in, so later changes to that list show up after
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    private ArrayList<GoodItemInfo> goodItemInfos;
    private OrderListener           orderListener;

    public SaleItemAdapter(Context context, ArrayList<GoodItemInfo> goodInfos) {
        super();
        this.context = context;
        this.goodItemInfos = goodInfos;
    }

    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    @Override
    public int getCount() {
        return goodItemInfos.size();
    }

    /**
     * Returns the position itself boxed as an Integer, not the GoodItemInfo; callers wanting the
     * item must index the list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated and its holder is stored as the tag. A recycled row reuses that
        // tag, so every convertView handed back must have been created by this method.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_sale_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GoodItemInfo goodItemInfo = goodItemInfos.get(position);
        // TextUtils.isEmpty covers both null and empty, so either case shows the fixed fallback
        // text; otherwise the trimmed value is shown.
        viewHolder.theItemNameTextView.setText(TextUtils.isEmpty(goodItemInfo.item_name) ? "未命名商品" : goodItemInfo.item_name.trim());
        viewHolder.theItemNoTextView.setText(TextUtils.isEmpty(goodItemInfo.item_no) ? "无编码商品" : goodItemInfo.item_no.trim());

        // The unit suffix is added only when unit_no is set. For price text P and unit "kg" the
        // string is the currency sign, then P, then "/kg".
        String itemPriceString = !TextUtils.isEmpty(goodItemInfo.unit_no) ? "/" + goodItemInfo.unit_no : "";
        String priceString = ExtFunc.formatDoubleValue(goodItemInfo.sale_price);
        SpannableString priceSpan = new SpannableString("￥" + priceString + itemPriceString);
        // The currency sign (index 0 to 1) is drawn at 0.6 size. The whole string takes the
        // primary colour. The suffix, from 1 + P's length to the end, is then overridden to 0.7
        // size and dark grey.
        priceSpan.setSpan(new RelativeSizeSpan(0.6f), 0, "￥".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), 0, priceSpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new RelativeSizeSpan(0.7f), "￥".length() + priceString.length(), priceSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#303030")), "￥".length() + priceString.length(), priceSpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.theItemPriceTextView.setText(priceSpan);

        // Lookup is by item_no, so items sharing a code show the same SaleFlow. Both branches set
        // visibility because recycled rows may carry the previous row's state.
        SaleFlow saleFlow = SaleViewModel.shareInstance().findSaleFlowWithItemNo(goodItemInfo.item_no);
        if (saleFlow == null) {
            viewHolder.theLayoutOperator.setVisibility(View.GONE);
        } else {
            viewHolder.theLayoutOperator.setVisibility(View.VISIBLE);
            viewHolder.theQtyButton.setText(ExtFunc.formatDoubleValue(saleFlow.sale_qnty));
            // Listeners are replaced on every bind so that each one captures this row's saleFlow
            // rather than one from an earlier use of the recycled view.
            viewHolder.theAddButton.setOnClickListener(v -> {
                if (orderListener != null) {
                    orderListener.addSaleFlowQty(saleFlow);
                }
            });
            viewHolder.theDecButton.setOnClickListener(v -> {
                if (orderListener != null) {
                    orderListener.decSaleFlowQty(saleFlow);
                }
            });
            viewHolder.theQtyButton.setOnClickListener(v -> {
                if (orderListener != null) {
                    orderListener.setSaleFlowQty(saleFlow);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the row's views; ButterKnife.bind fills each annotated field from the view whose id
     * matches.
     */
    static class ViewHolder {
        @BindView(R.id.theItemNameTextView)
        TextView theItemNameTextView;
        @BindView(R.id.theItemNoTextView)
        TextView theItemNoTextView;
        @BindView(R.id.theItemPriceTextView)
        TextView theItemPriceTextView;

        @BindView(R.id.theDecButton)
        Button   theDecButton;
        @BindView(R.id.theQtyButton)
        Button   theQtyButton;
        @BindView(R.id.theAddButton)
        Button   theAddButton;
        @BindView(R.id.theLayoutOperator)
        LinearLayout theLayoutOperator;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Each callback receives the SaleFlow instance found for the tapped row, so an implementor can
     * change it in place.
     */
    public interface OrderListener {
        void addSaleFlowQty(SaleFlow saleFlow);

        void decSaleFlowQty(SaleFlow saleFlow);

        void setSaleFlowQty(SaleFlow saleFlow);
    }
}
