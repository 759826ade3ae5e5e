/*
 * Declares Retrofit calls that take their full target URL per call through @Url, so one interface
 * can reach many endpoints. Some GET calls deserialize into typed response wrappers, while most
 * others return Call<Any> and leave parsing to the caller. Paging and type filters are sent as
 * query parameters, and POST bodies are string maps.
 */
package com.landetix.app.cansell.Helper.Network

import com.landetix.app.cansell.Helper.Responses.ResponseAddress
import com.landetix.app.cansell.Helper.Responses.ResponseAppearance
import com.landetix.app.cansell.Helper.Responses.ResponseCity
import com.landetix.app.cansell.Helper.Responses.ResponseData
import com.landetix.app.cansell.Helper.Responses.ResponseUniversity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiHandler {

    @GET
    fun getSync(@Url url:String):Call<ResponseData>
        @GET
    fun getAny(@Url url:String):Call<Any>
        @GET
    fun getCities(@Url url:String):Call<ResponseCity>
        @GET
    fun getAddress(@Url url: String):Call<ResponseAddress>
        @GET
    fun getAppearances(@Url url:String):Call<ResponseAppearance>
        @GET
    fun getUniversities(@Url url:String):Call<ResponseUniversity>
        @POST
    fun postAny(@Url url: String): Call<Any>
        /**
         * Overloads postAny for requests that need a body.
         */
        @POST
    fun postAny(@Url url: String, @Body body:Map<String,String>): Call<Any>
        @POST
    fun searchBook(@Url url: String,@Body body: Map<String, String>): Call<Any>
        @GET
    fun getBookList(@Url url:String,@Query("page")page:Int):Call<Any>
        @GET
    fun getUserBook(@Url url:String,@Query("user_id")user_id: Int,@Query("page")page:Int,@Query("type")type:Int):Call<Any>
        @GET
    fun getUserBook(@Url url:String,@Query("page")page:Int,@Query("type")type:String):Call<Any>
        /**
         * Sends every report field as a URL query parameter rather than in a body, even though
         * this is a POST.
         */
        @POST
    fun sendReport(@Url url: String,@Query("user_id")user_id: Int,@Query("book_id")book_id:Int,@Query("comment")comment:String,@Query("model")model:String,@Query("version")version:String): Call<Any>
    }
