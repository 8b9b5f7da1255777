/*
 * Shows a floating, non-touchable panel that lists analytics events as lines of white text. The
 * panel is added straight to the WindowManager, and at most one is kept in the companion's
 * instance. addEvent creates one TextView per call and inserts it at the top of the panel's
 * LinearLayout. addTo must run first, and must succeed, before instance is non-null.
 */
package com.telrinor.adnovel.global

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.telrinor.adnovel.R

import org.jetbrains.anko.dip

class UMAnalyticsLogView constructor(context: Context) : FrameLayout(context) {

    init {
        // With attachToRoot set to true, the layout becomes this view's child. It must contain a
        // LinearLayout with id linearLayout, or addEvent's findViewById returns null and the call
        // throws.
        LayoutInflater.from(context).inflate(R.layout.view_umanalyticslog, this, true)
    }

    fun addEvent(event: UMEvent, data: Map<String, Any>) {
        TextView(context).apply {
            // 0xFFFFFFFF is opaque white in ARGB. toInt() is needed because the literal is a Long.
            setTextColor(0xFFFFFFFF.toInt())
            // A line reads, for example, "AN_UMAnalytics:  跳出应用[Jumpout_App]  {page=…}".
            text = "AN_UMAnalytics:  ${event.name}[${event.eid}]  ${data.toString()}"
        }.also {
            (findViewById<LinearLayout>(R.id.linearLayout)).apply {
                // Index 0 puts the newest event at the top, and older lines move down.
                addView(it, 0)
            }
        }
    }


    companion object {

        /**
         * Only addTo can set this, because the setter is private.
         */
        var instance: UMAnalyticsLogView? = null
            private set

        fun addTo(activity: Activity) {
            // Makes repeated calls do nothing once a panel exists.
            if (instance != null) return
            UMAnalyticsLogView(activity).also { view ->
                val wm = activity.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val wmParams = WindowManager.LayoutParams()
                wmParams.format = PixelFormat.RGBA_8888
                // TYPE_APPLICATION_OVERLAY needs API 26 or higher and the draw-over-other-apps
                // permission. Without them, addView throws.
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                // Touches pass through to whatever lies underneath.
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                // dip converts 300 and 400 density-independent pixels into device pixels.
                wmParams.width = activity.dip(300)
                wmParams.height = activity.dip(400)
                wm.addView(view, wmParams)
                // This is set only after addView returns, so if addView throws, instance stays
                // null and a later addTo tries again.
                instance = view
            }
        }
    }


}
