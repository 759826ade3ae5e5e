package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A user's address and contact ways; [cityName] and [universityName] are the names shown for the ids. */
@Parcelize
@Entity
class AddressModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @ColumnInfo(name = "firstname") @SerializedName("firstname") var firstName: String? = null,
    @ColumnInfo(name = "lastname") @SerializedName("lastname") var lastName: String? = null,
    @SerializedName("telegram") var telegram: String? = null,
    @SerializedName("address") var address: String? = null,
    @ColumnInfo(name = "address_name") @SerializedName("address_name") var addressName: String? = null,
    @ColumnInfo(name = "city_txt") @SerializedName("city_txt") var cityName: String? = null,
    @ColumnInfo(name = "university_txt") @SerializedName("university_txt") var universityName: String? = null,
    @SerializedName("mobile") var mobile: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @ColumnInfo(name = "city_id") @SerializedName("city_id") var cityId: Int = 0,
    @ColumnInfo(name = "state_id") @SerializedName("state_id") var provinceId: Int = 0,
    @ColumnInfo(name = "university_id") @SerializedName("university_id") var universityId: Int = 0,
    @ColumnInfo(name = "user_id") @SerializedName("user_id") var userId: Int = 0,
    @ColumnInfo(name = "updated_at") @SerializedName("updated_at") var updatedAt: String? = null,
    @ColumnInfo(name = "role_id") @SerializedName("role_id") var roleId: Int = 0,
    @ColumnInfo(name = "google_lat") @SerializedName("google_lat") var latitude: Double = 0.0,
    @ColumnInfo(name = "google_lng") @SerializedName("google_lng") var longitude: Double = 0.0
) : Parcelable
