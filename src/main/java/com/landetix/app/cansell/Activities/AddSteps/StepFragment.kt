/*
 * Base of the form steps: each step moves values between its own views and one Item that all steps
 * reach through the host activity. The view is built from layout and filled by show from item().
 * store runs both when the stepper verifies the step and when the view is destroyed, so input
 * survives moving between pages. check runs only after store, so it can read the stored item.
 */
package com.landetix.app.cansell.Activities.AddSteps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Model.Item
import com.stepstone.stepper.Step
import com.stepstone.stepper.VerificationError

/**
 * One step of the book form: shows the ItemHolder's book in its views and writes them back on
 * leaving; a required field left empty keeps the step.
 */
abstract class StepFragment : Fragment(), Step {
    protected abstract val layout: Int

    protected abstract fun show(view: View, item: Item)

    protected abstract fun store(view: View, item: Item)

    /** The error of the first required field left empty, or null. */
    protected open fun check(view: View): String? = null

    /** The holder's book; a new one is made and held when there is none. */
    protected fun item(): Item {
        // The host activity must implement ItemHolder, or this cast throws.
        val holder = requireActivity() as ItemHolder
        // The first step to ask creates the Item, and every later call returns that same one, so
        // all steps fill one book.
        return holder.getItem() ?: Item().also { holder.setItem(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layout, container, false)
        show(view, item())
        return view
    }

    override fun onDestroyView() {
        view?.let { store(it, item()) }
        super.onDestroyView()
    }

    override fun verifyStep(): VerificationError? {
        // With no view there is nothing to read, and the step passes.
        val view = view ?: return null
        store(view, item())
        return check(view)?.let { VerificationError(it) }
    }

    override fun onError(error: VerificationError) {
        AppHelpers.validator.showError(error.errorMessage)
    }

    /** The message, set on the field, when the field is empty. */
    protected fun required(field: EditText, message: String): String? {
        // Blank counts as empty, so a field of spaces alone fails and gets the message and focus.
        if (field.text.isNotBlank()) return null
        field.error = message
        field.requestFocus()
        return message
    }

    /** The digits of a field, Persian ones too, as a number; 0 when there are none. */
    protected fun number(field: EditText): Long =
        AppHelpers.normalizeNumber(field.text.toString()).filter { it in '0'..'9' }.toLongOrNull() ?: 0
}
