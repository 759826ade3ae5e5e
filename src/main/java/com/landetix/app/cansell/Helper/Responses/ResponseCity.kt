/*
 * Wraps a city reply: a result flag plus a cityModel list, which stays empty unless JSON supplies
 * data.
 */
package com.landetix.app.cansell.Helper.Responses

import com.landetix.app.cansell.Helper.Model.cityModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResponseCity : Serializable {
    @SerializedName("result")
    var result =false
    @SerializedName("data")
    val data:List<cityModel> = ArrayList()
}
