/*
 * Wraps ViewPager so that swipe paging works only while isPagingEnabled is true; both touch hooks
 * check the flag first.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class CustomViewPager : ViewPager {
    /**
     * 是否允许滑动翻页，默认不允许(关闭时既不处理也不拦截触摸事件)
     */
    var isPagingEnabled: Boolean = false

    constructor(ctx: Context) : super(ctx) {
        isPagingEnabled = false
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        isPagingEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {

        // When the flag is off, super is skipped and false is returned, so touches reach the child
        // views.
        return isPagingEnabled && super.onInterceptTouchEvent(event)
    }

}
