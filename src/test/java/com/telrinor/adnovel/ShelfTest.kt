/*
 * Tests the bookshelf and its editor: shelf books read from Room, opening the reader, switching
 * between grid and list, syncing with the server shelf, and deleting. Screens are built through
 * open, which keeps their controllers, and closeScreens destroys them in reverse order after each
 * test, so no shelf keeps listening for logins in the next test. openShelf presets the agreement
 * flag and the liked tags before MainActivity starts, then returns the shelf fragment's view. find
 * and row locate a shown text and climb to its RecyclerView row, which is what the tests click.
 */
package com.telrinor.adnovel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.bookshelf.EditShelfActivity
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.bookshelf.MainShelfFragment
import com.telrinor.room.RoomManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShelfTest : AppTest() {

    /**
     * Every screen built by open, in creation order.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private val dao get() = RoomManager.appDatabase!!.bookDao()

    /** Like launch, but the screen is destroyed after the test, so its shelf stops listening for logins. */
    private inline fun <reified T : Activity> open(intent: Intent? = null): T {
        // setup runs the activity through create, start and resume before it is returned.
        val controller = Robolectric.buildActivity(T::class.java, intent).setup()
        controllers.add(controller)
        settle(300)
        return controller.get()
    }

    @After
    fun closeScreens() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Puts a book on the Room shelf directly, with empty strings for two fields and a fixed
     * status.
     */
    private fun shelfBook(id: Long, name: String) = dao.addBookToShelf(id, name, "", "", "连载")

    private fun openShelf(): View {
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
        LocalAccountManager.getInstance().saveLikeTags(listOf("1"))
        val main = open<MainActivity>()
        return main.supportFragmentManager.fragments.filterIsInstance<MainShelfFragment>().single().requireView()
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly. Hidden views are
     * skipped, and the result is null when none matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * The text must exist and sit inside a RecyclerView; the loop climbs parents until it reaches
     * the row that is a direct child of that list.
     */
    private fun row(view: View, text: String): View {
        var v = find(view, text)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * A copy of the book ids, taken under the lock; empty when the user has no shelf.
     */
    private fun serverShelf(uid: Long) = synchronized(server.state) { server.state.shelves[uid]?.keys?.toSet() ?: emptySet() }

    @Test
    fun shelfShowsRoomBooksAndTapOpensTheReader() {
        // Two local books are shown, the empty layout is hidden, and a tap on a row starts the
        // reader with that book id and the shelf as its entrance.
        shelfBook(1, "星河守夜人")
        shelfBook(2, "青锋录")
        val shelf = openShelf()
        waitFor("books on the shelf") { find(shelf, "星河守夜人") != null && find(shelf, "青锋录") != null }
        assertEquals(View.GONE, shelf.findViewById<View>(R.id.emptyLayout).visibility)
        row(shelf, "青锋录").performClick()
        var reader: Intent? = null
        waitFor("the reader") { reader = shadowOf(app).nextStartedActivity; reader != null }
        assertEquals(BookReaderActivity::class.java.name, reader!!.component!!.className)
        assertEquals(2L, reader!!.getLongExtra("bookId", 0))
        assertEquals("书架页", reader!!.getStringExtra("entrance"))
    }

    @Test
    fun emptyShelfOffersTheStore() {
        // With no books, the empty layout shows, Edit in the menu only shows a toast, and the
        // store button starts MainActivity at index 1.
        val shelf = openShelf()
        assertEquals(View.VISIBLE, shelf.findViewById<View>(R.id.emptyLayout).visibility)
        shelf.findViewById<View>(R.id.menuButton).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.edit).performClick()
        assertEquals("未添加书籍", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        shelf.findViewById<View>(R.id.toStoreButton).performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, store.component!!.className)
        assertEquals(1, store.getIntExtra("index", -1))
    }

    @Test
    fun listModeIsSwitchedFromTheMenuAndKept() {
        shelfBook(1, "星河守夜人")
        val shelf = openShelf()
        waitFor("grid row") { find(shelf, "星河守夜人") != null }
        // Grid rows show no reading progress; list rows show "unread" progress for a book never
        // opened.
        assertNull(find(shelf, "阅读进度：未读"))
        shelf.findViewById<View>(R.id.menuButton).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView
        assertEquals("列表模式", menu.findViewById<TextView>(R.id.modeText).text.toString())
        menu.findViewById<View>(R.id.listMode).performClick()
        waitFor("list row") { find(shelf, "阅读进度：未读") != null }
        // The mode is kept in LocalAccountManager, and the menu's label then offers grid mode.
        assertTrue(LocalAccountManager.getInstance().isShelfListMode)
        row(shelf, "星河守夜人").performClick()
        waitFor("the reader") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("书架页", shadowOf(app).nextStartedActivity.getStringExtra("entrance"))
        shelf.findViewById<View>(R.id.menuButton).performClick()
        assertEquals("图墙模式", shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.modeText).text.toString())
    }

    @Test
    fun loggedInShelfSyncsBothWays() {
        val user = login()
        // The server holds book 2 and Room holds book 1; opening the shelf must copy each to the
        // other side.
        synchronized(server.state) { server.state.shelves[user.id] = linkedMapOf(2L to System.currentTimeMillis()) }
        shelfBook(1, "星河守夜人")
        val shelf = openShelf()
        waitFor("server book in Room") { dao.findShelfByBookId(2)?.name == "青锋录" }
        waitFor("local book on the server") { 1L in serverShelf(user.id) }
        waitFor("both on screen") { find(shelf, "青锋录") != null && find(shelf, "星河守夜人") != null }
    }

    @Test
    fun loggingInUploadsTheLocalShelf() {
        // The shelf is open before the login, so it sees the login and uploads the logged-out book
        // 3.
        shelfBook(3, "长街灯火")
        openShelf()
        val user = login()
        waitFor("local book on the server") { 3L in serverShelf(user.id) }
    }

    @Test
    fun editShelfDeletesOnTheServerWhenLoggedIn() {
        val user = login()
        synchronized(server.state) { server.state.shelves[user.id] = linkedMapOf(1L to 1L, 2L to 2L) }
        val shelf = openShelf()
        waitFor("synced shelf") { find(shelf, "星河守夜人") != null && find(shelf, "青锋录") != null }
        // A long click opens the editor, where one selected row makes the delete count 1.
        row(shelf, "星河守夜人").performLongClick()
        val editIntent = shadowOf(app).nextStartedActivity
        assertEquals(EditShelfActivity::class.java.name, editIntent.component!!.className)
        val edit = open<EditShelfActivity>(editIntent)
        val list = edit.findViewById<View>(R.id.recyclerView)
        waitFor("edit rows") { find(list, "星河守夜人") != null }
        row(list, "星河守夜人").performClick()
        assertEquals("删除(1)", edit.findViewById<TextView>(R.id.deleteText).text.toString())
        edit.findViewById<View>(R.id.deleteButton).performClick()
        // The confirm dialog's done button deletes the book both in Room and on the server.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.doneButton).performClick()
        waitFor("deleted in Room") { dao.findShelfByBookId(1) == null }
        // Book 2 stays on both sides, so the editor stays open.
        assertFalse(1L in serverShelf(user.id))
        assertTrue(2L in serverShelf(user.id))
        assertTrue(dao.findShelfByBookId(2) != null)
        assertFalse(edit.isFinishing)
    }

    @Test
    fun deletingEveryBookLoggedOutClosesTheEditor() {
        shelfBook(1, "星河守夜人")
        shelfBook(2, "青锋录")
        // The editor is opened on its own, without the shelf.
        val edit = open<EditShelfActivity>()
        waitFor("edit rows") { find(edit.window.decorView, "青锋录") != null }
        // Select all flips its label and counts both books.
        edit.findViewById<View>(R.id.selectAllButton).performClick()
        assertEquals("取消全选", edit.findViewById<TextView>(R.id.selectAllText).text.toString())
        assertEquals("删除(2)", edit.findViewById<TextView>(R.id.deleteText).text.toString())
        edit.findViewById<View>(R.id.deleteButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.doneButton).performClick()
        // With every book deleted while logged out, the editor closes and Room holds no book ids.
        waitFor("editor closed") { edit.isFinishing }
        assertEquals(emptyList<Long>(), dao.findAllBookId())
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }
}
