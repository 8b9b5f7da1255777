/*
 * Shows a bottom panel of six timer choices, where exactly one marker image is visible for the
 * current SpeakCountDown.Type. Both constructors inflate the same layout, collect the markers and
 * show the first one. setType moves the marker, and show and dismiss slide the panel in or out.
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
import android.widget.ImageView
import android.widget.LinearLayout
import com.telrinor.adnovel.R
import org.jetbrains.anko.dip

class SpeakCountDownView : FrameLayout {

    constructor(ctx: Context) : super(ctx){
        LayoutInflater.from(getContext()).inflate(R.layout.view_speakcountdown, this, true)
        // An empty listener still makes the panel clickable, so taps on it are consumed there and
        // don't pass to views beneath.
        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener {  }
        // The order matters: setType uses index 0 for NONE through index 5 for OneChapter,
        // following the enum's declaration order.
        countTags = arrayOf<View>(
            findViewById<ImageView>(R.id.countDownTag1),
            findViewById<ImageView>(R.id.countDownTag2),
            findViewById<ImageView>(R.id.countDownTag3),
            findViewById<ImageView>(R.id.countDownTag4),
            findViewById<ImageView>(R.id.countDownTag5),
            findViewById<ImageView>(R.id.countDownTag6)
        )
        for (it in countTags.indices) {
            countTags[it].visibility = View.GONE
        }
        // A new view starts with the NONE marker showing.
        countTags[0].visibility = View.VISIBLE

    }

    val countTags:Array<View>

    /**
     * Repeats the first constructor's setup so the view works the same when inflated from XML with
     * attributes.
     */
    constructor(ctx: Context, attrs: AttributeSet): super(ctx, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.view_speakcountdown, this, true)
        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener {  }
        countTags = arrayOf<View>(
            findViewById<ImageView>(R.id.countDownTag1),
            findViewById<ImageView>(R.id.countDownTag2),
            findViewById<ImageView>(R.id.countDownTag3),
            findViewById<ImageView>(R.id.countDownTag4),
            findViewById<ImageView>(R.id.countDownTag5),
            findViewById<ImageView>(R.id.countDownTag6)
        )
        for (it in countTags.indices) {
            countTags[it].visibility = View.GONE
        }
        countTags[0].visibility = View.VISIBLE

    }

    /**
     * Hides every marker first, so only one stays visible even when the type changes several
     * times.
     */
    fun setType(type: SpeakCountDown.Type){
        countTags.forEach {
            it.visibility = View.GONE
        }
        when(type){
            SpeakCountDown.Type.NONE -> {
                countTags[0].visibility = View.VISIBLE
            }
            SpeakCountDown.Type.M15 -> {
                countTags[1].visibility = View.VISIBLE
            }
            SpeakCountDown.Type.M30 -> {
                countTags[2].visibility = View.VISIBLE
            }
            SpeakCountDown.Type.M60 -> {
                countTags[3].visibility = View.VISIBLE
            }
            SpeakCountDown.Type.M90 -> {
                countTags[4].visibility = View.VISIBLE
            }
            SpeakCountDown.Type.OneChapter -> {
                countTags[5].visibility = View.VISIBLE
            }
        }
    }

    fun dismiss() {
        // Returns early if the panel is already hidden, so a second call doesn't play the exit
        // animation again.
        if(visibility == View.GONE) return
        // Slides the panel 350dp down over 150 ms, and visibility becomes GONE only once the
        // animation ends.
        val ani = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.bottomLayout),"translationY",0f,context.dip(350).toFloat())
            .setDuration(150)
        ani.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
        ani.start()
    }

    fun show(){
        // Starts 200dp below rest rather than 350dp, so a panel left at 350dp by dismiss jumps up
        // before sliding to 0. The view is made visible immediately, not after the animation.
        ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.bottomLayout),"translationY",context.dip(200).toFloat(),0f)
            .setDuration(150)
            .start()
        visibility = View.VISIBLE
    }
}
