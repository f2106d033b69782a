/*
 * Records a card payment. The amount due arrives in the fragment arguments and is both shown and
 * prefilled as the amount paid, while the card number and memo are typed by hand. newInstance
 * stores the amount due and the underpayment flag, onCreate reads them, and onCreateView binds the
 * views and calls setupControl. onConfirm checks the amount, caps it at the amount due, hands the
 * card number, amount and memo to the callback if one is set, and then removes the fragment. No
 * change is computed; any amount above what is due is dropped.
 */
package com.taltetro.frags.Payment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.NumberInputFilter;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

/**
 * 刷卡收款
 */
public class CreditCardPayFragment extends BaseFragment {

    /**
     * 刷卡收款
     */
    public interface CompleteBlock {
        /**
         * 刷卡付款完成回调
         * @param cardNo 刷卡时所使用的银行卡号码
         * @param actualPayAmount 实收金额
         * @param memo 订单备注说明
         */
        void didPayFinish(String cardNo, double actualPayAmount, String memo);
    }

    /**
     * Argument keys written by newInstance and read back by onCreate; both sides must use the same
     * key.
     */
    private static final String ARG_PARAM_PAY_AMOUNT = "shouldPayAmount";
    private static final String ARG_PARAM_LT_ABLE = "canPayAmtLittleThanShouldPayAmt";

    // -- member objects
    private CompleteBlock mCompleteBlock;
    //  应收金额
    private double mShouldPayAmount;
    // 是否可以收款金额小于应收金额: true 一直可以收款; false 只有在实收金额符合要求的情况下才可以完成刷卡收款
    private boolean mCanPayAmtLittleThanShouldPayAmt = false;
    /**
     * Assigned in onCreateView and used only by the alert dialogs in onConfirm.
     */
    private Activity mActivity;
    // -- GUI Components
    // UI - 返回按钮;
    private ImageButton theBackImageButton;
    // UI - 显示 "应收金额: ￥xxx"
    private TextView theTextViewShouldPayAmount;
    // UI - 显示实际付款
    private EditText thePayAmtEditText;
    // UI - 刷卡时所使用的银行卡号码
    private EditText theCardNoEditText;
    // UI - 订单备注说明
    private EditText theMemoEditText;
    // UI - 确定
    private Button theConfirmButton;

    // --------------------------
    // Method
    // ---------------------------

    public void setCompleteBlock(CompleteBlock completeBlock) {
        this.mCompleteBlock = completeBlock;
    }

    /**
     * 创建一个新的实例
     * @param canPayAmtLittleThanShouldPayAmt true: 一直可以刷卡付款; false: 只有在实付金额 >= 应收金额的情况下才允许完成付款
     * @return Fragment 实例
     */
    public static CreditCardPayFragment newInstance(
            double shouldPayAmount
            , boolean canPayAmtLittleThanShouldPayAmt) {
        CreditCardPayFragment fragment = new CreditCardPayFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_PAY_AMOUNT, shouldPayAmount);
        args.putBoolean(ARG_PARAM_LT_ABLE, canPayAmtLittleThanShouldPayAmt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the amount due stays 0 and underpayment stays disallowed.
        if (getArguments() != null) {
            mShouldPayAmount = getArguments().getDouble(ARG_PARAM_PAY_AMOUNT);
            mCanPayAmtLittleThanShouldPayAmt = getArguments().getBoolean(ARG_PARAM_LT_ABLE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View contentV = inflater.inflate(R.layout.fragment_credit_card_pay, container, false);

        theBackImageButton = (ImageButton) contentV.findViewById(R.id.theBackImageButton);
        theTextViewShouldPayAmount = (TextView) contentV.findViewById(R.id.theTextViewShouldPayAmount);
        thePayAmtEditText = (EditText) contentV.findViewById(R.id.thePayAmtEditText);
        theCardNoEditText = (EditText) contentV.findViewById(R.id.theCardNoEditText);
        theMemoEditText = (EditText) contentV.findViewById(R.id.theMemoEditText);
        theConfirmButton = (Button) contentV.findViewById(R.id.theConfirmButton);

        setupControl();

        mActivity = getActivity();

        return contentV;
    }

    @Override
    public void onPause() {
        super.onPause();
        ExtFunc.hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus goes to the card number, since the amount field is already prefilled with the
        // amount due.
        ExtFunc.showKeyboard(theCardNoEditText);
    }

    // 初始化界面控件
    private void setupControl() {
        theBackImageButton.setOnClickListener(v -> mBaseFragmentListener.remove(this));
        // 显示应收金额
        theTextViewShouldPayAmount.setText(
                String.format("应收金额: ￥%s", ExtFunc.formatDoubleValue(mShouldPayAmount)));
        // Prefilled with the amount due, so confirming without edits reports exactly that amount.
        thePayAmtEditText.setText(ExtFunc.formatDoubleValue(mShouldPayAmount));
        thePayAmtEditText.setFilters(new InputFilter[]{new NumberInputFilter()});
        theConfirmButton.setOnClickListener(v -> onConfirm());
    }

    // 点击确定付款
    private void onConfirm() {
        // The first check rejects underpayment unless the flag allows it; the second rejects a
        // zero amount, which gets through the first check only when underpayment is allowed or
        // nothing is due.
        double actualPayAmount = ExtFunc.parseDouble(thePayAmtEditText.getText().toString());
        // 不允许实付金额小于应收金额时给出提示
        if (actualPayAmount < mShouldPayAmount
                && !mCanPayAmtLittleThanShouldPayAmt) {
            AlertDialogUtils.show(mActivity, "付款金额不能小于应收金额");
            return;
        }
        if (Double.compare(actualPayAmount, 0d) == 0) {
            AlertDialogUtils.show(mActivity, "付款金额不能为0");
            return;
        }
        // Overpayment is capped rather than turned into change: 88.5 due and 100 entered reports
        // 88.5 to the callback.
        if (actualPayAmount > mShouldPayAmount) {
            actualPayAmount = mShouldPayAmount;
        }
        // The callback is optional; the card number and memo are passed as typed, possibly empty.
        if (mCompleteBlock != null) {
            mCompleteBlock.didPayFinish(
                    theCardNoEditText.getText().toString()
                    , actualPayAmount
                    , theMemoEditText.getText().toString());
        }
        // Closes the screen after confirming, whether or not a callback was set.
        mBaseFragmentListener.remove(this);
    }
}
