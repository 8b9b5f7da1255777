/*
 * Shared reader helpers and the reader tests for paging, reading history, server sync, the menu,
 * appearance settings and the end of a book. The helpers open BookReaderActivity as the app does,
 * wait until the chapter fragment has laid out its pages, and drive it with real touch events and
 * drawn frames, so page scrolls settle before the next assertion. Tests share data through the
 * test server's catalogue and logs, the Room book dao and the reader's SharedPreferences. After
 * each test, quiet waits for chapter downloads, so background work does not run into the next
 * test.
 */
package com.telrinor.adnovel

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.telrinor.adnovel.bookstore.bookdetail.ChapterListActivity
import com.telrinor.adnovel.bookstore.bookdetail.ReadCompleteActivity
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.bookstore.reader.PageChapterReadChildFragment
import com.telrinor.adnovel.bookstore.reader.PageChapterReadFragment
import com.telrinor.adnovel.bookstore.reader.ReaderSettingActivity
import com.telrinor.adnovel.bookstore.reader.ScrollChapterReadFragment
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.viewmodel.BookReaderViewModel
import com.telrinor.adnovel.viewmodel.UserViewModel
import com.telrinor.room.ChapterDLState
import com.telrinor.room.RoomManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

/** Reader helpers shared by ReaderTest, ListenTest, ReaderAdsTest and CacheTest. */
abstract class ReaderTestBase : AppTest() {
    /**
     * Read again on every access; the !! fails if Room has not been created yet.
     */
    val dao get() = RoomManager.appDatabase!!.bookDao()
    /**
     * Reader settings store; tests read "theme", "pagetype" and the switch keys from it.
     */
    val readerPrefs: SharedPreferences get() = app.getSharedPreferences("readersetting", Context.MODE_PRIVATE)

    /**
     * The server's mutable chapter list for a book; first throws if no book has that id.
     */
    fun chapters(bookId: Long = 1) = server.state.catalogue.books.first { it.id == bookId }.chapters

    /**
     * Replaces a chapter's content on the server with numbered paragraphs, so it spans several
     * pages; it has to run before the app downloads that chapter.
     */
    fun longChapter(index: Int = 0, lines: Int = 40) {
        chapters()[index].content = (1..lines).joinToString("\n") { "第${it}段，林舟看着星河，心里想着很多事情。" }
    }

    /** The chapter file the app writes: lines trimmed and indented by eight spaces. */
    fun chapterFile(chapterId: Long): String {
        val content = chapters().first { it.id == chapterId }.content
        // Trims each line, drops empty ones and prefixes eight spaces; "  a \n\n b" becomes "
        // a\n        b".
        return content.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n") { "        $it" }
    }

    /** Opens the reader as the app does; with [chapterId], as the catalogue does, after it loaded the chapters. */
    fun openReader(bookId: Long = 1, chapterId: Long = 0): BookReaderActivity {
        // A chapter id of 0 means "none". Otherwise the catalogue is fetched first and the test
        // waits until Room holds every chapter of the book.
        if (chapterId != 0L) {
            BookReaderViewModel(app).fetchBookChapters(bookId)
            waitFor("catalogue") { dao.countChapterByBookId(bookId) == chapters(bookId).size }
        }
        val reader = launch<BookReaderActivity>(BookReaderActivity.createIntent(app, bookId, chapterId))
        // The outer pager holds one item more than there are chapters: item 0 shows the book (its
        // title is asserted there), and chapter n sits at item n.
        waitFor("chapters") { reader.adapter.count == chapters(bookId).size + 1 }
        // The guide overlay is shown only on some launches; a click dismisses it so later taps
        // reach the page.
        reader.findViewById<View>(R.id.guideLayer).run { if (isShown) performClick() }
        return reader
    }

    fun pager(reader: Activity): ViewPager = reader.findViewById(R.id.viewPager)

