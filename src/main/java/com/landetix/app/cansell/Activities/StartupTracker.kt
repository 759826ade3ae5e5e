/*
 * Logs the simple class name of the screen UBase holds as current, or null when there is none.
 */
package com.landetix.app.cansell.Activities

import com.orhanobut.logger.Logger

/**
 * Records each screen the app starts with.
 */
class StartupTracker {
    fun track() {
        Logger.i("start: %s", com.landetix.app.cansell.Base.UBase.currentActivity?.javaClass?.simpleName)
    }
}
