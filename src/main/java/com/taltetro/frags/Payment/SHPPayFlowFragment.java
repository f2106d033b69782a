/*
 * Lists the SHP pay flows of the current bill, lets the user pick one row, and passes the chosen
 * action back through actionBlock. Data loads once in onCreateView. Tapping a row updates both the
 * adapter's highlight and this fragment's own selectIndex, which the Delete button reads. Add and
 * Delete first remove this fragment and then call actionBlock, so setActionBlock must be called
 * before either button is tapped.
 */
package com.taltetro.frags.Payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.SHPPayFlowListViewAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.data.PayFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class SHPPayFlowFragment extends BaseFragment {

    /**
     * Host callback: onAdd carries no data, and onDelete receives the flow_id of the selected
     * record.
     */
    interface ActionBlock {

        void onAdd();

        void onDelete(int pay_flow_id);
    }
    ActionBlock actionBlock;

    public void setActionBlock(ActionBlock actionBlock) {
        this.actionBlock = actionBlock;
    }

    /**
     * Starts at 0 to match the adapter's initial highlight, so Delete acts on the first row even
     * without a tap.
     */
    private int selectIndex;

    private ArrayList<PayFlow> payFlows;
    private SHPPayFlowListViewAdapter listViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_coupon_pay_flow, container, false);
        ImageButton theBackImageButton = view.findViewById(R.id.theBackImageButton);
        ListView theDetailListView = view.findViewById(R.id.theDetailListView);
        Button buttonAdd = view.findViewById(R.id.buttonAdd);
        Button buttonDelete = view.findViewById(R.id.buttonDelete);

        theBackImageButton.setOnClickListener(v -> mBaseFragmentListener.remove(SHPPayFlowFragment.this));
        buttonAdd.setOnClickListener(onAdd);
        buttonDelete.setOnClickListener(onDelete);

        // The adapter is given this same ArrayList, so row positions from clicks index payFlows
        // directly.
        payFlows = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(getActivity()), "SHP");
        listViewAdapter = new SHPPayFlowListViewAdapter(getActivity(), payFlows);
        listViewAdapter.setSelectIndex(0);
        theDetailListView.setAdapter(listViewAdapter);
        theDetailListView.setOnItemClickListener(onItemClick);

        return view;
    }

    private View.OnClickListener onAdd = v -> {
        mBaseFragmentListener.remove(SHPPayFlowFragment.this);
        actionBlock.onAdd();
    };

    private View.OnClickListener onDelete = v -> {
        // An index past the end means no valid row is selected. With an empty list the default
        // lands here, since index 0 is not below size 0.
        if (selectIndex >= payFlows.size()) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请选择一行记录")
                    .setConfirmText("确定")
                    .show();
        } else {
            mBaseFragmentListener.remove(SHPPayFlowFragment.this);
            actionBlock.onDelete(payFlows.get(selectIndex).flow_id);
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listViewAdapter.setSelectIndex(position);
            // Rebinds the visible rows so the old highlight clears and the tapped row lights up.
            listViewAdapter.notifyDataSetChanged();
            selectIndex = position;
        }
    };
}
