package com.landetix.dev.cansell.applicationFiles.core

import android.app.Activity
import android.content.Intent
import com.landetix.app.cansell.Activities.MainFiles.MainActivity

/** Opens the screens that DEV screens lead to. */
class Navigation(private val activity: Activity) {
    /** The program's main screen, in place of the current one. */
    fun openMainScreen() {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
