/*
 * A named picture link with a timestamp that can be passed between Android components either as a
 * Parcelable or through Java serialization.
 */
package com.landetix.app.cansell.Helper.Model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Image() : Serializable, Parcelable {
    var name: String = ""
    var picLink: String = ""
    var timestamp: String = ""

    constructor(parcel: Parcel) : this() {
        // Reads in the same order writeToParcel writes, and a null string becomes empty so the
        // fields stay non-null.
        name = parcel.readString() ?: ""
        picLink = parcel.readString() ?: ""
        timestamp = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(picLink)
        parcel.writeString(timestamp)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image = Image(parcel)

        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
