/*
 * Takes a cash payment against an amount due that arrives in the fragment arguments, and shows the
 * change as the tendered amount is typed. newInstance packs the amount due, the underpayment flag
 * and the payment name into arguments, and onCreate reads them back. onCreateView then binds the
 * views before setupControl, which relies on the amount and name already being loaded. The text
 * watcher keeps the change field in step with each edit and undoes any edit that would give change
 * of 100 or more. onConfirm validates the tendered amount, splits it into the amount applied and
 * the change, passes these with the memo to the callback if one is set, and removes the fragment.
 */
package com.taltetro.frags.Payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.commom.ProductFunction;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.NumberInputFilter;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

/**
 * 收款 - 现金
 */
public class CashPayFragment extends BaseFragment {

    /**
     * 现金付款完成回调
     */
    public interface CompleteBlock {
        /**
         * 现金付款完成回调
         * @param actualPayAmount 实付金额
         * @param shouldPayAmount 应收金额
         * @param surplusAmount 找零
         * @param memo 订单备注说明
         */
        void didPayFinish(double actualPayAmount, double shouldPayAmount, double surplusAmount, String memo);
    }

    /**
     * Argument keys written by newInstance and read back by onCreate; changing a key on only one
     * side loses that value.
     */
    private static final String ARG_PARAM_PAY_AMOUNT = "shouldPayAmount";
    private static final String ARG_PARAM_LT_ABLE = "canPayAmtLittleThanShouldPayAmt";
    private static final String PAY_NAME_KEY = "PAY_NAME_KEY";

    // -- member objects
    private CompleteBlock mCompleteBlock;
    // 应收金额
    private double mShouldPayAmount;
    // 是否可以付款金额小于应收金额: true 一直可以收款; false 只有在实收金额符合要求的情况下才可以完成现金收款
    private boolean mCanPayAmtLittleThanShouldPayAmt = false;
    /**
     * Used by the toast and the alert dialogs; the listeners read it only when they fire, so
     * assigning it after setupControl still comes in time.
     */
    private Activity mActivity;
    /**
     * Text of the amount field just before the latest edit, kept so an edit that gives too much
     * change can be undone.
     */
    private String mOldPayAmountText;
    /**
     * Shown in the title ahead of the word for payment; onCreate replaces this empty default with
     * the argument value.
     */
    private String payName = "";
    // -- GUI Components
    // 返回按钮
    private ImageButton theBackImageButton;
    // 标题
    private TextView mTvTitle;
    // 显示 "应收金额: ￥xxx"
    private TextView theTextViewShouldPayAmount;
    // 显示实付金额
    private EditText thePayAmtEditText;
    // 显示找零金额
    private EditText theCutEditText;
    // 显示订单备注
    private EditText mEtMemo;
    // 确定按钮
    private Button theConfirmButton;

    // --------------------------
    // Method
    // ---------------------------

    public void setCompleteBlock(CompleteBlock completeBlock) {
        this.mCompleteBlock = completeBlock;
    }

