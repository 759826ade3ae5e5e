/*
 * Builds its view in code: one TextView per address, in a vertical LinearLayout inside a
 * ScrollView, which takes a single child and lets a long list scroll.
 */
package com.landetix.app.cansell.Activities.BookStore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.landetix.app.cansell.Helper.Model.Address

/**
 * The shop's addresses (argument addressItems), each with its contacts.
 */
class ShopInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        // A missing list shows nothing, but requireArguments still throws when the fragment has no
        // arguments at all.
        val addresses = requireArguments().getParcelableArrayList<Address>("addressItems") ?: arrayListOf()
        for (address in addresses) {
            val row = TextView(requireContext())
            row.setPadding(32, 24, 32, 24)
            // The ARGB literal is above Int range, so Kotlin types it Long; toInt keeps its low 32
            // bits for setTextColor.
            row.setTextColor(0xFF212121.toInt())
            row.text = listOf(address.addressName, address.address, address.cellNumber, address.mobileNumber, address.telegram)
                .filter { it.isNotEmpty() }.joinToString("\n")
            list.addView(row)
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }
}
