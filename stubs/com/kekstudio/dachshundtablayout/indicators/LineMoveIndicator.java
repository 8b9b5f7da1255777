/*
 * Stand-in for the vendored tab layout's missing classes (com.kekstudio.dachshundtablayout): a line
 * under the selected tab, spanning the tab from leftX to rightX. While the pager moves between two
 * tabs the leading edge runs ahead and the trailing edge follows, so the line stretches on the way
 * and settles on the new tab. Subclasses draw other shapes from the same fields.
 */
package com.kekstudio.dachshundtablayout.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class LineMoveIndicator implements AnimatedIndicatorInterface {
    protected DachshundTabLayout dachshundTabLayout;
    protected RectF rectF;
    protected Paint paint;
    /** Line thickness in px, measured up from the layout's bottom. */
    protected int height;
    protected int leftX;
    protected int rightX;
    protected int edgeRadius;

    public LineMoveIndicator(DachshundTabLayout dachshundTabLayout) {
        this.dachshundTabLayout = dachshundTabLayout;
        rectF = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float density = dachshundTabLayout.getResources().getDisplayMetrics().density;
        height = Math.round(2 * density);
    }

    public void setSelectedTabIndicatorColor(int color) {
        paint.setColor(color);
        dachshundTabLayout.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        this.height = height;
        dachshundTabLayout.invalidate();
    }

    public void setEdgeRadius(int edgeRadius) {
        this.edgeRadius = edgeRadius;
        dachshundTabLayout.invalidate();
    }

    @Override
    public void setPositionOffset(float positionOffset) {
        int position = dachshundTabLayout.getCurrentPosition();
        int fromLeft = dachshundTabLayout.getChildXLeft(position);
        int fromRight = dachshundTabLayout.getChildXRight(position);
        int toLeft = fromLeft;
        int toRight = fromRight;
        if (positionOffset > 0f && position + 1 < dachshundTabLayout.getTabCount()) {
            toLeft = dachshundTabLayout.getChildXLeft(position + 1);
            toRight = dachshundTabLayout.getChildXRight(position + 1);
        }
        float f = Math.max(0f, Math.min(1f, positionOffset));
        // The left edge starts slowly and the right edge quickly (and the other way round when
        // going back), so the line is longest half-way.
        float leftFraction = f * f;
        float rightFraction = 1f - (1f - f) * (1f - f);
        leftX = Math.round(fromLeft + (toLeft - fromLeft) * leftFraction);
        rightX = Math.round(fromRight + (toRight - fromRight) * rightFraction);
    }

    @Override
    public void draw(Canvas canvas) {
        rectF.left = leftX;
        rectF.right = rightX;
        rectF.top = dachshundTabLayout.getHeight() - height;
        rectF.bottom = dachshundTabLayout.getHeight();
        canvas.drawRoundRect(rectF, edgeRadius, edgeRadius, paint);
    }
}
