/*
 * Shows an overlay panel where the reader adjusts text size, line spacing, theme and page type,
 * and opens the full settings screen. Each button forwards to settingViewModel, and any call that
 * returns a ReaderSetting passes it to setupUI, which redraws the size label and the spacing and
 * theme highlights. show and dismiss slide the bottomLayout panel in and out and switch the view's
 * visibility. The page-type buttons are exposed, and changePageTypeUI and changeCheckState style
 * them from the view model's current page type.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel

import kotlinx.android.synthetic.main.view_readersetting.view.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class ReaderSettingView : FrameLayout {
    /**
     * Null until the owner assigns it; every listener reaches it through ?., so taps before
     * assignment change nothing and never reach setupUI.
     */
    var settingViewModel: ReaderSettingViewModel? = null
    private val lineSpacingBts :Array<ImageView>
    private val themeBts: Array<View>
    val pageTypeButtons: Array<TextView>
    /**
     * Index-aligned with lineSpacingBts: button i applies lineSpacing[i], and setupUI highlights
     * the button whose value equals the saved one.
     */
    internal val lineSpacing = arrayOf(1f,1.3f,1.4f,1.5f)

    constructor(ctx: Context): super(ctx){
        LayoutInflater.from(context).inflate(R.layout.view_readersetting,this,true)

        // Taps on the full-size background close the panel, while the visible panel itself is
        // bottomLayout.
        setOnClickListener {
            dismiss()
        }

        // swallow clicks on the panel so they don't reach the dismissing background
        bottomLayout.setOnClickListener {
        }

        addTextSizeBt.setOnClickListener {
            // The view model returns the updated ReaderSetting, which goes straight to setupUI so
            // the size label and highlights redraw.
            settingViewModel?.addTextSize()?.run(::setupUI)

        }

        minusTextSizeBt.setOnClickListener {
            settingViewModel?.minusTextSize()?.run(::setupUI)

        }

        lineSpacingBts = arrayOf(lineSpacingBt1,lineSpacingBt2,lineSpacingBt3,lineSpacingBt4)

        lineSpacingBts.forEachIndexed { i, it ->
            it.setOnClickListener {
                // getOrNull keeps a button without a matching spacing value from throwing.
                lineSpacing.getOrNull(i)?.let{
                    settingViewModel?.setLineSpacing(it)?.run(::setupUI)
                }
            }
        }

        themeBts = arrayOf(themeBt1,themeBt2,themeBt3,themeBt4,themeBt5)
        themeBts.forEachIndexed { i, it ->
            it.setOnClickListener{
                // Picking any theme turns night mode off before the theme index is stored.
                settingViewModel?.saveNightMode(false)
                settingViewModel?.setTheme(i)?.run(::setupUI)
            }
        }

        pageTypeButtons = arrayOf(pageTypeButton1,pageTypeButton2,pageTypeButton3)

        moreSetting.setOnClickListener {
            context.startActivity<ReaderSettingActivity>()
            dismiss()
        }
    }

    /**
     * Same wiring as the Context-only constructor; this form is the one Android uses when the view
     * is inflated from XML.
     */
    constructor(ctx: Context, attrs: AttributeSet): super(ctx,attrs){
        LayoutInflater.from(context).inflate(R.layout.view_readersetting,this,true)

        setOnClickListener {
            dismiss()
        }

        // swallow clicks on the panel so they don't reach the dismissing background
        bottomLayout.setOnClickListener {
        }

        addTextSizeBt.setOnClickListener {
            settingViewModel?.addTextSize()?.run(::setupUI)

        }

        minusTextSizeBt.setOnClickListener {
            settingViewModel?.minusTextSize()?.run(::setupUI)

        }

        lineSpacingBts = arrayOf(lineSpacingBt1,lineSpacingBt2,lineSpacingBt3,lineSpacingBt4)

        lineSpacingBts.forEachIndexed { i, it ->
            it.setOnClickListener {
                lineSpacing.getOrNull(i)?.let{
                    settingViewModel?.setLineSpacing(it)?.run(::setupUI)
                }

            }
        }

        themeBts = arrayOf(themeBt1,themeBt2,themeBt3,themeBt4,themeBt5)
        themeBts.forEachIndexed { i, it ->
            it.setOnClickListener{
                settingViewModel?.saveNightMode(false)
                settingViewModel?.setTheme(i)?.run(::setupUI)

            }
        }

        pageTypeButtons = arrayOf(pageTypeButton1,pageTypeButton2,pageTypeButton3)

        moreSetting.setOnClickListener {
            context.startActivity<ReaderSettingActivity>()
            dismiss()
        }
    }


    fun setupUI(setting: ReaderSettingViewModel.ReaderSetting){
        // The label shows a whole number by truncation, so 18.7 displays as 18.
        findViewById<TextView>(R.id.textSizeText).text = setting.textSize.toInt().toString()

        // Exact float match: 1.4f gives index 2 and accents the third button, while a value not in
        // the array gives -1 and leaves every button white.
        val index = lineSpacing.indexOf(setting.lineSpacing)

        lineSpacingBts.forEachIndexed { i, it ->
            if (i == index) {
                it.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent))
            } else {
                it.setColorFilter(Color.WHITE)
            }
        }
        themeBts.forEachIndexed { i, it ->
            if (i == setting.theme) {
                it.setBackgroundResource(R.drawable.readersetting_bgbt_sel)
            } else {
                it.setBackgroundColor(Color.TRANSPARENT)
            }
        }

    }


    fun dismiss(){
        // Keeps a second dismiss on an already hidden view from replaying the slide-out.
        if(visibility == View.GONE){
            return
        }
        // Slides the panel 350dp down over 150 ms, and visibility changes to GONE only when the
        // animation ends so the slide stays visible.
        val animator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f ,context.dip(350).toFloat()).setDuration(150)
        animator.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {

                visibility = View.GONE
            }
        })
        animator.start()
    }

    fun show(){
        // Starts 200dp below its rest position and slides up to 0; visibility is set right after
        // start so the panel is drawn during the slide.
        ObjectAnimator.ofFloat(bottomLayout, "translationY", context.dip(200).toFloat() ,0f).setDuration(150).start()
        visibility = View.VISIBLE
    }

    /**
     * Checked uses accent text on shape9, unchecked uses white text on shape7.
     */
    fun changeCheckState(b:Boolean,textView: TextView){
        if(b){
            textView.textColor = getColorRes(R.color.colorAccent)
            textView.backgroundResource = R.drawable.shape9
        }else{
            textView.textColor = Color.WHITE
            textView.backgroundResource = R.drawable.shape7
        }

    }

    fun changePageTypeUI(type: ReaderSettingViewModel.PageType) {
        // Resets all three buttons first so at most one ends up checked, and none when the type
        // matches no branch.
        pageTypeButtons.forEach {
            changeCheckState(false,it)
        }
        // Button order maps 覆盖, 无 and 上下 to indices 0, 1 and 2.
        when(settingViewModel!!.getPageType()){
            ReaderSettingViewModel.PageType.覆盖 -> changeCheckState(true, pageTypeButtons[0])
            ReaderSettingViewModel.PageType.无 -> changeCheckState(true, pageTypeButtons[1])
            ReaderSettingViewModel.PageType.上下 -> changeCheckState(true, pageTypeButtons[2])
            else -> {}
        }
    }
}
