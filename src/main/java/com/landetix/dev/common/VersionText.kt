/*
 * Puts a fixed Persian word, then a space, before a version name written in Persian digits; a null
 * name gives only the word and the space.
 */
package com.landetix.dev.common

import com.landetix.dev.utils.Utils

/** The app's version as shown to the user. */
object VersionText {
    val formatter = Formatter()

    /** Writes a version name as "نسخه" and the name in Persian digits. */
    class Formatter {
        fun format(versionName: String?): String = "نسخه " + Utils.toPersianDigits(versionName ?: "")
    }
}
