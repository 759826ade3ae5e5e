/*
 * Fades the alpha over 300 ms, making the layout visible before it fades in and gone after it
 * fades out.
 */
package com.landetix.app.cansell.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * A RelativeLayout (the loading overlays) that fades in and out.
 */
class fadeRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    fun show() {
        visibility = View.VISIBLE
        // The fade starts from the current alpha.
        animate().alpha(1f).setDuration(300).start()
    }

    fun hide() {
        // Setting GONE waits for the end action, so the fade-out can still be seen.
        animate().alpha(0f).setDuration(300).withEndAction { visibility = View.GONE }.start()
    }
}
