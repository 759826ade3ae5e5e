/*
 * Holds one slider entry as mutable fields with defaults, and lets it pass between Android
 * components either as a Parcelable or through Java serialization. writeToParcel and the parcel
 * constructor move the ten fields in one fixed order, and the CREATOR companion rebuilds instances
 * from that stream.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class SliderItem() : Parcelable , Serializable {
    var itemName = ""
    var id = 0
    var position = 0
    var comment = ""
    var updateAt = ""
    var picLink = ""
    private var active = 0
    var type = 0
    var type_id = 0
    var category_slider = 0

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. A null string in the parcel throws here because of the non-null
     * assertion.
     */
    constructor(parcel: Parcel) : this() {
        itemName = parcel.readString()!!
        id = parcel.readInt()
        position = parcel.readInt()
        comment = parcel.readString()!!
        updateAt = parcel.readString()!!
        picLink = parcel.readString()!!
        active = parcel.readInt()
        type = parcel.readInt()
        type_id = parcel.readInt()
        category_slider = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(itemName)
        writeInt(id)
        writeInt(position)
        writeString(comment)
        writeString(updateAt)
        writeString(picLink)
        writeInt(active)
        writeInt(type)
        writeInt(type_id)
        writeInt(category_slider)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SliderItem> {
        override fun createFromParcel(parcel: Parcel): SliderItem {
            return SliderItem(parcel)
        }

        override fun newArray(size: Int): Array<SliderItem?> {
            return arrayOfNulls(size)

        }
    }


}
