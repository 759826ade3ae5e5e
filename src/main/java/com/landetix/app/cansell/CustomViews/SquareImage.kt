/*
 * Image view that always measures itself as a square, choosing one side length from the two
 * measure specs.
 */
package com.landetix.app.cansell.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

class SquareImage(context: Context, attr: AttributeSet) : AppCompatImageView(context, attr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var size = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        val widthIsExact = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
        val heightIsExact = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY

        // For example, width EXACTLY 300 with height AT_MOST 500 gives 300x300, while width
        // EXACTLY 300 with height EXACTLY 200 gives 200x200.
        if (widthIsExact xor heightIsExact)
        /* Only one is exact */
            size = if (widthIsExact) size else height
        else /* both are exact or neither is */
            size = Math.min(size, height)
        setMeasuredDimension(size, size)

    }
}
