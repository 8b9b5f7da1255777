/*
 * Loads a ranked book list page by page. setup stores the ranking type and sex codes that every
 * later fetchPage call reads. Each fetch requests filtered books for that page and maps every
 * returned book into the flat RankBook rows shown to observers.
 */
package com.telrinor.adnovel.viewmodel

import com.telrinor.adnovel.http.RetrofitClient

class RankBookListViewModel : PageableViewModel<RankBookListViewModel.RankBook>() {
    /**
     * Both codes default to "1" when setup is never called.
     */
    private var type = "1"
    private var sex = "1"

    data class RankBook(
            val bookId: Long,
            val bookName: String,
            val bookCover: String,
            val stateName: String,
            val catName: String,
            val author: String,
            val desc: String
    )

    fun setup(type: String, sex: String) {
        this.type = type
        this.sex = sex
    }

    override fun fetchPage(page: Int) {
        // A sex of "1" is sent as "boy", and any other value becomes "girl".
        handlePageableHttp(
                RetrofitClient.apiService.filterBooks(
                        null,
                        null,
                        if (sex == "1") "boy" else "girl",
                        null,
                        type,
                        page
                )
        ) {
            val syPage = it.toSYPage()
            val data = syPage.data.map { book ->
                RankBook(
                        book.id,
                        book.name,
                        book.img,
                        book.serial_status,
                        book.cat_name,
                        book.pen_name,
                        book.desc
                )
            }
            // The SYPage supplies the pagination used for page bookkeeping, and the mapped list is
            // what gets appended.
            syPage to data
        }
    }
}
