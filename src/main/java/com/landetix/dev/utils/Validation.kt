/*
 * Converts Persian or Arabic digits to Latin and trims, then matches whole-string patterns. For
 * example, "۰۹۱۲۱۲۳۴۵۶۷" passes the mobile check.
 */
package com.landetix.dev.utils

/** Checks of phone numbers as typed (Persian digits allowed). */
object Validation {
    private val mobile = Regex("^09\\d{9}$")
    /**
     * A second digit of 0 or 9 is excluded, so no mobile number passes as a landline.
     */
    private val phone = Regex("^0[1-8]\\d{9}$")

    /** A mobile number: 11 digits starting with 09. */
    fun isValidMobile(text: String): Boolean = mobile.matches(Utils.toEnglishDigits(text.trim()))

    /** A landline number with its area code: 11 digits starting with 0 and not 09. */
    fun isValidPhone(text: String): Boolean = phone.matches(Utils.toEnglishDigits(text.trim()))
}
