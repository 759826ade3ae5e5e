package com.landetix.dev.cansell.applicationFiles

import androidx.fragment.app.Fragment
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Helper.Model.SliderItem
import com.landetix.dev.cansell.models.SlideModel

/** A book's pictures paged one by one, each slide's "path#tag" loaded from the server. */
object SliderFragment {
    fun newInstance(slides: ArrayList<SlideModel>, autoPlay: Boolean, loop: Boolean): Fragment {
        val items = ArrayList(slides.map { slide ->
            SliderItem().apply {
                picLink = AppSettings.baseUrl + slide.image.substringBefore('#')
                updateAt = slide.image.substringAfter('#', "")
            }
        })
        return com.landetix.app.cansell.SliderFragment.newInstance(items, autoPlay, loop, 3000L, 500L, 1f)
    }
}
