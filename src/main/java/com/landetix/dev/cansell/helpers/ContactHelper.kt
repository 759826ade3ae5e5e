/*
 * Opens the account's Telegram address with a view intent, started from the app's active context.
 */
package com.landetix.dev.cansell.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.landetix.dev.cansell.applicationFiles.core.UBase

/** Opens a chat with a Telegram account. */
object ContactHelper {
    fun openChat(account: String) {
        val context = UBase.getActiveContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/$account"))
        // A context that is not an Activity needs the new-task flag to start an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
