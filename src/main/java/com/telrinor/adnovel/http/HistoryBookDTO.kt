/*
 * One reading-history record with the book, its pen name and the last chapter read; every field
 * has a default.
 */
package com.telrinor.adnovel.http

data class HistoryBookDTO(
    val book_id: Long=0,
    val serial_status: String="",//连载状态
    val read_log_chapter_id: Long=0,
    val read_log_chapter_name: String="",
    val id: Long=0,
    val img: String="",
    val name: String="",
    val pen_name: String=""
)
