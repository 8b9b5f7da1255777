/*
 * Mutable paging flags and counters; pages start at 1 and totals default to Int.MAX_VALUE.
 */
package com.telrinor.adnovel.viewmodel

data class PageLoadState(
    var isInLoadMore: Boolean = false,
    var isInRefresh: Boolean = false,
    var isFail: Boolean = false,
    var currPage: Int = 1,
    var totalCount: Int = Int.MAX_VALUE,
    var totalPage: Int = Int.MAX_VALUE,
)
