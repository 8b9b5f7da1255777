/*
 * Splits a chapter's text into screen-sized pages, shows them in a ViewPager with ad slots mixed
 * in, and keeps the pager in step with text-to-speech. observeChapter reads the chapter file off
 * the main thread. setupViewPager then measures the text with a StaticLayout built from an
 * off-screen text view's paint, cuts it into PageData line ranges, builds the sentence list for
 * speech and installs a fresh adapter. The inner adapter maps pager positions to page indices and
 * puts an ad slot after every adInterval pages. Speech events move the pager to the page holding
 * the spoken line. Page taps, the seek bar and saved history all use pager positions, which
 * include ad slots.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.ToxicBakery.viewpager.transforms.DrawerTransformer
import com.ToxicBakery.viewpager.transforms.StackTransformer
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.tts.ANSyntherizer
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import com.telrinor.room.BookChapter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_chapterreader_page.*

import org.apache.commons.io.FileUtils

import timber.log.Timber

/**
 * Paging needs two things first: a pager with a height and loaded chapter text. setupViewPager
 * checks both and is rerun from layout, file-load and settings callbacks.
 */
class PageChapterReadFragment : ChapterReadFragment() {

    /**
     * Never added to the screen. Its paint holds the reader's text size and line spacing, and
     * setupViewPager measures the chapter with it.
     */
    lateinit var paintTextView: AppCompatTextView
    /**
     * Used only to measure the chapter name's height with the title text size.
     */
    lateinit var paintTitleTextView: AppCompatTextView
    /**
     * Set when setupViewPager finds the pager without a height. The global layout listener retries
     * while it is set, and a successful layout clears it.
     */
    var needSetupOnLayout = false
    /**
     * Pixels reserved above the first page's text: the title layout height plus the title top and
     * bottom spacing.
     */
    var titleH = 0
    /**
     * Kept in a field because it is registered with observeForever, which is not bound to a
     * lifecycle. onDestroy removes it through this reference.
     */
    var speechObserver: Observer<ANSyntherizer.SpeechEvent>? = null

    /**
     * Positions mix text pages with ad slots. With adInterval 3, positions 0-2 are pages, 3 is an
     * ad, 4-6 are pages, and so on.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        private var TypePage = 0
        private val TypeAd = 1
        private val TypeEnd = 2

        /**
         * When true, the last position becomes an end page with the author's words, and getCount
         * adds one slot for it.
         */
        private var EndPage = false

        var pageType = ReaderSettingViewModel.PageType.无
        /**
         * The default Int.MAX_VALUE makes adInterval + 1 wrap to Int.MIN_VALUE. No remainder is
         * then zero and position / (adInterval + 1) is 0, so positions equal page indices and no
         * ads appear.
         */
        var adInterval = Int.MAX_VALUE

        /**
         * Falls back to a blank Fragment when the position maps past pageLayoutList.
         */
        override fun getItem(position: Int): Fragment {
            val type = getType(position)
            Timber.e("position:$position   type:$type")
            when (type) {
                TypeEnd -> {
                    return PageChapterReadEndFragment.newInstance(chapter.authorWord)
                }
                TypeAd -> {
                    // The ad fragment gets a number derived from the position. With adInterval 3,
                    // position 3 gives 1 and position 7 gives 2.
                    return PageChapterReadAdFragment.newInstance(position / adInterval)
                }
                TypePage -> {
                    val pageLayoutIndex = getPageLayoutIndex(position)
                    val pageData = pageLayoutList.getOrNull(pageLayoutIndex)
                    if (pageData != null) {
                        // Only the first page gets titleH and the chapter name, because the title
                        // is drawn above its text. A one-page chapter shows the video button there.
                        return if (position == 0) {
                            PageChapterReadChildFragment.newInstance(
                                    chapterId, pageData, chapterText!!, titleH, chapter.name,
                                    showAdButton = pageData.showVideoButton)
                        } else {
                            PageChapterReadChildFragment.newInstance(
                                    chapterId, pageData, chapterText!!, showAdButton = pageData.showVideoButton)
                        }
                    }
                }
            }


            return Fragment()
        }

