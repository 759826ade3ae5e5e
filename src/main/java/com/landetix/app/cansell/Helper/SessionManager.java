/*
 * Wraps one private SharedPreferences file opened from the application context, so every new
 * SessionManager sees the same values. Setters write through apply(), which updates the in-memory
 * values at once and saves to disk in the background. Several checks also act as markers:
 * isFirstLaunch and the hint checks record themselves as done when first asked, so each gives its
 * first answer only once. The data versions and settings survive sign-out; only the user's keys
 * are cleared.
 */
package com.landetix.app.cansell.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.landetix.app.cansell.Base.AppSettings;
import com.landetix.app.cansell.Base.UBase;

/**
 * The signed-in user's session and the user's stored choices, kept in one SharedPreferences file.
 */
public class SessionManager {
    private static final String PREFS = "cansell_session";
    private final SharedPreferences preferences;

    public SessionManager() {
        preferences = UBase.Companion.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public SharedPreferences preferences() {
        return preferences;
    }

    public SharedPreferences.Editor editor() {
        return preferences.edit();
    }

    /** The auth token the server gave at sign-in; empty when signed out. */
    public String getToken() {
        return preferences.getString("TOKEN", "");
    }

    public void setToken(String token) {
        editor().putString("TOKEN", token).apply();
    }

    /**
     * Depends on TOKEN alone; the Authorization header reads AppSettings.authToken() instead,
     * which clearSession also empties.
     */
    public boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    /** The device's push-notification token. */
    public void saveToken(String token) {
        editor().putString("DEVICE_TOKEN", token).apply();
    }

    public String getDeviceToken() {
        return preferences.getString("DEVICE_TOKEN", "");
    }

    public String getUsername() {
        return preferences.getString("USERNAME", "");
    }

    public void setUsername(String username) {
        editor().putString("USERNAME", username).apply();
    }

    public int getUserId() {
        return preferences.getInt("USER_ID", 0);
    }

    public void setUserId(int userId) {
        editor().putInt("USER_ID", userId).apply();
    }

    /** Signs out: the token, the user and the stored profile go; settings and data versions stay. */
    public void clearSession() {
        editor().remove("TOKEN").remove("USERNAME").remove("USER_ID").remove("EMAIL").remove("MOBILE")
                .remove("firstname").remove("lastname").remove("email").remove("roleId").apply();
        // Clearing AppSettings' copy as well makes ApiClientFactory's interceptor stop sending the
        // old token at once.
        AppSettings.INSTANCE.setAuthToken("");
    }

    /** Stores a data set's version; true when it equals the one stored before (nothing to reload). */
    private boolean setVersion(String key, String version) {
        // e.g. with "5" stored, "5" returns true (no reload), while "6" stores 6 and returns
        // false; a null version never counts as the same.
        boolean same = version != null && version.equals(preferences.getString(key, null));
        // Putting null removes the key, so the next version always counts as new.
        editor().putString(key, version).apply();
        return same;
    }

    public boolean setCategoryVersion(String version) {
        return setVersion("CATEGORY_VERSION", version);
    }

    public boolean setCityVersion(String version) {
        return setVersion("CITY_VERSION", version);
    }

    public boolean setAppearanceVersion(String version) {
        return setVersion("APPEARANCE_VERSION", version);
    }

    public boolean setUniversityVersion(String version) {
        return setVersion("UNIVERSITY_VERSION", version);
    }

    /** True only on the first call ever. */
    public boolean isFirstLaunch() {
        // Reading the flag also clears it, so a second call returns false even within the same
        // launch.
        boolean first = preferences.getBoolean("FIRST_LAUNCH", true);
        if (first) editor().putBoolean("FIRST_LAUNCH", false).apply();
        return first;
    }

    public boolean hasSavedCity() {
        // Tells a saved 0 (all cities) apart from no choice at all, which getCityId can't do since
        // both read as 0.
        return preferences.contains("CITY_ID");
    }

    public int getCityId() {
        // ApiClientFactory adds this to book lists only when it is above 0.
        return preferences.getInt("CITY_ID", 0);
    }

    public void saveCityId(int cityId) {
        editor().putInt("CITY_ID", cityId).apply();
    }

    /**
     * Notifications default to on and location to off until the user changes them.
     */
    public boolean isNotifyEnabled() {
        return preferences.getBoolean("NOTIFY", true);
    }

    public void setNotifyEnabled(boolean enabled) {
        editor().putBoolean("NOTIFY", enabled).apply();
    }

    public boolean isLocationEnabled() {
        return preferences.getBoolean("LOCATION", false);
    }

    public void setLocationEnabled(boolean enabled) {
        editor().putBoolean("LOCATION", enabled).apply();
    }

    /** The exit dialog's answer: 0 later (ask again), 1 rated, 2 never. */
    public int getRateChoice() {
        return preferences.getInt("RATE_CHOICE", 0);
    }

    public void setRateChoice(int choice) {
        editor().putInt("RATE_CHOICE", choice).apply();
    }

    /** True once the hints under {@code key} were shown; the first call, which shows them, marks them shown. */
    private boolean hintShown(String key) {
        // Call this only when about to show the hints, since the check itself records them as
        // shown: e.g. the first call returns false, every later one true.
        boolean shown = preferences.getBoolean(key, false);
        if (!shown) editor().putBoolean(key, true).apply();
        return shown;
    }

    public boolean isHintShown() {
        return hintShown("HINT_SHOWN");
    }

    public boolean isAddToBookmarkHintShowed() {
        return hintShown("BOOKMARK_HINT");
    }

    public boolean isOwnerHintShowed() {
        return hintShown("OWNER_HINT");
    }

    public boolean isFilterHintShown() {
        return hintShown("FILTER_HINT");
    }

    public void setSearchQuery(String query) {
        editor().putString("SEARCH_QUERY", query).apply();
    }

    public void setSortOrder(String order) {
        editor().putString("SORT_ORDER", order).apply();
    }
}
