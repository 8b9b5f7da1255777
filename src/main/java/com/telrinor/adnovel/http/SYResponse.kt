/*
 * Generic API envelope with payload, message, codes and optional pagination.
 */
package com.telrinor.adnovel.http

data class SYResponse<T>(
    val code: Int,
    val data: T,
    val message: String,
    val status_code: Int,
    val pagination: Pagination?
)
