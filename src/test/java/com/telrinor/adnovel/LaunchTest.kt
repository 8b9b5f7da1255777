/*
 * Checks the launch path from StartActivity through SplashActivity to MainActivity, with and
 * without a splash ad. The first test follows each started intent by hand. The second replaces the
 * splash's ad loader with a stub whose splash load at once reports a null ad.
 */
package com.telrinor.adnovel

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.telrinor.adnovel.global.LocalAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun launcherGoesThroughSplashToTheMainScreen() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)
        val start = launch<StartActivity>(launch)
        val splashIntent = nextStarted(start)!!
        assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
        val splash = launch<SplashActivity>(splashIntent)
        // No reading preference yet: the main screen follows after 2 s without an ad.
        assertTrue(LocalAccountManager.getInstance().getLikeTags() == null)
        // Waiting 2.5 s passes the 2 s delay noted above.
        settle(2500)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun aSplashAdLoadedWithoutAnAdStillOpensTheMainScreen() {
        // A saved liked tag moves the splash off the no-preference path and onto the ad path.
        LocalAccountManager.getInstance().saveLikeTags(listOf("1"))
        val splash = launch<SplashActivity>()
        // The stub is installed right after launch, and only loadSplashAd answers, passing a null
        // ad. The main screen is still expected within 1.5 s.
        splash.mTTAdNative = object : TTAdNative {
            override fun loadFeedAd(adSlot: AdSlot, listener: TTAdNative.FeedAdListener) = Unit
            override fun loadBannerExpressAd(adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener) = Unit
            override fun loadRewardVideoAd(adSlot: AdSlot, listener: TTAdNative.RewardVideoAdListener) = Unit
            override fun loadSplashAd(adSlot: AdSlot, listener: TTAdNative.SplashAdListener, timeout: Int) = listener.onSplashAdLoad(null)
        }
        settle(1500)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }
}
