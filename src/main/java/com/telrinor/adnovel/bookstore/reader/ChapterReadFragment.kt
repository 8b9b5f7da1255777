/*
 * Abstract base for a fragment that shows one chapter. It takes the chapter id from its arguments
 * and keeps itself in the host activity's list while it is attached. When its view is created it
 * shares the activity's view models, watches the chapter to toggle the loading animation and pass
 * updates to subclasses, and starts a background download when one is needed. Taps, volume keys
 * and reader-setting changes are routed to abstract paging and rendering methods. A stored
 * progress range is pushed to the activity's seek bar when the fragment is visible or displayed.
 */
package com.telrinor.adnovel.bookstore.reader

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.view.LoaddingAnimeView
import com.telrinor.adnovel.viewmodel.BookReaderViewModel
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import com.telrinor.adnovel.viewmodel.UserViewModel
import com.telrinor.room.BookChapter
import com.telrinor.room.ChapterDLState
import kotlin.ranges.IntRange
import org.jetbrains.anko.doAsync
import timber.log.Timber

abstract class ChapterReadFragment : BaseFragment() {
    var chapterId: Long = 0
    var chapterText : String? = null
    lateinit var chapter : BookChapter
    lateinit var viewModel: BookReaderViewModel
    lateinit var settingViewModel: ReaderSettingViewModel
    lateinit var userViewModel: UserViewModel
    lateinit var gestureDetectorCompat: GestureDetectorCompat
    var progressRange: IntRange? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must exist or the !! throws, and if the key is missing getLong gives 0.
        chapterId = arguments!!.getLong("chapterId")

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? BookReaderActivity)?.createdChapterReadFragment?.add(this)
    }

    override fun onDestroy() {
        (activity as? BookReaderActivity)?.createdChapterReadFragment?.remove(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These view models are scoped to the activity, so every chapter fragment in the reader
        // shares the same instances.
        viewModel = ViewModelProviders.of(activity!!).get(BookReaderViewModel::class.java)
        settingViewModel = ViewModelProviders.of(activity!!).get(ReaderSettingViewModel::class.java)
        userViewModel = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
        // The chapter has to be known to the view model by this point, otherwise the !! throws.
        chapter = viewModel.findChapter(chapterId)!!

        // 0x00FFFFFF has zero alpha, so the loading view's background is fully transparent.
        requireView().findViewById<LoaddingAnimeView>(R.id.loaddingAnime).setBackgroundColor(0x00FFFFFF)
        var chapterLiveData = viewModel.findLiveChapter(chapterId)
        chapterLiveData.observe(this, Observer {
            it?.apply {
                Timber.e("observeChapter "+it.name)
                if(it.dlState == ChapterDLState.Downloading.state){
                    requireView().findViewById<LoaddingAnimeView>(R.id.loaddingAnime).startAnime()
                }else{
                    requireView().findViewById<LoaddingAnimeView>(R.id.loaddingAnime).stopAnime()
                }
                observeChapter(it)

                // Once downloaded the chapter content no longer changes
                if(it.dlState == ChapterDLState.Success.state){
                    // No further updates are handled once the state is Success, so observeChapter
                    // gets the downloaded chapter only once.
                    chapterLiveData.removeObservers(this@ChapterReadFragment)
                }
            }
        })

        // A fresh lookup runs off the main thread, and a fetch starts only when the chapter is
        // neither downloaded nor already downloading, which avoids duplicate requests. The
        // live-data observer above picks up the state changes that the fetch produces.
        doAsync {
            val latestChapter = viewModel.findChapter(chapterId)
            if(latestChapter != null && latestChapter.dlState != ChapterDLState.Success.state &&
                    latestChapter.dlState != ChapterDLState.Downloading.state){
                viewModel.fetchChapter(latestChapter)
            }
        }


        // Of all the gestures, only single tap-up is passed on. The other callbacks do nothing or
        // return false.
        gestureDetectorCompat = GestureDetectorCompat(context,object : GestureDetector.OnGestureListener{
            override fun onShowPress(e: MotionEvent?) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return this@ChapterReadFragment.onSingleTapUp(e)
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                 return false
            }

            override fun onLongPress(e: MotionEvent?) {

            }

        })

        settingViewModel.settingLiveData.observe(this, Observer {
            it?.apply {
                observeReaderSetting(this)
            }
        })

        (activity as? BookReaderActivity)?.apply {
            // The subscription goes into the fragment's disposables. Only the visible fragment
            // reacts to an event that is not yet used, and it marks the event used so other
            // fragments subscribed to the same subject skip it. Volume down turns to the next page
            // and volume up to the previous one.
            this@ChapterReadFragment.disposables.add(keyDownActionPublishSubject.subscribe {
                if(userVisibleHint && !it.used){
                    when(it.keyCode){
                        KeyEvent.KEYCODE_VOLUME_DOWN-> {
                            it.used = true
                            nextPageTapup()
                        }
                        KeyEvent.KEYCODE_VOLUME_UP-> {
                            it.used = true
                            previousPageTapup()
                        }
                    }
                }
            })
        }
    }

   /**
    * Example with a width of 1080: a tap with x between 324 and 756 opens the settings layer. A
    * tap with x below 324 goes to the next page if getTapupNext is true and to the previous page
    * otherwise. A tap with x above 756 goes to the next page. A tap exactly at 324 or 756 changes
    * nothing but still returns true.
    */
   fun onSingleTapUp(e: MotionEvent): Boolean {
        val height = resources.displayMetrics.heightPixels
        val width = resources.displayMetrics.widthPixels
        // Middle of the screen opens the settings layer
        if(e.x > width * 0.3 && e.x  < width * 0.7){
            (activity as? BookReaderActivity)?.showSettingLayer()
            return true
        }

         if(e.x < width * 0.3){
             if(settingViewModel.getTapupNext()){
                 nextPageTapup()
             }else{
                 previousPageTapup()
             }
         }

         if(e.x > width * 0.7){
             nextPageTapup()
         }

        return true
    }


    abstract fun getContentLayout() : View

    fun getReaderActivity() : BookReaderActivity? = activity as? BookReaderActivity

    /**
     * When the fragment is displayed it records reading history, makes itself the activity's
     * current fragment and restores the seek bar from the saved range.
     */
    override fun onDisplay() {
        viewModel.postHistory(chapter.bookid,chapterId)
        getReaderActivity()?.apply {
            if(currChapterReadFragment != this@ChapterReadFragment){
                currChapterReadFragment = this@ChapterReadFragment
            }
        }
        progressRange?.apply {
            // The range stores progress as start and max as endInclusive, so the arguments come
            // back in the (max, progress) order that initSeekbar expects.
            getReaderActivity()?.initSeekbar(endInclusive,start)
        }
    }

    fun initSeekBar(max :Int, progress :Int){
        // The range is kept so a fragment that is not visible now can still apply it later in
        // onDisplay. If progress is above max the range is empty, but its start and endInclusive
        // still hold both values.
        progressRange = IntRange(progress, max)
        // Only the visible fragment updates the shared seek bar at once, and the others wait for
        // onDisplay.
        if(userVisibleHint){
            getReaderActivity()?.initSeekbar(max,progress)
        }
    }

    abstract fun toProgress(progress: Int)
    abstract fun getProgressText(progress: Int): String

    abstract fun observeChapter(chapter: BookChapter)
    abstract fun observeReaderSetting(setting: ReaderSettingViewModel.ReaderSetting)
    abstract fun nextPageTapup()
    abstract fun previousPageTapup()


    /**
     * This shows the chapter name in a short toast, and msg!! throws when the chapter is not
     * found.
     */
    fun test(){
        val chapter = viewModel.findChapter(chapterId)
        val msg = chapter?.name
        context?.let {
            Toast.makeText(it,msg!!,Toast.LENGTH_SHORT).apply {
                show()
            }
        }
    }
}
