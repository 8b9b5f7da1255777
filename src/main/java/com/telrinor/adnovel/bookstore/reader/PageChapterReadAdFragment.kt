package com.telrinor.adnovel.bookstore.reader

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.setAllEnable
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.viewmodel.ADViewModel
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * Full-screen page in the chapter reader that shows one feed ad card, forwards taps on its left
 * and right areas to the parent reader fragment for page turns, restyles itself from the reader
 * settings, and offers links to the membership purchase page and to a reward video.
 */
class PageChapterReadAdFragment : BaseFragment() {
    /**
     * Set from the "adIndex" argument in onViewCreated, and stays 0 until then.
     */
    var adIndex = 0
    /**
     * Assigned in onViewCreated from the parent fragment's ViewModel store, so sibling ad pages
     * under the same parent share one instance.
     */
    lateinit var adViewModel: ADViewModel
    /**
     * Scoped to the activity, so every fragment in the reader sees the same setting changes.
     */
    lateinit var settingViewModel: ReaderSettingViewModel
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_chapterreader_page_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning true consumes any touch that no child handles, so it stops at this page
        // instead of reaching views behind it; child views with click listeners still get their
        // touches first.
        view.findViewById<View>(R.id.root_view).setOnTouchListener { v, event -> true }
        // The !! throws if the fragment was built without arguments, so it must be created through
        // newInstance.
        adIndex = arguments!!.getInt("adIndex")

        // The tap only turns the page when the parent is a PageChapterReadFragment; under any
        // other parent it does nothing.
        requireView().findViewById<FrameLayout>(R.id.rightArea).setOnClickListener {
            val pfragment = parentFragment
            if (pfragment is PageChapterReadFragment) {
                pfragment.nextPageTapup()
            }
        } //下一页

        // Mirror of the right area: it goes back one page, under the same parent check.
        requireView().findViewById<FrameLayout>(R.id.leftArea).setOnClickListener{
            val pfragment = parentFragment
            if (pfragment is PageChapterReadFragment) {
                pfragment.previousPageTapup()
            }
        }
        // Posts the analytics event before opening PayActivity, passing an entrance label that
        // tells the pay screen where it was opened from.
        requireView().findViewById<TextView>(R.id.payVip).setOnClickListener {
            context?.let { UMAnalytics.postEvent(it, UMEvent.阅读_信息流广告_点击开通会员) }
            activity?.startActivity<PayActivity>(BaseActivity.entrancePair("章节阅读页-信息流广告-点击立即开通"))
        }


