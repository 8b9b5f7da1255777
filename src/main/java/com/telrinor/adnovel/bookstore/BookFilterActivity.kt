/*
 * Hosts two BookFilterFragment pages in a pager, switched by two tab labels whose clicks call
 * selectTab. selectTab moves the pager without animation and restyles both labels, so pager and
 * labels agree when pages change through it. The first page comes from the saved reading sex.
 */
package com.telrinor.adnovel.bookstore

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.view.CustomViewPager

/**
 * The category filter (分类), with a 男 and a 女 tab. It opens on the saved reading sex.
 */
class BookFilterActivity : BaseActivity() {

    lateinit var viewPager: CustomViewPager
    lateinit var tabTexts: Array<TextView>

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_book_filter)

        findViewById<View>(R.id.backButton).setOnClickListener { onBackPressed() }

        // The adapter is set before the first selectTab call so the pager has pages to move to.
        viewPager = findViewById(R.id.filterViewPager)
        viewPager.adapter = FragmentPagerAdapter(supportFragmentManager)

        tabTexts = arrayOf(findViewById(R.id.maleTab), findViewById(R.id.femaleTab))
        tabTexts.forEachIndexed { index, textView ->
            textView.setOnClickListener { selectTab(index) }
        }
        // A saved sex of 1 opens 男; any other value opens 女.
        selectTab(if (LocalAccountManager.getInstance().readLocalSex() == 1) 0 else 1)
    }

    /**
     * index should be 0 or 1; unlike MainActivity.selectTab it is not clamped.
     */
    fun selectTab(index: Int) {
        viewPager.setCurrentItem(index, false)
        // Example: selectTab(1) makes 女 accent-coloured and bold, and 男 0xff333333 with the
        // default typeface.
        tabTexts.forEachIndexed { i, textView ->
            val selected = i == index
            textView.setTextColor(if (selected) getColorRes(R.color.colorAccent) else 0xff333333.toInt())
            textView.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    /**
     * Page 0 lists sex 1 (男), page 1 sex 2 (女).
     */
    class FragmentPagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = BookFilterFragment.newInstance(position + 1)

        /**
         * Matches the two labels in tabTexts, since selectTab uses one index for both.
         */
        override fun getCount(): Int = 2
    }
}