    /**
     * Waits until the current chapter fragment is the paged kind and has pages, and, when an id is
     * given, belongs to that chapter. In scroll mode it never matches.
     */
    fun chapterPage(reader: BookReaderActivity, chapterId: Long? = null): PageChapterReadFragment {
        var page: PageChapterReadFragment? = null
        waitFor("pages") {
            page = reader.currChapterReadFragment as? PageChapterReadFragment
            page?.run { (chapterId == null || this.chapterId == chapterId) && pageLayoutList.isNotEmpty() } == true
        }
        return page!!
    }

    fun innerPager(reader: BookReaderActivity): ViewPager = chapterPage(reader).requireView().findViewById(R.id.viewPager)

    /**
     * Reads "n/total" on text pages and the ad label on ad pages; turn relies on that difference.
     */
    fun pageCounter(reader: BookReaderActivity) =
        chapterPage(reader).requireView().findViewById<TextView>(R.id.pageText).text.toString()

    /**
     * The pager keeps neighbouring pages alive, so the one on screen is picked by userVisibleHint
     * together with a created view.
     */
    fun childPage(reader: BookReaderActivity): PageChapterReadChildFragment {
        var child: PageChapterReadChildFragment? = null
        waitFor("page on screen") {
            child = chapterPage(reader).childFragmentManager.fragments.filterIsInstance<PageChapterReadChildFragment>()
                .firstOrNull { it.userVisibleHint && it.view != null }
            child != null
        }
        return child!!
    }

    /** A tap at [x], [y] (parts of the screen's width and height), as the user's finger gives it. */
    fun tap(reader: Activity, x: Float, y: Float = 0.5f) {
        // x and y are fractions: x = 0.9 on a 1080-pixel-wide screen gives px = 972.
        val metrics = reader.resources.displayMetrics
        val px = metrics.widthPixels * x
        val py = metrics.heightPixels * y
        // Frames are drawn before the tap, so the layout is current, and after it, so the page
        // scroll it starts finishes.
        frames(reader)
        val t = SystemClock.uptimeMillis()
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0))
        // The up event comes 20 ms after the down event at the same spot, so the pair reads as a
        // short tap.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, px, py, 0))
        frames(reader)
    }

    /** Draws a few frames, as the screen would, so page scrolls in progress finish. */
    fun frames(activity: Activity) {
        val decor = activity.window.decorView
        // The decor view is drawn into an offscreen bitmap; createBitmap throws if the decor has
        // not been measured (width or height 0).
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        // Four rounds of 200 ms give 800 ms of app time with a draw after each round.
        repeat(4) {
            settle(200)
            decor.draw(canvas)
        }
    }

    /** Lets the app's background work end before the next test starts. */
    @After
    fun quiet() {
        // Only books 1 and 2 are checked, and the wait ends when neither has a chapter in the
        // Downloading state.
        waitFor("chapter downloads") {
            listOf(1L, 2L).all { dao.findChapterByBookidAndState(it, ChapterDLState.Downloading.state).isEmpty() }
        }
        settle(500)
    }

    /** Turns the page with a tap on the right (or left) of the text, or on the edge of an ad page. */
    fun turn(reader: BookReaderActivity, forward: Boolean = true) {
        // Ad pages use a narrower edge: forward taps land at 0.965 on an ad page and 0.9 on text,
        // and backward taps at 0.035 and 0.1.
        val edge = if (pageCounter(reader) == "广告") 0.07f else 0.2f
        tap(reader, if (forward) 1 - edge / 2 else edge / 2)
    }

    /** Opens the reader menu with a tap on the page's middle (above an open panel, which it closes first) and taps [id]. */
    fun menuClick(reader: BookReaderActivity, id: Int) {
        val menu = reader.findViewById<View>(R.id.mainReaderSettingView)
        // Up to two taps high on the page: the first may only close an open panel, and the second
        // then opens the menu. No tap is made while the menu is shown.
        repeat(2) { if (!menu.isShown) tap(reader, 0.5f, 0.2f) }
        assertTrue(menu.isShown)
        menu.findViewById<View>(id).performClick()
        settle(300)
    }

    /**
     * Logs in, grants VIP and returns the same user.
     */
    fun loginVip(): backend.State.User = login().also { becomeVip(it) }

    /** Gives [user] 30 days of VIP on the server and waits for the app to know it. */
    fun becomeVip(user: backend.State.User) {
        // 30 days is 2,592,000,000 ms, more than Int can hold (2,147,483,647), so the L keeps the
        // product a Long.
        user.vip_time = Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
        // Fetches the user info so the app picks up the new VIP time; the wait ends when
        // LocalAccountManager reports VIP.
        UserViewModel().fetchUserInfo()
        waitFor("vip") { LocalAccountManager.getInstance().isVip }
    }

    /** Runs the main thread through [duration] of app time at once. */
    fun fastForward(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun texts(dialog: Dialog) = texts(dialog.window!!.decorView)
    /**
     * Null when the activity has started nothing.
     */
    fun startedName(activity: Activity) = nextStarted(activity)?.component?.className
}