    /**
     * 创建一个新的实例
     * @param canPayAmtLittleThanShouldPayAmt true: 一直可以现金付款; false: 只有在实付金额 >= 应收金额的情况下才允许完成付款
     * @param payName 显示在标题栏上
     * @return Fragment 实例
     */
    public static CashPayFragment newInstance(
            double shouldPayAmount
            , boolean canPayAmtLittleThanShouldPayAmt
            , String payName) {
        CashPayFragment fragment = new CashPayFragment();
        // Values travel in the arguments bundle rather than plain fields so the framework can
        // restore them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_PAY_AMOUNT, shouldPayAmount);
        args.putBoolean(ARG_PARAM_LT_ABLE, canPayAmtLittleThanShouldPayAmt);
        args.putString(PAY_NAME_KEY, payName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the amount due stays 0, underpayment stays disallowed and the payment
        // name stays empty.
        if (getArguments() != null) {
            mShouldPayAmount = getArguments().getDouble(ARG_PARAM_PAY_AMOUNT);
            mCanPayAmtLittleThanShouldPayAmt = getArguments().getBoolean(ARG_PARAM_LT_ABLE);
            payName = getArguments().getString(PAY_NAME_KEY);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View contentV = inflater.inflate(R.layout.fragment_cash_pay, container, false);

        theBackImageButton = (ImageButton) contentV.findViewById(R.id.theBackImageButton);
        mTvTitle = (TextView) contentV.findViewById(R.id.tv_tite);

        theTextViewShouldPayAmount = (TextView) contentV.findViewById(R.id.theTextViewShouldPayAmount);
        thePayAmtEditText = (EditText) contentV.findViewById(R.id.thePayAmtEditText);
        theCutEditText = (EditText) contentV.findViewById(R.id.theCutEditText);
        TextInputLayout til_memo = ((TextInputLayout) contentV.findViewById(R.id.til_memo));
        mEtMemo = (EditText) contentV.findViewById(R.id.et_memo);// 获取订单备注
        theConfirmButton = (Button) contentV.findViewById(R.id.theConfirmButton);

        // Runs only after every view above has been found, because it fills in and wires those
        // views.
        setupControl();

        mActivity = getActivity();

        // The memo box is only hidden here, so mEtMemo is still read in onConfirm and its text is
        // still passed to the callback.
        if(!ProductFunction.isIncomeMemoEnable()){
            til_memo.setVisibility(View.GONE);
        }
        return contentV;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the screen loses focus, so it does not stay open over the next
        // screen.
        ExtFunc.hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens the keyboard on the tendered-amount field so typing can start at once.
        ExtFunc.showKeyboard(thePayAmtEditText);
    }

    // 初始化界面控件
    private void setupControl() {
        mTvTitle.setText(String.format("%s付款", payName));

        theBackImageButton.setOnClickListener(v -> mBaseFragmentListener.remove(this));
        // 显示应收金额
        theTextViewShouldPayAmount.setText(
                String.format("应收金额: ￥%s", ExtFunc.formatDoubleValue(mShouldPayAmount)));
        thePayAmtEditText.setFilters(new InputFilter[]{new NumberInputFilter()});
        //  计算需要找零的金额
        thePayAmtEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before every change so that afterTextChanged can put it back.
                mOldPayAmountText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Change is tendered minus due: due 20 and tendered 35 gives 15, shown as change;
                // due 20 and tendered 12 gives -8, which is shown as 0.
                double shouldCutAmount = ExtFunc.parseDouble(
                        thePayAmtEditText.getText().toString()) - mShouldPayAmount;
                // Change of 100 or more is refused; with 20 due, typing 120 gives exactly 100, so
                // the field returns to its previous text with the cursor at the end. Setting that
                // text runs this watcher again, which recomputes the change for the restored
                // value.
                if (shouldCutAmount >= 100) {
                    Toast.makeText(mActivity, "找零金额不能大于100", Toast.LENGTH_SHORT).show();
                    String oldText = mOldPayAmountText;
                    thePayAmtEditText.setText(oldText);
                    thePayAmtEditText.setSelection(oldText.length());
                } else {
                    if (shouldCutAmount > 0d) {
                        theCutEditText.setText(ExtFunc.formatDoubleValue(shouldCutAmount));
                    } else {
                        theCutEditText.setText("0");
                    }
                }
            }
        });
        theConfirmButton.setOnClickListener(v -> onConfirm());
    }

    // 点击确定
    private void onConfirm() {
        // The first check rejects underpayment unless the flag allows it; the second rejects a
        // zero amount.
        double actualPayAmount = ExtFunc.parseDouble(thePayAmtEditText.getText().toString());
        // 不允许实付金额小于应收金额时给出提示
        if (actualPayAmount < mShouldPayAmount && !mCanPayAmtLittleThanShouldPayAmt) {
            AlertDialogUtils.show(mActivity, "付款金额不能小于应收金额");
            return;
        }
        // A zero amount reaches this check only when underpayment is allowed or the amount due is
        // not positive, since otherwise the check above has already stopped it.
        if (Double.compare(actualPayAmount, 0d) == 0) {
            AlertDialogUtils.show(mActivity, "付款金额不能为0");
            return;
        }
        // The amount applied to the bill is the smaller of tendered and due. For example, 50 due
        // and 80 tendered gives 50 applied and 30 change. With underpayment allowed, 50 due and 30
        // tendered gives 30 applied, and the change of -20 is clamped to 0.
        double shouldPayAmount = actualPayAmount > mShouldPayAmount ? mShouldPayAmount : actualPayAmount;
        double surplusAmount = actualPayAmount - mShouldPayAmount;
        if (surplusAmount < 0d) {
            surplusAmount = 0d;
        }
        if (mCompleteBlock != null) {
            String memo = mEtMemo.getText().toString();
            mCompleteBlock.didPayFinish(
                    actualPayAmount,
                    shouldPayAmount,
                    surplusAmount, memo);
        }
        // Closes the screen whether or not a callback was set.
        mBaseFragmentListener.remove(this);
    }
}
