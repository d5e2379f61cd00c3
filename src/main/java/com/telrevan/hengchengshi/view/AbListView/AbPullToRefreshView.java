/*
 * Puts a tip TextView above and below one inflated content view in a vertical LinearLayout, and
 * moves everything by changing only the header's top margin. At rest that margin is minus one
 * header height. Pulling down raises it toward 0 to reveal the header; pulling up lowers it toward
 * minus two header heights to reveal the footer. onInterceptTouchEvent takes over a drag once
 * startPull picks a direction, and onTouchEvent moves the margin and, on release, either calls a
 * listener or springs back. The owner must call the matching finish method, since no new pull
 * starts while a refresh or load is flagged.
 */
package com.telrevan.hengchengshi.view.AbListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：包住布局里的一个列表，顶部拉出头部触发刷新，底部拉出尾部触发加载更多。
 */
public class AbPullToRefreshView extends LinearLayout {
    /**
     * The direction of the current drag; it stays set from the move that decides it until the
     * finger lifts.
     */
    private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private TextView mHeaderView, mFooterView;
    /**
     * 50 dp in pixels, used as the height of both tips and as the unit of every margin threshold;
     * at density 3.0 it is 150 px.
     */
    private int mHeaderHeight;
    /**
     * mLastY holds the raw screen Y of the last handled event; raw coordinates keep deltas steady
     * while this view itself moves.
     */
    private int mLastY, mTouchSlop;
    private int mPullState = PULL_NONE;
    private boolean mPullRefreshEnable = true, mLoadMoreEnable = true;
    /**
     * Set when a refresh or load starts and cleared only by the finish methods.
     */
    private boolean mRefreshing, mLoading;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        mHeaderView = makeTip(context, "下拉刷新");
        mFooterView = makeTip(context, "上拉加载更多");
    }

    private TextView makeTip(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setText(text);
        return tip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The negative top margin shifts the header, and everything after it, up by the header's
        // own height, so at rest only the content shows.
        LayoutParams head = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        head.topMargin = -mHeaderHeight;
        // Index 0 puts the header in front of the inflated content.
        addView(mHeaderView, 0, head);
        // 尾部在内容之下，靠头部的负边距把整体上移后露出
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    /**
     * After onFinishInflate the inflated content sits at index 1, behind the header.
     */
    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastY is not updated here, so dy is the total distance since the press;
                // returning true takes the rest of the gesture away from the children.
                return startPull(y - mLastY);
        }
        return false;
    }

    /** 拖动超过 mTouchSlop 时决定下拉刷新还是上拉加载，返回是否由本控件接管 */
    private boolean startPull(int dy) {
        // A direction is picked once per gesture, only after the slop is passed: with a slop of 24
        // px, a 30 px downward drag with the content at its top starts PULL_DOWN.
        if (mPullState == PULL_NONE && Math.abs(dy) > mTouchSlop && !mRefreshing && !mLoading) {
            if (dy > 0 && mPullRefreshEnable && isAtTop()) {
                mPullState = PULL_DOWN;
            } else if (dy < 0 && mLoadMoreEnable && isAtBottom()) {
                mPullState = PULL_UP;
            }
        }
        // Also returns true for a direction already chosen, so the rest of the drag keeps coming
        // to this view.
        return mPullState != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 没有子控件接手按下事件时，拖动直接到这里
                if (!startPull(y - mLastY)) {
                    break;
                }
                // Halving the finger movement makes the pull feel resistant: 40 px of drag moves
                // the margin by 20 px.
                int dy = (y - mLastY) / 2;
                // mLastY advances only once a pull is under way, so each later delta is the step
                // since the previous move.
                mLastY = y;
                if (mPullState == PULL_DOWN) {
                    // The margin cannot go below the rest value, so pushing back stops with the
                    // header hidden: with a 150 px header, -150 plus 100 gives -50, and 0 or more
                    // switches the tip text.
                    int margin = Math.max(-mHeaderHeight, headerMargin() + dy);
                    setHeaderMargin(margin);
                    mHeaderView.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
                } else if (mPullState == PULL_UP) {
                    // An up-pull cannot go above the rest value, and the tip text switches once
                    // the view has moved up one more header height.
                    int margin = Math.min(-mHeaderHeight, headerMargin() + dy);
                    setHeaderMargin(margin);
                    mFooterView.setText(margin <= -2 * mHeaderHeight ? "松开加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final margin decides: past the threshold the action starts, otherwise the
                // margin snaps back to rest at once, without animation.
                int margin = headerMargin();
                if (mPullState == PULL_DOWN && margin >= 0) {
                    headerRefreshing();
                } else if (mPullState == PULL_UP && margin <= -2 * mHeaderHeight) {
                    footerLoading();
                } else {
                    setHeaderMargin(-mHeaderHeight);
                }
                // Resetting the state lets the next gesture pick its direction afresh.
                mPullState = PULL_NONE;
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the gesture coming here when no child
        // takes the press.
        return true;
    }

    private void headerRefreshing() {
        mRefreshing = true;
        // Holding the margin at 0 keeps the header shown until onHeaderRefreshFinish.
        setHeaderMargin(0);
        mHeaderView.setText("正在刷新...");
        // With no listener the view stays in the refreshing state until the finish method is
        // called.
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerLoading() {
        mLoading = true;
        // Keeps the view shifted up one extra header height, so the footer stays shown while
        // loading.
        setHeaderMargin(-2 * mHeaderHeight);
        mFooterView.setText("正在加载...");
        if (mOnFooterLoadListener != null) {
            mOnFooterLoadListener.onFooterLoad(this);
        }
    }

    private boolean isAtTop() {
        View content = content();
        // A list counts as at the top when it is empty, has no laid-out child, or shows item 0
        // with its top not above the top padding.
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            View first = list.getChildAt(0);
            return list.getCount() == 0 || first == null
                    || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        // Other views count as at the top when they are not scrolled.
        return content != null && content.getScrollY() <= 0;
    }

    private boolean isAtBottom() {
        View content = content();
        // An empty list has no last child, so it never counts as at the bottom and never triggers
        // a load.
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            View last = list.getChildAt(list.getChildCount() - 1);
            return last != null && list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        // canScrollVertically(1) returning false means the view cannot scroll any further down.
        return content != null && !content.canScrollVertically(1);
    }

    private int headerMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = margin;
        // Setting the params again triggers a new layout, so the shift becomes visible.
        mHeaderView.setLayoutParams(params);
    }

    /** 头部刷新结束，收起头部 */
    public void onHeaderRefreshFinish() {
        mRefreshing = false;
        mHeaderView.setText("下拉刷新");
        setHeaderMargin(-mHeaderHeight);
    }

    /** 尾部加载结束，收起尾部 */
    public void onFooterLoadFinish() {
        mLoading = false;
        mFooterView.setText("上拉加载更多");
        // The footer is hidden by resetting the header's margin, since that one margin positions
        // the whole stack.
        setHeaderMargin(-mHeaderHeight);
    }

    /**
     * Disabling only blocks new pulls; a pull whose direction is already chosen carries on.
     */
    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mOnFooterLoadListener = listener;
    }

    /**
     * Called on the UI thread when a down-pull is released past the threshold; the receiver ends
     * it with onHeaderRefreshFinish.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    /**
     * Called on the UI thread when an up-pull is released past the threshold; the receiver ends it
     * with onFooterLoadFinish.
     */
    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }
}
