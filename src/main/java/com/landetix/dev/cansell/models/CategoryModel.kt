package com.landetix.dev.cansell.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/** A book category; [parent] is the id of the category above it. */
@Parcelize
@Entity
class CategoryModel(
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String? = null,
    @ColumnInfo(name = "updated_at") @SerializedName("updated_at") var updatedAt: String? = null,
    @SerializedName("logo") var logo: String? = null,
    @SerializedName("position") var position: Int = 0,
    @SerializedName("parent_id") var parent: Int = 0,
    @SerializedName("nodes") var nodes: String? = null
) : Parcelable {
    /** The categories below this one, as AppRepository.getCategory fills them; null for a leaf. */
    @Ignore
    @IgnoredOnParcel
    var children: ArrayList<CategoryModel>? = null
}
