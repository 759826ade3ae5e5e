package com.landetix.dev.cansell.Activities

import com.landetix.dev.cansell.interfaces.OnComplete as OnTypingComplete

/**
 * Only delegates to the interface's default onComplete for the typing animation.
 */
class TypingCompleteListener:OnTypingComplete{
    override fun onComplete() {
        super.onComplete()
    }
}
