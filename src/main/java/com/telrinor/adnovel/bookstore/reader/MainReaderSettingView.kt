/*
 * A slide-in reader menu overlay with a top bar, a bottom panel and a share panel that starts
 * hidden. The share button toggles the share panel. A tap on the surrounding area first closes the
 * share panel, and otherwise dismisses the menu. show and dismiss animate both bars over 150ms and
 * switch the view's visibility.
 */
package com.telrinor.adnovel.bookstore.reader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager
import kotlinx.android.synthetic.main.view_mainreadersetting.view.*
import org.jetbrains.anko.dip

class MainReaderSettingView : FrameLayout {
    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(context).inflate(R.layout.view_mainreadersetting, this, true)
        // An outside tap closes an open share panel first, so a second tap is needed to dismiss
        // the menu.
        setOnClickListener { if (shareLayout.visibility == View.VISIBLE) shareLayout.visibility = View.GONE else dismiss() }
        // Empty listeners consume clicks on the bars so they never reach this view's handler and
        // dismiss the menu.
        topLayout.setOnClickListener { }
        bottomLayout.setOnClickListener { }
        topShareBt.setOnClickListener { if (shareLayout.visibility == View.VISIBLE) shareLayout.visibility = View.GONE else shareLayout.visibility = View.VISIBLE }
        shareLayout.visibility = View.GONE
        seekChapterLayout.visibility = View.GONE
    }

    /**
     * Same setup as the single-argument constructor, used when inflated from XML; changes must go
     * into both.
     */
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_mainreadersetting, this, true)
        setOnClickListener { if (shareLayout.visibility == View.VISIBLE) shareLayout.visibility = View.GONE else dismiss() }
        topLayout.setOnClickListener { }
        bottomLayout.setOnClickListener { }
        topShareBt.setOnClickListener { if (shareLayout.visibility == View.VISIBLE) shareLayout.visibility = View.GONE else shareLayout.visibility = View.VISIBLE }
        shareLayout.visibility = View.GONE
        seekChapterLayout.visibility = View.GONE
    }

    fun dismiss() {
        // Already hidden, so the slide-out is not replayed.
        if (visibility == View.GONE) {
            return
        }
        var animator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, context.dip(350).toFloat()).setDuration(150)
        animator.addListener(object : AnimatorListenerAdapter() {
            // Only the bottom animation hides the view; the top bar's 40dp slide runs in parallel
            // with the same duration.
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
        animator.start()

        ObjectAnimator.ofFloat(topLayout, "translationY", 0f, context.dip(-40).toFloat()).setDuration(150).start()
    }

    fun show() {

        // The night-mode icon and label are read from the account manager on each show, not
        // cached.
        if (LocalAccountManager.getInstance().readNightMode()) {
            nightModeImage.setImageResource(R.drawable.mainreadsetting5)
            nightModeText.text = "白天"
        } else {
            nightModeImage.setImageResource(R.drawable.mainreadsetting2)
            nightModeText.text = "夜间"
        }

        // Enters from 200dp below, a smaller offset than the 350dp used by dismiss.
        ObjectAnimator.ofFloat(bottomLayout, "translationY", context.dip(200).toFloat(), 0f).setDuration(150).start()

        ObjectAnimator.ofFloat(topLayout, "translationY", context.dip(-40).toFloat(), 0f).setDuration(150).start()
        // Made visible right after the animations start, so both bars appear at their offset start
        // positions.
        visibility = View.VISIBLE
    }

}
