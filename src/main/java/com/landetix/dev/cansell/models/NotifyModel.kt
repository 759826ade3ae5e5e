package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A push message kept in the inbox; [bookId] is the book it is about. */
@Entity
class NotifyModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var bookId: Int = 0,
    var type: Int? = null,
    var title: String? = null,
    @ColumnInfo(name = "bookImage") var image: String? = null,
    var content: String? = null,
    @ColumnInfo(name = "bookPrice") var price: String? = null,
    @ColumnInfo(name = "created_at") var createdAt: String? = null,
    var website: String? = null,
    var save: Int = 0,
    var shop: Int = 0,
    var view: Int = 0
) {
    /** A second text some messages carry; not stored. */
    @Ignore var code: String? = null

    /** Not read yet ([view] 0). */
    var isNew: Boolean
        get() = view == 0
        set(value) { view = if (value) 0 else 1 }

    /** Read ([view] 1). */
    var isRead: Boolean
        get() = view == 1
        set(value) { view = if (value) 1 else 0 }

    /** About a shop's book rather than a user's. */
    val isShopBook: Boolean get() = shop == 1
}
