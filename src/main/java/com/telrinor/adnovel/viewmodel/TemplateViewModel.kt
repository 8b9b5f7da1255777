package com.telrinor.adnovel.viewmodel

import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.TemplateDTO

/**
 * The pages of one second-level template list (二级页).
 */
class TemplateViewModel : PageableViewModel<TemplateDTO>() {

    /**
     * The template list's id; set before the first fetch.
     */
    var id: Long = 0

    override fun fetchPage(page: Int) {
        handlePageableHttp(RetrofitClient.apiService.getSecondTemplate(id, page)) {
            val sypage = it.toSYPage()
            sypage to sypage.data
        }
    }
}
