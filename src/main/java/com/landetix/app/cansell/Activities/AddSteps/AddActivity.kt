/*
 * Hosts a step-by-step form in a StepperLayout whose adapter gets this activity as its ItemHolder,
 * so the one Item held here is what getItem and setItem read and write. On a first launch the item
 * comes from the "BOOK" extra. After recreation it comes from the "data" entry that
 * onSaveInstanceState wrote. Results of started activities are passed on to attached StepFragment
 * instances. Back moves to the previous step until the first step, and destroying the activity
 * clears the saved search query and sort order.
 */
package com.landetix.app.cansell.Activities.AddSteps

import android.content.Intent
import android.os.Bundle
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.stepstone.stepper.StepperLayout
import kotlin.KotlinNullPointerException

class AddActivity : BaseActivity(), ItemHolder {
    private var item: Item? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        UBase.setCurrentActivity(this)
        savedInstanceState?.getInt("position")
        // Reads the item that onSaveInstanceState stored under "data"; on a first launch
        // savedInstanceState is null, so this leaves item null.
        item = savedInstanceState?.getParcelable("data")
        findViewById<StepperLayout>(R.id.stepperLayout)
            .setAdapter(StepsAdapter(supportFragmentManager, this))

        try {
            // Only a first launch takes the "BOOK" extra (null when missing); a recreated screen
            // keeps the item restored above, with its edits.
            val book = intent?.extras?.getParcelable<Item>("BOOK")
            if (savedInstanceState == null) setItem(book)
        } catch (e: KotlinNullPointerException) {
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment that is a StepFragment gets the same three arguments; other
        // fragments are skipped.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is StepFragment)
                fragment.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // onDestroy also runs when the activity is recreated, so both session values are emptied
        // then as well.
        SessionManager().setSearchQuery("")
        SessionManager().setSortOrder("")
    }

    override fun setItem(item: Item?) {
        this.item = item
    }

    override fun getItem(): Item? {
        return item
    }

    companion object {}

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("position", findViewById<StepperLayout>(R.id.stepperLayout).currentStepPosition)
        // Stored under "data", the key onCreate reads back.
        outState.putParcelable("data", item)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // From any step after the first, back moves one step back; at step 0 it finishes the
        // activity.
        if (findViewById<StepperLayout>(R.id.stepperLayout).currentStepPosition > 0)
            findViewById<StepperLayout>(R.id.stepperLayout).onBackClicked()
        else
            finish()
    }
}
