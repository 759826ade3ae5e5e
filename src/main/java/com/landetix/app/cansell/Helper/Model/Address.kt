/*
 * Address model that can travel inside Intents and Bundles as a Parcelable and can also be written
 * with Java serialization. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

open class Address() : Parcelable, Serializable {

    /**
     * The read order must match writeToParcel field for field; swapping two reads would shift
     * every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        userId = parcel.readInt()
        itemID = parcel.readInt()
        cityId = parcel.readInt()
        roleId = parcel.readInt()
        stateId = parcel.readInt()
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        universityId = parcel.readInt()
        addressName = parcel.readString()
        cellNumber = parcel.readString()
        mobileNumber = parcel.readString()
        telegram = parcel.readString()
        firstname = parcel.readString()
        lastname = parcel.readString()
        address = parcel.readString()
        // The boolean travels as a byte: 1 for true, 0 for false.
        isSelected = parcel.readByte() != 0.toByte()
    }

    var addressName: String = ""
    var mobileNumber: String = ""
    var telegram: String = ""
    var cellNumber: String = ""
    var firstname = ""
    var lastname = ""
    var address = ""
    var id = 0
    var userId = 0
    var itemID = 0
    var cityId = 0
    /**
     * roleId is private, yet it is still parceled, so its value survives a round trip even though
     * callers cannot read it.
     */
    private var roleId = 0
    var stateId = 0
    var longitude = 0.0
    var latitude = 0.0
    var universityId = 0
    var isSelected = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(userId)
        parcel.writeInt(itemID)
        parcel.writeInt(cityId)
        parcel.writeInt(roleId)
        parcel.writeInt(stateId)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeInt(universityId)
        parcel.writeString(addressName)
        parcel.writeString(cellNumber)
        parcel.writeString(mobileNumber)
        parcel.writeString(telegram)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeString(address)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR, because Parcelable unmarshalling finds it by that field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }


}
