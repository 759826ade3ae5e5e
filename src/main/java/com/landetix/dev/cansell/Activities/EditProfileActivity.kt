/*
 * Activity for editing the stored user's first name, last name and address. onCreate builds the
 * layout, wires the three buttons to onClick and observes the repository's user, copying each
 * emission into userModel and the name fields. Text watchers write typed names back into
 * userModel. The address button opens EditAddressActivity for a result and saves the returned
 * address. Submit sends userModel through UserViewModel, then saves it locally and closes. A
 * layout listener hides the submit button while the soft keyboard is open.
 */
package com.landetix.dev.cansell.Activities

import android.graphics.Rect
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.viewModels.UserViewModel
import com.landetix.dev.utils.KeyboardUtils
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import kotlinx.android.synthetic.main.activity_edit_profile.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditProfileActivity : UAppCompatActivity(), View.OnClickListener {

    /**
     * Every button first hides the keyboard, then the view id picks the action.
     */
    override fun onClick(v: View) {
        KeyboardUtils.hideKeyboard(this)
        when (v.id) {
            R.id.drawerBTN -> onBackPressed()
            R.id.addressBTN -> {
                val intent = Intent(this, EditAddressActivity::class.java)
                    .putExtra("ADDRESS", userModel.address)
                    .putExtra("USER",userModel)
                    .putExtra("USER_ID",userModel.id)
                // The result's ADDRESS extra replaces the address as is, so a result without it
                // sets the address to null and saves the user that way.
                startForResult(intent){result->
                    GlobalScope.launch {
                        userModel.address = result.data?.extras?.getParcelable<AddressModel>("ADDRESS")
                        getRepository(applicationContext).saveUser(userModel)
                    }
                }
            }
            R.id.submitBTN -> {
                // When updateUser returns null, no observer is attached and the activity stays
                // open. Otherwise every emission, whatever its value, saves userModel and
                // finishes.
                userViewModel.updateUser(userModel, submitLoading, submitBTN)?.observe(
                    this,
                    Observer {
                        GlobalScope.launch {
                            getRepository(applicationContext).saveUser(userModel)
                            finish()
                        }
                    })
            }
        }
    }

    /**
     * Holds the edits in progress. Each repository emission swaps in a new instance, and the text
     * watchers then write into that one.
     */
    private var userModel: UserModel = UserModel()
    /** The address's city and university lookups, replaced on each user emission so observers don't pile up. */
    private var cityLookup: LiveData<*>? = null
    private var universityLookup: LiveData<*>? = null
    private lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_edit_profile)
            .enableAnimations()
            .setEnterAnim(R.anim.x_slide_exit_in)
            .setExitAnim(R.anim.x_slide_exit_out)
            .build()

        titleHeader.text = getString(R.string.edit_profile)
        submitBTN_TXT.text = getString(R.string.save)

        addressBTN.setOnClickListener(this)
        drawerBTN.setOnClickListener(this)
        submitBTN.setOnClickListener(this)

        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // setText on the fields fires afterTextChanged, which copies the same text back into the
        // new userModel. A null name leaves the field's previous text in place.
        getRepository(this).loadUser()?.observe(this, Observer {
            it?.let { user ->
                userModel = user

                user.firstName?.let { name ->
                    firstName.setText(name)
                }
                user.lastName?.let { name ->
                    lastName.setText(name)
                }
                checkAddress()
            }
        })

        firstName.afterTextChanged {
            userModel.firstName = it
        }
        lastName.afterTextChanged {
            userModel.lastName = it
        }

        // The keyboard counts as open while it covers more than 15% of the root view height
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.viewTreeObserver?.addOnGlobalLayoutListener {
            // Example: with root height 2000 and visible bottom 1500, the difference is 500, above
            // 300 (15%), so the keyboard counts as shown. A visible bottom of 1900 gives 100, so
            // it counts as hidden.
            val r = Rect()
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.getWindowVisibleDisplayFrame(r)
            val rootHeight = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.rootView?.height
            val heightDiff = rootHeight!! - r.bottom
            val isKeyboardShown = heightDiff > rootHeight * 0.15
            if (isKeyboardShown) {
                // Only changes of state call onKeyboardVisibilityChanged, so repeated layout
                // passes don't toggle the button again.
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true
                    onKeyboardVisibilityChanged(true)
                }
            } else {
                if (isKeyboardShowing) {
                    isKeyboardShowing = false
                    onKeyboardVisibilityChanged(false)
                }
            }
        }
    }

    /**
     * Resets the address section to its empty state, switches it to the edit state if an address
     * exists, then starts fresh name lookups.
     */
    private fun checkAddress() {
        addressTitle.text = getString(R.string.no_address)
        addressHint.visibility = View.VISIBLE
        addressTXT.text = "ثبت آدرس"

        userModel.address?.let {
            addressTXT.text = getString(R.string.edit_address)
            addressHint.visibility = View.GONE
            addressTitle.text = getString(R.string.your_address)
        }

        cityLookup?.removeObservers(this)
        universityLookup?.removeObservers(this)
        // The lookup writes the city name into the address object itself, so the name goes out
        // with the next saveUser. With no cityId, no lookup starts.
        userModel.address?.cityId?.let {
            getRepository(this).loadCity(it).also { cityLookup = it }?.observe(this, Observer {
                it?.let { city ->
                    userModel.address?.cityName = city.name
                }
            })
        }
        userModel.address?.universityId?.let {
            getRepository(this).loadUniversity(it).also { universityLookup = it }?.observe(this, Observer {
                it?.let { university ->
                    userModel.address?.universityName = university.name
                }
            })
        }


    }

    /**
     * Starts false, so a first layout pass with the keyboard closed changes nothing.
     */
    var isKeyboardShowing = false

    private fun onKeyboardVisibilityChanged(opened: Boolean) {
        if (opened) {
            submitBTN.visibility = View.GONE
        } else {
            submitBTN.visibility = View.VISIBLE
        }
    }

}
