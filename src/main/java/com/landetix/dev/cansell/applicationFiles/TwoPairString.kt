package com.landetix.dev.cansell.applicationFiles

import com.landetix.dev.cansell.R

/** One text that WriterAnimatedText types out, with its colour resource and its size in sp. */
class TwoPairString(var color: Int = R.color.colorGrey9, var textSize: Float = 14f) {
    private var value: String? = null

    val text: String?
        get() = value

    fun setText(text: String) {
        value = text
    }
}
