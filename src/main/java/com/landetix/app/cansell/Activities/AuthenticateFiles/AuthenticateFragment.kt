/*
 * Runs a two-screen SMS sign-in in one fragment class; the two screens are told apart by whether
 * the MOBILE argument is present. The number screen checks the input and posts it. On a true reply
 * it replaces itself, on the back stack, with a code-screen instance carrying the number and the
 * server's registered flag. The code screen checks the code, and for an unregistered number also
 * the names, then posts them. On success it stores the returned token and user in SessionManager
 * and AppSettings before opening ProfileActivity. Both posts share post, which hides the spinner
 * and turns a false result into the server's first message.
 */
package com.landetix.app.cansell.Activities.AuthenticateFiles

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.landetix.app.cansell.Activities.ProfileActivities.ProfileActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.CustomViews.PhoneFormatWatcher
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Sign-in by SMS code. Without arguments it asks for the mobile number and has the server send a
 * code; the code step (arguments MOBILE, REGISTERED) takes the code, and a new user's first and
 * last name, saves the session and opens the profile.
 */
class AuthenticateFragment : Fragment() {

    companion object {
        /**
         * MOBILE and REGISTERED are set together; REGISTERED decides whether the name fields are
         * shown and sent.
         */
        fun newInstance(mobile: String, registered: Boolean): AuthenticateFragment {
            val fragment = AuthenticateFragment()
            fragment.arguments = Bundle().apply {
                putString("MOBILE", mobile)
                putBoolean("REGISTERED", registered)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_authenticate, container, false)
        val mobile = arguments?.getString("MOBILE")
        // Without a MOBILE argument the fragment acts as the number screen; with one, it acts as
        // the code screen.
        if (mobile == null) {
            val mobileField = view.findViewById<EditText>(R.id.mobileNumber)
            mobileField.addTextChangedListener(PhoneFormatWatcher(mobileField))
            view.findViewById<View>(R.id.sendCodeBTN).setOnClickListener { sendCode(view) }
        } else {
            view.findViewById<View>(R.id.mobileBox).visibility = View.GONE
            view.findViewById<View>(R.id.codeBox).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.codeText).text =
                AppHelpers.formatNumber("کد تایید به شماره $mobile پیامک شد")
            // Only a number the server did not report as registered is asked for a first and last
            // name.
            if (!requireArguments().getBoolean("REGISTERED"))
                view.findViewById<View>(R.id.nameBox).visibility = View.VISIBLE
            view.findViewById<View>(R.id.verifyBTN).setOnClickListener { verify(view, mobile) }
        }
        return view
    }

    /** Shows a form error on its field and as a message; nothing is sent. */
    private fun showError(field: EditText, message: String) {
        field.error = message
        AppHelpers.validator.showError(message)
    }

