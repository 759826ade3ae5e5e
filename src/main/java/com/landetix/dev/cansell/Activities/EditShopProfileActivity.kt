/*
 * Lets the user edit a shop profile held in a single UserModel. The repository's loadUser result
 * fills the text fields and becomes userModel, and each field's afterTextChanged writes edits back
 * into it. The address is edited in EditAddressActivity through startForResult, and the returned
 * address is saved through the repository. Submit passes userModel to UserViewModel.updateUser
 * and, when that LiveData emits, saves the model locally and finishes. A global layout listener
 * hides the submit button while the soft keyboard is open.
 */
package com.landetix.dev.cansell.Activities

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.viewModels.UserViewModel
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import kotlinx.android.synthetic.main.activity_edit_shop_profile.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditShopProfileActivity : UAppCompatActivity() , View.OnClickListener {

  private lateinit var userViewModel : UserViewModel
  /**
   * Holds the last reported keyboard state, so onKeyboardVisibilityChanged fires only when the
   * state changes and not on every layout pass.
   */
  var isKeyboardShowing = false
  /**
   * Starts empty and is replaced on each loadUser emission; the text watchers, the address result
   * and submit all act on whichever instance is current.
   */
  private var userModel : UserModel = UserModel()
  /** The address's city and university lookups, replaced on each user emission so observers don't pile up. */
  private var cityLookup : LiveData<*>? = null
  private var universityLookup : LiveData<*>? = null

  override fun onClick(v : View) {
    when (v.id) {
      R.id.drawerBTN -> onBackPressed()
      R.id.addressBTN -> {
        val intent = Intent(this, EditAddressActivity::class.java)
          .putExtra("ADDRESS", userModel.address)
          .putExtra("USER", userModel)
          .putExtra("USER_ID", userModel.id)
        // If the result carries no extras, getParcelable is never reached and address becomes
        // null, which is then saved as is.
        startForResult(intent) {
          result ->
            GlobalScope.launch {
              val extras = result.data?.extras
              userModel.address = extras?.getParcelable("ADDRESS")
              getRepository(applicationContext).saveUser(userModel)
            }
          }
        }
        R.id.submitBTN -> {
              // observe is attached only when updateUser returns non-null; on each emission the
              // current userModel is saved in GlobalScope and then finish is called.
              userViewModel.updateUser(userModel, submitLoading, submitBTN)
                ?.observe(this, Observer {
                GlobalScope.launch {
                  this@EditShopProfileActivity.getRepository(applicationContext).saveUser(userModel)
                  finish()
                }
              })
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UAppCompatActivity.ActivityBuilder(this).apply {
      setFlags()
      setLayout(R.layout.activity_edit_shop_profile)
      enableAnimations()
      setEnterAnim(R.anim.x_slide_exit_in)
      setExitAnim(R.anim.x_slide_exit_out)
      build()
    }
    titleHeader.text = getString(R.string.edit_profile)
    submitBTN_TXT.text = getString(R.string.save)
    addressBTN.setOnClickListener(this)
    drawerBTN.setOnClickListener(this)
    submitBTN.setOnClickListener(this)
    userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
    // Only non-null fields overwrite their views, so a null field leaves the view's current text.
    // Each setText also fires the matching watcher, which writes the same value into the new
    // model.
    getRepository(this).loadUser()?.observe(this, Observer {
      it?.let{
        userModel = it
        it.firstName?.let { firstName.setText(it) }
        it.lastName?.let { lastName.setText(it) }
        it.shortDescription?.let { shortDescription.setText(it) }
        it.siteAddress?.let { siteAddress.setText(it) }
        it.periodTime?.let { periodTime.setText(it) }
        it.paymentMethodAndShipping?.let { payment_method_and_shipping.setText(it) }
        checkAddress()
      }
    })
    // Registered once, after the load observer; they keep writing into whatever userModel is
    // current at the time of the edit.
    firstName.afterTextChanged { userModel.firstName = it }
    lastName.afterTextChanged { userModel.lastName = it }
    shortDescription.afterTextChanged { userModel.shortDescription = it }
    siteAddress.afterTextChanged { userModel.siteAddress = it }
    periodTime.afterTextChanged { userModel.periodTime = it }
    payment_method_and_shipping.afterTextChanged { userModel.paymentMethodAndShipping = it }
    // Hide the submit button while the soft keyboard takes more than 15% of the screen
    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.viewTreeObserver
      ?.addOnGlobalLayoutListener {
        val r = Rect()
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.getWindowVisibleDisplayFrame(r)
        val screenHeight =
          (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.rootView?.height!!
        val heightDiff =
          screenHeight - r.bottom
        if (heightDiff > screenHeight * 0.15) {
          if (isKeyboardShowing)
            return@addOnGlobalLayoutListener
          else
            isKeyboardShowing = true

          onKeyboardVisibilityChanged(true)
        } else if (isKeyboardShowing) {
          isKeyboardShowing = false
          onKeyboardVisibilityChanged(false)
        }
      }
  }
  /**
   * Sets the no-address labels first, then overrides them when an address exists. It then swaps
   * the lookup observers, and the city and university names fill into the current address whenever
   * those lookups emit.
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
    userModel.address?.cityId?.let{ getRepository(this).loadCity(it).also { cityLookup = it }?.observe(this, Observer { city -> city?.let { userModel.address?.cityName = it.name } }) }
    userModel.address?.universityId?.let{ getRepository(this).loadUniversity(it).also { universityLookup = it }?.observe(this, Observer { university -> university?.let { userModel.address?.universityName = it.name } }) }
  }
  /**
   * Only toggles the visibility of submitBTN; callers pass a value only when the keyboard state
   * changes.
   */
  private fun onKeyboardVisibilityChanged(opened : Boolean) {
    if (opened) {
      submitBTN.visibility = View.GONE
    } else {
      submitBTN.visibility = View.VISIBLE
    }
  }
}
