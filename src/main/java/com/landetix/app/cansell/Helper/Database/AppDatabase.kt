/*
 * Room database over six entity tables, with DataConverter handling its custom column types. It is
 * opened lazily as a single shared object through getDatabase, and getAppDao gives access to its
 * queries.
 */
package com.landetix.app.cansell.Helper.Database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Model.DataConverter
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.appearanceModel
import com.landetix.app.cansell.Helper.Model.categoryModel
import com.landetix.app.cansell.Helper.Model.cityModel
import com.landetix.app.cansell.Helper.Model.universityModel

/**
 * Changing an entity's schema requires raising version.
 */
@Database(entities = [categoryModel::class, Item::class, AddressItem::class, cityModel::class, universityModel::class, appearanceModel::class], version = 5, exportSchema = false)
@TypeConverters(DataConverter::class)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        /**
         * This is null until the first getDatabase call, and every later call returns the same
         * object.
         */
        private var instance: AppDatabase? = null

        /**
         * The application context is used so that the cached database holds no reference to an
         * activity. allowMainThreadQueries lets DAO calls run on the UI thread.
         * fallbackToDestructiveMigration drops and recreates the tables when the version changes
         * without a migration, which discards the stored rows.
         */
        fun getDatabase(context: Context): AppDatabase {
            if (instance == null)
                instance =
                    Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "cansell_db"
                    )
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
            return instance as AppDatabase
        }
    }

    /**
     * Room generates the implementation of this method.
     */
    abstract fun getAppDao(): AppDao
}
