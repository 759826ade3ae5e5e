/*
 * Small text helpers: log hands the text to DebugLogger, and isEmpty treats text made only of
 * whitespace as empty.
 */
package com.landetix.dev.cansell.utils

/** Checks on texts, and a debug line for one. */
object StringChecks {
    fun log(text: String?) = DebugLogger.log(text)

    /** True when [text] holds nothing but spaces. */
    fun isEmpty(text: String): Boolean = text.isBlank()
}