class ReaderTest : ReaderTestBase() {

    @Test
    fun openingABookShowsItsChapterPageByPageAndKeepsTheHistory() {
        // Logged in, so reading reaches the server's reading logs.
        val user = login()
        longChapter()
        longChapter(1)
        val reader = openReader()
        // Opening without a chapter id still stores all three chapters in Room.
        assertEquals(3, dao.countChapterByBookId(1))
        assertEquals(0, pager(reader).currentItem)
        assertTrue("星河守夜人" in texts(reader))
        // A tap at 0.9 leaves the book's item 0 for chapter 101 at item 1.
        tap(reader, 0.9f)
        val pages = chapterPage(reader, 101).pageLayoutList.size
        // The stored chapter file must match the format chapterFile rebuilds.
        assertEquals(chapterFile(101), File(dao.findChapterById(101)!!.filePath).readText())
        assertEquals("第一章 值夜", reader.findViewById<TextView>(R.id.readerTitleText).text.toString())
        assertTrue(childPage(reader).requireView().findViewById<TextView>(R.id.content).text.contains("第1段，林舟看着星河"))
        assertEquals("1/$pages", pageCounter(reader))
        turn(reader)
        waitFor("page 2") { pageCounter(reader) == "2/$pages" }
        // The counter's page 2 is stored as zero-based page 1.
        waitFor("history") { dao.findHistoryByBookId(1)?.run { chapterId == 101L && page == 1 } == true }
        assertTrue(server.state.readingLogs.any { it.uid == user.id && it.bookId == 1L && it.chapterId == 101L })

        reader.finish()
        val again = openReader()
        waitFor("resume") { pager(again).currentItem == 1 }
        waitFor("resumed page") { pageCounter(again) == "2/$pages" }
        // Once read, the chapter is marked as downloaded successfully.
        assertEquals(ChapterDLState.Success.state, dao.findChapterById(101)!!.dlState)

        // A newer log on the server (read elsewhere) moves the reader to its chapter, at its start.
        settle()
        // An update time a minute ahead makes the server log newer than the local history, so it
        // takes precedence: chapter 102 at item 2, shown from its first page.
        server.state.readingLogs.first { it.uid == user.id }.run { chapterId = 102; updatedMs = System.currentTimeMillis() + 60_000 }
        again.finish()
        val moved = openReader()
        waitFor("server's chapter") { pager(moved).currentItem == 2 }
        val movedPages = chapterPage(moved, 102).pageLayoutList.size
        settle()
        assertEquals("1/$movedPages", pageCounter(moved))
    }

