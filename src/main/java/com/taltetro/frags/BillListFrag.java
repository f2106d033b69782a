/*
 * Lists the orders passed in through the arguments. Tapping one queries its item details by sheet
 * number while a progress indicator shows. The query callback posts a Message to mHandler, which
 * either shows an error dialog or opens BillGoodsFrag with the items and the tapped order in its
 * arguments.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.taltetro.adapter.OrderBillWxAdapter;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.MpSaleFlow;
import com.taltetro.data.OrderBillWeiXin;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微单单据列表页面
 * 微单单据在网络操作中获取详细信息
 *
 *
 */
public class BillListFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton mIbBack;
    private ListView mLvWorder;

    private OrderBillWxAdapter mOrderBillWxAdapter;

    private String TAG = "BillListFrag";
    /**
     * Stays empty until initData swaps in the list from the arguments.
     */
    private List<OrderBillWeiXin> orderBillWeiXins = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_bill_list, container, false);
        initialize(view);
        initData();
        return view;
    }


    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mLvWorder = (ListView) view.findViewById(R.id.lv_w_order);
        mIbBack.setOnClickListener(this);
        mLvWorder.setOnItemClickListener(this);
        mOrderBillWxAdapter = new OrderBillWxAdapter(getActivity());
        mOrderBillWxAdapter.setDatas(orderBillWeiXins);
        mLvWorder.setAdapter(mOrderBillWxAdapter);
    }

    private void initData() {
        Bundle intent = getArguments();
        if (intent != null && intent.containsKey("INTENT_DATA_KEY")){
            // This is a new list object, so setDatas must be called again for the adapter to see
            // it.
            orderBillWeiXins = (List<OrderBillWeiXin>) intent.getSerializable("INTENT_DATA_KEY");
            mOrderBillWxAdapter.setDatas(orderBillWeiXins);
            mOrderBillWxAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            // Removes this page through the hosting listener.
            mBaseFragmentListener.remove(BillListFrag.this);;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored unless the position falls inside the current list; for example,
        // position 3 on a 3-item list is skipped.
        if (orderBillWeiXins != null && orderBillWeiXins.size() > 0 && position < orderBillWeiXins.size()) {
            wOrderDetailQuery(orderBillWeiXins.get(position));
        }
    }

    /**
     * 微信订单的详细信息。在Fragment中显示详细数据
     * @param orderBill
     */
    private void wOrderDetailQuery(OrderBillWeiXin orderBill) {
        // Builds a wOrderDetail request with one parameter, billNo, set to the order's sheet_no.
        GeneralQueryRequest request = new GeneralQueryRequest("wOrderDetail");
        request.addParam(new GeneralQueryParam("billNo",orderBill.sheet_no));
        //显示新的ProgressFragment
        ProgressFragmentUtils.show(getActivity(),"请稍后...");
        //执行网络微信单据查询
       GeneralQuery.wOrderDetailQuery(getActivity(), new Handler(), request, (success, result) ->{
           //隐藏ProgressFragment
           ProgressFragmentUtils.dismiss();
           // The progress indicator is dismissed before this check, so it closes on success and
           // failure alike.
           if (!success) {
               Message msg = new Message();//提示
               msg.obj = "微订单商品明细查询失败\n" + result.toString();
               // WORDER_DETAIL_QUERY_FAILED carries an error text for a dialog, and
               // WORDER_DETAIL_QUERY_SUCCESS carries a Bundle for the detail page.
               msg.what = Constant.Msg.WORDER_DETAIL_QUERY_FAILED;
               mHandler.sendMessage(msg);
           } else {
               // On success the result is treated as the item list; a null or empty list is
               // reported as a failure below.
               @SuppressWarnings("unchecked")
               List<MpSaleFlow> resultQuery = (List<MpSaleFlow>) result;
               if (resultQuery != null && resultQuery.size() > 0) {
                   Message msg = new Message();
                   msg.what = Constant.Msg.WORDER_DETAIL_QUERY_SUCCESS;
                   Bundle bundle = new Bundle();
                   bundle.putSerializable("INTENT_DATA_KEY", (Serializable) resultQuery);
                   // The tapped order travels with its items, so the detail page can check its
                   // payment status and pass it on to payment.
                   bundle.putParcelable("ORDER_WEIXIN_KEY",orderBill);
                   msg.obj = bundle;
                   mHandler.sendMessage(msg);
               } else {
                   // A successful call with no rows shows a no-data message instead of an empty
                   // detail page.
                   Message msg = new Message();
                   msg.obj = "没有查询到微订单商品明细数据！";
                   msg.what = Constant.Msg.WORDER_DETAIL_QUERY_FAILED;
                   mHandler.sendMessage(msg);
               }
           }
       });
    }

    /**
     * Created without a Looper argument, so messages run on the thread that built the fragment.
     * The dialogs and fragment changes happen here rather than in the query callback.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.WORDER_DETAIL_QUERY_FAILED:
                    AlertDialogUtils.show(getActivity(),msg.obj.toString());
                    break;

                case Constant.Msg.WORDER_DETAIL_QUERY_SUCCESS:
                    //显示订单商品详情界面
                    BillGoodsFrag billGoodsFrag = new BillGoodsFrag();
                    billGoodsFrag.setArguments( (Bundle) msg.obj);
                    // The new page gets the same host activity this page uses, which its back
                    // button calls through to remove itself.
                    billGoodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    // Shows the detail page through the host.
                    mBaseFragmentListener.add(billGoodsFrag);
                    break;

            }
        }
    };
}
