/*
 * Shows a searchable single-column list of universities and returns the tapped one to the caller.
 * Each change to the search text, plus an initial empty query, calls loadData. That asks the
 * activity's UniversityViewModel for matching rows and pushes each non-null LiveData emission into
 * the adapter. A loading animation is shown during each load and hidden when results arrive.
 * onPause and onResume pause and replay it. Tapping a row puts its UniversityModel in the result
 * intent under "UNIVERSITY", sets RESULT_OK and finishes.
 */
package com.landetix.dev.cansell.Activities.ChoosingItem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.landetix.dev.cansell.Adapters.UniversityAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.viewModels.UniversityViewModel
import com.landetix.dev.utils.KeyboardUtils

import kotlinx.android.synthetic.main.activity_select_filter_university.*

class SelectUniversityActivity : UAppCompatActivity() {

    private lateinit var mAdapter : UniversityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_select_filter_university)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }

        titleHeader.text = "انتخاب دانشگاه"

        drawerBTN.setOnClickListener {
            onBackPressed()
        }


        // The adapter starts with an empty list and is filled later only through setNewData in
        // loadData.
        mAdapter = UniversityAdapter(ArrayList(), object : OnItemClickListener {
            override fun onItemClick(data: Any?, pos: Int, v: View?, iv: View?) {
                // The listener receives data as Any?, so it is cast here. A row bound to something
                // other than a UniversityModel would throw ClassCastException at this point.
                super.onItemClick(data as UniversityModel, pos, v, iv)

                val intent = Intent()
                intent.putExtra("UNIVERSITY",data)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        }, R.layout.row_university_child)
        recyclerView.adapter = mAdapter
        // A span count of 1 with vertical orientation and no reversal lays rows out as a
        // single-column list.
        val layoutManager = GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // Turning off nested scrolling suggests the list sits inside another scrolling container.
        recyclerView.isNestedScrollingEnabled = false
        loadingBottom.visibility = View.VISIBLE

        searchQuery.afterTextChanged {
            loadData(it)
        }

        // An empty query becomes "%%", which matches every row under LIKE, so the full list loads
        // at start.
        loadData("")

        remove.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            // Clearing the text fires afterTextChanged, which reloads the unfiltered list through
            // loadData("").
            searchQuery.text.clear()
        }

    }

    override fun onPause() {
        super.onPause()
        loadingBottom.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingBottom.playAnimation()
    }

    // ViewModelProviders.of(this) hands back the same UniversityViewModel instance on every call.
    // Each call still subscribes a new observer to the LiveData returned by search.
    private fun loadData(query: String) {
        loadingBottom.visibility = View.VISIBLE
        // The query is wrapped in wildcards for a LIKE match
        ViewModelProviders.of(this).get(UniversityViewModel::class.java).search("%$query%").observe(this, Observer {
            if (it != null) {
                mAdapter.setNewData(it)
            }
            // The loader is hidden even when the emission is null, leaving the previous list in
            // place.
            loadingBottom.visibility = View.GONE
        })
    }


}
