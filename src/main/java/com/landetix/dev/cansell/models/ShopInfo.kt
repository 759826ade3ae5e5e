package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** A shop's fields as a book names its seller. */
class ShopInfo(
    @SerializedName("business_period_time") var workingHours: String? = null,
    @SerializedName("short_description") var shortDescription: String? = null,
    @SerializedName("payment_method_and_shipping") var paymentAndShipping: String? = null
)
