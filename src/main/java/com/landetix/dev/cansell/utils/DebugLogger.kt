/*
 * Sends debug text to Logger. A null message is written as the text "null".
 */
package com.landetix.dev.cansell.utils

import com.orhanobut.logger.Logger

/** Writes debug lines to the log through the Logger that UBase sets up. */
object DebugLogger {
    fun log(message: String?) {
        Logger.d(message ?: "null")
    }
}
