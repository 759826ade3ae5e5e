package com.landetix.dev.cansell.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Any entity change needs a higher version plus a migration, or Room fails when opening the
 * database.
 */
@Database(entities = [UserEntity::class, CampanyNews::class, Company::class, OrderEntity::class], version = 1,exportSchema =false)
abstract class DatabaseHelper : RoomDatabase() {
    abstract fun daoAccess(): DaoAccess

    companion object {
        private var instance: DatabaseHelper? = null

        /**
         * Built on the first call and reused after that, using the application context.
         */
        fun getDatabase(context: Context): DatabaseHelper {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    DatabaseHelper::class.java,
                    "vax9nri7z4a1zi"
                )
                    .allowMainThreadQueries()
                    .build()
            }
            return instance as DatabaseHelper
        }
    }


}