    @Test
    fun pagesHoldTheWholeChapterAndEdgeTapsCrossChapters() {
        longChapter()
        val reader = openReader(chapterId = 101)
        val page = chapterPage(reader, 101)
        // Entries whose lineRangeEnd is 0 are left out of the layout checks.
        val pages = page.pageLayoutList.filter { it.lineRangeEnd > 0 }
        val res = reader.resources
        // Usable height is the inner pager's height less the top and bottom margins and the banner
        // height; every page's layout span must fit in it.
        val usable = innerPager(reader).height - (res.getDimension(R.dimen.pagereader_bottomMargin) +
                res.getDimension(R.dimen.pagereader_topMargin) + res.getDimension(R.dimen.adbanner_height))
        assertTrue(pages.size > 2)
        assertEquals(0, pages.first().layoutRangeStart)
        // Neighbouring pages meet exactly, by line and by layout position, so no text is skipped
        // or repeated.
        pages.zipWithNext { a, b -> assertEquals(a.lineRangeEnd, b.lineRangeStart); assertEquals(a.layoutRangeEnd, b.layoutRangeStart) }
        pages.forEach { assertTrue(it.layoutRangeEnd - it.layoutRangeStart <= usable) }
        // The last sentence starts before the last page ends, so the pages cover the whole
        // chapter.
        assertTrue(page.sentenceDataList.last().startLine < pages.last().lineRangeEnd)

        // count - 1 turns reach the last slot of chapter 101 while still on item 1, and one more
        // turn crosses into chapter 102.
        repeat(innerPager(reader).adapter!!.count - 1) { turn(reader) }
        assertEquals(1, pager(reader).currentItem)
        turn(reader)
        assertEquals(2, pager(reader).currentItem)
        chapterPage(reader, 102)
        // Turning back from the first page of chapter 102 lands on the last page of chapter 101.
        turn(reader, forward = false)
        assertEquals(1, pager(reader).currentItem)
        // Back on the last page of the longer chapter, the menu's seek bar stands at its end.
        val last = innerPager(reader).adapter!!.count - 1
        // The seek bar's progress and max both equal the last slot index; with 9 slots it reads
        // "8/8".
        assertEquals("$last/$last", reader.findViewById<SeekBar>(R.id.chapterSeekbar).run { "$progress/$max" })
    }

    @Test
    fun menuMovesBetweenChaptersOpensTheCatalogueAndBackAddsToTheShelf() {
        val user = login()
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        menuClick(reader, R.id.nextChapter)
        assertEquals(2, pager(reader).currentItem)
        menuClick(reader, R.id.previousChapter)
        assertEquals(1, pager(reader).currentItem)
        menuClick(reader, R.id.chapterListButton)
        // The catalogue is started for a result with the book id. A result carrying chapter 103
        // moves the reader to item 3.
        val catalogue = shadowOf(reader).nextStartedActivityForResult
        assertEquals(ChapterListActivity::class.java.name, catalogue.intent.component!!.className)
        assertEquals(1L, catalogue.intent.getLongExtra("bookId", 0))
        shadowOf(reader).receiveResult(catalogue.intent, Activity.RESULT_OK, Intent().putExtra("chapterId", 103L))
        assertEquals(3, pager(reader).currentItem)
        assertEquals("第三章 航向", reader.findViewById<TextView>(R.id.readerTitleText).text.toString())

        // The first back press only closes the menu. The second asks whether to shelve the book,
        // and confirming adds it to the user's server shelf.
        reader.onBackPressed()
        settle(300)
        assertFalse(reader.findViewById<View>(R.id.mainReaderSettingView).isShown)
        reader.onBackPressed()
        val ask = dialog()
        assertTrue("喜欢就加入书架吧！" in texts(ask))
        ask.findViewById<View>(R.id.doneButton)!!.performClick()
        waitFor("closed") { reader.isFinishing }
        assertTrue(server.state.shelves[user.id]!!.containsKey(1L))
    }

