package com.landetix.dev.cansell.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A slide of the home screen slider. */
@Entity
class SliderModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var title: String? = null,
    var type: Int? = null,
    var position: String? = null,
    var comment: String? = null,
    @ColumnInfo(name = "role_id") var roleId: String? = null,
    @ColumnInfo(name = "type_id") var typeId: String? = null,
    @ColumnInfo(name = "updated_at") var updatedAt: String? = null,
    var logo: String? = null,
    var query: String? = null,
    var categoryId: String? = null,
    var cityId: String? = null,
    var stateId: String? = null,
    var universityId: String? = null,
    var column: String? = null
)
