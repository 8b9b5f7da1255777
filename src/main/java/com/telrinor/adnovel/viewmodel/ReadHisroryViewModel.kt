package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrinor.adnovel.http.RetrofitClient

class ReadHisroryViewModel : PageableViewModel<ReadHisroryViewModel.ReadHisrory>() {
    private val _deleteHistoryLiveData = MutableLiveData<SYHttpCall<String>>()
    val deleteHistoryLiveData: LiveData<SYHttpCall<String>>
        get() = _deleteHistoryLiveData

    override fun fetchPage(page: Int) {
        handlePageableHttp(
            RetrofitClient.apiService.getMyHistory(page)
        ) {
            val page = it.toSYPage()
            // Items come from it.data; this page shadows the page-number parameter.
            val data = it.data.map { historyBook ->
                ReadHisrory(
                    historyBook.id,
                    historyBook.book_id,
                    historyBook.name,
                    historyBook.read_log_chapter_name,
                    historyBook.serial_status,
                    historyBook.pen_name,
                    historyBook.img
                )
            }
            page to data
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

    data class ReadHisrory(
        val id: Long,
        val bookId: Long,
        val title: String,
        val progressChapter: String,
        val status: String,
        val author: String,
        val image: String
    )
}
