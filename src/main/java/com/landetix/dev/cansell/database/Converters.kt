/*
 * Room type converters that turn StateModel, AddressModel and address lists into JSON text with
 * Gson and back, plus a price converter between Long and text.
 */
package com.landetix.dev.cansell.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.StateModel

/** Keeps the nested models of an entity in its TEXT columns as JSON. */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromState(state: StateModel): String = gson.toJson(state)

    @TypeConverter
    fun toState(json: String): StateModel = gson.fromJson(json, StateModel::class.java)

    @TypeConverter
    fun fromAddress(address: AddressModel?): String? = address?.let { gson.toJson(it) }

    @TypeConverter
    fun toAddress(json: String?): AddressModel? = json?.let { gson.fromJson(it, AddressModel::class.java) }

    @TypeConverter
    fun fromAddresses(addresses: List<AddressModel>?): String? = addresses?.let { gson.toJson(it) }

    @TypeConverter
    fun toAddresses(json: String?): List<AddressModel>? =
        json?.let { gson.fromJson(it, object : TypeToken<List<AddressModel>>() {}.type) }
}

/** BookModel's price, a number kept in the TEXT column of the schema. */
class PriceConverter {
    @TypeConverter
    fun toText(price: Long): String = price.toString()

    @TypeConverter
    fun toPrice(text: String): Long = text.toLongOrNull() ?: 0
}