        // The !! requires this fragment to be nested in a parent fragment; hosted directly by an
        // activity, it throws here.
        adViewModel = ViewModelProviders.of(parentFragment!!).get(ADViewModel::class.java)
        settingViewModel = ViewModelProviders.of(activity!!).get(ReaderSettingViewModel::class.java)
        // Runs on every settings update and restyles the whole page each time; null values are
        // ignored.
        settingViewModel.settingLiveData.observe(this, Observer {
            if (it != null) {
                val st = it
                // Night mode takes priority: the night theme supplies the background and st.theme
                // is not read in this branch.
                if(LocalAccountManager.getInstance().readNightMode()){
                    val theme = settingViewModel.getNightTheme()
                    view.findViewById<View>(R.id.root_view).setBackgroundResource(theme.bgRes)
                    requireView().findViewById<LinearLayout>(R.id.adLayout).setBackgroundResource(R.drawable.adbgn)
                    requireView().findViewById<TextView>(R.id.ll3).setTextColor(0xff666666.toInt())
                    requireView().findViewById<TextView>(R.id.adTitleText).setTextColor(0xffb9bdbe.toInt())
                    requireView().findViewById<TextView>(R.id.descText).setTextColor(0xffb9bdbe.toInt())
                    requireView().findViewById<TextView>(R.id.payVip).setTextColor(0xffffefdf.toInt())
                    requireView().findViewById<TextView>(R.id.vipdescText).setTextColor(0xffbababa.toInt())
                }else{
                    val theme = settingViewModel.getThemeDetail(st.theme)
                    view.findViewById<View>(R.id.root_view).setBackgroundResource(theme.bgRes)
                    // Theme 4 gets the adbg3 card background; every other day theme uses adbg1.
                    if(st.theme==4){
                        requireView().findViewById<LinearLayout>(R.id.adLayout).setBackgroundResource(R.drawable.adbg3)
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.adLayout).setBackgroundResource(R.drawable.adbg1)
                    }
                    requireView().findViewById<TextView>(R.id.ll3).setTextColor(0xff999999.toInt())
                    requireView().findViewById<TextView>(R.id.adTitleText).setTextColor(0xff333333.toInt())
                    requireView().findViewById<TextView>(R.id.descText).setTextColor(0xff333333.toInt())
                    requireView().findViewById<TextView>(R.id.payVip).setTextColor(0xffffffff.toInt())
                    requireView().findViewById<TextView>(R.id.vipdescText).setTextColor(0xffffffff.toInt())
                }

                // The same colour is used for the button text and its border, so the two always
                // match.
                val c = if(LocalAccountManager.getInstance().readNightMode())0xffcd5155.toInt() else  0xffed3b50.toInt()
                requireView().findViewById<TextView>(R.id.adVideoAdButton).setTextColor(c)
                // A new GradientDrawable is built on each update. The corner radius of 4 dp is
                // converted to pixels with dip, while the stroke width of 1 is in raw pixels.
                val gd = GradientDrawable()
                gd.shape = GradientDrawable.RECTANGLE
                //设置边框受得尺寸及颜色
                gd.cornerRadius = view.context.dip(4).toFloat()
                gd.setStroke(1, c)
                requireView().findViewById<TextView>(R.id.adVideoAdButton).setBackground(gd)

            }
        })


        // The callback can arrive after the page's view has been destroyed, which is why
        // onFeedAdLoad checks view first.
        adViewModel.loadOneFeedAd(object : TTAdNative.FeedAdListener {
            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // Only the first ad is used. A null or empty list, or a page whose view is already
                // gone, leaves the card unfilled.
                if (view != null) ads?.getOrNull(0)?.let { showAd(it) }
            }

            // The error is only shown as a toast when both the message and the context are
            // non-null; no retry is made.
            override fun onError(code: Int, message: String?) {
                message?.let { context?.let { ctx -> Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show() } }
            }
        })


        // Logs the tap with its location, then asks the host to play a reward video, but only when
        // the host is a BookReaderActivity.
        requireView().findViewById<TextView>(R.id.adVideoAdButton).setOnClickListener {
            context?.let { UMAnalytics.postEvent(it, UMEvent.阅读_点击看视频免15分钟广告,mapOf("location" to "信息流广告底部")) }
            val parent = activity
            if(parent is BookReaderActivity){
                parent.showRewardVideoAd()
            }
        }
    }

    companion object {

        /**
         * Storing adIndex in the arguments Bundle lets the value survive when the system recreates
         * the fragment.
         */
        fun newInstance(adIndex: Int) =
                PageChapterReadAdFragment().apply {
                    arguments = Bundle().apply {
                        putInt("adIndex", adIndex)
                    }
                }
    }

    /**
     * Turns the page's controls on when it is displayed; nothing happens when the view is null or
     * not a ViewGroup.
     */
    override fun onDisplay() {
        (view as? ViewGroup)?.let {
            it.setAllEnable(true)
        }
    }

    /**
     * Counterpart of onDisplay: it disables the controls while the page is hidden.
     */
    override fun onHide() {
        (view as? ViewGroup)?.let {
            it.setAllEnable(false)
        }
    }

    /**
     * Only large-image ads are filled in. Any other image mode returns early, so the card stays
     * empty and is never registered for clicks or impressions.
     */
    fun showAd(ttAd: TTNativeAd) {
        when (ttAd.imageMode) {
            TTAdConstant.IMAGE_MODE_LARGE_IMG -> {
                if (ttAd.imageList != null && ttAd.imageList!!.isNotEmpty()) {
                    ttAd.getImageList()?.getOrNull(0)?.let {
                        // Only the first image in the list is loaded.
                        Glide.with(requireContext()).load(it.imageUrl).into(requireView().findViewById<RoundedImageView>(R.id.adImageView))
                    }
                }
                ttAd.icon?.let {
                    // The icon is loaded only when the SDK marks it valid; otherwise logoImageView
                    // keeps whatever it already showed.
                    if (it.isValid) {
                        Glide.with(requireContext()).load(it.imageUrl).into(requireView().findViewById<ImageView>(R.id.logoImageView))
                    }
                }
                requireView().findViewById<TextView>(R.id.adTitleText).text = ttAd.title
                requireView().findViewById<TextView>(R.id.descText).text = ttAd.description
            }
            else -> return
        }

        // adLayout is passed as both the container and the clickable view, so a tap anywhere on
        // the card counts as an ad click.
        ttAd.registerViewForInteraction(requireView().findViewById<LinearLayout>(R.id.adLayout), requireView().findViewById<LinearLayout>(R.id.adLayout), object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                // onAdClicked and onAdCreativeClick post the same event with the same parameters,
                // so both kinds of click are counted alike.
                context?.let { UMAnalytics.postEvent(it, UMEvent.阅读_点击信息流广告,mapOf("code_bit_id" to "YOUR_CODE_BIT_ID")) }
            }

            override fun onAdShow(ad: TTNativeAd?) {
                // Impression analytics fire when the SDK reports the ad as shown, not when the
                // data finishes loading.
                context?.let { UMAnalytics.postEvent(it, UMEvent.阅读_显示信息流广告) }

            }

            override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                context?.let { UMAnalytics.postEvent(it, UMEvent.阅读_点击信息流广告,mapOf("code_bit_id" to "YOUR_CODE_BIT_ID")) }

            }

        })
    }

}
