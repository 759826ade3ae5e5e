package com.landetix.dev.cansell

/** The view ids that screens look up by name. */
object AppIds {
    val drawerBTN = R.id.drawerBTN
    val titleHeader = R.id.titleHeader
    val recyclerView = R.id.recyclerView
    val loadingBottom = R.id.loadingBottom
    val not_found = R.id.not_found
}
