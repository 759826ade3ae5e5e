/*
 * Keeps a refresh flag in memory for the process, set and read by screens; it starts false at
 * every launch, and the debug check is read from AppSettings.
 */
package com.landetix.dev.cansell.applicationFiles

import com.landetix.app.cansell.Base.AppSettings

/** This tree's app-wide flags: debug logging, and whether the book lists must load again. */
object AppConfig {
    private var refresh = false

    fun isDebug(): Boolean = AppSettings.isDebugMode

    fun setNeedsRefresh(needed: Boolean) {
        refresh = needed
    }

    fun needsRefresh(): Boolean = refresh
}
