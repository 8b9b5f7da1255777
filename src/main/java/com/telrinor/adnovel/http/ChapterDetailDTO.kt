/*
 * Chapter text record; every field defaults to empty or zero.
 */
package com.telrinor.adnovel.http

data class ChapterDetailDTO(
    val author_word: String="",
    val content: String="",
    val id: Long=0,
    val name: String="",
    val sort: Int=0
) {
    /**
     * Both page ids are required.
     */
    data class Page(
        val prev: Long,
        val next: Long
    )
}
