/*
 * One class serves three roles: Gson reads server ads through the SerializedName keys, Room stores
 * bookmarks under the ColumnInfo names, and Parcelize passes it between screens. The server's id
 * is also the primary key. Column names do not always follow field names: the column named price
 * holds offPrice as TEXT, converted by PriceConverter, while purchasedPrice has its own
 * purchasedPrice column. Fields marked @Ignore and @IgnoredOnParcel exist only in memory, so a
 * book read back from the database or a parcel has them at their defaults. The derived getters
 * build fresh model objects from the flat id and name fields on every read.
 */
package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.landetix.dev.cansell.database.PriceConverter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/** A book ad as the server sends it (flat keys, BookModel's too) and as a bookmark kept on the device. */
@Parcelize
@Entity
class BookModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @SerializedName("status") var active: Int = 0,
    @SerializedName("address_id") var addressId: Int = 0,
    @ColumnInfo(name = "appearanceType") @SerializedName("appearance_id") var appearanceId: Int = 0,
    @ColumnInfo(name = "buy") @SerializedName("type") var requested: Int = 0,
    @SerializedName("category_id") var categoryId: Int = 0,
    @SerializedName("city_id") var cityId: Int = 0,
    @ColumnInfo(name = "comment") @SerializedName("description") var description: String? = null,
    @SerializedName("front_cover") var coverImg: String? = null,
    @SerializedName("back_cover") var backImg: String? = null,
    @SerializedName("created_at") var createdAt: String = "",
    var deletedAt: String? = null,
    @ColumnInfo(name = "editor") @SerializedName("edition") var editor: String? = null,
    @SerializedName("name") var name: String = "",
    @ColumnInfo(name = "book_page") var pages: String? = null,
    @ColumnInfo(name = "book_lang") var language: String? = null,
    var isbn: String? = null,
    @ColumnInfo(name = "price", typeAffinity = ColumnInfo.TEXT) @field:TypeConverters(PriceConverter::class) @SerializedName("off_price") var offPrice: Long = 0,
    @ColumnInfo(name = "publicationYear") @SerializedName("publish_date") var publicationYear: Int? = null,
    @SerializedName("publisher") var publisher: String? = null,
    @SerializedName("price") var purchasedPrice: Long = 0,
    var qty: Int = 0,
    @ColumnInfo(name = "sellStatus") @SerializedName("sell_status") var status: Int = 0,
    @SerializedName("state_id") var stateId: Int = 0,
    @SerializedName("translator") var translator: String? = null,
    @SerializedName("university_id") var universityId: Int = 0,
    @SerializedName("updated_at") var updatedAt: String = "",
    @SerializedName("user_id") var userId: Int = 0,
    @SerializedName("verify") var verify: Int = 0,
    @ColumnInfo(name = "view") @SerializedName("view") var viewCount: Int = 0,
    @ColumnInfo(name = "writer") @SerializedName("author") var author: String? = null,
    @ColumnInfo(name = "book_type") var bookType: String? = null,
    @ColumnInfo(name = "book_weight") var weight: String? = null,
    @ColumnInfo(name = "book_appearance") var bookAppearance: String? = null,
    @ColumnInfo(name = "img") @SerializedName("image") var image: String? = null,
    @ColumnInfo(name = "user") @SerializedName("seller") var seller: String = "",
    @ColumnInfo(name = "address") @SerializedName("address") var contact: AddressModel? = null,
    @ColumnInfo(name = "university") @SerializedName("university_name") var universityName: String? = null,
    @ColumnInfo(name = "city") @SerializedName("city_name") var cityName: String = "",
    @SerializedName("state") var state: String = "",
    @ColumnInfo(name = "category") @SerializedName("category_name") var categoryName: String = "",
    @ColumnInfo(name = "appearance") @SerializedName("appearance_name") var appearanceName: String = ""
) : Parcelable {
    /** The seller's role (3: a shop), as the server sends it; not kept on the device. */
    @IgnoredOnParcel @Ignore @SerializedName("role_id") var roleId: Int = 0

    /** A shop seller's fields, as the server sends them; not kept on the device. */
    @IgnoredOnParcel @Ignore @SerializedName("shop") var shop: ShopInfo? = null

    /** The asking price: the discounted one when there is one, else the cover price; a price typed in a form has no discount. */
    var price: Long
        get() = if (offPrice > 0) offPrice else purchasedPrice
        set(value) {
            // Setting a price clears the discount so the getter returns what was typed: with
            // offPrice 4000 and purchasedPrice 5000, setting price to 4500 leaves purchasedPrice
            // 4500, offPrice 0 and price 4500.
            purchasedPrice = value
            offPrice = 0
        }

    /** The price as a form shows it. */
    val priceText: String get() = price.toString()

    // Only id and name are set; active stays 1 and position stays 0 from AppearanceModel's
    // defaults.
    val appearance: AppearanceModel get() = AppearanceModel(id = appearanceId, name = appearanceName)

    /** The catalogue price of a looked-up ISBN; not kept. */
    @IgnoredOnParcel @Ignore var amount: Int = 0

    /** Extra details of the book and the first two of them; not kept. */
    @IgnoredOnParcel @Ignore var details: List<String>? = null
    // These are assigned on their own; nothing here fills them from details.
    @IgnoredOnParcel @Ignore var firstDetail: String? = null
    @IgnoredOnParcel @Ignore var secondDetail: String? = null

    val category: CategoryModel get() = CategoryModel(id = categoryId, name = categoryName)

    // Builds a new CityModel on every read, with only id and name set.
    val city: CityModel get() = CityModel(id = cityId, name = cityName)

    // Built like Book.user. roleId and shop are not stored, so a bookmark loaded from the database
    // gives a user with role 0 and no shop.
    val user: UserModel
        get() = UserModel(id = userId, firstName = seller, lastName = "", roleId = roleId).also {
            it.shopInfo = shop
            it.city = city
        }

    /** The covers, or null when the book has none. */
    val images: List<String>? get() = listOfNotNull(coverImg, backImg).filter { it.isNotBlank() }.ifEmpty { null }

    /** The pictures' version: a changed book shows its pictures afresh. */
    val imageTag: String get() = updatedAt
}
