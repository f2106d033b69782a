/*
 * Dialog for entering a number with an in-layout number pad instead of the system keyboard. The
 * parsed value goes to the registered ActionBlock, and the dialog closes on Enter when the input
 * is not empty.
 */
package com.taltetro.frags;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.NumberKeyboardController;

public class NumberInputFragment extends DialogFragment {

    /**
     * Both fields are read only in onCreateView, so they must be set before the dialog is shown.
     * Changing them later has no effect on an open dialog.
     */
    public int maxInputLen = 3;
    public String hint = "";

    public interface ActionBlock {
        void onConfirm(double count);
    }

    private ActionBlock mActionBlock;

    public void setActionBlock(ActionBlock actionBlock) {
        this.mActionBlock = actionBlock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉黑色尖角
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_number_input, container, false);
        EditText theInputEditText = (EditText) view.findViewById(R.id.theInputEditText);
        theInputEditText.setHint(hint);
        // The soft keyboard is suppressed. The controller drives the EditText from the on-screen
        // pad, accepts decimal input and caps its length at maxInputLen.
        ExtFunc.disableShowSoftInput(theInputEditText);
        NumberKeyboardController numberKeyboardController = new NumberKeyboardController(view, NumberKeyboardController.InputType.DOUBLE,maxInputLen);

        numberKeyboardController.installToEditText(theInputEditText, new NumberKeyboardController.Delegate() {

            @Override
            public void onTextChanged(String input, String output) {
            }

            @Override
            public void onEnterClick(String output) {
                // Empty output only shows a toast, and the dialog stays open for another try.
                if (TextUtils.isEmpty(output)) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    // mActionBlock is not restored when the fragment is recreated. Dismissing with
                    // state loss allowed avoids an exception if state was already saved.
                    if (mActionBlock != null) {
                        mActionBlock.onConfirm(ExtFunc.parseDouble(output));
                    }
                    NumberInputFragment.this.dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        //设置宽高
        Window window = getDialog().getWindow();
        // The size is recomputed on every resume from the current display metrics. For example, a
        // 1080×1920 screen gives a window of 1026×1152 pixels.
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.95),
                (int) (getResources().getDisplayMetrics().heightPixels*0.6));
        super.onResume();
    }
}
