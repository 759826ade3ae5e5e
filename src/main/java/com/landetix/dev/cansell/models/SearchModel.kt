package com.landetix.dev.cansell.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A book search: the text and the column it is looked for in ("2" writer, "3" publisher). */
@Parcelize
class SearchModel(
    @SerializedName("name") var query: String? = null,
    @SerializedName("column") var column: String? = null
) : Parcelable {
    /** A search of [query] in [column]; [title] names the column to the user. */
    constructor(query: String, column: String, @Suppress("UNUSED_PARAMETER") title: String) : this(query, column)
}
