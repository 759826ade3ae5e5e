/*
 * Its empty default lets an implementer ignore errors unless it overrides the method.
 */
package com.landetix.app.cansell.Helper.Network

/**
 * Told when the server can't be used: unreachable, or in develop mode.
 */
interface ApiErrorHandler {
    fun showDevelopModeError(title: String, desc: String) {}
}
