/*
 * Holds one book's details and its latest chapter as an immutable value, with equality and copy
 * provided by the data class.
 */
package com.telrinor.adnovel.http

import java.util.Date

/**
 * Fields without defaults, including the three Int values, must be passed; only
 * last_chapter_created_at accepts null.
 */
data class BookDetailDTO(
    val last_chapter_name: String,
    val last_chapter_id: Long,
    val desc: String = "",
    val id: Long = 0,
    val img: String = "",
    val last_chapter_created_at: Date?,
    val pen_name: String = "",
    val cat_name: String = "",
    val name: String = "",
    val serial_status: String = "",
    val view_count: Int = 0,
    val word_count: Int = 0,
    val is_shelfbook: Int,
    val ad_pagination_set: Int,
    val is_show: Int,

    )
