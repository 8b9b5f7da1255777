/*
 * Entry activity: when launched with the boolean extra "exit" set, it removes the app's task after
 * one second; otherwise it opens SplashActivity at once and finishes itself.
 */
package com.telrinor.adnovel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_start)
        //判断是不是退出操作

        if (intent.getBooleanExtra("exit", false)) {
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed({
                // Finishes this activity and removes the whole task from recents.
                finishAndRemoveTask()
            }, 1000)
        } else {
            startApp()
        }
    }

    fun startApp() {
        val intent = Intent(this, SplashActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity at the top of the stack
        // instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }
}
