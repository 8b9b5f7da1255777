/*
 * Shows a themed native ad banner in the reader. setup applies the theme's colours and an outlined
 * action button to the inflated layout. It then fills the title, description, cover image and
 * button label from the first ad in the list, and registers the whole view so the ad's click and
 * show callbacks post UMAnalytics events. setupRenderAd puts a separately rendered ad view into
 * renderAdLayout, and setIsShowAd switches between that container and the ad-text image. The close
 * button logs an event and opens PayActivity with an entrance pair.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTImage
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel

import kotlinx.android.synthetic.main.view_adbanner.view.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class AdBannerView : FrameLayout {

    private var adTheme: ReaderSettingViewModel.AdTheme? = null
    private var ads:List<TTNativeAd> = mutableListOf()

    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(context).inflate(R.layout.view_adbanner, this, true)
        // The themed layout starts GONE, and setup never changes its visibility, so it takes no
        // space until setIsShowAd sets it to INVISIBLE.
        layout.visibility = View.GONE
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_adbanner, this, true)
        layout.visibility = View.GONE
    }

    /**
     * Clearing first means repeated calls leave only the newest rendered ad view in the container.
     */
    fun setupRenderAd(adView: View) {
        renderAdLayout.removeAllViews()
        renderAdLayout.addView(adView)
    }

    /**
     * The theme is applied even when the list is null or empty; only the content and listeners
     * below depend on an ad being present.
     */
    fun setup(list: List<TTNativeAd>?, theme: ReaderSettingViewModel.AdTheme) {

        this.adTheme = theme

        adTextLayout.setImageResource(theme.adTextRes)

        layout.backgroundColor = theme.bgColor

        titleText.textColor = theme.titleColor
        descText.textColor = theme.desColor
        adText.textColor = theme.adColor

        actionButton.textColor = theme.buttonColor
        // Builds an outlined button with no fill: 3dp corners are converted to pixels (9px at
        // density 3) and the stroke is 1 pixel wide in the button colour.
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.dip(3).toFloat()
            setStroke(1, theme.buttonColor)
        }
        actionButton.background = drawable

        // Only the first ad is used; for a null or empty list getOrNull yields null, so the text,
        // image, label and listeners keep their previous state.
        list?.getOrNull(0)?.let {
            titleText.text = it.title
            descText.text = it.description

            // The cover loads only when the first image exists and reports isValid; otherwise
            // coverImage keeps what it already showed.
            if (it.imageList != null && it.imageList.isNotEmpty()) {
                val image: TTImage? = it.imageList[0]
                if (image != null && image.isValid) {
                    Glide.with(context).load(image.imageUrl).into(coverImage)
                }
            }

            // Button label by the ad's interaction type
            when (it.interactionType) {
                // Types 2 and 3 share one label, and any other type leaves the button text
                // unchanged.
                2 -> actionButton.text = "查看详情"
                3 -> actionButton.text = "查看详情"
                4 -> actionButton.text = "立即下载"
                5 -> actionButton.text = "立即拨打"
                else -> {
                }
            }

            // The banner itself is passed as both the container and the clickable view, so a tap
            // anywhere on it counts as an ad click.
            it.registerViewForInteraction(this, this, object :
                TTNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                    // Both click callbacks post the same event with the same parameters, so
                    // analytics does not tell normal clicks from creative clicks apart.
                    UMAnalytics.postEvent(context, UMEvent.阅读_点击banner广告, mapOf("code_bit_id" to "YOUR_CODE_BIT_ID"))
                }

                override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                    UMAnalytics.postEvent(context, UMEvent.阅读_点击banner广告, mapOf("code_bit_id" to "YOUR_CODE_BIT_ID"))
                }

                override fun onAdShow(ad: TTNativeAd?) {
                    UMAnalytics.postEvent(context, UMEvent.阅读_显示banner广告)
                }
            })

            // This listener is set only when an ad is present; tapping logs an event and opens the
            // pay screen instead of hiding the banner.
            closeButton.setOnClickListener {
                UMAnalytics.postEvent(context, UMEvent.阅读_点击banner广告_去除)
                context.startActivity<PayActivity>(BaseActivity.entrancePair("章节阅读页-banner广告-点击去除"))
            }

        }
    }

    /**
     * layout is INVISIBLE in both branches. true shows the rendered ad container and hides the
     * ad-text image; false does the reverse. INVISIBLE views keep their space.
     */
    fun setIsShowAd(showAd: Boolean) {
        if (showAd) {
            renderAdLayout.visibility = View.VISIBLE
            layout.visibility = View.INVISIBLE
            adTextLayout.visibility = View.GONE
        } else {
            renderAdLayout.visibility = View.INVISIBLE
            layout.visibility = View.INVISIBLE
            adTextLayout.visibility = View.VISIBLE
        }
    }

}
