package com.landetix.dev.cansell.viewModels

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.models.BookPage
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import retrofit2.Call

/** Books from the server, a page at a time; each call emits its page once it arrives. */
class BookViewModel(application: Application) : AndroidViewModel(application) {

    /** Page [page] of the books in category [categoryId] and below, in the stored city if one is chosen. */
    fun getBooks(categoryId: Int, page: Int, loading: View): LiveData<BookPage> =
        load(ServerCall.api().getBookList(inCity(ApiEndpoints.categoryBooksUrl(categoryId)), page), loading)

    /** Page [page] of the requested (wanted) books, in the stored city if one is chosen. */
    fun fetchBooks(page: Int, loading: View): LiveData<BookPage> =
        load(ServerCall.api().getBookList(inCity(ApiEndpoints.defaultBooksUrl()), page), loading)

    /** Page [page] of a user's books; [filters] is the query naming them, e.g. "user_id=3&type=sale". */
    fun fetchBooks(filters: String, page: Int, loading: View): LiveData<BookPage> =
        load(ServerCall.api().getBookList("${ApiEndpoints.shopBooksUrl()}?$filters", page), loading)

    /** Page [SearchModel.page] of the books that [model] finds. */
    fun search(model: SearchModel, loading: View): LiveData<BookPage> {
        val body = HashMap<String, String>()
        ServerCall.gson.toJsonTree(model).asJsonObject.entrySet().forEach { (key, value) -> body[key] = value.asString }
        model.page?.let { body["page"] = it }
        return load(ServerCall.api().postAny(ApiEndpoints.searchBookUrl(), body), loading)
    }

    private fun inCity(url: String): String =
        SharedPreferencesHelper(getApplication()).cityId().takeIf { it > 0 }?.let { "$url?city_id=$it" } ?: url

    private fun load(call: Call<Any>, loading: View): LiveData<BookPage> {
        val data = MutableLiveData<BookPage>()
        ServerCall.send(call, loading, null) { answer ->
            answer.item(BookPage::class.java)?.takeIf { answer.result }?.let { data.value = it }
        }
        return data
    }
}
