package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.landetix.dev.cansell.database.PriceConverter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * A book ad: kept on the device (the user's bookmarks) and filled in by the adding screens; [type] 1
 * is a wanted book. [category] and [appearance] are stored as JSON.
 */
@Parcelize
@Entity
class BookModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var active: Int = 0,
    var addressId: Int = 0,
    @ColumnInfo(name = "appearanceType") var appearanceId: Int = 0,
    @ColumnInfo(name = "buy") var type: Int = 0,
    var categoryId: Int = 0,
    var cityId: Int = 0,
    @ColumnInfo(name = "comment") var description: String? = null,
    var coverImg: String? = null,
    var backImg: String? = null,
    var createdAt: String = "",
    var deletedAt: String? = null,
    var editor: String? = null,
    var name: String = "",
    @ColumnInfo(name = "book_page") var pageNumber: String? = null,
    @ColumnInfo(name = "book_lang") var bookLang: String? = null,
    var isbn: String? = null,
    @ColumnInfo(typeAffinity = ColumnInfo.TEXT) @field:TypeConverters(PriceConverter::class) var price: Long = 0,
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
    @ColumnInfo(name = "writer") var author: String? = null,
    @ColumnInfo(name = "book_type") var bookType: String? = null,
    @ColumnInfo(name = "book_weight") var bookWeight: String? = null,
    @ColumnInfo(name = "book_appearance") var bookAppearance: String? = null,
    var img: String? = null,
    var user: String = "",
    var address: String? = null,
    var university: String? = null,
    var city: String = "",
    var state: String = "",
    var category: CategoryModel = CategoryModel(),
    var appearance: AppearanceModel = AppearanceModel()
) : Parcelable {
    /** The price as a form shows it. */
    val priceText: String get() = price.toString()

    /** The catalogue price of a looked-up ISBN; not stored. */
    @Ignore @IgnoredOnParcel var amount: Int = 0

    /** Extra details of the book and the first two of them; not stored. */
    @Ignore @IgnoredOnParcel var details: List<String>? = null
    @Ignore @IgnoredOnParcel var firstDetail: String? = null
    @Ignore @IgnoredOnParcel var secondDetail: String? = null
}
