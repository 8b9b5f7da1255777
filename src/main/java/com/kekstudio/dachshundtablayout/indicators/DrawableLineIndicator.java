/*
 * Draws the indicator as a drawable in a box along the layout's bottom edge, as tall as the
 * inherited height and as wide as the drawable's intrinsic width, centered between leftX and
 * rightX.
 */
package com.kekstudio.dachshundtablayout.indicators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.R;

public class DrawableLineIndicator extends LineMoveIndicator {
    private Drawable lineDrawable;
    Rect bounds;

    public DrawableLineIndicator(DachshundTabLayout dachshundTabLayout) {
        super(dachshundTabLayout);
        lineDrawable = dachshundTabLayout.getResources().getDrawable(R.drawable.line);
        bounds = new Rect();
    }

    public void setLineDrawable(Drawable lineDrawable) {
        this.lineDrawable = lineDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        rectF.top = dachshundTabLayout.getHeight() - height;
        rectF.bottom = dachshundTabLayout.getHeight();
        int lineWidth = lineDrawable.getIntrinsicWidth();
        int center = (rightX + leftX) / 2;
        // Integer halving drops a pixel on odd widths: width 7 at center 50 gives 47 to 53, six
        // wide. An intrinsic width of -1 (none) halves to 0, so the drawable gets zero width.
        rectF.left = center - lineWidth / 2;
        rectF.right = center + lineWidth / 2;

        // Rounds the float box into the reused Rect, because Drawable bounds are integers.
        rectF.round(bounds);
        lineDrawable.setBounds(bounds);
        lineDrawable.draw(canvas);
    }
}
