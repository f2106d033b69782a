package com.taltetro.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huxq17.handygridview.HandyGridView;

/**
 * The drag-to-sort grid of the home edit screen. It sits inside a list row, so with
 * setInterceptTouchEvent(true) it keeps each gesture that starts on it: the enclosing list is
 * asked not to take the touch over for vertical scrolling while an item is dragged.
 */
public class DragGridView extends HandyGridView {

    private boolean mInterceptTouchEvent = false;

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        mInterceptTouchEvent = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mInterceptTouchEvent && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
