/*
 * Holds a shop's profile and its list of Address entries. Item embeds it for Room, and it crosses
 * component boundaries as a Parcelable. The parcel constructor reads fields in the same
 * interleaved string and int order that writeToParcel writes them, ending with the address list.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Shop() : Parcelable, Serializable {
    var shopName = ""
    var shopDescription = ""
    var workHours = ""
    var shop_picLink = ""
    var shop_updateAt = ""
    var shop_district = ""
    var extraInfoColor = "EF6C00"
    var extraInfoText = ""
    var managerName = ""
    var paymentMethod = ""
    var siteAddress = ""

    /**
     * Typed as a read-only List, and the parcel constructor replaces it with the list built from
     * the parcel.
     */
    var addressItems: List<Address> = mutableListOf()

    var shop_cityID = 0
    var shop_stateID = 0
    var shopID = 0


    constructor(parcel: Parcel) : this() {
        shopName = parcel.readString()!!
        shopDescription = parcel.readString()!!
        workHours = parcel.readString()!!
        shop_cityID = parcel.readInt()
        shop_picLink = parcel.readString()!!
        shop_updateAt = parcel.readString()!!
        shop_stateID = parcel.readInt()
        shop_district = parcel.readString()!!
        shopID = parcel.readInt()
        extraInfoColor = parcel.readString()!!
        extraInfoText = parcel.readString()!!
        managerName = parcel.readString()!!
        paymentMethod = parcel.readString()!!
        siteAddress = parcel.readString()!!
        // Each element is rebuilt through Address.CREATOR, and the !! holds for parcels from
        // writeToParcel because a non-null list is always written.
        addressItems = parcel.createTypedArrayList(Address.CREATOR)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shopName)
        parcel.writeString(shopDescription)
        parcel.writeString(workHours)
        parcel.writeInt(shop_cityID)
        parcel.writeString(shop_picLink)
        parcel.writeString(shop_updateAt)
        parcel.writeInt(shop_stateID)
        parcel.writeString(shop_district)
        parcel.writeInt(shopID)
        parcel.writeString(extraInfoColor)
        parcel.writeString(extraInfoText)
        parcel.writeString(managerName)
        parcel.writeString(paymentMethod)
        parcel.writeString(siteAddress)
        // Writes the list size and then each element in order, which is the layout
        // createTypedArrayList reads back.
        parcel.writeTypedList(addressItems)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
     * contract looks up.
     */
    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(parcel)
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
