// Stand-in for the Step interface of the material stepper library (com.stepstone.stepper is not
// served by any registry here): one page of a StepperLayout.
package com.stepstone.stepper

/**
 * A page that checks itself before the stepper leaves it.
 */
interface Step {
    /** Null when the step may be left, else the error that keeps it. */
    fun verifyStep(): VerificationError?

    fun onError(error: VerificationError)
}
