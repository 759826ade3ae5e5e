/*
 * Downloads the shop list page by page through chained requests. Each request carries the shops
 * gathered so far, and the whole list is written to the Room cache in one save at the end.
 */
package com.landetix.dev.cansell.viewModels

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.ShopModel

/** The shops: loaded from the server into the device's list, which the shop list shows. */
class ShopViewModel(application: Application) : AndroidViewModel(application) {

    /** Loads every shop, page by page, while [loading] shows. */
    fun setLoadingView(loading: View) = load(loading, 1, emptyList())

    /** Loads [page] and those after it; the shops of the pages before are [before]. */
    private fun load(loading: View, page: Int, before: List<ShopModel>) {
        // A page whose data isn't an object, or has no users, ends the chain without saving
        // anything, earlier pages included.
        ServerCall.send(ServerCall.api().getBookList(ApiEndpoints.shopListUrl, page), loading, null) { answer ->
            val shops = answer.item(Shops::class.java) ?: return@send
            val all = before + (shops.users ?: return@send)
            // Paging goes on only while a page added shops and the total isn't reached. Example
            // with total 25 and 10 per page: 10, then 20, then 25 stops and saves. An empty page
            // also stops and saves.
            if (all.size > before.size && all.size < shops.total) load(loading, page + 1, all)
            else DatabaseHelper.getDatabase(getApplication()).daoAccess().saveShops(all)
        }
    }

    /**
     * Every parameter has a default, so Kotlin gives the class a no-argument constructor that Gson
     * can use. A missing total stays 0, so paging stops and saves after the first page.
     */
    private class Shops(val users: List<ShopModel>? = null, val total: Int = 0)
}
