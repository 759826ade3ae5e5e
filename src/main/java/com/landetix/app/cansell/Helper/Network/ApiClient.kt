/*
 * Starts a Retrofit call asynchronously after changing the given views; null views are skipped,
 * and restoring them is left to the callback.
 */
package com.landetix.app.cansell.Helper.Network

import android.view.View
import retrofit2.Call

/**
 * Sends a call, showing the given loading view while it runs; the callback hides it.
 */
object ApiClient {
    fun <T> enqueue(loading: View?, call: Call<T>, callback: ApiCallback<T>) {
        loading?.visibility = View.VISIBLE
        call.enqueue(callback)
    }

    /**
     * As above, and the content view is hidden while the call runs.
     */
    fun <T> enqueue(content: View?, loading: View?, call: Call<T>, callback: ApiCallback<T>) {
        // INVISIBLE keeps the content's layout space, so the screen doesn't shift while loading.
        content?.visibility = View.INVISIBLE
        enqueue(loading, call, callback)
    }
}
