package com.telrinor.adnovel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.viewmodel.UserViewModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the tests: each test gets the backend stand-in on a free port of 127.0.0.1, with the
 * app pointed at it, as the start command does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // androidx keeps the first test's Application in a static factory; AndroidViewModels
        // would read its preferences.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the first test's cache folder in a static map; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = BackendServer.start()
        System.setProperty(RetrofitClient.API_BASE_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(RetrofitClient.API_BASE_PROPERTY)
    }

    /** Runs the main thread until [done] holds; the app's calls answer on background threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 8000, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(50))
        }
    }

    /** Lets the main thread and the background calls run for [millis]. */
    fun settle(millis: Long = 1000) {
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() > end }
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(T::class.java, intent).setup().get()
        settle(300)
        return activity
    }

    /** The screen the activity (or the app) started last, or null. */
    fun nextStarted(activity: Activity): Intent? =
        shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    /** Logs in through the app's own SMS login with the code the stand-in issued. */
    fun login(mobile: String = "13800000000"): backend.State.User {
        val (time, sign) = RetrofitClient.generateSMSSignature(mobile)
        RetrofitClient.apiService.sendLoginSMS(mobile, time, sign).blockingFirst()
        val viewModel = UserViewModel()
        viewModel.loginByMobile(mobile, server.state.smsCodes.getValue(mobile).code)
        waitFor("login") { LocalAccountManager.getInstance().isLogin }
        viewModel.fetchUserInfo()
        waitFor("user info") { LocalAccountManager.getInstance().readUserInfo() != null }
        return server.state.users.values.first { it.mobile == mobile }
    }

    /** The texts that show on screen below [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
