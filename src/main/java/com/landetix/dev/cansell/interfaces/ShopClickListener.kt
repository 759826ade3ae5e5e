/*
 * The default does nothing; the shop arrives as Any, and either view may be null.
 */
package com.landetix.dev.cansell.interfaces

import android.view.View

/** Told when a shop's row is tapped: the shop, its position, the row view and its logo view. */
interface ShopClickListener {
    fun onItemClick(item: Any?, position: Int, itemView: View?, logo: View?) {}
}
