/*
 * Covers the reader's cache button for book 1. The tests check the login and VIP gates, the
 * mobile-data warning, chapter files written to disk, and pausing when downloads fail. They use
 * ReaderTestBase helpers to open the reader, click menu items and read dialogs. After each step
 * they poll the download task row that the DAO keeps for the book.
 */
package com.telrinor.adnovel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.global.BookDownloadManager
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.room.DLState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

class CacheTest : ReaderTestBase() {

    /**
     * The task is read fresh on each call and stays null until a cache task for book 1 exists.
     */
    private fun task() = dao.findTaskByBookId(1)

    @Test
    fun cachingNeedsLoginThenVip() {
        // Logged out, the button leads to LoginActivity; logged in without VIP, a dialog leads to
        // PayActivity. In both cases no task row is written.
        val reader = openReader(chapterId = 101)
        menuClick(reader, R.id.cacheButton)
        assertEquals(LoginActivity::class.java.name, startedName(reader))
        login()
        menuClick(reader, R.id.cacheButton)
        val ask = dialog()
        assertTrue("缓存功能需要开通VIP即可享用" in texts(ask))
        ask.findViewById<View>(R.id.doneButton)!!.performClick()
        assertEquals(PayActivity::class.java.name, startedName(reader))
        assertNull(task())
    }

    @Test
    fun vipCachesTheWholeBookIntoFilesAfterTheMobileDataWarning() {
        loginVip()
        longChapter(index = 2, lines = 300)
        val reader = openReader()
        menuClick(reader, R.id.cacheButton)
        // item2 caches the whole book; off wifi, a warning dialog must be accepted before the task
        // starts.
        dialog().findViewById<View>(R.id.item2)!!.performClick()
        val warn = dialog()
        assertTrue("检测到您目前网络不是WIFI网络，是否继续下载" in texts(warn))
        warn.findViewById<View>(R.id.doneButton)!!.performClick()
        assertEquals(DLState.下载中, task()!!.dlState)
        // A second tap while the task is 下载中 only shows a toast.
        menuClick(reader, R.id.cacheButton)
        assertTrue(ShadowToast.showedToast("正在缓存中"))

        waitFor("cached") { task()!!.dlState == DLState.完成 }
        waitFor("label") { reader.findViewById<TextView>(R.id.cacheText).text == "已缓存" }
        assertEquals("缓存完成", toast())
        // count and completeCount of 3 cover every chapter. Files live under the chapter dir as
        // bookId/chapterId and must hold the same text as chapterFile(id).
        assertEquals(3, task()!!.count)
        assertEquals(3, task()!!.completeCount)
        for (id in listOf(102L, 103L)) {
            assertEquals(chapterFile(id), File(BookDownloadManager.getChapterDir(app), "1/$id").readText())
        }
    }

    @Test
    fun onWifiTheNextChaptersCacheAtOnceAndAFailedDownloadIsPaused() {
        loginVip()
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        val network = reader.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks the active network as wifi, so choosing item1 starts at once without the warning
        // dialog.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // With the API base pointed at port 1, the test server is not reached, so the download
        // fails and the task turns 暂停中.
        System.setProperty(RetrofitClient.API_BASE_PROPERTY, "http://127.0.0.1:1/")
        menuClick(reader, R.id.cacheButton)
        dialog().findViewById<View>(R.id.item1)!!.performClick()
        waitFor("failed") { task()!!.dlState == DLState.暂停中 }
        waitFor("label") { reader.findViewById<TextView>(R.id.cacheText).text == "缓存暂停" }
        assertFalse(BookDownloadManager.instance.isDownload(1))

        // With the base URL restored, the same option finishes; started from chapter 101 it covers
        // 2 chapters.
        System.setProperty(RetrofitClient.API_BASE_PROPERTY, server.baseUrl)
        menuClick(reader, R.id.cacheButton)
        dialog().findViewById<View>(R.id.item1)!!.performClick()
        waitFor("cached") { task()!!.dlState == DLState.完成 }
        assertEquals(2, task()!!.count)
        assertEquals(2, task()!!.completeCount)

        // A task left 下载中 is set back to 暂停中 when setup runs again.
        dao.updateTaskDLState(1, DLState.下载中)
        BookDownloadManager.setup(app)
        assertEquals(DLState.暂停中, task()!!.dlState)
    }
}
