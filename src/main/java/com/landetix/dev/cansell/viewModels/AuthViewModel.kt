/*
 * Each of the four calls posts a form to an auth path through post and returns a new LiveData that
 * the answer fills. The views are passed along to ServerCall.send with the request. The expected
 * order is sendCode first, then verifyLoginCode for a known user, or checkUserExists followed by
 * registerUser for a new one. sendCode and checkUserExists always emit, and isSuccessful carries
 * the outcome. verifyLoginCode and registerUser emit only when the server accepts; otherwise they
 * show the error and emit nothing.
 */
package com.landetix.dev.cansell.viewModels

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.dev.cansell.models.AuthResponse

/**
 * Sign-in by an SMS code: the server sends a code to the mobile number, and the code comes back
 * to sign an existing user in, or to register a new one.
 */
class AuthViewModel : ViewModel() {

    /** Asks for a code for [mobile]; the answer tells whether it went out and whether the user exists. */
    fun sendCode(mobile: String, loading: View, button: View): LiveData<AuthResponse> {
        val data = MutableLiveData<AuthResponse>()
        post(SEND_CODE, hashMapOf("mobile" to mobile), loading, button) { answer ->
            data.value = response(answer)
        }
        return data
    }

    /** Signs an existing user in with `mobile`, `code` and `device_token`; emits only on success. */
    fun verifyLoginCode(body: HashMap<String, String>, loading: View, button: View): LiveData<AuthResponse> =
        succeeded(VERIFY, body, loading, button)

    /** Checks a new user's code; the response is successful when the code is right. */
    fun checkUserExists(mobile: String, code: String, loading: View, button: View): LiveData<AuthResponse> {
        val data = MutableLiveData<AuthResponse>()
        post(CHECK_CODE, hashMapOf("mobile" to mobile, "code" to code), loading, button) { answer ->
            if (!answer.result) answer.showError(button)
            data.value = response(answer)
        }
        return data
    }

    /** Registers a new user (`firstname`, `lastname`, `mobile`, `code`, `device_token`); emits only on success. */
    fun registerUser(body: HashMap<String, String>, loading: View, button: View): LiveData<AuthResponse> =
        succeeded(REGISTER, body, loading, button)

    /**
     * This is shared by verifyLoginCode and registerUser: a refusal shows the error on button and
     * leaves the LiveData empty.
     */
    private fun succeeded(path: String, body: Map<String, String>, loading: View, button: View): LiveData<AuthResponse> {
        val data = MutableLiveData<AuthResponse>()
        post(path, body, loading, button) { answer ->
            if (answer.result) data.value = response(answer) else answer.showError(button)
        }
        return data
    }

    private fun post(path: String, body: Map<String, String>, loading: View, button: View, onAnswer: (Answer) -> Unit) {
        ServerCall.send(ServerCall.api().postAny(path, body), loading, button, onAnswer)
    }

    /**
     * If the body cannot be read, an empty AuthResponse is used instead, so observers never get
     * null; isSuccessful always reflects answer.result.
     */
    private fun response(answer: Answer): AuthResponse =
        (answer.item(AuthResponse::class.java) ?: AuthResponse()).also { it.isSuccessful = answer.result }

    private companion object {
        const val SEND_CODE = "api/auth/send-code"
        const val VERIFY = "api/auth/verify"
        const val CHECK_CODE = "api/auth/check-code"
        const val REGISTER = "api/auth/register"
    }
}
