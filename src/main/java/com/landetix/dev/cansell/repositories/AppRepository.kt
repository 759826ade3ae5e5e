/*
 * Reads and writes the local Room database through a single DaoAccess: the user, cities,
 * universities, categories, notifications, bookmarks and shops. Most methods return the DAO's
 * LiveData unchanged, so observers follow the tables as they change. getCategory rebuilds a
 * category tree from the flat category table each time that table emits. getFavoriteBooks maps
 * each bookmark row to a Book. select sets the read flag on the object before writing it back.
 */
package com.landetix.dev.cansell.repositories

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.landetix.dev.cansell.database.DaoAccess
import com.landetix.dev.cansell.database.DatabaseHelper
import androidx.lifecycle.Transformations
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.ShopModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.models.UserModel

/** The signed-in user, the bookmarks, the shops and the cities and universities kept on the device. */
class AppRepository(context: Context) {
    /**
     * Gets the DAO from the database that DatabaseHelper.getDatabase returns for this context.
     */
    private val dao: DaoAccess = DatabaseHelper.getDatabase(context).daoAccess()

    /** Keeps [user] as the signed-in user. */
    fun saveUser(user: UserModel) = dao.saveUser(user)

    fun loadUser(): LiveData<UserModel> = dao.loadUser()

    fun loadCity(id: Int): LiveData<CityModel> = dao.loadCity(id)

    fun loadUniversity(id: Int): LiveData<UniversityModel> = dao.loadUniversity(id)

    /**
     * Category [id] from the cache, with the categories below it in [CategoryModel.children]; the
     * root, which the server's list leaves out, is known by its children.
     */
    fun getCategory(id: Int): LiveData<CategoryModel> {
        // A MediatorLiveData is used so the tree is built again on every emission of the category
        // list.
        val found = MediatorLiveData<CategoryModel>()
        // Example: the rows are 5 (parent 0) and 7 (parent 5), and getCategory(0) is called. No
        // row has id 0, but row 5 names 0 as its parent, so an empty CategoryModel(0) is created
        // with children [5 → [7]]. If no row matches the id and no row names it as a parent,
        // nothing is emitted.
        found.addSource(dao.loadCategories()) { all ->
            (all.find { it.id == id } ?: CategoryModel(id).takeIf { all.any { it.parent == id } })?.let { found.value = withChildren(it, all) }
        }
        return found
    }

    /**
     * Children are sorted by position and filled in recursively. A row that names itself as its
     * parent is skipped. An empty result becomes null, so leaves keep a null children field.
     */
    private fun withChildren(category: CategoryModel, all: List<CategoryModel>): CategoryModel = category.apply {
        children = all.filter { it.parent == category.id && it.id != category.id }.sortedBy { it.position }
            .map { withChildren(it, all) }.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
    }
    /** The stored push messages, newest first. */
    val items: LiveData<List<com.landetix.dev.cansell.models.NotifyModel>> get() = dao.notifications()

    /** Marks [item] read. */
    fun select(item: com.landetix.dev.cansell.models.NotifyModel) {
        // Sets view to 1 first, so the row written back is stored as read.
        item.isRead = true
        dao.updateNotification(item)
    }

    /** Deletes [item] from the inbox. */
    fun remove(item: com.landetix.dev.cansell.models.NotifyModel) = dao.deleteNotification(item)

    /** The bookmarked books; a row keeps its seller's role in the seller's address. */
    fun getFavoriteBooks(): LiveData<List<Book>> =
        Transformations.map(dao.bookmarks()) { books -> books.map { row -> Book.of(row).also { it.roleId = row.contact?.roleId ?: 0 } } }

    /** The shops last loaded from the server. */
    fun shops(): LiveData<List<ShopModel>> = dao.shops()
}
