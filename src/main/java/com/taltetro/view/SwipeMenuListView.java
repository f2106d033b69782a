package com.taltetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A ListView whose rows have a menu: swiping a row to the left opens the buttons the
 * SwipeMenuCreator made for it at the row's right end, and tapping one reports the row and the
 * button to the OnMenuItemClickListener. Tapping elsewhere closes the menu. Without a creator the
 * list behaves as a plain ListView.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private PopupWindow mMenuWindow;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    // Set once the gesture is known to be a vertical scroll or a swipe, so it is judged once.
    private boolean mDecided;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMenuCreator == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                mDecided = false;
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping) {
                    return true;
                }
                if (!mDecided) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (-dx > mTouchSlop && -dx > Math.abs(dy) && mDownPosition != INVALID_POSITION) {
                        mDecided = true;
                        mSwiping = true;
                        // The list and the row stop handling this gesture (no click, no press).
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        showMenu(mDownPosition);
                        return true;
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mDecided = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * listPosition counts header rows; the listener gets the position in the adapter's data.
     */
    private void showMenu(int listPosition) {
        final int position = listPosition - getHeaderViewsCount();
        if (position < 0 || position >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return;
        }
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        mMenuCreator.create(menu);
        List<SwipeMenuItem> items = menu.getMenuItems();
        if (items.isEmpty()) {
            return;
        }

        int rowHeight = row.getHeight();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int totalWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            int width = item.getWidth() > 0 ? item.getWidth() : rowHeight;
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getBackground() != 0) {
                button.setBackgroundColor(ContextCompat.getColor(getContext(), item.getBackground()));
            }
            if (item.getIcon() != 0) {
                button.setImageResource(item.getIcon());
            }
            final int index = i;
            button.setOnClickListener(v -> {
                dismissMenu();
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(width, rowHeight));
            totalWidth += width;
        }

        dismissMenu();
        mMenuWindow = new PopupWindow(layout, totalWidth, rowHeight, true);
        mMenuWindow.setOutsideTouchable(true);
        mMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMenuWindow.showAsDropDown(row, row.getWidth() - totalWidth, -rowHeight);
    }

    private void dismissMenu() {
        if (mMenuWindow != null && mMenuWindow.isShowing()) {
            mMenuWindow.dismiss();
        }
        mMenuWindow = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissMenu();
        super.onDetachedFromWindow();
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter's data (header rows not counted)
         * @param menu     the menu that was shown
         * @param index    the button's index in the menu
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
