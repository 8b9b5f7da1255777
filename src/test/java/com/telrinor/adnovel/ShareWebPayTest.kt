/*
 * Tests sharing a book, buying VIP through the pay page's JavaScript bridge, and WebActivity's
 * title and bridge answers. No script runs. js takes the object Robolectric recorded under the
 * bridge name "android" and calls its @JavascriptInterface method by reflection, as the page
 * would. Orders and sessions are read from the test server's state under its lock, and orders are
 * copied into a list. The pay tests check that an order is created, that it stays unpaid, and how
 * the app answers a missing login or a failed payment.
 */
package com.telrinor.adnovel

import android.content.Intent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.WebActivity
import com.telrinor.adnovel.usercenter.MyOrderListActivity
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.view.ShareDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShareWebPayTest : AppTest() {

    /** Calls a bridge method the way the page's JavaScript does. */
    private fun WebView.js(method: String, vararg args: Any?): Any? {
        val bridge = shadowOf(this).getJavascriptInterface("android")
        // Exactly one annotated method may carry the name; single throws if there is none or more
        // than one. Arguments are passed in order, so payVip receives a Double 30.0 and an Int 30.
        return bridge.javaClass.methods
            .single { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
            .invoke(bridge, *args)
    }

    /**
     * The WebView inside the pay screen's web container.
     */
    private val PayActivity.page get() = webView.webCreator.webView

    /**
     * Copied under the lock, so later changes on the server do not affect the list.
     */
    private fun orders() = synchronized(server.state) { server.state.orders.toList() }

    @Test
    fun shareBookOpensTheShareSheetWithTheLink() {
        val detail = launch<BookDetailActivity>(Intent(app, BookDetailActivity::class.java).putExtra("bookid", 1L))
        waitFor("detail") { "星河守夜人" in texts(detail) }
        detail.findViewById<View>(R.id.shareButton).performClick()
        // Exactly one share dialog must be showing.
        val sheet = ShadowDialog.getShownDialogs().filterIsInstance<ShareDialog>().single()
        sheet.findViewById<View>(R.id.wechatButton)!!.performClick()
        var chooser: Intent? = null
        // Waits until a chooser intent has been started and keeps it.
        waitFor("share sheet") { nextStarted(detail)?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null }
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text starts with the book's name and a newline and ends with the app's
        // download link.
        assertTrue(text.startsWith("星河守夜人\n"))
        assertTrue(text.endsWith("https://a.app.qq.com/o/simple.jsp?pkgname=com.telrinor.adnovel"))
        assertFalse(sheet.isShowing)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vipPurchaseLeavesAnUnpaidOrderInTheList() {
        val user = login()
        val pay = launch<PayActivity>()
        assertEquals("https://pay-web.example/dist/index.html", shadowOf(pay.page).lastLoadedUrl)
        // The bridge returns the user as a JSON string: the default nickname and no VIP.
        val info = JSONObject(pay.page.js("getUserInfoString") as String)
        assertEquals("书友0000", info.getString("nickname"))
        assertFalse(info.getBoolean("is_vip"))

        // The price 30.0 shows up as the order amount "30.00", and the 30 shows up as the 30-day
        // period in the order row.
        pay.page.js("payVip", "月度会员", "android_ali", 30.0, 30)
        waitFor("order") { orders().isNotEmpty() }
        val order = orders().single()
        assertEquals("30.00", order.amount)
        assertFalse(order.paid)
        // After a second, the app has started nothing and shown no success toast, and no VIP time
        // has been granted: the order stays unpaid.
        settle(1000)
        assertNull(nextStarted(pay))
        assertTrue(ShadowToast.getTextOfLatestToast() != "充值成功")
        assertNull(synchronized(server.state) { user.vip_time })
        assertFalse(LocalAccountManager.getInstance().isVip)

        // The title bar's right button opens the order list, whose first row shows the order's
        // name, number, price and creation time.
        pay.findViewById<TextView>(R.id._right).performClick()
        val list = launch<MyOrderListActivity>(nextStarted(pay))
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("order row") { rows.findViewHolderForAdapterPosition(0) != null }
        assertTrue(texts(rows.findViewHolderForAdapterPosition(0)!!.itemView).containsAll(
            listOf("月度会员（30天）", "订单编号：${order.order_sn}", "¥30.00", "创建时间：${order.created_at}")))
    }

    @Test
    fun loggedOutPurchaseAsksForLoginThenResumes() {
        // The controller is kept so a payment result can be delivered later through newIntent.
        val controller = Robolectric.buildActivity(PayActivity::class.java).setup()
        val pay = controller.get()
        // Logged out, the order-list button is hidden, and payVip opens login without creating an
        // order.
        assertEquals(View.GONE, pay.findViewById<View>(R.id._right).visibility)
        pay.page.js("payVip", "月度会员", "android_wx", 30.0, 30)
        assertEquals(LoginActivity::class.java.name, nextStarted(pay)!!.component!!.className)
        assertTrue(orders().isEmpty())

        login()
        // After login, the pending purchase goes on with its trade type. The app then shows the
        // toast about the missing app for that trade type.
        waitFor("resumed order") { orders().any { it.trade_type == "android_wx" } }
        waitFor("no WeChat") { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        // A result intent carrying data -1 is reported as a failed payment.
        controller.newIntent(Intent().putExtra("type", "wechatpay").putExtra("data", -1))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webPageShowsTheUrlAndAnswersTheBridge() {
        val url = "https://novel.example/event.html"
        val web = launch<WebActivity>(Intent(app, WebActivity::class.java).putExtra("url", url).putExtra("title", "活动页"))
        val title = web.findViewById<TextView>(R.id._title)
        // The title comes first from the extra and is then replaced by the page's own title.
        assertEquals("活动页", title.text.toString())
        val page = web.webView!!.webCreator.webView
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        shadowOf(page).webChromeClient.onReceivedTitle(page, "春季活动")
        assertEquals("春季活动", title.text.toString())

        // Logged out, the bridge gives no token and the user id "0".
        assertNull(page.js("getToken"))
        assertEquals("0", page.js("getUserId"))
        val user = login()
        val token = page.js("getToken") as String
        // The token the bridge gives is a live server session of the logged-in user.
        assertEquals(user.id, synchronized(server.state) { server.state.sessions.getValue(token).uid })
        assertEquals(user.id.toString(), page.js("getUserId"))
        // After a page from another host loads, the bridge again gives no token and "0".
        page.loadUrl("https://elsewhere.example/")
        assertNull(page.js("getToken"))
        assertEquals("0", page.js("getUserId"))

        // The id arrives as a string and is passed on to the book detail screen as the Long 3.
        page.js("openBook", "3")
        val book = nextStarted(web)!!
        assertEquals(BookDetailActivity::class.java.name, book.component!!.className)
        assertEquals(3L, book.getLongExtra("bookid", 0))
    }
}
