/*
 * Tests the book filter and search screens against the test backend. Filter tests find the
 * BookFilterFragment for one sex, tap chips in its flow layouts and wait for the list to reload
 * from the server. Search tests type or tap words and wait for the view pager to switch to the
 * results fragment. They then check the result rows and the saved history, a JSON array stored
 * under words in the search preferences. The class height of h2000dp keeps all rows laid out,
 * except in one test that sets a short screen.
 */
package com.telrinor.adnovel

import android.content.Context
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telrinor.adnovel.bookstore.BookFilterActivity
import com.telrinor.adnovel.bookstore.BookFilterFragment
import com.telrinor.adnovel.bookstore.SearchActivity
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.view.SearchWordView
import com.telrinor.bookstore.SearchBookListFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h2000dp")
class FilterSearchTest : AppTest() {

    /**
     * Each laid-out row becomes its list of visible texts, and rows with none are dropped. In the
     * book lists the first kept row is a header, hence the drop(1) in the checks.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }.filter { it.isNotEmpty() }

    /**
     * Returns the first child whose only visible text is exactly text, and throws if none matches.
     */
    private fun ViewGroup.child(text: String) = (0 until childCount).map { getChildAt(it) }.first { texts(it) == listOf(text) }

    /**
     * Reads the stored history, defaulting to an empty array, so checks see what was saved rather
     * than what the chips show.
     */
    private fun history() = app.getSharedPreferences("search", Context.MODE_PRIVATE).getString("words", "[]")!!
        .let { JSONArray(it) }.let { a -> (0 until a.length()).map { a.getString(it) } }

    /**
     * Results sit on page 1 of the view pager; the list comes from the single
     * SearchBookListFragment.
     */
    private fun SearchActivity.results(): RecyclerView {
        waitFor("results page") { findViewById<ViewPager>(R.id.viewPager).currentItem == 1 }
        return supportFragmentManager.fragments.filterIsInstance<SearchBookListFragment>().single().recyclerView
    }

    private fun chips(search: SearchActivity) =
        search.findViewById<ViewGroup>(R.id.historyLayout).let { l -> (0 until l.childCount).map { l.getChildAt(it) as SearchWordView } }

