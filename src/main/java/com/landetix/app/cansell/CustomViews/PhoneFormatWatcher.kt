package com.landetix.app.cansell.CustomViews

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.landetix.app.cansell.Helper.AppHelpers

/**
 * Writes a phone number in groups as it is typed: a mobile as 0912-345-6789, a landline with its
 * area code apart (021-12345678); other digits are left as they are.
 */
class PhoneFormatWatcher(private val field: EditText) : TextWatcher {
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (editing) return
        val digits = AppHelpers.normalizeNumber(s?.toString()).filter { it in '0'..'9' }
        val formatted = when {
            digits.startsWith("09") -> listOf(digits.take(4), digits.drop(4).take(3), digits.drop(7))
            digits.startsWith("0") -> listOf(digits.take(3), digits.drop(3))
            else -> listOf(digits)
        }.filter { it.isNotEmpty() }.joinToString("-")
        if (formatted == s?.toString()) return
        editing = true
        field.setText(formatted)
        field.setSelection(formatted.length)
        editing = false
    }
}
