/*
 * Room generates the queries, and default methods add a category-strip mapping and a network
 * refresh of the user's addresses. Reference tables are replaced by clearing them and then
 * inserting, and the COUNT queries let a caller see whether a table has been filled. Apart from
 * getAddresses, which returns LiveData, every method returns its result directly on the calling
 * thread.
 */
package com.landetix.app.cansell.Helper.Database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.appearanceModel
import com.landetix.app.cansell.Helper.Model.categoryModel
import com.landetix.app.cansell.Helper.Model.cityModel
import com.landetix.app.cansell.Helper.Model.stateModel
import com.landetix.app.cansell.Helper.Model.universityModel

/**
 * The reference data the splash stores (categories, cities, universities, appearances), the
 * user's addresses, and bookmarked books (the Item table).
 */
@Dao
interface AppDao {
    /**
     * The COUNT queries return 0 for an empty table, which tells a caller that the data still has
     * to be loaded.
     */
    @Query("SELECT COUNT(*) FROM appearanceModel")
    fun getAppearanceCount(): Int

    @Query("SELECT COUNT(*) FROM universityModel")
    fun getUniversityCount(): Int

    @Query("SELECT COUNT(*) FROM categoryModel")
    fun getCategoryCount(): Int

    @Query("SELECT COUNT(*) FROM cityModel")
    fun getCityCount(): Int

    /**
     * Appearances and categories follow the server's position field, universities sort by name and
     * cities by id.
     */
    @Query("SELECT * FROM appearanceModel ORDER BY position")
    fun getAppearances(): List<appearanceModel>

    @Query("SELECT * FROM universityModel ORDER BY name")
    fun getUniversities(): List<universityModel>

    @Query("SELECT * FROM categoryModel ORDER BY position")
    fun getCategories(): List<categoryModel>

    @Query("SELECT * FROM cityModel ORDER BY itemID")
    fun getCities(): List<cityModel>

    /**
     * Each clear is paired with the matching insert to replace a table wholesale, so rows that are
     * no longer sent do not survive.
     */
    @Query("DELETE FROM appearanceModel")
    fun clearAppearances()

    @Query("DELETE FROM universityModel")
    fun clearUniversities()

    @Query("DELETE FROM categoryModel")
    fun clearCategories()

    @Query("DELETE FROM cityModel")
    fun clearCities()

    /**
     * With REPLACE, a row whose primary key already exists is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAppearances(items: List<appearanceModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUniversities(items: List<universityModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCities(items: List<cityModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCity(item: cityModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategory(item: categoryModel)

    /**
     * Passing the root id from AppSettings.defaultCategoryId gives the top-level categories.
     */
    @Query("SELECT * FROM categoryModel WHERE parentID = :parentId ORDER BY position")
    fun getChildrenOf(parentId: Int): List<categoryModel>

    /**
     * Returns null when no category has that id.
     */
    @Query("SELECT * FROM categoryModel WHERE itemID = :id")
    fun getCategory(id: Int): categoryModel?

    /**
     * The children of a category in the form the home screen's category strip shows.
     */
    fun getSetting(parentId: Int): List<Item> = getChildrenOf(parentId).map {
        // Only the id, name, logo and update time are copied, and every other Item field keeps its
        // default.
        Item().apply {
            itemID = it.itemID
            itemName = it.name
            picLink = it.logo
            updateAt = it.updateAt
        }
    }

    /**
     * Returns null when no city has that id.
     */
    @Query("SELECT * FROM cityModel WHERE itemID = :id")
    fun getCity(id: Int): cityModel?

    @Query("SELECT DISTINCT stateID, stateName FROM cityModel WHERE itemID > 0 ORDER BY stateName")
    fun getStates(): List<stateModel>

    /**
     * Rows whose itemID is 0 or below are left out, as they are in getStates.
     */
    @Query("SELECT * FROM cityModel WHERE stateID = :stateId AND itemID > 0 ORDER BY name")
    fun getCitiesOfState(stateId: Int): List<cityModel>

    /**
     * Returns null for an unknown university.
     */
    @Query("SELECT * FROM universityModel WHERE itemID = :id")
    fun getUniversity(id: Int): universityModel?

    @Query("SELECT * FROM appearanceModel WHERE itemID = :id")
    fun getAppearance(id: Int): appearanceModel?

    @Query("SELECT COUNT(*) FROM Item WHERE itemID = :itemId")
    fun countBookmarks(itemId: Int): Int

    /**
     * Bookmarking the same book again replaces the stored copy, so countBookmarks for an id is 0
     * or 1.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addBookmark(item: Item)

    /**
     * Room deletes the row whose primary key matches the item's key.
     */
    @Delete
    fun removeBookmark(item: Item)

    /**
     * Observers are notified whenever AddressItem changes, so refresh's clear and insert reach
     * them without another query.
     */
    @Query("SELECT * FROM AddressItem ORDER BY address_Id")
    fun getAddresses(): LiveData<List<AddressItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAddresses(items: List<AddressItem>)

    @Query("DELETE FROM AddressItem")
    fun clearAddresses()

    /**
     * LIMIT 1 returns a single match when names repeat, and null when there is none.
     */
    @Query("SELECT * FROM cityModel WHERE name = :name LIMIT 1")
    fun findCityByName(name: String): cityModel?

    /**
     * Reloads the signed-in user's addresses from the server into the AddressItem table; runs off
     * the main thread. An unreachable server or a refused call leaves the table as it is.
     */
    fun refresh() {
        // execute() is called on the calling thread, and only IOException is caught, so any other
        // exception reaches the caller.
        val response = try {
            ApiClientFactory().create().getAddress(ApiEndpoints.addressListUrl()).execute()
        } catch (e: java.io.IOException) {
            return
        }
        // A missing body returns before any change, so stored addresses remain.
        val body = response.body() ?: return
        if (!body.result) return
        // Clearing first removes addresses the server no longer lists, because REPLACE alone would
        // only overwrite matching keys.
        clearAddresses()
        insertAddresses(body.data)
    }
}
