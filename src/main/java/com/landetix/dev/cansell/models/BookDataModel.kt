package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A catalogue book looked up by ISBN to prefill a new ad. */
@Entity
class BookDataModel(
    @PrimaryKey var isbn: String = "",
    var link: String? = null,
    var coverImg: String? = null,
    var editor: String? = null,
    var name: String = "",
    var price: String? = null,
    var publicationYear: String? = null,
    var publisher: String? = null,
    var translator: String? = null,
    var writer: String? = null,
    var category: String? = null,
    @ColumnInfo(name = "main_category") var mainCategory: String? = null,
    @ColumnInfo(name = "book_lang") var bookLang: String? = null,
    @ColumnInfo(name = "second_category") var secondCategory: String? = null,
    @ColumnInfo(name = "book_type") var bookType: String? = null,
    @ColumnInfo(name = "book_page") var bookPage: String? = null,
    @ColumnInfo(name = "book_weight") var bookWeight: String? = null,
    @ColumnInfo(name = "book_appearance") var bookAppearance: String? = null
)
