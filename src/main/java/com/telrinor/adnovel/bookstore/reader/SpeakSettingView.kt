/*
 * Shows a bottom panel of four voice buttons that highlights the sound model stored in
 * settingViewModel. show reads that model, marks its button and slides the panel up. dismiss
 * slides it down and hides it once the animation ends. settingViewModel must be assigned before
 * show is called.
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
import android.widget.LinearLayout
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.tts.ANSyntherizer
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import org.jetbrains.anko.dip

class SpeakSettingView : FrameLayout {

    constructor(ctx: Context) : super(ctx){
        LayoutInflater.from(getContext()).inflate(R.layout.view_speaksetting, this, true)

        voiceTypeButtons = arrayOf(
               findViewById<TextView>(R.id.voiceType1Button),
               findViewById<TextView>(R.id.voiceType2Button),
               findViewById<TextView>(R.id.voiceType3Button),
               findViewById<TextView>(R.id.voiceType4Button)
        )

        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener {  }

    }

    val voiceTypeButtons: Array<TextView>

    /**
     * Dereferenced with !! in show, so show throws if this is still null.
     */
    public var settingViewModel: ReaderSettingViewModel? = null

    /**
     * Clears every button and then highlights one. The button order is not the enum order: 离线度逍遥
     * uses index 0, 离线男声 1, 离线女声 2 and 离线度丫丫 3. Any other model leaves all buttons unchecked.
     */
    fun changeVoiceTypeUI(type: ANSyntherizer.SoundModel){

        voiceTypeButtons.forEach {
            changeCheckState(false,it)
        }

        when(type) {
            ANSyntherizer.SoundModel.离线男声 ->  changeCheckState(true,voiceTypeButtons[1])
            ANSyntherizer.SoundModel.离线女声 ->  changeCheckState(true,voiceTypeButtons[2])
            ANSyntherizer.SoundModel.离线度逍遥 ->  changeCheckState(true,voiceTypeButtons[0])
            ANSyntherizer.SoundModel.离线度丫丫 ->  changeCheckState(true,voiceTypeButtons[3])
            else -> {}
        }

    }

    /**
     * A checked button gets the accent text colour and the shape49 background, and an unchecked
     * one gets opaque white text and shape47.
     */
    fun changeCheckState(b: Boolean,textView: TextView){
        if (b) {
            textView.setTextColor(getColorRes(R.color.colorAccent))
            textView.setBackgroundResource(R.drawable.shape49)
        } else {
            textView.setTextColor(0xffffffff.toInt())
            textView.setBackgroundResource(R.drawable.shape47)
        }
    }

    fun setupUI(setting:ReaderSettingViewModel.ReaderSetting){

    }

    fun dismiss() {
        // Does nothing if already hidden, which avoids replaying the 350dp, 150 ms slide-out.
        if(visibility == View.GONE) return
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
        // valueOf throws IllegalArgumentException unless the stored sound type matches a
        // SoundModel constant name exactly.
        changeVoiceTypeUI(ANSyntherizer.SoundModel.valueOf(settingViewModel!!.getSoundType()))

        ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.bottomLayout),"translationY",context.dip(200).toFloat(),0f)
            .setDuration(150)
            .start()
        visibility = View.VISIBLE
    }

    /**
     * Same setup as the first constructor, for inflation from XML with attributes.
     */
    constructor(ctx: Context, attrs: AttributeSet): super(ctx, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.view_speaksetting, this, true)

        voiceTypeButtons = arrayOf(
            findViewById<TextView>(R.id.voiceType1Button),
            findViewById<TextView>(R.id.voiceType2Button),
            findViewById<TextView>(R.id.voiceType3Button),
            findViewById<TextView>(R.id.voiceType4Button)
        )

        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener {  }
    }
}
