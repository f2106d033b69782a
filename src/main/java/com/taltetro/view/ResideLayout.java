package com.taltetro.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Side-menu container: the first child is the menu, the second the content, which slides aside
 * to reveal the menu (SlidingPaneLayout). setSlideEnable(false) stops the finger from sliding it,
 * e.g. while a picker that needs horizontal drags is shown; openPane and closePane still work.
 */
public class ResideLayout extends SlidingPaneLayout {

    private boolean mSlideEnable = true;

    public ResideLayout(Context context) {
        super(context);
    }

    public ResideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideEnable(boolean enable) {
        mSlideEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlideEnable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlideEnable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The callbacks of SlidingPaneLayout.PanelSlideListener under this class's name; pass it to
     * setPanelSlideListener.
     */
    public interface PanelSlideListener extends SlidingPaneLayout.PanelSlideListener {
    }
}
