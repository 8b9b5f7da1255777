/*
 * One saved reading position per book, written and synced by BookDao's two updateHistory methods.
 */
package com.telrinor.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class ReadHistory {
    /**
     * 书id
     */
    @PrimaryKey
    var bookId = 0L
    /**
     * 当前章节
     */
    var chapterId = 0L
    /**
     * 阅读位置
     */
    var page = 0
    var scrollY = 0
    var progress = 0

    /**
     * Compared with a server updated_at to choose the newer position.
     */
    var lastUpdated: Long = 0 //数据更新时间
    var bookName = ""
    var bookCover = ""
    var bookAuthor = ""
    var bookDesc = ""
    var adInterval = 3 //广告间隔
}
