/*
 * Shows the stored notifications as a one-column list that refreshes whenever the repository's
 * items LiveData emits, and turns taps into repository calls. A plain click hands the item to the
 * repository's select in a background coroutine. The action callback marks the item read, removes
 * it in the background and at once dispatches on its type, either opening a link or passing text
 * to base.onUnreachable. The loading animation at the bottom plays only while the screen is
 * resumed.
 */
package com.landetix.dev.cansell.Activities

import androidx.lifecycle.Observer
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.Adapters.ItemAdapter
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.NotifyModel
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UBase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageListActivity : UAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The builder runs before any view lookup, since every findViewById below expects the
        // views of activity_list to be present.
        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_list)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }


        val drawerBTN = findViewById<AppCompatImageView>(R.id.drawerBTN)
        drawerBTN.setOnClickListener {
            onBackPressed()
        }

        val titleHeader = findViewById<TextView>(R.id.titleHeader)
        titleHeader.text = getString(R.string.message_box)


        // Span count 1 with vertical orientation makes the grid behave as a plain one-column list.
        val gridLayoutManager =  GridLayoutManager(UBase.getContext(), 1, RecyclerView.VERTICAL, false)

        var adapter = ItemAdapter(ArrayList(), object : ItemAdapter.OnItemClickListener {
            override fun onItemClick(item: NotifyModel) {
                GlobalScope.launch {
                    getRepository(applicationContext).select(item)

                }
            }
        }, object : ItemAdapter.OnItemActionListener {
            override fun onItemAction(item: NotifyModel) {
                // The removal runs on GlobalScope, so the type dispatch below does not wait for
                // it, and the coroutine is not tied to this activity's lifecycle.
                GlobalScope.launch {
                    item.isRead = true
                    getRepository(applicationContext).remove(item)
                }
                when (item.type) {
                    // A missing title or content is passed as an empty string rather than skipping
                    // the call.
                    1, 3, 4, 5 ->{
                        base.onUnreachable(item.title ?: "", item.content ?: "")
                    }
                    7, 8 -> {
                        // nothing to do for these types
                    }
                    6 -> {
                        // ACTION_VIEW hands the link to whichever app can view that URI; without a
                        // link, or an app for it, nothing opens.
                        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(item.website ?: return))
                        try { startActivity(browse) } catch (e: ActivityNotFoundException) { }
                    }
                    // onUnreachable is called only when both website and code are present; if
                    // either is null the action ends silently.
                    2 -> {
                        item.website?.let { link ->
                            item.code?.let { code ->
                                base.onUnreachable(link, code)
                            }
                        }
                    }
                    else -> {
                    }
                }

            }
        })
        findViewById<RecyclerView>(R.id.recyclerView)
            .also { view ->
                view.adapter = adapter
                view.layoutManager = gridLayoutManager
                view.isNestedScrollingEnabled = false
            }
        // Observed with this activity as lifecycle owner, so updates arrive only while it is
        // active; each emission goes, together with the not_found layout, to the adapter's update.
        getRepository(this).items.observe(this, object : Observer<List<NotifyModel>> {
            override fun onChanged(response: List<NotifyModel>) {

                showList(response)
            }
            fun showList(response: List<NotifyModel>) {
                val emptyPlaceHolder = findViewById<ConstraintLayout>(R.id.not_found)
                adapter.update(response, emptyPlaceHolder)
            }
        })

    }
    override fun onPause() {
        super.onPause()
        // Paused here and restarted in onResume so the animation runs only while the screen is in
        // the foreground.
        val loadingBottom = findViewById<LottieAnimationView>(R.id.loadingBottom)
        loadingBottom.pauseAnimation()
    }
    override fun onResume() {
        super.onResume()
        val loadingBottom = findViewById<LottieAnimationView>(R.id.loadingBottom)
        loadingBottom.playAnimation()
    }

}
