/*
 * Gson fills the private fields from the answer; isSuccessful is transient, so Gson skips it and
 * the caller sets it.
 */
package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** The server's answer to a sign-in step: whether the code went out, and the session on success. */
class AuthResponse(
    @SerializedName("code_sent") private var codeSent: Boolean = false,
    @SerializedName("existing_user") private var existingUser: Boolean = false,
    @SerializedName("token") private var token: String? = null,
    @JvmField @SerializedName("user") var user: UserModel = UserModel()
) {
    /** The answer's `result`. */
    @Transient
    var isSuccessful: Boolean = false

    /**
     * Needs both flags: a code_sent of true counts only after isSuccessful has been set to true.
     */
    fun isCodeSent(): Boolean = isSuccessful && codeSent

    fun isExistingUser(): Boolean = existingUser

    fun getToken(): String? = token

    fun getUser(): UserModel = user
}
