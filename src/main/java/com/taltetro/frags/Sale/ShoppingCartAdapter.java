/*
 * Fills a ListView with one row per SaleFlow, showing name, price and quantity, and routes each
 * row's add, decrease and quantity buttons to an optional OrderListener. getView inflates
 * cell_sale_flow only when no recycled view is offered, and it keeps the bound ViewHolder in the
 * view's tag for reuse. The adapter holds the caller's list itself, not a copy, so edits made to
 * it elsewhere show up after notifyDataSetChanged. Clicks do nothing until setOrderListener is
 * called.
 */
package com.taltetro.frags.Sale;

import android.content.Context;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class ShoppingCartAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SaleFlow> saleFlows;
    private OrderListener orderListener;

    public ShoppingCartAdapter(Context context,ArrayList<SaleFlow> saleFlows){
        this.context=context;
        this.saleFlows=saleFlows;
    }

    public void setOrderListener(OrderListener orderListener){
        this.orderListener=orderListener;
    }

    @Override
    public int getCount() {
        return saleFlows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the SaleFlow, so callers such as the
        // dialog's onItemClick fetch the SaleFlow from the list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row. The holder binds the widgets once and
        // is stored in the tag, so later reuse of the row skips the lookups.
        if (convertView==null){
            convertView= LayoutInflater.from(this.context).inflate(R.layout.cell_sale_flow,parent,false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SaleFlow saleFlow = saleFlows.get(position);

        // TextUtils.isEmpty is true for both null and "", and either case shows the fixed
        // placeholder label instead of the name.
        viewHolder.theItemNameTextView.setText(TextUtils.isEmpty(saleFlow.item_name)?"未命名商品":saleFlow.item_name.trim());

        //赠品价格显示为0
        String money=saleFlow.sell_way.equalsIgnoreCase("C")?"0":ExtFunc.formatDoubleValue(saleFlow.sale_price);
        SpannableString priceText=new SpannableString("￥"+money);
        // The currency sign is one character, so only index 0 is drawn at 0.6 size, while the
        // colour span covers the whole string. For money "5" the text is "￥5", scaled over 0..1
        // and coloured over 0..2.
        priceText.setSpan(new RelativeSizeSpan(0.6f),0,"￥".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorPrimary)), 0, priceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        viewHolder.theItemPriceTextView.setText(priceText);
        viewHolder.theQtyButton.setText(ExtFunc.formatDoubleValue(saleFlow.sale_qnty));

        // The listeners are replaced on every call, so a recycled row reports the SaleFlow it now
        // shows, not the one it was first built for.
        viewHolder.theAddButton.setOnClickListener(v -> {
            if (orderListener!=null){
                orderListener.addSaleFlowQty(saleFlow);
            }
        });

        viewHolder.theDecButton.setOnClickListener(v -> {
            if (orderListener!=null){
                orderListener.decSaleFlowQty(saleFlow);
            }
        });

        viewHolder.theQtyButton.setOnClickListener(v -> {
            if (orderListener!=null){
                orderListener.setSaleFlowQty(saleFlow);
            }
        });

        return convertView;
    }

    /**
     * Each callback gets the SaleFlow object held in the list, so an implementation can change its
     * fields in place and have the row reflect them after a refresh.
     */
    public interface OrderListener {
        void addSaleFlowQty(SaleFlow saleFlow);
        void decSaleFlowQty(SaleFlow saleFlow);
        void setSaleFlowQty(SaleFlow saleFlow);
    }

    /**
     * The fields are package-private because the binding class writes them directly.
     */
    static class ViewHolder {
        @BindView(R.id.theItemNameTextView)
        TextView theItemNameTextView;
        @BindView(R.id.theItemPriceTextView)
        TextView theItemPriceTextView;
        @BindView(R.id.theDecButton)
        Button theDecButton;
        @BindView(R.id.theQtyButton)
        Button theQtyButton;
        @BindView(R.id.theAddButton)
        Button theAddButton;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
