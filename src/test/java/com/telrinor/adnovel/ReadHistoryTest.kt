/*
 * Tests the reading-history screen against reading logs seeded into the test server: row contents,
 * adding a book to the shelf, opening the reader, deleting one row or all of them, and paging.
 * seed adds one ReadLog per book for the given user, with consecutive ids from firstId and chapter
 * id book*100+1, so book 2 points at chapter 201. row waits until the RecyclerView has bound a
 * holder at that position, because rows arrive asynchronously.
 */
package com.telrinor.adnovel

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.State
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.usercenter.ReadHistoryActivity
import com.telrinor.adnovel.view.SYAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ReadHistoryTest : AppTest() {

    private fun seed(uid: Long, books: List<Long>, firstId: Long = 1) = synchronized(server.state) {
        books.forEachIndexed { i, book ->
            server.state.readingLogs.add(State.ReadLog().apply {
                id = firstId + i
                this.uid = uid
                bookId = book
                chapterId = book * 100 + 1
                updatedMs = System.currentTimeMillis()
            })
        }
    }

    private val ReadHistoryActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun ReadHistoryActivity.row(i: Int): View {
        var row: View? = null
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i)?.itemView.also { row = it } != null }
        return row!!
    }

    private fun ReadHistoryActivity.rows() = adapter.itemCount

    private val ReadHistoryActivity.noMore
        get() = XRecyclerView::class.java.getDeclaredField("isNoMore").apply { isAccessible = true }.getBoolean(list)

    private fun confirm() =
        ShadowDialog.getShownDialogs().filterIsInstance<SYAlertDialog>().last()
            .findViewById<View>(R.id.doneButton)!!.performClick()

    @Test
    fun rowsComeFromTheReadingLog() {
        val user = login()
        seed(user.id, listOf(1, 2))
        val history = launch<ReadHistoryActivity>()
        waitFor("rows") { history.rows() == 2 }
        // Book 1 is not yet on the shelf, so its row offers the add button. The progress text
        // names the seeded chapter.
        assertTrue(texts(history.row(0)).containsAll(listOf("星河守夜人", "青岚子", "连载", "阅读进度：第一章 值夜", "加入书架")))
        assertTrue(texts(history.row(1)).containsAll(listOf("青锋录", "完本", "阅读进度：第一章 下山")))

        history.row(0).findViewById<View>(R.id.addShelfButton).performClick()
        waitFor("added to shelf") { synchronized(server.state) { server.state.shelves[user.id]?.containsKey(1L) == true } }
        waitFor("row switched") { "已在书架" in texts(history.row(0)) }

        history.row(1).performClick()
        var reader: Intent? = null
        // The reader may be started after an asynchronous step, so the started intent is polled
        // for.
        waitFor("reader") { nextStarted(history)?.also { reader = it } != null }
        assertEquals(BookReaderActivity::class.java.name, reader!!.component!!.className)
        assertEquals(2L, reader!!.getLongExtra("bookId", 0))
    }

    @Test
    fun manageDeletesOneRowThenClearsAll() {
        val user = login()
        seed(user.id, listOf(1, 2, 3))
        val history = launch<ReadHistoryActivity>()
        waitFor("rows") { history.rows() == 3 }
        // The title's right text toggles from manage to clear. In clear mode each row offers
        // delete, and both kinds of deletion need a confirmation.
        val manage = history.findViewById<TextView>(R.id._right)
        assertEquals("管理", manage.text.toString())
        manage.performClick()
        assertEquals("清空", manage.text.toString())
        history.row(1).findViewById<View>(R.id.deleteButton).performClick()
        confirm()
        waitFor("one deleted") { history.rows() == 2 }
        // Deleting row 1 removes book 2's log and leaves the others in order.
        assertEquals(listOf(1L, 3L), synchronized(server.state) { server.state.readingLogs.map { it.bookId } })

        manage.performClick()
        confirm()
        waitFor("all cleared") { history.rows() == 0 }
        assertTrue(synchronized(server.state) { server.state.readingLogs.isEmpty() })
        assertTrue("暂无阅读记录" in texts(history))
        // With no rows left, the empty text shows and the manage button is hidden.
        assertEquals(View.GONE, manage.visibility)
    }

    @Test
    fun pagingStopsAtTheLastPage() {
        val user = login()
        // Eleven logs at 10 per page: the first load shows 10 rows, and scrolling far down loads
        // the 11th. After that, no-more is set.
        seed(user.id, (1L..11L).toList())
        val history = launch<ReadHistoryActivity>()
        waitFor("first page") { history.rows() == 10 }
        assertFalse(history.noMore)
        history.list.scrollBy(0, 100000)
        waitFor("second page") { history.rows() == 11 }
        assertTrue(history.noMore)
    }
}
