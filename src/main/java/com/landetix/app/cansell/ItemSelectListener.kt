/*
 * Its empty default lets an implementer ignore choices; a loading view comes with the item and its
 * position.
 */
package com.landetix.app.cansell

import android.view.View
import com.landetix.app.cansell.Helper.Model.AddressItem

/**
 * Told when an address is chosen.
 */
interface ItemSelectListener {
    fun onItemSelected(item: AddressItem, position: Int, loading: View) {}
}
