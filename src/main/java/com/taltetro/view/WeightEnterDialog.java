/*
 * A Holo light dialog whose layout is built in code: a one-line decimal field above a Cancel/OK
 * row. Both buttons go to onClick, which tells them apart by identity. OK hands the raw text to
 * the OnWeightEnterListener set beforehand. show() clears and focuses the field each time, so one
 * instance can be shown repeatedly.
 */
package com.taltetro.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Description:称重商品输入重量弹窗
 */
public class WeightEnterDialog extends Dialog implements View.OnClickListener {
    private EditText mEtWeight;
    private Button mBtnCancel, mBtnOk;
    private OnWeightEnterListener mOnWeightEnterListener;

    public WeightEnterDialog(Context context) {
        // A tap outside the dialog cancels it the same way Cancel does, and the listener is not
        // called.
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        setTitle("请输入重量");
        setCanceledOnTouchOutside(true);
        initialize(context);
    }

    public void setOnWeightEnterListener(OnWeightEnterListener onWeightEnterListener) {
        mOnWeightEnterListener = onWeightEnterListener;
    }

    private void initialize(Context context) {
        // 16 dp converted to pixels; at density 1.5 this is 24 px of padding around the field and
        // the buttons.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mEtWeight = new EditText(context);
        mEtWeight.setHint("重量");
        mEtWeight.setSingleLine(true);
        // Class number with the decimal flag and no sign flag, so the keyboard offers digits and a
        // decimal point but no minus sign.
        mEtWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(mEtWeight, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mBtnCancel = new Button(context);
        mBtnCancel.setText("取消");
        mBtnOk = new Button(context);
        mBtnOk.setText("确定");
        // A width of 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(mBtnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mBtnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        // The keyboard opens with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * OK closes the dialog and passes the text as typed, also when empty; checking it is the
     * listener's job. Cancel only closes.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnOk) {
            // The text is still read after dismiss, because nothing clears the field until the
            // next show().
            dismiss();
            if (mOnWeightEnterListener != null) {
                mOnWeightEnterListener.onWeightEnterComplete(mEtWeight.getText().toString());
            }
        } else if (v == mBtnCancel) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // The window is shown first; then the previous entry is cleared and the field takes focus,
        // so the keyboard opens on an empty field.
        super.show();
        // Each opening starts empty.
        mEtWeight.setText("");
        mEtWeight.requestFocus();
    }

    public interface OnWeightEnterListener {
        /**
         * The weight arrives as typed, for example "", "." or "1.25", and the listener must parse
         * it.
         */
        void onWeightEnterComplete(String weight);
    }
}
