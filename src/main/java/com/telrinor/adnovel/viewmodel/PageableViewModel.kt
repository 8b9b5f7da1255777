/*
 * Keeps a paged list and its load state for observers. fetchNextPage refuses to start while
 * another load runs, marks it as a refresh or a load-more, and passes the page number to the
 * subclass's fetchPage, which calls handlePageableHttp with its request. On success, counters come
 * from the response pagination, the list is cleared when the server reports page 1, the mapped
 * items are appended, and both LiveData values are republished. On failure only the busy flags
 * clear and isFail is set. The same pageState and dataSet objects are posted each time.
 */
package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrinor.adnovel.http.SYPage
import com.telrinor.adnovel.http.SYResponse
import io.reactivex.Observable

abstract class PageableViewModel<T> : BaseViewModel() {
    protected val pageState = PageLoadState()
    protected val _pageStateLiveData = MutableLiveData<PageLoadState>()
    protected val dataSet: MutableList<T> = mutableListOf()
    protected val _dataSetLiveData = MutableLiveData<List<T>>()
    val pageStateLiveData: LiveData<PageLoadState>
        get() = _pageStateLiveData
    val dataSetLiveData: LiveData<List<T>>
        get() = _dataSetLiveData

    init {
        _dataSetLiveData.value = dataSet
        _pageStateLiveData.value = pageState
    }

    fun fetchNextPage(isReset: Boolean = false) {
        // Returns silently while any load is running, so a reset requested during a load-more is
        // dropped rather than queued.
        if (pageState.isInLoadMore || pageState.isInRefresh) {
            return
        }
        val nextPage: Int
        if (isReset) {
            pageState.currPage = 1
            pageState.isInRefresh = true
            pageState.isFail = false
            nextPage = 1
        } else {
            pageState.isInLoadMore = true
            pageState.isFail = false
            nextPage = pageState.currPage + 1
        }
        _pageStateLiveData.value = pageState
        fetchPage(nextPage)
    }

    abstract fun fetchPage(page: Int)

    fun <D> handlePageableHttp(
        observable: Observable<SYResponse<D>>,
        onSuccess: (SYResponse<D>) -> Pair<SYPage<*>, Collection<T>>
    ) {
        handleHttp(observable = observable, onFail = { _, _ ->
            pageState.isInLoadMore = false
            pageState.isInRefresh = false
            pageState.isFail = true
            _pageStateLiveData.value = pageState
        }) {
            val pair = onSuccess(it)
            pageState.isInLoadMore = false
            pageState.isInRefresh = false
            pageState.isFail = false
            // An empty page leaves currPage unchanged, so the next load-more asks for the same
            // number again: with currPage 3 and page 4 empty, the next request is for page 4.
            if (pair.second.isNotEmpty()) {
                pageState.currPage = pair.first.pagination.current_page
            }
            pageState.totalCount = pair.first.pagination.total
            pageState.totalPage = pair.first.pagination.total_pages
            _pageStateLiveData.value = pageState
            // Whether the list is cleared depends on the server's current_page, not on isReset.
            if (pair.first.pagination.current_page == 1) {
                dataSet.clear()
            }
            dataSet.addAll(pair.second)
            _dataSetLiveData.value = dataSet
        }
    }
}

fun <T> SYResponse<List<T>>.toSYPage(): SYPage<T> {
    // A response without pagination throws instead of producing a page.
    val page = this.pagination ?: throw NullPointerException()
    val data = this.data
    return SYPage(page, data)
}
