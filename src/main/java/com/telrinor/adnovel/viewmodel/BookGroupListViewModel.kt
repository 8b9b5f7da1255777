/*
 * Loads book groups of one type page by page: setup stores the type, and each fetchPage call
 * requests that type's page and maps each group into a BookGroup.
 */
package com.telrinor.adnovel.viewmodel

import com.telrinor.adnovel.http.RetrofitClient

class BookGroupListViewModel : PageableViewModel<BookGroupListViewModel.BookGroup>() {

    data class BookGroup(
        val groupId: Long,
        val name: String,
        val cover: String,
        val bookCount: Int,
        val viewCount: Long,
        val desc: String,
    )

    /**
     * Starts at 0 and is sent with every page request until setup replaces it.
     */
    private var type: Int = 0

    fun setup(type: Int) {
        this.type = type
    }

    override fun fetchPage(page: Int) {
        handlePageableHttp(RetrofitClient.apiService.getBookGroups(type, page)) { sy ->
            val syPage = sy.toSYPage()
            // bookCount is read from totle and viewCount from look_num; the items keep the
            // server's order.
            syPage to syPage.data.map { group ->
                BookGroup(
                    groupId = group.id,
                    name = group.title,
                    cover = group.img,
                    bookCount = group.totle,
                    viewCount = group.look_num,
                    desc = group.content,
                )
            }
        }
    }

}
