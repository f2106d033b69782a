/*
 * Shows held (suspended) sales as a two-column grid and lists the sale lines of the selected one
 * underneath. The selection lives in the grid adapter's position, and displaySaleFlow reads it to
 * refill the saleFlows list that the detail adapter holds, so each change of selection or removal
 * is followed by that call. Remove deletes the selected entry through SaleViewModel and from
 * suspendList. OK passes the selected entry to suspendBillGo, closes the fragment and then runs
 * the caller's CompleteBlock.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.taltetro.adapter.OrderDetailAdapter;
import com.taltetro.adapter.OrderSuspendListAdapter;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SuspendQueryListFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Callback run once a held sale has been taken up with the OK button; if none is set, OK does
     * nothing at all.
     */
    public interface CompleteBlock {
        void onComplete();
    };

    private String TAG = SuspendQueryListFrag.class.getSimpleName();

    private ImageButton mIbBack;

    private GridView mgvSuspend;
    private ListView mLvSaleFlow;

    private List<String> suspendList = new ArrayList<>();
    private OrderSuspendListAdapter mOrderSuspendAdapter;
    private OrderDetailAdapter orderDetailAdapter;
    private ArrayList<SaleFlow> saleFlows = new ArrayList<>();

    private CompleteBlock mCompleteBlock;

    public void setCompleteBlock(CompleteBlock completeBlock) {
        mCompleteBlock = completeBlock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_suspend_list, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mgvSuspend = (GridView) view.findViewById(R.id.grid_suspend);
        mLvSaleFlow = (ListView) view.findViewById(R.id.lv_saleflow);
        Button theRemoveButton = (Button) view.findViewById(R.id.theRemoveButton);
        Button theOkButton = (Button) view.findViewById(R.id.theOkey);

        mIbBack.setOnClickListener(this);
        theRemoveButton.setOnClickListener(this);
        theOkButton.setOnClickListener(this);

        // The adapter gets this same list reference, so removals made on suspendList below show in
        // the grid after notifyDataSetChanged.
        suspendList = SaleViewModel.shareInstance().suspendList();

        mgvSuspend.setNumColumns(2);

        mgvSuspend.setHorizontalSpacing(ExtFunc.dip2px(getContext(), 2.0F));
        mgvSuspend.setVerticalSpacing(ExtFunc.dip2px(getContext(), 2.0F));

        mOrderSuspendAdapter = new OrderSuspendListAdapter(getActivity());
        mOrderSuspendAdapter.setDatas(suspendList);
        mgvSuspend.setAdapter(mOrderSuspendAdapter);

        // Preselects the first held sale so its lines show on opening; with an empty list the
        // adapter's own default position stays.
        if (suspendList.size() > 0) {
            mOrderSuspendAdapter.setPosition(0);
        }

        mgvSuspend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOrderSuspendAdapter != null) {
                    if (suspendList.size() > 0) {
                        if (position < suspendList.size()) {
                            mOrderSuspendAdapter.setPosition(position);
                            mOrderSuspendAdapter.notifyDataSetChanged();
                            displaySaleFlow();
                        }
                    }
                }
            }
        });

        // saleFlows is given to the adapter once and afterwards only changed in place with clear
        // and addAll, so the adapter keeps seeing the current lines; assigning a new list to the
        // field would detach it.
        orderDetailAdapter = new OrderDetailAdapter(getActivity(), saleFlows, "A");
        mLvSaleFlow.setAdapter(orderDetailAdapter);

        displaySaleFlow();
    }

    /**
     * Deletes the selected held sale, then moves the selection back by one if it now points past
     * the end. With three entries and position 2 removed, the size becomes 2 and the position
     * becomes 1; removing the only entry leaves position -1 and an empty detail list.
     */
    private void onRemove() {

        int position = mOrderSuspendAdapter.getPosition();

        if (position >= 0) {
            if (suspendList.size() != 0) {
                SaleViewModel.shareInstance().suspendDelete(suspendList.get(position));
                suspendList.remove(position);
                if (position >= suspendList.size()) {
                    position = position - 1;
                    mOrderSuspendAdapter.setPosition(position);
                }
                mOrderSuspendAdapter.notifyDataSetChanged();
                displaySaleFlow();
            } else {
                displaySaleFlow();
            }
        } else {
            displaySaleFlow();
        }
    }

    private void displaySaleFlow() {
        int position = mOrderSuspendAdapter.getPosition();

        // Shows the lines of the selected entry; when there are no entries or the position is past
        // the end, the detail list is emptied instead.
        if (suspendList.size() != 0 && position < suspendList.size())
        {
            ArrayList<SaleFlow> flows = SaleViewModel.shareInstance().suspendSaleFlowList(suspendList.get(position));
            saleFlows.clear();
            saleFlows.addAll(flows);
            orderDetailAdapter.notifyDataSetChanged();
        }
        else {
            saleFlows.clear();
            orderDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ib_back) {

            // Back only closes the fragment and never runs the CompleteBlock.
            mBaseFragmentListener.remove(this);

        } else if (v.getId() == R.id.theOkey) {
            int position = mOrderSuspendAdapter.getPosition();
            if (suspendList.size() > 0 && position < suspendList.size()) {
                if (mCompleteBlock != null) {
                    // The sale is handed to suspendBillGo and the fragment removed before the
                    // callback runs, so the callback always comes last.
                    SaleViewModel.shareInstance().suspendBillGo(suspendList.get(position));
                    mBaseFragmentListener.remove(this);
                    mCompleteBlock.onComplete();
                }
            }

        } else if (v.getId() == R.id.theRemoveButton) {
            onRemove();
        }
    }
}
