package com.taltetro.view;

import android.content.Context;

/**
 * One button of a row's swipe menu: a colour resource as background, an icon and a width in
 * pixels.
 */
public class SwipeMenuItem {

    private Context mContext;
    private int mBackground;
    private int mIcon;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        this.mContext = context;
    }

    /**
     * @param colorResId a colour resource, e.g. R.color.red
     */
    public void setBackground(int colorResId) {
        this.mBackground = colorResId;
    }

    public int getBackground() {
        return mBackground;
    }

    public void setIcon(int resId) {
        this.mIcon = resId;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * Width in pixels; 0 makes the button as wide as the row is high.
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
