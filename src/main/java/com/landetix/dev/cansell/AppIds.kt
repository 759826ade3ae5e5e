package com.landetix.dev.cansell

/**
 * The view ids the DEV screens look up, under the names they use for R.id.
 */
object AppIds {
    val buyBook = R.id.buyBook
    val drawerBTN = R.id.drawerBTN
    val manualBook = R.id.manualBook
    val progressBarDownload = R.id.progressBarDownload
    val scanBook = R.id.scanBook
    val sellBook = R.id.sellBook
    val titleHeader = R.id.titleHeader
}
