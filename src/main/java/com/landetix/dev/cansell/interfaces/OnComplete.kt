/*
 * The default body is empty, so implementers override it only when they need to.
 */
package com.landetix.dev.cansell.interfaces

/** Told when a piece of work (such as a typing animation) has finished. */
interface OnComplete {
    fun onComplete() {}
}
