/*
 * Covers MainActivity's first-run agreement dialog, leaving the app through StartActivity,
 * bottom-tab switching, returnToMain and the store's channel tabs. The start-up path depends on
 * the "agreed" flag in the "main" preferences and on the saved like tags. agreedWithTags sets
 * both, so tests that run past the first launch see no dialog and no redirect.
 */
package com.telrinor.adnovel

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.telrinor.adnovel.bookstore.BookFilterActivity
import com.telrinor.adnovel.bookstore.MainStoreFragment
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UserAction
import com.telrinor.adnovel.usercenter.TagSelectActivity
import com.telrinor.adnovel.view.SYTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MainScreenTest : AppTest() {

    private fun agreedWithTags() {
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
        LocalAccountManager.getInstance().saveLikeTags(listOf("1"))
    }

    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.mainViewPager)

    @Test
    fun firstRunAgreementLeadsToTagSelect() {
        val main = launch<MainActivity>()
        // Without the agreed flag, launch shows the agreement dialog. Confirming it saves the flag
        // and opens tag selection.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.done).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(TagSelectActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("agreed", false))
    }

    @Test
    fun closingTheAgreementLeavesTheApp() {
        val main = launch<MainActivity>()
        // Closing the dialog leaves the flag unset and starts StartActivity with exit set to true.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        val exit = nextStarted(main)!!
        assertEquals(StartActivity::class.java.name, exit.component!!.className)
        assertTrue(exit.getBooleanExtra("exit", false))
        assertFalse(app.getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("agreed", false))
    }

    @Test
    fun bottomBarSwitchesTabsAndReturnToMainOpensTheStore() {
        agreedWithTags()
        // Built with a controller so newIntent can later be delivered to this same instance.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        settle(300)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(nextStarted(main))
        assertEquals(0, main.pager().currentItem)
        // Pager indexes are shelf 0, store 1 and user center 2.
        main.findViewById<View>(R.id.userCenterTab).performClick()
        assertEquals(2, main.pager().currentItem)
        main.findViewById<View>(R.id.storeTab).performClick()
        assertEquals(1, main.pager().currentItem)
        main.findViewById<View>(R.id.shelfTab).performClick()
        assertEquals(0, main.pager().currentItem)
        assertTrue(main.findViewById<View>(R.id.shelfTab).isSelected)

        // returnToMain starts MainActivity for tab 1. Feeding that intent back through newIntent
        // moves the existing pager to the store and selects its tab.
        MainActivity.returnToMain(main, 1)
        val back = nextStarted(main)!!
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        controller.newIntent(back)
        assertEquals(1, main.pager().currentItem)
        assertTrue(main.findViewById<View>(R.id.storeTab).isSelected)
    }

    @Test
    fun backLeavesThroughStartActivity() {
        agreedWithTags()
        val main = launch<MainActivity>()
        // Back is routed through StartActivity with exit set. That StartActivity finishes within
        // 1.2 s and starts nothing else.
        main.onBackPressed()
        val exit = nextStarted(main)!!
        assertTrue(exit.getBooleanExtra("exit", false))
        val start = launch<StartActivity>(exit)
        settle(1200)
        assertTrue(start.isFinishing)
        assertNull(nextStarted(start))
    }

    @Test
    fun storeShowsFourChannelsFromTheSavedSex() {
        agreedWithTags()
        // Saved sex 2 opens the store on channel index 1 once the four tabs load. Saving sex 1 and
        // publishing SexChanged moves the pager to index 0.
        LocalAccountManager.getInstance().saveLocalSex(2)
        val main = launch<MainActivity>()
        main.findViewById<View>(R.id.storeTab).performClick()
        val store = main.supportFragmentManager.fragments.filterIsInstance<MainStoreFragment>().single().requireView()
        val tabs = store.findViewById<SYTabLayout>(R.id.sytabLayout)
        val pager = store.findViewById<ViewPager>(R.id.viewPager)
        waitFor("store tabs") { tabs.tabCount == 4 && pager.currentItem == 1 }
        assertEquals(listOf("男频", "女频", "完本", "排行"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(1, tabs.selectedTabPosition)

        LocalAccountManager.getInstance().saveLocalSex(1)
        EventManager.userActionPublishSubject.onNext(UserAction.SexChanged)
        waitFor("男频 tab") { pager.currentItem == 0 }

        store.findViewById<View>(R.id.filterButton).performClick()
        assertEquals(BookFilterActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }
}
