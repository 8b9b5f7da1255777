/*
 * Base fragment for a paged list: a subclass supplies a view model and adapter, and this class
 * wires them to an XRecyclerView inside a RecyclerRefreshLayout. The initial fetch,
 * pull-to-refresh and the reload button all request a page, and reaching the list end requests the
 * next one. Two LiveData observers feed the UI. Page-state updates drive the refresh spinner,
 * load-more footer, fail layout, no-more flag and loading animation. Data-set updates refill the
 * adapter and toggle the empty layout.
 */
package com.telrinor.adnovel.global

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.refresh.RecyclerRefreshLayout
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.view.LoadmoreAnimeView
import com.telrinor.adnovel.view.RefreshView
import com.telrinor.adnovel.viewmodel.PageLoadState
import com.telrinor.adnovel.viewmodel.PageableViewModel

abstract class BaseListFragment<VH : RecyclerView.ViewHolder, D> : BaseFragment(), XRecyclerView.LoadingListener, RecyclerRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onViewCreated, so reading recyclerView before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _recyclerView: XRecyclerView
    val recyclerView: XRecyclerView
        get() = _recyclerView

    /**
     * Read once in onViewCreated, so it must be set before the view is created to have effect.
     */
    var fetchPageOnCreated = true

    /**
     * When false, an empty list never reveals emptyLayout.
     */
    var showEmptyLayout = true

    /**
     * Called first in onViewCreated, before either getter below is used, so both objects must
     * exist once it returns.
     */
    abstract fun initViewModelAndAdapter()

    abstract fun getPageableViewModel() : PageableViewModel<D>

    abstract fun getPageableAdapter() : PageableAdapter<VH, D>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baselist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModelAndAdapter()
        _recyclerView = view.findViewById<XRecyclerView>(R.id.recyclerView)
        _recyclerView.run {
            adapter = getPageableAdapter()
            setLoadingListener(this@BaseListFragment)
            // The list's own pull refresh is turned off; refresh comes from the surrounding
            // RecyclerRefreshLayout, which calls onRefresh.
            setPullRefreshEnabled(false)
            val loadMoreAnimeView = LoadmoreAnimeView(activity!!)
            loadMoreAnimeView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The footer animates from the start of a load-more until loadMoreComplete is called;
            // the no-more state leaves it unchanged.
            setFootView(loadMoreAnimeView, object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                    (yourFooterView as? LoadmoreAnimeView)?.startAnime()
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {
                    (yourFooterView as? LoadmoreAnimeView)?.stopAnime()
                }

                override fun onSetNoMore(yourFooterView: View?, noMore: Boolean) {

                }
            })
        }
        requireView().findViewById<RecyclerRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerRefreshLayout>(R.id.refreshLayout).setRefreshView(RefreshView(view.context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Runs before the observers are registered; observe still delivers the latest value once
        // they attach.
        if (fetchPageOnCreated) {
            getPageableViewModel().fetchNextPage(isReset = true)
        }
        getPageableViewModel().pageStateLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // The spinner is cleared on every state not marked as refreshing, including
                // failures.
                if (!it.isInRefresh) {
                    requireView().findViewById<RecyclerRefreshLayout>(R.id.refreshLayout).setRefreshing(false)
                }
                if (!it.isInLoadMore) {
                    _recyclerView.loadMoreComplete()
                }
                if (it.isFail) {
                    view.findViewById<View>(R.id.failLayout)?.visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(R.id.failLayout)?.visibility = View.GONE
                }
                // With currPage 3 of totalPage 3, load-more is disabled; with 2 of 3 it is
                // re-enabled. A state of 0 of 0 also counts as no more.
                if (it.currPage >= it.totalPage) {
                    _recyclerView.setNoMore(true)
                } else {
                    _recyclerView.setNoMore(false)
                }
                // Loading animation only while the first page is being fetched
                if (getPageableAdapter().getDataSet().isEmpty() && it.isInRefresh) {
                    getAnimeView()?.startAnime()
                } else {
                    getAnimeView()?.stopAnime()
                }
                // Subclass hook, called after the base UI has been updated for this state.
                observePageLoadState(it)
            }
        })
        getPageableViewModel().dataSetLiveData.observe(viewLifecycleOwner, Observer {
            // The adapter still receives an empty list, so stale rows are cleared even when
            // emptyLayout stays hidden.
            it?.also { list ->
                if (list.isEmpty() && showEmptyLayout) {
                    requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.GONE
                }
                getPageableAdapter().setDataSet(list)
                // The whole list is redrawn on every emission.
                getPageableAdapter().notifyDataSetChanged()
                onDataSetChanged()
            }
        })
        view.findViewById<View>(R.id.action_reload)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getPageableViewModel().fetchNextPage(true)
            }
        })
    }

    /**
     * Resets paging, so the data set is rebuilt from the first page.
     */
    override fun onRefresh() {
        getPageableViewModel().fetchNextPage(isReset = true)
    }

    /**
     * Appends the page after the current one.
     */
    override fun onLoadMore() {
        getPageableViewModel().fetchNextPage()
    }

    open fun observePageLoadState(pageLoadState: PageLoadState) {

    }

    /**
     * Called after the adapter has been given the new list and notified.
     */
    open fun onDataSetChanged() {

    }

}
