package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/**
 * The server's start-up settings: develop mode with its message, the lowest supported version
 * code and the current key of each cached data set (a new key means the set must be reloaded).
 */
class AppConfig(
    @SerializedName("develop_mode") var developMode: Boolean = false,
    @SerializedName("develop_message") var developMessage: String? = null,
    @SerializedName("develop_description") var developDescription: String? = null,
    @SerializedName("min_version_code") var minVersionCode: Int = 0,
    @SerializedName("later_hidden") var laterHidden: Boolean = false,
    @SerializedName("cities_key") var citiesKey: String? = null,
    @SerializedName("states_key") var statesKey: String? = null,
    @SerializedName("appearances_key") var appearancesKey: String? = null,
    @SerializedName("categories_key") var categoriesKey: String? = null,
    @SerializedName("universities_key") var universitiesKey: String? = null
) {
    /** True when the update prompt may not be put off. */
    fun isLaterHidden(): Boolean = laterHidden
}
