/*
 * Loads the user's orders page by page: each requested page is converted with toSYPage and paired
 * with its items for handlePageableHttp.
 */
package com.telrinor.adnovel.viewmodel

import com.telrinor.adnovel.http.OrderDTO
import com.telrinor.adnovel.http.RetrofitClient

class MyOrderListViewModel : PageableViewModel<OrderDTO>() {
    override fun fetchPage(page: Int) {
        handlePageableHttp(
            RetrofitClient.apiService.getMyOrderList(
                page
            )
        ) {
            val orderListResponse = it.toSYPage()
            orderListResponse to orderListResponse.data
        }
    }
}
