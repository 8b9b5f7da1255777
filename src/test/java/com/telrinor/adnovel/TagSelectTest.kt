/*
 * Robolectric tests of TagSelectActivity that tap tags by label, submit, and check the stored sex,
 * the liked tags, the starter shelf books and the MainActivity intent that follows. A second test
 * preloads a liked tag, and the last one points the API at a closed port so that the tag load
 * fails.
 */
package com.telrinor.adnovel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.usercenter.TagSelectActivity
import com.telrinor.room.RoomManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class TagSelectTest : AppTest() {

    /**
     * Depth-first search for the first shown TextView whose text equals the given text exactly;
     * labels on a hidden tab fail isShown and are skipped.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Waits for the label, then climbs to the view that sits directly in a RecyclerView, the list
     * item, and clicks that rather than the label.
     */
    private fun TagSelectActivity.tap(tag: String) {
        waitFor("tag $tag") { find(window.decorView, tag) != null }
        var v = find(window.decorView, tag)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    private val TagSelectActivity.submit get() = findViewById<View>(R.id.submitButton)

    @Test
    fun chosenTagsAreSavedAndStarterBooksShelved() {
        val select = launch<TagSelectActivity>()
        // With no saved tags the back button is hidden and back does not close the screen.
        assertEquals(View.GONE, select.findViewById<View>(R.id._backButton).visibility)
        select.onBackPressed()
        assertFalse(select.isFinishing)

        select.tap("玄幻")
        assertTrue(select.submit.isEnabled)
        select.findViewById<View>(R.id.femaleTabText).performClick()
        // Switching to the female tab disables submit until a female tag is chosen, so the male
        // choice does not carry over.
        assertFalse(select.submit.isEnabled)
        select.tap("古言")
        assertTrue(select.submit.isEnabled)
        select.submit.performClick()

        val dao = RoomManager.appDatabase!!.bookDao()
        // Submitting shelves three starter books; sorted newest-read first, they are 6, 7 and 8.
        waitFor("starter books") { dao.findAllBookId().size == 3 }
        assertEquals(listOf(6L, 7L, 8L), dao.findAllBookId().sortedByDescending { dao.findShelfByBookId(it)!!.lastReadDate })
        assertEquals(2, LocalAccountManager.getInstance().readLocalSex())
        assertEquals(setOf("11"), LocalAccountManager.getInstance().getLikeTags())
        val main = nextStarted(select)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(1, main.getIntExtra("index", -1))
        assertTrue(select.isFinishing)
    }

    @Test
    fun savedTagsArePreselectedAndBackIsAllowed() {
        LocalAccountManager.getInstance().saveLikeTags(listOf("2"))
        val select = launch<TagSelectActivity>()
        waitFor("male tags") { find(select.window.decorView, "都市") != null }
        assertTrue(select.submit.isEnabled)
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id._backButton).visibility)
        select.onBackPressed()
        assertTrue(select.isFinishing)
    }

    @Test
    fun failedTagLoadClosesTheScreen() {
        // Binding port 0 takes a free port, and use closes it at once, so nothing listens there
        // and the tag request fails to connect.
        val deadPort = ServerSocket(0).use { it.localPort }
        System.setProperty(RetrofitClient.API_BASE_PROPERTY, "http://127.0.0.1:$deadPort")
        val select = launch<TagSelectActivity>()
        waitFor("screen closed") { select.isFinishing }
    }
}
