/*
 * Deletes every stored category; SplashScreen runs it before reloading categories.
 */
package com.landetix.app.cansell.Activities

import com.landetix.app.cansell.Helper.Database.AppDao

internal object DatabaseClearer : io.reactivex.functions.Consumer<AppDao> {
    override fun accept(t: AppDao) {
        t.clearCategories()
    }
}
