/*
 * Hosts a tabbed pager of DiscountFrag and BargainingFrag pages. Each page reports its input
 * through the shared onInputComplete validator. initData first reads the mode and its payload from
 * the arguments, and initialize then builds the tabs and title for that mode. Accepted input is
 * converted to a final price or amount plus a ratio, sent to the listener set through
 * setCompleteListener, and the screen then closes itself through its back button.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.DiscountViewPagerAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SaleFlow;
import com.taltetro.interfaces.BaseFragmentListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.AttrViewPager;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Discount screen with two modes. Action key 531 edits one SaleFlow item; ORDER_DISCOUNT
 * edits the whole order through totalAmount.
 */
public class OrderDiscountFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as a field because onInputComplete clicks it to close the screen once input is
     * accepted.
     */
    public ImageButton mIbBack;
    /**
     * Holds two tab titles by default. initialize replaces it with a single title when an item has
     * no positive source_price.
     */
    private String[] titles = new String[]{"折扣", "议价"};

    private List<Fragment> frags = new ArrayList<>();

    private SaleFlow saleFlow;
    private double totalAmount;
    /**
     * Must be set through setCompleteListener before the user confirms, because accepted input is
     * forwarded to it.
     */
    private InputCompleteListener onCompleteListener;

    /**
     * Holds 531 or ORDER_DISCOUNT. It stays 0 when the arguments carry no ACTION_KEY, and then
     * initData reads no payload.
     */
    private int currentActionKey;


    public static OrderDiscountFrag newInstance(BaseFragmentListener listener, SaleFlow item){
        OrderDiscountFrag frag = new OrderDiscountFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_KEY", 531);
        bundle.putParcelable("INTENT_DATA_KEY", item);
        frag.setArguments(bundle);
        frag.setBaseFragmentListener(listener);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Whole-order variant. initData reads the double only when ACTION_KEY is ORDER_DISCOUNT.
     */
    public static OrderDiscountFrag newInstance(BaseFragmentListener listener, double totalAmount){
        OrderDiscountFrag frag = new OrderDiscountFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_KEY", Constant.Action.ORDER_DISCOUNT);
        bundle.putDouble("INTENT_DATA_KEY", totalAmount);
        frag.setArguments(bundle);
        frag.setBaseFragmentListener(listener);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_order_discount, container, false);
        initData();
        initialize(view);
        return view;
    }

    /**
     * The action key is read first because it decides whether INTENT_DATA_KEY is read as a
     * Parcelable SaleFlow or as a double.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if(bundle.containsKey("ACTION_KEY")){
                currentActionKey = bundle.getInt("ACTION_KEY");
            }
            if (bundle.containsKey("INTENT_DATA_KEY")) {
                if(currentActionKey == 531){
                    saleFlow = bundle.getParcelable("INTENT_DATA_KEY");
                }else if(currentActionKey == Constant.Action.ORDER_DISCOUNT){
                    totalAmount = bundle.getDouble("INTENT_DATA_KEY");
                }
            }
        }

    }

    private void initialize(View view) {
        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        AttrViewPager mPager = (AttrViewPager)view.findViewById(R.id.pager);
        PagerSlidingTabStrip mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // Clearing first keeps a re-created view from appending a second set of pages to the list.
        frags.clear();
        //不可单独议价
        if (currentActionKey == Constant.Action.ORDER_DISCOUNT || saleFlow.source_price > 0) {
            DiscountFrag discountFrag = new DiscountFrag();
            discountFrag.setInputListener(onInputComplete);
            frags.add(discountFrag);

            BargainingFrag bargainFrag = new BargainingFrag();
            bargainFrag.setInputListener(onInputComplete);
            frags.add(bargainFrag);
        } else {
            BargainingFrag bargainFrag = new BargainingFrag();
            bargainFrag.setInputListener(onInputComplete);
            frags.add(bargainFrag);
            titles = new String[]{"议价"};
        }

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        DiscountViewPagerAdapter adapter = new DiscountViewPagerAdapter(getChildFragmentManager());
        adapter.setTitles(titles);
        adapter.setFrags(frags);
        mPager.setAdapter(adapter);

        mTabs.setViewPager(mPager);

        mIbBack.setOnClickListener(this);
        if(currentActionKey == 531){
            mTvTitle.setText("商品议价");
        }else if(currentActionKey == Constant.Action.ORDER_DISCOUNT){
            mTvTitle.setText("整单折扣");
        }
    }

    /**
     * Returns false after a toast to reject the input. Returns true only after forwarding the
     * values and closing the screen.
     */
    private InputCompleteListener onInputComplete = new InputCompleteListener() {
        @Override
        public boolean onComplete(int tabIndex, double input, double ratio) {
            // Read on every call. When the value is B, the price or amount may not exceed the
            // original.
            String SALE_WAY_KEY = DbDao.getSysParms("SALE_WAY_KEY");
            if(currentActionKey == 531){
                if (tabIndex == 1) {//输入的是优惠后的价格
                    // The minimum-price check comes before the zero check. With sale_min_price 5,
                    // an input of 0 gets the minimum-price toast, not the zero toast.
                    if (input < saleFlow.sale_min_price) {
                        Toast.makeText(getActivity(), "优惠价格不允许小于最低售价！", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if(input == 0){
                        Toast.makeText(getActivity(), "优惠价格不能为0，如需要请使用赠送！", Toast.LENGTH_SHORT).show();
                        return false;
                    }else if (SALE_WAY_KEY.equalsIgnoreCase("B") && input > saleFlow.source_price) {
                        Toast.makeText(getActivity(), "退货价格不允许大于商品原价！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Example: source_price 20 and input 15 give 15/20 = 0.75. An input of 20 or
                    // 25 gives a ratio of 1.
                    if (saleFlow.source_price > 0 && input < saleFlow.source_price) {//议价不低于原价时折扣率记为1
                        ratio = ExtFunc.round(input / saleFlow.source_price, 2);
                    }else {
                        ratio = 1;
                    }
                } else {//输入的是优惠比例（即优惠比例的百分比）
                    // On this tab the ratio arrives as a percentage. Example: source_price 20 and
                    // ratio 85 give input 17 and ratio 0.85, and the derived price is then checked
                    // against sale_min_price.
                    input = ExtFunc.round(saleFlow.source_price * ratio * 0.01, 2);
                    ratio = ExtFunc.round(ratio * 0.01,2);
                    if (input < saleFlow.sale_min_price) {
                        Toast.makeText(getActivity(), "优惠价格不允许小于最低售价！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                onCompleteListener.onComplete(tabIndex, input, ratio);
                // performClick runs onClick for ib_back, which removes this fragment.
                mIbBack.performClick();
                return true;
            }else {//整单
                if (tabIndex == 1) {//输入的是折后金额（即优惠后的金额）
                    if(input == 0){
                        Toast.makeText(getActivity(), "优惠金额不能为0！", Toast.LENGTH_SHORT).show();
                        return false;
                    }else if (SALE_WAY_KEY.equalsIgnoreCase("B") && input > totalAmount) {
                        Toast.makeText(getActivity(), "退货金额不允许大于折前金额！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (totalAmount > 0) {//折前金额不大于0时折扣率记为1
                        // Example: totalAmount 200 and input 150 give a ratio of 0.75. There is no
                        // cap at 1 here, so an input of 250 gives 1.25.
                        ratio = ExtFunc.round(input / totalAmount, 2);
                    }else {
                        ratio = 1;
                    }
                } else {//输入的是优惠比例（即优惠比例的百分比）
                    // Example: totalAmount 200 and ratio 90 give input 180 and ratio 0.9. This
                    // branch has no zero or minimum check.
                    input = ExtFunc.round(totalAmount * ratio * 0.01, 2);
                    ratio = ExtFunc.round(ratio * 0.01,2);
                }
                onCompleteListener.onComplete(tabIndex, input, ratio);
                mIbBack.performClick();
                return true;
            }
        }
    };

    public void setCompleteListener(InputCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public interface InputCompleteListener {
        /**
         * 输入完毕
         * @param tabIndex 输入类型（0，折扣，1，议价）即当前选择中的tab的position
         * @param input 由输入者根据tabIndex所得出的结果值（若tabIndex==0，则为商品折后金额；若tabIndex==1，则为商品折后价格）
         * @param ratio 输入后的折扣率
         * @return 是否接受本次输入
         */
        boolean onComplete(int tabIndex, double input, double ratio);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled.
        switch (view.getId()){
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
        }
    }

}
