/*
 * Shows the user's favorite books in a one-column list. onCreate sets up the screen through the
 * activity builder, wires the back button and title, and shows a loading animation. It then
 * observes the repository's favorite books, and each emission fills a list adapter and hides the
 * loader. onPause and onResume stop and restart that animation while the screen is not in front.
 */
package com.landetix.dev.cansell.Activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.models.Book

class FavoriteListActivity : UAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //************** activity startup ************//
        val activityBuilder = UAppCompatActivity.ActivityBuilder(this)
        // The views looked up further down come from the layout set here, so this builder setup
        // runs before any findViewById call.
        activityBuilder.setFlags()
        activityBuilder.setLayout(R.layout.activity_favorite)
        activityBuilder.enableAnimations()
        activityBuilder.setEnterAnim(R.anim.x_slide_exit_in)
        activityBuilder.setExitAnim(R.anim.x_slide_exit_out)
        activityBuilder.build()


        //************** header *******************************//
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.favorite)


        //************** data *****************************//
        findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.VISIBLE

        // The safe call means a null result attaches no observer, and the loading animation then
        // stays visible. Each emission runs this whole block, building a new adapter and layout
        // manager, so a later emission replaces the shown list rather than appending to it.
        getRepository(this).getFavoriteBooks()?.observe(this, Observer { it: List<Book> ->

            val gridLayoutManager: RecyclerView.LayoutManager?
            val bookAdapter: BookAdapter?
            gridLayoutManager = GridLayoutManager(UBase.getContext(), 1, RecyclerView.VERTICAL, false)
            bookAdapter = BookAdapter(mutableListOf(), R.layout.row_book, false, null)

            findViewById<RecyclerView>(R.id.recyclerView).adapter = bookAdapter
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
            findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false

            val notFoundBox = findViewById<ConstraintLayout>(R.id.not_found)
            // Passes the whole emitted list, from 0 to its size, so an empty list gives the range
            // 0 to 0, and the not-found box is handed over together with it.
            bookAdapter.addItems(it, 0, it.size, notFoundBox = notFoundBox)


            // The loader is hidden only once the first emission arrives.
            findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.GONE
        })


    }

    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.loadingBottom).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.loadingBottom).playAnimation()
    }
}
