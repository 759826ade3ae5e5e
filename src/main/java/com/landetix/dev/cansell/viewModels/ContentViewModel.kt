/*
 * Loads one content item from any server path and exposes it as LiveData. When the server refuses,
 * its error message shows in a dialog.
 */
package com.landetix.dev.cansell.viewModels

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.dev.cansell.models.ContentData

/** A page or news article from the server. */
class ContentViewModel : ViewModel() {

    /** Loads what the server keeps at [url], showing [loading] meanwhile. */
    fun loadContent(url: String, loading: View): LiveData<ContentData>? {
        val data = MutableLiveData<ContentData>()
        // An accepted answer whose data is not a JSON object leaves the LiveData empty, and no
        // error is shown.
        ServerCall.send(ServerCall.api().getAny(url), loading, null) { answer ->
            if (answer.result) answer.item(ContentData::class.java)?.let { data.value = it } else answer.showError(loading)
        }
        return data
    }
}
