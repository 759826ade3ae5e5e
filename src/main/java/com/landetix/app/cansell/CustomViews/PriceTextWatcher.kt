/*
 * Rewrites the price field after every edit and holds a guard while it writes, so the change it
 * makes is not formatted a second time.
 */
package com.landetix.app.cansell.CustomViews

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.landetix.app.cansell.Helper.AppHelpers

/**
 * Groups a price's digits in threes with commas as it is typed (1250000 becomes 1,250,000).
 */
class PriceTextWatcher(private val field: EditText) : TextWatcher {
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (editing) return
        // Persian digits become Latin ones, and everything else, old commas included, is dropped.
        val digits = AppHelpers.normalizeNumber(s?.toString()).filter { it in '0'..'9' }
        // Grouping runs from the right: 1250000 reversed is 0000521, which splits into 000, 052
        // and 1, joins as 000,052,1 and reverses back to 1,250,000.
        val formatted = digits.reversed().chunked(3).joinToString(",").reversed()
        if (formatted == s?.toString()) return
        editing = true
        field.setText(formatted)
        field.setSelection(formatted.length)
        editing = false
    }
}
