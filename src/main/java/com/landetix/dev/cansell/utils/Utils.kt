package com.landetix.dev.cansell.utils

import com.landetix.dev.cansell.applicationFiles.core.UBase

/** The files shipped with the app. */
object Utils {
    /** The text of the asset at [path]. */
    fun readAsset(path: String): String =
        UBase.getContext().assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
