package com.landetix.app.cansell.Helper.Model

import java.io.Serializable

/**
 * Fields default to empty strings, so an unset image holds no nulls.
 */
class Image : Serializable {
    var name: String = ""
    var picLink: String = ""
    var timestamp: String = ""
}
