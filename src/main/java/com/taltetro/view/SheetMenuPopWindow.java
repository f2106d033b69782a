/*
 * Builds a white two-item vertical menu in code and forwards each tap to whatever
 * OnSheetMenuListener is set at that moment. The caller constructs it, sets the listener, then
 * calls showPopWindow with the title-bar button as anchor.
 */
package com.taltetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.interfaces.OnSheetMenuListener;

/**
 * 单据菜单：the "刷新" and "打印" menu under a sheet screen's title-bar button. A tap calls the
 * listener's onRefresh or onPrint; the listener closes the menu.
 */
public class SheetMenuPopWindow extends PopupWindow {

    private OnSheetMenuListener mOnSheetMenuListener;
    private final int mWidth;

    public SheetMenuPopWindow(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 120 dp in pixels (density 2 gives 240 px), kept in a field because showPopWindow needs
        // the same width to align the right edges.
        mWidth = (int) (120 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(makeItem(context, "刷新", v -> {
            // The listener is read at tap time, so it may be set after construction; with none
            // set, a tap does nothing.
            if (mOnSheetMenuListener != null) {
                mOnSheetMenuListener.onRefresh();
            }
        }, density));
        layout.addView(makeItem(context, "打印", v -> {
            if (mOnSheetMenuListener != null) {
                mOnSheetMenuListener.onPrint();
            }
        }, density));

        setContentView(layout);
        setWidth(mWidth);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a tap outside or Back
        // dismisses the menu; the transparent drawable leaves the white layout as the only visible
        // surface.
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
        // 12 dp of padding on every side sets each item's tap area.
        int padding = (int) (12 * density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(listener);
        return item;
    }

    public void setOnSheetMenuListener(OnSheetMenuListener onSheetMenuListener) {
        this.mOnSheetMenuListener = onSheetMenuListener;
    }

    /**
     * Shows the menu below the anchor, right edges aligned.
     */
    public void showPopWindow(View anchor) {
        // The x offset moves the menu left from the anchor's left edge: for a 300 px anchor and a
        // 240 px menu it is 60 px. A narrower anchor gives a negative offset, so the menu sticks
        // out to the left.
        showAsDropDown(anchor, anchor.getWidth() - mWidth, 0);
    }
}
