/*
 * Runs a keyword book search as a paged list and, once a search reports zero total results, pages
 * through the unfiltered book listing instead. search stores the word, empties the inherited list,
 * clears the empty flag and asks for the next page. fetchPage then picks the endpoint from that
 * flag. The flag is set with postValue inside the response handler, so it only steers fetches made
 * after it has been delivered.
 */
package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrinor.adnovel.http.BookItemDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.SYPage

class SearchViewModel: PageableViewModel<BookItemDTO>() {
    /**
     * True once the current keyword's search came back with a total of zero; observers can use it
     * to show a no-results state above the fallback list.
     */
    private val _isEmptyLiveData : MutableLiveData<Boolean> = MutableLiveData()
    val isEmptyLiveData : LiveData<Boolean> = _isEmptyLiveData

    init {
        _isEmptyLiveData.value = false
    }

    private val _searchWordLiveData : MutableLiveData<String> = MutableLiveData()
    val searchWordLiveData : LiveData<String> = _searchWordLiveData
    private var keyWord : String = ""

    fun search(word: String) {
        _searchWordLiveData.value = word
        keyWord = word
        dataSet.clear()
        _dataSetLiveData.value = dataSet
        // Clearing the flag is what sends a new search back to the keyword endpoint, even when the
        // previous word had no results.
        _isEmptyLiveData.value = false
        fetchNextPage(true)
    }

    override fun fetchPage(page: Int) {
        // When the search had no results, page through the unfiltered book list instead
        if (isEmptyLiveData.value == true) {
            handlePageableHttp(RetrofitClient.apiService.filterBooks(page = page)) {
                val sypage = it.toSYPage()
                Pair(sypage, sypage.data)
            }
        } else {
            handlePageableHttp(RetrofitClient.apiService.search(page, keyWord)) {
                val sypage = it.toSYPage()
                // For example, a word with total 0 sets the flag, so the next fetchPage call goes
                // to filterBooks with that page number instead of search.
                if (sypage.pagination.total == 0) {
                    _isEmptyLiveData.postValue(true)
                } else {
                    _isEmptyLiveData.postValue(false)
                }
                Pair(
                    sypage,
                    sypage.data
                )
            }
        }


    }
}
