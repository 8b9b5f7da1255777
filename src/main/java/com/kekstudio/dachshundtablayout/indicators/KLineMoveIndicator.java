/*
 * Draws a rounded rectangle with the inherited paint and edge radius along the layout bottom,
 * indicatorWidth wide around the midpoint of leftX and rightX.
 */
package com.kekstudio.dachshundtablayout.indicators;

import android.graphics.Canvas;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;

/**
 * KLineMoveIndicator is similar to LineMoveIndicator
 * It draws a line of fixed width centered between the tab edges
 */
public class KLineMoveIndicator extends LineMoveIndicator {
    /**
     * Zero until set, which gives a zero-width rectangle.
     */
    float indicatorWidth;

    public KLineMoveIndicator(DachshundTabLayout dachshundTabLayout) {
        super(dachshundTabLayout);
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        rectF.top = dachshundTabLayout.getHeight() - height;
        // The midpoint truncates to an integer before the width is halved: leftX 10 and rightX 15
        // give 12, so width 20 spans 2 to 22.
        rectF.left = (rightX + leftX) / 2 - indicatorWidth / 2;
        rectF.right = (rightX + leftX) / 2 + indicatorWidth / 2;
        rectF.bottom = dachshundTabLayout.getHeight();

        canvas.drawRoundRect(rectF, edgeRadius, edgeRadius, paint);
    }
}
