package com.landetix.app.cansell

import com.landetix.dev.cansell.R

/**
 * The view ids the APP screens look up, under the names they use for R.id.
 */
object ResourceIdHolder {
    object ViewIds {
        val AboutBTN = R.id.AboutBTN
        val RuleBTN = R.id.RuleBTN
        val addNewAddress = R.id.addNewAddress
        val addressBox = R.id.addressBox
        val addressTXT = R.id.addressTXT
        val animation_view = R.id.animation_view
        val backBTN = R.id.backBTN
        val bottom_nav = R.id.bottom_nav
        val choose_location = R.id.choose_location
        val contactBTN = R.id.contactBTN
        val developBox = R.id.developBox
        val download = R.id.download
        val downloadLater = R.id.downloadLater
        val editProfile = R.id.editProfile
        val faqBTN = R.id.faqBTN
        val footer_pattern = R.id.footer_pattern
        val headerTitle = R.id.headerTitle
        val loading = R.id.loading
        val locationBTN = R.id.locationBTN
        val locationCheck = R.id.locationCheck
        val locationTXT = R.id.locationTXT
        val logoutBTN = R.id.logoutBTN
        val not_found = R.id.not_found
        val notifyBTN = R.id.notifyBTN
        val notifyCheck = R.id.notifyCheck
        val ratingBTN = R.id.ratingBTN
        val recyclerView = R.id.recyclerView
        val ruleTXT = R.id.ruleTXT
        val shareBTN = R.id.shareBTN
        val stepperLayout = R.id.stepperLayout
        val submitBTN = R.id.submitBTN
        val tabLayout = R.id.tabLayout
        val updateBox = R.id.updateBox
        val username = R.id.username
        val version = R.id.version
        val version2 = R.id.version2
        val version3 = R.id.version3
        val viewPager = R.id.viewPager
        val webView = R.id.webView
    }
}
