/*
 * Standalone helpers. Digits are converted in both directions by indexing into two ten-character
 * digit strings. isValid checks that a value is worth showing. showSnackbar builds a snackbar, and
 * its Bar wrapper lets callers chain an icon and an action after the snackbar is already showing.
 */
package com.landetix.dev.nitrolibrary

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

/**
 * Persian digits, value checks and coloured snackbars.
 */
object NitroUtils {
    /**
     * Both strings hold the digits zero to nine in order, so a character's index is its value.
     */
    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"
    private const val ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩"

    /** A value worth showing: not blank and not the text "null". */
    fun isValid(text: String?): Boolean = !text.isNullOrBlank() && text != "null"

    /** Latin digits written as Persian ones. */
    fun format(text: String?): String =
        (text ?: "").map { if (it in '0'..'9') PERSIAN_DIGITS[it - '0'] else it }.joinToString("")

    /** Persian or Arabic digits written as Latin ones, thousands separators dropped. */
    fun normalize(text: String?): String =
        (text ?: "").map {
            // Example: the Persian four sits at index 4 and maps to '0' + 4, which is '4'. After
            // mapping, the ASCII comma and the Arabic thousands separator are removed and the ends
            // trimmed, so "۱٬۲۰۰" becomes "1200".
            when {
                PERSIAN_DIGITS.indexOf(it) >= 0 -> '0' + PERSIAN_DIGITS.indexOf(it)
                ARABIC_DIGITS.indexOf(it) >= 0 -> '0' + ARABIC_DIGITS.indexOf(it)
                else -> it
            }
        }.joinToString("").replace(",", "").replace("٬", "").trim()

    /** Shows a snackbar in the given colours; the caller may add an icon or an action. */
    fun showSnackbar(activity: Activity, message: String, background: Int, textColor: Int,
                     actionColor: Int = textColor, duration: Int = Snackbar.LENGTH_LONG): Bar? {
        // Without a content view there is no snackbar, and null is returned.
        val root = activity.findViewById<View>(android.R.id.content) ?: return null
        val snackbar = Snackbar.make(root, message, duration)
        snackbar.view.setBackgroundColor(background)
        // The text colour is set on the snackbar's own TextView, found by id; if that id is
        // absent, the text keeps its default colour.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.setTextColor(textColor)
        snackbar.setActionTextColor(actionColor)
        snackbar.show()
        // Bar is returned after show(), so an icon or action set through it changes a snackbar
        // that is already visible.
        return Bar(snackbar)
    }

    class Bar(val snackbar: Snackbar) {
        fun setIcon(start: Drawable?, end: Drawable?): Bar {
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.setCompoundDrawablesWithIntrinsicBounds(start, null, end, null)
            return this
        }

        fun setAction(text: String, listener: View.OnClickListener): Bar {
            snackbar.setAction(text, listener)
            return this
        }
    }
}
