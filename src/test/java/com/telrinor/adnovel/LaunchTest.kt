package com.telrinor.adnovel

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
        settle(2500)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }
}
