/*
 * Builds a map of string fields from a model and posts it through ServerCall; the profile call and
 * both address calls follow this same path. Each returns a fresh LiveData that gets a value only
 * when the server accepts. A refusal shows the server's message over the button's screen, and a
 * 401 or 404 leaves the LiveData empty.
 */
package com.landetix.dev.cansell.viewModels

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AddressResponse
import com.landetix.dev.cansell.models.UserModel

/** Saves the signed-in user's profile and address on the server; each emits only on success. */
class UserViewModel : ViewModel() {

    /** Sends the names, and a shop's fields where they are set. */
    fun updateUser(user: UserModel, loading: View, button: View): LiveData<UserModel> {
        // The two names are always sent, a null one as an empty string. The shop fields below are
        // added only when set, so a user with no shop fields posts just the two names.
        val body = hashMapOf("firstname" to (user.firstName ?: ""), "lastname" to (user.lastName ?: ""))
        user.shortDescription?.let { body["short_description"] = it }
        user.siteAddress?.let { body["site_address"] = it }
        user.periodTime?.let { body["business_period_time"] = it }
        user.paymentMethodAndShipping?.let { body["payment_method_and_shipping"] = it }
        val data = MutableLiveData<UserModel>()
        // On success the LiveData receives the same user object that was passed in, not anything
        // read from the server's reply.
        ServerCall.send(ServerCall.api().postAny(ApiEndpoints.editProfile(), body), loading, button) { answer ->
            if (answer.result) data.value = user else answer.showError(button)
        }
        return data
    }

    /**
     * addAddress and editAddress send the same body through saveAddress and differ only in the
     * path; the edit path is built from the address id.
     */
    fun addAddress(address: AddressModel, loading: View, button: View): LiveData<AddressResponse> =
        saveAddress(ApiEndpoints.newAddressEndpoint(), address, loading, button)

    fun editAddress(address: AddressModel, loading: View, button: View): LiveData<AddressResponse> =
        saveAddress(ApiEndpoints.editAddressEndpoint(address.id), address, loading, button)

    private fun saveAddress(path: String, address: AddressModel, loading: View, button: View): LiveData<AddressResponse> {
        // Every value is a string: nulls become empty strings, numbers and coordinates go through
        // toString (an id of 0 is sent as "0"), and a missing address name falls back to the app's
        // your_address text.
        val body = hashMapOf(
            "address_name" to (address.addressName ?: button.context.getString(R.string.your_address)),
            "firstname" to (address.firstName ?: ""),
            "lastname" to (address.lastName ?: ""),
            "city_id" to address.cityId.toString(),
            "state_id" to address.provinceId.toString(),
            "university_id" to address.universityId.toString(),
            "phone" to (address.phone ?: ""),
            "mobile" to (address.mobile ?: ""),
            "telegram" to (address.telegram ?: ""),
            "address" to (address.address ?: ""),
            "google_lat" to address.latitude.toString(),
            "google_lng" to address.longitude.toString()
        )
        val data = MutableLiveData<AddressResponse>()
        // If the accepted answer has no object data, an AddressResponse holding only the address's
        // own id is made instead, so observers still get a value.
        ServerCall.send(ServerCall.api().postAny(path, body), loading, button) { answer ->
            if (answer.result) data.value = answer.item(AddressResponse::class.java) ?: AddressResponse(address.id)
            else answer.showError(button)
        }
        return data
    }
}
