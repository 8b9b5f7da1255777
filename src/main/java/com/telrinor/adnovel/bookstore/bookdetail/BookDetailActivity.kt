/*
 * Shows a book's detail screen. It reads the book id from the launching intent, fetches the book's
 * detail and a batch of random recommendations from the API, and binds them into the header, info,
 * chapter and recommendation views. Scrolling fades in a top bar and darkens the icons. Shelf
 * state comes from BookShelfViewModel's LiveData for this id and drives the add-to-shelf button.
 * Reload and reward events from EventManager for the same id trigger a re-fetch without the
 * loading animation.
 */
package com.telrinor.adnovel.bookstore.bookdetail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BookAction
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.GlideApp
import com.telrinor.adnovel.global.GlobalInfos
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.decimalFormat
import com.telrinor.adnovel.global.fromRGB
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.BookDetailDTO
import com.telrinor.adnovel.http.RandomBookDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.viewmodel.BookShelfViewModel
import com.telrinor.room.ShelfBook
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_book_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date

class BookDetailActivity : BaseActivity() {
    /**
     * Last successfully loaded detail. It is null until the first success, so the share, index and
     * analytics code either skips or falls back to empty strings.
     */
    var bookDetail: BookDetailDTO? = null
    /**
     * Stays 0 until onActivityCreate reads the intent, and also if the "bookid" extra is missing.
     */
    var bookId: Long = 0
    /**
     * Whether the description is shown in full; clicks on descText and expandButton both flip it
     * through expandDes.
     */
    var isDesExpand = false
    /**
     * Latest value emitted by findBook; null while the book is not on the shelf.
     */
    var shelfBook: ShelfBook? = null
    lateinit var shelfViewModel: BookShelfViewModel

    companion object {
        /**
         * Puts the id under the "bookid" key, which onActivityCreate reads back; the entrance is
         * "none" unless the caller supplies one.
         */
        fun startActivity(context: Context, bookId: Long, entrance:String = "none") {
            AnkoInternals.internalStartActivity(context, BookDetailActivity::class.java,
                arrayOf("bookid" to bookId, BaseActivity.entrancePair(entrance)))
        }
    }