        /**
         * Ads fall on every (adInterval + 1)-th position, counted from one. The end check runs
         * first, so the final slot is the end page even if it also lands on an ad position.
         */
        private fun getType(position: Int): Int {
            val pageCount = position + 1

            if (pageCount >= count && EndPage) {
                return TypeEnd
            }

            return if ((pageCount % (adInterval + 1) == 0)) {
                TypeAd
            } else {
                TypePage
            }
        }

        /**
         * Subtracts the ad slots that come before the position. With adInterval 3, position 5
         * gives 5 - 5/4 = 4. An ad position returns the next page's index, so position 3 gives 3.
         */
        fun getPageLayoutIndex(position: Int): Int {
            return position - position / (adInterval + 1)
        }

        /**
         * The inverse of getPageLayoutIndex: a page index plus the ad slots before it. With
         * adInterval 3, index 3 maps to position 4.
         */
        fun getPagerPosition(pageLayoutIndex: Int): Int {
            return pageLayoutIndex + pageLayoutIndex / adInterval
        }

        /**
         * An ad follows each full group of adInterval pages except the last group, so the pager
         * never ends on an ad. Six pages at interval 3 give 6/3 - 1 = 1 ad, and seven pages give
         * 2.
         */
        private fun adCount(): Int {
            return if (pageLayoutList.size % adInterval == 0) {
                pageLayoutList.size / adInterval - 1
            } else {
                pageLayoutList.size / adInterval
            }
        }

        /**
         * Seven pages at interval 3 with no end page give 7 + 2 = 9 positions.
         */
        override fun getCount(): Int {
            return pageLayoutList.size + adCount() + if (EndPage) 1 else 0

        }

