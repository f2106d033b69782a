// Stand-in for the HandyGridView widget (library not on any registry): a GridView whose items the
// user can reorder. Kept plain: in a mode other than NONE, pressing an item and releasing over
// another one moves it there, through the adapter's OnItemMovedListener (neither position may be
// fixed); no drag shadow, no auto-scroll.
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;

public class HandyGridView extends GridView {

    public enum MODE {
        TOUCH, LONG_PRESS, NONE
    }

    private MODE mode = MODE.NONE;
    private int downPosition = INVALID_POSITION;

    public HandyGridView(Context context) {
        super(context);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode != MODE.NONE) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downPosition = position;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                moveItem(downPosition, position);
                downPosition = INVALID_POSITION;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                downPosition = INVALID_POSITION;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (from == INVALID_POSITION || to == INVALID_POSITION || from == to
                || !(adapter instanceof OnItemMovedListener)) {
            return;
        }
        OnItemMovedListener listener = (OnItemMovedListener) adapter;
        if (listener.isFixed(from) || listener.isFixed(to)) {
            return;
        }
        listener.onItemMoved(from, to);
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
