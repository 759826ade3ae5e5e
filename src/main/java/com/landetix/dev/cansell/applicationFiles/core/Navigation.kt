/*
 * Wraps startActivity for one activity. User and shop book lists go to UserBookListActivity with a
 * FILTERS string of the form user_id=id. The edit-book and category screens are started by class
 * name under ACTIVITIES, and which one opens depends on the model. openMainScreen also finishes
 * the calling activity.
 */
package com.landetix.dev.cansell.applicationFiles.core

import android.app.Activity
import android.content.Intent
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.dev.cansell.Activities.AuthenticationActivity
import com.landetix.dev.cansell.Activities.UserBookListActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.UserModel

/** Opens the screens that DEV screens lead to. */
class Navigation(private val activity: Activity) {
    /** The program's main screen, in place of the current one. */
    fun openMainScreen() {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

    /** The books of [user] (a shop's too). */
    fun openUserBooks(user: UserModel) =
        openBooks(activity.getString(R.string.books_of) + listOfNotNull(user.firstName, user.lastName).joinToString(" ").trim(), user.id)

    /** The books of the shop [id] (a shop's id is its user's). */
    fun openShop(id: Int) = openBooks(activity.getString(R.string.shop_books), id)

    private fun openBooks(title: String, userId: Int) {
        activity.startActivity(
            Intent(activity, UserBookListActivity::class.java).putExtra("TITLE", title).putExtra("FILTERS", "user_id=$userId")
        )
    }

    /** The add-book form filled with [book] to edit it; a requested book (type 1) has its own form. */
    fun openEditBook(book: BookModel) {
        // A requested flag of 1 selects AddRequestBookActivity; any other value selects
        // AddActivityStep3.
        val form = if (book.requested == 1) "Adding.AddRequestBookActivity" else "Adding.AddActivityStep3"
        activity.startActivity(screen(form).putExtra("BOOK", book))
    }

    /**
     * Book is converted with toModel, so both overloads share one rule.
     */
    fun openEditBook(book: Book) = openEditBook(book.toModel())

    /** The books of [category], or its subcategories when it has some. */
    fun openCategory(category: CategoryModel) {
        // Null or empty nodes open the book list directly.
        val list = if (category.nodes.isNullOrEmpty()) "BookListActivity" else "CategoryActivity"
        activity.startActivity(screen(list).putExtra("ITEM", category))
    }

    /** The sign-in screen. */
    fun openLogin() {
        activity.startActivity(Intent(activity, AuthenticationActivity::class.java))
    }

    /** A screen of this tree by the name the manifest gives it, so that no build link to it is needed. */
    private fun screen(name: String): Intent = Intent().setClassName(activity, "$ACTIVITIES.$name")

    companion object {
        // Must match the real package of those activities, or startActivity throws
        // ActivityNotFoundException.
        private const val ACTIVITIES = "com.landetix.dev.cansell.Activities"

        /** The search screen's manifest name. */
        const val SEARCH = "$ACTIVITIES.SearchActivity"
    }
}
