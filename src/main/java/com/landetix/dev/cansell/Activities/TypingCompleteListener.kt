/*
 * A completion listener that only delegates to the interface's default onComplete.
 */
package com.landetix.dev.cansell.Activities

import com.landetix.dev.cansell.interfaces.OnComplete

class TypingCompleteListener:OnComplete{
    override fun onComplete() {
        super.onComplete()
    }
}
