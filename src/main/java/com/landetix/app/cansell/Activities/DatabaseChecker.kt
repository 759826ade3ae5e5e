/*
 * Records version "0" for any lookup table that looks incomplete: appearances or cities with fewer
 * than 200 rows, or categories or universities with none. SplashScreen runs it on an io thread at
 * launch.
 */
package com.landetix.app.cansell.Activities

import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.SessionManager

internal object DatabaseChecker : io.reactivex.functions.Consumer<AppDao> {
    override fun accept(t: AppDao) {
        if (t.getAppearances().isEmpty() || t.getAppearances().size < 200) {
            SessionManager().setAppearanceVersion("0")
        }

        if (t.getCities().isEmpty() || t.getCities().size < 200) {
            SessionManager().setCityVersion("0")
        }

        if (t.getCategories().isEmpty()) {
            SessionManager().setCategoryVersion("0")
        }

        if (t.getUniversities().isEmpty()) {
            SessionManager().setUniversityVersion("0")
        }

    }
}
