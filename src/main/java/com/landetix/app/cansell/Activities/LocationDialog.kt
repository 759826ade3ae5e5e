/*
 * Shows a two-level pick built from AlertDialogs. The state list comes from the host's database; a
 * tap on a state opens a second list of that state's cities, and a tap there hands the city to
 * choose. choose writes the city into the host's locationTXT label, if it has one, and copies the
 * ids onto whichever host type it recognizes.
 */
package com.landetix.app.cansell.Activities

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Activities.ProfileActivities.AddNewAddressActivity
import com.landetix.app.cansell.Activities.ProfileActivities.EditProfile
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Helper.Model.cityModel
import com.landetix.dev.cansell.R

/**
 * Picks a city: the states stored by the splash, then the chosen state's cities. The choice goes
 * to the screen that opened it.
 */
class LocationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = requireActivity()
        // The host must be a BaseActivity, or this cast throws.
        val dao = (host as BaseActivity).getDatabase()
        val states = dao.getStates()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_state)
            .setItems(states.map { it.stateName }.toTypedArray()) { _, which ->
                val cities = dao.getCitiesOfState(states[which].stateID)
                // The city list is built on the host, not on this fragment, since the tap that
                // opens it also dismisses the state dialog.
                AlertDialog.Builder(host)
                    .setTitle(R.string.select_city)
                    .setItems(cities.map { it.name }.toTypedArray()) { _, index -> choose(host, cities[index]) }
                    .show()
            }
            .create()
    }

    private fun choose(host: android.app.Activity, city: cityModel) {
        host.findViewById<TextView>(R.id.locationTXT)?.text = "${host.getString(R.string.city_txt)} ${city.name}"
        // Hosts not listed below get only the label text.
        when (host) {
            is MainActivity -> {
                // For example, a city with itemID 12 in state 3 sets cityId 12 and stateId 3 here.
                host.cityId = city.itemID
                host.stateId = city.state.stateID
            }
            is EditProfile -> {
                host.cityId = city.itemID
                host.stateId = city.state.stateID
            }
            is AddNewAddressActivity -> {
                host.cityId = city.itemID
                host.stateId = city.state.stateID
            }
            is FilterActivity -> {
                host.setCityId(city.itemID)
                host.setStateId(city.state.stateID)
            }
            is PreferencesActivity -> {
                // PreferencesActivity takes only the city id, marks the settings as changed and
                // refreshes its own label.
                host.setCityId(city.itemID)
                AppSettings.setSettingsChanged(true)
                host.updateLocationText()
            }
        }
    }
}
