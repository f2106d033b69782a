/*
 * Collects a discount as a percentage from 1 to 100, typed on the in-layout KeyBoardView or chosen
 * from preset buttons, and hands it to the InputCompleteListener. initialize binds the views and
 * turns off the system soft keyboard, so only KeyBoardView edits the field. It also registers this
 * fragment as the keyboard's OK listener and as the buttons' click listener. onOkClick checks
 * typed text before calling the listener, and onClick maps a button id to its fixed value. Both
 * pass 2 and 0.0 ahead of the discount.
 */
package com.taltetro.frags;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.interfaces.OnOkClickListener;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.KeyBoardView;

import java.lang.reflect.Method;

public class DiscountFrag extends BaseFragment implements OnOkClickListener,
        View.OnClickListener {
    private String TAG = "DiscountFrag";

    /**
     * Must be set through setInputListener before any OK or preset tap, because both paths call it
     * without a null check.
     */
    private OrderDiscountFrag.InputCompleteListener onInputListener;

    private EditText mEtDiscount;
    private Button mBtnDis5;
    private Button mBtnDis55;
    private Button mBtnDis6;
    private Button mBtnDis7;
    private Button mBtnDis8;
    private Button mBtnDis88;
    private Button mBtnDis9;
    private Button mBtnDis95;
    private Button mBtnDis98;

    private KeyBoardView keyBoardView;


    public void setInputListener(OrderDiscountFrag.InputCompleteListener listener) {
        onInputListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_discount, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        mEtDiscount = (EditText) view.findViewById(R.id.et_discount);
        mBtnDis5 = (Button) view.findViewById(R.id.btn_dis5);
        mBtnDis55 = (Button) view.findViewById(R.id.btn_dis5_5);
        mBtnDis6 = (Button) view.findViewById(R.id.btn_dis6);
        mBtnDis7 = (Button) view.findViewById(R.id.btn_dis7);
        mBtnDis8 = (Button) view.findViewById(R.id.btn_dis8);
        mBtnDis88 = (Button) view.findViewById(R.id.btn_dis8_8);
        mBtnDis9 = (Button) view.findViewById(R.id.btn_dis9);
        mBtnDis95 = (Button) view.findViewById(R.id.btn_dis9_5);
        mBtnDis98 = (Button) view.findViewById(R.id.btn_dis9_8);
        keyBoardView = (KeyBoardView) view.findViewById(R.id.kbv);

        // Runs before requestFocus, so gaining focus does not bring up the system keyboard over
        // KeyBoardView.
        hideKeyBoard(mEtDiscount);
        mEtDiscount.requestFocus();

        keyBoardView.setEditText(mEtDiscount);
        keyBoardView.setOnOkClickListener(this);
        keyBoardView.showHideButton(false);
        keyBoardView.setMaxLength(10);
        mBtnDis5.setOnClickListener(this);
        mBtnDis55.setOnClickListener(this);
        mBtnDis6.setOnClickListener(this);
        mBtnDis7.setOnClickListener(this);
        mBtnDis8.setOnClickListener(this);
        mBtnDis88.setOnClickListener(this);
        mBtnDis9.setOnClickListener(this);
        mBtnDis95.setOnClickListener(this);
        mBtnDis98.setOnClickListener(this);

    }

    //隐藏系统输入法
    private void hideKeyBoard(EditText editText) {
        // On API 10 and below the field's input type is set to none. Above that the window hides
        // the soft keyboard, and reflection turns off the on-focus keyboard where that method
        // exists. If the lookup fails, the exception is only logged and the window setting still
        // applies.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Activity activity = getActivity();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShowOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShowOnFocus.setAccessible(true);
                setSoftInputShowOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOkClick(String input) {
        // Empty input does nothing, so pressing OK on a blank field neither warns nor calls the
        // listener.
        if (!TextUtils.isEmpty(input)) {

            double discount;
            try {
                // Text that cannot be parsed becomes 0, which fails the range check below and gets
                // the same warning as an out-of-range value: "0.5" and "120" are rejected, "85"
                // passes.
                discount = Double.parseDouble(input);
            } catch (Exception e) {
                discount = 0;
                e.printStackTrace();
            }

            if (discount < 1 || discount > 100) {
                Toast.makeText(getActivity(), "输入错误，折扣在（1-100之间）",
                        Toast.LENGTH_SHORT).show();
                mEtDiscount.setText("");
                // The keyboard keeps its own input buffer; it is reset along with the field so the
                // next keystroke does not bring back the rejected text.
                keyBoardView.sbInput.setLength(0);
                return;
            }

            // The listener decides whether the discount is accepted: on false the input is cleared
            // for another try, and on true the field is left as it is.
            if (!onInputListener.onComplete(2, 0.0, discount)) {
                mEtDiscount.setText("");
                keyBoardView.sbInput.setLength(0);
                return;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Preset buttons skip the range check and pass their fixed percentage directly, so
        // btn_dis8_8 sends 88.
        double discount = 0.0;
        switch (v.getId()) {
            case R.id.btn_dis5:
                discount = 50;
                break;
            case R.id.btn_dis5_5:
                discount = 55;
                break;
            case R.id.btn_dis6:
                discount = 60;
                break;
            case R.id.btn_dis7:
                discount = 70;
                break;
            case R.id.btn_dis8:
                discount = 80;
                break;
            case R.id.btn_dis8_8:
                discount = 88;
                break;
            case R.id.btn_dis9:
                discount = 90;
                break;
            case R.id.btn_dis9_5:
                discount = 95;
                break;
            case R.id.btn_dis9_8:
                discount = 98;
                break;
            default:
                discount = 0;
                break;
        }

        // The result resets nothing here, because presets leave the typed field untouched.
        if (!onInputListener.onComplete(2, 0.0, discount)) return;
    }


}
