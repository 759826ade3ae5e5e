/*
 * Converts digits by indexing into fixed ten-character strings of Persian and Arabic digits. It
 * builds grouped Persian price and number text from Long values through a US-locale format, and
 * turns a timestamp into whole-unit ages.
 */
package com.landetix.dev.utils

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Digits between the Latin ones the server uses and the Persian ones shown; prices, ages and sharing. */
object Utils {
    /**
     * Each string holds zero to nine in order, so a digit's index is its numeric value.
     */
    private const val PERSIAN = "۰۱۲۳۴۵۶۷۸۹"
    private const val ARABIC = "٠١٢٣٤٥٦٧٨٩"

    /** "09121234567" -> "۰۹۱۲۱۲۳۴۵۶۷"; other characters stay. */
    fun toPersianDigits(text: String): String =
        text.map { if (it in '0'..'9') PERSIAN[it - '0'] else it }.joinToString("")

    /** Persian and Arabic digits become Latin ones; other characters stay. */
    fun toEnglishDigits(text: String): String = text.map {
        // `in PERSIAN` checks whether the string contains the character, and the index gives the
        // value, so the Arabic three becomes '3'.
        when (it) {
            in PERSIAN -> '0' + PERSIAN.indexOf(it)
            in ARABIC -> '0' + ARABIC.indexOf(it)
            else -> it
        }
    }.joinToString("")

    /** 1234567 -> "1,234,567". */
    fun separateDigits(number: Long): String = String.format(Locale.US, "%,d", number)

    /** A price with thousands separators in Persian digits, followed by [unit]. */
    fun formatPrice(price: Long, unit: String): String = toPersianDigits(separateDigits(price)) + unit

    /** A whole number written as text ("1200"), separated and in Persian digits. */
    fun formatNumber(number: String): String = toPersianDigits(separateDigits(number.trim().toLong()))

    fun strikeThrough(view: TextView) {
        view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /** How long ago [date] ("yyyy-MM-dd HH:mm:ss") was; an unreadable date counts as now. */
    fun timeSince(date: String): TimeSince {
        // SimpleDateFormat throws on text that doesn't match the pattern; the catch turns that
        // into null, and null falls back to the current time, giving an age of zero.
        val then = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)
        } catch (e: Exception) {
            null
        } ?: Date()
        // Future dates clamp to 0, then each unit is floored from whole hours. Example: 51 hours
        // ago gives days 2, weeks 0, months 0.
        val hours = maxOf(0L, System.currentTimeMillis() - then.time) / 3_600_000
        return TimeSince(hours, hours / 24, hours / 24 / 7, hours / 24 / 30)
    }

    /** Offers [text] to the apps that share, under [subject]. */
    fun shareText(context: Context, subject: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
        // The chooser uses subject as its title and lets the user pick the receiving app.
        context.startActivity(Intent.createChooser(send, subject))
    }

    /** An age in whole hours, days, weeks and (30-day) months. */
    class TimeSince(val hours: Long, val days: Long, val weeks: Long, val months: Long)
}
