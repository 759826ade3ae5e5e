/*
 * Wraps Glide for remote pictures and sets a drawable directly for local ones, and both methods
 * set the scale type first.
 */
package com.landetix.app.cansell.Activities.f

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

/**
 * Loads a picture into a view; the picture's update time keys the cache, so a changed picture is
 * fetched again.
 */
object ImageLoader {
    fun load(url: String, view: ImageView, updatedAt: String, scaleType: ImageView.ScaleType, circle: Boolean) {
        view.scaleType = scaleType
        // Glide's cache key includes this signature, so the same url with a new updatedAt misses
        // the cache and is downloaded again.
        var options = RequestOptions().signature(ObjectKey(updatedAt))
        if (circle) options = options.circleCrop()
        // Glide.with(view) ties the request to the view's lifecycle, and into(view) replaces any
        // earlier request on that view.
        Glide.with(view).load(url).apply(options).into(view)
    }

    /** Shows a picture the app already holds. */
    fun loadImage(drawable: Drawable, view: ImageView, scaleType: ImageView.ScaleType) {
        view.scaleType = scaleType
        view.setImageDrawable(drawable)
    }
}
