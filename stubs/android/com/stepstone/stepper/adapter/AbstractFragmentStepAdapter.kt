// Stand-in for the AbstractFragmentStepAdapter of the material stepper library
// (com.stepstone.stepper is not served by any registry here): gives a StepperLayout its steps.
package com.stepstone.stepper.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.stepstone.stepper.Step

/**
 * Makes the fragment of each step; the stepper shows them through fragmentManager.
 */
abstract class AbstractFragmentStepAdapter(val fragmentManager: FragmentManager, protected val context: Context) {
    /** A new fragment, implementing Step, for the step at this position. */
    abstract fun createStep(position: Int): Step

    abstract fun getCount(): Int
}
