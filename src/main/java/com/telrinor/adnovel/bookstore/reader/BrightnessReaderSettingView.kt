/*
 * Bottom-sheet overlay for the reader's brightness settings. Tapping the overlay outside the panel
 * slides the panel down and then hides the whole view, and show() slides it back up.
 * refButtonState styles the eye-protection button from the read mode stored in
 * LocalAccountManager, and it runs once at construction.
 */
package com.telrinor.adnovel.bookstore.reader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.getColorRes
import org.jetbrains.anko.dip

class BrightnessReaderSettingView : FrameLayout {

    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(context).inflate(R.layout.view_brightnessreadersetting, this, true)
        setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the panel so they don't dismiss it
        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener { }
        refButtonState()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_brightnessreadersetting, this, true)
        setOnClickListener {
            dismiss()
        }

        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener { }
        refButtonState()
    }

    fun dismiss(){
        // Returning early when the view is already hidden stops a second slide-out animation from
        // being started.
        if(visibility == View.GONE) return

        // The panel slides 350dp down in 150ms, and the view stays visible until onAnimationEnd
        // sets it to GONE, so the slide can be seen.
        val animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.bottomLayout), "translationY", 0f, context.dip(350).toFloat())
            .setDuration(150)

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
            }
        })
        animator.start()
    }

    fun show(){
        // The panel starts 200dp below its resting place and rises to 0 while the view becomes
        // visible at once.
        ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.bottomLayout), "translationY", context.dip(200).toFloat(), 0f)
            .setDuration(150)
            .start()

        visibility = View.VISIBLE
    }

    fun refButtonState(){
        val isReadMode = LocalAccountManager.getInstance().readReadMode()
        changeCheckState(isReadMode,findViewById<TextView>(R.id.protectEyeButton))

    }

    /**
     * When b is true the text uses the accent colour on shape9, and when it is false the text is
     * white on shape7.
     */
    fun changeCheckState(b:Boolean,textView: TextView){
        if(b){
            textView.setTextColor(getColorRes(R.color.colorAccent))
            textView.setBackgroundResource(R.drawable.shape9)
        }else{
            textView.setTextColor(Color.WHITE)
            textView.setBackgroundResource(R.drawable.shape7)
        }
    }
}
