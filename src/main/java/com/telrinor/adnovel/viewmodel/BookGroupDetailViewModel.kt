/*
 * Loads the books of one group page by page: setup stores the group id, and each fetchPage call
 * requests that group's page and maps every returned book into a flat BookGroupItem.
 */
package com.telrinor.adnovel.viewmodel

import com.telrinor.adnovel.http.RetrofitClient

class BookGroupDetailViewModel : PageableViewModel<BookGroupDetailViewModel.BookGroupItem>() {

    data class BookGroupItem(
        val bookId: Long,
        val bookName: String,
        val bookCover: String,
        val stateName: String,
        val catName: String,
        val author: String,
        val desc: String,
    )

    var groupId = 0L
        private set

    fun setup(groupId: Long) {
        this.groupId = groupId
    }

    /**
     * Reads groupId when called, so setup should run before the first page is fetched; until then
     * requests use 0.
     */
    override fun fetchPage(page: Int) {
        handlePageableHttp(RetrofitClient.apiService.getBookGroupDetailList(groupId, page)) { sy ->
            val syPage = sy.toSYPage()
            // Hands both the converted page and its mapped items back to handlePageableHttp.
            syPage to syPage.data.map { book ->
                BookGroupItem(
                    bookId = book.id,
                    bookName = book.name,
                    bookCover = book.img,
                    stateName = book.serial_status,
                    catName = book.cat_name,
                    author = book.pen_name,
                    desc = book.desc,
                )
            }
        }
    }

}
