/*
 * Drives the book detail and chapter catalogue screens against the test backend. Each test starts
 * a screen through the activity's own start helper, takes the intent recorded on the application
 * shadow and launches it. It then polls views, the Room book DAO and the server state until the
 * background calls have landed. The detail tests cover the local shelf when logged out, the server
 * shelf after login, and hidden or unknown books. The catalogue tests cover opening a chapter in
 * the reader and handing a chosen chapter back to a caller.
 */
package com.telrinor.adnovel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.bookstore.bookdetail.ChapterListActivity
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.BookDownloadManager
import com.telrinor.room.ChapterDLState
import com.telrinor.room.RoomManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The h2000dp height gives every test a tall screen, so list rows and lower views are laid out as
 * children the checks can read by index.
 */
@Config(qualifiers = "h2000dp")
class BookDetailTest : AppTest() {

    /**
     * This is a getter rather than a stored value, so each use reads RoomManager.appDatabase as it
     * stands in the current test.
     */
    private val dao get() = RoomManager.appDatabase!!.bookDao()

    /**
     * startActivity only records the intent on the application shadow; launch then builds the
     * activity from that intent, so the extras are the ones the app itself sends.
     */
    private fun openDetail(bookId: Long): BookDetailActivity {
        BookDetailActivity.startActivity(app, bookId, "书城")
        return launch(shadowOf(app).nextStartedActivity)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Consumes the next recorded start and fails unless it targets cls, so a later call sees the
     * start after this one.
     */
    private fun started(activity: Activity, cls: Class<*>): Intent {
        val intent = nextStarted(activity)!!
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /**
     * Gives one string per laid-out row; single() fails if a row shows more or fewer than one
     * visible text.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)).single() }

    @Test
    fun detailShowsTheBookAndAddsItToTheLocalShelf() {
        val detail = openDetail(1)
        // bookNameText6 is the last of the six guess slots, so once it is filled all six titles
        // can be read.
        waitFor("detail") { detail.findViewById<View>(R.id.infoLayout).isShown && detail.text(R.id.bookNameText6).isNotEmpty() }
        assertEquals("星河守夜人", detail.text(R.id.nameText))
        assertEquals("青岚子", detail.text(R.id.authorText))
        assertEquals("科幻", detail.text(R.id.catText))
        assertEquals("连载", detail.text(R.id.statusText))
        assertEquals("45.2", detail.text(R.id.wordCountText))
        assertEquals("第三章 航向", detail.text(R.id.chapterNameText))
        val guesses = listOf(R.id.bookNameText1, R.id.bookNameText2, R.id.bookNameText3, R.id.bookNameText4,
            R.id.bookNameText5, R.id.bookNameText6).map { detail.text(it) }
        // The six guesses must be distinct, and none may be the book itself.
        assertEquals(6, guesses.toSet().size)
        assertFalse("星河守夜人" in guesses)

        assertEquals("加入书架", detail.text(R.id.addShelfText))
        detail.findViewById<View>(R.id.addShelfLayout).performClick()
        // The 20000 ms limit covers both the DAO row and the label change; the toast is read only
        // after both have happened.
        waitFor("on the shelf", 20000) { dao.findShelfByBookId(1) != null && detail.text(R.id.addShelfText) == "已加入" }
        assertEquals("星河守夜人", dao.findShelfByBookId(1)!!.name)
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast())

        detail.findViewById<View>(R.id.bookIndex).performClick()
        assertEquals("星河守夜人", started(detail, ChapterListActivity::class.java).getStringExtra("name"))
        detail.findViewById<View>(R.id.readButton).performClick()
        assertEquals(1L, started(detail, BookReaderActivity::class.java).getLongExtra("bookId", 0))
    }

    @Test
    fun loggedInAddGoesToTheServerShelf() {
        val user = login()
        val detail = openDetail(2)
        // Logged in, the shelf button goes to the server shelf of that user instead of only the
        // local table.
        waitFor("detail") { detail.text(R.id.nameText) == "青锋录" }
        detail.findViewById<View>(R.id.addShelfLayout).performClick()
        waitFor("added") { detail.text(R.id.addShelfText) == "已加入" }
        // The server shelf holds book 2 as soon as the label changes, but the local row arrives
        // later through sync, hence the separate wait.
        assertTrue(server.state.shelves[user.id]!!.containsKey(2L))
        waitFor("shelf synced", 20000) { dao.findShelfByBookId(2) != null }
    }

    @Test
    fun hiddenBookShowsNotFoundAndUnknownBookShowsTheServerMessageAndCloses() {
        // Book 11 shows notFindLayout instead of infoLayout, and gotoStore opens MainActivity with
        // index 1.
        val hidden = openDetail(11)
        val notFound = hidden.findViewById<View>(R.id.notFindLayout)
        waitFor("not found") { notFound.isShown }
        assertFalse(hidden.findViewById<View>(R.id.infoLayout).isShown)
        hidden.findViewById<View>(R.id.gotoStore).performClick()
        assertEquals(1, started(hidden, MainActivity::class.java).getIntExtra("index", 0))

        // An id the server does not know closes the screen instead, after a toast with the
        // server's message.
        val unknown = openDetail(999)
        waitFor("closed") { unknown.isFinishing }
        assertEquals("书籍不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun catalogueListsTheChaptersAndOpensTheChosenOne() {
        // When the catalogue is started from the application, tapping a row opens
        // BookReaderActivity itself with entrance 目录页 instead of returning a result.
        ChapterListActivity.start(app, 1, "星河守夜人", "书籍详情页")
        val catalogue = launch<ChapterListActivity>(shadowOf(app).nextStartedActivity)
        assertEquals("星河守夜人", catalogue.text(R.id._title))
        val list = catalogue.findViewById<RecyclerView>(R.id.recyclerView)
        // Three laid-out rows also mean the chapters were saved, which the DAO count confirms
        // next.
        waitFor("chapters", 20000) { list.childCount == 3 }
        assertEquals(listOf("第一章 值夜", "第二章 回信", "第三章 航向"), rows(list))
        assertEquals(3, dao.countChapterByBookId(1))

        list.getChildAt(1).performClick()
        val reader = started(catalogue, BookReaderActivity::class.java)
        assertEquals(1L, reader.getLongExtra("bookId", 0))
        // Row index 1 is the second chapter, id 102.
        assertEquals(102L, reader.getLongExtra("chapterId", 0))
        assertEquals("目录页", reader.getStringExtra("entrance"))
    }

    @Test
    fun catalogueForTheReaderSortsAndReturnsTheChosenChapter() {
        // A bare Activity acts as the caller, so startForResult has an activity to start from and
        // nextStarted can read the intent.
        val reader = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChapterListActivity.startForResult(reader, 2, "青锋录", "章节阅读页")
        val catalogue = launch<ChapterListActivity>(nextStarted(reader))
        val list = catalogue.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("chapters", 20000) { list.childCount == 3 }
        // The sort menu item flips the list, putting the third chapter first.
        shadowOf(catalogue).clickMenuItem(R.id.sort)
        settle(300)
        assertEquals(listOf("第三章 问剑", "第二章 渡口", "第一章 下山"), rows(list))
        // Chapters cached meanwhile (the reader's 缓存全本) redraw the list in the chosen order.
        BookDownloadManager.instance.markDownloadChapters(2)
        // Marking and then starting the download writes Success states for all three chapters of
        // book 2; the list must keep the flipped order afterwards.
        BookDownloadManager.instance.startDownload50(2)
        waitFor("cached") { dao.findChapterByBookidAndState(2, ChapterDLState.Success.state).size == 3 }
        settle(300)
        assertEquals(listOf("第三章 问剑", "第二章 渡口", "第一章 下山"), rows(list))

        // In result mode a tap finishes with RESULT_OK and the chapter id instead of starting the
        // reader; 203 is the top row after sorting.
        list.getChildAt(0).performClick()
        assertTrue(catalogue.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(catalogue).resultCode)
        assertEquals(203L, shadowOf(catalogue).resultIntent.getLongExtra("chapterId", 0))
        assertNull(nextStarted(catalogue))
    }
}
