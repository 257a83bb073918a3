// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): a FrameLayout showing its content child;
// a pull down (content cannot scroll up) calls onRefresh, a pull up (content cannot scroll down) calls onLoadMore,
// each only when enabled and nothing is running; finishRefresh()/finishLoadMore() end the state.
// Defaults as the library: refresh enabled, load more disabled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** 触发刷新/加载所需的拖动距离(dp) */
    private static final int DRAG_THRESHOLD_DP = 48;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** dy > 0 下拉，dy < 0 上拉；返回该方向是否可以触发 */
    private boolean canPull(float dy) {
        if (mRefreshing || mLoading) {
            return false;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > 0) {
            return mEnableRefresh && mRefreshListener != null && (content == null || !content.canScrollVertically(-1));
        }
        return dy < 0 && mEnableLoadMore && mLoadMoreListener != null && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && canPull(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            if (Math.abs(dy) >= getResources().getDisplayMetrics().density * DRAG_THRESHOLD_DP && canPull(dy)) {
                if (dy > 0) {
                    mRefreshing = true;
                    mRefreshListener.onRefresh(this);
                } else {
                    mLoading = true;
                    mLoadMoreListener.onLoadMore(this);
                }
            }
        }
        return true;
    }
}
