/*
 * Shows a launch screen that either waits two seconds and opens MainActivity, or, when the account
 * has like tags, requests a full-screen splash ad one second in and shows it in the splash
 * container. Ad error, timeout, a null ad, skip, the ad countdown ending, a 10-second fallback and
 * a return after the screen was stopped all lead to goToMainActivity. mHasLoaded records that the
 * ad request has answered, so the fallback does nothing; mForceGoMain records that the screen was
 * left, so onResume moves on.
 */
package com.telrinor.adnovel

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent

import org.jetbrains.anko.dip

import timber.log.Timber

class SplashActivity : BaseActivity() {

    /**
     * Milliseconds passed to the SDK as the load timeout for loadSplashAd; when it runs out, the
     * listener's onTimeout fires.
     */
    private val AD_TIME_OUT = 2000
    var mForceGoMain: Boolean = false
    var mHasLoaded = false
    /**
     * Assigned in onActivityCreate before the delayed loadSplashAd can run, so it is always set
     * when used there.
     */
    lateinit var mTTAdNative: TTAdNative

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        val likeTags = LocalAccountManager.getInstance().getLikeTags()

        // Null like tags skip the ad. Posting on the content's first child only works because
        // setContentView above has already added that child.
        if (likeTags == null) {
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed(Runnable {
                goToMainActivity()
            }, 2000)
        } else {
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed(Runnable {
                // After 10 s this navigates only if no load callback has fired yet; once an ad is
                // showing, its skip or time-over callbacks navigate instead.
                if (!mHasLoaded) {
                    goToMainActivity()
                }

            }, 10000)
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed({ loadSplashAd() }, 1000)
        }
    }

    override fun onStop() {
        super.onStop()
        // Set whenever the screen is hidden, for example by an ad's landing page, so the next
        // onResume goes straight to the main screen.
        mForceGoMain = true
    }

    override fun onResume() {
        super.onResume()
        if (mForceGoMain) {
            goToMainActivity()
        }
    }

    fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the main
        // screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent)
        finish()
    }

    fun loadSplashAd() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // The ad image fills the screen minus 169 dp; at density 3 on 1080x1920 that is 1080 by
        // 1920 - 507 = 1413 pixels.
        val adSlot = AdSlot.Builder().setCodeId("827007024").setSupportDeepLink(true).setImageAcceptedSize(displayMetrics.widthPixels, displayMetrics.heightPixels - dip(169)).build()
        mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                Timber.e("splashlog:${message}")
                mHasLoaded = true
                goToMainActivity()
            }

            override fun onTimeout() {
                mHasLoaded = true
                goToMainActivity()
            }

            override fun onSplashAdLoad(splashAd: TTSplashAd?) {
                mHasLoaded = true
                if (splashAd == null) {
                    Timber.e("splashlog:onSplashAdLoad with null ad")
                    goToMainActivity()
                    return
                }
                val splashView = splashAd.splashView
                findViewById<FrameLayout>(R.id.splashContainer).run {
                    // Clears the container so only this ad's view is shown.
                    removeAllViews()
                    addView(splashView)
                }
                splashAd.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        UMAnalytics.postEvent(this@SplashActivity, UMEvent.开屏广告页_点击广告)
                    }

                    override fun onAdShow(view: View, type: Int) {
                        UMAnalytics.postEvent(this@SplashActivity, UMEvent.显示开屏广告页)
                    }

                    // Skip is reported to analytics before navigating; a countdown ending below
                    // navigates without an event.
                    override fun onAdSkip() {
                        UMAnalytics.postEvent(this@SplashActivity, UMEvent.开屏广告页_点击跳过)
                        goToMainActivity()
                    }

                    override fun onAdTimeOver() {
                        goToMainActivity()
                    }
                })
            }

        }, AD_TIME_OUT)
    }
}
