// Stand-in for the StepperLayout of the material stepper library (com.stepstone.stepper is not
// served by any registry here): shows the adapter's steps one at a time, with back and next/complete.
package com.stepstone.stepper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

/**
 * The current step's fragment above a bar with back and next buttons; on the last step next
 * becomes complete. A step whose verifyStep gives an error is not left.
 */
class StepperLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Handed to a BlockingStep when the complete button of the last step is pressed. */
    class OnCompleteClickedCallback

    private val content = FrameLayout(context).apply { id = View.generateViewId() }
    private val back = Button(context).apply { text = "قبلی" }
    private val next = Button(context).apply { text = "بعدی" }
    private var adapter: AbstractFragmentStepAdapter? = null
    private var current: Step? = null

    var currentStepPosition = 0
        private set

    init {
        orientation = VERTICAL
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(context)
        bar.setBackgroundColor(0xFFEEEEEE.toInt())
        bar.addView(back, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(next, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        back.setOnClickListener { onBackClicked() }
        next.setOnClickListener { proceed() }
    }

    fun setAdapter(adapter: AbstractFragmentStepAdapter) {
        this.adapter = adapter
        // Steps restored with a recreated activity belong to the old layout's container.
        val stale = adapter.fragmentManager.fragments.filter { it is Step }
        if (stale.isNotEmpty()) {
            val transaction = adapter.fragmentManager.beginTransaction()
            stale.forEach { transaction.remove(it) }
            transaction.commitNow()
        }
        showStep(0)
    }

    /** Goes one step back; nothing on the first step. */
    fun onBackClicked() {
        if (currentStepPosition > 0) showStep(currentStepPosition - 1)
    }

    /** Verifies the current step, then shows the next one or, on the last, completes. */
    fun proceed() {
        val adapter = adapter ?: return
        val step = current ?: return
        val error = step.verifyStep()
        if (error != null) {
            step.onError(error)
        } else if (currentStepPosition < adapter.getCount() - 1) {
            // Moves on at once: unlike the library, a BlockingStep's onNextClicked is never called
            // first.
            showStep(currentStepPosition + 1)
        } else if (step is BlockingStep) {
            // The callback is empty here, unlike the library's, whose complete() ends the stepper.
            step.onCompleteClicked(OnCompleteClickedCallback())
        }
    }

    private fun showStep(position: Int) {
        val adapter = adapter ?: return
        val step = adapter.createStep(position)
        current = step
        currentStepPosition = position
        // The shown step's onSelected is never called here, unlike in the library.
        adapter.fragmentManager.beginTransaction().replace(content.id, step as Fragment).commit()
        back.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        next.text = if (position == adapter.getCount() - 1) "ثبت" else "بعدی"
    }
}
