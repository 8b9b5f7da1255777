/*
 * Shows one page of a chapter in a paged reader: the text passed in is laid out in the content
 * view, which is shifted up by the start of the page's layout range so that only that vertical
 * slice shows. newInstance packs the range, text, optional title and ad-button flag into
 * arguments, and onViewCreated reads them back. Settings and speech events come from the
 * activity-scoped ReaderSettingViewModel: settings restyle the text, colors and ad button, and
 * speech events redraw the text with a "rounded" Annotation over the spoken range. Touches go to
 * the parent PageChapterReadFragment's gesture detector, and onDisplay asks that parent to save
 * history.
 */
package com.telrinor.adnovel.bookstore.reader

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.android.example.text.styling.roundedbg.RoundedBgTextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.tts.ANSyntherizer
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import kotlinx.android.synthetic.main.fragment_chapterreader_page_child.view.*
import org.jetbrains.anko.dip
import timber.log.Timber

class PageChapterReadChildFragment : BaseFragment() {
    /**
     * Fetched from the activity's ViewModel scope in onViewCreated, so every page fragment of the
     * activity sees the same settings and speech events; reading it earlier throws.
     */
    lateinit var settingViewModel: ReaderSettingViewModel
    var chapterTitle:String? = null
    /**
     * Replaced by the theme's textBG on each settings emission and passed to both
     * RoundedBgTextViews as the background of rounded highlights.
     */
    var textBGColor = 0xFFE7CB92.toInt()

