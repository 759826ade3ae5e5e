package com.landetix.dev.cansell.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.landetix.dev.cansell.R

/** The app's message boxes. */
object DialogHelper {
    /**
     * Shows [message] with one button ([buttonText], or "got it") that closes the box and then
     * calls [listener]; nothing is shown over a finishing screen.
     */
    fun showMessage(message: String, context: Context, activity: Activity, listener: View.OnClickListener?, buttonText: String?) {
        show(message, context, activity, listener, buttonText)
    }

    /** As showMessage, with the message in the warning colour. */
    fun showError(message: String, context: Context, activity: Activity, listener: View.OnClickListener?, buttonText: String?) {
        show(message, context, activity, listener, buttonText)
            ?.findViewById<TextView>(android.R.id.message)
            ?.setTextColor(ContextCompat.getColor(context, R.color.warning))
    }

    private fun show(message: String, context: Context, activity: Activity, listener: View.OnClickListener?, buttonText: String?): AlertDialog? {
        if (activity.isFinishing) return null
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(buttonText ?: context.getString(R.string.got_it)) { dialog, _ ->
                dialog.dismiss()
                listener?.onClick(null)
            }
            .show()
    }
}