        /**
         * Ad slots get the fixed ad label. Other positions show the one-based page number over the
         * total: with seven pages at interval 3, position 4 shows 4/7.
         */
        fun getProgressText(progress: Int): String {
            if (getType(progress) == TypeAd) {
                return "广告"
            }
            return "${getPageLayoutIndex(progress) + 1}/${pageLayoutList.size}"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chapterreader_page, container, false)
    }

    var pageLayoutList: MutableList<PageData> = mutableListOf()
    var pageOffsets: MutableList<Int> = mutableListOf()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.e("kagamilog: onViewCreated")
        // Created from the context and never attached. Only their paints are used, for measuring.
        paintTextView = AppCompatTextView(context)
        paintTitleTextView = AppCompatTextView(context)
        paintTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.reader_titletext))

        viewPager.isPagingEnabled = true
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                refCountText()
            }
        })

        // Runs on every layout pass of the view but acts only while needSetupOnLayout is set.
        // Posting defers the rebuild until after the current pass.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (needSetupOnLayout && viewPager != null) {
                    viewPager.post {
                        setupViewPager()
                    }
                }
            }
        })

        // Only a starting value. observeReaderSetting replaces it with StackTransformer or with
        // none.
        viewPager.setPageTransformer(true, DrawerTransformer())

        // textId is the sentence id built in setupViewPager,
        // "chapterId,start,endInclusive,startLine". Events for another chapter id are ignored.
        speechObserver = Observer{
            if (it == null || TextUtils.isEmpty(it.textId)) {
                return@Observer
            }
            val splitTTSId = it.textId.split(",")
            val chapterId = splitTTSId[0].toLong()
            val sId = it.textId
            if (chapterId != this.chapterId) {
                return@Observer
            }
            when (it.type) {
                // Finds the page whose half-open line range holds the sentence's start line and
                // moves the pager there. getPagerPosition skips the ad slots. The appended entry
                // with range 0 to 0 can never match.
                ANSyntherizer.EventType.StartSpeakText -> {
                    val startLine = splitTTSId[3].toInt()
                    val pageData = pageLayoutList.firstOrNull { it.lineRangeStart <= startLine && startLine < it.lineRangeEnd }
                    if (pageData != null) {
                        val indexOf = (viewPager.adapter as FragmentPagerAdapter).getPagerPosition(pageLayoutList.indexOf(pageData))
                        if (viewPager.currentItem != indexOf)
                            viewPager.currentItem = indexOf
                    }
                }
                // Follows the page the same way as StartSpeakText.
                ANSyntherizer.EventType.PreviewText -> {
                    val startLine = splitTTSId[3].toInt()
                    val pageData = pageLayoutList.firstOrNull { it.lineRangeStart <= startLine && startLine < it.lineRangeEnd }
                    if (pageData != null) {
                        val indexOf = (viewPager.adapter as FragmentPagerAdapter).getPagerPosition(pageLayoutList.indexOf(pageData))
                        if (viewPager.currentItem != indexOf)
                            viewPager.currentItem = indexOf
                    }
                }
                // Moves to the next chapter only when the finished sentence is the last one in
                // sentenceDataList. An id not in the list does nothing.
                ANSyntherizer.EventType.SpeechFinish -> {
                    Timber.e("kagamilog:SpeechFinish")
                    val sentenceData = sentenceDataList.firstOrNull { it.sId == sId }
                    if (sentenceData != null) {
                        if (sentenceDataList.last() == sentenceData) {
                            Timber.e("kagamilog: page complete")
                            getReaderActivity()?.nextChapter()
                        }
                    }

                }
                else -> {
                }
            }
        }
        // With observeForever, events keep arriving until onDestroy removes the observer.
        settingViewModel.speechEventLiveData.observeForever(speechObserver!!)

        settingViewModel.isSpeakMode.observe(this, Observer {
            // Manual paging is locked while isSpeakMode is true. The tap handlers below return
            // early for the same reason.
            viewPager.isPagingEnabled = !it
        })

    }

    override fun onDestroy() {
        speechObserver?.let { settingViewModel.speechEventLiveData.removeObserver(it) }
        super.onDestroy()
    }

    /**
     * Rebuilt in setupViewPager. Entry 0 is the chapter title, followed by one entry per non-blank
     * sentence in text order.
     */
    var sentenceDataList: MutableList<SentenceData> = mutableListOf()
    fun findStartSentence(): Int {
        val pageData = pageLayoutList[(viewPager.adapter as FragmentPagerAdapter).getPageLayoutIndex(viewPager.currentItem)]
        val sentenceData = sentenceDataList.firstOrNull { it.startLine >= pageData.lineRangeStart }
        if (sentenceData != null) {
            return sentenceDataList.indexOf(sentenceData)
        }
        return 0
    }

    /**
     * Applies the text size and line spacing to the measuring paint. It relays out the pages only
     * once chapter text exists; before that, observeChapter triggers the layout.
     */
    override fun observeReaderSetting(setting: ReaderSettingViewModel.ReaderSetting) {
        paintTextView.setLineSpacing(setting.lineSpacing, setting.lineSpacing)
        paintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, setting.textSize)

        val readerTheme = settingViewModel.getThemeDetail(setting.theme).run {
            if (LocalAccountManager.instance.readNightMode()) settingViewModel.getNightTheme() else this
        }
        pageText.setTextColor(readerTheme.subColor)

        // Only the 覆盖 page type gets a transition. Every other type clears the transformer.
        if (setting.pageType == ReaderSettingViewModel.PageType.覆盖.type) {
            viewPager.setPageTransformer(true, StackTransformer())
        } else {
            viewPager.setPageTransformer(true, null)
        }
        if (chapterText != null)
            setupViewPager()
    }

    override fun getContentLayout(): View {
        return viewPager
    }


    override fun nextPageTapup() {
        if (settingViewModel.isSpeakMode.value == true) {
            return
        }

        // At the last position, ad or end slot included, a forward tap asks for the next chapter
        // instead of paging.
        val index = viewPager.currentItem + 1
        if (index == viewPager.adapter?.count) {
            (context as? BookReaderActivity)?.nextChapter()
        } else {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }

    override fun previousPageTapup() {
        if (settingViewModel.isSpeakMode.value == true) {
            return
        }

        // At position 0 a backward tap asks for the previous chapter instead.
        if (viewPager.currentItem == 0) {
            (context as? BookReaderActivity)?.previousChapter()
        } else
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
    }

    /**
     * The seek bar's maximum is the last pager position, so its range counts ad slots too.
     */
    private fun refCountText() {
        pageText.text = (viewPager.adapter as? FragmentPagerAdapter)?.getProgressText(viewPager.currentItem) ?: ""

        initSeekBar(viewPager.adapter!!.count - 1, viewPager.currentItem)
    }

    override fun getProgressText(progress: Int): String {
        val adapter = viewPager.adapter as? FragmentPagerAdapter
        return adapter?.getProgressText(progress) ?: ""
    }

    /**
     * progress is a pager position, in the range refCountText gives the seek bar.
     */
    override fun toProgress(progress: Int) {
        viewPager.currentItem = progress
    }

    override fun onDisplay() {
        super.onDisplay()
        Timber.e("onDisplay ppp  " + chapter.name)
        // Saves history without a page. saveHistory also stores the current pager position, and
        // setupViewPager restores it for the same chapter.
        viewModel.saveHistoryAsync(chapter.bookid, chapter)
    }

    fun saveHistory() {
        viewModel.saveHistoryAsync(chapter.bookid, chapter, page = viewPager.currentItem)
    }

    /**
     * Reads the whole file as UTF-8 on a new thread and returns the text on the main thread. The
     * disposable joins disposables. A read error is only printed and leaves chapterText as it was.
     */
    override fun observeChapter(chapter: BookChapter) {
        if (!chapter.filePath.isNullOrEmpty()) {
            val dis = Single.just(chapter.filePath)
                    .observeOn(Schedulers.newThread())
                    .map {
                        return@map FileUtils.readFileToString(File(chapter.filePath), "utf8")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        chapterText = it
                        viewPager.post { setupViewPager() }
                    }, {
                        it.printStackTrace()
                    })
            disposables.add(dis)
        }
    }

    private fun setupViewPager() {
        Timber.e("kagamilog: setupViewPager ${chapter.name}")
        // Page size depends on the pager's height, so without one the rebuild waits for the next
        // layout pass.
        if (viewPager == null || viewPager.height <= 0) {
            needSetupOnLayout = true
            Timber.e("kagamilog: setupViewPager fail")
            return
        }
        val chapterText = chapterText ?: return
        pageOffsets.clear()
        val s = System.currentTimeMillis()

        val chapterName = chapter.name
        needSetupOnLayout = false

        val alignment = Layout.Alignment.ALIGN_NORMAL
        // The same setting is passed as both multiplier and extra spacing, matching the
        // setLineSpacing call on paintTextView.
        val mSpacingMult = settingViewModel.readerSetting.lineSpacing
        val mSpacingAdd = settingViewModel.readerSetting.lineSpacing
        val includepad = false
        // Text width is the screen width minus the side margins, not the pager width.
        val width = resources.displayMetrics.widthPixels - (resources.getDimensionPixelSize(R.dimen.pagereader_leftMargin)
                + resources.getDimensionPixelSize(R.dimen.pagereader_rightMargin))

        val staticLayout = StaticLayout(chapterText, paintTextView.paint, width, alignment, mSpacingMult, mSpacingAdd, includepad)
        val staticLayoutTitle = StaticLayout(chapterName, paintTitleTextView.paint, width, alignment, mSpacingMult, mSpacingAdd, includepad)
        // Average line height over the whole layout. A 1500 px text area, after margins and
        // banner, with 60 px lines gives 25 lines per page.
        val lineHeight = staticLayout.height * 1.0 / staticLayout.lineCount
        val lineCountOfScreen = ((viewPager.height - (resources.getDimension(R.dimen.pagereader_bottomMargin)
                + resources.getDimension(R.dimen.pagereader_topMargin)
                + resources.getDimension(R.dimen.adbanner_height)).toInt()) / lineHeight).toInt()

        getReaderActivity()?.anSyntherizer?.run {
            setupANSyntherizer(this)
        }

        titleH = staticLayoutTitle.height +
                resources.getDimensionPixelSize(R.dimen.pagerreader_titletop) +
                resources.getDimensionPixelSize(R.dimen.pagerreader_titlebottom)
        // the first page also holds the chapter title
        val firstLineCountOfScreen = ((viewPager.height - (resources.getDimension(R.dimen.pagereader_bottomMargin)
                + resources.getDimension(R.dimen.pagereader_topMargin)
                + resources.getDimension(R.dimen.adbanner_height)).toInt() - titleH) / lineHeight).toInt()
        // Example: 60 lines, with 22 lines on the first page and 25 after, give [0,22), [22,47),
        // [47,60). The last page ends at the full layout height rather than at a line top.
        pageLayoutList = mutableListOf()
        var i = 0
        while (i < staticLayout.lineCount) {
            // The first page holds fewer lines, as the chapter title sits above them.
            val pageLineCount = if (i == 0) firstLineCountOfScreen else lineCountOfScreen
            val isLastPage = i + pageLineCount >= staticLayout.lineCount
            val end = if (isLastPage) staticLayout.height else staticLayout.getLineTop(i + pageLineCount)

            // Character offset at the start of the page's first line. splitChapter receives one
            // offset per page.
            val off = staticLayout.getOffsetForHorizontal(i, 0f)
            pageOffsets.add(off)

            pageLayoutList.add(PageData(staticLayout.getLineTop(i), end, lineRangeStart = i,
                lineRangeEnd = if (isLastPage) staticLayout.lineCount else i + pageLineCount))

            i += pageLineCount
        }

        // split.first holds sentence ranges and split.second their texts, read by the same index.
        val split = ANSyntherizer.splitChapter(chapterText, pageOffsets)
        // preview chapter name
        sentenceDataList.clear()

        sentenceDataList.add(SentenceData("$chapterId,0,0,0", IntRange(0,0), 0, chapter.name))
        split.first.forEachIndexed { index, intRange ->
            val sentence = split.second[index]
            // Blank pieces and lone quote marks are skipped and never spoken.
            if (TextUtils.isEmpty(sentence.trim()) || sentence == "”" || sentence == "“") {
                return@forEachIndexed
            }
            // The stored start line is what the speech observer uses to find a sentence's page.
            val startLine = staticLayout.getLineForOffset(intRange.start)
            sentenceDataList.add(SentenceData("$chapterId,${intRange.start},${intRange.endInclusive},$startLine", intRange, startLine, sentence))
        }

        val e = System.currentTimeMillis()
        Timber.e("spcp:${e - s}")

        // With ads on, the last page gains the video button if its text height plus the button
        // height fits the text area. Otherwise an extra entry with zero ranges is appended.
        if (LocalAccountManager.instance.isShowAd) {
            pageLayoutList.lastOrNull()?.run {
                if (layoutRangeEnd - layoutRangeStart + resources.getDimensionPixelSize(R.dimen.pagereader_adbutton_height) <= viewPager.height - (resources.getDimension(R.dimen.pagereader_bottomMargin)
                                + resources.getDimension(R.dimen.pagereader_topMargin)
                                + resources.getDimension(R.dimen.adbanner_height)).toInt()) {
                    showVideoButton = true
                } else {
                    pageLayoutList.add(pageLayoutList.size, PageData(0, 0, true, 0, 0))
                }
            }
        }

        viewPager.adapter = null
        // A new adapter on every rebuild recomputes the count. adInterval comes from the read
        // history only when ads are shown.
        viewPager.adapter = FragmentPagerAdapter(childFragmentManager).apply {
            if (LocalAccountManager.instance.isShowAd) {
                val readHistory = (activity as? BookReaderActivity)?.readHistory
                if (readHistory != null) {
                    adInterval = readHistory.adInterval
                }
            }
        }

        (activity as? BookReaderActivity)?.run {
            val readHistory = this.readHistory
            // Restores the saved pager position only when the history belongs to this chapter.
            if (readHistory != null) {
                if (readHistory.chapterId == chapter.chapterid) {
                    // The fragment's own page pager; a bare viewPager here would be the
                    // activity's chapter pager.
                    this@PageChapterReadFragment.viewPager.setCurrentItem(readHistory.page)
                }
            }
        }
        // Refreshes the label and seek bar for the new adapter.
        refCountText()

    }

    /**
     * Gives the speech engine the same text-area height and width that paging uses.
     */
    fun setupANSyntherizer(syntherizer: ANSyntherizer) {
        val pageHeight = viewPager.height - (resources.getDimension(R.dimen.pagereader_bottomMargin)
                + resources.getDimension(R.dimen.pagereader_topMargin)
                + resources.getDimension(R.dimen.adbanner_height)
                ).toInt()
        val pageWidth = resources.displayMetrics.widthPixels - (resources.getDimensionPixelSize(R.dimen.pagereader_leftMargin)
                + resources.getDimensionPixelSize(R.dimen.pagereader_rightMargin))
        syntherizer.setup(settingViewModel.readerSetting, pageHeight, pageWidth)
    }

}
