/*
 * Holds the sync answer with field names equal to its JSON keys; the version strings start empty,
 * and config stays null when the answer lacks it.
 */
package com.landetix.app.cansell.Helper.Responses

import com.landetix.app.cansell.Base.AppSettings
import java.io.Serializable

/**
 * The sync answer: each reference table's version, develop mode, the newest app version and the
 * home screen's configuration.
 */
class data : Serializable {
    var updated_university: String = ""
    var updated_city: String = ""
    var updated_appearance: String = ""
    var updated_category: String = ""
    var develop: Int = 0
    var version: Int = 0
    var force_update_android: Boolean = false
    var config: AppSettings.Config? = null
}
