/*
 * Room queries behind the app's local storage. Each cached set (cities, states, appearances,
 * universities, categories) and the shops has a REPLACE insert, a whole-table delete and a
 * transactional save that runs the delete and then the insert, so the table is swapped in one
 * step. The count queries let a caller tell an empty set from a loaded one. saveUser keeps the
 * user table to one row, which the LIMIT 1 queries read. Bookmarks are BookModel rows keyed by the
 * book's id, and deleteAll clears the user's own tables while the cached sets stay.
 */
package com.landetix.dev.cansell.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AppearanceModel
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.BookDataModel
import com.landetix.dev.cansell.models.BookEntity
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.Session
import com.landetix.dev.cansell.models.ShopModel
import com.landetix.dev.cansell.models.StateModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.models.UserModel

/** The queries of the local database: the cached data sets, the signed-in user, the user's address, the bookmarks and the shops. */
@Dao
abstract class DaoAccess {
    /**
     * REPLACE: a city whose id is already stored overwrites the old row, and a list that carries
     * the same id twice ends with the later one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCities(cities: List<CityModel>)

    @Query("DELETE FROM CityModel")
    abstract fun deleteCities()

    /** Replaces the cached cities with [cities]; the other data sets are saved the same way. */
    @Transaction
    open fun saveCities(cities: List<CityModel?>) {
        // Delete first so cities missing from the new list don't linger; inside the transaction a
        // failing insert also rolls the delete back, which leaves the old cities in place.
        deleteCities()
        // Null entries are dropped, so a list of only nulls leaves the table empty.
        insertCities(cities.filterNotNull())
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertStates(states: List<StateModel>)

    @Query("DELETE FROM StateModel")
    abstract fun deleteStates()

    @Transaction
    open fun saveStates(states: List<StateModel?>) {
        deleteStates()
        insertStates(states.filterNotNull())
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAppearances(appearances: List<AppearanceModel>)

    @Query("DELETE FROM AppearanceModel")
    abstract fun deleteAppearances()

    @Transaction
    open fun saveAppearances(appearances: List<AppearanceModel?>) {
        deleteAppearances()
        insertAppearances(appearances.filterNotNull())
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUniversities(universities: List<UniversityModel>)

    @Query("DELETE FROM UniversityModel")
    abstract fun deleteUniversities()

    @Transaction
    open fun saveUniversities(universities: List<UniversityModel?>) {
        deleteUniversities()
        insertUniversities(universities.filterNotNull())
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCategories(categories: List<CategoryModel>)

    @Query("DELETE FROM CategoryModel")
    abstract fun deleteCategories()

    @Transaction
    open fun saveCategories(categories: List<CategoryModel?>) {
        deleteCategories()
        insertCategories(categories.filterNotNull())
    }

    /**
     * Returns a plain Int, not LiveData, so the count runs on the calling thread; 0 means the set
     * was never saved or was saved empty.
     */
    @Query("SELECT COUNT(*) FROM CityModel")
    abstract fun cityCount(): Int

    @Query("SELECT COUNT(*) FROM StateModel")
    abstract fun stateCount(): Int

    @Query("SELECT COUNT(*) FROM AppearanceModel")
    abstract fun appearanceCount(): Int

    @Query("SELECT COUNT(*) FROM UniversityModel")
    abstract fun universityCount(): Int

    @Query("SELECT COUNT(*) FROM CategoryModel")
    abstract fun categoryCount(): Int

    /**
     * The pattern is used as given, so the caller adds the wildcards: "ab%" matches names that
     * start with "ab", and SQLite's LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM CityModel WHERE name LIKE :query")
    abstract fun findCities(query: String): LiveData<List<CityModel>>

    @Query("SELECT * FROM UniversityModel WHERE name LIKE :query")
    abstract fun findUniversities(query: String): LiveData<List<UniversityModel>>

    @Query("SELECT * FROM CityModel WHERE id = :id")
    abstract fun loadCity(id: Int): LiveData<CityModel>

    @Query("SELECT * FROM UniversityModel WHERE id = :id")
    abstract fun loadUniversity(id: Int): LiveData<UniversityModel>

    /** The signed-in user's token, or no row when nobody is signed in. */
    @Query("SELECT token FROM UserModel LIMIT 1")
    abstract fun getSession(): LiveData<Session>

    @Query("SELECT * FROM UserModel LIMIT 1")
    abstract fun loadUser(): LiveData<UserModel>

    /** The signed-in user's id, or 0 when nobody is signed in. */
    @Query("SELECT id FROM UserModel LIMIT 1")
    abstract fun userId(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUser(user: UserModel)

    @Query("DELETE FROM UserModel")
    abstract fun deleteUsers()

    /** Keeps [user] as the only stored user. */
    @Transaction
    open fun saveUser(user: UserModel) {
        // Delete first so a previous user's row, which has another id that REPLACE would not
        // touch, can't stay beside the new one.
        deleteUsers()
        insertUser(user)
    }

    /**
     * REPLACE by id: an address with id 0 gets a new generated id, and one with a stored id
     * overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveAddress(address: AddressModel)

    @Query("DELETE FROM AddressModel")
    abstract fun deleteAddresses()

    @Query("DELETE FROM BookModel")
    abstract fun deleteBooks()

    @Query("DELETE FROM NotifyModel")
    abstract fun deleteNotifications()

    /** Removes what belongs to the signed-in user: the user, the addresses, bookmarks and messages. */
    @Transaction
    open fun deleteAll() {
        // One transaction, so sign-out never leaves part of the user's data behind; the cached
        // sets, shops and catalogue books are not touched.
        deleteUsers()
        deleteAddresses()
        deleteBooks()
        deleteNotifications()
    }

    @Query("SELECT * FROM CategoryModel")
    abstract fun loadCategories(): LiveData<List<CategoryModel>>
    /**
     * Default ABORT strategy: a notification whose id is already stored makes the insert throw
     * instead of replacing the row.
     */
    @Insert
    abstract fun insertNotification(notification: com.landetix.dev.cansell.models.NotifyModel)

    /** The inbox, newest first. */
    @Query("SELECT * FROM NotifyModel ORDER BY id DESC")
    abstract fun notifications(): LiveData<List<com.landetix.dev.cansell.models.NotifyModel>>

    @androidx.room.Update
    abstract fun updateNotification(notification: com.landetix.dev.cansell.models.NotifyModel)

    @androidx.room.Delete
    abstract fun deleteNotification(notification: com.landetix.dev.cansell.models.NotifyModel)

    /**
     * Keyed by the book's id, so bookmarking twice keeps one refreshed row; a book with id 0 gets
     * a generated id instead.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertBookmark(book: BookModel)

    /** Bookmarks [book], kept as a BookModel row. */
    open fun insertBookmark(book: Book) = insertBookmark(book.toModel())

    /**
     * At most 1, since id is the primary key: 1 when the book is bookmarked, 0 when it is not.
     */
    @Query("SELECT COUNT(*) FROM BookModel WHERE id = :id")
    abstract fun countBookmark(id: Int): Int

    @Query("DELETE FROM BookModel WHERE id = :id")
    abstract fun deleteBookById(id: Int)

    open fun deleteBookmark(book: Book) = deleteBookById(book.id)

    @Query("SELECT * FROM BookModel")
    abstract fun bookmarks(): LiveData<List<BookModel>>

    @Query("SELECT * FROM ShopModel")
    abstract fun shops(): LiveData<List<ShopModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertShops(shops: List<ShopModel>)

    @Query("DELETE FROM ShopModel")
    abstract fun deleteShops()

    /** Replaces the stored shops with [shops]. */
    @Transaction
    open fun saveShops(shops: List<ShopModel>) {
        // The same swap as saveCities, but the list is inserted as given, with no null filtering.
        deleteShops()
        insertShops(shops)
    }

    /** The cached appearance grades, in their order. */
    @Query("SELECT * FROM AppearanceModel ORDER BY position")
    abstract fun getAppearance(): LiveData<List<AppearanceModel>>

    /** How many catalogue books (looked up by ISBN) are stored. */
    @Query("SELECT COUNT(*) FROM BookDataModel")
    abstract fun count(): Int

    /**
     * No delete comes before it: catalogue rows accumulate, and REPLACE on isbn lets a newer copy
     * of a book overwrite the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(books: List<BookDataModel>)

    /** The catalogue book of [isbn]; the LiveData holds null when there is none. */
    @Query("SELECT isbn, name, writer, publisher, translator, editor, publicationYear, book_type, book_page, price FROM BookDataModel WHERE isbn = :isbn")
    abstract fun findBookByIsbn(isbn: String): LiveData<BookEntity>
}
