/*
 * A singleton that writes each event name to the log at info level. register logs the simple class
 * name of whatever object it is given.
 */
package com.landetix.dev.nitrolibrary

import android.util.Log

/** Records the app's usage events in the log; nothing is sent anywhere. */
class Tracker private constructor() {
    fun track(event: String) {
        Log.i("Tracker", event)
    }

    /** Records that [screen] was used. */
    fun register(screen: Any) = track(screen.javaClass.simpleName)

    companion object {
        val instance = Tracker()
    }
}
