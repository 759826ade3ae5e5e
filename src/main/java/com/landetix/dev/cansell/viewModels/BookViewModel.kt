/*
 * Every request goes through send. It returns a new LiveData, reads an accepted answer with the
 * given function, and emits the result. When the answer is refused, or when the read returns null,
 * it shows the error over the loading view and emits nothing. page reads a BookPage, and book
 * reads one book as either a Book or a BookModel from the same detail URL. The category and
 * requested-book lists get a city_id query through inCity, taken from the city stored in
 * SharedPreferencesHelper. search flattens a SearchModel into a form body. toggleStatus and
 * removeBook emit an empty ApiResponse purely as a success signal.
 */
package com.landetix.dev.cansell.viewModels

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.models.ApiResponse
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.BookPage
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import retrofit2.Call

/**
 * A book's page and lists of books from the server, a page at a time; each call emits only on
 * success, a refusal is shown over the screen.
 */
class BookViewModel(application: Application) : AndroidViewModel(application) {

    fun fetchBook(id: Int, loading: View): LiveData<Book> = book(id, loading, Book::class.java)

    fun getBook(id: Int, loading: View): LiveData<BookModel> = book(id, loading, BookModel::class.java)

    /**
     * The detail URL is the base URL with the id appended; for example, id 42 becomes
     * bookDetailUrl() + "42".
     */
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

    /** Page [page] of the books in category [categoryId] and below, in the stored city if one is chosen. */
    fun getBooks(categoryId: Int, page: Int, loading: View): LiveData<BookPage> =
        page(ServerCall.api().getBookList(inCity(ApiEndpoints.categoryBooksUrl(categoryId)), page), loading)

    /** Page [page] of the requested (wanted) books, in the stored city if one is chosen. */
    fun fetchBooks(page: Int, loading: View): LiveData<BookPage> =
        page(ServerCall.api().getBookList(inCity(ApiEndpoints.defaultBooksUrl()), page), loading)

    /** Page [page] of the books that [filters] ("user_id=3") name. */
    fun fetchBooks(filters: String, page: Int, loading: View): LiveData<BookPage> =
        page(ServerCall.api().getBookList(ApiEndpoints.shopBooksUrl() + if (filters.isEmpty()) "" else "?$filters", page), loading)

    /** Page [SearchModel.page] of the books that [model] finds. */
    fun search(model: SearchModel, loading: View): LiveData<BookPage> {
        val body = HashMap<String, String>()
        // Gson writes each non-transient field under its SerializedName key. For example, query
        // "math" with category "4" gives name=math and category_id=4. Each value is read back as a
        // string.
        ServerCall.gson.toJsonTree(model).asJsonObject.entrySet().forEach { (key, value) -> body[key] = value.asString }
        // page is transient, so Gson leaves it out and it is added here by hand; a null page means
        // no page field is sent.
        model.page?.let { body["page"] = it }
        return page(ServerCall.api().postAny(ApiEndpoints.searchBookUrl(), body), loading)
    }

    /**
     * Example: a stored city id of 12 turns url into "url?city_id=12", while 0 (every city) leaves
     * url unchanged. The city is read from the preferences on every call.
     */
    private fun inCity(url: String): String =
        SharedPreferencesHelper(getApplication()).cityId().takeIf { it > 0 }?.let { "$url?city_id=$it" } ?: url

    /**
     * The page number goes to getBookList separately, and the answer body is read as a BookPage.
     */
    private fun page(call: Call<Any>, loading: View): LiveData<BookPage> = send(call, loading) { it.item(BookPage::class.java) }

    private fun <T> send(call: Call<Any>, loading: View, read: (Answer) -> T?): LiveData<T> {
        val data = MutableLiveData<T>()
        ServerCall.send(call, loading, null) { answer ->
            val value = if (answer.result) read(answer) else null
            // A null value covers both a refusal and an answer that could not be read, and in both
            // cases the error is shown.
            if (value != null) data.value = value else answer.showError(loading)
        }
        return data
    }
}
