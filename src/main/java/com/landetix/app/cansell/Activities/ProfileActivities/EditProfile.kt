/*
 * Shows and saves the user's profile form. onCreate fills the fields from Intent extras, looks up
 * the city name on an RxJava io thread and writes it on the UI thread, and shows shop-only fields
 * when the stored roleId is 3. Tapping the header icon looks up the state for the current cityId.
 * validateAndSave then checks the names and email, puts them into the shared params map and writes
 * the form to SessionManager preferences. The click handler adds the remaining fields before
 * postProfile sends the map, and the response decides between opening MainActivity, returning
 * RESULT_OK or showing an error toast.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.landetix.app.cansell.Activities.LocationDialog
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.google.gson.Gson

import io.reactivex.functions.Consumer
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_profile_edit.*

import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * The form state is shared between the handlers set in onCreate and the two private methods.
 * params builds up across saves, so each tap overwrites the same keys and never starts from an
 * empty map.
 */
class EditProfile : BaseActivity() {

    /**
     * The save handler reads this when the icon is tapped, not at onCreate, so a later assignment
     * changes which city and state are sent. A value of 0 shows the insert-city prompt.
     */
    var cityId: Int=0
        set(value) {
            field = value
        }
        get() {
            return field
        }
    /**
     * Only the save handler assigns this, from the city's state, or 0 when the city or its state
     * is absent. It must be set before validateAndSave runs, because that method stores it under
     * STATE_ID.
     */
    var stateId: Int=0
        set(value) {
            field = value
        }
        get() {
            return field
        }
    /**
     * Sent as google_lng and google_lat through string templates, so the initial value goes out as
     * "0.0".
     */
    private var longitude: Double=0.0
    private var latitude: Double=0.0
    /**
     * Taken from the REGISTER extra, which defaults to false. It decides where a successful save
     * leads.
     */
    private var isRegister = false
    /**
     * Holds the stored roleId, with 2 when absent. Only 3 shows the shop fields.
     */
    private var roleId = 2
    private var params = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this activity so UBase.getCurrentActivity returns it; the register branch of
        // postProfile finishes whatever that call returns.
        UBase.setCurrentActivity(this)
        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_profile_edit)
            .build()

        ToolbarSetup(this,
            "حساب کاربری",
            ContextCompat.getDrawable(UBase.getInstance(), R.drawable.ic_save),
            true,
            true)

        isRegister = intent.getBooleanExtra("REGISTER",false)
        firstName.setText(intent.getStringExtra("firstname"))
        lastName.setText(intent.getStringExtra("lastname"))
        cityId=intent.getIntExtra("CityId",0)
        emailAddress.setText(intent.getStringExtra("Email"))
        loading.setVisibility(View.GONE)
        try {
            // The DAO lookup runs on an io thread and the text is set through runOnUiThread. For
            // cityId 12 with a matching city, the text is the city_txt string, a space and the
            // name. If no city matches, the ?. yields null and the concatenation appends "null".
            Observable.just(getDatabase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<AppDao> { dao ->
                    val city = dao.getCity(cityId)
                    val cityName = city?.name

                    runOnUiThread {
                        if (cityId>0){
                            locationTXT.setText(getString(R.string.city_txt)+" " +cityName)
                        }else{
                            locationTXT.setText(UBase.getInstance().getString(R.string.insert_city))
                        }
                    }
                })
        } catch (e: OnErrorNotImplementedException) {

        }

        roleId = SessionManager().preferences().getInt("roleId", 2)

        // Role 3 shows the shop section and the district box and fills them from extras. Other
        // roles only hide them, but save still reads, sends and stores their text.
        if(roleId==3){
            shopDetail.setVisibility(View.VISIBLE)
            districtBox.setVisibility(View.VISIBLE)
            payment_method_and_shipping.setText(intent.getStringExtra("payment_method_and_shipping"))
            siteAddress.setText(intent.getStringExtra("site_address"))
            district.setText(intent.getStringExtra("district"))
            shortDescription.setText(intent.getStringExtra("short_description"))
            periodTime.setText(intent.getStringExtra("business_period_time"))
        }else{
            shopDetail.setVisibility(View.GONE)
            districtBox.setVisibility(View.GONE)
        }

        // No result from the dialog is read here; cityId is only read later, when saving.
        selectLocation.setOnClickListener{
            val locationDialog = LocationDialog()
            locationDialog.show(supportFragmentManager,"Location")
        }
        // The city is looked up again so stateId matches the cityId at tap time. Validation and
        // the request run on the UI thread because they read the views.
        headerIcon.setOnClickListener {

            Observable.just(getDatabase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<AppDao> { dao ->
                    val city = dao.getCity(cityId)
                    stateId = city?.state?.stateID ?: 0
                    runOnUiThread {
                        if (validateAndSave()) {
                            // These keys are added only after validation passes; validateAndSave
                            // has already put firstname, lastname and email. Numbers go out as
                            // strings, e.g. cityId 12 becomes "12".
                            params["city_id"] = "${cityId}"
                            params["state_id"] = "${stateId}"
                            params["whatsapp"] = ""
                            params["telegram"] = ""
                            params["business_period_time"] = "${periodTime.text}"
                            params["short_description"] = "${shortDescription.text}"
                            params["color"] = "259b24"
                            params["district"] = "${district.text}"
                            params["site_address"] = "${siteAddress.text}"
                            params["payment_method_and_shipping"] = "${payment_method_and_shipping.text}"
                            params["google_lat"] = "$latitude"
                            params["google_lng"] = "$longitude"

                            postProfile(loading, params)
                        }
                    }
                })

        }
    }

    /**
     * Returns false at the first failing check, after a toast, so later fields are neither checked
     * nor stored. On success, params holds the three trimmed values and the preferences hold them
     * plus the rest of the form.
     */
    private fun validateAndSave(): Boolean {

        AppHelpers.hideKeyboard()
        var firstName = "${firstName.text}".trim()
        if (firstName.isEmpty()) {
            AppHelpers.showToast(
                getString(R.string.valid_firstname)
            )
            return false
        } else {
            params["firstname"] = firstName
        }
        var lastName = "${lastName.text}".trim()
        if (lastName.isEmpty()) {
            AppHelpers.showToast(
                getString(R.string.valid_lastname)
            )
            return false
        } else {
            params["lastname"] = lastName
        }

        var email = "${emailAddress.text}".trim()

        // An empty address and a malformed one both show the same valid_email message.
        if (email.isEmpty()) {
            AppHelpers.showToast(
                getString(R.string.valid_email)
            )
            return false
        } else if (!AppHelpers.isValidEmail(email)) {
            AppHelpers.showToast(
                getString(R.string.valid_email)
            )
            return false
        } else {
            params["email"] = email
        }

        // Preferences are written here, before postProfile runs, so they keep the new values even
        // if the server then rejects the request.
        SessionManager().editor().let {
            it.putString("firstname", firstName).apply()
            it.putString("lastname", lastName).apply()
            it.putString("email", email).apply()
            it.putInt("CITY_ID", cityId).apply()
            it.putInt("STATE_ID", stateId).apply()
            it.putString("payment_method_and_shipping", "${payment_method_and_shipping.text}").apply()
            it.putString("color", "259b24").apply()
            it.putString("site_address", "${siteAddress.text}").apply()
            it.putString("district", "${district.text}").apply()
            it.putString("short_description", "${shortDescription.text}").apply()
            it.putString("business_period_time", "${periodTime.text}").apply()
        }

        return true
    }
    /**
     * Posts the map to the edit-profile endpoint; the callback below decides what happens next.
     */
    private fun postProfile(view:View, map:HashMap<String,String>){
        ApiClient.enqueue(
            view,
            ApiClientFactory().create().postAny(ApiEndpoints.editProfile(), map),
            object : ApiCallback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    super.onResponse(call, response)
                    // After the super call, a 401 ends handling with no navigation and no toast.
                    if (response.code() == 401) return
                    val profile = response.body()
                    // The body is serialized back to JSON so it can be read as a JSONObject. It
                    // must carry a boolean "result"; on false, the first entry of the "data" array
                    // is shown. An error status has no body and counts as false.
                    val jObjError = JSONObject(Gson().toJson(profile ?: emptyMap<String, Any>()))
                    val status = jObjError.optBoolean("result")
                    if (status) {
                        // In the registration flow, MainActivity is started with
                        // FLAG_ACTIVITY_CLEAR_TOP and the current activity is finished. Otherwise
                        // the caller gets RESULT_OK with an empty intent.
                        if (isRegister){
                        val mainIntent =
                            Intent(UBase.getCurrentActivity(), MainActivity::class.java)
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(mainIntent)
                        UBase.getCurrentActivity()!!.finish()
                        }else{
                            val returnIntent = Intent()
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    } else {
                        // If reading the first "data" entry fails (no such array or entry, or a
                        // ClassCastException), a generic message is shown instead.
                        try {
                            AppHelpers.showToast(
                                jObjError.getJSONArray("data").get(0).toString()
                            )
                        }catch(e:ClassCastException){
                            AppHelpers.showToast(
                                "مشکل ناشناخته"
                            )
                        }catch(e:JSONException){
                            AppHelpers.showToast(
                                "مشکل ناشناخته"
                            )
                        }
                    }
                }
            })

    }
}
