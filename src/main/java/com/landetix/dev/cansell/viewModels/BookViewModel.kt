package com.landetix.dev.cansell.viewModels

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.models.ApiResponse
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.BookPage
import retrofit2.Call

/** A book's page and lists of books from the server; each emits only on success, a refusal is shown over the screen. */
class BookViewModel : ViewModel() {

    fun fetchBook(id: Int, loading: View): LiveData<Book> = book(id, loading, Book::class.java)

    fun getBook(id: Int, loading: View): LiveData<BookModel> = book(id, loading, BookModel::class.java)

    private fun <T> book(id: Int, loading: View, type: Class<T>): LiveData<T> =
        send(ServerCall.api().getAny(ApiEndpoints.bookDetailUrl() + id), loading) { it.item(type) }

    /** The books like the book [id] (its category's). */
    fun fetchRelatedBooks(id: Int, loading: View): LiveData<ApiResponse> =
        send(ServerCall.api().getAny(ApiEndpoints.relatedBooksUrl(id)), loading) { ApiResponse(ArrayList(it.list(Book::class.java))) }

    /** Marks the owner's book [id] sold, or for sale again. */
    fun toggleStatus(id: Int, loading: View): LiveData<ApiResponse> =
        send(ServerCall.api().postAny(ApiEndpoints.changeSaleStateUrl() + id), loading) { ApiResponse() }

    /** Deletes the owner's book [id]. */
    fun removeBook(id: Int, loading: View): LiveData<ApiResponse> =
        send(ServerCall.api().postAny("api/books/$id/delete"), loading) { ApiResponse() }

    /** Page [page] of the books that [filters] ("user_id=3") name. */
    fun fetchBooks(filters: String, page: Int, loading: View): LiveData<BookPage> {
        val url = ApiEndpoints.shopBooksUrl() + if (filters.isEmpty()) "" else "?$filters"
        return send(ServerCall.api().getBookList(url, page), loading) { it.item(BookPage::class.java) }
    }

    private fun <T> send(call: Call<Any>, loading: View, read: (Answer) -> T?): LiveData<T> {
        val data = MutableLiveData<T>()
        ServerCall.send(call, loading, null) { answer ->
            val value = if (answer.result) read(answer) else null
            if (value != null) data.value = value else answer.showError(loading)
        }
        return data
    }
}
