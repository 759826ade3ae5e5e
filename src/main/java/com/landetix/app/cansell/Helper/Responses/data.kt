package com.landetix.app.cansell.Helper.Responses

import java.io.Serializable

/**
 * The sync answer: each reference table's version, develop mode, and the newest app version.
 */
class data : Serializable {
    var updated_university: String = ""
    var updated_city: String = ""
    var updated_appearance: String = ""
    var updated_category: String = ""
    var develop: Int = 0
    var version: Int = 0
    var force_update_android: Boolean = false
}
