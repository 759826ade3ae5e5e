/*
 * Room fills it from findBookByIsbn and matches each selected column to a field by its ColumnInfo
 * name, so writer goes into author and price into amount. The SerializedName keys let Gson write
 * editor and publicationYear under BookModel's edition and publish_date.
 */
package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName

/**
 * A catalogue book (BookDataModel) as the ISBN lookup gives it, under BookModel's serialized names;
 * [amount] is its catalogue price and [prefix] is worked out from the ISBN.
 */
class BookEntity(
    var isbn: String? = null,
    var name: String? = null,
    @ColumnInfo(name = "writer") var author: String? = null,
    var publisher: String? = null,
    var translator: String? = null,
    @SerializedName("edition") var editor: String? = null,
    @SerializedName("publish_date") var publicationYear: String? = null,
    @ColumnInfo(name = "book_type") var bookType: String? = null,
    @ColumnInfo(name = "book_page") var pages: String? = null,
    @ColumnInfo(name = "price") var amount: String? = null
) {
    /**
     * Room neither reads nor fills this field.
     */
    @Ignore
    var prefix: String? = null
}
