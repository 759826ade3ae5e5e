package com.landetix.dev.common

import com.landetix.dev.utils.Utils

/** Prices as typed in forms. */
object PriceFormatter {
    /** The price in [text] (Persian digits allowed); NumberFormatException when it is not a number. */
    fun parse(text: String): Long = Utils.toEnglishDigits(text.trim()).toLong()
}
