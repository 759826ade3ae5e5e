/*
 * Stateless helpers for the book screens: tab selection, HTML text, debug logging and tracking of
 * opened books.
 */
package com.landetix.dev.cansell.helpers

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.landetix.dev.cansell.utils.DebugLogger
import com.landetix.dev.nitrolibrary.Tracker

/** The book pages' small helpers: the tab indicator, empty text, logging, HTML text and the record of books seen. */
object Helper {
    /**
     * Selects [firstTab] (with [first]) or [secondTab] and slides [indicator] under it: home for the
     * first tab, by [offset] for the second.
     */
    fun animateTab(activity: Activity, offset: Int, first: Boolean, firstTab: TextView, secondTab: TextView, indicator: View) {
        firstTab.isSelected = first
        secondTab.isSelected = !first
        // translationX is absolute, so selecting the same tab again leaves the indicator where it
        // is.
        indicator.animate().translationX(if (first) 0f else offset.toFloat()).start()
    }

    /** Records that the book [id] was opened. */
    fun handleBookId(activity: Activity, id: Int) {
        // The event name is "book " followed by the id, for example "book 42".
        Tracker.instance.track("book $id")
    }

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun log(message: String?) = DebugLogger.log(message)

    /**
     * Writes one log line per stack frame, in the array's order.
     */
    fun logStackTrace(trace: Array<StackTraceElement>) = trace.forEach { DebugLogger.log(it.toString()) }

    fun setHtml(html: String, view: TextView) {
        // Legacy mode puts blank lines between block elements such as paragraphs.
        view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
