/*
 * One download task per book; countTaskComplete raises completeCount toward count.
 */
package com.telrinor.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class DLTask{
    @PrimaryKey
    var bookId = 0L
    var count = 0
    var completeCount = 0
    var dlState = 0
}
