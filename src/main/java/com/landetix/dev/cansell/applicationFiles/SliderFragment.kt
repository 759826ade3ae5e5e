/*
 * Builds the shared slider fragment from slide models, splitting each image string at its first
 * '#' into a server link and a tag.
 */
package com.landetix.dev.cansell.applicationFiles

import androidx.fragment.app.Fragment
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Helper.Model.Image
import com.landetix.dev.cansell.Activities.ProductGalleryActivity
import com.landetix.dev.cansell.models.SlideModel

/** A book's pictures paged one by one, each slide's "path#tag" loaded from the server; a tap opens them in the gallery. */
object SliderFragment {
    fun newInstance(slides: ArrayList<SlideModel>, autoPlay: Boolean, loop: Boolean): Fragment {
        val items = ArrayList(slides.map { slide ->
            Image().apply {
                picLink = AppSettings.baseUrl + slide.image.substringBefore('#')
                // For example, "a/b.jpg#7" gives the base URL plus "a/b.jpg" and the tag "7"; with
                // no '#' the tag is empty.
                timestamp = slide.image.substringAfter('#', "")
            }
        })
        return com.landetix.app.cansell.SliderFragment.newInstance(items, autoPlay, loop, 3000L, 500L, 1f, ProductGalleryActivity::class.java)
    }
}
