/*
 * Compound counter widget that inflates a layout with an add image, a subtract image and a number
 * text, and steps the count by one per click. setNum is the one place that stores a value, formats
 * it into the text and hides the subtract button and text when the value is zero or less. onClick
 * steps the field num, then either updates the text or restores the old value, depending on
 * isAutoChangeNum. Listeners are notified through getNum, which parses the displayed text rather
 * than reading num.
 */
package com.taltetro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.interfaces.NumChangeListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.Loger;

/**
 * Description:
 * showing add and Subtract button
 */
public class CircleAddAndSubView extends LinearLayout implements View.OnClickListener {
    private String TAG = "CircleAddAndSubView";
    private ImageView addButton;
    private ImageView subButton;
    public static final int TYPE_SUBTRACT = 0;
    public static final int TYPE_ADD = 1;
    private NumChangeListener mNumChangeListener;
    public TextView editText;
    private Context context = getContext();
    /**
     * Current count; the constructor sets it to 1, but initialize then calls setNum(0), so a new
     * view starts at 0.
     */
    double num;

    /**
     * When false, clicks never change the count: onClick undoes its step and the listener is told
     * the unchanged displayed value.
     */
    public boolean isAutoChangeNum = true;

    public CircleAddAndSubView(Context context){
        this(context,null);
    }

    public CircleAddAndSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAddAndSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the field default with the passed context before initialize inflates the layout
        // from it.
        this.context = context;
        num = 1;
        initialize();
    }

    public void setOnNumberChangeListener(NumChangeListener listener) {
        this.mNumChangeListener = listener;
    }

    private void initialize() {
        setPadding(1, 1, 1, 1);

        View v = LayoutInflater.from(context).inflate(R.layout.add_sub_view, null);
        addButton = (ImageView) v.findViewById(R.id.add_btn_id);
        subButton = (ImageView) v.findViewById(R.id.sub_btn_id);
        editText = (TextView) v.findViewById(R.id.num_text_id);

        // Runs before the click listeners are attached, so the initial 0 state, with subtract and
        // text hidden, notifies no listener.
        setNum(0); //default 0
        addView(v);

        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
    }

    public void setNum(double num) {
        this.num = num;

        Loger.e(TAG, "num = " + num);
        if (num > 0) {
            setAddBtnBackgroudResource(R.mipmap.bg_btn_add);
            setSubBtnBackgroudResource(R.mipmap.bg_btn_sub);

            subButton.setVisibility(VISIBLE);
            editText.setVisibility(VISIBLE);
        } else {
            setAddBtnBackgroudResource(R.mipmap.bg_btn_add);
            setSubBtnBackgroudResource(R.mipmap.bg_btn_sub);

            subButton.setVisibility(INVISIBLE);
            editText.setVisibility(INVISIBLE);
        }
        // The text is written in both branches, so a hidden text still holds the formatted value
        // that getNum later parses.
        editText.setText(ExtFunc.formatDoubleValue(num));
    }

    public double getNum() {
        double num = 0;
        // Blank or whitespace-only text yields 0 instead of a parse error.
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
           num = Double.parseDouble(editText.getText().toString());
        }

        return num;
    }

    public void setAddSubBtnEnable(boolean enable) {
        addButton.setVisibility(enable ? VISIBLE : INVISIBLE);
        subButton.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setAddBtnBackgroudResource(int id) {
        addButton.setBackgroundResource(id);
    }

    public void setSubBtnBackgroudResource(int id) {
        subButton.setBackgroundResource(id);
    }

    @Override
    public void onClick(View v) {
        String numStr = editText.getText().toString();

        // Empty text resets to 0 and returns before the button check, so that click neither steps
        // nor notifies the listener.
        if(TextUtils.isEmpty(numStr)){
            num = 0;
            editText.setText("0");
            return;
        }

        switch (v.getId()) {
            case R.id.sub_btn_id:
                num = num - 1;
                // Reaching zero or below clamps to 0 and hides the controls; for example 1 minus 1
                // gives 0, and the listener receives 0.
                if(num <= 0){
                    subButton.setVisibility(INVISIBLE);
                    editText.setVisibility(INVISIBLE);
                    num = 0;

                    editText.setText(ExtFunc.formatDoubleValue(num));
                    setAddBtnBackgroudResource(R.mipmap.bg_btn_add);

                    if (mNumChangeListener != null)
                        mNumChangeListener.onNumChanged(getNum());
                }else{
                    setAddBtnBackgroudResource(R.mipmap.bg_btn_add);

                    subButton.setVisibility(VISIBLE);
                    editText.setVisibility(VISIBLE);

                    // With auto change off, the decrement is undone: 3 steps to 2 and back to 3,
                    // and the text still reads 3 for getNum.
                    if(isAutoChangeNum)
                        editText.setText(ExtFunc.formatDoubleValue(num));
                    else
                        num = num + 1;
                    if (mNumChangeListener != null)
                        mNumChangeListener.onNumChanged(getNum());
                }
                break;

            case R.id.add_btn_id:
                num = num + 1;
                // Only reached when the count was below -1 before the click; the step is undone
                // and no listener is called.
                if(num < 0){
                    num = num - 1;
                    subButton.setVisibility(INVISIBLE);
                    editText.setVisibility(INVISIBLE);
                    setAddBtnBackgroudResource(R.mipmap.bg_btn_add);
                }else{
                    setAddBtnBackgroudResource(R.mipmap.bg_btn_add);
                    subButton.setVisibility(VISIBLE);
                    editText.setVisibility(VISIBLE);

                    // In manual mode setNum restores the previous value, so from 0 the controls
                    // just shown are hidden again and the listener gets 0.
                    if(isAutoChangeNum)
                        setNum(num);
                    else
                        setNum(num - 1);
                    if (mNumChangeListener != null)
                        mNumChangeListener.onNumChanged(getNum());
                }
                break;
            default:
                break;
        }
    }

}
