/*
 * Robolectric tests that open the bookstore screens, wait for their lists to fill from the test
 * backend, and check both what the rows show and which activity each tap starts. openStore
 * launches MainActivity on the store tab, channel finds a loaded channel page, and rows reads the
 * text of laid-out list children, so assertions cover only views that are laid out at that moment.
 * Some tests first edit server.state, for example by adding modules or clearing a channel, before
 * opening a screen. Others read server.state back afterwards to see that a click or a view was
 * counted. Every check that depends on loading goes through waitFor, since the lists fill
 * asynchronously.
 */
package com.telrinor.adnovel

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import backend.Catalogue
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ms.banner.Banner
import com.telrinor.adnovel.bookstore.MainStoreFragment
import com.telrinor.adnovel.bookstore.RankBookListFragment
import com.telrinor.adnovel.bookstore.StoreChannelFragment
import com.telrinor.adnovel.bookstore.StoreRankFragment
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.ListFragmentActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.view.SYTabLayout
import com.telrinor.adnovel.viewmodel.StoreChannelViewModel.HeaderBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall h2000dp screen lets a RecyclerView lay out many rows at once; rows reads only laid-out
 * children, so a shorter screen would leave later blocks out of the asserted lists.
 */
@Config(qualifiers = "h2000dp")
class StoreTest : AppTest() {

    /**
     * Stores the agreement flag, one liked tag and a reader sex before launch, so MainActivity
     * starts with them already saved, then taps the store tab and returns the activity.
     */
    private fun openStore(): MainActivity {
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
        LocalAccountManager.getInstance().saveLikeTags(listOf("1"))
        LocalAccountManager.getInstance().saveLocalSex(1)
        val main = launch<MainActivity>()
        main.findViewById<View>(R.id.storeTab).performClick()
        return main
    }

    /**
     * single fails the test if there is no store fragment or more than one.
     */
    private fun MainActivity.store() =
        supportFragmentManager.fragments.filterIsInstance<MainStoreFragment>().single()

    /**
     * Channel pages are child fragments of the store and may not exist, or have no view, right
     * after launch, so this polls until one whose "type" argument matches has a view; the !! after
     * the wait relies on waitFor having succeeded.
     */
    private fun MainActivity.channel(type: Int): StoreChannelFragment {
        var found: StoreChannelFragment? = null
        waitFor("channel $type") {
            found = store().childFragmentManager.fragments.filterIsInstance<StoreChannelFragment>()
                .firstOrNull { it.requireArguments().getInt("type") == type && it.view != null }
            found != null
        }
        return found!!
    }

    private fun StoreChannelFragment.list() = requireView().findViewById<XRecyclerView>(R.id.recyclerView)

    /** Rows of the list, headers and footer left out. */
    private fun StoreChannelFragment.blockCount() = list().adapter!!.itemCount - 2

