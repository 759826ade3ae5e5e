/*
 * Builds the step fragments for a three-page stepper by position. Any position past 1 gives the
 * description step, which sends the book, so it sits last, where the stepper's complete button is.
 */
package com.landetix.app.cansell.Activities.AddSteps

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.stepstone.stepper.Step
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

/**
 * The steps of adding or editing a book: the book, its price and condition, then its description
 * and sending.
 */
class StepsAdapter(fm: FragmentManager, context: Context) : AbstractFragmentStepAdapter(fm, context) {
    override fun createStep(position: Int): Step = when (position) {
        0 -> BookStepFragment()
        1 -> PriceStepFragment()
        else -> DescriptionStepFragment()
    }

    override fun getCount(): Int = 3
}
