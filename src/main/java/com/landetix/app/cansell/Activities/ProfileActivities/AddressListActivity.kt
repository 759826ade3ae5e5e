/*
 * Shows the user's saved addresses so one can be picked, and returns the chosen address's id and
 * name to the caller. On create it builds the layout and toolbar, makes the add-new card open the
 * add-address screen, and starts fetchAddresses. fetchAddresses requests the list from the server,
 * replaces the stored addresses on a background thread, then calls setupAddressList on the main
 * thread. setupAddressList observes the stored LiveData and rebuilds the RecyclerView each time it
 * changes. Picking a row sets RESULT_OK and finishes the screen, and a successful return from the
 * add screen rebuilds the list from the store.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.Responses.ResponseAddress
import com.landetix.app.cansell.ItemClickListener
import com.landetix.app.cansell.ItemSelectListener
import com.landetix.dev.cansell.R

import org.jetbrains.anko.doAsync

import retrofit2.Call
import retrofit2.Response

class AddressListActivity : BaseActivity(), View.OnClickListener {
    /** The stored addresses, one LiveData for the screen's life. */
    private val addresses by lazy { getDatabase().getAddresses() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this screen as the current activity; the add-card intent uses it as the
        // context, and fetchAddresses uses it to post setupAddressList to the main thread.
        UBase.setCurrentActivity(this)
        ActivityBuilder(this@AddressListActivity)
            .setFlags()
            .setLayout(R.layout.activity_address_list)
            .build()

        ToolbarSetup(
            this@AddressListActivity,
            "آدرس را انتخاب کنید",
            ContextCompat.getDrawable(UBase.getInstance(), R.drawable.ic_location_white),
            true,
            false
        )

        val addAddress_box = findViewById<CardView>(R.id.addNewAddress)
        addAddress_box.visibility = View.VISIBLE
        findViewById<CardView>(R.id.addNewAddress).setOnClickListener {
            // Request code 100 is the value onActivityResult checks. The add screen receives an
            // empty AddressItem and the new-item type from AppSettings.
            startActivityForResult(
                Intent(UBase.getCurrentActivity()!!, AddNewAddressActivity::class.java)
                    .putExtra("ITEM", AddressItem())
                    .putExtra("TYPE", AppSettings.newItemType()), 100
            )
        }
        // The first load always goes through the server, so the list appears only after the
        // response has been stored.
        fetchAddresses()

    }

    /**
     * Defers entirely to the interface's default onItemClick; choosing an address is handled by
     * the ItemSelectListener below instead.
     */
    class DefaultItemClickListener : ItemClickListener {
        override fun onItemClick(item: AddressItem, position: Int, mloading: View) {
            super.onItemClick(item, position, mloading)
        }
    }


    @SuppressLint("WrongConstant")
    private fun setupAddressList() {
        findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
        // The observer runs again on every change to the stored addresses, so each run rebuilds
        // the adapter and layout manager. A reload replaces the observer instead of adding one.
        addresses.removeObservers(this@AddressListActivity)
        addresses.observe(this@AddressListActivity, object : Observer<List<AddressItem>> {
            override fun onChanged(list: List<AddressItem>?) {
                // A single-column vertical grid.
                val gridLayoutManager = GridLayoutManager(applicationContext, 1, GridLayoutManager.VERTICAL, false)
                // Each change builds a new adapter over the current list, with rows inflated from
                // row_address_detail.
                findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    list?.let {
                        AddressAdapter(
                            it,
                            R.layout.row_address_detail,
                            DefaultItemClickListener(),
                            object : ItemSelectListener {
                                override fun onItemSelected(
                                    item: AddressItem,
                                    position: Int,
                                    loading: View
                                ) {
                                    super.onItemSelected(item, position, loading)
                                    // The caller reads the selection from the "id" and "name"
                                    // extras.
                                    val data = Intent()
                                    data.putExtra("id", item.address_Id)
                                    data.putExtra("name", item.address_name)
                                    setResult(Activity.RESULT_OK, data)
                                    finish()
                                }
                            }
                        )
                    }
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
                findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
                // An empty stored list starts a new server fetch and shows the not-found view.
                if (findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 0) {
                    fetchAddresses()
                    findViewById<LinearLayout>(R.id.not_found).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.not_found).visibility = View.GONE
                }
            }
        })
    }


    private fun fetchAddresses() {
        // Hidden before each request so an earlier not-found message does not stay up while
        // loading; the loading layout is handed to ApiClient.enqueue together with the call.
        findViewById<LinearLayout>(R.id.not_found).visibility = View.GONE
        ApiClient.enqueue(
            findViewById<RelativeLayout>(R.id.loading),
            ApiClientFactory().create().getAddress(ApiEndpoints.addressListUrl()),
            object :
                ApiCallback<ResponseAddress> {
                override fun onFailure(call: Call<ResponseAddress>, t: Throwable?) {
                    super.onFailure(call, t)
                }

                override fun onResponse(
                    call: Call<ResponseAddress>,
                    response: Response<ResponseAddress>
                ) {
                    super.onResponse(call, response)
                    // A 401 response returns here, so the stored addresses are neither cleared nor
                    // replaced and the list is not rebuilt.
                    if (response.code() == 401) return
                    val body = response.body()
                    doAsync {
                        // Clearing before inserting leaves the store holding only the addresses
                        // from this response.
                        getDatabase().clearAddresses()
                        getDatabase().insertAddresses(body!!.data)
                        // With at least one address, the list is observed and drawn. With none,
                        // only the not-found view is shown and setupAddressList is not called.
                        if (body!!.data!!.size > 0) {
                            UBase.getCurrentActivity()!!.runOnUiThread { setupAddressList() }
                        } else {
                            // views may only be changed on the main thread
                            runOnUiThread {
                                findViewById<LinearLayout>(R.id.not_found).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the add-address launch (code 100) when it returns RESULT_OK with data. It
        // rebuilds the list from the stored addresses without a new server request.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 100) {
            setupAddressList()
        }
    }

    /**
     * Required by View.OnClickListener; the add card uses its own lambda listener, so nothing is
     * handled here.
     */
    override fun onClick(view: View) {
    }

}
