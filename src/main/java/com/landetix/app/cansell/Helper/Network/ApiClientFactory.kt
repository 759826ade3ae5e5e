/*
 * Builds a fresh OkHttp client and Retrofit service on each create() call. The interceptor reads
 * the token and the saved city when each request is sent, not when the client is built, so a
 * sign-in or sign-out after create() still applies to later requests.
 */
package com.landetix.app.cansell.Helper.Network

import android.os.Handler
import android.os.Looper
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Helper.SessionManager
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the ApiHandler for the server in AppSettings.baseUrl; the signed-in user's token goes in
 * the Authorization header, their saved city narrows the book lists, and callbacks run on the main
 * thread.
 */
class ApiClientFactory {
    fun create(): ApiHandler {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // header() replaces any Authorization header the call set itself.
                if (AppSettings.authToken().isNotEmpty()) {
                    request.header("Authorization", AppSettings.authToken())
                }
                request.url(inCity(chain.request().url()))
                chain.proceed(request.build())
            }
            .build()
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(AppSettings.baseUrl)
            .client(client)
            .callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiHandler::class.java)
    }

    /** A category's books and the requested books ask for the signed-in user's saved city, unless they name a city. */
    private fun inCity(url: HttpUrl): HttpUrl {
        val path = url.encodedPath()
        val session = SessionManager()
        // && binds before ||, so this means the requested books, or a path under api/categories/
        // ending in /books, e.g. /api/categories/12/books but not /api/categories/tree.
        val bookList = path.endsWith(ApiEndpoints.defaultBooksUrl()) || path.contains(ApiEndpoints.getCategoryList() + "/") && path.endsWith("/books")
        // City 0 (all cities), or a city_id the caller already set, leaves the URL unchanged; e.g.
        // saved city 7 turns ?page=2 into ?page=2&city_id=7.
        if (!bookList || !session.isLoggedIn || session.cityId <= 0 || url.queryParameter("city_id") != null) return url
        return url.newBuilder().addQueryParameter("city_id", session.cityId.toString()).build()
    }
}
