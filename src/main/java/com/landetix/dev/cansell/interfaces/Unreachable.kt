/*
 * Screens implement it to show why the server can't be used.
 */
package com.landetix.dev.cansell.interfaces

/** Told when the server can't be used, with the title and text to show. */
interface Unreachable {
    fun onUnreachable(title: String, desc: String)
}
