/*
 * First screen of the add-book flow. After building its layout and slide animations, it offers
 * three actions: go back, open the selling path in AddActivityStep2, or open
 * AddRequestBookActivity. It records itself in a companion field so that code elsewhere can close
 * it through finishCurrentActivity. onDestroy clears that field.
 */
package com.landetix.dev.cansell.Activities.Adding

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity

import com.landetix.dev.cansell.R

class AddActivityStep1 : UAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityBuilder(
            activity =  this
        ). apply {
            setFlags()
            setLayout(
                R.layout.activity_add_one
            )
            enableAnimations()
            setEnterAnim(
                R.anim.x_slide_exit_in
            )
            setExitAnim(
                R.anim.x_slide_exit_out
            )
        }.build()
        // A newer instance overwrites this field, so finishCurrentActivity only ever reaches the
        // most recently created instance.
        currentActivity = this@AddActivityStep1

        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.add_book)

        // This screen stays on the back stack under the next one, so returning from step 2 lands
        // here again.
        findViewById<CardView>(R.id.sellBook).setOnClickListener {
            startActivity(Intent(this, AddActivityStep2::class.java))
        }

        findViewById<CardView>(R.id.buyBook).setOnClickListener {
            startActivity(Intent(this, AddRequestBookActivity::class.java))
        }

    }

    // Forgets this screen once it is destroyed, unless a newer one has taken its place.
    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps an older instance's late destruction from erasing a newer
        // instance that is still open.
        if (currentActivity == this) currentActivity = null
    }

    companion object {
        // Last created instance, so later steps can close it
        private var currentActivity: UAppCompatActivity? = null
        /**
         * Does nothing when no instance is recorded, since getActivity then returns null.
         */
        fun finishCurrentActivity(){
            getActivity()?.finish()
        }

        fun getActivity(): UAppCompatActivity? {
            return currentActivity
        }
    }
}
