/*
 * Its empty default lets an implementer ignore taps; the mloading view comes with the item and its
 * position.
 */
package com.landetix.app.cansell

import android.view.View
import com.landetix.app.cansell.Helper.Model.AddressItem

/**
 * Told when an address row is tapped.
 */
interface ItemClickListener {
    fun onItemClick(item: AddressItem, position: Int, mloading: View) {}
}
