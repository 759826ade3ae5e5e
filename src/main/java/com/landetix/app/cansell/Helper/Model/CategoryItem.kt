/*
 * Category model that is both Parcelable and Serializable, holding a title, a picture link, a
 * parent id, a position and two flags. Its Parcel constructor reads the fields in the same order
 * that writeToParcel writes them.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

open class CategoryItem() : Parcelable, Serializable {
    var picLink: String = ""
    var id = 0
    var itemID = 0
    /**
     * title and updateAt are nullable and default to null, while picLink is non-null and starts
     * empty.
     */
    var title: String? = null
    var updateAt: String? = null
    var parent = 0
    var position = 0
    var isSelected: Boolean = false
    var isHasChild: Boolean = false

    /**
     * The parcel order (id, itemID, title, picLink, ...) differs from the declaration order, so
     * the reads must follow writeToParcel, not the property list.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        itemID = parcel.readInt()
        title = parcel.readString()
        picLink = parcel.readString()
        updateAt = parcel.readString()
        parent = parcel.readInt()
        position = parcel.readInt()
        isSelected = parcel.readByte() != 0.toByte()
        // The two flags are written as bytes, isSelected first and then isHasChild, and any
        // nonzero byte reads back as true.
        isHasChild = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(itemID)
        parcel.writeString(title)
        parcel.writeString(picLink)
        parcel.writeString(updateAt)
        parcel.writeInt(parent)
        parcel.writeInt(position)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (isHasChild) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryItem> {
        override fun createFromParcel(parcel: Parcel): CategoryItem {
            return CategoryItem(parcel)
        }

        override fun newArray(size: Int): Array<CategoryItem?> {
            return arrayOfNulls(size)
        }
    }


}
