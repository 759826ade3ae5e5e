/*
 * Screens implement it to handle a session the server refused.
 */
package com.landetix.dev.cansell.interfaces

/** Told when the server refuses the session (401). */
interface Unauthorized {
    fun onUnauthorized()
}
