/*
 * Keeps optional in and out animations and plays them from show and hide. Both act only when
 * visibility actually changes, so repeated calls never restart an animation, and without an
 * animation set only visibility changes.
 */
package com.landetix.dev.nitrolibrary.Widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout

/** A ConstraintLayout that plays its in animation when shown and its out animation when hidden. */
class animatedConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private var inAnimation: Animation? = null
    private var outAnimation: Animation? = null

    fun setInAnimation(animation: Animation) {
        inAnimation = animation
    }

    fun setOutAnimation(animation: Animation) {
        outAnimation = animation
    }

    fun show() {
        // An INVISIBLE layout counts as hidden here: show makes it visible and plays the in
        // animation.
        if (visibility == View.VISIBLE) return
        visibility = View.VISIBLE
        inAnimation?.let { startAnimation(it) }
    }

    fun hide() {
        if (visibility != View.VISIBLE) return
        outAnimation?.let { startAnimation(it) }
        visibility = View.GONE
    }
}
