/*
 * Shows a book's cover page inside the reader, with the cover image, title and author taken from
 * the reading history held by BookReaderViewModel. Background and text colours come from
 * ReaderSettingViewModel's current setting, and the night theme replaces the chosen theme when
 * night mode is on. Touches on the layout go to a gesture detector, and only single taps are acted
 * on, by onSingleTapUp, which either opens the host activity's setting layer or moves to the next
 * chapter. newInstance stores the book id in the arguments, onCreate reads it back, and onDisplay
 * later uses it to look up the history.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.viewmodel.BookReaderViewModel
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel

class BookCoverFragment : BaseFragment() {

    companion object {
        /**
         * Builds a fragment whose arguments carry the book id under the "bookId" key that onCreate
         * reads back.
         */
        fun newInstance(bookId: Long): BookCoverFragment {
            var args = Bundle()
            args.putLong("bookId", bookId)
            var fragment = BookCoverFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var bookId = 0L
    lateinit var gestureDetectorCompat:GestureDetectorCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the fragment has no arguments; getLong also returns 0 when the key
        // is absent.
        bookId = arguments?.getLong("bookId")?: 0L
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_book_cover, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.layout).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })

        // Only onSingleTapUp does any work; every other callback does nothing or returns false, so
        // scrolls, flings and long presses on the cover have no effect.
        gestureDetectorCompat =  GestureDetectorCompat(context,object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {}
            override fun onDown(e: MotionEvent): Boolean {return false}
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float,
                                 velocityY: Float): Boolean {return false}
            override fun onSingleTapUp(e: MotionEvent): Boolean {return this@BookCoverFragment.onSingleTapUp(e)}
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float,
                                  distanceY: Float): Boolean {return false}
            override fun onLongPress(e: MotionEvent) {}
        })

        // Returning true consumes every touch, so the detector receives the whole sequence,
        // including the up event it needs in order to report a tap.
        requireView().findViewById<FrameLayout>(R.id.layout).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                gestureDetectorCompat.onTouchEvent(event)
                return true
            }
        })

        // The setting view model is scoped to the activity, so this fragment observes the same
        // setting instance as the rest of the reader in that activity.
        settingViewModel = ViewModelProviders.of(activity!!).get(ReaderSettingViewModel::class.java)
        // The observer is bound to this fragment's view. A null setting changes nothing.
        settingViewModel.settingLiveData.observe(viewLifecycleOwner,object :Observer<ReaderSettingViewModel.ReaderSetting>{
            override fun onChanged(setting: ReaderSettingViewModel.ReaderSetting?) {
                if(setting != null){
                    var themeDetail = settingViewModel.getThemeDetail(setting.theme)
                    // Night mode takes precedence over the theme stored in the setting.
                    if(LocalAccountManager.getInstance().readNightMode()){
                        themeDetail = settingViewModel.getNightTheme()
                    }

                    requireView().findViewById<FrameLayout>(R.id.backgroundView).setBackgroundResource(themeDetail.coverBG)
                    requireView().findViewById<TextView>(R.id.nameText).setTextColor(themeDetail.titleColor)
                    requireView().findViewById<TextView>(R.id.userNameText).setTextColor(themeDetail.color)
                    requireView().findViewById<TextView>(R.id.ptText1).setTextColor(themeDetail.coverSubColor)
                    requireView().findViewById<TextView>(R.id.ptText2).setTextColor(themeDetail.coverSubColor)
                }
            }
        })
    }

    lateinit var settingViewModel: ReaderSettingViewModel

    // A tap in the middle of the screen opens the settings; elsewhere it moves on to the next chapter.
    fun onSingleTapUp(e: MotionEvent):Boolean{
        var h = resources.displayMetrics.heightPixels
        var w = resources.displayMetrics.widthPixels
        // Only the middle 40% of the screen width opens the settings. For example, with a width of
        // 1080 the band runs from x 324 to 756, so a tap at x 500 shows the setting layer and a
        // tap at x 100 goes to the next chapter.
        if(e.x > w*0.3 && e.x < w*0.7) {
            (activity as? BookReaderActivity)?.showSettingLayer()
        } else {
            (context as? BookReaderActivity)?.let { activity->
                if(activity.viewModel.countChapter() == 0){
                    // While the chapter count is still zero, a short toast is shown instead of
                    // advancing.
                    Toast.makeText(activity,"加载目录中...",Toast.LENGTH_SHORT).show()
                } else {
                    activity.nextChapter()
                }
            }
        }
        return true
    }

    override fun onDisplay() {
        super.onDisplay()
        // Only while the fragment is visible does it clear the activity's current chapter fragment
        // and call initSeekbar(0, 0).
        if(userVisibleHint){
            (context as? BookReaderActivity)?.let { activity ->
                activity.currChapterReadFragment = null
                activity.initSeekbar(0,0)
            }
        }
        activity?.let { activity->
            val viewModel = ViewModelProviders.of(activity).get(BookReaderViewModel::class.java)
            // When findLiveHistory returns null, nothing is observed; a null history value leaves
            // the views unchanged, and a non-null one fills in the cover, title and author.
            viewModel.findLiveHistory(bookId)?.observe(this,Observer { history ->
                if(history != null){
                    val imageView = requireView().findViewById<RoundedImageView>(R.id.imageView)
                    imageView.loadBookCover(history.bookCover)

                    val nameText = requireView().findViewById<TextView>(R.id.nameText)
                    nameText.text = history.bookName

                    val userNameText = requireView().findViewById<TextView>(R.id.userNameText)
                    // The author line adds a fixed suffix to the name, so an author "X" is shown
                    // as "X / 作品".
                    userNameText.text = history.bookAuthor + " / 作品"
                }
            })
        }
    }

}