    private fun sendCode(view: View) {
        AppHelpers.validator.clearErrors()
        val field = view.findViewById<EditText>(R.id.mobileNumber)
        val mobile = AppHelpers.validator.normalize(field.text.toString())
        if (mobile.isEmpty()) return showError(field, "شماره موبایل را وارد کنید")
        // The number must be 11 digits starting with 09, for example 09123456789; 9123456789 or a
        // twelfth digit fails.
        if (!mobile.matches(Regex("09[0-9]{9}"))) return showError(field, "شماره موبایل وارد شده صحیح نیست")
        AppHelpers.hideKeyboard()
        // On success the code screen replaces this one and joins the back stack, so back returns
        // to number entry. A reply without registered counts as registered, so no names are asked
        // for.
        post(view, ApiEndpoints.sendCodeUrl(), hashMapOf("mobile" to mobile)) { data ->
            parentFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, newInstance(mobile, data.optBoolean("registered", true)))
                .addToBackStack(null)
                .commit()
        }
    }

    private fun verify(view: View, mobile: String) {
        AppHelpers.validator.clearErrors()
        val codeField = view.findViewById<EditText>(R.id.verifyCode)
        // The code is normalized first, and must then be exactly four characters 0-9; 12345 or
        // 12a4 is rejected.
        val code = AppHelpers.normalizeNumber(codeField.text.toString()).trim()
        // showError returns Unit, so return showError(...) reports the error and leaves verify
        // without posting.
        if (code.isEmpty()) return showError(codeField, "کد تایید را وارد کنید")
        if (!code.matches(Regex("[0-9]{4}"))) return showError(codeField, "کد تایید باید ۴ رقم باشد")
        val params = hashMapOf("mobile" to mobile, "code" to code)
        if (!requireArguments().getBoolean("REGISTERED")) {
            val firstName = view.findViewById<EditText>(R.id.firstName)
            val lastName = view.findViewById<EditText>(R.id.lastName)
            if (firstName.text.trim().isEmpty()) return showError(firstName, getString(R.string.valid_firstname))
            if (lastName.text.trim().isEmpty()) return showError(lastName, getString(R.string.valid_lastname))
            params["firstname"] = firstName.text.toString().trim()
            params["lastname"] = lastName.text.toString().trim()
        }
        val deviceToken = SessionManager().deviceToken
        // device_token is sent only when the session has one.
        if (deviceToken.isNotEmpty()) params["device_token"] = deviceToken
        AppHelpers.hideKeyboard()
        post(view, ApiEndpoints.verifyCodeUrl(), params) { data -> signIn(data) }
    }

    /** Saves the session the server answered with and opens the profile in place of this screen. */
    private fun signIn(data: JSONObject) {
        val token = data.optString("token")
        // Without a token nothing is saved and the user stays on the code screen.
        if (token.isEmpty()) return AppHelpers.validator.showError("مشکل ناشناخته")
        val user = data.optJSONObject("user") ?: JSONObject()
        val session = SessionManager()
        // The token is stored with its Bearer prefix, and AppSettings is then given the session's
        // stored token.
        session.setToken("Bearer $token")
        // optInt gives 0 when the user object or its id is missing.
        session.setUserId(user.optInt("id"))
        // trim drops the joining space when a name part is missing, so an empty last name leaves
        // just the first name.
        session.setUsername("${user.optString("firstname")} ${user.optString("lastname")}".trim())
        AppSettings.setAuthToken(session.token)
        AppSettings.userId = user.optInt("id")
        val activity = requireActivity()
        startActivity(Intent(activity, ProfileActivity::class.java))
        // The host is finished after the profile starts, so back from the profile does not return
        // to sign-in.
        activity.finish()
    }

    /**
     * Posts the form; a true result hands its data on, a false one shows the server's message
     * (the first entry of data) and keeps the user on this step.
     */
    private fun post(view: View, url: String, params: HashMap<String, String>, onSuccess: (JSONObject) -> Unit) {
        val loading = view.findViewById<View>(R.id.loading)
        ApiClient.enqueue(loading, ApiClientFactory().create().postAny(url, params), object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                loading.visibility = View.GONE
                // The reply may arrive after the fragment has left its activity, and the success
                // paths use parentFragmentManager and requireActivity, which need it attached.
                if (!isAdded) return
                val body = try {
                    // A null body serializes to the text null, which JSONObject rejects, so it
                    // lands in the catch.
                    JSONObject(Gson().toJson(response.body()))
                } catch (e: JSONException) {
                    return AppHelpers.validator.showError("مشکل ناشناخته")
                }
                if (body.optBoolean("result")) {
                    // A reply with no data object passes an empty one, so callers read defaults:
                    // registered is true and token is empty.
                    onSuccess(body.optJSONObject("data") ?: JSONObject())
                } else {
                    // A false result shows data[0]; for example, {"result":false,"data":["msg"]}
                    // shows msg.
                    AppHelpers.validator.showError(body.optJSONArray("data")?.optString(0) ?: "مشکل ناشناخته")
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable?) {
                loading.visibility = View.GONE
                super.onFailure(call, t)
            }
        })
    }
}
