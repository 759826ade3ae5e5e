/*
 * Its empty default lets an implementer ignore an expired session.
 */
package com.landetix.app.cansell.Helper.Network

/**
 * Told when the server refuses the session (401).
 */
interface SessionListener {
    fun onSessionExpired() {}
}
