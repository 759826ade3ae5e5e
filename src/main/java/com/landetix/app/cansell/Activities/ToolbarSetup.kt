/*
 * Sets up a screen's shared header once, in the constructor, by finding each header view on the
 * given activity and setting its text, icon, visibility and click action.
 */
package com.landetix.app.cansell.Activities

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landetix.dev.cansell.R

/**
 * Fills a screen's header: its title, its icon when show_icon is set, and a back button that
 * closes the screen when go_back is set. A layout shared with a DEV screen keeps that screen's
 * header views in devHeader, which an APP screen hides.
 */
class ToolbarSetup(activity: Activity, title: String?, icon: Drawable?, go_back: Boolean, show_icon: Boolean) {
    init {
        // Every lookup uses a safe call, so a layout that lacks one of these views is skipped
        // instead of failing.
        activity.findViewById<TextView>(R.id.headerTitle)?.text = title
        activity.findViewById<ImageView>(R.id.headerIcon)?.let {
            it.setImageDrawable(icon)
            it.visibility = if (show_icon) View.VISIBLE else View.GONE
        }
        activity.findViewById<View>(R.id.backBTN)?.let {
            it.visibility = if (go_back) View.VISIBLE else View.GONE
            // The listener is set even while the button is hidden, and a tap finishes the
            // activity.
            it.setOnClickListener { activity.finish() }
        }
        activity.findViewById<View>(R.id.devHeader)?.visibility = View.GONE
    }
}
