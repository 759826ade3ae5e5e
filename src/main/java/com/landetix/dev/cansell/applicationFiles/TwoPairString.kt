/*
 * Holds a display text with its colour and size, and three separate filter fields; text and
 * setText only read and write value.
 */
package com.landetix.dev.cansell.applicationFiles

import com.landetix.dev.cansell.R

/** One text that WriterAnimatedText types out, with its colour resource and its size in sp. */
class TwoPairString(var color: Int = R.color.colorGrey9, var textSize: Float = 14f) {
    var value: String? = null

    /** As a filter chip: its label, the filter's key and the value sent for it. */
    var title: String? = null
    var key: String? = null
    var rawValue: String? = null

    val text: String?
        get() = value

    fun setText(text: String) {
        value = text
    }
}
