/*
 * Lets the user create or edit one address and hands the result back to the calling screen.
 * onCreate fills the form from the "USER" and "ADDRESS" intent extras, routes every clickable view
 * to onClick, and copies each text field into addressModel as it changes, so addressModel holds
 * the current form state. On submit, onClick validates the form and sends addressModel through
 * UserViewModel's editAddress or addAddress, chosen by addressExist. Any observed response leads
 * to backToProfile, which saves the address locally and finishes with it as the result. City and
 * university come from picker activities started for a result, and a layout listener hides the
 * submit button while the soft keyboard is open.
 */
package com.landetix.dev.cansell.Activities

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.florent37.inlineactivityresult.kotlin.startForResult

import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectUniversityActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.helpers.InputValidator
import com.landetix.dev.cansell.helpers.DialogHelper
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AddressResponse
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.viewModels.UserViewModel
import com.landetix.dev.utils.Validation

import kotlinx.android.synthetic.main.activity_edit_address.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditAddressActivity : UAppCompatActivity(), View.OnClickListener {

    /**
     * Shared form state. Text watchers, pickers and the delete button write into it, and submit
     * sends it as it stands. onCreate replaces it entirely when an "ADDRESS" extra is present.
     */
    private var addressModel = AddressModel()
    /**
     * Last picks returned by the picker screens. Only the ids copied into addressModel are
     * submitted.
     */
    private var cityModel: CityModel? = null
    private var universityModel: UniversityModel? = null
    private var userModel = UserModel()
    /**
     * Chooses editAddress over addAddress on submit. It is set only in onCreate, when an "ADDRESS"
     * extra is parsed.
     */
    private var addressExist = false
    /**
     * Remembers the last reported keyboard state, so onKeyboardVisibilityChanged fires once per
     * change rather than on every layout pass.
     */
    var isKeyboardShowing = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.drawerBTN -> {
                onBackPressed()
            }
            // The checks run in order and stop at the first failure, so only one error shows at a
            // time: first name, last name, contacts, then city. For example, with an empty last
            // name the contact check never runs.
            R.id.submitBTN -> {
                if (!InputValidator.checkField(
                        this, this, firstName, getString(R.string.insert_firstname)
                    )
                )
                    return
                if (!InputValidator.checkField(
                        this, this, lastName, getString(R.string.insert_lastname)
                    )
                )
                    return

                if (!checkContactNumber()) return
                if (!InputValidator.checkSelected(
                        this, this, addressModel.cityId, getString(R.string.insert_city)
                    )
                )
                    return

                val userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

                if (addressExist) {
                    // A null LiveData means nothing is observed and the screen stays open.
                    val data = userViewModel.editAddress(
                        addressModel,
                        submitLoading,
                        submitBTN
                    )
                    // Any emitted response, whatever its content, returns straight to the profile.
                    data?.observe(this, object : Observer<AddressResponse> {
                        override fun onChanged(response: AddressResponse) {
                            backToProfile()
                        }

                    })
                } else {
                    val data = userViewModel.addAddress(
                        addressModel,
                        submitLoading,
                        submitBTN
                    )
                    data?.observe(this, object : Observer<AddressResponse> {
                        override fun onChanged(response: AddressResponse) {
                            // A new address takes the server id before it is saved locally and
                            // returned, so the caller gets the id too.
                            addressModel.id = response.id
                            backToProfile()
                        }

                    })
                }
            }
            R.id.cityBTN -> {
                // If the picker returns no "CITY" extra, cityModel becomes null, and the earlier
                // ids in addressModel and the label stay as they were.
                startForResult(
                    Intent(this, SelectCityActivity::class.java).putExtra("SHOW_ALL", false)
                ) {
                    cityModel = it.data?.extras?.getParcelable<CityModel>("CITY")
                    cityModel?.apply {
                        cityTXT.text = this.name
                        // The province id is copied together with the city id, so the two always
                        // come from the same pick.
                        addressModel.cityId = this.id
                        addressModel.provinceId = this.provinceId
                    }
                }
            }
            R.id.universityBTN -> {
                startForResult(Intent(
                    this,
                    SelectUniversityActivity::class.java
                )) {
                    universityModel = it.data?.extras?.getParcelable<UniversityModel>("UNIVERSITY")
                    universityModel?.apply {
                        universityTXT.text = this.name
                        addressModel.universityId = this.id
                        // The delete button appears only once a university has been chosen.
                        deleteUniversityBTN.visibility = View.VISIBLE
                    }
                }
            }
            // Same handling as cityBTN, so the whole row also opens the city picker.
            R.id.cityBOX -> {
                startForResult(
                    Intent(this, SelectCityActivity::class.java).putExtra("SHOW_ALL", false)
                ) {
                    cityModel = it.data?.extras?.getParcelable<CityModel>("CITY")
                    cityModel?.apply {
                        cityTXT.text = this.name
                        addressModel.cityId = this.id
                        addressModel.provinceId = this.provinceId
                    }
                }
            }
            // Same handling as universityBTN, for taps on the surrounding row.
            R.id.universityBOX -> {
                startForResult(Intent(
                    this,
                    SelectUniversityActivity::class.java
                )) {
                    universityModel = it.data?.extras?.getParcelable<UniversityModel>("UNIVERSITY")
                    universityModel?.apply {
                        universityTXT.text = this.name
                        addressModel.universityId = this.id
                        deleteUniversityBTN.visibility = View.VISIBLE
                    }
                }
            }
            R.id.deleteUniversityBTN -> {
                // Zero stands for no university in addressModel. The label resets to the choose
                // prompt and the delete button hides again.
                addressModel.universityId = 0
                universityTXT.text = getString(R.string.choose)
                deleteUniversityBTN.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views used below come from R.layout.activity_edit_address, set here, so this block
        // has to run first.
        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_edit_address)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }

        // The labels default to the new-address wording and are overwritten below when an
        // "ADDRESS" extra exists.
        titleHeader.text = getString(R.string.new_address)
        submitBTN_TXT.text = getString(R.string.new_address)
        // The "USER" extra prefills name and mobile. An "ADDRESS" extra, read next, overrides
        // these fields and the model.
        intent?.extras?.let { bundle ->
            bundle.getParcelable<UserModel>("USER")?.let {
                firstName.setText(it.firstName.toString())
                lastName.setText(it.lastName.toString())
                mobile.setText(it.mobile.toString())

                addressModel.firstName = it.firstName
                addressModel.lastName = it.lastName
                addressModel.mobile = it.mobile
            }
        }
        intent?.extras?.let { bundle ->
            bundle.getParcelable<AddressModel>("ADDRESS")?.let {addressModel ->
                titleHeader.text = getString(R.string.edit_address)
                submitBTN_TXT.text = getString(R.string.save)
                addressExist = true

                // The lambda parameter shadows the field, so the following lines read the incoming
                // address, which is now also this.addressModel.
                this.addressModel = addressModel
                intent?.extras?.let {
                    // getInt yields 0 when "USER_ID" is absent, so the address then carries user
                    // id 0.
                    val userId = it.getInt("USER_ID")
                    this.addressModel.userId = userId
                }
                firstName.setText(addressModel.firstName.toString())
                lastName.setText(addressModel.lastName.toString())
                address.setText(addressModel.address.toString())
                mobile.setText(addressModel.mobile.toString())
                phone.setText(addressModel.phone.toString())
                telegram.setText(addressModel.telegram.toString())

            }
        }
        // This dialog shows only when creating an address. Its click listener does nothing beyond
        // dismissing.
        if (!addressExist) {
            DialogHelper.showMessage(
                "آدرس رو تنها یک بار وارد می\u200Cکنین و برای بقیه کتاب\u200Cها از همین آدرس استفاده می\u200Cشه\nمی\u200Cتونین از پروفایل، مشخصات آدرس رو ویرایش کنین",
                this,
                this,
                View.OnClickListener { },
                "متوجه شدم"
            )
        }
        this.drawerBTN.setOnClickListener(this)
        this.submitBTN.setOnClickListener(this)
        this.cityBTN.setOnClickListener(this)
        this.universityBTN.setOnClickListener(this)
        this.cityBOX.setOnClickListener(this)
        this.universityBOX.setOnClickListener(this)
        this.deleteUniversityBTN.setOnClickListener(this)

        // Each watcher mirrors its field into addressModel on every edit. Only the address text is
        // trimmed; the other fields are stored as typed.
        this.firstName.afterTextChanged {
            addressModel.firstName = it
        }
        this.lastName.afterTextChanged {
            addressModel.lastName = it
        }
        this.mobile.afterTextChanged {
            addressModel.mobile = it
        }
        this.phone.afterTextChanged {
            addressModel.phone = it
        }
        this.telegram.afterTextChanged {
            addressModel.telegram = it
        }
        this.address.afterTextChanged {
            addressModel.address = it.trim().toString()
        }

        // For an edited address the labels come from the stored names. For a new one the names are
        // null and the labels keep their layout text.
        addressModel.cityName?.apply {
            cityTXT.text = this
        }
        addressModel.universityName?.apply {
            universityTXT.text = this
            deleteUniversityBTN.visibility = View.VISIBLE

        }

        // The root is the first child of the android.R.id.content container, meaning the inflated
        // layout.
        val activityRootView = findViewById<View>(android.R.id.content)
            ?.let { contentView ->
                (contentView as? ViewGroup)?.run { getChildAt(0) }
            }

        activityRootView?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // r receives the visible window frame. The root height below r.bottom is
                    // treated as space covered by the keyboard.
                    val r = Rect()
                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                        ?.getWindowVisibleDisplayFrame(r)
                    val rootHeight = (findViewById<View>(android.R.id.content) as? ViewGroup)
                        ?.getChildAt(0)?.rootView?.height!!

                    // The keyboard counts as visible once it covers more than 15% of the root height.
                    val keyboardRatio = 0.15
                    // Example: with rootHeight 2000 and r.bottom 1200, realDiff is 800, which
                    // exceeds 300, so the keyboard counts as shown. With r.bottom 1900, realDiff
                    // is 100, so it counts as hidden.
                    val realDiff: Double = (rootHeight - r.bottom).toDouble()
                    if (realDiff > rootHeight * keyboardRatio) {
                        // The state flag limits the callback to actual transitions, since global
                        // layout fires repeatedly.
                        if (!isKeyboardShowing) {
                            isKeyboardShowing = true
                            onKeyboardVisibilityChanged(true)
                        }
                    } else if (isKeyboardShowing) {
                        isKeyboardShowing = false
                        onKeyboardVisibilityChanged(false)
                    }
                }
            }
        )
    }

    private fun backToProfile() {
        // The database write runs in a coroutine off the calling thread. The result is set and the
        // activity finished only after saveAddress returns.
        GlobalScope.launch {
            applicationContext.database().saveAddress(addressModel)
            val intent = Intent()
            // The caller reads the updated model from the "ADDRESS" extra. For new addresses this
            // includes the server id.
            intent.putExtra("ADDRESS", addressModel)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // At least one contact is needed: a valid mobile, a valid phone or a Telegram id longer than 3 characters.
    private fun checkContactNumber(): Boolean {
        // This nested block fails only when all three channels are missing or invalid.
        if (!Validation.isValidMobile(mobile.text.toString())) {
            if (!Validation.isValidPhone(phone.text.toString())) {
                if (!(InputValidator.isFilled(
                        this,
                        telegram
                    ) && telegram.text.toString().length > 3)
                ) {
                    DialogHelper.showError(
                        getString(R.string.fields_required),
                        this,
                        this,
                        null,
                        null
                    )
                    return false
                }
            }
        }
        // A filled mobile must still be valid even when phone or Telegram already passed. For
        // example, a valid phone with "123" in mobile passes the first block but fails here with
        // mobile_validation.
        if (mobile.text.toString().isNotEmpty()) {
            if (!Validation.isValidMobile(mobile.text.toString())) {
                DialogHelper.showError(
                    getString(R.string.mobile_validation),
                    this,
                    this,
                    null,
                    null
                )
                return false
            }
        }
        // The same rule applies to a filled phone. For example, a valid mobile with a malformed
        // phone fails here with cell_validation.
        if (phone.text.toString().isNotEmpty()) {
            if (!Validation.isValidPhone(phone.text.toString())) {
                DialogHelper.showError(
                    getString(R.string.cell_validation),
                    this,
                    this,
                    null,
                    null
                )
                return false
            }
        }
        return true
    }

    /**
     * The submit button hides while the keyboard is open and returns when it closes. It is driven
     * only by the layout listener in onCreate.
     */
    private fun onKeyboardVisibilityChanged(opened: Boolean) {
        if (opened)
            submitBTN.visibility = View.GONE
        else
            submitBTN.visibility = View.VISIBLE
    }
}
