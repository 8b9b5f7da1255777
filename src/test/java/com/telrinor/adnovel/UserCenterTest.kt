/*
 * Robolectric tests of the user-center tab and of the settings and about screens, run against the
 * test backend. openUserCenter builds MainActivity, opens the tab and drains the intents started
 * during startup, so opens and nextStarted afterwards see only what a click starts. The logged-out
 * and logged-in cards are compared, and the VIP card is checked against a vip_time changed on the
 * backend. The version and feedback dots are checked against a stored last version and a replied
 * feedback entry. Backend state is changed under synchronized(server.state), the lock the server
 * holds while it answers API calls.
 */
package com.telrinor.adnovel

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.WebActivity
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.usercenter.AboutActivity
import com.telrinor.adnovel.usercenter.FeedbackActivity
import com.telrinor.adnovel.usercenter.MainUserCenterFragment
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.ReadHistoryActivity
import com.telrinor.adnovel.usercenter.SettingActivity
import com.telrinor.adnovel.usercenter.TagSelectActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.usercenter.account.UserInfoActivity
import com.telrinor.adnovel.view.NewVersionDialog
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class UserCenterTest : AppTest() {

    private fun openUserCenter(): ActivityController<MainActivity> {
        // commit writes the agreement flag at once, before the activity is built; setup then runs
        // create, start and resume.
        app.getSharedPreferences("main", 0).edit().putBoolean("agreed", true).commit()
        LocalAccountManager.getInstance().saveLikeTags(listOf("1"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.userCenterTab).performClick()
        settle(300)
        // Pops every intent started so far, leaving the queue empty for the assertions that
        // follow.
        while (nextStarted(controller.get()) != null) Unit
        return controller
    }

    private fun MainActivity.center() =
        supportFragmentManager.fragments.filterIsInstance<MainUserCenterFragment>().single().requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks the view in the center and returns the intent it started; the !! fails the test when
     * nothing started.
     */
    private fun opens(main: MainActivity, id: Int): Intent {
        main.center().findViewById<View>(id).performClick()
        return nextStarted(main)!!
    }

    @Test
    fun loggedOutCardSendsGatedEntriesToLogin() {
        val main = openUserCenter().get()
        assertTrue(texts(main.center()).containsAll(listOf("点击登录", "未获得会员", "开通会员")))
        // Without a login, the profile, reading history and feedback entries all start
        // LoginActivity, while settings, tag selection and pay open their own screens.
        for (id in listOf(R.id.loginLayout, R.id.readHistoryButton, R.id.feedbackButton)) {
            assertEquals(LoginActivity::class.java.name, opens(main, id).component!!.className)
        }
        assertEquals(SettingActivity::class.java.name, opens(main, R.id.settingButton).component!!.className)
        assertEquals(TagSelectActivity::class.java.name, opens(main, R.id.tagSelectButton).component!!.className)
        val pay = opens(main, R.id.payButton)
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals("我的-点击立即开通", pay.getStringExtra("entrance"))
    }

    @Test
    fun loggedInCardShowsUserAndOpensScreens() {
        // The backend names a new user 书友 plus the last four digits of the mobile, so 13800001234
        // gives 书友1234.
        login("13800001234")
        val main = openUserCenter().get()
        waitFor("nickname") { main.center().text(R.id.nickNameText) == "书友1234" }
        assertTrue(texts(main.center()).containsAll(listOf("VIP会员", "立即开通")))
        assertTrue("点击登录" !in texts(main.center()))
        assertEquals(UserInfoActivity::class.java.name, opens(main, R.id.loginLayout).component!!.className)
        assertEquals(ReadHistoryActivity::class.java.name, opens(main, R.id.readHistoryButton).component!!.className)
        assertEquals(FeedbackActivity::class.java.name, opens(main, R.id.feedbackButton).component!!.className)
    }

    @Test
    fun vipCardFollowsTheFetchedUserInfo() {
        val user = login()
        // Ten days ahead at 86,400,000 ms a day; the card shows that date as yyyy-MM-dd followed
        // by 到期.
        val until = Date(System.currentTimeMillis() + 10 * 86_400_000L)
        // The server answers API calls while holding this lock, so the change cannot overlap a
        // request it is handling.
        synchronized(server.state) { user.vip_time = until }
        val controller = openUserCenter()
        val center = controller.get().center()
        waitFor("VIP card") { center.text(R.id.vipTitleText) == "我的VIP" }
        assertEquals("去续费", center.text(R.id.vipButtonText))
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(until) + "到期", center.text(R.id.vipSubTitleText))

        // Moving vip_time one day into the past and cycling the activity through stop and resume
        // makes the card fall back to the non-VIP title and button.
        synchronized(server.state) { user.vip_time = Date(System.currentTimeMillis() - 86_400_000L) }
        controller.pause().stop().start().resume()
        waitFor("expired VIP") { center.text(R.id.vipTitleText) == "VIP会员" }
        assertEquals("立即开通", center.text(R.id.vipButtonText))
    }

    @Test
    fun nightModeSwitchDimsTheScreen() {
        val main = openUserCenter().get()
        val switch = main.center().findViewById<View>(R.id.nightModeSwitch)
        switch.performClick()
        assertTrue(LocalAccountManager.getInstance().readNightMode())
        // Turning night mode on shows the mask view; turning it off leaves its night layer at
        // colour 0, fully transparent.
        assertEquals(View.VISIBLE, main.maskView!!.visibility)
        switch.performClick()
        assertTrue(!LocalAccountManager.getInstance().readNightMode())
        assertEquals(0, (main.maskView!!.nightLayer.background as ColorDrawable).color)
    }

    @Test
    fun dotsShowANewVersionAndAnUnreadReply() {
        login()
        // Posts feedback directly through the API service and adds a reply on the backend; the
        // unread reply lights the feedback dot, the stored last version 21 lights the version dot,
        // and the tab's own dot shows too.
        RetrofitClient.apiService.postFeedback("阅读页闪退了", "13800000000", "").blockingFirst()
        server.state.replyFeedback(server.state.feedback.single().id, "已修复")
        LocalAccountManager.getInstance().saveLastVersion(21)
        val main = openUserCenter().get()
        waitFor("feedback dot") { main.center().findViewById<View>(R.id.feedbackDot).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.center().findViewById<View>(R.id.versionDot).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.userCenterDot).visibility)
    }

    @Test
    fun loggedOutTheVersionDotsGoOnceTheSettingsChecked() {
        LocalAccountManager.getInstance().saveLastVersion(21)
        val controller = openUserCenter()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.center().findViewById<View>(R.id.versionDot).visibility)
        // Runs a version check from a separate SettingActivity; once it reports up to date,
        // resuming the main activity hides both the version dot and the tab dot.
        launch<SettingActivity>().findViewById<View>(R.id.updateButton).performClick()
        waitFor("checked") { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        controller.pause().stop().start().resume()
        assertEquals(View.GONE, main.center().findViewById<View>(R.id.versionDot).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.userCenterDot).visibility)
    }

    @Test
    fun settingsChecksTheVersionRecord() {
        val setting = launch<SettingActivity>()
        val updateButton = setting.findViewById<View>(R.id.updateButton)
        updateButton.performClick()
        // With the version record as seeded, the check toasts 已是最新版本 and the label keeps the name
        // 1.3.6.
        waitFor("up to date") { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        assertEquals("1.3.6", setting.findViewById<TextView>(R.id.verNameText).text.toString())

        // Raising verCode to 21 makes the same check open NewVersionDialog with the new name and
        // log, and changes the settings label to 发现新版本 with a dot.
        synchronized(server.state) {
            server.state.catalogue.version.verCode = "21"
            server.state.catalogue.version.verName = "1.3.7"
        }
        updateButton.performClick()
        waitFor("update dialog") { ShadowDialog.getShownDialogs().any { it is NewVersionDialog } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<NewVersionDialog>().single()
        assertEquals("1.3.7", dialog.findViewById<TextView>(R.id.versionText)!!.text.toString())
        assertEquals("修复已知问题\n优化阅读体验", dialog.findViewById<TextView>(R.id.logText)!!.text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.buttonLayout)!!.visibility)
        assertEquals("发现新版本", setting.findViewById<TextView>(R.id.verNameText).text.toString())
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.versionDot).visibility)

        // 300,000 bytes of a repeating pattern, served under the record's file name, so the
        // download can be compared byte for byte with the saved file.
        val apk = ByteArray(300_000) { (it * 31).toByte() }
        synchronized(server.state) { server.state.files[server.state.catalogue.version.file] = apk }
        dialog.findViewById<View>(R.id.doneButton)!!.performClick()
        assertTrue("下载中" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The download runs in the background; the installer intent, pointing through the
        // FileProvider at app.apk in the external cache, is awaited before its file is read.
        waitFor("installer") { shadowOf(setting).peekNextStartedActivity() != null }
        val install = shadowOf(setting).nextStartedActivity
        val file = File(app.externalCacheDir, "app.apk")
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        assertEquals(FileProvider.getUriForFile(app, "com.telrinor.adnovel.provider", file), install.data)
        assertArrayEquals(apk, file.readBytes())
    }

    @Test
    fun settingsClearCacheHotlineAboutAndMarket() {
        val setting = launch<SettingActivity>()
        // The logout entry is hidden since no one is logged in.
        assertEquals(View.GONE, setting.findViewById<View>(R.id.logoutButton).visibility)
        setting.findViewById<View>(R.id.clearCacheButton).performClick()
        // Steps that need consent go through confirm, which checks the dialog's message before
        // pressing done.
        confirm("您确定要清除缓存吗？")
        waitFor("cache cleared") { ShadowToast.getTextOfLatestToast() == "清除成功" }

        val hotline = setting.getString(R.string.consumer_hotline)
        setting.findViewById<View>(R.id.hotLineButton).performClick()
        confirm(hotline)
        val dial = nextStarted(setting)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.fromParts("tel", hotline, null), dial.data)

        setting.findViewById<View>(R.id.gotoMarket).performClick()
        // The market entry starts an intent for the app's store page by its package id.
        assertEquals("market://details?id=com.telrinor.adnovel", nextStarted(setting)!!.dataString)

        setting.findViewById<View>(R.id.aboutButton).performClick()
        val about = launch<AboutActivity>(nextStarted(setting)!!)
        assertTrue(texts(about).containsAll(listOf("关于我们", "1.3.6")))
        // The agreement link inside the about text opens WebActivity with the agreement url.
        about.window.decorView.withText("《用户协议》").performClick()
        val web = nextStarted(about)!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://novel.example/agreement.html", web.getStringExtra("url"))
    }

    /**
     * Collects views whose text contains the given text; first throws if none match.
     */
    private fun View.withText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    private fun confirm(message: String) {
        // Takes the last SYAlertWithoutTitleDialog among the shown dialogs, so with several open
        // the check uses the last one in that list.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<SYAlertWithoutTitleDialog>().last()
        assertEquals(message, dialog.findViewById<TextView>(R.id.messageText)!!.text.toString())
        dialog.findViewById<View>(R.id.doneButton)!!.performClick()
    }
}