    companion object {
        // titleH and title are stored only when non-null; onViewCreated reads "titleh" only if
        // "title" exists, so a title given without titleH yields a top margin of 0.
        fun newInstance(
            cpId:Long,
            pageData: PageData,
            content:String,
            titleH: Int? = null,
            title: String? = null,
            showAdButton: Boolean = false
        ): PageChapterReadChildFragment {
            val fragment = PageChapterReadChildFragment()
            val args = Bundle()
            args.putSerializable(
                "pagedata",
                pageData
            )
            args.putLong("cpid", cpId)
            args.putInt("start", pageData.layoutRangeStart)
            args.putInt("end", pageData.layoutRangeEnd)
            if(titleH!=null) {
                args.putInt("titleh", titleH)
            }
            if(title!=null) {
                args.putString("title",title)
            }
            args.putBoolean("showadbutton",showAdButton)
            args.putString("content", content)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chapterreader_page_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setBreakStrategy exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().content.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
        }

        // Returning true consumes every touch on the page, even when the parent is not a
        // PageChapterReadFragment.
        requireView().contentLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val parentFragment = parentFragment
                if(parentFragment is PageChapterReadFragment)
                {
                    parentFragment.gestureDetectorCompat?.onTouchEvent(event)
                }
                return true
            }
        })


        settingViewModel =
            ViewModelProviders.of(activity!!).get(ReaderSettingViewModel::class.java)

        // A null settings value is skipped by the safe call, leaving the previous styling.
        settingViewModel.settingLiveData.observe(this, Observer {
            it?.run {

                requireView().content.setLineSpacing(lineSpacing, lineSpacing)
                requireView().titleText.setLineSpacing(lineSpacing, lineSpacing)
                requireView().content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

                // Night mode replaces both the chosen theme's details and the ad button color.
                var adButtonTxColor = 0xFFED3B50.toInt()
                var detail = settingViewModel.getThemeDetail(theme)
                if(LocalAccountManager.getInstance().readNightMode())
                {
                    detail = settingViewModel.getNightTheme()
                    adButtonTxColor = 0xFFCD5155.toInt()
                }

                textBGColor =  detail.textBG
                requireView().content.setRoundedBgColor(textBGColor)
                requireView().titleText.setRoundedBgColor(textBGColor)

                requireView().content.setTextColor(detail.color)
                requireView().titleText.setTextColor(detail.titleColor)


                view.findViewById<View>(R.id.bookreader_fragment_container).setBackgroundResource(detail.bgRes)

                requireView().videoAdButton.setTextColor(adButtonTxColor)
                // A new border is built on each emission: 4dp corners and a 1px stroke in the
                // button's text color.
                val border = GradientDrawable()
                border.shape = GradientDrawable.RECTANGLE
                border.cornerRadius = view.context.dip(4).toFloat()
                border.setStroke(1,adButtonTxColor)
                requireView().videoAdButton.background = border
            }
        })

        val args = arguments!!

        // Inclusive range whose first is the layout start and last the layout end.
        val pageRange =  args.getInt("start")..args.getInt("end")

        chapterTitle = args.getString("title")
        val params = requireView().content.layoutParams as FrameLayout.LayoutParams

        // With a title the content starts below it at its top; without one the negative margin
        // scrolls the text, e.g. start 1200 moves the line at y=1200 to the top of the page.
        if(chapterTitle != null)
        {
            val titleH = args.getInt("titleh")
            params.topMargin = titleH
            requireView().titleText.text = SpannableString(chapterTitle)
        } else{
            params.topMargin = -pageRange.first
        }



        // Content height reaches 10px past the range end, e.g. end 2400 gives 2410.
        params.height = pageRange.last+10
        val contentText = args.getString("content")!!
        requireView().content.text = contentText


        val videoAdButton = requireView().videoAdButton
        if(args.getBoolean("showadbutton")) {
            videoAdButton.visibility = View.VISIBLE
        }
        else {
            videoAdButton.visibility = View.GONE
        }
        val videoAdbuttonParams = videoAdButton.layoutParams as ViewGroup.MarginLayoutParams
        // Places the button 80dp below the page's own height, e.g. start 1200 and end 1800 give
        // 600px plus 80dp.
        videoAdbuttonParams.topMargin = (pageRange.last - pageRange.first) + view.context.dip(80)
        videoAdButton.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // The analytics event is posted only while a context exists; the reward video is
                // shown only if the host activity is a BookReaderActivity.
                context?.let {
                    UMAnalytics.postEvent(it,UMEvent.阅读_点击看视频免15分钟广告
                        , mapOf("location" to "章节末尾")
                    )
                }
                (activity as? BookReaderActivity)?.showRewardVideoAd()
            }
        })


        // Start and preview events redraw the highlight; ExitSpeakMode clears it; other event
        // types change nothing.
        settingViewModel.speechEventLiveData.observe(this, Observer {
            if (ANSyntherizer.EventType.StartSpeakText == it?.type
                || ANSyntherizer.EventType.PreviewText == it?.type
            ) {
               // An empty textId redraws the content as plain text, dropping any highlight.
               if(TextUtils.isEmpty(it!!.textId))
               {
                   val contentSpString = SpannableString(contentText)
                   requireView().content.text = contentSpString
               } else{
                   // textId holds the chapter id followed by the offsets of the spoken range
                   val textIdParts = it.textId.split(",")
                   // Events for another chapter are ignored, e.g. textId "42,10,25,0" reaches only
                   // the page whose cpid is 42.
                   val cpid = arguments!!.getLong("cpid")
                   if (cpid != textIdParts[0].toLong()) {
                       return@Observer
                   }
                   try {
                       if (!TextUtils.isEmpty(chapterTitle)) {
                           val chapterTitleString = SpannableString(chapterTitle)
                           // Offsets 0, 0 and 0 mark the title as the spoken range, so the whole
                           // title gets the rounded background; otherwise it is reset to plain
                           // text.
                           if (textIdParts[1].toInt() == 0 && textIdParts[2].toInt() == 0&&textIdParts[3].toInt() == 0) {
                               chapterTitleString.setSpan(
                                   Annotation("rounded", "rounded"),
                                   0,
                                   chapterTitle!!.length,
                                   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               )
                           }
                           requireView().titleText.text = chapterTitleString
                       }
                       val contentSpString = SpannableString(contentText)
                       // Span ends are exclusive, so adding 1 makes the second offset inclusive:
                       // "42,10,25,0" highlights characters 10 through 25.
                       contentSpString.setSpan(
                           Annotation("rounded", "rounded"),
                           textIdParts[1].toInt(),
                           textIdParts[2].toInt()+1,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                       )
                       requireView().content.text = contentSpString
                   } catch (e: Exception) {
                       e.printStackTrace()
                   }
               }
                } else if (ANSyntherizer.EventType.ExitSpeakMode == it?.type) {
                    val contentSpString = SpannableString(contentText)
                    requireView().content.text = contentSpString
                }
        })
    }

    /**
     * Logs the parent's chapter name at error level and saves reading history only while the
     * parent is marked visible to the user.
     */
    override fun onDisplay() {
        val baseFragment = parentFragment
        if(baseFragment is PageChapterReadFragment)
        {
            Timber.e("onDisplay "+baseFragment.chapter.name)
            if(baseFragment.userVisibleHint)
                baseFragment.saveHistory()
        }
    }
}
