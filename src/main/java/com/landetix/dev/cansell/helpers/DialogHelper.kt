/*
 * Builds AlertDialogs on the given activity. showMessage and showError share show, which returns
 * the dialog so that showError can recolour the message once it is on screen. Every entry point
 * does nothing while the activity is finishing. showContact first checks the saved sign-in flag.
 * showReport collects a reason in an EditText and sends it through ServerCall with the stored user
 * id and the device's model and Android version. Button callbacks call the listeners with a null
 * View.
 */
package com.landetix.dev.cansell.helpers

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import com.landetix.dev.cansell.viewModels.ServerCall

/** The app's message boxes, and the book pages' boxes: confirm, the seller's contact, a report. */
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
        // The message view exists only after the dialog is shown; over a finishing activity show
        // returns null and the chain stops.
        show(message, context, activity, listener, buttonText)
            ?.findViewById<TextView>(android.R.id.message)
            ?.setTextColor(ContextCompat.getColor(context, R.color.warning))
    }

    private fun show(message: String, context: Context, activity: Activity, listener: View.OnClickListener?, buttonText: String?): AlertDialog? {
        // The null also tells showError that there is nothing to recolour.
        if (activity.isFinishing) return null
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(buttonText ?: context.getString(R.string.got_it)) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first, and then the listener runs with a null View, so
                // listeners must not use their argument.
                listener?.onClick(null)
            }
            .show()
    }

    /** Asks [message] with [yes] and [no]; [yes] calls [listener]. */
    fun showConfirmation(message: String, yes: String, no: String, activity: Activity, listener: View.OnClickListener) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(yes) { _, _ -> listener.onClick(null) }
            .setNegativeButton(no, null)
            .show()
    }

    /**
     * Shows how to reach the seller [user] ([contact], the book's address); a user who is not signed
     * in is asked to sign in, which [login] does.
     */
    fun showContact(contact: AddressModel?, user: UserModel, context: Context, activity: Activity, login: View.OnClickListener) {
        // When nobody is signed in, the box's button reads login and runs login, and no contact
        // details are shown.
        if (!SharedPreferencesHelper(context).getIsLoggedIn()) {
            showMessage(context.getString(R.string.login_for_contact), context, activity, login, context.getString(R.string.login))
            return
        }
        // Each name part prefers the address over the user; then nulls are dropped and the ends
        // trimmed. With no address and a user whose lastName is "", "A" and "" join to "A " and
        // trim to "A".
        val name = listOfNotNull(contact?.firstName ?: user.firstName, contact?.lastName ?: user.lastName).joinToString(" ").trim()
        val info = context.getString(
            R.string.contact_info, name, contact?.mobile.orDash(), contact?.phone.orDash(), contact?.telegram.orDash(), contact?.address.orDash()
        )
        showMessage(info, context, activity, null, null)
    }

    /**
     * Null, empty or blank-only text becomes "-", so "  " shows as "-".
     */
    private fun String?.orDash(): String = if (isNullOrBlank()) "-" else this

    /** Asks what is wrong with the book [bookId] and sends the report to the server. */
    fun showReport(bookId: Int, context: Context, activity: Activity) {
        if (activity.isFinishing) return
        val comment = EditText(activity)
        comment.hint = context.getString(R.string.report_reason)
        AlertDialog.Builder(activity)
            .setTitle(R.string.sendReport_title)
            .setView(comment)
            .setPositiveButton(R.string.send) { _, _ ->
                val call = ServerCall.api().sendReport(
                    ApiEndpoints.sendReportUrl(), DatabaseHelper.getDatabase(context).daoAccess().userId(), bookId, comment.text.toString().trim(), Build.MODEL, Build.VERSION.RELEASE
                )
                // userId is 0 when nobody is signed in. On a true result the report_sent message
                // is shown; otherwise the answer's showError gets the comment field.
                ServerCall.send(call, null, null) { answer ->
                    if (answer.result) showMessage(context.getString(R.string.report_sent), context, activity, null, null)
                    else answer.showError(comment)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
