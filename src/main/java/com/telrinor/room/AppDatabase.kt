/*
 * Room database over five entity tables, all reached through the one BookDao.
 */
package com.telrinor.room

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [DLTask::class, ShelfBook::class, BookChapter::class, SettingValue::class, ReadHistory::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bookDao(): BookDao
}
