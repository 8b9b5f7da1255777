/*
 * Holds the app's Room database, null until setup builds it; its queries may run on the main
 * thread.
 */
package com.telrinor.room

import android.annotation.SuppressLint
import android.content.Context
import androidx.room.Room

object RoomManager {
   @SuppressLint("StaticFieldLeak")
   var appDatabase: AppDatabase? = null


   fun setup(context:Context){
        appDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "data")
                .allowMainThreadQueries()
                .build()
    }
}
