package com.taltetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "更多" menu of the order detail screen: "整单折扣" and, when asked for, "挂单". A tap calls
 * the listener's onDiscount or onSuspend; the listener closes the menu.
 */
public class OrderDetailPopWindow extends PopupWindow {

    private OnMenuListener mOnMenuListener;
    private final int mWidth;

    /**
     * @param showSuspend whether the menu offers "挂单"
     */
    public OrderDetailPopWindow(Context context, boolean showSuspend) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mWidth = (int) (120 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(makeItem(context, "整单折扣", v -> {
            if (mOnMenuListener != null) {
                mOnMenuListener.onDiscount();
            }
        }, density));
        if (showSuspend) {
            layout.addView(makeItem(context, "挂单", v -> {
                if (mOnMenuListener != null) {
                    mOnMenuListener.onSuspend();
                }
            }, density));
        }

        setContentView(layout);
        setWidth(mWidth);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView makeItem(Context context, String text, View.OnClickListener listener, float density) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(listener);
        return item;
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.mOnMenuListener = onMenuListener;
    }

    /**
     * Shows the menu at the anchor, right edges aligned; it opens above the anchor when there is
     * no room below.
     */
    public void showPopWindow(View anchor) {
        showAsDropDown(anchor, anchor.getWidth() - mWidth, 0);
    }

    public interface OnMenuListener {
        void onDiscount();

        void onSuspend();
    }
}
