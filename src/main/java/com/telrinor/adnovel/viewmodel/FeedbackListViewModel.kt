/*
 * Loads feedback page by page: each requested page is converted with toSYPage and paired with its
 * item list for handlePageableHttp.
 */
package com.telrinor.adnovel.viewmodel

import com.telrinor.adnovel.http.FeedbackDTO
import com.telrinor.adnovel.http.RetrofitClient

class FeedbackListViewModel : PageableViewModel<FeedbackDTO>() {
    override fun fetchPage(page: Int) {
        handlePageableHttp(
            RetrofitClient.apiService.getFeedbacks(
                page
            )
        ) {
            val feedBackListResponse = it.toSYPage()
            feedBackListResponse to feedBackListResponse.data
        }
    }
}
