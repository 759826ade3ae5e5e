/*
 * Shows a single-column list of appearance options from the local database and hands the tapped
 * one back to the calling activity. onCreate sets up the screen through ActivityBuilder. It gives
 * the adapter a click listener that puts the chosen AppearanceModel under "APPEARANCE" with
 * RESULT_OK and then finishes. It then observes getAppearance() to fill that adapter. The loading
 * animation stays visible until data arrives, and it pauses and resumes with the activity's
 * lifecycle.
 */
package com.landetix.dev.cansell.Activities.ChoosingItem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.Adapters.AppearanceAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.AppearanceModel

class SelectAppearanceActivity : UAppCompatActivity() {
    private lateinit var mAdapter: AppearanceAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = UAppCompatActivity.ActivityBuilder(this)
        builder.setFlags()
        builder.setLayout(R.layout.activity_select_filter)
        builder.enableAnimations()
        builder.setEnterAnim(R.anim.x_slide_exit_in)
        builder.setExitAnim(R.anim.x_slide_exit_out)
        builder.build()
        findViewById<TextView>(R.id.titleHeader).text = "انتخاب وضعیت ظاهری کتاب"
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }
        // The adapter starts empty, and rows appear only when the observed data reaches
        // setNewData.
        mAdapter = AppearanceAdapter(arrayListOf(), object :
            OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int, v: View?, iv: View?) {
                // The cast throws if the adapter passes anything other than an AppearanceModel.
                // After the cast, item is typed as an AppearanceModel for putExtra.
                super.onItemClick(item as AppearanceModel, position, v, iv)
                val intent = Intent()
                intent.putExtra("APPEARANCE", item)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        },
            R.layout.row_city_child
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // A span count of 1 makes the grid behave as a plain vertical list.
        val layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.VISIBLE
        // The observer is tied to this activity's lifecycle and runs on each new emission. A null
        // list leaves the adapter unchanged but still hides the loading animation.
        this.database()
            .getAppearance()
            .observe(this, object : Observer<List<AppearanceModel>?> {
                override fun onChanged(t: List<AppearanceModel>?) {
                    t?.let {
                        mAdapter.setNewData(it)
                    }
                    findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.GONE
                }
            })
        // The shared layout has a search box that this screen does not use.
        findViewById<CardView>(R.id.searchBox).visibility = View.GONE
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
