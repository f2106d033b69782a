package com.taltetro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more (it also carries the swipe menu of
 * SwipeMenuListView).
 * <p>
 * Row 0 is always the refresh header, so the item click positions of the data start at 1. Pulling
 * the top of the list down by more than the header height and letting go calls onRefresh; the
 * header then shows until stopRefresh. The footer "加载更多" shows while load-more is enabled;
 * tapping it, or ending a scroll at the bottom of the list, calls onLoadMore, and the footer shows
 * "正在加载..." until stopLoadMore. Neither fires again while it is running.
 */
public class XListView extends SwipeMenuListView {

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_LOAD_MORE = "加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;

    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private String mRefreshTime;
    private final int mPullDistance;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    private float mDownY = -1;
    private boolean mReadyToRefresh = false;
    private boolean mUserScrolled = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderTextView = makeTextView(context);
        mHeaderTextView.setVisibility(View.GONE);
        addHeaderView(wrap(context, mHeaderTextView), null, false);

        mFooterTextView = makeTextView(context);
        mFooterTextView.setText(TEXT_LOAD_MORE);
        mFooterTextView.setVisibility(View.GONE);
        mFooterTextView.setOnClickListener(v -> startLoadMore());
        addFooterView(wrap(context, mFooterTextView), null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    mUserScrolled = true;
                } else if (mUserScrolled) {
                    mUserScrolled = false;
                    if (getLastVisiblePosition() >= getCount() - 1) {
                        startLoadMore();
                    }
                }
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private static TextView makeTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    // The header and footer rows stay in the list; hiding the text inside collapses them.
    private static View wrap(Context context, TextView textView) {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * The caller's scroll listener still gets every event.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable && !mPullRefreshing) {
            mHeaderTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the load-more footer; callers enable it while another page may follow, which
     * also ends a running load-more, so the next page can be asked for.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterTextView.setText(TEXT_LOAD_MORE);
            mFooterTextView.setVisibility(View.VISIBLE);
        } else {
            mFooterTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The time of the last update, shown under the header text.
     */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderTextView.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterTextView.setText(TEXT_LOAD_MORE);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
            return;
        }
        mPullLoading = true;
        mFooterTextView.setText(TEXT_LOADING);
        mListViewListener.onLoadMore();
    }

    private void setHeaderText(String text) {
        if (!TextUtils.isEmpty(mRefreshTime)) {
            text = text + "\n最近更新：" + mRefreshTime;
        }
        mHeaderTextView.setText(text);
        mHeaderTextView.setVisibility(View.VISIBLE);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEnablePullRefresh && !mPullRefreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = isAtTop() ? ev.getY() : -1;
                    mReadyToRefresh = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY < 0 && isAtTop()) {
                        mDownY = ev.getY();
                    }
                    if (mDownY >= 0) {
                        float dy = ev.getY() - mDownY;
                        if (dy > 0 && isAtTop()) {
                            mReadyToRefresh = dy > mPullDistance;
                            setHeaderText(mReadyToRefresh ? TEXT_RELEASE : TEXT_PULL);
                        } else {
                            mReadyToRefresh = false;
                            mHeaderTextView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mReadyToRefresh && mListViewListener != null) {
                        mPullRefreshing = true;
                        setHeaderText(TEXT_REFRESHING);
                        mListViewListener.onRefresh();
                    } else {
                        mHeaderTextView.setVisibility(View.GONE);
                    }
                    mDownY = -1;
                    mReadyToRefresh = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
