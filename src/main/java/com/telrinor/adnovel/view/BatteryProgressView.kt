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

    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint: Paint = Paint()

    lateinit var drawable1: Bitmap
    lateinit var drawable2: Bitmap

    constructor(ctx: Context) : super(ctx) {
        drawable1 = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery1)!!)
        drawable2 = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery2)!!)
        setColor(Color.BLACK)
        progress = 80
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        drawable1 = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery1)!!)
        drawable2 = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.battery2)!!)
        setColor(Color.BLACK)
        progress = 80
    }

    /**
     * Both bitmaps are rebuilt with the tint drawn into them, because onDraw draws only bitmaps
     * and would not pick up a drawable tint later.
     */
    fun setColor(color:Int) {
        val drawable1 = ContextCompat.getDrawable(context, R.drawable.battery1)!!
        DrawableCompat.setTint(drawable1, color)
        this.drawable1 = drawableToBitmap(drawable1)
        val drawable2 = ContextCompat.getDrawable(context, R.drawable.battery2)!!
        DrawableCompat.setTint(drawable2, color)
        this.drawable2 = drawableToBitmap(drawable2)
        invalidate()
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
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
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            canvas.drawBitmap(drawable2, 0f, 0f, paint)

            // Fill part covers the share of the fill bitmap's width given by progress
            val r = drawable1.width * (progress / 100f)
            val src = Rect(
                0,
                0,
                r.toInt(),
                drawable1.height
            )
            // The same rect is used as source and destination, so the fill bitmap is drawn 1:1
            // over the left part of the outline, without scaling.
            canvas.drawBitmap(drawable1, src, src, paint)
        }

    }
}
