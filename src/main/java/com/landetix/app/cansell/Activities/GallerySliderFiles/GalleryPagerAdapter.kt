/*
 * Supplies ViewPager pages built in code. Each page is a new ImageView, loaded with that gallery
 * entry's picture and scaled with FIT_CENTER, and the view itself is the key the pager holds.
 */
package com.landetix.app.cansell.Activities.GallerySliderFiles

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Helper.Model.Gallery

/**
 * The gallery's pictures, one to a page, each shown whole.
 */
class GalleryPagerAdapter(private val context: Context, private val galleries: ArrayList<Gallery>) : PagerAdapter() {

    override fun getCount(): Int = galleries.size

    /**
     * The ImageView is returned as the key, so identity decides which page a view belongs to.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        ImageLoader.load(galleries[position].picLink, image, galleries[position].timestamp, ImageView.ScaleType.FIT_CENTER, false)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The key is the view added in instantiateItem, so removing it drops that page.
        container.removeView(item as View)
    }
}
