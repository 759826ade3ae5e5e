/*
 * Wraps an appearance reply: a result flag plus an appearanceModel list, which stays empty unless
 * JSON supplies data.
 */
package com.landetix.app.cansell.Helper.Responses

import com.landetix.app.cansell.Helper.Model.appearanceModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResponseAppearance : Serializable {
    @SerializedName("result")
    var result =false
    @SerializedName("data")
    val data:List<appearanceModel> = ArrayList()
}
