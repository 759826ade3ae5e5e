package com.landetix.app.cansell.Helper.Network

import android.os.Handler
import android.os.Looper
import com.landetix.app.cansell.Base.AppSettings
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the ApiHandler for the server in AppSettings.baseUrl; the signed-in user's token goes in
 * the Authorization header, and callbacks run on the main thread.
 */
class ApiClientFactory {
    fun create(): ApiHandler {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                if (AppSettings.authToken().isNotEmpty()) {
                    request.header("Authorization", AppSettings.authToken())
                }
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
}
