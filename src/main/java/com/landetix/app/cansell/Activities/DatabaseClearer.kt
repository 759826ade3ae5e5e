package com.landetix.app.cansell.Activities

import com.landetix.app.cansell.Helper.Database.AppDao

/**
 * Empties the category table before a fresh category download.
 */
internal object DatabaseClearer : io.reactivex.d.d<AppDao> {
    override fun a(t: AppDao) {
        t.clearCategories()
    }
}
