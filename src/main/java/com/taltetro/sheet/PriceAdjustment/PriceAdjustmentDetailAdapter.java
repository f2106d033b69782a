/*
 * Supplies one list cell for each price-adjustment detail row, showing item, unit, quantity and
 * old and new prices, and shows or hides each price block according to flags in the master
 * record's chgtype string. Cells are recycled: a new cell is inflated and bound only when the list
 * passes no convertView, and its holder travels in the view tag. A selected index, set from
 * outside, picks one row to draw on a grey background.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltetro.mobilepos.R;

import java.util.ArrayList;

class PriceAdjustmentDetailAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is kept by reference, so later changes to the
     * caller's list show up the next time the list redraws.
     */
    private ArrayList<PriceAdjustmentDetailModel> mDetails = new ArrayList<>();
    private PriceAdjustmentMasterModel mMaster;

    private Context mContext;
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int mSelectedIndex = -1;

    PriceAdjustmentDetailAdapter(Context context, PriceAdjustmentMasterModel master,
                                 ArrayList<PriceAdjustmentDetailModel> details) {
        mContext = context;
        mMaster = master;
        mDetails = details;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Only stores the index; rows change colour when getView next runs for them.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return mDetails.size();
    }

    /**
     * Returns the position itself, not the detail model, so callers read the row from their own
     * list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_price_adjustment_detail, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell already carries its holder, so no new lookups happen.
            viewHolder = (ViewHolder)convertView.getTag();
        }


        // chgtype is read by character: index 0 controls income price, 2 sale price, 3 VIP price
        // and 4 distribution price, and index 1 is not read; '0' hides a block and any other
        // character shows it. For "10100" the income and sale blocks show while VIP and
        // distribution are hidden. A chgtype shorter than five characters throws
        // StringIndexOutOfBoundsException.
        viewHolder.theIncomePriceLayout.setVisibility(mMaster.chgtype.charAt(0) == '0' ? View.GONE : View.VISIBLE);
        viewHolder.theSalePriceLayout.setVisibility(mMaster.chgtype.charAt(2) == '0' ? View.GONE : View.VISIBLE);
        viewHolder.theVipPriceLayout.setVisibility(mMaster.chgtype.charAt(3) == '0' ? View.GONE : View.VISIBLE);
        viewHolder.theDistributionPriceLayout.setVisibility(mMaster.chgtype.charAt(4) == '0' ? View.GONE : View.VISIBLE);

        PriceAdjustmentDetailModel detail = mDetails.get(position);

        // Item number and name come out as "[no]name" after trimming, e.g. "[001]Milk"; a null
        // number, name or unit throws here.
        viewHolder.theItemNameTextView.setText(String.format("[%s]%s", detail.item_no.trim(), detail.item_name.trim()));
        viewHolder.theItemUnitTextView.setText(String.format("单位：%s", detail.unit_no.trim()));
        // Amounts use %.2f with the default locale, so 3.456 prints as 3.46 and the decimal mark
        // follows the device language.
        viewHolder.theItemStockQtyTextView.setText(String.format("数量：%.2f", detail.stock_qty));
        viewHolder.theOldSalePriceTextView.setText(String.format("原售价：%.2f", detail.old_price));
        viewHolder.theNewSalePriceTextView.setText(String.format("现售价：%.2f", detail.new_price));
        viewHolder.theOldVipPriceTextView.setText(String.format("原会员价：%.2f", detail.old_vip_price));
        viewHolder.theNewVipPriceTextView.setText(String.format("现会员价：%.2f", detail.new_vip_price));
        viewHolder.theOldIncomePriceTextView.setText(String.format("原进价：%.2f", detail.old_income_price));
        viewHolder.theNewIncomPriceTextView.setText(String.format("现进价：%.2f", detail.new_income_price));
        viewHolder.theOldDistributionPriceTextView.setText(String.format("原配送价：%.2f", detail.old_distribution_price));
        viewHolder.theNewDistributionPriceTextView.setText(String.format("现配送价：%.2f", detail.new_distribution_price));

        // The else branch is needed because a recycled cell may still carry the grey from the row
        // it showed before.
        if (position == mSelectedIndex) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
        } else {
            // white with zero alpha, i.e. transparent
            convertView.setBackgroundColor(0x00FFFFFF);
        }


        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.theItemNameTextView)
        TextView theItemNameTextView;

        @BindView(R.id.theItemUnitTextView)
        TextView theItemUnitTextView;

        @BindView(R.id.theItemStockQtyTextView)
        TextView theItemStockQtyTextView;

        @BindView(R.id.theStockLayout)
        LinearLayout theStockLayout;

        @BindView(R.id.theOldSalePriceTextView)
        TextView theOldSalePriceTextView;

        @BindView(R.id.theNewSalePriceTextView)
        TextView theNewSalePriceTextView;

        @BindView(R.id.theSalePriceLayout)
        LinearLayout theSalePriceLayout;

        @BindView(R.id.theOldIncomePriceTextView)
        TextView theOldIncomePriceTextView;

        @BindView(R.id.theNewIncomPriceTextView)
        TextView theNewIncomPriceTextView;

        @BindView(R.id.theIncomePriceLayout)
        LinearLayout theIncomePriceLayout;

        @BindView(R.id.theOldDistributionPriceTextView)
        TextView theOldDistributionPriceTextView;

        @BindView(R.id.theNewDistributionPriceTextView)
        TextView theNewDistributionPriceTextView;

        @BindView(R.id.theDistributionPriceLayout)
        LinearLayout theDistributionPriceLayout;

        @BindView(R.id.theOldVipPriceTextView)
        TextView theOldVipPriceTextView;

        @BindView(R.id.theNewVipPriceTextView)
        TextView theNewVipPriceTextView;

        @BindView(R.id.theVipPriceLayout)
        LinearLayout theVipPriceLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
