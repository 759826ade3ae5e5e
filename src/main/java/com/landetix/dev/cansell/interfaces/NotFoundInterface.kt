/*
 * Screens implement it to react when a requested item is missing.
 */
package com.landetix.dev.cansell.interfaces

/** Told when the server has no such page or item (404). */
interface NotFoundInterface {
    fun onNotFound()
}
