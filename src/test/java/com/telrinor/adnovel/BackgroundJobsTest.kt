/*
 * Seeds the agreed flag, a like tag and the reader's last-book settings, then checks that
 * launching MainActivity goes straight on to BookReaderActivity with the saved book id.
 */
package com.telrinor.adnovel

import android.content.Context
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.LocalAccountManager
import org.junit.Assert.assertEquals
import org.junit.Test

class BackgroundJobsTest : AppTest() {

    /**
     * Each edit is written with apply(), so the values are already in the preferences before
     * launch reads them; LastBook 3 is the id asserted below.
     */
    private fun readyToLaunch() {
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
        LocalAccountManager.getInstance().saveLikeTags(listOf("1"))
        app.getSharedPreferences("readersetting", Context.MODE_PRIVATE).edit()
            .putBoolean("OpenLastBook", true).putLong("LastBook", 3L).apply()
    }

    @Test
    fun launchReopensTheLastBookWhenAsked() {
        readyToLaunch()
        val reader = nextStarted(launch<MainActivity>())!!
        assertEquals(BookReaderActivity::class.java.name, reader.component!!.className)
        assertEquals(3L, reader.getLongExtra("bookId", 0))
    }
}
