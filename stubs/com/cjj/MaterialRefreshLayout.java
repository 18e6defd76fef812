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
 * spinner and calls onRefresh; with load-more on, pulling up at the bottom calls
 * onRefreshLoadMore. The spinners stay until finishRefresh / finishRefreshLoadMore.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final float pullDistance;
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMore;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        header = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar spinner = new ProgressBar(getContext());
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.topMargin = params.bottomMargin = size / 4;
        spinner.setVisibility(GONE);
        addView(spinner, params);
        return spinner;
    }

    /** Sun style paints the spinners a warm orange instead of the theme's color. */
    public void setSunStyle(boolean sunStyle) {
        ColorStateList tint = sunStyle ? ColorStateList.valueOf(0xFFFFA000) : null;
        header.setIndeterminateTintList(tint);
        footer.setIndeterminateTintList(tint);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the refreshing spinner without calling the listener. */
    public void autoRefresh() {
        refreshing = true;
        show(header, 1f);
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    private void show(ProgressBar spinner, float alpha) {
        spinner.setAlpha(alpha);
        spinner.setVisibility(VISIBLE);
        spinner.bringToFront();
    }

    private boolean canPull() {
        return isEnabled() && listener != null && !refreshing && !loadingMore;
    }

    /** Whether any content child can still scroll in the direction (-1 up, 1 down). */
    private boolean canChildScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private boolean pullsDown(float dy) {
        return dy > 0 && !canChildScroll(-1);
    }

    private boolean pullsUp(float dy) {
        return loadMore && dy < 0 && !canChildScroll(1);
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
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop && (pullsDown(dy) || pullsUp(dy));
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
                    show(header, Math.min(1f, dy / pullDistance));
                } else if (pullsUp(dy)) {
                    show(footer, Math.min(1f, -dy / pullDistance));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dy >= pullDistance && pullsDown(dy)) {
                    autoRefresh();
                    listener.onRefresh(this);
                    break;
                } else if (dy <= -pullDistance && pullsUp(dy)) {
                    loadingMore = true;
                    show(footer, 1f);
                    listener.onRefreshLoadMore(this);
                    break;
                }
                // A pull that falls short of the distance refreshes nothing.
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(GONE);
                footer.setVisibility(GONE);
                break;
        }
        return true;
    }
}
