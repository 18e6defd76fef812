// Stand-in for the indicator library's ScrollIndicatorView: written from this app's SystemCheckTicketActivity.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * A scrollable row of tabs made by the adapter's getViewForTab. The selected tab is styled by the
 * transition listener and underlined by the scroll bar, which follows the pager as it slides.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
    private final LinearLayout strip;
    private OnTransitionTextListener transition;
    private ColorBar scrollBar;
    private int current;
    private int scrollPosition;
    private float scrollOffset;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setGravity(Gravity.CENTER);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener transition) {
        this.transition = transition;
        setCurrentItem(current);
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    /** Builds one tab per page; tapping a tab turns the pager to its page. */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, final ViewPager pager) {
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, null, strip);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        setCurrentItem(pager.getCurrentItem());
    }

    void setCurrentItem(int position) {
        current = scrollPosition = position;
        scrollOffset = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setSelected(i == position);
            if (transition != null) {
                transition.apply(tab, i == position);
            }
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float width = tab.getWidth();
        View next = strip.getChildAt(scrollPosition + 1);
        if (next != null) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * scrollOffset;
            width += (next.getWidth() - width) * scrollOffset;
        }
        scrollBar.draw(canvas, strip.getLeft() + center, getHeight(), (int) width);
    }
}
