/*
 * Modal dialog that collects a product price as text, parses it to a double and hands it to an
 * OnPriceEnterCompleteListener. The context-only constructor stores the context, sizes and styles
 * the window, then inflates the layout and wires both buttons. show clears the field each time the
 * dialog opens. OK keeps the dialog open on empty or unparsable input and dismisses only after a
 * successful parse.
 */
package com.taltetro.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.mobilepos.R;

/**
 * Description:输入商品价格弹窗
 */

public class InputPriceDialog extends Dialog implements View.OnClickListener{
    private String TAG = "InputPriceDialog";
    private EditText mEtPrice;                  //商品价格
    private Button mBtnCancel, mBtnOk;
    private Context mContext;
    private OnPriceEnterCompleteListener mOnPriceEnterCompleteListener;
    /**
     * Applies the given theme only; mContext, the window setup and the view lookup are left
     * undone.
     */
    public InputPriceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    public InputPriceDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        // Must be set before windowDeploy, which reads the display size through mContext.
        mContext = context;
        windowDeploy();
        initialize();
    }

    public void setOnPriceEnterCompleteListener(OnPriceEnterCompleteListener onPriceEnterCompleteListener){
        mOnPriceEnterCompleteListener = onPriceEnterCompleteListener;
    }
    private void initialize() {
        setContentView(R.layout.input_price_dlg);
        mEtPrice = (EditText) findViewById(R.id.et_price);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }
    private void windowDeploy() {
        Window window = getWindow();

	    /* set style for the window */
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0.7f);

	    /* set the dialog can be canceled on touch outside */
        setCanceledOnTouchOutside(true);

	    /* set the deploy parameter */
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.x = 0;
        wl.y = 0;

        WindowManager wm = (WindowManager)
                mContext.getSystemService(Context.WINDOW_SERVICE);
        // The window takes the full display width and height, centred with no offset.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        wl.width = width;
        wl.height = height;
        wl.alpha = 1.0f;

        /* set animations for dialog */
        wl.windowAnimations = R.style.dialogWindowAnim;
        window.setAttributes(wl);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                double price;
                String priceStr = mEtPrice.getText().toString();

                // Empty input shows a prompt toast and returns, keeping the dialog open.
                if(TextUtils.isEmpty(priceStr)){
                    Toast.makeText(mContext, "请输入商品价格！", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // For example "12.5" passes 12.5 to the listener and then dismisses; "abc"
                    // throws, clears the field and keeps the dialog open.
                    price = Double.parseDouble(priceStr);
                    if(mOnPriceEnterCompleteListener != null){
                        mOnPriceEnterCompleteListener.priceEnterComplete(price);
                    }
                }catch (NumberFormatException e){
                    mEtPrice.setText("");
                    Toast.makeText(mContext, "输入不合法，请重新输入！", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                break;

        }
    }

    /**
     * Receives the parsed price; it is called before the dialog dismisses.
     */
    public interface OnPriceEnterCompleteListener {
        void priceEnterComplete(double price);
    }
    @Override
    public void show() {
        super.show();
        // Cleared after super.show so a reopened dialog never shows the previous price.
        mEtPrice.setText("");
    }
}
