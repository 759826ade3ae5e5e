package com.landetix.dev.cansell.Activities

import base.app.core.main.listener.OnTypingComplete

/**
 * Only delegates to the interface's default onComplete for the typing animation.
 */
class TypingCompleteListener:OnTypingComplete{
    override fun onComplete() {
        super.onComplete()
    }
}
