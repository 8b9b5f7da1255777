/*
 * One bookshelf entry per book; findShelf orders by lastReadDate descending, so that field sets
 * the shelf order.
 */
package com.telrinor.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class ShelfBook {
    @PrimaryKey
    var bookId = 0L
    var lastReadDate: Long = 0
    var lastUpdate: Long = 0
    var updataState = 0
    var name = ""
    var author = ""
    var img = ""
    var lastChapterName = "" //最后一章
    var serialStatus= ""
    var userBookChapterName = ""
}
