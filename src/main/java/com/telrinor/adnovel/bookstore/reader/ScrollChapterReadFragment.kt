/*
 * Shows one book chapter as a single vertically scrolling text column and ties the scroll position
 * to reading progress. The chapter text is read from its file on a background thread and then put
 * into the views on the main thread. There, any saved scroll offset recorded by onDisplay is
 * applied and progress is refreshed. The scroll offset in pixels is the progress value:
 * refProgress hands the scrollable range and the current scrollY to initSeekBar, getProgressText
 * turns a value into a percentage of that range, and toProgress scrolls straight to it. Taps page
 * by 90% of the viewport height or, at either end, move to the next or previous chapter through
 * BookReaderActivity.
 */
package com.telrinor.adnovel.bookstore.reader

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import com.telrinor.room.BookChapter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.apache.commons.io.FileUtils

import java.io.File

class ScrollChapterReadFragment : ChapterReadFragment() {
    /**
     * Saved offset from the reading history, set by onDisplay only when the history points at this
     * chapter; the loaded text is scrolled to it once and then it is reset to null.
     */
    var lastScrollY: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chapterreader_scroll, container, false)
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every touch on the scroll view goes to the gesture detector, and its result is returned:
        // true marks the event as consumed by this listener.
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .setOnTouchListener(object :View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return gestureDetectorCompat.onTouchEvent(event)
                }
            })
        (activity as? BookReaderActivity)
            ?.apply {
                readHistory?.let {
                    requireView().findViewById<TextView>(R.id.bookAuthorText).text = it.bookAuthor
                }
            }

        // Every scroll change recomputes progress, so the seek bar follows both manual scrolling
        // and the animated paging below.
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldX, oldY ->
                refProgress()
            })
    }

    override fun observeReaderSetting(setting: ReaderSettingViewModel.ReaderSetting) {
        requireView().findViewById<TextView>(R.id.textView).let {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, setting.textSize)
            it.setLineSpacing(setting.lineSpacing, setting.lineSpacing)
        }
        // When night mode is on, the night theme replaces the chosen theme for all colors and the
        // background.
        var themeDetail=
            settingViewModel.getThemeDetail(theme = setting.theme)
        if (LocalAccountManager.getInstance().readNightMode()){
            themeDetail=settingViewModel.getNightTheme()
        }
        requireView().findViewById<FrameLayout>(R.id.backgroundView)
            .setBackgroundResource(themeDetail.bgRes)
        requireView().findViewById<TextView>(R.id.textView).setTextColor(themeDetail.color)
        requireView().findViewById<TextView>(R.id.titleText).setTextColor(themeDetail.titleColor)
        requireView().findViewById<View>(R.id.lineView).setBackgroundColor(themeDetail.subColor)
        requireView().findViewById<TextView>(R.id.bookAuthorText).setTextColor(themeDetail.titleColor)
        requireView().findViewById<TextView>(R.id.bookAuthorCommentText).setTextColor(themeDetail.color)
    }

    override fun getContentLayout(): View {
        return requireView().findViewById<NestedScrollView>(R.id.scrollView)
    }

    @SuppressLint("CheckResult")
    override fun observeChapter(chapter: BookChapter) {
        // A chapter with no file path loads nothing, and the views keep what they showed before.
        if (!TextUtils.isEmpty(chapter.filePath)) {
            val disposable =
                Single.just(chapter.filePath).observeOn(Schedulers.newThread())
                    .map {
                        // The whole file is read into one string as UTF-8 on a new thread, off the
                        // main thread.
                        FileUtils.readFileToString(File(chapter.filePath), "utf8")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ s ->
                        requireView().findViewById<TextView>(R.id.titleText).text =
                            chapter.name
                        requireView().findViewById<TextView>(R.id.textView).text = s
                        // The author's note block is hidden when the chapter has no author word.
                        if (TextUtils.isEmpty(chapter.authorWord)) {
                            requireView().findViewById<LinearLayout>(R.id.authorLayout)
                                .visibility = View.GONE
                        } else {
                            requireView().findViewById<TextView>(R.id.bookAuthorCommentText).text =
                                chapter.authorWord
                            requireView().findViewById<LinearLayout>(R.id.authorLayout)
                                .visibility = View.VISIBLE
                        }
                        // The scroll is posted so it runs after the new text is laid out, when the
                        // content is tall enough to reach the saved offset.
                        lastScrollY?.let { sy ->
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .post {
                                    requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                        .scrollTo(0, sy)
                                }
                            lastScrollY=null
                        }
                        //refresh progress
                        requireView().findViewById<NestedScrollView>(R.id.scrollView).post{
                            refProgress()
                        }

                    }, { e ->
                        e.printStackTrace()
                    })
            // Kept in the shared disposables; a read error only prints its stack trace.
            disposables.add(disposable)

        }

    }

    override fun nextPageTapup() {
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .let {child->
                if (child.getChildAt(0).bottom <= child.height + child.scrollY) {
                    (context as? BookReaderActivity)
                        ?.apply {
                            nextChapter()
                        }
                } else {
                    // Stopping any running fling keeps it from fighting the animation; with height
                    // 1000, scrollY rises by 900 over 300 ms, so 100 px of the last view stays in
                    // sight.
                    requireView().findViewById<NestedScrollView>(R.id.scrollView).fling(0)
                    ObjectAnimator.ofInt(requireView().findViewById<NestedScrollView>(R.id.scrollView),"scrollY", requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY+ (requireView().findViewById<NestedScrollView>(R.id.scrollView).height*0.9)
                        .toInt())
                        .setDuration(300)
                        .start()
                }
            }
    }

    override fun previousPageTapup() {
        // Only an exact scrollY of 0 counts as the top; anywhere else the view animates back by
        // 90% of its height.
        if ( requireView().findViewById<NestedScrollView>(R.id.scrollView) .scrollY==0){
            (context as? BookReaderActivity)
                ?.apply {
                    previousChapter()
                }
        }else{
            requireView().findViewById<NestedScrollView>(R.id.scrollView).fling(0)
            ObjectAnimator.ofInt(requireView().findViewById<NestedScrollView>(R.id.scrollView),"scrollY", requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY- (requireView().findViewById<NestedScrollView>(R.id.scrollView).height*0.9)
                .toInt())
                .setDuration(300)
                .start()
        }
    }

    override fun onDisplay() {
        super.onDisplay()
        (activity as? BookReaderActivity)
            ?.apply {
                readHistory?.let {
                     // The saved offset is used only if the history's chapter is the one this
                     // fragment shows.
                     if(it.chapterId==chapter.chapterid){
                         lastScrollY=it.scrollY
                     }
                }
            }
        // History is saved here without a scroll offset each time the page is displayed.
        viewModel.saveHistoryAsync(chapter.bookid, chapter)
    }
     override fun onStop() {
        super.onStop()
        // Only a fragment whose user-visible hint is set saves its scroll offset, so hidden pages
        // don't overwrite the saved position.
        if (userVisibleHint){
            viewModel.saveHistoryAsync(chapter.bookid, chapter,requireView () .findViewById<NestedScrollView>(R.id.scrollView).scrollY)
        }
    }

    fun refProgress(){
        // The range is the largest scrollY: content bottom 5000 minus height 1000 gives 4000, and
        // the current scrollY is the position.
        var contentHeight =requireView() .findViewById<NestedScrollView>(R.id.scrollView).getChildAt(0).bottom-requireView()
            .findViewById<NestedScrollView>(R.id.scrollView).getHeight()
        var pageIndex =requireView() .findViewById<NestedScrollView>(R.id.scrollView).scrollY
        initSeekBar(contentHeight,pageIndex)
    }

    override fun getProgressText(progress: Int): String {
        var contentHeight =requireView() .findViewById<NestedScrollView>(R.id.scrollView).getChildAt(0).bottom-requireView()
            .findViewById<NestedScrollView>(R.id.scrollView).getHeight()
         // Progress is a pixel offset inside the same range: 1000 of 4000 gives "25%".
         var format = String.format("%.0f", progress * 100f / contentHeight)
        return format+"%"
    }

    override fun toProgress(progress: Int) {
        // Progress values are scrollY pixels, so they are applied as they are.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, progress)
    }
}
