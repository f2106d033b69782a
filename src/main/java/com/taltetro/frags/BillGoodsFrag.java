/*
 * Shows the line items of one order passed in through the arguments, along with their total. The
 * introduce button turns them into a new local sale. onPay wipes the current member, sale-flow and
 * pay-flow records, writes one SaleFlow per item and opens PaymentActivity with the order. Orders
 * whose paystatus is "1" first show a confirmation dialog.
 */
package com.taltetro.frags;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.adapter.BillGoodsAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.MpSaleFlow;
import com.taltetro.data.OrderBillWeiXin;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

/**
 * 微订单商品明细页面，可引用该单据生成销售单
 *
 *
 */
public class BillGoodsFrag extends BaseFragment implements View.OnClickListener {

    private ImageButton mIbBack;
    private ListView mLvBillGoods;
    private TextView mTvTotal;
    private Button mBtnIntroduce;

    private BillGoodsAdapter mBillGoodsAdapter;

    private String TAG = "BillGoodsFrag";

    /**
     * Starts empty so the adapter has a list before initData replaces it with the list from the
     * arguments.
     */
    private ArrayList<MpSaleFlow> mpSaleFlows = new ArrayList<>();

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_bill_goods, container, false);
        initialize(view);
        initData();
        return view;
    }


    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mLvBillGoods = (ListView) view.findViewById(R.id.lv_bill_goods);
        mTvTotal = (TextView) view.findViewById(R.id.tv_total);
        mBtnIntroduce = (Button) view.findViewById(R.id.btn_introduce);
        mIbBack.setOnClickListener(this);

        mBillGoodsAdapter = new BillGoodsAdapter(getActivity());
        mBillGoodsAdapter.setDatas(mpSaleFlows);
        mLvBillGoods.setAdapter(mBillGoodsAdapter);

        mBtnIntroduce.setOnClickListener(v -> {
            // An order with no items cannot produce a sale, so the user gets a message and nothing
            // is cleared.
            if (mpSaleFlows.size()==0){
                AlertDialogUtils.show(getActivity(),"找不到商品记录");
                return;
            }
            if (orderBillWeiXin.paystatus.equalsIgnoreCase("1")) {
                AlertDialogUtils.show(getActivity(),"温馨提示",
                        "当前订单已在线上付款，引用该单据将自动生成付款记录并提交数据","确定",
                        (dialog, which) -> {
                            onPay();
                    }
                    ,"取消",null);
            }else {
                onPay();
            }


        });
    }

    private void initData() {
        Bundle intent = getArguments();
        if (intent != null && intent.containsKey("INTENT_DATA_KEY")){
            // The argument list is a new object, so it must be handed to the adapter again;
            // otherwise the adapter keeps the empty starting list.
            mpSaleFlows = (ArrayList<MpSaleFlow>) intent.getSerializable("INTENT_DATA_KEY");
            orderBillWeiXin = intent.getParcelable("ORDER_WEIXIN_KEY");
            if (mpSaleFlows != null && mpSaleFlows.size() > 0) {
                mBillGoodsAdapter.setDatas(mpSaleFlows);
                mBillGoodsAdapter.notifyDataSetChanged();
                double total = 0.00;
                for (MpSaleFlow mpSaleFlow :
                        mpSaleFlows) {
                    // Each line is rounded with the same call onPay uses for sale_money, so the
                    // shown total equals the sum of the stored line amounts. For example, price
                    // 2.5 and quantity 3 add 7.50.
                    total  += ExtFunc.round(mpSaleFlow.price * mpSaleFlow.real_qty,2);
                }
                mTvTotal.setText("总计：￥" + ExtFunc.formatDoubleValue(total));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            mBaseFragmentListener.remove(BillGoodsFrag.this);;
        }
    }

    /**
     * Order header taken from the arguments. Its paystatus decides whether onPay needs
     * confirmation, and it is passed on to PaymentActivity.
     */
    private OrderBillWeiXin orderBillWeiXin;
    /**
     * 引用生成新的销售单
     */
    private void onPay() {
        // The previous sale's member, items and payments are removed first, so the new sale holds
        // only this order's lines.
        DbDao.delete("current_use_member");
        DatabaseManager.clearSaleFlow();
        DatabaseManager.clearPayFlow();

        int i = 1;
        ArrayList<SaleFlow> saleFlows = new ArrayList<>();
        for (MpSaleFlow mpSaleFlow :mpSaleFlows) {
            SaleFlow sale_flow = new SaleFlow();
            // Line numbers run from 1 in list order, so three items get flow_id 1, 2 and 3.
            sale_flow.flow_id = i++;
            sale_flow.item_no = mpSaleFlow.item_no;
            sale_flow.sale_qnty = mpSaleFlow.real_qty;
            sale_flow.sale_price = mpSaleFlow.price;
            sale_flow.source_price = mpSaleFlow.source_price;
            sale_flow.sale_money = ExtFunc.round(sale_flow.sale_price * sale_flow.sale_qnty, 2);
            // Every line shares the current bill number and the branch, operator and POS values
            // read from the system parameters.
            sale_flow.flow_no = BillNoUtil.getCurrentBillNo();
            sale_flow.branch_no = DbDao.getSysParms("BranchNo");
            sale_flow.oper_id = DbDao.getSysParms("loginOperId");
            // Counter and salesperson are fixed to "9999" for lines built from an order.
            sale_flow.counter_no = "9999";
            sale_flow.sale_man = "9999";
            sale_flow.oper_date = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
            sale_flow.sell_way = "A";
            sale_flow.posid = DbDao.getSysParms("PosId");
            saleFlows.add(sale_flow);
        }
        if (saleFlows.size() != 0) {
            DatabaseManager.insertSaleFlows(saleFlows);
        }

        // Resets the shared sale state for sell way "A", matching sell_way on every line, before
        // opening payment. The lines just written are kept even when the last sale way differed.
        SaleViewModel.shareInstance().init("A",false,true);
        //付款
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("orderBillWeiXin", orderBillWeiXin);
        // Started from the activity, so the payment result arrives in the activity's
        // onActivityResult rather than in this fragment.
        getActivity().startActivityForResult(intent,PaymentActivity.requestCode);

    }
}
