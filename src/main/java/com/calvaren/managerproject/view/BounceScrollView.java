package com.calvaren.managerproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be dragged up to a quarter of its height past the top or bottom,
 * at half the finger's speed, and springs back when let go; flings overshoot and bounce back too.
 * ScrollView's own over-scroll handling does the spring back once it is allowed a distance.
 */
public class BounceScrollView extends ScrollView {
    private boolean mFlung;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && (scrollY < 0 || scrollY > scrollRangeY)) {
            deltaY /= 2;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, getHeight() / 4, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mFlung = false;
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        int range = getChildCount() == 0 ? 0
                : Math.max(0, getChildAt(0).getHeight() - getHeight() + getPaddingTop() + getPaddingBottom());
        // ScrollView does not fling when let go while still moving away from the edge, which
        // would leave the content pulled out; a fling at zero speed from there springs it back.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung
                && (getScrollY() < 0 || getScrollY() > range)) {
            fling(0);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        mFlung = true;
        super.fling(velocityY);
    }
}
