package com.telrinor.adnovel

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start on Robolectric, its host here (`mvn test -Pstart`); not a test, it asserts
 * nothing. It starts the backend stand-in, points the app at it and launches the manifest's
 * launcher activity as Android would, then follows every screen that starts the next one. For each
 * screen it prints the activity's name and the texts that show, and saves a PNG under
 * target/start/. On the main screen it also opens each tab in turn.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val server = BackendServer.start()
        System.setProperty("adnovel.api.base", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var shots = 0
        while (intent != null && shots < 8) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle(3000)
            if (activity is MainActivity) {
                for (tab in arrayOf(R.id.shelfTab, R.id.storeTab, R.id.userCenterTab)) {
                    activity.findViewById<View>(tab).performClick()
                    settle(3000)
                    show(activity, "${++shots}-${type.simpleName}-${activity.resources.getResourceEntryName(tab)}")
                }
            } else {
                show(activity, "${++shots}-${type.simpleName}")
            }
            intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
        server.stop()
    }

    /** Runs the main thread for the given time while the background calls answer. */
    private fun settle(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat((millis / 100).toInt()) {
            Thread.sleep(50)
            looper.idleFor(Duration.ofMillis(100))
        }
    }

    private fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.name}")
        val root = activity.window.decorView
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screen saved to $file)")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
