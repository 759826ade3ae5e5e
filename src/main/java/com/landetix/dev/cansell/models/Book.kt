/*
 * Holds a server book parsed by Gson and gives the screens derived views of it. price picks the
 * discount: offPrice 4000 with purchasePrice 5000 gives 4000, and offPrice 0 gives 5000. The
 * category, location, university, appearance and user getters build new model objects on every
 * read from the flat id and name fields. toModel and of convert by writing JSON and reading it
 * back, so only the fields whose serialized names match in both classes carry over.
 */
package com.landetix.dev.cansell.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.landetix.app.cansell.Base.AppSettings

/** A book ad as the server sends it (flat keys, BookModel's too), for the book page and the lists. */
class Book(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("author") var author: String? = null,
    @SerializedName("publisher") var publisher: String? = null,
    @SerializedName("translator") var translator: String? = null,
    @SerializedName("edition") var version: String? = null,
    @SerializedName("publish_date") var publishYear: Int? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("price") var purchasePrice: Long = 0,
    @SerializedName("off_price") var offPrice: Long = 0,
    @SerializedName("type") var type: Int = 0,
    @SerializedName("sell_status") var status: Int = 0,
    @SerializedName("view") var viewCount: Int = 0,
    @SerializedName("image") var image: String? = null,
    @SerializedName("front_cover") var frontCover: String? = null,
    @SerializedName("back_cover") var backCover: String? = null,
    @SerializedName("category_id") var categoryId: Int = 0,
    @SerializedName("category_name") var categoryName: String? = null,
    @SerializedName("city_id") var cityId: Int = 0,
    @SerializedName("city_name") var cityName: String? = null,
    @SerializedName("university_id") var universityId: Int = 0,
    @SerializedName("university_name") var universityName: String? = null,
    @SerializedName("appearance_id") var appearanceId: Int = 0,
    @SerializedName("appearance_name") var appearanceName: String? = null,
    @SerializedName("user_id") var userId: Int = 0,
    @SerializedName("seller") var seller: String? = null,
    @SerializedName("role_id") var roleId: Int = 0,
    @SerializedName("shop") var shop: ShopInfo? = null,
    @SerializedName("address") var contact: AddressModel? = null,
    @SerializedName("created_at") var date: String = "",
    @SerializedName("updated_at") var updatedAt: String = "",
    var pages: String? = null,
    var bookType: String? = null,
    var isbn: String? = null,
    /** The picture the lists show, when the page picked one. */
    var mainImage: String? = null
) {
    /** The asking price: the discounted one when there is one, else the cover price. */
    val price: Long get() = if (offPrice > 0) offPrice else purchasePrice

    // Only id and name are set; the other CategoryModel fields keep their defaults.
    val category: CategoryModel get() = CategoryModel(id = categoryId, name = categoryName)

    val location: CityModel get() = CityModel(id = cityId, name = cityName)

    // A universityId of 0 means no university, which gives null rather than an empty model.
    val university: UniversityModel? get() = if (universityId > 0) UniversityModel(id = universityId, name = universityName) else null

    val appearance: AppearanceModel get() = AppearanceModel(id = appearanceId, name = appearanceName)

    val user: UserModel
        get() = UserModel(id = userId, firstName = seller, lastName = "", roleId = roleId).also {
            it.shopInfo = shop
            // location is built here, so the user's city always matches the book's.
            it.city = location
        }

    /** The covers, or null when the book has none. */
    val images: List<String>? get() = listOfNotNull(frontCover, backCover).filter { it.isNotBlank() }.ifEmpty { null }

    /** Where the pictures are served from. */
    val imageServer: String get() = AppSettings.baseUrl

    /** The same book as a BookModel (what the device keeps and the add-book form edits). */
    fun toModel(): BookModel = gson.fromJson(gson.toJson(this), BookModel::class.java)

    // One Gson serves both conversions, since Gson instances are thread-safe. Gson leaves null
    // fields out of its JSON, so a null categoryName keeps BookModel's default "" instead of
    // becoming null. Getters without a backing field, such as price, are not written.
    companion object {
        private val gson = Gson()

        /** [book] (a Book or a BookModel) as a Book. */
        fun of(book: Any): Book = book as? Book ?: gson.fromJson(gson.toJson(book), Book::class.java)
    }
}
