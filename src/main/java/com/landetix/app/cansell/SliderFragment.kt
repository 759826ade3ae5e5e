/*
 * Builds a ViewPager of ImageViews from the items in its arguments, so the fragment keeps its
 * settings when it is recreated. links turns each item into a picture link and time stamp for
 * ImageLoader. The advance runnable steps the pager on a main-thread handler and posts itself
 * again; onResume starts one chain and onPause removes it.
 */
package com.landetix.app.cansell

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.landetix.app.cansell.Activities.GallerySliderFiles.ProductGalleryActivity
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Helper.Model.Image
import com.landetix.app.cansell.Helper.Model.SliderItem
import java.io.Serializable

/**
 * Pictures paged one by one (slides or a book's images); with autoPlay it moves on every delay
 * milliseconds, back to the first after the last when loop is set. A tapped picture of a book opens
 * all its pictures in [gallery]; slides open nothing.
 */
class SliderFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by onCreateView; advance ends its chain if this is still null.
     */
    private var pager: ViewPager? = null

    companion object {
        fun newInstance(
            items: ArrayList<out Serializable>, autoPlay: Boolean, loop: Boolean, delay: Long, duration: Long, ratio: Float,
            gallery: Class<out Activity> = ProductGalleryActivity::class.java
        ): SliderFragment {
            val fragment = SliderFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("ITEMS", items)
                putBoolean("AUTO_PLAY", autoPlay)
                putBoolean("LOOP", loop)
                putLong("DELAY", delay)
                putLong("DURATION", duration)
                putFloat("RATIO", ratio)
                putSerializable("GALLERY", gallery)
            }
            return fragment
        }
    }

    /**
     * SliderItem and Image give their link and time; any other item uses its toString() as the
     * link, with an empty time.
     */
    private fun links(): List<Pair<String, String>> =
        (requireArguments().getSerializable("ITEMS") as ArrayList<*>).map {
            when (it) {
                is SliderItem -> Pair(it.picLink, it.updateAt)
                is Image -> Pair(it.picLink, it.timestamp)
                else -> Pair(it.toString(), "")
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pictures = links()
        // Only Image items count as a book's pictures, so a list of slides leaves this empty and
        // gets no click listener.
        val bookImages = (requireArguments().getSerializable("ITEMS") as ArrayList<*>).filterIsInstance<Image>()
        val viewPager = ViewPager(requireContext())
        // A generated id gives the pager a unique id, which Android needs to save and restore a
        // view's state.
        viewPager.id = View.generateViewId()
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = pictures.size
            // instantiateItem returns the ImageView itself as the page's key, so pages are matched
            // by identity.
            override fun isViewFromObject(view: View, item: Any): Boolean = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                ImageLoader.load(pictures[position].first, image, pictures[position].second, ImageView.ScaleType.CENTER_CROP, false)
                if (bookImages.isNotEmpty()) image.setOnClickListener {
                    // Opens the activity class passed as GALLERY with all of the book's Image
                    // items under "galleries", not just the tapped one.
                    startActivity(Intent(context, requireArguments().getSerializable("GALLERY") as Class<*>)
                        .putParcelableArrayListExtra("galleries", ArrayList(bookImages)))
                }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        pager = viewPager
        return viewPager
    }

    private val advance = object : Runnable {
        override fun run() {
            val viewPager = pager ?: return
            val count = viewPager.adapter?.count ?: 0
            // e.g. three pictures with loop: 0, 1, 2, then 0 again; without loop it stays on 2. A
            // single picture never moves, but the runnable still reposts itself.
            if (count > 1) {
                val next = viewPager.currentItem + 1
                if (next < count) viewPager.currentItem = next
                else if (requireArguments().getBoolean("LOOP")) viewPager.currentItem = 0
            }
            // Reposting keeps the chain going every DELAY milliseconds until onPause removes it.
            handler.postDelayed(this, requireArguments().getLong("DELAY"))
        }
    }

    override fun onResume() {
        super.onResume()
        if (requireArguments().getBoolean("AUTO_PLAY")) handler.postDelayed(advance, requireArguments().getLong("DELAY"))
    }

    override fun onPause() {
        // Removing the pending step stops the pager moving while paused; without it each onResume
        // would add a second chain, and pages would advance twice as often.
        handler.removeCallbacks(advance)
        super.onPause()
    }
}
