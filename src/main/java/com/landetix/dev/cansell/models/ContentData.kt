package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** What the server holds for a page ([body]) or a news article ([extra] and its text). */
class ContentData(
    @SerializedName("content") var body: String? = null,
    @SerializedName("news") var extra: Extra? = null
) {
    /** A news article's text. */
    class Extra(@SerializedName("content") var text: String? = null)
}
