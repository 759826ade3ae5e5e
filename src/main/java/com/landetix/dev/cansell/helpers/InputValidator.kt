/*
 * Each check returns whether the value passes and, on failure, shows the message as an error box,
 * so a caller can stop at the first false.
 */
package com.landetix.dev.cansell.helpers

import android.app.Activity
import android.content.Context
import android.widget.EditText

/** Checks of form fields that tell the user what is missing. */
object InputValidator {
    /** True when [field] has text; otherwise [message] is shown. */
    fun checkField(context: Context, activity: Activity, field: EditText, message: String): Boolean {
        // Blank text fails too: a field that holds only spaces shows the message.
        if (isFilled(context, field)) return true
        DialogHelper.showError(message, context, activity, null, null)
        return false
    }

    /** True when [id] names a chosen item (ids start at 1); otherwise [message] is shown. */
    fun checkSelected(context: Context, activity: Activity, id: Int, message: String): Boolean {
        // An id of 0 or below counts as nothing chosen.
        if (id > 0) return true
        DialogHelper.showError(message, context, activity, null, null)
        return false
    }

    /** True when [field] holds more than spaces. */
    fun isFilled(context: Context, field: EditText): Boolean = field.text.toString().isNotBlank()

    /** True when [text] has no characters at all. */
    fun isEmpty(text: String): Boolean = text.isEmpty()
}
