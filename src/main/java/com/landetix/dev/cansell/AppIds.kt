package com.landetix.dev.cansell

/** The ids of the views that screens look up by name. */
object AppIds {
    val drawerBTN = R.id.drawerBTN
    val titleHeader = R.id.titleHeader
    val submitBTN = R.id.submitBTN
    val submitBTN_TXT = R.id.submitBTN_TXT
    val categoryBTN = R.id.categoryBTN
    val categoryBOX = R.id.categoryBOX
    val categoryTXT = R.id.categoryTXT
    val cityBTN = R.id.cityBTN
    val cityBOX = R.id.cityBOX
    val cityTXT = R.id.cityTXT
    val universityBTN = R.id.universityBTN
    val universityBOX = R.id.universityBOX
    val universityTXT = R.id.universityTXT
    val searchMethodBTN = R.id.searchMethodBTN
    val searchMethodBOX = R.id.searchMethodBOX
    val searchMethodTXT = R.id.searchMethodTXT
    val buyBook = R.id.buyBook
    val manualBook = R.id.manualBook
    val progressBarDownload = R.id.progressBarDownload
    val scanBook = R.id.scanBook
    val sellBook = R.id.sellBook
}
