/*
 * Discount-price entry page that uses an on-screen KeyBoardView instead of the system keyboard.
 * When OK is pressed, the text is parsed as a double and passed to the InputCompleteListener.
 * Empty input only shows a toast. The field is cleared when the text cannot be parsed or when the
 * listener returns false.
 */
package com.taltetro.frags;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.interfaces.OnOkClickListener;
import com.taltetro.mobilepos.R;
import com.taltetro.view.KeyBoardView;

import java.lang.reflect.Method;

/**
 * 输入优惠价格
 *
 */
public class BargainingFrag extends Fragment implements OnOkClickListener {

    private EditText mEtDiscount;
    private KeyBoardView keyBoardView;

    private String TAG = "BargainingFrag";
    /**
     * Must be set through setInputListener before the user presses OK, because onOkClick calls it
     * directly.
     */
    private OrderDiscountFrag.InputCompleteListener onInputListener;

    public void setInputListener(OrderDiscountFrag.InputCompleteListener listener)        // 输入完成接口
    {
        this.onInputListener = listener;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bargaining, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        mEtDiscount = (EditText) view.findViewById(R.id.et_discount);
        keyBoardView = (KeyBoardView) view.findViewById(R.id.kbv);
        // The system keyboard is suppressed before the field takes focus, so focusing does not pop
        // it up.
        hideKeyBoard(mEtDiscount);
        mEtDiscount.requestFocus();
        keyBoardView.setEditText(mEtDiscount);
        keyBoardView.setOnOkClickListener(this);
        keyBoardView.showHideButton(false);
        keyBoardView.setMaxLength(10);
    }

    private void hideKeyBoard(EditText edittext) {
        // Up to API 10 the field's input type is cleared. Later versions hide the soft input for
        // the whole window and reflectively turn off show-on-focus for this field.
        if (Build.VERSION.SDK_INT <= 10) {
            edittext.setInputType(InputType.TYPE_NULL);
        } else {
            Activity parentActivity = getActivity();
            parentActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        Boolean.TYPE);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edittext, false);
            } catch (Exception e) {
                // If the method cannot be found or invoked, the error is only printed, and the
                // window-level hiding still applies.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOkClick(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(getActivity(), "请输入优惠价格！", Toast.LENGTH_SHORT).show();
            return;
        }
        double input = 0;
        try {
            // For example, "12.5" becomes 12.5, while "1.2.3" throws and lands in the catch below.
            input = Double.parseDouble(inputText);
        } catch (NumberFormatException e) {
            mEtDiscount.setText("");
            // sbInput is reset together with the field, so the keyboard's buffer and the shown
            // text both start empty.
            keyBoardView.sbInput.setLength(0);
            Toast.makeText(getActivity(), "请输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A false return from the listener rejects the value, and the input is cleared for another
        // try.
        if (!onInputListener .onComplete(1, input ,0.0)) {
            mEtDiscount.setText("");
            keyBoardView.sbInput.setLength(0);
        }
    }
}
