package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A university that a book or an address can name. */
@Parcelize
@Entity
class UniversityModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String? = null,
    @SerializedName("active") var active: Int = 1
) : Parcelable
