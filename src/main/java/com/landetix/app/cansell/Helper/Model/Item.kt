/*
 * Stores a listed item, with book details, prices and seller data, as a Room entity keyed by
 * itemID, and lets it travel between Android components as a Parcelable. A Shop and an
 * addressModel are embedded, so their columns sit in the same table row as the item's own. The
 * parcel constructor and writeToParcel form a pair: each reads or writes every field in one fixed
 * order, which differs from the declaration order, and both must change together.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Item() : Parcelable {

    var code: String = ""
    var itemName: String = ""
    var description: String = ""
    var updateAt: String = ""
    var created_at: String = ""
    var state: String = ""
    var picLink: String = ""
    var address: String = ""
    var appearance: Int = -1
    var bookVersion: String = ""
    var author: String = ""
    var front_cover: String = ""
    var back_cover: String = ""
    var bookPublisher: String = ""
    var translator: String = ""
    var seller: String = ""
    var bookDesc: String = ""
    var universityTXT: String = ""
    var locationTXT: String = ""
    var appearanceTXT: String = ""
    var categoryTXT: String = ""

    /**
     * Room does not generate this key, so the caller supplies itemID, and two items with the same
     * value claim the same row.
     */
    @PrimaryKey
    var itemID: Int = 0
    var offPrice: Long = 0
    var price: Long = 0
    var role_id: Int = 0
    var buy: Int = 0
    var addressId: Int = 0
    var verify: Int = 0
    var categoryId: Int = 0
    var isSelected: Boolean = false
    var sell_status: Int = 0
    var date: Int = 0
    var sellerID: Int = 0
    var view: Int = 0
    var status: Boolean = false
    var university: Int = 0

    /**
     * Embedded columns are flattened into Item's table, and Room reads this field back as null
     * when all of its columns are null.
     */
    @Embedded
    var bookAddress: addressModel? = null
    /**
     * Shop's id columns are named shop_cityID and shop_stateID, distinct from Item's cityID and
     * stateID, because Room needs every column name in one table to be unique.
     */
    @Embedded
    var shopModel: Shop? = null

    var cityID: Int = 0
    var stateID: Int = 0

    /**
     * Must read in exactly the order writeToParcel writes, since one misplaced read shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this() {
        itemID = parcel.readInt()
        // The !! throws if the parcel holds a null string, but parcels written by writeToParcel
        // never do, because every String field here is non-nullable.
        code = parcel.readString()!!
        itemName = parcel.readString()!!
        description = parcel.readString()!!
        updateAt = parcel.readString()!!
        created_at = parcel.readString()!!
        offPrice = parcel.readLong()
        price = parcel.readLong()
        role_id = parcel.readInt()
        buy = parcel.readInt()
        addressId = parcel.readInt()
        verify = parcel.readInt()
        categoryId = parcel.readInt()
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        isSelected = parcel.readByte() != 0.toByte()
        state = parcel.readString()!!
        sell_status = parcel.readInt()
        picLink = parcel.readString()!!
        address = parcel.readString()!!
        appearance = parcel.readInt()
        date = parcel.readInt()
        bookVersion = parcel.readString()!!
        author = parcel.readString()!!
        front_cover = parcel.readString()!!
        back_cover = parcel.readString()!!
        bookPublisher = parcel.readString()!!
        translator = parcel.readString()!!
        seller = parcel.readString()!!
        sellerID = parcel.readInt()
        view = parcel.readInt()
        bookDesc = parcel.readString()!!
        status = parcel.readByte() != 0.toByte()
        universityTXT = parcel.readString()!!
        locationTXT = parcel.readString()!!
        appearanceTXT = parcel.readString()!!
        categoryTXT = parcel.readString()!!
        university = parcel.readInt()
        // Each nested object is read with its own class's loader and comes back null if null was
        // written.
        bookAddress = parcel.readParcelable(addressModel::class.java.classLoader)
        shopModel = parcel.readParcelable(Shop::class.java.classLoader)


        // cityID and stateID come last, after the nested objects, mirroring the end of
        // writeToParcel.
        cityID = parcel.readInt()
        stateID = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemID)
        parcel.writeString(code)
        parcel.writeString(itemName)
        parcel.writeString(description)
        parcel.writeString(updateAt)
        parcel.writeString(created_at)
        parcel.writeLong(offPrice)
        parcel.writeLong(price)
        parcel.writeInt(role_id)
        parcel.writeInt(buy)
        parcel.writeInt(addressId)
        parcel.writeInt(verify)
        parcel.writeInt(categoryId)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(state)
        parcel.writeInt(sell_status)
        parcel.writeString(picLink)
        parcel.writeString(address)
        parcel.writeInt(appearance)
        parcel.writeInt(date)
        parcel.writeString(bookVersion)
        parcel.writeString(author)
        parcel.writeString(front_cover)
        parcel.writeString(back_cover)
        parcel.writeString(bookPublisher)
        parcel.writeString(translator)
        parcel.writeString(seller)
        parcel.writeInt(sellerID)
        parcel.writeInt(view)
        parcel.writeString(bookDesc)
        parcel.writeByte(if (status) 1 else 0)
        parcel.writeString(universityTXT)
        parcel.writeString(locationTXT)
        parcel.writeString(appearanceTXT)
        parcel.writeString(categoryTXT)
        parcel.writeInt(university)
        parcel.writeParcelable(bookAddress, flags)
        parcel.writeParcelable(shopModel, flags)
        parcel.writeInt(cityID)
        parcel.writeInt(stateID)

    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(parcel)
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}
