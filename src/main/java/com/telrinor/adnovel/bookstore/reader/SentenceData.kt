/*
 * Holds one sentence's id, character range, starting line and text.
 */
package com.telrinor.adnovel.bookstore.reader

import kotlin.ranges.IntRange

data class SentenceData(val sId:String,val stringRange:IntRange,val startLine:Int,val text:String) {
}
