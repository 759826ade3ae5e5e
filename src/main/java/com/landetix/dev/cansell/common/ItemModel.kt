package com.landetix.dev.cansell.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** An article to show: where the server keeps it ([url]) and its [title]. */
@Parcelize
class ItemModel(val url: String?, val title: String?) : Parcelable
