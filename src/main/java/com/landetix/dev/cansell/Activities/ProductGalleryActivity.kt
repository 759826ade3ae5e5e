/*
 * Shows a full-screen swipeable gallery of the Gallery items passed in the intent under the key
 * galleries, with a counter of the current page over the total. onCreate reads the list, sets the
 * layout and registers the activity as the pager's change listener. Only after that does it attach
 * an adapter, and only if the list is non-empty. onPageSelected keeps the counter in step as the
 * user swipes.
 */
package com.landetix.dev.cansell.Activities

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.landetix.app.cansell.Activities.GallerySliderFiles.GalleryPagerAdapter
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.nitrolibrary.NitroUtils
import com.landetix.dev.cansell.R
import com.landetix.app.cansell.Helper.Model.Gallery
import java.util.ArrayList

class ProductGalleryActivity : UAppCompatActivity(),ViewPager.OnPageChangeListener {
    /**
     * Set from the gallery list's size in setupPager; zero means no adapter was attached.
     */
    private var pageCount = 0
    private var galleries: ArrayList<Gallery> = ArrayList()

    private fun setupPager(pager:ViewPager?) {
        pageCount = galleries.size
        if (pageCount>0) {
            val pagerAdapter = GalleryPagerAdapter(
                this@ProductGalleryActivity, galleries)
            pager!!.adapter = pagerAdapter
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Positions are zero-based, so with three pages selecting position 2 shows 3; the pageCount 0
     * branch shows the raw position instead.
     */
    override fun onPageSelected(position: Int) {
        if (findViewById<TextView>(R.id.txt_Counter_StoreActivity)!=null) {
            if (pageCount == 0) {
                findViewById<TextView>(R.id.txt_Counter_StoreActivity)
                    .text = NitroUtils.format(position.toString())
            } else {
                findViewById<TextView>(R.id.txt_Counter_StoreActivity)
                    .text = NitroUtils.format((position + 1).toString())
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setupUIActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the intent carries no extras or no galleries list, so callers must always
        // supply it.
        galleries = intent.extras!!.getParcelableArrayList<Gallery>("galleries") as ArrayList<Gallery>
        setContentView(R.layout.activity_product_gallery)
        // Must follow setContentView, since it looks up views of activity_product_gallery.
        setupPagerListener()
        setupPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TextView>(R.id.txt_Count_StoreActivity)
            .text = NitroUtils.format(pageCount.toString())
        findViewById<TextView>(R.id.txt_Counter_StoreActivity)
            .text = NitroUtils.format(1.toString())
        // For zero or one page the counter is left at 1, so an empty gallery reads 1 over a total
        // of 0.
        when(pageCount) {
            0 -> {
                findViewById<TextView>(R.id.txt_Counter_StoreActivity)
                    .text = NitroUtils.format(1.toString())
            }
            1 -> {
                findViewById<TextView>(R.id.txt_Counter_StoreActivity)
                    .text = NitroUtils.format(1.toString())
            }
        }

    }

    private fun setupPagerListener() {
        findViewById<FrameLayout>(R.id.pager_container)
            .setBackgroundColor(Color.BLACK)
        findViewById<ViewPager>(R.id.viewPager)
            .setOnPageChangeListener(this)
    }
}
