package com.landetix.dev.cansell.viewModels

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.ShopModel

/** The shops: loaded from the server into the device's list, which the shop list shows. */
class ShopViewModel(application: Application) : AndroidViewModel(application) {

    /** Loads the shops while [loading] shows. */
    fun setLoadingView(loading: View) {
        ServerCall.send(ServerCall.api().getBookList(ApiEndpoints.bookListUrl, 1), loading, null) { answer ->
            answer.item(Shops::class.java)?.users?.let { DatabaseHelper.getDatabase(getApplication()).daoAccess().saveShops(it) }
        }
    }

    private class Shops(val users: List<ShopModel>? = null)
}
