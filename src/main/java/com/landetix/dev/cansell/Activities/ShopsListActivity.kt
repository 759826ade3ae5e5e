/*
 * Shows the shop list from the repository's shops LiveData in a one-column RecyclerView and opens
 * a shop when its row is tapped. ShopViewModel is given the bottom loading animation before the
 * list is observed, and onPause and onResume pause and restart that animation. A contact button
 * opens a chat through ContactHelper.
 */
package com.landetix.dev.cansell.Activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.Adapters.ShopAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.helpers.ContactHelper
import com.landetix.dev.cansell.interfaces.ShopClickListener
import com.landetix.dev.cansell.models.ShopModel
import com.landetix.dev.cansell.viewModels.ShopViewModel

class ShopsListActivity : UAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UAppCompatActivity.ActivityBuilder(this).setFlags().setLayout(R.layout.activity_shop_list).enableAnimations()
            .setEnterAnim(R.anim.x_slide_exit_in).setExitAnim(R.anim.x_slide_exit_out).build()

        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.shop_list)


        ViewModelProviders.of(this).get(ShopViewModel::class.java)
            .setLoadingView(findViewById<LottieAnimationView>(R.id.loadingBottom))
        // Each emission builds a fresh layout manager and adapter and puts them on the list. The
        // rows then follow the latest shop list instead of adding to the earlier rows.
        getRepository(this).shops().observe(this, Observer {
            val mLayoutManager = GridLayoutManager(UBase.getContext(), 1, GridLayoutManager.VERTICAL, false)
            val itemAdapter = ShopAdapter(ArrayList(), object : ShopClickListener {
                override fun onItemClick(item: Any?, position: Int, itemView: View?, logo: View?) {
                    // Items from this adapter must be ShopModel; any other type makes this cast
                    // throw a ClassCastException.
                    val shop = item as ShopModel
                    super.onItemClick(shop, position, itemView, logo)
                    // The shop's id is all that is passed on to open the shop screen.
                    navigation().openShop(shop.id)
                }
            })

            findViewById<RecyclerView>(R.id.recyclerView).adapter = itemAdapter
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
            findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
            // A null emission leaves the new adapter empty. Otherwise addShops fills it and is
            // also given the not-found view.
            it?.let {
                itemAdapter.addShops(
                    it,
                    findViewById<ConstraintLayout>(R.id.not_found)
                )
            }
        })

        findViewById<CardView>(R.id.contactBTN).setOnClickListener(ContactClickListener)

    }


    /**
     * A singleton listener that holds no reference to the activity. Every tap opens the same fixed
     * chat through ContactHelper.
     */
    object ContactClickListener: View.OnClickListener{
        override fun onClick(v: View?) {
            ContactHelper.openChat("example_helpdesk")
        }

    }

    /**
     * The loading animation is paused while the screen is hidden and restarted when it returns.
     */
    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.loadingBottom).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.loadingBottom).playAnimation()
    }

}
