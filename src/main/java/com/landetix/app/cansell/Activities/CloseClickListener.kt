/*
 * A shared click listener that finishes whatever activity UBase.currentActivity points to.
 */
package com.landetix.app.cansell.Activities

import android.view.View
import com.landetix.app.cansell.Base.UBase

object CloseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        UBase.currentActivity!!.finish()
    }
}
