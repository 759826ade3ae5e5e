/*
 * Address record that serves as a Room table row, as a Gson JSON model and as a Parcelable. Gson
 * maps JSON keys through @SerializedName, while Room names each column after the property itself.
 * The Parcel constructor and writeToParcel use one shared field order. Top-level extension
 * functions at the end give callers setter-style access to the properties.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity
open class AddressItem() : Parcelable {
    /**
     * The reads mirror writeToParcel, which starts with the id and ends with the selected byte.
     */
    constructor(parcel: Parcel) : this() {
        address_Id = parcel.readInt()
        address_name = parcel.readString()
        firstname = parcel.readString()
        lastname = parcel.readString()
        city_id = parcel.readInt()
        roleId = parcel.readInt()
        state_id = parcel.readInt()
        university_id = parcel.readInt()
        user_id = parcel.readInt()
        addressContent = parcel.readString()
        phoneN = parcel.readString()
        mobileN = parcel.readString()
        telegramN = parcel.readString()
        google_lat = parcel.readDouble()
        google_lng = parcel.readDouble()
        selected = parcel.readByte() != 0.toByte()
    }

    /**
     * The JSON key and the column name can differ: addressContent is stored in the column
     * addressContent but is read from the JSON key "address".
     */
    @SerializedName("address_name")
    var address_name: String = ""
    @SerializedName("firstname")
    var firstname: String = ""
    @SerializedName("lastname")
    var lastname: String = ""
    @SerializedName("address")
    var addressContent: String = ""
    @SerializedName("phone")
    var phoneN: String = ""
    @SerializedName("mobile")
    var mobileN: String = ""
    @SerializedName("telegram")
    var telegramN: String = ""
    @PrimaryKey
    @SerializedName("id")
    var address_Id = 0
    @SerializedName("city_id")
    var city_id = 0
    @SerializedName("roleId")
    var roleId = 0
    @SerializedName("state_id")
    var state_id = 0
    @SerializedName("university_id")
    var university_id = 0
    @SerializedName("user_id")
    var user_id = 0
    @SerializedName("google_lat")
    var google_lat = 0.0
    @SerializedName("google_lng")
    var google_lng = 0.0
    /**
     * selected is stored as a column and is parceled too, so a selection survives both storage and
     * passing between screens.
     */
    @SerializedName("selected")
    var selected = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(address_Id)
        parcel.writeString(address_name)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeInt(city_id)
        parcel.writeInt(roleId)
        parcel.writeInt(state_id)
        parcel.writeInt(university_id)
        parcel.writeInt(user_id)
        parcel.writeString(addressContent)
        parcel.writeString(phoneN)
        parcel.writeString(mobileN)
        parcel.writeString(telegramN)
        parcel.writeDouble(google_lat)
        parcel.writeDouble(google_lng)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressItem> {
        override fun createFromParcel(parcel: Parcel): AddressItem {
            return AddressItem(parcel)
        }

        override fun newArray(size: Int): Array<AddressItem?> {
            return arrayOfNulls(size)
        }
    }


}

// Java-style accessors, in the form ProfileActivity fills an address from the profile.
fun AddressItem.getRoleId(): Int = roleId
/**
 * Each of these compiles to a static method that takes the item as its first argument. It only
 * assigns the value, with no checks.
 */
fun AddressItem.setRoleId(value: Int) { roleId = value }
fun AddressItem.setAddress_name(value: String) { address_name = value }
fun AddressItem.setFirstname(value: String) { firstname = value }
fun AddressItem.setLastname(value: String) { lastname = value }
fun AddressItem.setUser_id(value: Int) { user_id = value }
fun AddressItem.setTelegramN(value: String) { telegramN = value }
fun AddressItem.setPhoneN(value: String) { phoneN = value }
fun AddressItem.setMobileN(value: String) { mobileN = value }
fun AddressItem.setCity_id(value: Int) { city_id = value }
fun AddressItem.setState_id(value: Int) { state_id = value }
fun AddressItem.setAddressContent(value: String) { addressContent = value }
fun AddressItem.setGoogle_lng(value: Double) { google_lng = value }
fun AddressItem.setGoogle_lat(value: Double) { google_lat = value }
