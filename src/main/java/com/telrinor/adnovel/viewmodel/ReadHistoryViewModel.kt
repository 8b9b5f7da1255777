/*
 * Pages through the user's reading history with handlePageableHttp, turning each returned record
 * into a ReadHistory row, and deletes entries, posting that call's state on deleteHistoryLiveData
 * before reloading the list from page 1.
 */
package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrinor.adnovel.http.RetrofitClient

class ReadHistoryViewModel : PageableViewModel<ReadHistoryViewModel.ReadHistory>() {
    /**
     * Kept private so that only deleteHistory feeds it; observers see it through the read-only
     * property below.
     */
    private val _deleteHistoryLiveData = MutableLiveData<SYHttpCall<String>>()
    val deleteHistoryLiveData: LiveData<SYHttpCall<String>>
        get() = _deleteHistoryLiveData

    override fun fetchPage(page: Int) {
        handlePageableHttp(
            RetrofitClient.apiService.getMyHistory(page)
        ) {
            val syPage = it.toSYPage()
            // The arguments are positional, so their order must follow ReadHistory's parameters;
            // several are Strings, so a swap would still compile.
            val data = it.data.map { historyBook ->
                ReadHistory(
                    historyBook.id,
                    historyBook.book_id,
                    historyBook.name,
                    historyBook.read_log_chapter_name,
                    historyBook.serial_status,
                    historyBook.pen_name,
                    historyBook.img
                )
            }
            // The base class gets the response's paging info paired with the mapped rows.
            syPage to data
        }
    }

    fun deleteHistory(historyIds: List<Long>, delAll: Boolean = false) {
        // Ids go as one comma-joined string, e.g. [3, 7] becomes "3,7"; delAll also sends the flag
        // "all".
        handleHttp(
            _deleteHistoryLiveData,
            RetrofitClient.apiService.deleteReadHistory(historyIds.joinToString(","), if (delAll) "all" else "")
        ) {
            // Reloads from page 1 after deleting; if a load is already running, fetchNextPage
            // skips the reload.
            fetchNextPage(true)
        }
    }

    data class ReadHistory(
        val id: Long,
        val bookId: Long,
        val title: String,
        val progressChapter: String,
        val status: String,
        val author: String,
        val image: String
    )
}
