/*
 * ViewPager whose swiping can be switched off: when swipeable is false, both touch handlers return
 * false without calling the superclass, so drags are neither intercepted nor handled.
 */
package com.landetix.app.cansell.CustomViews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class LockableViewPager
    (context: Context , attrs:AttributeSet) : ViewPager(context,attrs){
    // Starts as true, so the pager behaves like a plain ViewPager until setSwipeable(false) is
    // called.
    private var swipeable = true


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeable) super.onTouchEvent(ev) else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeable) super.onInterceptTouchEvent(ev) else false
    }

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }
}
