/*
 * Paging state made of current_page, total and total_pages, all required Ints.
 */
package com.telrinor.adnovel.http

data class Pagination(
    val current_page: Int,
    val total: Int,
    val total_pages: Int
)
