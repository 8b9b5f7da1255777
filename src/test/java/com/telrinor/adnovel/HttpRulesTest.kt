/*
 * Tests how the app's HTTP layer behaves end to end against the test server that AppTest provides:
 * paged list loading, the fail layout with retry, connection-failure toasts and the mapping from
 * kinds of failure to user messages. Each screen test shapes responses by changing server.state,
 * holding its lock where the server may read it at the same time. It then drives the screen with
 * launch and click helpers and polls with waitFor, because responses arrive asynchronously. The
 * last test calls getHttpFailMessage directly, with no screen.
 */
package com.telrinor.adnovel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Catalogue
import com.telrinor.adnovel.bookstore.BookGroupListFragment
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.ListFragmentActivity
import com.telrinor.adnovel.http.KIOException
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.SYResponse
import com.telrinor.adnovel.http.getHttpFailMessage
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.ConnectException

class HttpRulesTest : AppTest() {

    @Test
    fun pagesAppendAndAPagePastTheEndKeepsTheCurrentPageUntilARefreshStartsOver() {
        val lists = server.state.catalogue.booklists
        // Thirteen extra lists with ids 101 to 113 and sex 1 are added. Page 1 holds 10 rows and
        // page 2 brings the list to 15, so the channel then has 15 lists: 10 per page gives
        // totalPage 2.
        val extra = (1..13).map { i ->
            Catalogue.BookList().apply { id = 100L + i; sex = 1; title = "书单$i"; content = ""; books = listOf(1L) }
        }
        lists.addAll(extra)
        ListFragmentActivity.startBookGroupList(app, 1)
        val activity = launch<ListFragmentActivity>(shadowOf(app).nextStartedActivity)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BookGroupListFragment>().single()
        val state = fragment.viewModel.pageStateLiveData
        waitFor("page 1") { fragment.adapter.itemCount == 10 }
        assertEquals(2, state.value!!.totalPage)

        // Removing the last five leaves 10 lists, so page 2 no longer exists. The load-more below
        // must report totalPage 1 while leaving the 10 loaded rows and currPage 1 untouched.
        synchronized(server.state) { lists.removeAll(extra.takeLast(5)) }
        fragment.onLoadMore()
        waitFor("page past the end") { !state.value!!.isInLoadMore && state.value!!.totalPage == 1 }
        assertEquals(10, fragment.adapter.itemCount)
        assertEquals(1, state.value!!.currPage)

        // Restoring the lists is not enough by itself: the refresh starts over at page 1 and
        // recomputes totalPage 2 before load-more can reach page 2 again.
        synchronized(server.state) { lists.addAll(extra.takeLast(5)) }
        fragment.onRefresh()
        waitFor("page 1 again") { !state.value!!.isInRefresh && state.value!!.totalPage == 2 }
        assertEquals(10, fragment.adapter.itemCount)
        fragment.onLoadMore()
        waitFor("page 2") { fragment.adapter.itemCount == 15 }
        assertEquals(2, state.value!!.currPage)
        // The last row is the last list added, so page 2 is appended in the server's order.
        assertEquals("书单13", fragment.adapter.dataSet.last().name)
    }

    @Test
    fun aFailedPageShowsTheFailLayoutAndReloadRetries() {
        // Nothing is stored under template "99" yet, and the first load shows the fail layout with
        // its message and reload button.
        ListFragmentActivity.startSecondTemplateList(app, 99, "专题")
        val page = launch<ListFragmentActivity>(shadowOf(app).nextStartedActivity)
        val fail = page.findViewById<View>(R.id.failLayout)
        waitFor("fail layout") { fail.isShown }
        assertEquals(listOf("加载失败", "重新加载"), texts(fail))

        // Copying the template stored under "8" to "99" makes the retry succeed with that
        // template's blocks.
        synchronized(server.state) { server.state.catalogue.seconds["99"] = server.state.catalogue.seconds["8"] }
        page.findViewById<View>(R.id.action_reload).performClick()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("blocks") { list.childCount > 0 && texts(list).isNotEmpty() }
        assertEquals("新书榜单", texts(list)[0])
        assertFalse(fail.isShown)
    }

    @Test
    fun aCallThatCannotConnectToastsTheNetworkMessage() {
        BookDetailActivity.startActivity(app, 1)
        val detail = launch<BookDetailActivity>(shadowOf(app).nextStartedActivity)
        waitFor("detail") { detail.findViewById<View>(R.id.infoLayout).isShown }
        // The detail screen has already loaded, so only the next request is expected to go to this
        // unreachable base on port 1.
        System.setProperty(RetrofitClient.API_BASE_PROPERTY, "http://127.0.0.1:1")
        detail.findViewById<View>(R.id.randomBookButton).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "请检查网络" }
    }

    @Test
    fun failMessagesFollowTheKindOfFailure() {
        // Builds a Retrofit HttpException with the given status code and an empty body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))
        assertEquals("无权限", getHttpFailMessage(null, http(401)))
        assertEquals("未找到", getHttpFailMessage(null, http(404)))
        assertEquals("获取失败", getHttpFailMessage(null, http(500)))
        assertEquals("请检查网络", getHttpFailMessage(null, ConnectException()))
        assertEquals("网络不给力", getHttpFailMessage(null, KIOException(IOException())))
        // With a response object and no throwable, the message carried by the response is what is
        // shown.
        assertEquals("书籍不存在", getHttpFailMessage(SYResponse(400, null, "书籍不存在", 200, null), null))
    }
}
