/*
 * Draws a battery icon whose fill shows a percentage. Two drawables are turned into bitmaps,
 * tinted through setColor. onDraw paints the outline whole and then only the left part of the fill
 * given by progress. Changing progress or colour redraws the view, and both constructors start
 * black at 80.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.telrinor.adnovel.R

class BatteryProgressView : View {

    /**
     * Read as a percent of the fill bitmap's width in onDraw; every assignment invalidates the
     * view.
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint: Paint = Paint()

    lateinit var fillBitmap: Bitmap
    lateinit var outlineBitmap: Bitmap

    constructor(ctx: Context) : super(ctx) {
        // setColor below rebuilds both bitmaps with a tint, so these untinted ones are replaced
        // right away.
        fillBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery1)!!)
        outlineBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery2)!!)
        setColor(Color.BLACK)
        progress = 80
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        fillBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery1)!!)
        outlineBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery2)!!)
        setColor(Color.BLACK)
        progress = 80
    }

    fun setColor(color:Int) {
        // The tint is set before rasterizing because a bitmap keeps only the pixels drawn at that
        // moment, so a new colour needs new bitmaps.
        val fill = ContextCompat.getDrawable(context, R.drawable.battery1)!!
        DrawableCompat.setTint(fill, color)
        fillBitmap = drawableToBitmap(fill)
        val outline = ContextCompat.getDrawable(context, R.drawable.battery2)!!
        DrawableCompat.setTint(outline, color)
        outlineBitmap = drawableToBitmap(outline)
        invalidate()
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Drawables with no intrinsic size get a 1x1 bitmap, so createBitmap never receives a zero
        // dimension.
        val bitmap =
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
        val canvas = Canvas(bitmap)
        // The drawable draws into its bounds, so these must match the canvas for it to fill the
        // bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // The bitmaps are drawn at their own pixel size from the top-left, not scaled to the
            // view's bounds.
            canvas.drawBitmap(outlineBitmap, 0f, 0f, paint)

            // Fill part covers the share of the fill bitmap's width given by progress
            val fillWidth = fillBitmap.width * (progress / 100f)
            // With a 40px-wide fill and progress 80, fillWidth is 32, so the left 32 columns are
            // copied.
            val src = Rect(
                0,
                0,
                fillWidth.toInt(),
                fillBitmap.height
            )
            // Using the same rect as source and destination draws those pixels 1:1 in place, over
            // the outline.
            canvas.drawBitmap(fillBitmap, src, src, paint)
        }

    }
}
