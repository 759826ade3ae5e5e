package com.landetix.dev.cansell.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** An article to show: where the server keeps it ([imageUrl]) and its [title]. */
@Parcelize
class ItemModel(val imageUrl: String?, val title: String?) : Parcelable
