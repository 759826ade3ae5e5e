/*
 * Filters the Telegram field and adds the @ prefix after every edit, guarding against the change
 * that its own setText causes.
 */
package com.landetix.app.cansell.CustomViews

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a Telegram id in its written form as it is typed: "@" and then letters, digits and
 * underscores only.
 */
class TelegramTextWatcher(private val field: EditText) : TextWatcher {
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (editing) return
        // The leading @ is removed along with every other character not allowed and is added back
        // below, so @ab-c becomes abc and then @abc.
        val name = (s?.toString() ?: "").filter { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '_' }
        // When nothing is left the field is emptied instead of holding a lone @.
        val formatted = if (name.isEmpty()) "" else "@$name"
        if (formatted == s?.toString()) return
        editing = true
        field.setText(formatted)
        field.setSelection(formatted.length)
        editing = false
    }
}
