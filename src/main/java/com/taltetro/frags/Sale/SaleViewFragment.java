/*
 * Base fragment for sale screens. It adds goods to the current sale through the shared
 * SaleViewModel and applies quantity changes requested by SaleItemAdapter rows. After each change
 * it sends the action "com.taltetro.pos.sale". Its own receiver, registered in onCreate and
 * removed in onDestroy, then calls notifyDataSetChanged on mItemAdapter, so every fragment
 * listening for that action refreshes. Adding runs from checkGoodItemToAdd into addSaleFlow, which
 * first asks for a weight or a price through NumberInputFragment when the item needs one.
 */
package com.taltetro.frags.Sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.taltetro.commom.Utils;
import com.taltetro.data.FreshCodeData;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.NumberInputFragment;
import com.taltetro.view.BaseFragment;

public class SaleViewFragment extends BaseFragment implements SaleItemAdapter.OrderListener {

    /**
     * Not assigned here; subclasses set it, and the receiver skips the refresh while it is null.
     */
    protected SaleItemAdapter mItemAdapter;
    protected BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the activity, and paired with unRegisterBroadcast in onDestroy so the
        // receiver does not outlive the fragment.
        registerBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterBroadcast();
    }

    public void load() {

    }

    protected void checkGoodItemToAdd(GoodItemInfo goodItemInfo) {
        // Three outcomes. If the item is invalid without the warning flag, an error dialog is
        // shown and nothing is added. If it is invalid with the flag, the item is added only after
        // the user confirms the optional dialog. If it is valid, the item is added at once.
        SaleViewModel.shareInstance().checkGoodInfoBeforeSale(getActivity(), goodItemInfo, (valid, dosent_warning, errmsg) -> {
            if (!valid) {
                if (!dosent_warning) {
                    Utils.showErrorDialog(getActivity(), "温馨提示", errmsg);
                } else {
                    Utils.showOptionalDialog(getActivity(), "温馨提示", errmsg, (dialog) -> {
                        dialog.dismiss();
                        addSaleFlow(goodItemInfo);
                    });
                }
            } else {
                addSaleFlow(goodItemInfo);
            }
        });
    }

    protected void addSaleFlow(GoodItemInfo goodItemInfo) {
        // item_pricetype is tested first, so a weighed item with a zero price still goes down the
        // weight path. A weight of 0 is rejected, while a price of 0 below is accepted.
        if (goodItemInfo.item_pricetype == 1) {
            NumberInputFragment numberInputFragment = new NumberInputFragment();
            numberInputFragment.maxInputLen = 4;
            numberInputFragment.hint = "请输入商品称重数量";
            numberInputFragment.setActionBlock(qty -> {
                if (qty == 0) {
                    Toast.makeText(getContext(), "输入不能为0", Toast.LENGTH_SHORT).show();
                    return;
                }
                SaleViewModel.shareInstance().addSaleFlowWithQty(goodItemInfo, qty);
                sendBroadcast();
            });
            // The dialog answers later, so the sale flow is added and the broadcast sent only
            // inside the action block.
            numberInputFragment.show(getFragmentManager(), null);
        } else if (goodItemInfo.sale_price == 0) {
            NumberInputFragment numberInputFragment = new NumberInputFragment();
            numberInputFragment.maxInputLen = 7;
            numberInputFragment.hint = "请输入商品价格";
            numberInputFragment.setActionBlock(price -> {
                SaleViewModel.shareInstance().addSaleFlowWithPrice(goodItemInfo, price);
                sendBroadcast();
            });
            numberInputFragment.show(getFragmentManager(), null);
        } else {
            SaleViewModel.shareInstance().addSaleFlow(goodItemInfo);
            sendBroadcast();
        }
    }

    /**
     * Adds a fresh-code item. A null freshCodeData returns without any message, and on failure the
     * model's reasons, collected in the StringBuilder, are appended to the error text.
     */
    protected void addSaleFlow(GoodItemInfo goodItemInfo, FreshCodeData freshCodeData) {
        if (freshCodeData == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (!SaleViewModel.shareInstance().addSaleFlow(goodItemInfo, freshCodeData, stringBuilder)) {
            Utils.showErrorDialog(getActivity(), "温馨提示", "新增生鲜商品失败，请检查相关设置\n" + stringBuilder.toString());
        } else {
            sendBroadcast();
        }
    }

    @Override
    public void addSaleFlowQty(SaleFlow saleFlow) {
        // Both isFreshCodeFrag and sell_way are dereferenced, so they must be non-null. The value
        // "1" blocks all three quantity changes.
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            Utils.showErrorDialog(getActivity(), "温馨提示", "生鲜类商品数量不能更改");
            return;
        }
        // Sell way "C" blocks only increases: decSaleFlowQty allows decreases, and setSaleFlowQty
        // accepts any lower value.
        if (saleFlow.sell_way.equalsIgnoreCase("C")) {
            Utils.showErrorDialog(getActivity(), "温馨提示", "已赠送商品不能增加数量");
            return;
        }
        // Changes the SaleFlow object the adapter row holds, then passes it to the model to store;
        // the broadcast redraws the list.
        saleFlow.sale_qnty += 1;
        SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
        sendBroadcast();
    }

    @Override
    public void decSaleFlowQty(SaleFlow saleFlow) {
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            Utils.showErrorDialog(getActivity(), "温馨提示", "生鲜类商品数量不能更改");
            return;
        }
        // No lower bound is checked here: a quantity of 1 becomes 0 and is passed on as is.
        saleFlow.sale_qnty -= 1;
        SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
        sendBroadcast();
    }

    @Override
    public void setSaleFlowQty(SaleFlow saleFlow) {
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            Utils.showErrorDialog(getActivity(), "温馨提示", "生鲜类商品数量不能更改");
            return;
        }

        NumberInputFragment numberInputFragment = new NumberInputFragment();
        numberInputFragment.maxInputLen = 4;
        numberInputFragment.hint = "请输入数量";
        numberInputFragment.setActionBlock(sale_qnty -> {
            // With sale_qnty 2 and sell way "C", entering 3 is rejected and 1 is accepted. Unlike
            // the weight input, 0 is not refused here.
            if (sale_qnty > saleFlow.sale_qnty && saleFlow.sell_way.equalsIgnoreCase("C")) {
                Utils.showErrorDialog(getActivity(), "温馨提示", "已赠送商品不能增加数量");
                return;
            }
            saleFlow.sale_qnty = sale_qnty;

            SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
            sendBroadcast();
        });

        numberInputFragment.show(getFragmentManager(), null);
    }

    public void unload() {

    }

    private void registerBroadcast() {
        // Refreshes the adapter on each broadcast, including those this fragment sends itself.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mItemAdapter != null) {
                    mItemAdapter.notifyDataSetChanged();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltetro.pos.sale");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    protected void sendBroadcast() {
        // Sent through the activity's sendBroadcast, so it reaches every receiver registered for
        // this action, not just this fragment's own.
        Intent intent = new Intent();
        intent.setAction("com.taltetro.pos.sale");
        getActivity().sendBroadcast(intent);
    }
}
