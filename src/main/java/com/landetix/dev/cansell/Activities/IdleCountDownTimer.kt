/*
 * A countdown timer whose finish and tick callbacks do nothing.
 */
package com.landetix.dev.cansell.Activities

import android.os.CountDownTimer

class IdleCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {

    }

    override fun onTick(millisUntilFinished: Long) {

    }
}
