/*
 * A shared click listener that ignores every click.
 */
package com.landetix.app.cansell.Activities

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
