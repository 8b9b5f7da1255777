/*
 * Shelf book record; only pen_name is nullable, and desc and cat_name lack defaults.
 */
package com.telrinor.adnovel.http

data class DefShelfBookDTO(
    val book_id: Long=0,
    val img: String="",
    val pen_name: String?,
    val name: String="",
    val desc: String,
    val cat_name: String,
    val serial_status: String=""
)
