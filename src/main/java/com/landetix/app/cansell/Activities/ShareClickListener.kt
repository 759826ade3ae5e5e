/*
 * Shares a fixed promotional message and download link through AppHelpers.share whenever a view it
 * is attached to is clicked.
 */
package com.landetix.app.cansell.Activities

import android.view.View
import com.landetix.app.cansell.Helper.AppHelpers

object ShareClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AppHelpers.share("کنسل، اپلیکیشن خرید و فروش کتاب رو از لینک زیر دانلود کن", "https://www.bookshop.example/")
    }
}
