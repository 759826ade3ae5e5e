/*
 * Keeps the new-notification mark in memory only, so it is false at each launch; the debug flag is
 * read from AppSettings.
 */
package com.landetix.dev.cansell.common

import com.landetix.app.cansell.Base.AppSettings

/** The app settings the push service reads and writes: the debug flag and the new-message mark. */
object AppConfig {
    private var newNotification = false

    fun isDebugMode(): Boolean = AppSettings.isDebugMode

    fun setHasNewNotification(value: Boolean) {
        newNotification = value
    }
}
