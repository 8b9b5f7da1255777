/*
 * One chapter of one book, keyed by the bookid and chapterid pair; dlState holds ChapterDLState
 * codes and chapterIndex sets reading order.
 */
package com.telrinor.room

import androidx.room.Entity
import androidx.room.Index

@Entity(primaryKeys = ["bookid", "chapterid"], indices = [Index(value = ["bookid", "chapterid"])])
class BookChapter {
    var bookid = 0L
    var chapterid = 0L
    var name = ""
    var chapterIndex = 0 //index排序
    var dlState = 0
    var lastUpdated: Long = 0 //数据更新时间
    var authorWord = "" //作者的话内容
    var author = ""
    var shortContent = ""
    var filePath = ""
}
