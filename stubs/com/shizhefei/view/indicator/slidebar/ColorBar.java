// Stand-in for the indicator library's ColorBar: written from this app's SystemCheckTicketActivity.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A solid bar of the given color and height (px) drawn under the selected tab. */
public class ColorBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;

    public ColorBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    /** Bar width in px; 0 (the default) spans the whole tab. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Draws the bar centred on centerX, resting on bottom. */
    public void draw(Canvas canvas, float centerX, int bottom, int tabWidth) {
        float half = (width > 0 ? width : tabWidth) / 2f;
        canvas.drawRect(centerX - half, bottom - height, centerX + half, bottom, paint);
    }
}
