package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** How worn a book looks (its appearance grade). */
@Parcelize
@Entity
class AppearanceModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String? = null,
    @SerializedName("active") var active: Int = 1,
    @SerializedName("position") var position: Int = 0,
    @SerializedName("description") var description: String? = null
) : Parcelable
