/*
 * Shows the signed-in user's profile. It fetches the profile from the server, fills the name label
 * and a set of fields, writes those fields into the session preferences, and then builds a
 * four-page tabbed pager of fragments. loadProfile runs from onCreate, and again whenever a screen
 * started with request code 100 returns RESULT_OK. Each successful response rebuilds the pager and
 * shows the bottom navigation that onCreate hid. The fields that loadProfile fills are the values
 * onClick passes to EditProfile, so an edit started before the first response sends the empty
 * defaults.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.landetix.app.cansell.Activities.BottomNavigationViewBehavior
import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.CustomViews.LockableViewPager
import com.landetix.app.cansell.CustomViews.fadeRelativeLayout
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Database.AppDatabase
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Model.*
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * The address screen is also started with the literal 100, so an OK result from it reloads the
     * profile too.
     */
    private val editProfileRequestCode = 100
    /**
     * City id from the last profile response; it stays 0 until a load succeeds, and optInt also
     * gives 0 when "city_id" is missing.
     */
    private var cityId: Int = 0
    /**
     * The call most recently built by loadProfile; it is lateinit, so onDestroy catches the case
     * where it was never assigned.
     */
    private lateinit var userService: Call<Any>
    /**
     * Holds supportFragmentManager so onBackPressed can pop fragment back-stack entries before
     * leaving the activity.
     */
    private lateinit var fragmentManager: FragmentManager
    /**
     * Replaced by a new instance each time setupPagerAdapter runs.
     */
    private lateinit var adapter: ProfilePagerAdapter

    /**
     * Profile values from the latest successful response, empty until then; onClick forwards them
     * to the edit screen.
     */
    private var firstname: String = ""
    private var lastname: String = ""

    private var businessPeriodTime: String = ""
    private var shortDescription: String = ""
    private var district: String = ""
    private var siteAddress: String = ""
    private var color: String = ""
    private var paymentMethodAndShipping: String = ""
    private var email: String = ""


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloading makes the screen and session reflect what the edit screen saved.
        if (resultCode == RESULT_OK && requestCode == editProfileRequestCode) {
            loadProfile()
        }

    }


    /**
     * Only the editProfile card is handled; the extra keys here are what the edit screen reads,
     * and its result comes back through onActivityResult.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.editProfile) {
            startActivityForResult(Intent(UBase.getCurrentActivity()!!, EditProfile::class.java)
                    .putExtra("firstname", firstname)
                    .putExtra("lastname", lastname)
                    .putExtra("CityId", cityId)
                    .putExtra("Email", email)
                    .putExtra("business_period_time", businessPeriodTime)
                    .putExtra("payment_method_and_shipping", paymentMethodAndShipping)
                    .putExtra("district", district)
                    .putExtra("color", color)
                    .putExtra("short_description", shortDescription)
                    .putExtra("site_address", siteAddress)
                    .putExtra("business_period_time", businessPeriodTime)
                    , editProfileRequestCode);
        }
    }

    /**
     * The steps run in order: the current activity is registered before anything calls
     * getCurrentActivity, and the layout is set before any findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UBase.setCurrentActivity(this)
        BaseActivity.ActivityBuilder(this)
                .setFlags()
                .setLayout(R.layout.activity_profile)
                .build()
        this@ProfileActivity.fragmentManager = supportFragmentManager


        // The bottom navigation stays hidden until a profile response is parsed without error.
        val bottom_nav: BottomNavigationView = findViewById(R.id.bottom_nav)
        bottom_nav.setVisibility(View.GONE)

        ToolbarSetup(this, "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc", ContextCompat.getDrawable(UBase.getInstance(), R.drawable.category_white), true, false)
        findViewById<CardView>(R.id.editProfile).setOnClickListener(this)
        // The pager is not built here; it is built inside the response callback.
        loadProfile()

        /*
        *  Set img new address
        * */
        findViewById<CardView>(R.id.addNewAddress).setVisibility(View.GONE)
        // Opens the address screen with an empty AddressItem and the new-item type; the card
        // starts hidden and only the tab listener shows it.
        findViewById<CardView>(R.id.addNewAddress)
                .setOnClickListener {
                    startActivityForResult(
                            Intent(UBase.getCurrentActivity()!!, AddNewAddressActivity::class.java)
                                    .putExtra("ITEM", AddressItem())
                                    .putExtra("TYPE", AppSettings.newItemType())
                            , 100)

                }


        // Logout: clear the stored addresses in the background, then the session
        findViewById<AppCompatImageView>(R.id.logoutBTN).setOnClickListener {
            // Observable.just evaluates getDatabase() on the calling thread, and only
            // clearAddresses runs on the io scheduler; the session is cleared and the activity
            // finished without waiting for that work.
            io.reactivex.Observable.just(getDatabase())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.functions.Consumer<AppDao> {
                        it.clearAddresses()
                    })
            SessionManager().clearSession()
            finish()
        }

        // The cast requires the bottom navigation's parent to be a CoordinatorLayout; any other
        // parent throws ClassCastException.
        val bottomNavigationViewBehavior = BottomNavigationViewBehavior()
        val layoutParams = bottom_nav.getLayoutParams() as CoordinatorLayout.LayoutParams
        layoutParams.behavior = bottomNavigationViewBehavior
    }


    /**
     * Runs after each successful profile response, so old pages are removed and a fresh adapter is
     * attached before the tabs are linked and restyled.
     */
    fun setupViewPagerAndTabs() {
        val viewPager = findViewById<LockableViewPager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        viewPager.removeAllViews()
        setupPagerAdapter(viewPager)
        viewPager.setSwipeable(true)

        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        customizeTabViews(tabLayout)
        // With four pages tabCount is 4, so index 3, the verified books page, opens first.
        viewPager.setCurrentItem(tabLayout.tabCount - 1)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is the address list, which setupPagerAdapter adds first; only that
                // page shows the add-address card.
                if (tab.position == 0)
                    findViewById<CardView>(R.id.addNewAddress).visibility = View.VISIBLE
                else
                    findViewById<CardView>(R.id.addNewAddress).visibility = View.GONE
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                if (tab.position == 0)
                    findViewById<CardView>(R.id.addNewAddress).visibility = View.VISIBLE
                else
                    findViewById<CardView>(R.id.addNewAddress).visibility = View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Pops one fragment back-stack entry per press; only an empty stack falls through to the
     * default back handling.
     */
    override fun onBackPressed() {
        if (fragmentManager.backStackEntryCount > 0)
            fragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    /**
     * Must run after setupWithViewPager, which creates the tabs from the adapter's page titles.
     * Each tab gets a freshly inflated TextView that keeps its title and uses the app font.
     */
    private fun customizeTabViews(tab: TabLayout) {
        for (i in 0 until tab.tabCount) {
            val tv = LayoutInflater.from(UBase.getInstance()).inflate(R.layout.tab_custom_two, null) as TextView
            tv.text = tab.getTabAt(i)!!.text
            tv.typeface = UBase.getAppFont(UBase.getInstance())
            tab.getTabAt(i)!!.customView = tv
        }
    }

    /**
     * The order of the addFragment calls fixes the pages at positions 0 to 3: addresses, archive,
     * pending books and verified books. The tab listener depends on position 0.
     */
    private fun setupPagerAdapter(viewPager: LockableViewPager?) {
        adapter = ProfilePagerAdapter(supportFragmentManager)
        adapter.addFragment(AddressListFragment(), getString(R.string.user_address))
        adapter.addFragment(ArchiveFragment(), getString(R.string.archive))
        adapter.addFragment(PendingBookFragment(), getString(R.string.pending_book))
        adapter.addFragment(BookListFragment(), getString(R.string.verified_book))
        viewPager!!.adapter = adapter

        adapter.notifyDataSetChanged()
    }

    /**
     * Loads the user profile and stores its fields in the session.
     */
    private fun loadProfile() {
        // A new call is built on each load and overwrites the previous reference, so onDestroy can
        // cancel only the latest one.
        userService = ApiClientFactory().create()
                .getAny(ApiEndpoints.getUserProfile())

        // The loading overlay view is passed to the shared enqueue helper together with the call
        // and the callback.
        ApiClient.enqueue(findViewById<fadeRelativeLayout>(R.id.loading), userService, object : ApiCallback<Any> {

            override fun onFailure(call: Call<Any>, t: Throwable?) {
                super.onFailure(call, t)
            }


            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                super.onResponse(call, response)
                // A 401 stops after the base handling, before the pager is built or any field
                // changes.
                if (response.code() == 401) return
                // The pager is rebuilt before the result check, so it also appears when the body
                // reports failure.
                setupViewPagerAndTabs()
                val responseObj = response.body()
                // An error status has no body; it, a false result or a missing "data" object shows
                // the error below.
                val jsonObject = JSONObject(Gson().toJson(responseObj ?: emptyMap<String, Any>()))
                val dataObj = jsonObject.optJSONObject("data")
                // Success needs both a true "result" and a "data" object; anything else falls
                // through to the error message.
                if (jsonObject.optBoolean("result") && dataObj != null) {
                    try {

                        // optString returns an empty string for missing keys; for example,
                        // firstname "A" with no lastname shows "A " as the name.
                        findViewById<TextView>(R.id.username).text = String.format("%s %s", dataObj.optString("firstname"), dataObj.optString("lastname"))
                        // One editor is reused, and each put is followed by apply, so every value
                        // is queued for writing as soon as it is set.
                        val editor = SessionManager().editor()

                        firstname = dataObj.optString("firstname")
                        lastname = dataObj.optString("lastname")
                        businessPeriodTime = dataObj.optString("business_period_time")
                        shortDescription = dataObj.optString("short_description")
                        district = dataObj.optString("district")
                        siteAddress = dataObj.optString("site_address")
                        color = dataObj.optString("color")
                        paymentMethodAndShipping = dataObj.optString("payment_method_and_shipping")
                        email = dataObj.optString("email")
                        cityId = dataObj.optInt("city_id")
                        // The user id is kept in two places, the session and AppSettings, and both
                        // get the same value from "id".
                        SessionManager().setUserId(dataObj.optInt("id"))
                        AppSettings.userId = dataObj.optInt("id")

                        // Contact values are written only when they are non-empty, so an empty or
                        // missing field leaves the previously stored value in place.
                        if (dataObj.optString("email") != null)
                            if (dataObj.optString("email").isNotEmpty())
                                editor.putString("EMAIL", dataObj.optString("email")).apply()

                        if (dataObj.optString("mobile") != null)
                            if (dataObj.optString("mobile").isNotEmpty())
                                editor.putString("MOBILE", dataObj.optString("mobile")).apply()

                        if (dataObj.optString("telegram") != null)
                            if (dataObj.optString("telegram").isNotEmpty())
                                editor.putString("TELEGRAM", dataObj.optString("telegram")).apply()

                        if (dataObj.optString("instagram") != null)
                            if (dataObj.optString("instagram").isNotEmpty())
                                editor.putString("INSTAGRAM", dataObj.optString("instagram")).apply()

                        if (dataObj.optString("whatsapp") != null)
                            if (dataObj.optString("whatsapp").isNotEmpty())
                                editor.putString("WHATSAPP", dataObj.optString("whatsapp")).apply()

                        // City and state ids are always written, as 0 when missing, so they
                        // replace any earlier value.
                        editor.putInt("CITY_ID", dataObj.optInt("city_id")).apply()
                        editor.putInt("STATE_ID", dataObj.optInt("state_id")).apply()

                        // The profile fields are stored under lower-case keys even when empty, so
                        // a missing field overwrites the stored one with an empty string.
                        editor.putString("firstname", firstname).apply()
                        editor.putString("lastname", lastname).apply()
                        editor.putString("email", email).apply()
                        editor.putString("payment_method_and_shipping", paymentMethodAndShipping).apply()
                        editor.putString("color", color).apply()
                        editor.putString("site_address", siteAddress).apply()
                        editor.putString("district", district).apply()
                        editor.putString("short_description", shortDescription).apply()
                        editor.putString("business_period_time", businessPeriodTime).apply()

                        val addressItem = AddressItem()
                        // role_id defaults to 1 when absent, and that value is what gets stored
                        // under "roleId".
                        addressItem.setRoleId(dataObj.optInt("role_id", 1))
                        editor.putInt("roleId", addressItem.getRoleId()).apply()
                        // Address details are read only when "address" is a JSON object; a null, a
                        // string or no key at all skips this block.
                        if (dataObj.has("address") && dataObj.get("address") is JSONObject) {
                            val addressObj = dataObj.getJSONObject("address")
                            // For role 3 the address name is the user's own full name and not the
                            // address's address_name.
                            if (addressItem.getRoleId() == 3)
                                addressItem.setAddress_name(dataObj.optString("firstname") + " " + dataObj.optString("lastname"))
                            else
                                addressItem.setAddress_name(addressObj.optString("address_name", ""))
                            addressItem.setFirstname(addressObj.optString("firstname", ""))
                            addressItem.setLastname(addressObj.optString("lastname", ""))
                            addressItem.setUser_id(addressObj.optInt("user_id", 0))
                            addressItem.setTelegramN(addressObj.optString("telegram", ""))
                            // Dashes are stripped from the numbers, so "12-34" becomes "1234".
                            addressItem.setPhoneN(addressObj.optString("phone").replace("-", ""))
                            addressItem.setMobileN(addressObj.optString("mobile").replace("-", ""))
                            addressItem.setCity_id(addressObj.optInt("city_id", 0))
                            addressItem.setState_id(addressObj.optInt("state_id", 0))
                            addressItem.setAddressContent(addressObj.optString("address", ""))
                            // optDouble returns NaN when a coordinate is missing.
                            addressItem.setGoogle_lng(addressObj.optDouble("google_lng"))
                            addressItem.setGoogle_lat(addressObj.optDouble("google_lat"))
                        }
                        var bottom_nav: BottomNavigationView = findViewById(R.id.bottom_nav)
                        bottom_nav.setVisibility(View.VISIBLE)
                    } catch (exception: JSONException) {
                        // A JSONException is logged only in debug mode; fields assigned before it
                        // keep their new values, and the bottom navigation stays hidden.
                        if (AppSettings.isDebugMode)
                            exception.localizedMessage?.let { Logger.e(it) }
                    }
                } else {
                    AppHelpers.validator.showError(getString(R.string.error_occur))
                }
            }
        })
    }


    /**
     * Cancels the pending profile call so its callback cannot touch views after the activity is
     * destroyed; the catch covers the case where loadProfile never assigned the call.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            userService.cancel()
        } catch (ignored: UninitializedPropertyAccessException) {
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so one
     * index selects both a page and its title.
     */
    private inner class ProfilePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        /**
         * Returns the stored instance as it is, so each page's fragment is created once per
         * adapter.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

}
