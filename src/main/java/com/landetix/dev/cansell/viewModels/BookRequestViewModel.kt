/*
 * Turns a BookModel into form fields and posts them to the new-book or edit-book URL. On success,
 * the id from the answer is copied into the book and that same object is emitted. On refusal, the
 * error is shown over the loading view and nothing is emitted.
 */
package com.landetix.dev.cansell.viewModels

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.models.BookModel

/** Sends a book to the server (a wanted one when it is requested); each emits the saved book only on success. */
class BookRequestViewModel : ViewModel() {
    fun addBook(book: BookModel, loading: View): LiveData<BookModel> = save(ApiEndpoints.newBookUrl(), book, loading)

    fun updateBook(book: BookModel, loading: View): LiveData<BookModel> = save(ApiEndpoints.editBookUrl(book.id), book, loading)

    private fun save(path: String, book: BookModel, loading: View): LiveData<BookModel> {
        // Every value is sent as a string, and nulls become "" or 0. For example, a null
        // publicationYear is sent as "0". Note the field names: editor is sent as "edition" and
        // requested as "buy".
        val body = hashMapOf(
            "name" to book.name,
            "author" to (book.author ?: ""),
            "publisher" to (book.publisher ?: ""),
            "translator" to (book.translator ?: ""),
            "edition" to (book.editor ?: ""),
            "publish_date" to (book.publicationYear ?: 0).toString(),
            "price" to book.purchasedPrice.toString(),
            "off_price" to book.offPrice.toString(),
            "category_id" to book.categoryId.toString(),
            "appearance_id" to book.appearanceId.toString(),
            "description" to (book.description ?: ""),
            "buy" to book.requested.toString(),
            "isbn" to (book.isbn ?: ""),
            "pages" to (book.pages ?: ""),
            "bookType" to (book.bookType ?: ""),
            "address_id" to book.addressId.toString()
        )
        val saved = MutableLiveData<BookModel>()
        ServerCall.send(ServerCall.api().postAny(path, body), loading, null) { answer ->
            if (answer.result) {
                // The id is taken only when the answer's data is a JSON object with an "id" field;
                // otherwise the book keeps the id it had.
                answer.data?.takeIf { it.isJsonObject }?.asJsonObject?.get("id")?.let { book.id = it.asInt }
                // The same instance the caller passed in is emitted, now carrying the new id.
                saved.value = book
            } else answer.showError(loading)
        }
        return saved
    }
}
