/*
 * Holds process-wide state in a single Kotlin object, so every value lives only in memory and is
 * lost when the process ends. Screens read and write the flags, the token and the config through
 * plain accessors, and nothing here is saved or synchronised.
 */
package com.landetix.app.cansell.Base

import com.landetix.app.cansell.Helper.Model.SliderItem
import com.landetix.app.cansell.Helper.Model.searchModel
import com.landetix.dev.cansell.R

/**
 * App-wide settings: the server's address, the store the app was published to, the debug flags,
 * the signed-in user's auth token and the home screen's configuration from the server.
 */
object AppSettings {
    /** The server every call goes to; tests and the start command point it at the stand-in. */
    var baseUrl: String = "http://127.0.0.1:8080/"

    /** Logging of errors and traces. */
    var isDebugMode: Boolean = false

    /** In develop mode the server's develop flag is ignored. */
    fun isDevelopMode(): Boolean = false

    /**
     * These are store names: comparing getCurrentStore() with one of the getters below tells which
     * store this build targets.
     */
    private const val BAZAAR = "bazaar"
    private const val IRAN_APPS = "iranapps"
    private const val MYKET = "myket"
    private const val GOOGLE_PLAY = "googleplay"

    /** The store this build was published to. */
    var store: String = BAZAAR

    fun getCurrentStore(): String = store
    fun getBazaarStore(): String = BAZAAR
    fun getIranAppsStore(): String = IRAN_APPS
    fun getMyketStore(): String = MYKET
    fun getGooglePlayStore(): String = GOOGLE_PLAY

    /** Sent as the Authorization header of every call. */
    private var authToken: String = ""

    /**
     * Replaces the token for every later call.
     */
    fun setAuthToken(token: String) {
        authToken = token
    }

    fun authToken(): String = authToken

    /**
     * Starts at 0 and keeps whatever value was last assigned.
     */
    var userId: Int = 0

    /** The root of the category tree. */
    fun defaultCategoryId(): Int = 1

    /** The TYPE extra that opens an address screen for a new address (an edit passes any other). */
    fun newItemType(): Int = 1

    /**
     * One screen raises this flag and another reads it; it stays set until
     * setSettingsChanged(false) is called.
     */
    private var settingsChanged = false
    fun isSettingsChanged(): Boolean = settingsChanged
    fun setSettingsChanged(changed: Boolean) {
        settingsChanged = changed
    }

    /**
     * Keeps only the last value passed to setLocationEnabled, which wasLocationEnabled reads back.
     */
    private var locationEnabled = false
    fun setLocationEnabled(enabled: Boolean) {
        locationEnabled = enabled
    }

    fun wasLocationEnabled(): Boolean = locationEnabled

    /**
     * The search list is held by reference, so a change to it is seen by every caller of config().
     */
    class Config(val show_book_store: Boolean, val search: ArrayList<searchModel>)

    /** The home screen's store entry and its search suggestions, as the server's sync answer last gave them. */
    private var config = Config(true, ArrayList())

    /**
     * Swaps in a whole new Config: the previous one is dropped, not merged.
     */
    fun setConfig(config: Config) {
        this.config = config
    }

    fun config(): Config = config

    /** The TYPE extra that opens an address screen to edit the address passed in. */
    fun editItemType(): Int = 2

    /** The slides the sign-in screen shows: the app's own pictures of what it offers. */
    fun getActivityType(): ArrayList<SliderItem> {
        // pictures and titles are paired by index, so the two arrays must stay the same length,
        // because the loop walks pictures and reads titles[i].
        val pictures = intArrayOf(R.drawable.ic_add_book, R.drawable.ic_book_req, R.drawable.ic_shop_accent)
        val titles = arrayOf("کتاب دست دومت را بفروش", "کتابی را که می‌خواهی درخواست کن", "از کتاب‌فروشی‌ها بخر")
        val slides = ArrayList<SliderItem>()
        for (i in pictures.indices) slides.add(SliderItem().apply {
            // Ids start at 1 and positions at 0, so the second slide gets id 2 and position 1.
            id = i + 1
            position = i
            itemName = titles[i]
            // An android.resource URI that names the drawable, so the slide loads through the same
            // url path as a remote picture.
            picLink = "android.resource://${UBase.getAppContext().packageName}/${pictures[i]}"
        })
        return slides
    }
}
