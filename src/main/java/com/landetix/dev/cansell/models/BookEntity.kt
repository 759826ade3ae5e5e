package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * A catalogue book (BookDataModel) as the ISBN lookup gives it, under the names of BookModel;
 * [amount] is its catalogue price and [prefix] is worked out from the ISBN.
 */
class BookEntity(
    var isbn: String? = null,
    var name: String? = null,
    @ColumnInfo(name = "writer") var author: String? = null,
    var publisher: String? = null,
    var translator: String? = null,
    var editor: String? = null,
    var publicationYear: String? = null,
    @ColumnInfo(name = "book_type") var bookType: String? = null,
    @ColumnInfo(name = "book_page") var pageNumber: String? = null,
    @ColumnInfo(name = "price") var amount: String? = null
) {
    @Ignore
    var prefix: String? = null
}
