/*
 * Builds an AlertDialog that lists the university names read from the local database. A tap writes
 * the chosen name into the host's universityTXT view and passes its id to the host in a way that
 * depends on the host's type.
 */
package com.landetix.app.cansell.Activities

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Activities.ProfileActivities.AddNewAddressActivity
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.dev.cansell.R

/**
 * Picks a university from those stored by the splash; the choice goes to the screen that opened it.
 */
class UniversityDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host must be a BaseActivity or the cast throws, and the query runs on the thread
        // that creates the dialog.
        val universities = (requireActivity() as BaseActivity).getDatabase().getUniversities()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_university)
            .setItems(universities.map { it.name }.toTypedArray()) { _, which ->
                val university = universities[which]
                // Items are shown in list order, so which indexes the same universities list; the
                // host is null once the fragment is detached, and then nothing is set.
                val host = activity
                host?.findViewById<TextView>(R.id.universityTXT)?.text = university.name
                // Hosts other than these three get only the shown name, not the id.
                when (host) {
                    is MainActivity -> host.universityId = university.itemID
                    is AddNewAddressActivity -> host.universityId = university.itemID
                    is FilterActivity -> host.setUniversityId(university.itemID)
                }
            }
            .create()
    }
}
