/*
 * Shows one delivery bill's line items and total, and starts payment for it. The caller must set
 * the bill, the item list and the fragment listener before the view is built, because onCreateView
 * reads them only once. Pressing pay opens a DeliveryPayFragment for the bill's sale amount. When
 * that payment finishes, this screen removes itself and passes the event on through its own
 * CompleteBlock.
 */
package com.taltetro.frags.Delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.adapter.DeliveryBillDetailListViewAdapter;
import com.taltetro.data.DeliveryBill;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class DeliveryBillDetailFragment extends BaseFragment {

    /**
     * Set through setBill before the view is created; if null, the amount shows as zero and pay
     * does nothing.
     */
    private DeliveryBill bill;
    /**
     * If null, the list view gets no adapter and stays empty.
     */
    private ArrayList<GoodItemInfo> goodItemInfos;

    /**
     * Optional; if null, a finished payment only closes this screen.
     */
    private CompleteBlock mCompleteBlock;
    public void setCompleteBlock(CompleteBlock mCompleteBlock) {
        this.mCompleteBlock = mCompleteBlock;
    }

    public interface CompleteBlock{
        void didPaymentFinish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_bill_detail, container, false);

        // Going back removes just this fragment through the listener, and no completion is
        // reported.
        view.findViewById(R.id.theBackImageButton).setOnClickListener(v->{
            mBaseFragmentListener.remove(this);
        });

        ListView listViewDetail = (ListView) view.findViewById(R.id.listViewDetail);
        if(goodItemInfos != null){
            listViewDetail.setAdapter(new DeliveryBillDetailListViewAdapter(getActivity(), goodItemInfos));
        }

        TextView textViewAmount = (TextView) view.findViewById(R.id.textViewAmount);
        if (bill != null) {
            textViewAmount.setText(String.format("金额：￥%s", ExtFunc.formatDoubleValue(bill.sale_amt)));
        } else {
            textViewAmount.setText("金额：￥0");
        }
        view.findViewById(R.id.buttonPay).setOnClickListener(onPay);

        return view;
    }

    private View.OnClickListener onPay = v->{
        if (bill == null) {
            return;
        }
        // The pay screen gets the same bill and items, so it works on the objects this screen
        // shows.
        DeliveryPayFragment deliveryPayFragment = DeliveryPayFragment.newInstance(bill.sale_amt);
        deliveryPayFragment.setDeliveryBill(bill);
        deliveryPayFragment.setGoodItemInfos(goodItemInfos);
        deliveryPayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        // This screen is removed first so the caller's handler runs with the detail view already
        // gone, for example when it reloads the bill list.
        deliveryPayFragment.setCompleteBlock(()->{
            mBaseFragmentListener.remove(DeliveryBillDetailFragment.this);
            if (mCompleteBlock != null) {
                mCompleteBlock.didPaymentFinish();
            }
        });
        mBaseFragmentListener.add(deliveryPayFragment);
    };

    public void setGoodItemInfos(ArrayList<GoodItemInfo> goodItemInfos) {
        this.goodItemInfos = goodItemInfos;
    }

    public void setBill(DeliveryBill bill) {
        this.bill = bill;
    }
}
