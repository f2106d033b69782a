/*
 * Lists the current bill's payments for one payment method and lets the cashier pick a row to
 * delete or ask to add another payment. The method code and an ActionBlock come in through the
 * arguments bundle. Add and delete close this screen first and then call the ActionBlock; deletion
 * passes the flow_id of the selected row.
 */
package com.taltetro.frags.Payment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.MultiplePayFlowListViewAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.data.PayFlow;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

/**
 * 同种付款方式多笔付款时的详细支付列表
 */
public class MultiplePayFlowDetailFragment extends BaseFragment {

    /** 支付方式 **/
    private String payWay;

    /** 动作接口 **/
    private ActionBlock actionBlock;

    /** 支付流水列表适配器 **/
    private MultiplePayFlowListViewAdapter listViewAdapter;

    /** 支付流水列表 **/
    private ArrayList<PayFlow> payFlows;

    /** 列表当前选择项 **/
    private int selectIndex;

    /** 增加按钮处理 **/
    private android.view.View.OnClickListener onAdd = view -> {

        // The screen removes itself before the callback runs, so any screen the callback opens is
        // not covered by this list.
        mBaseFragmentListener.remove(this);
        actionBlock.onAdd();
    };

    /** 删除按钮处理 **/
    private android.view.View.OnClickListener onDelete = view -> {

        // selectIndex starts at 0, so with an empty list this test is true and the error dialog
        // appears instead of a delete.
        if (selectIndex >= payFlows.size()) {

            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).
                    setTitleText("请选择一行记录").
                    setConfirmText("确定").
                    show();
            return ;
        }

        mBaseFragmentListener.remove(this);
        // Only the flow_id of the chosen row is passed on; the deletion itself is left to the
        // ActionBlock.
        actionBlock.onDelete(payFlows.get(selectIndex).flow_id);
    };

    /** 列表点击项 **/
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {

            listViewAdapter.setSelectIndex(i);
            listViewAdapter.notifyDataSetChanged();
            // Kept in step with the adapter's highlight so delete acts on the row the user sees
            // selected.
            selectIndex = i;
        }
    };

    /**
     * 产生界面实例
     */
    public static MultiplePayFlowDetailFragment newInstance(String payWay, ActionBlock actionBlock) {

        Bundle bundle = new Bundle();
        bundle.putString("payWay", payWay);
        // ActionBlock extends Parcelable so it can be stored in the arguments and read back in
        // onCreateView.
        bundle.putParcelable("actionBlock", actionBlock);

        MultiplePayFlowDetailFragment fragment = new MultiplePayFlowDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cash_coupon_pay_flow,container,false );

        // 获取传入参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            payWay = bundle.getString("payWay");
            actionBlock = bundle.getParcelable("actionBlock");
        }

        // 控件实例
        ImageButton goBackImageButton = (ImageButton)view.findViewById(R.id.theBackImageButton);
        ListView detailListView = (ListView)view.findViewById(R.id.theDetailListView);
        Button buttonAdd = (Button)view.findViewById(R.id.buttonAdd);
        Button buttonDelete = (Button)view.findViewById(R.id.buttonDelete);

        // 返回
        goBackImageButton.setOnClickListener(view1 -> mBaseFragmentListener.remove( MultiplePayFlowDetailFragment.this));

        // 添加
        buttonAdd.setOnClickListener(onAdd);

        // 删除
        buttonDelete.setOnClickListener(onDelete);

        // 获取付款流水
        payFlows = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(), payWay);

        // 列表设置
        listViewAdapter = new MultiplePayFlowListViewAdapter(getActivity(), payFlows);
        // Row 0 is highlighted to match the default selectIndex of 0.
        listViewAdapter.setSelectIndex(0);
        detailListView.setAdapter(listViewAdapter);
        detailListView.setOnItemClickListener(onItemClick);

        return view;
    }

    /** 动作接口 **/
    interface ActionBlock extends Parcelable {

        // 添加
        void onAdd();

        // 删除
        void onDelete(int flowId);
    }
}
