/*
 * Carries one page of books from the server. The four aliases let every list, search and detail
 * answer be read as this same shape.
 */
package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** One page of books as the server sends it: the page's books, how many there are in all, and how many a page holds. */
class BookPage(
    @SerializedName("books") val books: ArrayList<Book>? = null,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("perPage") val perPage: Int = 0
)

typealias ApiResponse = BookPage
typealias BookListResponse = BookPage
typealias BookResponse = BookPage
typealias SearchResponse = BookPage
