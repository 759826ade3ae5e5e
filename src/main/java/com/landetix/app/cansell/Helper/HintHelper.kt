/*
 * Shows the hints as a chain of dialogs: the OK button calls showHints again with the rest of the
 * list, so each hint waits for the previous one to be confirmed, and an empty list ends the chain.
 */
package com.landetix.app.cansell.Helper

import androidx.appcompat.app.AlertDialog
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Model.hintItem

/**
 * Shows a screen's hints one after another, each naming the view it is about.
 */
object HintHelper {
    fun showHints(hints: List<hintItem>, scrollToView: Boolean) {
        val activity = UBase.currentActivity ?: return
        if (hints.isEmpty() || activity.isFinishing) return
        val hint = hints[0]
        // Asks the view's parent to bring the view on screen, so a scrolling parent moves to it
        // before the dialog appears.
        if (scrollToView) hint.view?.let { it.parent?.requestChildFocus(it, it) }
        val builder = AlertDialog.Builder(activity)
            .setTitle(hint.title)
            .setMessage(hint.description)
            .setPositiveButton("باشه") { _, _ -> showHints(hints.drop(1), scrollToView) }
        if (hint.icon != 0) builder.setIcon(hint.icon)
        builder.show()
    }
}
