package com.telrinor.adnovel.http

/**
 * 书架
 */
data class ShelfBookDTO(
    val book_id: Long = 0,
    val img: String = "",
    val last_chapter_name: String?,
    val name: String = "",
    val pen_name: String = "",
    val serial_status: String = "",
    val update_state: Int = 0,
    val read_log_chapter_id: Long?,
    val read_log_chapter_name: String?,
)
