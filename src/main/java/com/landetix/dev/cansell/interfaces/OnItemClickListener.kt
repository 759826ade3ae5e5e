/*
 * The default does nothing; both views may be null, so check them before use.
 */
package com.landetix.dev.cansell.interfaces

import android.view.View

/** Told when a list row is tapped: its item, position, row view and image view. */
interface OnItemClickListener {
    fun onItemClick(item: Any?, position: Int, v: View?, iv: View?) {}
}
