package com.telrinor.adnovel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.telrinor.adnovel.bookstore.MainStoreFragment
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.GlobalInfos
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.usercenter.MainUserCenterFragment
import com.telrinor.adnovel.usercenter.TagSelectActivity
import com.telrinor.adnovel.view.AgreementDialog
import com.telrinor.adnovel.view.CustomViewPager
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import com.telrinor.bookshelf.MainShelfFragment
import org.jetbrains.anko.startActivity

/**
 * The main screen: 书架 (0), 书城 (1) and 我的 (2) as pages of a pager that can't be swiped, switched
 * from the bottom bar.
 */
class MainActivity : BaseActivity() {

    companion object {
        private const val EXTRA_INDEX = "index"

        /**
         * Brings the main screen back to the top of the task, closing the screens above it, and
         * shows the tab at index (0 书架, 1 书城, 2 我的).
         */
        fun returnToMain(context: Context, index: Int = 0) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_INDEX, index)
            context.startActivity(intent)
        }
    }

    lateinit var viewPager: CustomViewPager
    lateinit var tabTexts: Array<TextView>

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Before the tab pages exist, because their status bar spacers read GlobalInfos.
        saveStatusBarHeight()

        viewPager = findViewById(R.id.mainViewPager)
        // FragmentPagerAdapter sets each page's user-visible hint, which drives
        // BaseFragment.onDisplay/onHide. All three pages stay alive.
        viewPager.adapter = FragmentPagerAdapter(supportFragmentManager)
        viewPager.offscreenPageLimit = 2

        tabTexts = arrayOf(
            findViewById(R.id.shelfTab),
            findViewById(R.id.storeTab),
            findViewById(R.id.userCenterTab)
        )
        tabTexts.forEachIndexed { index, textView ->
            textView.setOnClickListener { selectTab(index) }
        }
        selectTab(intent.getIntExtra(EXTRA_INDEX, 0))

        // The launch steps run once per launch, not again when the screen is recreated.
        val isLaunch = savedInstanceState == null
        if (hasAgreed()) {
            if (isLaunch) openStartScreen()
        } else {
            showAgreement()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            selectTab(intent.getIntExtra(EXTRA_INDEX, 0))
        }
    }

    /**
     * Back leaves the app: StartActivity, started alone in a fresh task, removes the task.
     */
    override fun onBackPressed() {
        exitApp()
    }

    fun selectTab(index: Int) {
        val tab = index.coerceIn(0, tabTexts.size - 1)
        viewPager.setCurrentItem(tab, false)
        tabTexts.forEachIndexed { i, textView ->
            textView.isSelected = i == tab
            textView.setTextColor(if (i == tab) getColorRes(R.color.colorAccent) else 0xff666666.toInt())
        }
    }

    /**
     * The red dot on the 我的 tab: a new version or an unread feedback reply.
     */
    fun isShowUserCenterDot(show: Boolean) {
        findViewById<View>(R.id.userCenterDot).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun saveStatusBarHeight() {
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            val height = resources.getDimensionPixelSize(resId)
            GlobalInfos.statusBarHeight = height
            LocalAccountManager.getInstance().saveStatusBarHeight(height)
        }
    }

    private fun hasAgreed(): Boolean =
        getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("agreed", false)

    /**
     * First run: the user agreement and privacy policy must be accepted; closing the dialog
     * leaves the app.
     */
    private fun showAgreement() {
        AgreementDialog.create(this, onAgree = {
            getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
            openStartScreen()
        }, onClose = {
            exitApp()
        }).show()
    }

    /**
     * Without a saved reading preference the user chooses one first. Otherwise the book that was
     * still open when the app last closed is reopened, if the reader setting asks for it.
     */
    private fun openStartScreen() {
        if (LocalAccountManager.getInstance().getLikeTags() == null) {
            startActivity<TagSelectActivity>()
            return
        }
        val settingViewModel = ViewModelProviders.of(this)[ReaderSettingViewModel::class.java]
        val lastBook = settingViewModel.getLastBook()
        if (settingViewModel.getOpenLastBook() && lastBook != 0L) {
            BookReaderActivity.start(this, lastBook)
        }
    }

    private fun exitApp() {
        val intent = Intent(this, StartActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("exit", true)
        startActivity(intent)
    }

    class FragmentPagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> MainShelfFragment()
            1 -> MainStoreFragment()
            else -> MainUserCenterFragment()
        }

        override fun getCount(): Int = 3
    }
}
