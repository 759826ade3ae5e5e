/*
 * Runs a typewriter animation over a list of styled strings, typing each item in one character at
 * a time and then erasing it before the next item starts. Every step is a delayed runnable on one
 * handler. The adder and the remover hand control back and forth through the shared mText, mIndex
 * and mItemIndex fields. animateArray is the entry point: it resets that state, and when the list
 * ends it either calls onComplete or restarts if infinite.
 */
package com.landetix.dev.cansell.applicationFiles

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.landetix.dev.cansell.interfaces.OnComplete

class WriterAnimatedText : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var mText: CharSequence? = null
    private var mIndex = 0
    /**
     * Points at the item being typed. It moves on only once an item is fully typed, so the remover
     * reads it as the next item to show.
     */
    private var mItemIndex = 0
    private var infinite = false
    private lateinit var onComplete: OnComplete
    private var mDelay: Long = 100
    /**
     * Erasing runs at 50 ms per character against 100 ms for typing, so text disappears twice as
     * fast as it appears.
     */
    private val rDelay: Long = 50
    private val mHandler: Handler = Handler()

    // Types the current text one character at a time, then hands over to the remover
    private val characterAdder: Runnable by lazy {
        object : Runnable {
            override fun run() {
                // mIndex counts from 0 up to the text length inclusive, so "Hi" shows "", "H",
                // then "Hi" over three runs before the else branch is reached.
                setText(mText!!.subSequence(0, mIndex++))
                // Masking with 0xffffff and re-parsing as six hex digits drops the alpha byte, so
                // the colour is always drawn fully opaque.
                setTextColor(
                    Color.parseColor(
                        "#" + String.format(
                            "%06x",
                            ContextCompat.getColor(
                                context,
                                stringList[mItemIndex].color
                            ) and 0xffffff
                        )
                    )
                )
                setTextSize(TypedValue.COMPLEX_UNIT_SP, stringList[mItemIndex].textSize)
                if (mIndex <= mText!!.length) {
                    mHandler.postDelayed(this, mDelay)
                } else {
                    if (mItemIndex < stringList.size) {
                        // In a finite run the last item stays on screen and is never erased.
                        if (!infinite && mItemIndex == stringList.size - 1) {
                            onComplete.onComplete()
                        } else {
                            removeAnimate(stringList[mItemIndex].text!!, onComplete)
                        }
                        mItemIndex++
                    }
                }
            }
        }
    }

    private var stringList = ArrayList<TwoPairString>()

    // Erases the current text one character at a time, then types the next item or finishes
    private val characterRemover: Runnable by lazy {
        object : Runnable {
            override fun run() {
                // Erasing starts at length minus one, so for "Hi" the runs show "H" and then "",
                // leaving mIndex at -1.
                setText(mText!!.subSequence(0, mIndex--))
                if (mIndex >= 0) {
                    mHandler.postDelayed(this, rDelay)
                } else {
                    if (mItemIndex < stringList.size)
                        animateText(stringList[mItemIndex].text!!, onComplete)
                    else {
                        // Every item has now been typed and erased, so an infinite run starts over
                        // from the first item.
                        if (infinite) animateArray(stringList, infinite, onComplete)
                        else onComplete.onComplete()
                    }
                }
            }
        }
    }

    fun animateArray(
        array: ArrayList<TwoPairString>,
        infinite: Boolean,
        onComplete: OnComplete
    ) {
        mIndex = 0
        mItemIndex = 0
        mText = ""
        setText("")
        this.infinite = infinite
        this.onComplete = onComplete
        stringList = array
        mHandler.removeCallbacks(characterRemover)
        // Starting with the remover on an empty text makes its first run fall straight through to
        // typing item 0.
        mHandler.postDelayed(characterRemover, mDelay)
    }

    private fun removeAnimate(txt: String, onComplete: OnComplete) {
        mText = txt
        mIndex = mText!!.length - 1
        this.onComplete = onComplete
        mHandler.removeCallbacks(characterRemover)
        // The 500 ms wait keeps a fully typed item visible before erasing begins.
        mHandler.postDelayed(characterRemover, 500)
    }

    private fun animateText(txt: String, onComplete: OnComplete) {
        mText = txt
        mIndex = 0
        setText("")
         this.onComplete = onComplete
        mHandler.removeCallbacks(characterAdder)
        mHandler.postDelayed(characterAdder, mDelay)
    }

    // A view taken off its window (its screen is closed) types no more, so nothing keeps it alive.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacksAndMessages(null)
    }
}
