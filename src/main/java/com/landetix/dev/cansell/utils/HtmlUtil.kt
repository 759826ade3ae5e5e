/*
 * Shows simple HTML in a TextView through HtmlCompat. In legacy mode, block-level elements are
 * separated by blank lines.
 */
package com.landetix.dev.cansell.utils

import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Texts with simple HTML (bold and the like). */
object HtmlUtil {
    /** Shows [html] in [view] with its markup applied. */
    fun setHtml(html: String, view: TextView) {
        view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
