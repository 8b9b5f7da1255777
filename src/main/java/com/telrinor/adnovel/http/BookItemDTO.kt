/*
 * Immutable summary of one book; all eight fields have defaults, so any of them may be omitted
 * when constructing it.
 */
package com.telrinor.adnovel.http

data class BookItemDTO(
    val cat_name: String = "",
    val desc: String = "",
    val id: Long = 0,
    val img: String = "",
    val name: String = "",
    val pen_name: String = "",
    val serial_status: String = "",
    val view_count: Int = 0
)
