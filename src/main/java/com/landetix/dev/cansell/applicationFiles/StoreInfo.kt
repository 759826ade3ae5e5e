/*
 * Each function reads its store name from AppSettings at call time; nothing is cached here.
 */
package com.landetix.dev.cansell.applicationFiles

import com.landetix.app.cansell.Base.AppSettings

/** The app stores the build can be published to, and the one this build is for. */
object StoreInfo {
    /** Each store by name, as AppSettings, the program's one store setting, names it. */
    object Store {
        fun current(): String = AppSettings.getCurrentStore()
        fun bazaar(): String = AppSettings.getBazaarStore()
        fun iranApps(): String = AppSettings.getIranAppsStore()
        fun myket(): String = AppSettings.getMyketStore()
        fun googlePlay(): String = AppSettings.getGooglePlayStore()
    }
}
