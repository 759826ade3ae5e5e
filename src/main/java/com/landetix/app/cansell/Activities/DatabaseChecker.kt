package com.landetix.app.cansell.Activities

import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.SessionManager

/**
 * Resets a stored data version to "0" when its local table is empty or smaller than the given
 * threshold.
 */
internal object DatabaseChecker : io.reactivex.d.d<AppDao> {
    override fun a(t: AppDao) {
        if (t.getAppearances().isEmpty() || t.getAppearances().size < 200) {
            SessionManager().setCategoryVersion("0")
        }

        if (t.getCities().isEmpty() || t.getCities().size < 200) {
            SessionManager().setCityVersion("0")
        }

        if (t.getCategories().isEmpty()) {
            SessionManager().setAppearanceVersion("0")
        }

        if (t.getUniversities().isEmpty()) {
            SessionManager().setUniversityVersion("0")
        }

    }
}
