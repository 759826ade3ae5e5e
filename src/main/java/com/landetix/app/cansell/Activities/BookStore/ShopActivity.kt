/*
 * Shows one shop's profile page. onCreate reads the shop id from the launching intent, sets up the
 * layout and toolbar, then calls loadShopData. The response callback maps the JSON "data" object
 * into a Shop, fills the header views and rebuilds the shared addresses list. Only after that does
 * it call setupTabs, so the pages are built once data has arrived. The addresses list and shopId
 * are packed into one Bundle for both tab fragments. shopCall keeps the request so onDestroy can
 * cancel it.
 */
package com.landetix.app.cansell.Activities.BookStore

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.orhanobut.logger.Logger
import com.landetix.app.cansell.Activities.ProfileActivities.BookListFragment
import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.CustomViews.LockableViewPager
import com.landetix.app.cansell.Helper.Model.Address
import com.landetix.app.cansell.Helper.Model.Shop
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_profile_shop.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ShopActivity : BaseActivity() {


    /**
     * Compared in onActivityResult: only a result with this code and RESULT_OK reloads the shop.
     */
    private val requestCode = 100
    /**
     * Stays 0 when the intent has no extras or no "ID" key. It is appended to the shop endpoint
     * path and passed to both tabs as "ITEM_ID".
     */
    private var shopId: Int = 0
    /**
     * Taken from the shop record; values of 0 or less skip the database lookup.
     */
    private var shopCityId = 0

    private lateinit var pagerAdapter: TitledFragmentAdapter
    private lateinit var fragmentManager: FragmentManager
    /**
     * Assigned only in loadShopData, so onDestroy has to handle the case where it was never set.
     */
    private lateinit var shopCall : Call<Any>

    private var shopName = ""
    /**
     * Rebuilt from the response's "addresses" array on each load and handed to the tab fragments
     * through the bundle.
     */
    private val addresses = ArrayList<Address>()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UBase.setCurrentActivity(this)

        ActivityBuilder(this)
                .setFlags()
                .setLayout(R.layout.activity_profile_shop)
                .build()

        fragmentManager = supportFragmentManager

        if (intent.extras != null) {
            shopId = intent.extras?.getInt("ID") ?: 0
        }

        ToolbarSetup(this, "", ContextCompat.getDrawable(UBase.getInstance(), R.drawable.shop_default), true, true)

        loadShopData()
    }

    @Suppress("DEPRECATION")
    private fun setupTabs() {
        // setupTabs runs again after every successful reload, so old page views are cleared before
        // a new adapter is attached.
        viewPager.removeAllViews()
        setupPagerAdapter(viewPager)

        viewPager.setSwipeable(true)
        // setupWithViewPager creates one tab per adapter page from getPageTitle, so the custom tab
        // views can only be added after this call.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        addCustomTabViews(tabLayout)
        // Opens on the last page: with two pages, tabCount 2 gives item 1, the book list.
        viewPager.currentItem = tabLayout.tabCount - 1

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onBackPressed() {
        // Fragments pushed onto the back stack are popped before the activity itself is closed.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    private fun addCustomTabViews(tabLayout: TabLayout) {
        // Replaces each tab's default view with an inflated TextView that has the same title in
        // white. getTabAt(i) is non-null for every i below tabCount.
        for (i in 0 until tabLayout.tabCount) {
            val tab = LayoutInflater.from(UBase.getInstance()).inflate(R.layout.tab_custom_two, null) as TextView
            tab.text = tabLayout.getTabAt(i)!!.text
            tab.setTextColor(Color.WHITE)
            tabLayout.getTabAt(i)!!.customView = tab
        }
    }

    @Suppress("DEPRECATION")
    private fun setupPagerAdapter(viewPager: LockableViewPager) {
        val bundle = Bundle()
        // The same Bundle instance is given to both fragments, so both receive the address list
        // and the shop id.
        bundle.putParcelableArrayList("addressItems", addresses)
        bundle.putInt("ITEM_ID", shopId)

        val shopInfoFragment = ShopInfoFragment()
        shopInfoFragment.arguments = bundle

        val bookListFragment = BookListFragment()
        bookListFragment.arguments = bundle

        // A fresh adapter is made on each call. The order of addFragment calls sets the tab order:
        // contact info at position 0, book list at position 1.
        pagerAdapter = TitledFragmentAdapter(supportFragmentManager)
        pagerAdapter.addFragment(shopInfoFragment, "اطلاعات تماس")
        pagerAdapter.addFragment(bookListFragment, "لیست کتاب ها")

        viewPager.adapter = pagerAdapter
        pagerAdapter.notifyDataSetChanged()
    }


    /**
     * find item data and render it to widgets
     */
    @SuppressLint("CheckResult")
    private fun loadShopData() {
        // The URL is the shop endpoint with the numeric id appended, e.g. id 42 gives the endpoint
        // followed by "42".
        shopCall = ApiClientFactory().create().getAny(ApiEndpoints.shopEndpoint() + shopId)
        ApiClient.enqueue(loading, shopCall, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                loading.hide()
                // An error status (such as an unknown shop) has no body: the page stays empty.
                val shopResponse = response.body() ?: return
                // The untyped body is serialized back to JSON text with Gson and parsed with
                // org.json, so fields can be read by key.
                val jsonObject = JSONObject(Gson().toJson(shopResponse))

                val dataObject = jsonObject.getJSONObject("data")

                try {
                    // BookMappers may throw JSONException on a malformed record; the outer catch
                    // then logs it in debug mode and no tabs are built.
                    val shop: Shop = BookMappers.toShop(dataObject)

                    shopName = shop.shopName
                    shopCityId = shop.shop_cityID
                    username.text = shopName

                    // A city id of 0 or less shows " - " without a lookup. Otherwise the city is
                    // looked up and shown on the main thread, and " - " is shown if no row is found.
                    if (shopCityId > 0)
                        Single.just(getDatabase())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { appDao ->
                                    if (appDao.getCity(shopCityId) == null)
                                        location.text = String.format("شهر : %s", " - ")
                                    else {
                                        location.text = String.format("شهر : %s", appDao.getCity(shopCityId)!!.name)
                                    }
                                }
                    else
                        location.text = String.format("شهر : %s", " - ")


                    // The literal text "null" is treated like an empty value, since a JSON null
                    // can come through as that text.
                    if (shop.workHours.isNullOrEmpty() || shop.workHours == "null")
                        periodTime.visibility = View.GONE
                    else
                        periodTime.text = String.format("ساعات کاری : %s" , shop.workHours)

                    if (shop.extraInfoText.isNullOrEmpty() || shop.extraInfoText == "null")
                        state.visibility = View.GONE
                    else
                        state.text = shop.extraInfoText

                    if (shop.paymentMethod.isNullOrEmpty() || shop.paymentMethod == "null")
                        send_method.visibility = View.GONE
                    else
                        send_method.text = shop.paymentMethod

                    // If the "addresses" key is missing, this throws to the outer catch, so
                    // setupTabs is not reached.
                    val addressesJsonArray = dataObject.getJSONArray("addresses")
                    // Clearing before refilling keeps a reload from adding the same addresses
                    // twice.
                    addresses.clear()
                    try {
                        (0 until addressesJsonArray.length()).map { addressesJsonArray.getJSONObject(it) }.forEach {
                            val address = Address()
                            address.addressName = it.optString("address_name")
                            address.firstname = it.optString("firstname", "")
                            address.lastname = it.optString("lastname", "")
                            address.userId = it.optInt("user_id", 0)
                            address.telegram = it.optString("telegram", "")
                            // Dashes are stripped, e.g. "021-555" becomes "021555". optString
                            // returns an empty string when the key is absent.
                            address.cellNumber = it.optString("phone").replace("-", "")
                            address.mobileNumber = it.optString("mobile").replace("-", "")
                            address.cityId = it.optInt("city_id", 0)
                            address.stateId = it.optInt("state_id", 0)
                            address.address = it.optString("address", "")
                            // optDouble without a fallback gives NaN when a coordinate is missing.
                            address.longitude = it.optDouble("google_lng")
                            address.latitude = it.optDouble("google_lat")
                            addresses.add(address)
                        }
                    } catch (ex: JSONException) {
                        if (AppSettings.isDebugMode)
                            ex.localizedMessage?.let { Logger.e(it) }
                    }

                    // Called only after the address list is complete, because the fragments get
                    // the list through the bundle when the pages are created.
                    setupTabs()

                } catch (ex: JSONException) {
                    if (AppSettings.isDebugMode)
                        ex.localizedMessage?.let { Logger.e(it) }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        try{
            // Cancelling keeps the callback from touching views after the activity is gone.
            shopCall.cancel()
        }catch(ex: UninitializedPropertyAccessException){
            // the request was never started
        }
    }

    /**
     * Any other request code or result code is ignored. A matching result runs the whole fetch
     * again, which rebuilds the views and the tabs.
     */
    override fun onActivityResult(code: Int, resultCode: Int, intent: Intent?) {
        if (code == requestCode) {
            if (resultCode == RESULT_OK) {
                loadShopData()
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. All pages must be
     * added before the adapter is set on the pager, as setupPagerAdapter does.
     */
    private inner class TitledFragmentAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {

        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Both lists grow together, so a title always matches the fragment at the same index.
         */
        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
