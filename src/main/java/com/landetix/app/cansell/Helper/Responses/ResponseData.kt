/*
 * Holds a result flag, a numeric status code and a nullable data payload whose setter is private,
 * so Gson fills it.
 */
package com.landetix.app.cansell.Helper.Responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResponseData : Serializable {
    @SerializedName("result")
    var result =false
    @SerializedName("status_code")
    var status_code =0
    @SerializedName("data")
    var data:data?=null
        private set
}
