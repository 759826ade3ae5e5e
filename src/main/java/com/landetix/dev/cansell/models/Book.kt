package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** A book ad as the server lists it. */
class Book(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String? = null,
    @SerializedName("author") var author: String? = null,
    @SerializedName("price") var price: Long = 0,
    @SerializedName("city_name") var cityName: String? = null
)