    @Test
    fun filterNarrowsTheBooksOnTheServerUntilNothingMatches() {
        val filter = launch<BookFilterActivity>()
        // There is one page per sex, and the page with sex 1 is the one checked.
        val page = filter.supportFragmentManager.fragments.filterIsInstance<BookFilterFragment>().first { it.sex == 1 }
        val view = page.requireView()
        val categories = view.findViewById<ViewGroup>(R.id.filterView).findViewById<ViewGroup>(R.id.catFlowLayout)
        // Five chips appear: 全部 plus four categories from the server.
        waitFor("categories") { categories.childCount == 5 }
        assertEquals(listOf("全部", "玄幻", "都市", "历史", "科幻"), texts(categories))
        waitFor("books") { rows(page.recyclerView).size == 6 }
        // Six rows are one header plus five books, in server order.
        assertEquals(listOf("青锋录", "星河守夜人", "烽烟旧城", "长街灯火", "云海剑歌"), rows(page.recyclerView).drop(1).map { it[0] })

        categories.child("玄幻").performClick()
        waitFor("玄幻 books") { rows(page.recyclerView).drop(1).map { it[0] } == listOf("青锋录", "云海剑歌") }
        // Category and state combine: 玄幻 with 完本 leaves one book, so two rows counting the header.
        view.findViewById<ViewGroup>(R.id.filterView).findViewById<ViewGroup>(R.id.stateFlowLayout).child("完本").performClick()
        waitFor("完本 玄幻 books") { rows(page.recyclerView).size == 2 }
        assertEquals("青锋录", rows(page.recyclerView)[1][0])
        // The summary joins the chosen options with •, and 人气 appears although it was not tapped
        // here.
        assertEquals("玄幻•完本•人气", view.findViewById<TextView>(R.id.filterStrText).text)

        page.recyclerView.getChildAt(1).performClick()
        val detail = nextStarted(filter)!!
        assertEquals(BookDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent carries the id under the lower-case key bookid.
        assertEquals(2L, detail.getLongExtra("bookid", 0))

        // Adding 30万以下 leaves no match; the list keeps one row whose emptyLayout shows the hint.
        view.findViewById<ViewGroup>(R.id.filterView).findViewById<ViewGroup>(R.id.wordCountFlowLayout).child("30万以下").performClick()
        val empty = page.recyclerView.getChildAt(0).findViewById<View>(R.id.emptyLayout)
        waitFor("empty view") { empty.isShown }
        assertEquals(listOf("未找到相关的书籍，试试其它组合吧~"), texts(empty))
        assertEquals(1, rows(page.recyclerView).size)
    }

    @Test
    fun offlineEachSexShowsItsOwnCachedCategories() {
        fun categories(filter: BookFilterActivity) = filter.supportFragmentManager.fragments.filterIsInstance<BookFilterFragment>()
            .first { it.sex == 2 }.requireView().findViewById<ViewGroup>(R.id.filterView).findViewById<ViewGroup>(R.id.catFlowLayout)
        val online = launch<BookFilterActivity>()
        waitFor("女 categories") { texts(categories(online)).contains("古言") }
        online.finish()
        // With the server stopped, the second launch must fill the sex 2 page from the categories
        // the first launch stored.
        server.stop()
        val offline = launch<BookFilterActivity>()
        waitFor("cached categories") { categories(offline).childCount == 5 }
        assertEquals(listOf("全部", "古言", "现言", "幻言", "校园"), texts(categories(offline)))
    }

    @Test
    @Config(qualifiers = "h470dp")
    fun pastTheHeaderTheFloatingBarOpensThePanelAndABookStillOpens() {
        val filter = launch<BookFilterActivity>()
        val page = filter.supportFragmentManager.fragments.filterIsInstance<BookFilterFragment>().first { it.sex == 1 }
        waitFor("books") { page.adapter.itemCount == 5 }
        // Scrolling 10000 px down goes well past the header, which brings up floatLayout; tapping
        // it opens floatFilterView.
        page.recyclerView.scrollBy(0, 10000)
        settle(300)
        val bar = page.requireView().findViewById<View>(R.id.floatLayout)
        assertTrue(bar.isShown)
        bar.performClick()
        assertTrue(page.requireView().findViewById<View>(R.id.floatFilterView).isShown)

        val list = page.recyclerView
        (0 until list.childCount).map { list.getChildAt(it) }.last { texts(it).isNotEmpty() }.performClick()
        assertEquals(5L, nextStarted(filter)!!.getLongExtra("bookid", 0))
    }

    @Test
    fun searchShowsHotWordsFindsBooksWithTheCountAndKeepsTheWord() {
        val search = launch<SearchActivity>()
        val hot = search.findViewById<RecyclerView>(R.id.hotRecyclerView)
        waitFor("hot words") { rows(hot).size == 6 }
        // Each hot-word row shows its rank and then the word.
        assertEquals(listOf(listOf("1", "星河"), listOf("2", "青锋录"), listOf("3", "墨川")), rows(hot).take(3))

        val edit = search.findViewById<EditText>(R.id.keywordEdit)
        // The spaces around the word are trimmed, so the history holds just 墨川.
        edit.setText(" 墨川 ")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.results()
        waitFor("results") { rows(results).size == 3 }
        // The count text 2 matches the two books, and the first result's author text carries one
        // ForegroundColorSpan.
        assertEquals("2", search.findViewById<TextView>(R.id.resultCountText).text.toString())
        assertEquals(listOf("青锋录", "云海剑歌"), rows(results).drop(1).map { it[0] })
        val author = results.getChildAt(1).findViewById<TextView>(R.id.authorText).text as Spanned
        assertEquals(1, author.getSpans(0, author.length, ForegroundColorSpan::class.java).size)
        assertEquals(listOf("墨川"), history())
        assertEquals(listOf("墨川"), chips(search).map { texts(it).single() })

        // Tapping a hot word searches for it and appends it to the history after the earlier word.
        hot.getChildAt(0).performClick()
        waitFor("星河 results") { rows(results).drop(1).map { it[0] } == listOf("星河守夜人") }
        assertEquals("1", search.findViewById<TextView>(R.id.resultCountText).text.toString())
        assertEquals(listOf("墨川", "星河"), history())
    }

    @Test
    fun historyKeepsTenDistinctWordsAChipSearchesAndClearEmptiesIt() {
        // Ten saved words fill the history, and the chips show them in stored order.
        val saved = (1..10).map { "词$it" }
        app.getSharedPreferences("search", Context.MODE_PRIVATE).edit().putString("words", JSONArray(saved).toString()).apply()
        val search = launch<SearchActivity>()
        assertEquals(saved, chips(search).map { texts(it).single() })

        // A chip search fills the edit box but leaves the history order unchanged.
        chips(search)[4].findViewById<View>(R.id.wordText).performClick()
        waitFor("chip search") { search.findViewById<EditText>(R.id.keywordEdit).text.toString() == "词5" }
        assertEquals(saved, history())

        search.findViewById<EditText>(R.id.keywordEdit).setText("青锋录")
        search.findViewById<View>(R.id.searchIcon).performClick()
        waitFor("history") { history().last() == "青锋录" }
        // An eleventh word drops the oldest, 词1, and goes to the end.
        assertEquals(saved.drop(1) + "青锋录", history())

        // The delete button empties both the stored array and the chip layout at once.
        search.findViewById<View>(R.id.deleteButton).performClick()
        assertEquals(emptyList<String>(), history())
        assertEquals(0, chips(search).size)
    }

    @Test
    fun searchWithoutMatchesShowsTheEmptyHeaderAndRecommendedBooks() {
        val search = launch<SearchActivity>()
        search.findViewById<EditText>(R.id.keywordEdit).setText("不存在的书")
        search.findViewById<View>(R.id.searchIcon).performClick()
        val results = search.results()
        // With no match, the list fills to 12 adapter items of recommended books, and the header
        // shows emptyLayout instead of the count.
        waitFor("recommended books") { results.adapter!!.itemCount == 12 }
        val header = results.getChildAt(0)
        assertTrue(header.findViewById<View>(R.id.emptyLayout).isShown)
        assertFalse(header.findViewById<View>(R.id.resultCountLayout).isShown)
        assertEquals(listOf("青锋录", "海棠春深", "星河守夜人"), rows(results).drop(1).take(3).map { it[0] })
    }
}
