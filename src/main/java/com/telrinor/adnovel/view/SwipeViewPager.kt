/*
 * Extends the pager to report drags that push past its first or last page. The start x of each
 * gesture is saved on ACTION_DOWN, and later moves are compared against it. Callbacks fire only
 * while the base class intercepts, and at most once per second.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class SwipeViewPager : CustomViewPager {

    var mStartDragX = 0f

    var onSwipeOutAtStart: (() -> Unit)? = null
    var onSwipeOutAtEnd: (() -> Unit)? = null
    var lastSwipeTime = 0L

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    /**
     * The intercept result is returned unchanged, so this only observes. Example: with
     * lastSwipeTime 0, the first qualifying move fires. A rightward move on page 0 that is
     * intercepted calls onSwipeOutAtStart and stamps the time, and further moves within 1000 ms
     * are ignored. The end check reads adapter!!.count, so an adapter must be set before touches
     * arrive.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercept = super.onInterceptTouchEvent(ev)
        val x = ev.x

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mStartDragX = x
            }
            MotionEvent.ACTION_MOVE -> {
                if (mStartDragX < x && currentItem == 0) {
                    if (System.currentTimeMillis() - lastSwipeTime > 1000 && intercept) {
                        lastSwipeTime = System.currentTimeMillis()
                        onSwipeOutAtStart?.invoke()
                    }
                } else if (mStartDragX > x && currentItem == adapter!!.count - 1) {
                    if (System.currentTimeMillis() - lastSwipeTime > 1000 && intercept) {
                        lastSwipeTime = System.currentTimeMillis()
                        onSwipeOutAtEnd?.invoke()
                    }
                }
            }
        }
        return intercept
    }
}
