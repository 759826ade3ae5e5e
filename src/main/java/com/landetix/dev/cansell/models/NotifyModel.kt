package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A push message kept in the inbox; [bookId] is the book it is about. */
@Entity
class NotifyModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var bookId: Int = 0,
    var type: Int? = null,
    var title: String? = null,
    var bookImage: String? = null,
    var content: String? = null,
    var bookPrice: String? = null,
    @ColumnInfo(name = "created_at") var createdAt: String? = null,
    var website: String? = null,
    var save: Int = 0,
    var shop: Int = 0,
    var view: Int = 0
)
