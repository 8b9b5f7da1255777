/*
 * Shows one bookstore channel as a list of book templates under a header of buttons and a banner,
 * loading further pages on scroll and reloading on pull-to-refresh. onViewCreated wires the views,
 * hands the channel type to StoreChannelViewModel and starts the first page and header fetches.
 * Four LiveData streams then drive the screen: paging state, the template list, header buttons and
 * header banner. The refresh and load-more callbacks only ask the view model for data, and the
 * observers apply whatever it publishes.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.refresh.RecyclerRefreshLayout
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.view.LoadmoreAnimeView
import com.telrinor.adnovel.view.RefreshView
import com.telrinor.adnovel.viewmodel.StoreChannelViewModel
import com.telrinor.bookstore.templates.TemplateAdapter
import kotlinx.android.synthetic.main.fragment_store_channel.*

class StoreChannelFragment : BaseFragment(), XRecyclerView.LoadingListener, RecyclerRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * The channel type and display name go into the arguments Bundle; onViewCreated reads them
         * back and requires "type" through a non-null assertion.
         */
        fun newInstance(type: Int, name: String) = StoreChannelFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
                putString("name", name)
            }
        }
    }

    lateinit var viewModel: StoreChannelViewModel

    lateinit var adapter: TemplateAdapter

    // Stays null until the end of onViewCreated; the observers reach it through safe calls, so
    // they leave the header alone while it is null.
    var headerView: StoreChannelHeaderHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store_channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(StoreChannelViewModel::class.java)

        // The channel type reaches the view model before any of the fetches below.
        viewModel.setup(arguments!!.getInt("type"))

        val templateAdapter = TemplateAdapter()
        templateAdapter.channelName = arguments?.getString("name") ?: ""
        // Every book tap posts an analytics event with the channel name, template id, book name
        // and category.
        templateAdapter.onBookClicked = { template, book ->
            UMAnalytics.postEvent(view.context, UMEvent.书城页_点击首页列表页书籍, mapOf(
                Pair("tab", templateAdapter.channelName),
                Pair("shucheng_moban_id", template.id.toString()),
                Pair("bookname", book.name),
                Pair("category", book.cat_name)
            ))
        }

        recyclerView.adapter = templateAdapter
        recyclerView.setLoadingListener(this)
        // Pull-to-refresh is handled by the outer refreshLayout, so the list's own pull gesture is
        // switched off.
        recyclerView.setPullRefreshEnabled(false)

        // The callbacks map the list's footer states onto the animated footer: animate while
        // loading, stop on completion, and show the no-more state when told.
        recyclerView.setFootView(LoadmoreAnimeView(activity!!).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }, object : CustomFooterViewCallBack {
            override fun onSetNoMore(yourFooterView: View?, noMore: Boolean) {
                (yourFooterView as? LoadmoreAnimeView)?.setNoMore(noMore)
            }

            override fun onLoadingMore(yourFooterView: View?) {
                (yourFooterView as? LoadmoreAnimeView)?.startAnime()
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {
                (yourFooterView as? LoadmoreAnimeView)?.stopAnime()
            }
        })

        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setRefreshView(RefreshView(view.context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        // Passing true asks for the first page as a refresh; the observers registered below still
        // receive the result because LiveData replays its latest value.
        viewModel.fetchNextPage(true)

        viewModel.pageStateLiveData.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            // Each spinner is cleared only once the state reports that its matching request is no
            // longer running.
            if (!it.isInRefresh) {
                refreshLayout.setRefreshing(false)
            }

            if (!it.isInLoadMore) {
                recyclerView.loadMoreComplete()
            }

            // Example: with currPage 3 and totalPage 3 the footer switches to no-more; with
            // currPage 2 it allows loading again.
            if (it.currPage >= it.totalPage) {
                recyclerView.setNoMore(true)
            } else {
                recyclerView.setNoMore(false)
            }
        })

        viewModel.dataSetLiveData.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            // An empty list shows the placeholder and hides the header and footer; any non-empty
            // list reverses all three.
            if (it.size == 0) {
                emptyLayout.setVisibility(View.VISIBLE)
                headerView?.itemView?.setVisibility(View.GONE)
                recyclerView.footView.setVisibility(View.GONE)
            } else {
                emptyLayout.setVisibility(View.GONE)
                headerView?.itemView?.setVisibility(View.VISIBLE)
                recyclerView.footView.setVisibility(View.VISIBLE)
            }
            // The whole list is replaced and redrawn on each emission.
            templateAdapter.setDataSet(it)
            templateAdapter.notifyDataSetChanged()
        })

        viewModel.headerButtonLiveData.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            headerView?.bindButton(it)
        })

        viewModel.headerBannerLiveData.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            headerView?.bindBanner(it)
        })

        recyclerView.setNestedScrollingEnabled(true)

        viewModel.fetchHeaderButton()
        viewModel.fetchHeaderBanner()

        // The header is inflated with recyclerView as its parent but not attached, then added as
        // the list's header.
        val headerItemView = LayoutInflater.from(activity).inflate(R.layout.header_storechannel, recyclerView, false)
        headerView = StoreChannelHeaderHolder(headerItemView).also { it.channelName = arguments?.getString("name") ?: "" }
        recyclerView.addHeaderView(headerView!!.itemView)
    }

    // A refresh reloads from the first page and fetches both header parts again, while load-more
    // below asks only for the next page.
    override fun onRefresh() {
        viewModel.fetchNextPage(true)

        viewModel.fetchHeaderButton()
        viewModel.fetchHeaderBanner()
    }

    override fun onLoadMore() {
        viewModel.fetchNextPage()
    }
}
