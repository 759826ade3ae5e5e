package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** One page of a list of books, with the list's size and the page size. */
class BookPage(
    @SerializedName("books") var pages: List<Book>? = null,
    @SerializedName("total") var totalPost: Int = 0,
    @SerializedName("perPage") var perPage: Int = 0
)
