package com.taltetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical content area that tells its screen how the user drags through it, so the screen can
 * hide its bottom bars while the list is scrolled on and show them again when it is scrolled
 * back. It only watches the touches; its children scroll and take clicks as usual.
 */
public class ScrollableLayout extends LinearLayout {

    private OnScrollListener mOnScrollListener;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mBottomShown = true;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnScrollListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finger up: the content moves on, so the bottom bars give way; finger down:
                    // they come back. Each change is reported once.
                    float dy = mDownY - ev.getY();
                    mOnScrollListener.onScroll((int) Math.max(dy, 0), getHeight());
                    if (dy > mTouchSlop && mBottomShown) {
                        mBottomShown = false;
                        mOnScrollListener.hideBottomView();
                    } else if (dy < -mTouchSlop && !mBottomShown) {
                        mBottomShown = true;
                        mOnScrollListener.showBottomView();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        /**
         * currentY is how far the finger has moved up in the current drag (0 when it moved down),
         * maxY the height of this layout.
         */
        void onScroll(int currentY, int maxY);

        void showBottomView();

        void hideBottomView();
    }
}
