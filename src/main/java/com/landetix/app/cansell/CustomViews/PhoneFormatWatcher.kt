/*
 * Reformats the phone field after every edit and writes the result back, holding a guard while it
 * writes so that its own change is not formatted again.
 */
package com.landetix.app.cansell.CustomViews

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.landetix.app.cansell.Helper.AppHelpers

/**
 * Writes a phone number in groups as it is typed (AppHelpers.validator.formatPhone).
 */
class PhoneFormatWatcher(private val field: EditText) : TextWatcher {
    /**
     * Set while setText runs, because setText calls afterTextChanged again and this guard stops
     * that nested call.
     */
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (editing) return
        val formatted = AppHelpers.validator.formatPhone(s?.toString())
        // Returning when nothing changed ends the cycle and leaves the cursor where the user put
        // it.
        if (formatted == s?.toString()) return
        editing = true
        field.setText(formatted)
        // The cursor moves to the end of the rewritten text.
        field.setSelection(formatted.length)
        editing = false
    }
}
