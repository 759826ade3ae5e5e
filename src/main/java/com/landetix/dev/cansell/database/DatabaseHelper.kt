/*
 * Room database over thirteen entity tables that uses Converters for field types Room cannot store
 * directly and exposes queries through DaoAccess. getDatabase builds one instance on first use and
 * caches it in the companion for all later calls. exportSchema set to false means no schema file
 * is written for version 58.
 */
package com.landetix.dev.cansell.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AppearanceModel
import com.landetix.dev.cansell.models.BannerModel
import com.landetix.dev.cansell.models.BookDataModel
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.NotifyModel
import com.landetix.dev.cansell.models.ShopModel
import com.landetix.dev.cansell.models.SliderModel
import com.landetix.dev.cansell.models.StateModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.models.UserModel

@Database(entities = [NotifyModel::class, AddressModel::class, BookDataModel::class, ShopModel::class, BookModel::class, UserModel::class, BannerModel::class, SliderModel::class, CategoryModel::class, UniversityModel::class, AppearanceModel::class, CityModel::class, StateModel::class], version = 58,exportSchema =false)
@TypeConverters(Converters::class)
abstract class DatabaseHelper : RoomDatabase() {
    abstract fun daoAccess(): DaoAccess

    companion object {
        private var instance: DatabaseHelper? = null

        /**
         * The first call builds the database; later calls return the cached instance and ignore
         * the context passed in. applicationContext is used so that a passed activity is not held
         * by the cached instance.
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
            // The cast cannot fail, because instance was assigned above whenever it was null.
            return instance as DatabaseHelper
        }
    }


}
