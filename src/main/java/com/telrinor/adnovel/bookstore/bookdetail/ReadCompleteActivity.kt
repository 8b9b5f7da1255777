/*
 * Shows the end-of-book screen for one book, identified by the id passed in through the launch
 * intent. On create it loads the book's details and six recommendations, and it reloads them
 * whenever the event stream reports a reload or reward change for this same book. The details bind
 * the cover, name and serial status, and the recommendations fill six fixed cover and name slots.
 * The stored details are kept in bookDetail so the share button can reuse them. The buttons can
 * retry loading, fetch a new recommendation set, return to the main screen, share, or close.
 */
package com.telrinor.adnovel.bookstore.bookdetail

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BookAction
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.BookDetailDTO
import com.telrinor.adnovel.http.RandomBookDTO
import com.telrinor.adnovel.http.RetrofitClient

import kotlinx.android.synthetic.main.activity_read_complete.*

import org.jetbrains.anko.startActivity

class ReadCompleteActivity : BaseActivity() {

    companion object {
        fun start(context: Context, bookId: Long) {
            // The id is stored under the "bookId" extra key, which onActivityCreate reads back.
            context.startActivity<ReadCompleteActivity>("bookId" to bookId)
        }
    }

    var bookId = 0L
    var bookDetail: BookDetailDTO? = null

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        setContentView(R.layout.activity_read_complete)

        // A missing extra falls back to 0L, and that value is still sent in both requests.
        bookId = intent.getLongExtra("bookId", 0L)

        // The subscription is added to disposables. Event-driven reloads pass false, so they
        // request no loading animation.
        disposables.add(
            EventManager.bookActionPublishSubject.subscribe {
                when (it.type) {
                    BookAction.Type.Reload -> {
                        if (it.bookId == bookId)
                            loadBookDetail(false)
                    }
                    BookAction.Type.RewardChanged -> {
                        if (it.bookId == bookId)
                            loadBookDetail(false)
                    }
                    else -> {
                    }
                }
            }
        )

        loadBookDetail()

        retryButton.setOnClickListener {
            loadBookDetail()
        }

        randomBookButton.setOnClickListener {
            handleHttpWithDialog(RetrofitClient.apiService.getRandomBooks(bookId, 6)) {
                bindRandomBook(it.data)
            }
        }

        gotoMain.setOnClickListener {
            MainActivity.returnToMain(this)
        }

        closeButton.setOnClickListener {
            onBackPressed()
        }

        shareButton.setOnClickListener {
            // Before the details have loaded, bookDetail is null and tapping share does nothing.
            bookDetail?.run {
                shareBook(bookId, img, name, desc)
            }
        }
    }

    /**
     * Hides the failure layout, then starts the detail request and the recommendation request
     * independently. Only a detail failure shows failLayout again; the retry button repeats both
     * requests.
     */
    fun loadBookDetail(anime: Boolean = true) {
        failLayout.visibility = View.GONE
        handleHttpWithLoaddingAnime(RetrofitClient.apiService.getBookDetail(bookId), anime, { _, e ->
            e?.printStackTrace()
            failLayout.visibility = View.VISIBLE
        }) {
            bookDetail = it.data
            bind(it.data)
        }

        // A failure here only affects the recommendation slots, leaving them as they were.
        handleHttpBackground(RetrofitClient.apiService.getRandomBooks(bookId, 6)) {
            bindRandomBook(it.data)
        }
    }


    fun bind(data: BookDetailDTO) {
        coverImage.loadBookCover(data.img)
        nameText.text = data.name
        // One fixed status value selects the first label, and any other value, including null,
        // selects the second.
        if ("连载" == data.serial_status) {
            statusText.text = "未完待续中~"
        } else {
            statusText.text = "已完结~"
        }
    }

    /**
     * If fewer than six books arrive, for example four, slots five and six keep whatever an
     * earlier call put there.
     */
    fun bindRandomBook(books: List<RandomBookDTO>) {
        val imageViews = arrayOf(
            bookCover1,
            bookCover2,
            bookCover3,
            bookCover4,
            bookCover5,
            bookCover6
        )

        val nameTextViews = arrayOf(
            bookNameText1,
            bookNameText2,
            bookNameText3,
            bookNameText4,
            bookNameText5,
            bookNameText6
        )

        // Only the first six recommendations have a slot in the layout
        books.forEachIndexed { index, item ->
            if (index < 6) {
                imageViews[index].run {
                    loadBookCover(item.img)
                    setOnClickListener {
                        BookDetailActivity.startActivity(
                            this@ReadCompleteActivity,
                            item.id,
                            "章节末页-猜你喜欢"
                        )
                    }
                }
                nameTextViews[index].text = item.name
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar home button behaves like back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
