package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/** A book shop (a user with the shop role). */
@Entity
class ShopModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    @ColumnInfo(name = "firstname") @SerializedName("name") var firstName: String? = null,
    @ColumnInfo(name = "lastname") var lastName: String? = null,
    var email: String? = null,
    var mobile: String? = null,
    var active: Int = 0,
    @ColumnInfo(name = "role_id") var roleId: Int = 0,
    var addresses: String? = null,
    @SerializedName("short_description") var detail: String? = null
)
