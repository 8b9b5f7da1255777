package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.kekstudio.dachshundtablayout.DachshundTabLayout
import com.kekstudio.dachshundtablayout.indicators.KLineMoveIndicator
import com.telrinor.adnovel.R

/**
 * The store's tab bar: one tab per pager page, titled by the adapter, with a short rounded accent
 * line under the selected tab that follows the pager as it scrolls.
 */
class SYTabLayout(context: Context, attrs: AttributeSet) : DachshundTabLayout(context, attrs) {

    init {
        val accent = ContextCompat.getColor(context, R.color.colorAccent)
        val density = resources.displayMetrics.density
        setTabTextColors(0xff666666.toInt(), accent)
        setAnimatedIndicator(KLineMoveIndicator(this).apply {
            setIndicatorWidth(16 * density)
            setSelectedTabIndicatorColor(accent)
            setSelectedTabIndicatorHeight((3 * density).toInt())
            setEdgeRadius((1.5f * density).toInt())
        })
    }

    fun setupViewPager(viewPager: ViewPager) {
        setupWithViewPager(viewPager)
    }
}
