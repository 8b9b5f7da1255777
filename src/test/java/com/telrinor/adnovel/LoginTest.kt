/*
 * Tests the account flows: the main login screen falling back to SMS login, and SMS-code login
 * against codes the test server records in state.smsCodes. It also covers refusal of a bad number
 * or wrong code, logout from settings, forced logout once the server drops every session, and the
 * checkLogin and startActivityIfLogin gate. The two LoginByMobileActivity extensions fill a field
 * and then click. submit also asserts that the button is enabled, which it is not on a fresh
 * screen.
 */
package com.telrinor.adnovel

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.checkLogin
import com.telrinor.adnovel.global.startActivityIfLogin
import com.telrinor.adnovel.usercenter.AboutActivity
import com.telrinor.adnovel.usercenter.MainUserCenterFragment
import com.telrinor.adnovel.usercenter.ReadHistoryActivity
import com.telrinor.adnovel.usercenter.SettingActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.usercenter.account.LoginByMobileActivity
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /**
     * A getter, so each use fetches the current singleton.
     */
    private val account get() = LocalAccountManager.getInstance()

    private fun LoginByMobileActivity.sendCode(mobile: String) {
        findViewById<EditText>(R.id.editMobile).setText(mobile)
        findViewById<View>(R.id.sendCodeButton).performClick()
    }

    private fun LoginByMobileActivity.submit(code: String) {
        findViewById<EditText>(R.id.editCode).setText(code)
        assertTrue(findViewById<View>(R.id.submitButton).isEnabled)
        findViewById<View>(R.id.submitButton).performClick()
    }

    @Test
    fun loginScreenFallsBackToSmsLogin() {
        val login = launch<LoginActivity>()
        // In the test environment, the submit button toasts that one-tap authentication is not
        // supported and opens SMS login instead.
        login.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("当前网络环境不支持认证", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginByMobileActivity::class.java.name, nextStarted(login)!!.component!!.className)
        login.findViewById<View>(R.id.codeLogin).performClick()
        assertEquals(LoginByMobileActivity::class.java.name, nextStarted(login)!!.component!!.className)
    }

    @Test
    fun smsCodeLogsTheUserIn() {
        val screen = launch<LoginByMobileActivity>()
        assertFalse(screen.findViewById<View>(R.id.submitButton).isEnabled)
        screen.sendCode("13812345678")
        // The server stores one code per number. The check holds the state lock because the server
        // writes the map on its own thread.
        waitFor("SMS code") { synchronized(server.state) { "13812345678" in server.state.smsCodes } }
        // The send button turns into a resend countdown once a code has been sent.
        waitFor("countdown") { screen.findViewById<TextView>(R.id.sendCodeButton).text.startsWith("重发(") }
        screen.submit(server.state.smsCodes.getValue("13812345678").code)
        waitFor("login") { screen.isFinishing }
        assertTrue(account.isLogin)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The new user's default nickname is the prefix followed by the last four digits of the
        // number: 13812345678 gives "书友5678".
        assertEquals("书友5678", account.readUserInfo()!!.nickname)

        // The agreement flag and a liked tag skip the first-run dialog and tag selection, so the
        // user center tab is reachable.
        app.getSharedPreferences("main", 0).edit().putBoolean("agreed", true).commit()
        account.saveLikeTags(listOf("1"))
        val main = launch<MainActivity>()
        val center = main.supportFragmentManager.fragments.filterIsInstance<MainUserCenterFragment>().single()
        assertTrue("书友5678" in texts(center.requireView()))
    }

    @Test
    fun badNumberOrWrongCodeKeepsTheUserLoggedOut() {
        val screen = launch<LoginByMobileActivity>()
        // A 7-digit number is rejected with a toast.
        screen.sendCode("1381234")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        screen.sendCode("13812345678")
        waitFor("SMS code") { synchronized(server.state) { "13812345678" in server.state.smsCodes } }
        val code = server.state.smsCodes.getValue("13812345678").code
        // Chooses a code that is certain to differ from the one the server issued.
        screen.submit(if (code == "000000") "111111" else "000000")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertFalse(account.isLogin)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun logoutFromSettings() {
        login()
        val setting = launch<SettingActivity>()
        setting.findViewById<View>(R.id.logoutButton).performClick()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<SYAlertWithoutTitleDialog>().single()
        assertEquals("您确定要退出登录吗？", dialog.findViewById<TextView>(R.id.messageText)!!.text.toString())
        dialog.findViewById<View>(R.id.doneButton)!!.performClick()
        assertFalse(account.isLogin)
        assertNull(account.readUserInfo())
        assertTrue(setting.isFinishing)
        assertEquals(View.GONE, launch<SettingActivity>().findViewById<View>(R.id.logoutButton).visibility)
    }

    @Test
    fun expiredTokenLogsTheUserOut() {
        login()
        // Clearing the server's sessions invalidates the saved token. The main screen is then
        // expected to log the user out locally and show the login prompt in the user center.
        synchronized(server.state) { server.state.sessions.clear() }
        app.getSharedPreferences("main", 0).edit().putBoolean("agreed", true).commit()
        account.saveLikeTags(listOf("1"))
        val main = launch<MainActivity>()
        waitFor("logout") { !account.isLogin }
        assertNull(account.readUserInfo())
        val center = main.supportFragmentManager.fragments.filterIsInstance<MainUserCenterFragment>().single()
        waitFor("login button") { "点击登录" in texts(center.requireView()) }
    }

    @Test
    fun loginGateSendsLoggedOutUsersToLogin() {
        // Built with a controller, not launch, so the lifecycle can be driven step by step below.
        val controller = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val about = controller.get()
        var ran = false
        var resumed = 0
        // Logged out, checkLogin skips the block and opens LoginActivity. The runnable set just
        // after it is expected to fire on a later resume.
        about.checkLogin { ran = true }
        about.onStartLoginRunable = { resumed++ }
        assertFalse(ran)
        assertEquals(LoginActivity::class.java.name, nextStarted(about)!!.component!!.className)
        about.startActivityIfLogin<ReadHistoryActivity>()
        assertEquals(LoginActivity::class.java.name, nextStarted(about)!!.component!!.className)

        login()
        // This sequence contains a single resume, and the runnable is counted once, not once per
        // stop and start.
        controller.pause().stop().start().resume().pause().stop().start()
        assertEquals(1, resumed)
        about.checkLogin { ran = true }
        assertTrue(ran)
        about.startActivityIfLogin<ReadHistoryActivity>()
        assertEquals(ReadHistoryActivity::class.java.name, nextStarted(about)!!.component!!.className)
        // With a user logged in, LoginActivity finishes as soon as it opens.
        assertTrue(launch<LoginActivity>().isFinishing)
    }
}
