/*
 * Immutable record of one group; every field has a default, so it can be built with no arguments.
 */
package com.telrinor.adnovel.http

data class BookGroupDTO(
    val  totle: Int = 0,
    val content: String = "",
    val id: Long = 0,
    val img: String = "",
    val look_num: Long = 0,
    val title: String = ""
)
