/*
 * Robolectric tests of how the reader shows ads. A reader without VIP gets a banner and an ad slot
 * at every fourth place in a chapter's pages. A VIP reader gets neither. A reward video switches
 * ads off until a time saved in the account preferences has passed. Each test opens the real
 * reader through the ReaderTestBase helpers, which wait for pagination and turn pages with real
 * taps, then checks views, the Room history and the activities the reader starts.
 */
package com.telrinor.adnovel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.bookstore.reader.PageChapterReadFragment
import com.telrinor.adnovel.bookstore.reader.RewardVideoSuccessActivity
import com.telrinor.adnovel.global.LocalAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReaderAdsTest : ReaderTestBase() {

    @Test
    fun withoutVipTheReaderShowsABannerAndAnAdPageEveryFewPages() {
        // Forty paragraphs give the chapter enough pages for ad slots to appear among them.
        longChapter()
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        val banner = reader.findViewById<ViewGroup>(R.id.renderAdLayout)
        // The banner fills in after the reader is on screen, so the test waits until the container
        // holds exactly one child.
        waitFor("banner") { banner.childCount == 1 }
        assertTrue(banner.isShown)
        val adapter = innerPager(reader).adapter as PageChapterReadFragment.FragmentPagerAdapter
        val slots = 0 until adapter.count
        // Ad slots sit at every index where index % 4 == 3; with 10 slots, only 3 and 7 carry the
        // ad label. Comparing the two whole lists also proves that no other slot is an ad and that
        // none is missing.
        assertEquals(slots.filter { it % 4 == 3 }, slots.filter { adapter.getProgressText(it) == "广告" })
        // Three turns from slot 0 reach slot 3, the first ad slot.
        repeat(3) { turn(reader) }
        assertEquals("广告", pageCounter(reader))
        waitFor("feed ad") { "Sample ad 1" in texts(reader) }
        turn(reader)
        // Slot 4 comes after three text slots (0, 1, 2) and one ad slot, and the counter shows 4,
        // so ad slots take no number of their own.
        assertEquals("4/", pageCounter(reader).take(2))
        // The history keeps the slot index, ad slots included: slot 4 here. In ReaderTest, the
        // counter's page 2 is stored as page 1.
        waitFor("history") { dao.findHistoryByBookId(1)?.page == 4 }
        reader.finish()
        val again = openReader()
        // Opened without a chapter id, the reader resumes from the saved history at the same slot.
        waitFor("resumed page") { pageCounter(again).startsWith("4/") }
        settle(1000)
    }

    @Test
    fun vipReadsWithoutBannerOrAdPages() {
        // VIP is set before the reader opens, so pages are laid out without ad slots.
        loginVip()
        longChapter()
        val reader = openReader(chapterId = 101)
        val page = chapterPage(reader, 101)
        // Without ad slots, the pager holds exactly one slot per page layout.
        assertEquals(page.pageLayoutList.size, innerPager(reader).adapter!!.count)
        assertTrue(page.pageLayoutList.none { it.showVideoButton })
        settle(1000)
        // With the banner off, adTextLayout is still shown and the banner container stays empty.
        assertTrue(reader.findViewById<View>(R.id.adTextLayout).isShown)
        assertEquals(0, reader.findViewById<ViewGroup>(R.id.renderAdLayout).childCount)
    }

    @Test
    fun aRewardVideoTurnsAdsOffForFifteenMinutes() {
        // The default short chapter is enough, since only the video button on the first page is
        // needed.
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        val video = childPage(reader).requireView().findViewById<TextView>(R.id.videoAdButton)
        assertTrue(video.isShown)
        video.performClick()
        // The reward clears isShowAd, and the reader then finishes itself.
        waitFor("reward") { !LocalAccountManager.getInstance().isShowAd }
        waitFor("restart") { reader.isFinishing }
        // The reader starts two activities in an order this test does not rely on, so they are
        // keyed by class name; the set check proves there is exactly one of each.
        val started = listOfNotNull(nextStarted(reader), nextStarted(reader)).associateBy { it.component!!.className }
        assertEquals(setOf(BookReaderActivity::class.java.name, RewardVideoSuccessActivity::class.java.name), started.keys)
        val success = launch<RewardVideoSuccessActivity>(started[RewardVideoSuccessActivity::class.java.name])
        assertTrue("立享无广告页阅读" in texts(success))
        success.findViewById<View>(R.id.doneButton).performClick()
        assertTrue(success.isFinishing)

        // The new reader, started from the captured intent, must show no video button.
        val adFree = launch<BookReaderActivity>(started[BookReaderActivity::class.java.name])
        chapterPage(adFree, 101)
        assertFalse(childPage(adFree).requireView().findViewById<View>(R.id.videoAdButton).isShown)
        assertTrue(adFree.findViewById<View>(R.id.adTextLayout).isShown)

        // An ad-free time one second in the past ends the reward; commit writes it at once, so the
        // next line already sees ads on.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
            .putLong("adfreeuntil", System.currentTimeMillis() - 1000).commit()
        assertTrue(LocalAccountManager.getInstance().isShowAd)
        // The next page turn notices the ended reward, shows the toast and restarts the reader.
        turn(adFree)
        settle(1500)
        assertEquals("免广告权益已到期", toast())
        assertTrue(adFree.isFinishing)
        assertEquals(BookReaderActivity::class.java.name, startedName(adFree))
    }
}
