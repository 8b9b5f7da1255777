/*
 * Exercises the feedback screens after an SMS login. The tests cover sending text with an uploaded
 * image, the input checks and the leave dialog, the history list with its reply markers, and the
 * detail screen. Server state is read back to confirm what arrived. Where a check may run while
 * background calls still write that state, the read is wrapped in synchronized. The image picker's
 * answer is fed in through the activity shadow's receiveResult.
 */
package com.telrinor.adnovel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.usercenter.FeedbackActivity
import com.telrinor.adnovel.usercenter.FeedbackDetailActivity
import com.telrinor.adnovel.usercenter.FeedbackHistoryActivity
import com.telrinor.adnovel.view.ChoosePhotoTypeDialog
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class FeedbackTest : AppTest() {

    private fun FeedbackActivity.fill(content: String, phone: String) {
        findViewById<EditText>(R.id.inputEdit).setText(content)
        findViewById<EditText>(R.id.phoneEdit).setText(phone)
    }

    private fun FeedbackActivity.tapSubmit() = findViewById<View>(R.id.submitButton).performClick()

    /**
     * Posts feedback straight through the API service and blocks on the first emission, so the
     * entries exist before any screen loads them.
     */
    private fun post(content: String) =
        RetrofitClient.apiService.postFeedback(content, "13800000000", "").blockingFirst()

    @Test
    fun feedbackWithAnImageReachesTheBackend() {
        login()
        val screen = launch<FeedbackActivity>()
        // The cover image served by the backend is saved as a real PNG file to hand back as the
        // picked image.
        val png = File(app.cacheDir, "shot.png").apply { writeBytes(URL("${server.baseUrl}/img/cover/1.png").readBytes()) }
        screen.findViewById<View>(R.id.imageView1).performClick()
        ShadowDialog.getShownDialogs().filterIsInstance<ChoosePhotoTypeDialog>().single()
            .findViewById<View>(R.id.item2)!!.performClick()
        // item2 of the photo dialog must start an ACTION_PICK for result; the file URI is then
        // returned as if it had been picked.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The picture counter reads 1/4 once the upload has finished.
        waitFor("upload") { screen.findViewById<TextView>(R.id.picCountText).text.toString() == "1/4" }

        screen.fill("书架同步太慢了", "13800000000")
        // The counter shows typed characters against 200, so the seven-character text gives 7/200.
        assertEquals("7/200", screen.findViewById<TextView>(R.id.countText).text.toString())
        screen.tapSubmit()
        // The read happens on the server's state object while request threads may still add to it,
        // hence the lock.
        waitFor("sent") { synchronized(server.state) { server.state.feedback.isNotEmpty() } }
        val sent = server.state.feedback.single()
        assertEquals("书架同步太慢了", sent.content)
        // Image URLs point at the server's /files/ path, and what follows must be a key the server
        // stored.
        val key = sent.images.single().removePrefix("${server.baseUrl}/files/")
        assertTrue(synchronized(server.state) { key in server.state.files })
        waitFor("back to main") { ShadowToast.getTextOfLatestToast() == "提交成功" }
        assertEquals(MainActivity::class.java.name, nextStarted(screen)!!.component!!.className)
    }

    @Test
    fun submitChecksTextPhoneAndTheOneMinuteLimit() {
        login()
        val screen = launch<FeedbackActivity>()
        // With both fields empty a tap shows no toast at all, so the toast count stays the same.
        val toasts = ShadowToast.shownToastCount()
        screen.tapSubmit()
        assertEquals(toasts, ShadowToast.shownToastCount())
        screen.fill("太慢", "13800000000")
        screen.tapSubmit()
        assertEquals("亲，反馈内容至少5字哦", ShadowToast.getTextOfLatestToast())
        // A ten-digit number fails the phone check even though the text now passes.
        screen.fill("书架同步太慢了", "2380000000")
        screen.tapSubmit()
        assertEquals("请输入正确的手机号哦", ShadowToast.getTextOfLatestToast())
        // A lasttime of now in the feedback preferences triggers the one-minute limit; commit
        // writes it before the tap.
        app.getSharedPreferences("feedback", 0).edit().putLong("lasttime", System.currentTimeMillis()).commit()
        screen.fill("书架同步太慢了", "13800000000")
        screen.tapSubmit()
        assertEquals("两次反馈的时间不超过1分钟", ShadowToast.getTextOfLatestToast())

        // Back with unsent input opens a confirm dialog first; its cancelButton finishes the
        // screen.
        screen.onBackPressed()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<SYAlertWithoutTitleDialog>().single()
        assertEquals("您确定要放弃提交反馈吗？", dialog.findViewById<TextView>(R.id.messageText)!!.text.toString())
        assertFalse(screen.isFinishing)
        dialog.cancelButton.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun historyAndDetailShowTheReply() {
        login()
        post("第一条反馈内容")
        post("第二条反馈内容")
        val replied = server.state.feedback.first { it.content == "第二条反馈内容" }.id
        // Only the second entry gets a reply, so one row shows the reply dot and one does not.
        server.state.replyFeedback(replied, "已经修复，请更新")

        // The controller is kept so the screen can later be paused, stopped and started again to
        // reload the dot.
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val screen = controller.get()
        waitFor("reply dot") { screen.findViewById<View>(R.id.dotView).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id._right).performClick()
        val history = launch<FeedbackHistoryActivity>(nextStarted(screen))
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for two adapter items and a bound holder at position 1; the newer entry is at
        // position 0.
        waitFor("rows") { list.adapter!!.itemCount >= 2 && list.findViewHolderForAdapterPosition(1) != null }
        val top = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(top).containsAll(listOf("第二条反馈内容", "已回复")))
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.dotImage).visibility)
        val other = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(texts(other).containsAll(listOf("第一条反馈内容", "待回复")))
        assertEquals(View.GONE, other.findViewById<View>(R.id.dotImage).visibility)

        top.performClick()
        val detail = launch<FeedbackDetailActivity>(nextStarted(history))
        waitFor("detail") { "已经修复，请更新" in texts(detail) }
        assertTrue("第二条反馈内容" in texts(detail))
        detail.findViewById<View>(R.id.feedbackButton).performClick()
        assertEquals(FeedbackActivity::class.java.name, nextStarted(detail)!!.component!!.className)
        // The entry without a reply shows 暂无回复 in replyText.
        assertEquals("暂无回复", launchDetail(server.state.feedback.first { it.id != replied }.id)
            .findViewById<TextView>(R.id.replyText).text.toString())

        // Restarting the screen after the reply has been viewed hides the dot.
        controller.pause().stop().start()
        waitFor("dot cleared") { screen.findViewById<View>(R.id.dotView).visibility == View.GONE }
    }

    @Test
    fun unknownFeedbackClosesTheDetail() {
        login()
        val detail = launchDetail(99)
        waitFor("closed") { detail.isFinishing }
        assertEquals("反馈不存在", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Waits until the screen either finishes or shows its layout, so callers can check either
     * outcome.
     */
    private fun launchDetail(id: Long): FeedbackDetailActivity {
        val detail = launch<FeedbackDetailActivity>(Intent(app, FeedbackDetailActivity::class.java).putExtra("id", id))
        waitFor("detail answer") { detail.isFinishing || detail.findViewById<View>(R.id.layout).visibility == View.VISIBLE }
        return detail
    }
}
