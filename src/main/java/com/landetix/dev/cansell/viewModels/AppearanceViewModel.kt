/*
 * Each getAppearances call starts a new request and returns its own LiveData. That LiveData gets
 * the list only when the server accepts the request; after a refusal it never gets a value, and no
 * error is shown.
 */
package com.landetix.dev.cansell.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.models.AppearanceModel

/** The appearance grades of books, from the server. */
class AppearanceViewModel : ViewModel() {
    fun getAppearances(): LiveData<List<AppearanceModel>> {
        val appearances = MutableLiveData<List<AppearanceModel>>()
        ServerCall.send(ServerCall.api().getAny(ApiEndpoints.getAppearances()), null, null) { answer ->
            if (answer.result) appearances.value = answer.list(AppearanceModel::class.java)
        }
        return appearances
    }
}
