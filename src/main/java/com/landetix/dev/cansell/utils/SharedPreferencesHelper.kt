/*
 * Wraps one private SharedPreferences file. A cached set is judged fresh in two steps. First, each
 * isXLoaded call records the key it was asked about as the wanted key and compares it with the
 * loaded key. Then markReady copies every wanted key into the loaded slot. So a set fetched for a
 * new key counts as cached only after markReady runs. saveSession also passes the token to
 * AppSettings, and clear resets it there.
 */
package com.landetix.dev.cansell.utils

import android.content.Context
import com.landetix.app.cansell.Base.AppSettings

/**
 * The settings kept on the device: the key each cached data set was loaded for, the session
 * token, the device's push token and whether a user is signed in.
 */
class SharedPreferencesHelper(context: Context) {
    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private val preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun isCitiesLoaded(key: String?): Boolean = isLoaded(CITIES, key)

    fun isStatesLoaded(key: String?): Boolean = isLoaded(STATES, key)

    fun isAppearancesLoaded(key: String?): Boolean = isLoaded(APPEARANCES, key)

    fun isCategoriesLoaded(key: String?): Boolean = isLoaded(CATEGORIES, key)

    fun isUniversitiesLoaded(key: String?): Boolean = isLoaded(UNIVERSITIES, key)

    /**
     * True when the set was cached for [key]; the key is kept as the wanted one, which markReady
     * records once every set is cached.
     */
    private fun isLoaded(set: String, key: String?): Boolean {
        // Example: the loaded key is "v3" and the caller asks about "v4". "v4" is recorded as
        // wanted and the check returns false; after markReady, "v4" becomes the loaded key.
        // Passing a null key to putString removes the wanted entry.
        preferences.edit().putString(WANTED + set, key).apply()
        // A null key is never treated as cached, even if no loaded key is stored.
        return key != null && key == preferences.getString(LOADED + set, null)
    }

    /** Every data set is cached: the keys last checked become the loaded ones. */
    fun markReady() {
        val editor = preferences.edit()
        // If a set was never checked, its wanted key is null, and copying that null removes the
        // set's loaded key.
        for (set in SETS) editor.putString(LOADED + set, preferences.getString(WANTED + set, null))
        editor.apply()
    }

    /** Keeps the session token, which the network layer sends as Authorization from now on. */
    fun saveSession(token: String) {
        preferences.edit().putString(TOKEN, token).apply()
        // The token is written to the file first and then handed to AppSettings, so both hold the
        // same value.
        AppSettings.setAuthToken(token)
    }

    fun getStoredDeviceToken(): String? = preferences.getString(DEVICE_TOKEN, null)

    fun saveDeviceToken(token: String) {
        preferences.edit().putString(DEVICE_TOKEN, token).apply()
    }

    fun getIsLoggedIn(): Boolean = preferences.getBoolean(LOGGED_IN, false)

    fun setIsLoggedIn(loggedIn: Boolean) {
        preferences.edit().putBoolean(LOGGED_IN, loggedIn).apply()
    }

    /** Forgets everything, the session included. */
    fun clear() {
        // This also removes the chosen city, the login flag, the device push token and every cache
        // key.
        preferences.edit().clear().apply()
        AppSettings.setAuthToken("")
    }

    /** The city the book lists are narrowed to; 0 for every city. */
    fun cityId(): Int = preferences.getInt(CITY_ID, 0)

    fun cityName(): String? = preferences.getString(CITY_NAME, null)

    fun setCityId(id: Int) {
        preferences.edit().putInt(CITY_ID, id).apply()
    }

    fun setCityName(name: String?) {
        preferences.edit().putString(CITY_NAME, name).apply()
    }
    /** Whether push messages may be shown, as the settings screen sets it. */
    fun isNotificationEnabled(): Boolean = com.landetix.app.cansell.Helper.SessionManager().isNotifyEnabled()

    /**
     * SETS lists the sets that markReady promotes. A new cached set must be added here as well as
     * getting its own isXLoaded check.
     */
    private companion object {
        const val FILE = "cansell_dev_prefs"
        const val TOKEN = "TOKEN"
        const val DEVICE_TOKEN = "DEVICE_TOKEN"
        const val LOGGED_IN = "LOGGED_IN"
        const val WANTED = "WANTED_KEY_"
        const val LOADED = "LOADED_KEY_"
        const val CITIES = "CITIES"
        const val STATES = "STATES"
        const val APPEARANCES = "APPEARANCES"
        const val CATEGORIES = "CATEGORIES"
        const val UNIVERSITIES = "UNIVERSITIES"
        const val CITY_ID = "CITY_ID"
        const val CITY_NAME = "CITY_NAME"
        val SETS = listOf(CITIES, STATES, APPEARANCES, CATEGORIES, UNIVERSITIES)
    }
}
