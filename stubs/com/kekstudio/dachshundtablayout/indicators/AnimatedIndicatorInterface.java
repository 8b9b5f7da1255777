/*
 * Stand-in for the vendored tab layout's missing classes (com.kekstudio.dachshundtablayout): what
 * DachshundTabLayout needs of an indicator. It is moved as the ViewPager scrolls and drawn by the
 * layout.
 */
package com.kekstudio.dachshundtablayout.indicators;

import android.graphics.Canvas;

public interface AnimatedIndicatorInterface {
    /**
     * Places the indicator positionOffset (0..1) of the way from the tab at the layout's current
     * position to the next tab.
     */
    void setPositionOffset(float positionOffset);

    void draw(Canvas canvas);
}
