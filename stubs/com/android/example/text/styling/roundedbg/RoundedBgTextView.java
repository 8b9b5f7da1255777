// Stand-in for RoundedBgTextView (com.android.example.text.styling.roundedbg, an Android text
// styling sample): a TextView that draws a rounded rectangle in its rounded-background colour behind
// each range of its text spanned with android.text.Annotation("rounded", "rounded"), line by line.
package com.android.example.text.styling.roundedbg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Annotation;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundedBgTextView extends TextView {

    private static final String KEY = "rounded";
    private static final String VALUE = "rounded";

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float cornerRadius;
    private final float horizontalPadding;

    public RoundedBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius (4dp) and side padding (2dp) are fixed, and the attrs go only to
        // TextView. The fill also starts transparent, so no background shows until
        // setRoundedBgColor is called. The sample's view instead reads its padding and background
        // drawables from XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 4 * density;
        horizontalPadding = 2 * density;
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0);
    }

    public void setRoundedBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (text instanceof Spanned && layout != null) {
            canvas.save();
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            drawBackgrounds(canvas, (Spanned) text, layout);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    private void drawBackgrounds(Canvas canvas, Spanned text, Layout layout) {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        Annotation[] spans = text.getSpans(0, text.length(), Annotation.class);
        for (Annotation span : spans) {
            if (!KEY.equals(span.getKey()) || !VALUE.equals(span.getValue())) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || end <= start) {
                continue;
            }
            int startLine = layout.getLineForOffset(start);
            int endLine = layout.getLineForOffset(end);
            // A range ending where a line starts does not reach into that line.
            if (endLine > startLine && layout.getLineStart(endLine) == end) {
                endLine--;
            }
            for (int line = startLine; line <= endLine; line++) {
                float left = line == startLine ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
                float right;
                if (line == endLine && end < layout.getLineEnd(line)) {
                    right = layout.getPrimaryHorizontal(end);
                } else {
                    right = layout.getLineRight(line);
                }
                if (right <= left) {
                    continue;
                }
                int baseline = layout.getLineBaseline(line);
                rect.set(left - horizontalPadding, baseline + metrics.ascent,
                        right + horizontalPadding, baseline + metrics.descent);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);
            }
        }
    }
}
