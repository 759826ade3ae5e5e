/*
 * Collects an address (name, contact numbers, city, university, map position) and sends it to the
 * server as a new or edited address. onCreate reads the TYPE and ITEM extras and prefills the form
 * through fillForm. The map picker returns an address, city and coordinates through
 * onActivityResult. cityId, stateId, universityId, latitude and longitude are written by fillForm
 * and onActivityResult and read by validateForm. The save icon runs validateForm, which rebuilds
 * formParams, and then postAddress, which refreshes the database and closes the screen with
 * RESULT_OK on success.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.core.content.ContextCompat

import com.landetix.app.cansell.Activities.LocationDialog
import com.landetix.app.cansell.Activities.MapsActivity
import com.landetix.app.cansell.Activities.UniversityDialog
import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.CustomViews.PhoneFormatWatcher
import com.landetix.app.cansell.CustomViews.TelegramTextWatcher
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.HintHelper
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Model.hintItem
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_new_address.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class AddNewAddressActivity : BaseActivity() {
    private var context: Context? = null
    /**
     * Cleared and refilled on every validateForm call, then handed to postAddress, so it always
     * reflects the last validation.
     */
    private var formParams = HashMap<String, String>()
    /**
     * Zero means no city chosen, and validateForm refuses to save in that case. Being public, the
     * value can also be written from outside this class.
     */
    var cityId = 0
    var stateId = 0
    var universityId = 0
    /**
     * A value of 0.0 means no map position; validateForm tests only latitude to decide whether
     * coordinates are sent.
     */
    private var longitude:Double = 0.0
    private var latitude:Double = 0.0
    /**
     * Passed to startActivityForResult for the map screen and matched again in onActivityResult to
     * recognise its reply.
     */
    private val mapRequestCode = 120

    /**
     * Every close gets the slide animation, including the one after a successful save.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.x_slide_enter_in, R.anim.x_slide_enter_out)
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result is handled only when it is RESULT_OK, carries an Intent and answers
        // mapRequestCode; any other result leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            data?.let { intent ->
                if (requestCode == mapRequestCode) {
                    val addressExtra = intent.getStringExtra("address")
                    // A missing or blank address from the map keeps whatever the user already
                    // typed.
                    if (addressExtra != null && addressExtra.isNotBlank()) {
                        address.setText(intent.getStringExtra("address"))
                    }
                    // City lookups run against the database on the io scheduler, so the label update is
                    // posted back with runOnUiThread. An unmatched or missing city name leaves
                    // cityId and stateId at 0, which validateForm then rejects.
                    Observable.just(getDatabase()).subscribeOn(Schedulers.io())
                        .subscribe { dao ->
                            val cityName = intent.getStringExtra("city")
                            if(cityName != null && cityName.isNotBlank()) {
                                try {
                                    // findCityByName runs once each for the id, the state and the
                                    // label. A name with no match resets both ids to 0,
                                    // overwriting a city chosen earlier.
                                    cityId = dao.findCityByName(cityName)?.itemID ?: 0
                                    stateId = dao.findCityByName(cityName)?.state?.stateID ?: 0

                                    runOnUiThread {
                                        // The label falls back to "-" when the lookup finds no
                                        // city.
                                        locationTXT!!.text = "${getString(R.string.city_txt)} ${dao.findCityByName(cityName)?.name ?: "-"}"
                                    }
                                } catch (ignored: OnErrorNotImplementedException) {

                                } catch (ignored: NullPointerException) {

                                }
                            }
                        }

                    // These are set right away, while the city lookup above may still be running.
                    // Missing extras give 0.0, which validateForm treats as no position.
                    longitude = intent.getDoubleExtra("longitude", 0.0)
                    latitude = intent.getDoubleExtra("latitude", 0.0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Set the current activity
        UBase.setCurrentActivity(this)

        // Creating App Activity using builder
        ActivityBuilder(this
            ).setFlags().setLayout(
                R.layout.activity_new_address
            ).enableAnimations(
            ).setEnterAnim(
                R.anim.x_slide_exit_in
            ).setExitAnim(
                R.anim.x_slide_exit_out
            ).build()

        context = applicationContext
        loading.visibility = View.GONE

        val thisIntent = intent
        // Both extras are required: extras!! throws when the Intent has none, and the cast fails
        // unless ITEM is an AddressItem, even for a new address.
        val status = thisIntent.extras!!.getInt("TYPE")

        val currentItem = thisIntent.extras!!.getParcelable<Parcelable>("ITEM") as AddressItem


        // Create and Show the header title and back button
        val headerText = if (status == AppSettings.newItemType())
            getString(R.string.new_address)
        else
            getString(R.string.edit_address)


        val saveIcon = ContextCompat.getDrawable(UBase.getInstance(), R.drawable.ic_save)
        ToolbarSetup(
            this, headerText, saveIcon, go_back = true, show_icon = true
        )

        fillForm(currentItem)

        headerIcon.setOnClickListener {

            // validateForm both checks the input and fills formParams, so it must succeed before
            // postAddress reads the map. Edit mode puts currentItem.address_Id into the URL.
            if(validateForm()) {
                val url = if (status == AppSettings.newItemType()) {
                    ApiEndpoints.newAddressEndpoint()
                } else {
                    ApiEndpoints.editAddressEndpoint(currentItem.address_Id)
                }

                postAddress(
                    loading, formParams, url)
            }
        }

        cell.addTextChangedListener(PhoneFormatWatcher(cell))
        mobile.addTextChangedListener(PhoneFormatWatcher(mobile))
        telegram.addTextChangedListener(TelegramTextWatcher(telegram))
        // Both dialogs are only shown here; nothing in this class reads a result from them.
        selectLocation.setOnClickListener {
            val dialog = LocationDialog()
            dialog.show(supportFragmentManager, "Location")
        }

        selectUniversity.setOnClickListener {
            val dialog = UniversityDialog()
            dialog.show(supportFragmentManager, "University")
        }

        // The current coordinates are passed in so the map can open at the saved spot. The reply
        // comes back through onActivityResult under mapRequestCode.
        selectFromMap.setOnClickListener {
            val mapIntent = Intent(this,
            MapsActivity::class.java).apply {
                putExtra("longitude", longitude)
                putExtra("latitude", latitude)
                putExtra("READ_ONLY", false)
                putExtra("SHOP", false)
                putExtra("ADDRESS_TEXT", "")
            }
            startActivityForResult(mapIntent, mapRequestCode)
        }

        showHintIfNeeded()
    }


    @SuppressLint("CheckResult")
    private fun fillForm(item:AddressItem){

        // Empty fields in the item leave the matching view untouched.
        if(item.addressContent.isNotEmpty())
            address.setText(item.addressContent)
        if(item.firstname.isNotEmpty())
            firstName.setText(item.firstname)
        if(item.lastname.isNotEmpty())
            lastName.setText(item.lastname)
        // Telegram is shown only when longer than 3 characters, the same threshold validateForm
        // uses to accept it.
        if(item.telegramN.isNotEmpty() && item.telegramN.length > 3)
            telegram.setText(item.telegramN)
        if(item.mobileN.isNotEmpty())
            mobile.setText(AppHelpers.validator.formatPhone(item.mobileN))
        if(item.address_name.isNotEmpty())
            addressName.setText(item.address_name)
        if(item.phoneN.isNotEmpty())
            cell.setText(AppHelpers.validator.formatPhone(item.phoneN))
        // Only a positive city id is restored. The city name is then looked up from the database on the
        // io scheduler.
        if(item.city_id > 0) {
            cityId = item.city_id
            Observable.just(getDatabase()).subscribeOn(Schedulers.io())
                .subscribe { dao ->
                    runOnUiThread { locationTXT.text = "${getString(R.string.city_txt)} ${dao.getCity(cityId)?.name}" }
                }
        }

        // Only positive coordinates are restored; zero or negative values keep 0.0, which
        // validateForm then sends as 0.0.
        if(item.google_lng > 0)
            longitude = item.google_lng

        if(item.google_lat > 0)
            latitude = item.google_lat

        // State and university ids are restored whenever they are non-zero, negative values
        // included.
        if(item.state_id != 0)
            stateId = item.state_id

        if(item.university_id != 0) {
            universityId = item.university_id
            Observable.just(getDatabase()).subscribeOn(Schedulers.io())
                .subscribe { dao ->
                    runOnUiThread { universityTXT.text = "${getString(R.string.university_txt)} ${dao.getUniversity(universityId)?.name}" }
                }
        }

    }

    /**
     * Address name, first name, last name and city are required, checked in that order. The first
     * missing one shows a single error and returns false, leaving formParams partly filled.
     * Contact fields are then added, and at least one usable contact is required at the end.
     */
    private fun validateForm(): Boolean {
        AppHelpers.validator.clearErrors()
        formParams.clear()

        if(addressName.text!!.trim().isNotEmpty())
            formParams["address_name"] = addressName.text.toString().trim()
        else{
            AppHelpers.validator.showError("نام آدرس نمی تواند خالی باشد")
            return false
        }
        if(firstName.text!!.trim().isNotEmpty())
            formParams["firstname"] = firstName.text.toString().trim()
        else{
            AppHelpers.validator.showError("نام نمی تواند خالی باشد")
            return false
        }
        if(lastName.text!!.trim().isNotEmpty())
            formParams["lastname"] = lastName.text.toString().trim()
        else{
            AppHelpers.validator.showError("نام خانوادگی نمی تواند خالی باشد")
            return false
        }

        // Example: cityId 12 with stateId 0 and universityId 0 sends city_id "12", state_id "12"
        // and university_id "0".
        if(cityId > 0) {
            formParams["city_id"] = cityId.toString()

            if(stateId > 0)
                formParams["state_id"] = stateId.toString()
            else
                formParams["state_id"] = cityId.toString() // falls back to the city id when no state is known

            if(universityId > 0)
                formParams["university_id"] = universityId.toString()
            else
                formParams["university_id"] = "0"

        }
        else{
            AppHelpers.validator.showError("شهر را انتخاب کنید")
            return false
        }



        // A number that fails isValidPhone is left out without an error here; the final contact
        // check decides whether saving may go ahead.
        if(cell.text!!.trim().isNotEmpty() && AppHelpers.validator.isValidPhone(cell.text.toString()))
            formParams["phone"] = AppHelpers.validator.normalize(cell.text.toString())
        if(mobile.text!!.trim().isNotEmpty() && AppHelpers.validator.isValidPhone(mobile.text.toString()))
            formParams["mobile"] = AppHelpers.validator.normalize(mobile.text.toString())
        // Telegram is always sent, as an empty string when it is 3 characters or shorter.
        if(telegram.text!!.trim().isNotEmpty() && telegram.text!!.length > 3)
            formParams["telegram"] = AppHelpers.validator.normalize(telegram.text.toString())
        else
            formParams["telegram"] = ""



        if(address.text!!.trim().isNotEmpty())
            formParams["address"] = address.text.toString().trim()
        else
            formParams["address"] = ""


        // Latitude alone decides. With latitude 35.7, both values are sent as they stand; with
        // latitude 0.0, both are sent as "0.0" whatever longitude holds.
        if(latitude > 0) {
            formParams["google_lat"] = latitude.toString()
            formParams["google_lng"] = longitude.toString()
        }
        else{
            formParams["google_lat"] = 0.0.toString()
            formParams["google_lng"] = 0.0.toString()
        }



        // A mobile or landline counts only if it is valid and its field text is longer than 10
        // characters. Example: a valid 11-character mobile passes, while a 10-character one falls
        // through to the landline and then the Telegram checks.
        if(mobile.text!!.trim().isNotEmpty() && AppHelpers.validator.isValidPhone(mobile.text.toString()) && mobile.text!!.length > 10)
            return true
        else if(cell.text!!.trim().isNotEmpty() && AppHelpers.validator.isValidPhone(cell.text.toString()) && cell.text!!.length > 10)
            return true
        else if(telegram.text!!.trim().isNotEmpty() && telegram.text!!.length > 3)
            return true

        AppHelpers.validator.showError("حداقل یکی از شماره موبایل، تلفن ثابت یا تلگرام را وارد کنید.")
        return false
    }

    /**
     * The formParams parameter shadows the field of the same name; the caller passes that field
     * in. loadView goes to ApiClient.enqueue together with the request.
     */
    private fun postAddress(loadView : View, formParams:HashMap<String, String>, url : String){

        val callback: ApiCallback<Any> =
            object : ApiCallback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    super.onFailure(call, t)
                }

                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    super.onResponse(call, response)
                    // A 401 response stops here, so the form stays open with no message.
                    if (response.code() == 401) return
                    // The untyped body is re-serialized with Gson so it can be read as a
                    // JSONObject. A boolean "result" decides success or failure; an error status
                    // has no body and counts as a failure.
                    val obj = JSONObject(Gson().toJson(response.body() ?: emptyMap<String, Any>()))
                    // optBoolean gives false when "result" is missing or is not a boolean, so such
                    // replies take the error branch.
                    if(obj.optBoolean("result")){

                        // The database refresh runs on the io scheduler and is not awaited; the
                        // activity finishes right after.
                        Observable.just(getDatabase()).subscribeOn(Schedulers.io())
                            .subscribe(DatabaseRefresher)

                        val data = Intent()
                        data.putExtra("some_key", "String data")
                        // RESULT_OK tells the caller the address was saved; the extra only carries
                        // a fixed string.
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                    else{
                        try{
                            // Shows the first entry of the "data" array. A missing or non-array
                            // "data" raises JSONException and shows the generic message instead.
                            AppHelpers.validator.showError(obj.getJSONArray("data").get(0).toString())
                        }
                        catch (e: ClassCastException){
                            AppHelpers.validator.showError("مشکل ناشناخته")
                        }
                        catch (e: JSONException){
                            AppHelpers.validator.showError("مشکل ناشناخته")
                        }
                    }
                }

            }

        // The call is queued and returns at once; the outcome arrives later in the callback above.
        ApiClient.enqueue(
            loadView,
            ApiClientFactory().create().postAny(url, formParams),
            callback
        )
    }


    private object DatabaseRefresher: Consumer<AppDao> {
        override fun accept(dao: AppDao) {
            dao.refresh()
        }
    }


    /**
     * The hint appears only for users who are not logged in, and it points at the save icon in the
     * toolbar.
     */
    private fun showHintIfNeeded() {
        val sessionManager = SessionManager()
        if (sessionManager.isLoggedIn()) {
            return
        }

        val item = hintItem()
        item.title = getString(R.string.add_address_title)
        item.description = getString(R.string.add_address_desc)
        item.icon = R.drawable.ic_save
        item.view = headerIcon
        HintHelper.showHints(arrayListOf(item), scrollToView = false)
    }
}
