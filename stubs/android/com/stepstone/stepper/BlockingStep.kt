// Stand-in for the BlockingStep interface of the material stepper library (com.stepstone.stepper is
// not served by any registry here): a step that does its own work when complete is pressed.
package com.stepstone.stepper

/**
 * A step told when the complete button is pressed on it.
 */
interface BlockingStep : Step {
    /**
     * The library's BlockingStep also declares onNextClicked and onBackClicked.
     */
    fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback)
}
