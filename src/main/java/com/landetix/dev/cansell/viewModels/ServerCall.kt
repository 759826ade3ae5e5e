/*
 * Sends every request of this tree. send hands a Retrofit call to the shared network layer, hides
 * the loading view and re-enables the button when the call ends, then routes on the status code. A
 * 401 or 404 goes to UBase and the callback is never run, so the caller's LiveData stays empty;
 * every other code becomes an Answer. Answer.of turns the body, or the error body, into a JSON
 * tree and reads its result flag and data, which item, list and showError then decode.
 */
package com.landetix.dev.cansell.viewModels

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiHandler
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.helpers.DialogHelper
import retrofit2.Call
import retrofit2.Response

/**
 * DEV's requests, sent through the program's network layer; a refused session (401), a missing page
 * (404) and an unreachable server go to this tree's UBase.
 */
object ServerCall {
    /**
     * One Gson instance is shared by ServerCall and Answer, both for turning bodies into trees and
     * for decoding data into models.
     */
    val gson = Gson()

    fun api(): ApiHandler = ApiClientFactory().create()

    /**
     * Sends [call], showing [loading] and disabling [button] while it runs, and gives the server's
     * answer to [onAnswer].
     */
    fun send(call: Call<Any>, loading: View?, button: View?, onAnswer: (Answer) -> Unit) {
        // The button is disabled before the call is queued so it can't be tapped again while the
        // call runs; both outcomes below turn it back on.
        button?.isEnabled = false
        ApiClient.enqueue(loading, call, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                loading?.visibility = View.GONE
                button?.isEnabled = true
                // Every status code other than 401 and 404, 500 included, reaches onAnswer.
                // Answer.of then sets result to false for any non-2xx code.
                when (response.code()) {
                    401 -> UBase.ubase.onUnauthorized()
                    404 -> UBase.ubase.onNotFound()
                    else -> onAnswer(Answer.of(response))
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                loading?.visibility = View.GONE
                button?.isEnabled = true
                // A cancelled call ends silently: neither UBase nor onAnswer hears of it.
                if (!call.isCanceled) UBase.ubase.onUnreachable("ارتباط با سرور برقرار نشد", t.message.toString())
            }
        })
    }
}

/** The server's answer: {"result": bool, "status_code": n, "data": ...}. */
class Answer(val result: Boolean, val data: JsonElement?) {

    /** [data] as one [type]. */
    fun <T> item(type: Class<T>): T? =
        data?.takeIf { it.isJsonObject }?.let { ServerCall.gson.fromJson(it, type) }

    /** [data] as a list of [type]. */
    fun <T> list(type: Class<T>): List<T> =
        data?.takeIf { it.isJsonArray }
            ?.let { ServerCall.gson.fromJson<List<T>>(it, TypeToken.getParameterized(List::class.java, type).type) }
            ?: emptyList()

    /** Shows the answer's message (the first text of [data]) or a general error over the screen of [view]. */
    fun showError(view: View) {
        // With a context that isn't an Activity there is no screen to show a dialog on, so nothing
        // is shown.
        val activity = view.context as? Activity ?: return
        // Example: data ["msg", 2] gives "msg", while data {"a": 1}, [] or null falls back to the
        // app's error_occur string.
        val text = when {
            data == null -> null
            data.isJsonArray -> data.asJsonArray.firstOrNull()?.takeIf { it.isJsonPrimitive }?.asString
            data.isJsonPrimitive -> data.asString
            else -> null
        }
        DialogHelper.showMessage(text ?: activity.getString(R.string.error_occur), activity, activity, null, null)
    }

    companion object {
        fun of(response: Response<Any>): Answer {
            // A body that can't be read as JSON throws here and is swallowed, giving an Answer
            // with result false and null data.
            val json: JsonElement? = try {
                // A successful body arrives as an object and is turned back into a tree; otherwise
                // the raw error body text is parsed. A 2xx with no body and no error body gives
                // null json and so result false.
                response.body()?.let { ServerCall.gson.toJsonTree(it) }
                    ?: response.errorBody()?.string()?.let { JsonParser.parseString(it) }
            } catch (e: Exception) {
                null
            }
            val answer = json?.takeIf { it.isJsonObject }?.asJsonObject
            // A missing or non-primitive result counts as false. Gson reads a non-boolean
            // primitive by parsing its text, so a result of 1 is false and "true" is true.
            val result = answer?.get("result")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
            // Both must hold: HTTP 200 with result false, or HTTP 422 with result true, each give
            // result false.
            return Answer(response.isSuccessful && result, answer?.get("data"))
        }
    }
}
