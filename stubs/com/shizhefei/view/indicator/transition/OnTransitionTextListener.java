// Stand-in for the indicator library's OnTransitionTextListener: written from this app's SystemCheckTicketActivity.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

/** Gives a tab's TextView the selected or unselected text color and size (sp). */
public class OnTransitionTextListener {
    private int selectColor = 0xFF000000;
    private int unSelectColor = 0xFF888888;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /** Styles the tab if it is a TextView; sizes left at 0 keep the tab's own size. */
    public void apply(View tab, boolean selected) {
        if (tab instanceof TextView) {
            TextView text = (TextView) tab;
            text.setTextColor(selected ? selectColor : unSelectColor);
            float size = selected ? selectSize : unSelectSize;
            if (size > 0) {
                text.setTextSize(size);
            }
        }
    }
}
