/*
 * Slides the bottom navigation bar off screen while content scrolls down and back in while it
 * scrolls up. CoordinatorLayout calls onLayoutChild first, which records the bar's height.
 * onStartNestedScroll accepts only vertical nested scrolls, and onNestedScroll then picks show or
 * hide from the sign of the consumed vertical distance.
 */
package com.landetix.app.cansell.Activities

import android.view.View
import android.view.ViewPropertyAnimator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class BottomNavigationViewBehavior : CoordinatorLayout.Behavior<BottomNavigationView>() {

    private var height: Int = 0

    override fun onLayoutChild(
        parent: CoordinatorLayout, child: BottomNavigationView,
        layoutDirection: Int
    ): Boolean {
        // Stored on every layout so hide moves the bar down by exactly its own height.
        height = child.height
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: BottomNavigationView,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        return axes == View.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: BottomNavigationView,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        // A zero dyConsumed leaves the bar where it is.
        if (dyConsumed > 0) {
            hide(child)
        } else if (dyConsumed < 0) {
            show(child)
        }
    }

    private fun show(view: BottomNavigationView) {
        view.clearAnimation()
        // clearAnimation stops any running view animation first; both directions animate over 200
        // ms.
        view.animate().translationY(0f).duration = 200
    }

    private fun hide(view: BottomNavigationView) {
        view.clearAnimation()
        view.animate().translationY(height.toFloat()).duration = 200
    }
}