    @SuppressLint("WrongConstant")
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_book_detail)
        // The header height is 156dp plus the status bar height.
        topLayout.layoutParams.height = GlobalInfos.statusBarHeight + dip(156)

        // Both layouts start hidden; bind later shows either the info layout or the not-found
        // layout.
        infoLayout.visibility = View.GONE
        notFindLayout.visibility = View.GONE

        shelfViewModel = ViewModelProviders.of(this).get(BookShelfViewModel::class.java)

        backButton.setOnClickListener {
            onBackPressed()
        }
        // Icons start white and the title invisible; the scroll listener below changes both.
        backButton.setColorFilter(fromRGB(1.0f, 1.0f, 1.0f))
        titleText.alpha = 0f


        // The ratio grows linearly over the first 300 px. At scrollY 150 it is 0.5, so the bar and
        // title are half opaque and the text and icons are tinted (0.5, 0.5, 0.5). From 300 px on,
        // they are fully opaque and tinted black.
        scrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            var ratio = 0f

            if (scrollY < 300)
                ratio = scrollY / 300f
            else
                ratio = 1f
            topBarBG.alpha = ratio
            titleText.alpha = ratio
            titleText.setTextColor(fromRGB(1 - ratio, 1 - ratio, 1 - ratio))
            shareButton.setColorFilter(fromRGB(1 - ratio, 1 - ratio, 1 - ratio))
            backButton.setColorFilter(fromRGB(1 - ratio, 1 - ratio, 1 - ratio))
        }

        shareButton.setOnClickListener {
            bookDetail?.let {
                shareBook(bookId, it.img, it.name, it.desc)
            }
        }

        // Must be read before loadBookDetail, because the requests and the event filters all use
        // bookId.
        bookId = intent.getLongExtra("bookid", 0L)
        loadBookDetail()

        randomBookButton.setOnClickListener {
            // Requests another batch for the same id and overwrites the recommendation slots with
            // it.
            handleHttpWithDialog(RetrofitClient.apiService.getRandomBooks(bookId)) {
                bindRandomBook(it.data)
            }
        }

        readButton.setOnClickListener {
                // Opens the reader even if the detail has not loaded; the analytics values then
                // default to empty strings.
                UMAnalytics.postEvent(this,UMEvent.点击免费阅读全本, mapOf("bookname" to (bookDetail?.name ?: ""), "category" to (bookDetail?.cat_name ?: "")))
                BookReaderActivity.start(this@BookDetailActivity, bookId, entrance = "书籍详情页")
        }

        descText.setOnClickListener {
            expandDes(!isDesExpand)
        }

        expandButton.setOnClickListener {
            expandDes(!isDesExpand)
        }

        bookIndex.setOnClickListener {
            bookDetail?.let {
                UMAnalytics.postEvent(this, UMEvent.书详页_点击目录)
                ChapterListActivity.start(this@BookDetailActivity, bookId, it.name,"书籍详情页")
            }
        }

        // Kept in disposables. Reload and RewardChanged for this id both re-fetch silently; other
        // ids and other event types are ignored.
        disposables.add(
            EventManager.bookActionPublishSubject.subscribe {
                when(it.type) {
                    BookAction.Type.Reload -> {
                        if(it.bookId == bookId) {
                            loadBookDetail(false)
                        }
                    }
                    BookAction.Type.RewardChanged -> {
                        if(it.bookId == bookId) {
                            loadBookDetail(false)
                        }
                    }
                    else -> {

                    }
                }
            }
        )
        // The button follows whatever this LiveData emits, so a local add only updates the button
        // through this observer.
        shelfViewModel.findBook(bookId).observe(this, Observer {
            shelfBook = it
            if (it == null) {
                refAddShelfButtonUI(false)
            } else {
                refAddShelfButtonUI(true)
            }
        })

        // After a successful remote add, the listener is removed so further taps do nothing.
        observeHttpCallLiveData(shelfViewModel.addCollectLiveData, onSuccess = {
            addShelfLayout.setOnClickListener(null)
        })

        // Unlike event-driven reloads, a retry shows the loading animation.
        retryButton.setOnClickListener {
            loadBookDetail(true)
        }

        gotoStore.setOnClickListener {
            MainActivity.returnToMain(this, 1)
        }
    }

    /**
     * When the book is not added, the click logs analytics and then adds it. Logged-in users get a
     * remote add whose callback sets the button to added; everyone else gets a local add.
     */
    fun refAddShelfButtonUI(isAdded: Boolean) {
        if(isAdded ) {
            addShelfText.text = "已加入"
            addShelfLayout.setOnClickListener(null)
        }else {
            addShelfText.text = "加入书架"
            addShelfLayout.setOnClickListener {
                UMAnalytics.postEvent(this@BookDetailActivity,UMEvent.书详页_加入书架, mapOf("bookname" to (bookDetail?.name ?: ""), "category" to (bookDetail?.cat_name ?: "")))
                if (LocalAccountManager.getInstance().isLogin) {
                    shelfViewModel.addCollect(listOf(bookId)) {
                        refAddShelfButtonUI(true)
                    }
                } else {
                    shelfViewModel.addLocalCollect(bookId)
                }
            }
        }
    }

    /**
     * The three-line collapse matches the threshold that bind's pre-draw check uses to show
     * expandButton.
     */
    fun expandDes(expand: Boolean) {
        isDesExpand = expand
        if (isDesExpand) {
            expandArrow.setImageResource(R.drawable.expand_arrowup)
            descText.maxLines = Int.MAX_VALUE
        } else {
            expandArrow.setImageResource(R.drawable.expand_arrow)
            descText.maxLines = 3
        }
    }

    /**
     * Hides the failure layout before each attempt. The random-books request always runs as well,
     * whatever the detail request's outcome.
     */
    fun loadBookDetail(anime:Boolean = true) {
        failLayout.visibility = View.GONE
        handleHttpWithLoaddingAnime(RetrofitClient.apiService.getBookDetail(bookId), anime,
            onFail = { response, error ->
                if (400 == response?.code) {
                    Toast.makeText(this@BookDetailActivity, response?.message, Toast.LENGTH_SHORT).show()
                    finish()
                }
                error?.printStackTrace()
                failLayout.visibility = View.VISIBLE
                infoLayout.visibility = View.GONE
            },
            onSuccess = {
                bookDetail = it.data
                failLayout.visibility = View.GONE
                bind(it.data)
            })
        handleHttpBackground(RetrofitClient.apiService.getRandomBooks(bookId)) {
            bindRandomBook(it.data)
        }
    }

    fun bind(data: BookDetailDTO) {
        // An is_show of 2 shows the not-found layout and returns early, so nothing below is bound
        // and no description listener is added.
        if (data.is_show == 2) {
            infoLayout.visibility = View.GONE
            notFindLayout.visibility = View.VISIBLE
            return
        }
        infoLayout.visibility = View.VISIBLE

        GlideApp
            .with(this)
            .load(data.img)
            .centerCrop()
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25,3)))
            .into(topBGImage)

        coverImage.loadBookCover(data.img)
        nameText.text = data.name
        titleText.text = data.name
        authorText.text = data.pen_name
        // Counts are scaled down by 10000 before formatting, so 123456 words becomes 12.3456
        // before decimalFormat runs.
        wordCountText.text = data.word_count.div(10000.0f).decimalFormat()
        statusText.text = data.serial_status
        catText.text = data.cat_name
        hotText.text = data.view_count.div(10000.0f).decimalFormat()
        descText.text = data.desc

        chapterNameText.setText(data.last_chapter_name)

        val lastChapterCreatedAt: Date? = data.last_chapter_created_at
        if (lastChapterCreatedAt != null) {
            // A date that lands on today after adding one day is yesterday. A chapter created
            // yesterday at 23:10 shows "昨天 23:10"; older dates show only yyyy-MM-dd.
            if (DateUtils.isToday(lastChapterCreatedAt.getTime())) {
                val format = SimpleDateFormat("HH:mm")
                chapterDateText.setText("今天 ${format.format(lastChapterCreatedAt)}")
            } else if (DateUtils.isToday(lastChapterCreatedAt.getTime() + DateUtils.DAY_IN_MILLIS)) {
                val format = SimpleDateFormat("HH:mm")
                chapterDateText.setText("昨天 ${format.format(lastChapterCreatedAt)}")
            } else {
                val format = SimpleDateFormat("yyyy-MM-dd")
                chapterDateText.setText(format.format(lastChapterCreatedAt))
            }
        }

        // Collapse the description to three lines once its real line count is known
        descText.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
            // Runs once, just before the next draw, when the bound text's line count is known. The
            // listener removes itself first so later frames skip the check, and it returns true so
            // drawing goes ahead.
            override fun onPreDraw(): Boolean {
                descText.viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount = descText.lineCount
                Timber.e("debuglog:  count  ${lineCount}" )
                if(lineCount > 3) {
                    expandButton.visibility = View.VISIBLE
                    descText.maxLines = 3
                } else {
                    expandButton.visibility = View.GONE
                    descText.maxLines = Int.MAX_VALUE
                }
                return true
            }
        })
    }

    /**
     * Fills the six fixed slots in list order and ignores items past the sixth. If the list has
     * fewer than six items, the remaining slots keep their earlier content. Each cover opens
     * another detail screen with its own entrance tag.
     */
    fun bindRandomBook(books: List<RandomBookDTO>) {
        val coverViews = arrayOf<RoundedImageView>(bookCover1, bookCover2, bookCover3, bookCover4, bookCover5, bookCover6)
        val nameViews = arrayOf<TextView>(bookNameText1, bookNameText2, bookNameText3, bookNameText4, bookNameText5, bookNameText6)

        books.forEachIndexed { i,dto->
            if(i<6) {
                coverViews.get(i).run {
                    this.loadBookCover(dto.img)
                    setOnClickListener {
                        BookDetailActivity.startActivity(this@BookDetailActivity,dto.id,"书籍详情页-猜你喜欢")
                    }
                }
                nameViews.get(i).text = dto.name
            }

        }
    }
}
