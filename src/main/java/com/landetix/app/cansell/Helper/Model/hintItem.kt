/*
 * Holds one hint for HintHelper; icon 0 means no icon, and a null view means no scrolling.
 */
package com.landetix.app.cansell.Helper.Model

import android.view.View

/**
 * A hint that points at a view of the screen.
 */
class hintItem {
    var title: String = ""
    var description: String = ""
    var icon: Int = 0
    var view: View? = null
}
