/*
 * A shared click listener that finishes the activity held in UBase.currentActivity.
 */
package com.landetix.app.cansell.Activities

import android.view.View
import com.landetix.app.cansell.Base.UBase

object NavBackClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        UBase.currentActivity!!.finish()
    }
}
