// Stand-in for the VerificationError of the material stepper library (com.stepstone.stepper is not
// served by any registry here): why a step may not be left.
package com.stepstone.stepper

/**
 * The message of a step's failed check.
 */
class VerificationError(val errorMessage: String)
