/*
 * Runs the bookstore screen: a search bar and a filter button that each open another activity
 * after posting an analytics event, plus a four-page pager with a tab strip. The pager's adapter
 * is created on the first onDisplay, which also shows the tab strip and moves the pager to the
 * page for the locally stored sex. A subscription to user actions repeats that move whenever the
 * sex changes. Every onDisplay then posts a display event with the current page's title.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.GlobalInfos
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.UserAction
import kotlinx.android.synthetic.main.fragment_main_store.view.*
import org.jetbrains.anko.startActivity

class MainStoreFragment : BaseFragment() {

    lateinit var tabTexts :Array<TextView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_main_store, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The event is posted only when the host is a BaseActivity, but the search screen opens
        // either way.
        requireView().searchLayout.setOnClickListener {
            (activity as? BaseActivity)?.let { UMAnalytics.postEvent(it, UMEvent.书城页_点击搜索) }
            context?.startActivity<SearchActivity>(BaseActivity.entrancePair("书城"))
        }
        // Sets this view's height to the stored status bar height so the content below clears the
        // bar.
        requireView().statusBar.run { layoutParams.height = GlobalInfos.statusBarHeight }
        requireView().filterButton.setOnClickListener {
            (activity as? BaseActivity)?.let { UMAnalytics.postEvent(it, UMEvent.书城页_点击分类) }
            activity?.startActivity<BookFilterActivity>()
        }

        // Only SexChanged triggers a page switch, and every other action is ignored; the
        // subscription is held in disposables.
        disposables.add(EventManager.userActionPublishSubject.subscribe {
            when(it){
                UserAction.SexChanged -> goCurrSexChannel()
                else -> {}
            }
        })

        // The tab layout stays hidden until the pager gets its adapter in onDisplay
        requireView().sytabLayout.visibility = View.GONE
    }

    /**
     * A stored sex of 1 selects page 0, and any other value selects page 1. Posting to the pager
     * defers the change until the pager has processed a newly set adapter.
     */
    fun goCurrSexChannel(){
        val sex = LocalAccountManager.instance.readLocalSex()
        val index = if(sex == 1) 0 else 1 // 设置下方对应的tab
        requireView().viewPager.post {requireView().viewPager.run { currentItem = index}}
    }

    override fun onDisplay() {
        super.onDisplay()
        // A null adapter marks the first display, so this setup runs once and later displays keep
        // the page the user chose.
        if(requireView().viewPager.adapter == null){
            requireView().viewPager.adapter = FragmentPagerAdapter(childFragmentManager)
            // A limit of 5 exceeds the four pages, so every page stays attached once it is
            // created.
            requireView().viewPager.offscreenPageLimit = 5
            requireView().sytabLayout.visibility = View.VISIBLE
            requireView().sytabLayout.setupViewPager(requireView().viewPager)

            goCurrSexChannel()
        }

        requireView().viewPager.adapter?.let {
            val name = it.getPageTitle(requireView().viewPager.currentItem)
            name?.let {
                (activity as? BaseActivity)?.let { baseActivity ->
                    UMAnalytics.postEvent(baseActivity, UMEvent.书城页_显示书城页, mapOf("tab" to name))
                }
            }
        }
    }

    /**
     * Titles must stay in step with getItem by position. For example, position 3 pairs
     * StoreRankFragment with its title, and both must match getCount.
     */
    class FragmentPagerAdapter(fm: FragmentManager)
        : androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> StoreChannelFragment.newInstance(17, "男频")
            1 -> StoreChannelFragment.newInstance(18, "女频")
            2 -> StoreChannelFragment.newInstance(19, "完本")
            3 -> StoreRankFragment()
            else -> Fragment()
        }

        override fun getPageTitle(position: Int) : CharSequence = when(position) {
            0 -> "男频"
            1 -> "女频"
            2 -> "完本"
            3 -> "排行"
            else -> ""
        }

        override fun getCount(): Int = 4
    }
}
