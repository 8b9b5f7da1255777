/*
 * Holds one page's layout and line index ranges, plus a flag for showing a video button.
 */
package com.telrinor.adnovel.bookstore.reader

import java.io.Serializable

data class PageData(
    val layoutRangeStart: Int,
    val layoutRangeEnd: Int,
    var showVideoButton: Boolean = false,
    val lineRangeStart : Int,
    val lineRangeEnd : Int
) : Serializable
