/*
 * Puts the drawable into the view when constructed; the object keeps neither and does nothing
 * else.
 */
package com.landetix.dev.cansell.applicationFiles

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Shows a picture the app holds in an image view. */
class DrawableLoader(drawable: Drawable, view: ImageView) {
    init {
        view.setImageDrawable(drawable)
    }
}
