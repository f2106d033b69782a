/*
 * Shows the SaleFlow list from SaleViewModel in a dialog anchored to the bottom of the screen,
 * sized to full width and 0.382 of the screen height. As the adapter's OrderListener, each
 * quantity change edits the SaleFlow, passes it to updateSaleFlowQty, redraws the list and sends
 * the sale broadcast, in that order. Items with isFreshCodeFrag "1" cannot change quantity at all,
 * and items with sell_way "C" cannot grow. Tapping a row dismisses the dialog and hands that
 * SaleFlow to the ActionBlock passed to newInstance.
 */
package com.taltetro.frags.Sale;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.commom.Utils;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.NumberInputFragment;
import com.taltetro.mobilepos.R;

public class ShoppingCartDialogFragment extends DialogFragment implements ShoppingCartAdapter.OrderListener,AdapterView.OnItemClickListener{

    TextView theTextViewClearCart;
    ListView theSaleFlowListView;

    private ShoppingCartAdapter shoppingCartAdapter;
    /**
     * Read back from the arguments in onCreateView. It stays null when the fragment is created
     * without newInstance, and then row taps do nothing.
     */
    ActionBlock actionBlock;

    /**
     * Extends Parcelable so that it can be stored in the arguments Bundle and restored with the
     * fragment.
     */
    interface ActionBlock extends Parcelable{
        void onSelectedSaleFlow(SaleFlow theSaleFlow);
    }

    public static ShoppingCartDialogFragment newInstance(ShoppingCartDialogFragment.ActionBlock actionBlock){
        Bundle args = new Bundle();
        args.putParcelable("actionBlock",actionBlock);

        ShoppingCartDialogFragment fragment = new ShoppingCartDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bottom_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This runs in onCreateView, before the dialog receives its content, because a window
        // feature cannot be requested after content has been set.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_shopping_cart,container,false);

        Window win = getDialog().getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
        }

        theTextViewClearCart = view.findViewById(R.id.theTextViewClearCart);
        theSaleFlowListView = view.findViewById(R.id.theSaleFlowListView);

        // 获取参数
        Bundle theBundle=getArguments();
        if (theBundle!=null){
            actionBlock= theBundle.getParcelable("actionBlock");
        }

        // The rows come from SaleViewModel's list. Every change made below calls
        // notifyDataSetChanged on this adapter so the visible rows follow the list.
        shoppingCartAdapter = new ShoppingCartAdapter(this.getActivity(),SaleViewModel.shareInstance().getSaleFlows());
        theSaleFlowListView.setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setOrderListener(this);
        theSaleFlowListView.setOnItemClickListener(this);

        theTextViewClearCart.setOnClickListener(v -> onClearCartClicked());
        return view;
    }

    @Override
    public void onResume() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizing happens in onResume, once the dialog window exists. For example, a 1920 px tall
        // screen gives (int)(1920*0.382) = (int)733.44 = 733 px.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  // 宽度占满屏幕，高度为0.382的屏幕高度
        params.height = (int)(dm.heightPixels*0.382);

        getDialog().getWindow().setLayout(params.width, params.height);
        super.onResume();
    }

    /**
     * Clears the view model's list, redraws the now empty rows and broadcasts the change before
     * closing.
     */
    public void onClearCartClicked(){
        SaleViewModel.shareInstance().clearSaleFlows();
        shoppingCartAdapter.notifyDataSetChanged();
        sendBroadcast();

        dismiss();
    }

    @Override
    public void addSaleFlowQty(SaleFlow saleFlow) {
        // Fresh items are rejected before the sell_way check, so a fresh item with sell_way C gets
        // the fresh-item message.
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")){
            Utils.showErrorDialog(this.getActivity(),"温馨提示","生鲜类商品数量不能更改");
            return;
        }

        if (saleFlow.sell_way.equalsIgnoreCase("C")){
            Utils.showErrorDialog(this.getActivity(),"温馨提示","已赠送商品不能增加数量");
            return;
        }
        // Changes the quantity in place on the shared object, so the row shows the new value once
        // the adapter is notified.
        saleFlow.sale_qnty+=1.0f;
        SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
        shoppingCartAdapter.notifyDataSetChanged();

        sendBroadcast();
    }

    @Override
    public void decSaleFlowQty(SaleFlow saleFlow) {
        // Only fresh items are blocked here, so unlike add, an item with sell_way C can still be
        // decreased.
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")){
            Utils.showErrorDialog(this.getActivity(),"温馨提示","生鲜类商品数量不能更改");
            return;
        }

        saleFlow.sale_qnty-=1.0f;
        SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
        shoppingCartAdapter.notifyDataSetChanged();

        sendBroadcast();
    }

    @Override
    public void setSaleFlowQty(SaleFlow saleFlow) {
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")){
            Utils.showErrorDialog(this.getActivity(),"温馨提示","生鲜类商品数量不能更改");
            return;
        }

        NumberInputFragment numberInputFragment=new NumberInputFragment();
        // The input fragment allows at most 4 characters, and its callback receives the entered
        // quantity.
        numberInputFragment.maxInputLen=4;
        numberInputFragment.hint="请输入数量";
        numberInputFragment.setActionBlock(sale_qnty -> {
            // An item with sell_way C may be set lower or equal but not higher. With a current
            // quantity of 2, entering 3 is rejected and entering 1 is accepted.
            if (sale_qnty>saleFlow.sale_qnty&&saleFlow.sell_way.equalsIgnoreCase("C")){
                Utils.showErrorDialog(this.getActivity(),"温馨提示","已赠送商品不能增加数量");
                return;
            }

            saleFlow.sale_qnty=sale_qnty;
            SaleViewModel.shareInstance().updateSaleFlowQty(saleFlow);
            shoppingCartAdapter.notifyDataSetChanged();

            sendBroadcast();
        });
        numberInputFragment.show(this.getActivity().getSupportFragmentManager(),null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the current size of the view model's list. The dialog is
        // dismissed before the callback runs, so the callback starts with the dialog already
        // closing.
        if (position>=0&&position<SaleViewModel.shareInstance().getSaleFlows().size()&&actionBlock!=null){
            dismiss();
            actionBlock.onSelectedSaleFlow(SaleViewModel.shareInstance().getSaleFlows().get(position));
        }
    }

    // 发送销售广播
    protected void sendBroadcast(){
        // The intent carries only the action and no extras, so receivers learn only that the sale
        // changed.
        Intent theIntent=new Intent();
        theIntent.setAction("com.taltetro.pos.sale");
        this.getActivity().sendBroadcast(theIntent);
    }
}
