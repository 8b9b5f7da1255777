/*
 * Pairs one page of items with its pagination info.
 */
package com.telrinor.adnovel.http

data class SYPage<T>(
    val pagination: Pagination,
    val data: List<T>
)
