/*
 * Covers read-aloud mode in the book reader: the login and VIP gates, refusal in scrolling mode,
 * sentence-by-sentence playback with highlighting and automatic page turns, pausing while the page
 * is dragged, voice and speed settings, starting from the page on screen, and the sleep timer.
 * Tests use ReaderTestBase helpers to open a chapter and drive its menus. Playback is tracked
 * through two local helpers: spoken collects the ids of sentences as speech starts on them, and
 * highlights reads the Annotation spans in the page's content text. fastForward moves virtual
 * time, so long playback runs quickly.
 */
package com.telrinor.adnovel

import android.os.SystemClock
import android.text.Annotation
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.bookstore.reader.ScrollChapterReadFragment
import com.telrinor.adnovel.bookstore.reader.SpeakCountDown
import com.telrinor.adnovel.tts.ANSyntherizer
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.view.CustomViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration

class ListenTest : ReaderTestBase() {

    private fun highlights(reader: com.telrinor.adnovel.bookstore.reader.BookReaderActivity): List<String> {
        // Content that is not Spanned means nothing is highlighted, so the result is an empty
        // list.
        val text = childPage(reader).requireView().findViewById<TextView>(R.id.content).text as? Spanned ?: return emptyList()
        return text.getSpans(0, text.length, Annotation::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
    }

    /** The ids of the sentences that start being read from now on. */
    private fun spoken(reader: com.telrinor.adnovel.bookstore.reader.BookReaderActivity) = mutableListOf<String>().also { spoken ->
        reader.settingViewModel.speechEventLiveData.observeForever {
            // Only StartSpeakText events are recorded. The observer is never removed, so the list
            // keeps growing for the rest of the test.
            if (it.type == ANSyntherizer.EventType.StartSpeakText) spoken += it.textId
        }
    }

    @Test
    fun listeningNeedsLoginThenVip() {
        // Logged out, the speak button opens login. Logged in without VIP, it shows a dialog whose
        // confirm button opens payment, and speak mode never starts.
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        menuClick(reader, R.id.speakButton)
        assertEquals(LoginActivity::class.java.name, startedName(reader))
        login()
        menuClick(reader, R.id.speakButton)
        val ask = dialog()
        assertTrue("听书功能需要开通VIP即可享用" in texts(ask))
        ask.findViewById<View>(R.id.doneButton)!!.performClick()
        assertEquals(PayActivity::class.java.name, startedName(reader))
        assertFalse(reader.isSpeakMode)
    }

    @Test
    fun listeningIsRefusedInScrollingMode() {
        loginVip()
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        menuClick(reader, R.id.settingButton)
        // The third page-type button switches the chapter to the scrolling fragment, where
        // speaking is refused with a toast.
        reader.findViewById<View>(R.id.pageTypeButton3).performClick()
        waitFor("scrolling chapter") { reader.currChapterReadFragment is ScrollChapterReadFragment }
        menuClick(reader, R.id.speakButton)
        assertEquals("上下翻页模式下暂不支持朗读", toast())
        assertFalse(reader.isSpeakMode)
    }

    @Test
    fun vipListeningReadsSentenceBySentenceWithTheSentenceHighlighted() {
        loginVip()
        // A long chapter has several pages, so playback has to cross a page boundary.
        longChapter()
        val reader = openReader(chapterId = 101)
        val page = chapterPage(reader, 101)
        val spoken = spoken(reader)
        menuClick(reader, R.id.speakButton)
        waitFor("first sentence") { spoken.size >= 2 }
        assertEquals(page.sentenceDataList.take(2).map { it.sId }, spoken.take(2))
        // Sentence ids are comma-separated, and the fourth field is used below as the paragraph
        // index. The first sentence of chapter 101 is "101,0,0,0".
        assertEquals("101,0,0,0", spoken[0])
        assertEquals(listOf("第1段，林舟看着星河，心里想着很多事情。"), highlights(reader))
        assertTrue(reader.isSpeakMode)
        // While speaking, paging on the outer chapter pager is turned off.
        assertFalse((pager(reader) as CustomViewPager).isPagingEnabled)

        val firstPageEnd = page.pageLayoutList[0].lineRangeEnd
        // Advances one second at a time, for at most 120 steps, until the sentence being read has
        // an index at or past the first page's lineRangeEnd. For example, if page 0 covers
        // paragraphs 0 to 5, lineRangeEnd is 6, and paragraph 6 (labelled 第7段) must be highlighted
        // on inner page 1.
        repeat(120) { if (spoken.last().split(",")[3].toInt() < firstPageEnd) fastForward(Duration.ofSeconds(1)) }
        assertEquals(1, innerPager(reader).currentItem)
        assertEquals(listOf("第${firstPageEnd + 1}段，林舟看着星河，心里想着很多事情。"), highlights(reader))

        // A drag shorter than one sentence step pauses while it moves and goes on when released.
        val heard = spoken.size
        // The finger moves 20 px, from y 900 to 920, which the test treats as shorter than a
        // sentence step. Speech resumes after release, and new sentences are heard within 10 s.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 920f, MotionEvent.ACTION_UP to 920f))
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        fastForward(Duration.ofSeconds(10))
        assertTrue(spoken.size > heard)

        // While speaking, a tap in the middle opens the speak settings panel.
        tap(reader, 0.5f)
        val panel = reader.findViewById<View>(R.id.speakSettingView)
        assertTrue(panel.isShown)
        panel.findViewById<View>(R.id.voiceType2Button).performClick()
        panel.findViewById<View>(R.id.speedUpButton).performClick()
        // The second voice button stores the SoundModel name under SoundType, and one speed-up
        // click leaves SpeakSpeed at 3, with the matching label.
        assertEquals(ANSyntherizer.SoundModel.离线男声.name, readerPrefs.getString("SoundType", null))
        assertEquals(3, readerPrefs.getInt("SpeakSpeed", 0))
        assertEquals("语速：较快", panel.findViewById<TextView>(R.id.speedTextView).text.toString())
        // Exiting ends speak mode with a toast, clears the highlight and turns paging back on.
        panel.findViewById<View>(R.id.exitButton).performClick()
        settle(500)
        assertEquals("朗读结束", toast())
        assertFalse(reader.isSpeakMode)
        assertTrue(highlights(reader).isEmpty())
        assertTrue((pager(reader) as CustomViewPager).isPagingEnabled)
    }

    @Test
    fun listeningAfterBecomingVipStartsOnThePageShownPastAnAdSlot() {
        val user = login()
        longChapter()
        val reader = openReader(chapterId = 101)
        val page = chapterPage(reader, 101)
        // The counter reads page 4 while the inner pager is at index 4, so an ad page sits among
        // the turned pages. Playback must start in pageLayoutList[3], the text page actually
        // shown.
        repeat(4) { turn(reader) }
        assertEquals("4/", pageCounter(reader).take(2))
        becomeVip(user)
        // The collector is attached only after the page turns and the upgrade, so it records only
        // this playback.
        val spoken = spoken(reader)
        menuClick(reader, R.id.speakButton)
        waitFor("speaking") { spoken.isNotEmpty() }
        val shown = page.pageLayoutList[3]
        assertTrue(spoken[0].split(",")[3].toInt() in shown.lineRangeStart until shown.lineRangeEnd)
        assertEquals(4, innerPager(reader).currentItem)
    }

    @Test
    fun sleepTimerStopsListeningAfterItsTimeOrAtTheChapterEnd() {
        loginVip()
        val reader = openReader(chapterId = 101)
        chapterPage(reader, 101)
        val panel = reader.findViewById<View>(R.id.speakSettingView)
        val timers = reader.findViewById<View>(R.id.speakCountDownView)
        val timerText = panel.findViewById<TextView>(R.id.countDownText)
        // Starts speaking, opens the panel with a middle tap, opens the timer list and picks the
        // given option. It then checks that the panel is showing again once the list closes.
        fun chooseTimer(button: Int) {
            menuClick(reader, R.id.speakButton)
            waitFor("listening") { reader.isSpeakMode }
            tap(reader, 0.5f)
            panel.findViewById<View>(R.id.countDownButton).performClick()
            settle(300)
            assertTrue(timers.isShown)
            timers.findViewById<View>(button).performClick()
            settle(1500)
            assertTrue(panel.isShown)
        }

        chooseTimer(R.id.countDown2Button)
        assertEquals(SpeakCountDown.Type.M15, reader.speakCountDown.getType())
        // Right after a 15-minute choice, the countdown shows 14 minutes and some seconds.
        assertTrue(timerText.text.startsWith("14:"))
        // Once the 15 minutes pass, speaking stops with a toast and the label returns to its plain
        // timer text.
        fastForward(Duration.ofMinutes(15))
        assertFalse(reader.isSpeakMode)
        assertEquals("朗读结束", toast())
        assertEquals("定时", timerText.text.toString())

        // The sixth option stops at the chapter end and shows a chapter label instead of a time.
        chooseTimer(R.id.countDown6Button)
        assertEquals("本章", timerText.text.toString())
        panel.performClick()
        fastForward(Duration.ofSeconds(60))
        // Within 60 s, playback is expected to run out at the chapter end, leaving the outer pager
        // at index 2 with speak mode off.
        assertEquals(2, pager(reader).currentItem)
        assertFalse(reader.isSpeakMode)
    }
}
