package com.landetix.app.cansell.Helper.Database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Changing the BasketItem schema requires raising version.
 */
@Database(entities = [BasketItem::class], version = 1)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        private var instance: AppDatabase? = null

        /**
         * Built on the first call and reused afterwards. applicationContext keeps the cached
         * database from holding the caller's activity.
         */
        fun getDatabase(context: Context): AppDatabase {
            if (instance == null)
                instance =
                    Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java!!,
                        "cansell_db"
                    )
                        .b()
                        .a()
                        .c()
            return instance as AppDatabase
        }
    }

    abstract fun getAppDao(): AppDao
}
