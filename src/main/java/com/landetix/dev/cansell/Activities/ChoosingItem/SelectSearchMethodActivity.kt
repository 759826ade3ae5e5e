/*
 * Lets the user pick one of three search methods and hands the choice back to the calling activity
 * as a result. Each option's click listener fills the single shared SearchModel with a column code
 * and a display name, puts it in the result intent under "SEARCH_METHOD", marks the result OK and
 * finishes. The header's back button leaves without setting a result.
 */
package com.landetix.dev.cansell.Activities.ChoosingItem

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.SearchModel

import kotlinx.android.synthetic.main.activity_search_method.*

class SelectSearchMethodActivity : UAppCompatActivity() {

    // One instance is reused by every option listener, and only one listener runs before finish().
    // So the model carries exactly one column and name pair when it is returned.
    private val searchModel = SearchModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before any view below is touched, because the synthetic view properties only
        // resolve once a layout is in place.
        ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_search_method)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }

        titleHeader.text = "انتخاب روش جستجو"

        drawerBTN.setOnClickListener {
            onBackPressed()
        }

        publisherMethod.setOnClickListener {
            val intent = Intent()
            // Each option pairs a column code with its label string: "3" with publisher, "2" with
            // writer and "1" with book name.
            searchModel.column = "3"
            searchModel.setSearchMethodName(getString(R.string.book_publisher))
            intent.putExtra("SEARCH_METHOD",searchModel)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        writerMethod.setOnClickListener {
            val intent = Intent()
            searchModel.column = "2"
            searchModel.setSearchMethodName(getString(R.string.book_writer))
            intent.putExtra("SEARCH_METHOD",searchModel)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        bookNameMethod.setOnClickListener {
            val intent = Intent()
            searchModel.column = "1"
            searchModel.setSearchMethodName(getString(R.string.book_name))
            intent.putExtra("SEARCH_METHOD",searchModel)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

    }
}
