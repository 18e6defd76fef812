// Stand-in for the MaterialRefreshLayout library: written from this app's callers.
package com.cjj;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A layout around a list. Pulling down while the list is at its top (by at least 64dp) shows a
 * spinner and calls onRefresh; the spinner stays until finishRefresh. The app pages its lists
 * through their adapters, so the pull-up load-more is never switched on.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar header;
    private final int touchSlop;
    private final float pullDistance;
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        header = new ProgressBar(context);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = size / 4;
        header.setVisibility(GONE);
        addView(header, params);
    }

    /** Sun style paints the spinner a warm orange instead of the theme's color. */
    public void setSunStyle(boolean sunStyle) {
        header.setIndeterminateTintList(sunStyle ? ColorStateList.valueOf(0xFFFFA000) : null);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the refreshing spinner without calling the listener. */
    public void autoRefresh() {
        refreshing = true;
        show(1f);
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /** The app only ever turns load-more off, which it always is. */
    public void setLoadMore(boolean loadMore) {
    }

    /** Nothing to finish: there is no load-more spinner. */
    public void finishRefreshLoadMore() {
    }

    private void show(float alpha) {
        header.setAlpha(alpha);
        header.setVisibility(VISIBLE);
        header.bringToFront();
    }

    private boolean canPull() {
        return isEnabled() && listener != null && !refreshing;
    }

    /** Whether any content child can still scroll up. */
    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private boolean pullsDown(float dy) {
        return dy > 0 && !canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        float dy = event.getY() - downY;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && dy > touchSlop && pullsDown(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullsDown(dy)) {
                    show(Math.min(1f, dy / pullDistance));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dy >= pullDistance && pullsDown(dy)) {
                    autoRefresh();
                    listener.onRefresh(this);
                    break;
                }
                // A pull that falls short of the distance refreshes nothing.
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(GONE);
                break;
        }
        return true;
    }
}
