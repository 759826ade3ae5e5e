/*
 * Holds the signed-in user in a form Gson reads from the server, Room stores, and Parcelize passes
 * between screens. ColumnInfo keeps the database columns in the server's snake_case names.
 * AppRepository.saveUser stores the user, and loadUser returns a LiveData that observers use to
 * see it. shopInfo and city are declared outside the constructor and marked Ignore and
 * IgnoredOnParcel. As a result, Room never stores them and a parceled copy arrives without them,
 * so they are only on the instance read from a book's JSON. The token is kept as a plain field.
 */
package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * The signed-in user (a shop when [roleId] is 3, with the shop fields); [token] is the
 * Authorization value of the session.
 */
@Parcelize
@Entity
class UserModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @ColumnInfo(name = "firstname") @SerializedName("firstname") var firstName: String? = null,
    @JvmField @SerializedName("token") var token: String? = null,
    @ColumnInfo(name = "lastname") @SerializedName("lastname") var lastName: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("mobile") var mobile: String? = null,
    @SerializedName("active") var active: Int = 1,
    @ColumnInfo(name = "role_id") @SerializedName("role_id") var roleId: Int = 0,
    @SerializedName("verify_books") var verifyBooks: Int = 0,
    @SerializedName("pending_books") var pendingBooks: Int = 0,
    @SerializedName("addresses") var addresses: List<AddressModel>? = null,
    @SerializedName("address") var address: AddressModel? = null,
    @SerializedName("detail") var detail: String? = null,
    @SerializedName("telegram") var telegram: String? = null,
    @SerializedName("whatsapp") var whatsapp: String? = null,
    @SerializedName("instagram") var instagram: String? = null,
    @ColumnInfo(name = "business_period_time") @SerializedName("business_period_time") var periodTime: String? = null,
    @ColumnInfo(name = "short_description") @SerializedName("short_description") var shortDescription: String? = null,
    @ColumnInfo(name = "site_address") @SerializedName("site_address") var siteAddress: String? = null,
    @ColumnInfo(name = "payment_method_and_shipping") @SerializedName("payment_method_and_shipping") var paymentMethodAndShipping: String? = null,
    @SerializedName("color") var color: String? = null,
    @ColumnInfo(name = "city_id") @SerializedName("city_id") var cityId: Int = 0,
    @ColumnInfo(name = "state_id") @SerializedName("state_id") var stateId: Int = 0
) : Parcelable {
    // Because token is a JvmField, Kotlin generates no setter for it; this method gives callers an
    // explicit setToken and writes the field directly.
    fun setToken(token: String?) {
        this.token = token
    }

    /** A shop seller's fields, as a book names them; not kept on the device. */
    @IgnoredOnParcel @Ignore var shopInfo: ShopInfo? = null

    /** The seller's city, as a book names it; not kept on the device. */
    @IgnoredOnParcel @Ignore var city: CityModel? = null
}