    /**
     * Gives one text list per laid-out child, in order, and drops children that show no text, so
     * an index into the result need not equal the child index used for clicks.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }.filter { it.isNotEmpty() }

    /**
     * Depth-first collection of every view carrying the id, the root included; the banner's image
     * views are nested inside it, so one findViewById would return only the first.
     */
    private fun views(root: View, id: Int): List<View> =
        (if (root.id == id) listOf(root) else emptyList()) +
            if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) } else emptyList()

    /**
     * Pops the next intent started from the activity and checks that it targets cls; the !! fails
     * the test when the click started nothing.
     */
    private fun started(activity: android.app.Activity, cls: Class<*>): Intent {
        val intent = nextStarted(activity)!!
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    @Test
    fun channelShowsButtonsBannerAndBlocksThatJump() {
        val main = openStore()
        val channel = main.channel(17)
        val view = channel.requireView()
        // Channel 17 is seeded with five modules, so five blocks must show; rows(...)[1] holds the
        // first block's name, its 全部 button and its first books.
        waitFor("blocks") { channel.blockCount() == 5 }
        waitFor("buttons") { texts(view).containsAll(listOf("男频书单", "精选专题", "热门书单", "开通会员")) }
        assertEquals(listOf("主编力荐", "全部", "星河守夜人", "青岚子"), rows(channel.list())[1].take(4))

        // Each banner image carries its HeaderBanner as the R.id.data tag, which gives the names
        // compared here.
        val banners = views(view.findViewById<Banner>(R.id.banner), R.id.imageView)
        assertEquals(listOf("星河守夜人", "热血玄幻必读"), banners.map { (it.getTag(R.id.data) as HeaderBanner).name })
        banners[0].performClick()
        val detail = started(main, BookDetailActivity::class.java)
        assertEquals(1L, detail.getLongExtra("bookid", 0))
        assertEquals("首页banner", detail.getStringExtra("entrance"))
        // The click is also reported to the backend, which counts it under banner id 1 in
        // bannerClicks; that count arrives asynchronously, hence the wait.
        waitFor("banner click counted") { server.state.bannerClicks[1L] == 1 }

        view.findViewById<View>(R.id.topIcon2).performClick()
        val topic = started(main, ListFragmentActivity::class.java)
        assertEquals(7L, topic.getLongExtra("tid", 0))
        assertEquals("详情", topic.getStringExtra("name"))

        // Child 0 of the list is the header with buttons and banner, so child 1 is the first
        // block, 主编力荐; its 全部 button opens that block's full list, and its book opens the detail
        // with the recommend-slot entrance.
        val block = channel.list().getChildAt(1)
        block.findViewById<View>(R.id.allButton).performClick()
        assertEquals("主编力荐", started(main, ListFragmentActivity::class.java).getStringExtra("name"))
        block.findViewById<View>(R.id.bookLayout).performClick()
        val book = started(main, BookDetailActivity::class.java)
        assertEquals(1L, book.getLongExtra("bookid", 0))
        assertEquals("首页推荐位", book.getStringExtra("entrance"))
    }

    @Test
    fun channelLoadsMorePagesUntilNoMoreAndRefreshStartsOver() {
        // Channel 17 starts with five modules, so adding 20 gives 25. The backend serves them ten
        // per page: page 1 shows 10 blocks, page 2 brings the count to 20, and page 3 adds the
        // last 5 for 25.
        val modules = server.state.catalogue.templates["17"]!!
        repeat(20) { i ->
            modules.add(Catalogue.Module().apply { id = 1000L + i; name = "专题$i"; template = 1; books = listOf(1L, 2L, 3L) })
        }
        val channel = openStore().channel(17)
        val footer = channel.list().footView
        waitFor("page 1") { channel.blockCount() == 10 }
        val noMore = footer.findViewById<View>(R.id.noMoreLayout)
        assertFalse(noMore.isVisible)
        channel.onLoadMore()
        waitFor("page 2") { channel.blockCount() == 20 }
        channel.onLoadMore()
        waitFor("page 3") { channel.blockCount() == 25 }
        // Only after the short third page does the no-more footer show; a refresh loads page 1
        // again, dropping the count back to 10 and hiding the footer.
        assertTrue(noMore.isVisible)
        channel.onRefresh()
        waitFor("page 1 again") { channel.blockCount() == 10 }
        assertFalse(noMore.isVisible)
    }

    @Test
    fun channelWithoutBlocksShowsTheEmptyLayout() {
        // With no modules the backend reports a total of 0 and 0 pages, seen as totalPage == 0;
        // the empty layout then shows and the header row stays hidden.
        server.state.catalogue.templates["17"]!!.clear()
        val channel = openStore().channel(17)
        val empty = channel.requireView().findViewById<View>(R.id.emptyLayout)
        waitFor("page 1") { channel.viewModel.pageStateLiveData.value!!.totalPage == 0 }
        assertTrue(empty.isShown)
        assertFalse(channel.headerView!!.itemView.isShown)
        assertEquals(listOf("暂无内容"), texts(empty))
    }

    @Test
    fun secondTemplatePageListsTheTopicsBlocks() {
        // Starts the list for topic 7 through its helper, then launches the intent that helper
        // queued on the application.
        ListFragmentActivity.startSecondTemplateList(app, 7, "主编力荐")
        val page = launch<ListFragmentActivity>(shadowOf(app).nextStartedActivity)
        assertEquals("主编力荐", page.findViewById<android.widget.TextView>(R.id._title).text)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("blocks") { rows(list).isNotEmpty() }
        assertEquals(listOf("编辑推荐", "星河守夜人", "青岚子"), rows(list)[0].take(3))
        // None of this page's rows shows 全部, unlike the blocks of a channel.
        assertTrue(rows(list).none { "全部" in it })
        list.getChildAt(0).findViewById<View>(R.id.layout1).performClick()
        assertEquals(1L, started(page, BookDetailActivity::class.java).getLongExtra("bookid", 0))
    }

    @Test
    fun bookListsOpenOneListWhoseBooksShowAndCountTheView() {
        // Opens the book-list index for sex 1, titled 男频书单; the backend returns only lists whose
        // sex matches.
        ListFragmentActivity.startBookGroupList(app, 1)
        val lists = launch<ListFragmentActivity>(shadowOf(app).nextStartedActivity)
        assertEquals("男频书单", lists.findViewById<android.widget.TextView>(R.id._title).text)
        val list = lists.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("lists") { rows(list).size >= 2 }
        // The first row gives title, description, 共3本 from the list's three books, and 1200人 from
        // its look_num.
        assertEquals(listOf("热血玄幻必读", "一剑一江湖，少年意气正当时。", "共3本", "1200人"), rows(list)[0])
        assertEquals("都市与旧城", rows(list)[1][0])

        list.getChildAt(0).performClick()
        // Tapping a list row starts another ListFragmentActivity, launched here from that intent
        // to show the list's detail.
        val detail = launch<ListFragmentActivity>(started(lists, ListFragmentActivity::class.java))
        val books = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // The detail shows a header row repeating the list, then one row per book, so four rows
        // for three books.
        waitFor("list detail") { detail.findViewById<android.widget.TextView>(R.id._title).text == "热血玄幻必读" && rows(books).size >= 4 }
        assertEquals(listOf("热血玄幻必读", "一剑一江湖，少年意气正当时。", "共3本"), rows(books)[0].take(3))
        assertEquals(listOf("青锋录", "云海剑歌", "星河守夜人"), rows(books).drop(1).map { it[0] })
        // Opening the list sends a view click, which raises look_num on the backend from 1200 to
        // 1201.
        waitFor("view counted") { server.state.catalogue.bookList(1).look_num == 1201L }
        // Child 0 is the header, so child 1 is the first book, 青锋录, which has id 2.
        books.getChildAt(1).performClick()
        val book = started(detail, BookDetailActivity::class.java)
        assertEquals(2L, book.getLongExtra("bookid", 0))
        assertEquals("书单", book.getStringExtra("entrance"))
    }

    @Test
    fun rankTabRanksBooksPerTypeAndSex() {
        val main = openStore()
        // Tab 3 of the store is the rank page.
        main.store().requireView().findViewById<SYTabLayout>(R.id.sytabLayout).getTabAt(3)!!.select()
        var rank: StoreRankFragment? = null
        waitFor("rank tab") {
            rank = main.store().childFragmentManager.fragments.filterIsInstance<StoreRankFragment>().firstOrNull()
            rank?.view != null
        }
        // Rank lists are child fragments tagged "sex,type", such as "1,1"; this waits until the
        // tagged one has a list with rows, then returns the row texts.
        fun shown(key: String): List<List<String>> {
            var list: RecyclerView? = null
            waitFor("rank $key") {
                val f = rank!!.childFragmentManager.findFragmentByTag(key) as RankBookListFragment?
                list = f?.view?.findViewById(R.id.recyclerView)
                list != null && rows(list!!).isNotEmpty()
            }
            return rows(list!!)
        }
        // Each rank row shows its rank in column 0 and the book name in column 1.
        assertEquals(listOf("青锋录", "星河守夜人", "烽烟旧城"), shown("1,1").take(3).map { it[1] })
        assertEquals(listOf("1", "2", "3"), shown("1,1").take(3).map { it[0] })

        val types = rank!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until types.childCount).map { types.getChildAt(it) }.first { texts(it) == listOf("完本榜") }.performClick()
        assertEquals(listOf("青锋录", "烽烟旧城"), shown("1,3").map { it[1] })
        rank!!.requireView().findViewById<View>(R.id.rankTypeBG).performClick()
        assertEquals(listOf("海棠春深", "夏日蝉鸣"), shown("2,3").map { it[1] })

        val girls = (rank!!.childFragmentManager.findFragmentByTag("2,3") as RankBookListFragment).recyclerView
        // The first row of the "2,3" list opens book 6 with the rank-page entrance.
        girls.getChildAt(0).performClick()
        val book = started(main, BookDetailActivity::class.java)
        assertEquals(6L, book.getLongExtra("bookid", 0))
        assertEquals("排行榜页", book.getStringExtra("entrance"))
    }
}
