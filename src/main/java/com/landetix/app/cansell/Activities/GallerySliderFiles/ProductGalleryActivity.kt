/*
 * Shows the gallery items passed in the intent under "galleries" in a full-screen pager, with a
 * current-page counter next to the page total. onCreate reads the list first, because
 * setupPagerAdapter derives pageCount from it and the total text is written from pageCount
 * afterwards. The activity is its own page-change listener, and onPageSelected rewrites the
 * counter whenever a page is chosen.
 */
package com.landetix.app.cansell.Activities.GallerySliderFiles

import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Model.Gallery
import com.landetix.dev.cansell.R
import kotlinx.android.synthetic.main.activity_product_gallery.*

class ProductGalleryActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    private var pageCount: Int = 0
    private var data: ArrayList<Gallery> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setupPagerAdapter, which sizes pageCount from this list; the !! means a
        // missing extras bundle throws here.
        data = intent.extras!!.getParcelableArrayList("galleries")

        setContentView(R.layout.activity_product_gallery)
        setupPagerListener()
        setupPagerAdapter(viewPager)
        // pageCount was set by setupPagerAdapter above; before that call it is still 0.
        txt_Count_StoreActivity.text = AppHelpers.formatNumber(pageCount.toString())
        txt_Counter_StoreActivity!!.text = AppHelpers.formatNumber(1.toString())
        if (pageCount == 1) {
            txt_Counter_StoreActivity!!.text = AppHelpers.formatNumber(1.toString())
        } else if (pageCount == 0) {
            txt_Counter_StoreActivity!!.text = AppHelpers.formatNumber(1.toString())
        }
    }

    private fun setupPagerListener() {
        pager_container.setBackgroundColor(Color.BLACK)
        viewPager.setOnPageChangeListener(this)
    }


    private fun setupPagerAdapter(pager: ViewPager?) {
        // Sets pageCount from the list size.
        pageCount = data.size

        // An empty list leaves the pager without an adapter, while the counter still shows 1.
        if (pageCount > 0) {
            val pagerAdapter = GalleryPagerAdapter(UBase.instance, data)
            pager!!.adapter = pagerAdapter
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        applyExitTransition()
    }

    override fun onPageSelected(position: Int) {
        if (txt_Counter_StoreActivity != null) {
            // Pager positions start at 0 but the counter starts at 1, so position 2 shows 3; with
            // no pages the raw position is shown.
            val p = if (pageCount == 0) position else position + 1
            txt_Counter_StoreActivity!!.text = AppHelpers.formatNumber(p.toString())
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

}
