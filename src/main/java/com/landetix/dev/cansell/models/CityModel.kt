package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A city and its state; the state is stored as JSON in the `state` column. */
@Parcelize
@Entity
class CityModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String? = null,
    @ColumnInfo(name = "state_id") @SerializedName("state_id") var provinceId: Int = 0,
    @SerializedName("active") var active: Int = 1,
    @SerializedName("state") var state: StateModel = StateModel()
) : Parcelable
