package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A book ad kept on the device (the user's bookmarks). */
@Entity
class BookModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var active: Int = 0,
    var addressId: Int = 0,
    var appearanceType: Int = 0,
    var buy: Int = 0,
    var categoryId: Int = 0,
    var cityId: Int = 0,
    var comment: String? = null,
    var coverImg: String? = null,
    var backImg: String? = null,
    var createdAt: String = "",
    var deletedAt: String? = null,
    var editor: String? = null,
    var name: String = "",
    @ColumnInfo(name = "book_page") var bookPage: String? = null,
    @ColumnInfo(name = "book_lang") var bookLang: String? = null,
    var isbn: String? = null,
    var price: String = "",
    var publicationYear: Int? = null,
    var publisher: String? = null,
    var purchasedPrice: Int = 0,
    var qty: Int = 0,
    var sellStatus: Int = 0,
    var stateId: Int = 0,
    var translator: String? = null,
    var universityId: Int = 0,
    var updatedAt: String = "",
    var userId: Int = 0,
    var verify: Int = 0,
    var view: Int = 0,
    var writer: String? = null,
    @ColumnInfo(name = "book_type") var bookType: String? = null,
    @ColumnInfo(name = "book_weight") var bookWeight: String? = null,
    @ColumnInfo(name = "book_appearance") var bookAppearance: String? = null,
    var img: String? = null,
    var user: String = "",
    var address: String? = null,
    var university: String? = null,
    var city: String = "",
    var state: String = "",
    var category: String = "",
    var appearance: String = ""
)
