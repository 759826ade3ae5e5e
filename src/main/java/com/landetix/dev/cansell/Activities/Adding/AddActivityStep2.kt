/*
 * Second screen of the add-book flow, where the user either enters a book by hand or scans its
 * barcode. Manual entry opens AddActivityStep3 and leaves this screen open. Scanning runs
 * BarcodeScanner through the inline activity result library. When the scanner returns, it opens
 * AddActivityStep3 with the scanned ISBN and closes this screen. Like the first step, it keeps its
 * latest instance in a companion field that onDestroy clears.
 */
package com.landetix.dev.cansell.Activities.Adding

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity

import com.landetix.dev.cansell.R

class AddActivityStep2 : UAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityBuilder(
            activity =  this
        ). apply {
            setFlags()
            setLayout(
                R.layout.activity_add_two
            )
            enableAnimations()
            setEnterAnim(
                R.anim.x_slide_exit_in
            )
            setExitAnim(
                R.anim.x_slide_exit_out
            )
        }.build()
        // Stored after build() so any later finishCurrentActivity call targets this instance
        // rather than an earlier one.
        currentActivity = this@AddActivityStep2


        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.add_book)

        findViewById<CardView>(R.id.manualBook).setOnClickListener {
            // No ISBN extra is sent here, so step 3 opens empty, unlike the scan path below.
            startActivity(Intent(this, AddActivityStep3::class.java))
        }

        findViewById<CardView>(R.id.scanBook).setOnClickListener {
            // The ISBN is read from the returned intent's extras; if the scanner sent no data or
            // no ISBN key, the extra is put as null.
            startForResult(
                Intent(this, BarcodeScanner::class.java)
            ) { result ->
                startActivity(
                    Intent(
                        this@AddActivityStep2,
                        AddActivityStep3::class.java
                    ).putExtra(
                        "ISBN",
                        result.data?.extras?.getString(
                            "ISBN"
                        )
                    )
                )

                // Finishing after starting step 3 removes this choice screen, so going back from
                // step 3 skips it.
                finish()
            }
        }

    }

    // Forgets this screen once it is destroyed, unless a newer one has taken its place.
    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when it still points at this instance, so a newer screen's record survives.
        if (currentActivity == this) currentActivity = null
    }

    companion object {
        // Last created instance, so later steps can close it
        private var currentActivity: UAppCompatActivity? = null
        /**
         * Does nothing when no instance is recorded or the field was already cleared in onDestroy.
         */
        fun finishCurrentActivity(){
            getActivity()?.finish()
        }

        fun getActivity(): UAppCompatActivity? {
            return currentActivity
        }
    }
}
