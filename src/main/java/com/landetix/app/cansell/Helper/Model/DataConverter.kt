/*
 * Room type converters that turn a nullable list of Address into one JSON string for storage and
 * back, with null mapping to null in both directions.
 */
package com.landetix.app.cansell.Helper.Model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataConverter {

    @TypeConverter
    fun fromOptionValuesList(optionValues: List<Address?>?): String? {
        if (optionValues == null) {
            return null
        }
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the list's generic type at runtime, which Gson
        // needs to rebuild Address elements.
        val type = object :
            TypeToken<List<Address?>?>() {}.type
        return gson.toJson(optionValues, type)
    }

    @TypeConverter
    fun toOptionValuesList(optionValuesString: String?): List<Address?>? {
        if (optionValuesString == null) {
            return null
        }
        val gson = Gson()
        val type = object :
            TypeToken<List<Address?>?>() {}.type
        return gson.fromJson<List<Address?>>(optionValuesString, type)
    }
}
