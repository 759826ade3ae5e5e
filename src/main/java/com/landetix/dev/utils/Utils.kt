package com.landetix.dev.utils

/** Digit conversion between the Latin digits the server uses and the Persian ones shown. */
object Utils {
    private const val PERSIAN = "۰۱۲۳۴۵۶۷۸۹"
    private const val ARABIC = "٠١٢٣٤٥٦٧٨٩"

    /** "09121234567" -> "۰۹۱۲۱۲۳۴۵۶۷"; other characters stay. */
    fun toPersianDigits(text: String): String =
        text.map { if (it in '0'..'9') PERSIAN[it - '0'] else it }.joinToString("")

    /** Persian and Arabic digits become Latin ones; other characters stay. */
    fun toEnglishDigits(text: String): String = text.map {
        when (it) {
            in PERSIAN -> '0' + PERSIAN.indexOf(it)
            in ARABIC -> '0' + ARABIC.indexOf(it)
            else -> it
        }
    }.joinToString("")
}