    @Test
    fun loggedOutTheMenuAddsToTheLocalShelfAndBackLeavesWithoutAsking() {
        val first = openReader(chapterId = 101)
        // Logged out, back still asks once; cancelling leaves without shelving.
        first.onBackPressed()
        dialog().findViewById<View>(R.id.cancelButton)!!.performClick()
        assertTrue(first.isFinishing)
        assertNull(dao.findShelfByBookId(1))

        val reader = openReader(chapterId = 101)
        // Logged out, the menu adds the book to the Room shelf under its name and then hides the
        // button.
        menuClick(reader, R.id.addShelfButton)
        waitFor("local shelf") { dao.findShelfByBookId(1) != null }
        assertEquals("星河守夜人", dao.findShelfByBookId(1)!!.name)
        assertEquals("加入书架成功", toast())
        waitFor("button hidden") { reader.findViewById<View>(R.id.addShelfButton).visibility == View.GONE }
        // A click on the menu's background closes it. The book is now on the shelf, so back
        // finishes at once without asking.
        reader.findViewById<View>(R.id.mainReaderSettingView).performClick()
        settle(300)
        reader.onBackPressed()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun appearanceSettingsChangeThePageAndAreKept() {
        longChapter()
        val reader = openReader(chapterId = 101)
        val before = chapterPage(reader, 101).pageLayoutList.size
        menuClick(reader, R.id.settingButton)
        val panel = reader.findViewById<View>(R.id.readerSettingView)
        assertTrue(panel.isShown)
        // Five presses raise the shown size to 24. Line spacing and the third theme button are
        // chosen as well, and larger text needs more pages.
        repeat(5) { panel.findViewById<View>(R.id.addTextSizeBt).performClick() }
        panel.findViewById<View>(R.id.lineSpacingBt4).performClick()
        panel.findViewById<View>(R.id.themeBt3).performClick()
        assertEquals("24", panel.findViewById<TextView>(R.id.textSizeText).text.toString())
        waitFor("re-paginated") { chapterPage(reader).pageLayoutList.size > before }
        fun content(r: BookReaderActivity) = childPage(r).requireView().findViewById<TextView>(R.id.content)
        fun check(r: BookReaderActivity, color: Int) = content(r).run {
            // Text size is checked in pixels: 24 sp × scaledDensity, so 48f at a scaledDensity of
            // 2.
            assertEquals(24f * r.resources.displayMetrics.scaledDensity, textSize)
            assertEquals(1.5f, lineSpacingMultiplier)
            assertEquals(color, currentTextColor)
        }
        // The third theme button is theme index 2, the value later found under "theme".
        check(reader, reader.settingViewModel.getThemeDetail(2).color)

        // Night mode swaps the text to the night theme's colour and shows the mask view.
        menuClick(reader, R.id.nightModeButton)
        assertTrue(LocalAccountManager.getInstance().readNightMode())
        assertTrue(reader.maskView!!.isShown)
        check(reader, reader.settingViewModel.getNightTheme().color)
        menuClick(reader, R.id.brightnessButton)
        val brightness = reader.findViewById<View>(R.id.brightnessReaderSettingView)
        // The protect-eye and keep-screen-on switches set read mode, the read-mode layer's colour
        // and keepScreenOn on the pager.
        brightness.findViewById<View>(R.id.protectEyeButton).performClick()
        brightness.findViewById<View>(R.id.keepScreenOnButton).performClick()
        assertTrue(LocalAccountManager.getInstance().readReadMode())
        assertEquals(0x33EB6100, (reader.maskView!!.readModeLayer.background as ColorDrawable).color)
        assertTrue(pager(reader).keepScreenOn)

        reader.finish()
        // A new reader restores night mode, the mask and keep-screen-on from the saved settings.
        val again = openReader(chapterId = 101)
        chapterPage(again, 101)
        check(again, again.settingViewModel.getNightTheme().color)
        assertTrue(again.maskView!!.isShown)
        assertTrue(pager(again).keepScreenOn)
        assertEquals(2, readerPrefs.getInt("theme", 0))
        // Turning night mode off leaves the read-mode layer shown.
        menuClick(again, R.id.nightModeButton)
        assertFalse(LocalAccountManager.getInstance().readNightMode())
        assertTrue(again.maskView!!.readModeLayer.isShown)
    }

    @Test
    fun pageStyleRebuildsTheReaderWithTheChosenPaging() {
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        menuClick(reader, R.id.settingButton)
        // The third page-type button stores 3 and swaps in a scrolling fragment in place, on the
        // same chapter item.
        reader.findViewById<View>(R.id.pageTypeButton3).performClick()
        settle(500)
        assertEquals(3, readerPrefs.getInt("pagetype", -1))
        waitFor("scrolling chapter") { reader.currChapterReadFragment is ScrollChapterReadFragment }
        assertEquals(1, pager(reader).currentItem)
        assertTrue(texts(reader).any { it.contains("零点一到") })

        menuClick(reader, R.id.settingButton)
        // The second page-type button stores 0 and restarts the reader, which reopens at book 1,
        // chapter 101.
        reader.findViewById<View>(R.id.pageTypeButton2).performClick()
        assertTrue(reader.isFinishing)
        assertEquals(0, readerPrefs.getInt("pagetype", -1))
        val restarted = launch<BookReaderActivity>(nextStarted(reader))
        assertEquals(1L, restarted.bookId)
        chapterPage(restarted, 101)
    }

    @Test
    fun moreSettingsSwitchesAreSavedAndTurnPagesByTapsAndKeys() {
        longChapter()
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        menuClick(reader, R.id.settingButton)
        reader.findViewById<View>(R.id.moreSetting).performClick()
        val more = nextStarted(reader)!!
        assertEquals(ReaderSettingActivity::class.java.name, more.component!!.className)
        val settings = launch<ReaderSettingActivity>(more)
        // Each switch is saved as a boolean in the reader settings; a second settings screen
        // started from the same intent shows them checked.
        val switches = listOf(R.id.userVolumeKeySwitch, R.id.tapupNextSwitch, R.id.openLastBookSwitch)
        switches.forEach { settings.findViewById<View>(it).performClick() }
        assertTrue(listOf("UseVolumeKey", "TapupNext", "OpenLastBook").all { readerPrefs.getBoolean(it, false) })
        val reopened = launch<ReaderSettingActivity>(more)
        assertTrue(switches.all { reopened.findViewById<SwitchCompat>(it).isChecked })

        // With TapupNext on, a tap on the left side turns forward, to page 2, not back.
        tap(reader, 0.1f)
        assertEquals("2/", pageCounter(reader).take(2))
        // With the volume-key switch on, volume down turns forward and volume up turns back.
        reader.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        settle(300)
        assertEquals("3/", pageCounter(reader).take(2))
        reader.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        settle(300)
        assertEquals("2/", pageCounter(reader).take(2))
    }

    @Test
    fun pastTheLastChapterTheReadCompletePageShowsTheBook() {
        // Chapter 203 is read to its end: count - 1 turns reach its last slot, and the last turn
        // moves past it to start ReadCompleteActivity.
        val reader = openReader(bookId = 2, chapterId = 203)
        chapterPage(reader, 203)
        repeat(innerPager(reader).adapter!!.count) { turn(reader) }
        val end = nextStarted(reader)!!
        assertEquals(ReadCompleteActivity::class.java.name, end.component!!.className)
        val complete = launch<ReadCompleteActivity>(end)
        waitFor("book info") { "青锋录" in texts(complete) }
        assertTrue("已完结~" in texts(complete))
        waitFor("recommendations") { complete.findViewById<TextView>(R.id.bookNameText6).text.isNotEmpty() }

        // Opened directly for book 1, the same screen shows the text for a serial book.
        val serial = launch<ReadCompleteActivity>(Intent(app, ReadCompleteActivity::class.java).putExtra("bookId", 1L))
        waitFor("serial book") { "未完待续中~" in texts(serial) }
    }
}
