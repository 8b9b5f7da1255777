/*
 * Chapter entry with id, name and sort, all required.
 */
package com.telrinor.adnovel.http

data class ChapterItemDTO(
    val id: Long,
    val name: String,
    val sort: Int
)
