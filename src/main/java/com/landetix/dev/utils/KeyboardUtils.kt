/*
 * Hides the soft keyboard through InputMethodManager, using the window token of the focused view.
 */
package com.landetix.dev.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The soft keyboard. */
object KeyboardUtils {
    /** Hides the keyboard of [activity]'s focused view, if it is shown. */
    fun hideKeyboard(activity: Activity) {
        // When nothing is focused, a new View takes the focused view's place, so the call always
        // has a view to read a token from.
        val view = activity.currentFocus ?: View(activity)
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
