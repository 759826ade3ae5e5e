/*
 * Shows a paged list of shops and loads the next page when the user scrolls to the bottom.
 * onCreate builds the screen, wires the recycler to an adapter over shopItems and requests page 1.
 * The scroll listener calls fetchShops again once the last row is visible and fewer rows are
 * loaded than the server's total. fetchShops reads the response's data object for the shop array,
 * total and perPage, and addShops appends the shops, advances page and clears isLoading. page and
 * isLoading are the shared state that decide when, and which, page is requested.
 */
package com.landetix.app.cansell.Activities.BookStore

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.Model.Shop
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.shop_list.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ShopList : BaseActivity() {
    /**
     * The adapter is built over this same list, so shops appended by addShops show up without
     * handing the adapter a new list.
     */
    private lateinit var shopItems: ArrayList<Shop>
    /**
     * Next page to request: it only goes up in addShops, so a failed request leaves it unchanged
     * and the next scroll asks for the same page.
     */
    private var page: Int = 1
    private var catId: String? = null


    /**
     * Both come from the server response; optInt keeps the previous value when a key is missing.
     */
    private var total: Int = 0
    private var perPage: Int = 0


    /**
     * Holds only the most recent request, which is the one onDestroy cancels.
     */
    private lateinit var shopCall: Call<Any>
    lateinit var adapter: ShopAdapter
    lateinit var layoutManager: LinearLayoutManager

    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityBuilder(this)
                .setFlags()
                .setLayout(R.layout.shop_list)
                .enableAnimations()
                .setEnterAnim(R.anim.x_slide_exit_in)
                .setExitAnim(R.anim.x_slide_exit_out)
                .build()

        join_us.visibility = View.GONE // removing Join us sticky

        UBase.currentActivity = this

        val title = String.format("%s", intent.extras.getString("TITLE"))

        val icon = ContextCompat.getDrawable(UBase.instance, R.drawable.ic_shop_white)
        ToolbarSetup(this, title, icon, true, true)
        // Bundle.getInt returns 0 for a missing key, so catId becomes "0" in that case.
        catId = intent.extras.getInt("CAT_ID").toString()

        shopItems = ArrayList()


        page = 1

        /*join us*/
        join_us.setOnClickListener {
            val helpUs = Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/example_support"))
            startActivity(helpUs)
        }

        /*set up recycler and its adapter*/
        // A one-column GridLayoutManager is a LinearLayoutManager, so the find-visible-position
        // calls in the scroll listener work on it.
        layoutManager = GridLayoutManager(UBase.instance, 1, GridLayoutManager.VERTICAL, false)
        // The adapter gets the shopItems reference itself, not a copy.
        adapter = ShopAdapter(shopItems, R.layout.row_shop)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        /*get shops*/
        fetchShops(page)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                /*scrolling down*/
                if (dy > 0) {
                    // Example: first visible 10, 5 rows on screen, 15 loaded gives 10 + 5 >= 15,
                    // so the bottom is reached.
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    totalItemCount = layoutManager.itemCount
                    visibleItemCount = layoutManager.childCount
                    if (!isLoading && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        // Set before the request so further scroll events cannot start a second
                        // fetch for the same page.
                        isLoading = true
                        // Once every row is loaded (say 30 of total 30) no request is made and
                        // isLoading stays true, so scrolling stops triggering loads.
                        if (totalItemCount < total) {
                            fetchShops(page)
                        }
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // shopCall is only assigned once fetchShops runs. The catch covers a destroy before
            // that.
            shopCall.cancel()
        }catch (ignore: UninitializedPropertyAccessException){}
    }

    /**
     * gets the shop list with the given page number
     *
     * @param p current shop page number
     */
    private fun fetchShops(p: Int) {
        // Builds the request for page p and stores it so onDestroy can cancel it.
        shopCall = ApiClientFactory().create().getBookList(ApiEndpoints.shopListUrl, p)
        ApiClient.enqueue(loading, shopCall, object : ApiCallback<Any> {

            override fun onFailure(call: Call<Any>, throwable: Throwable?) {
                super.onFailure(call, throwable)
                // Clearing the flag lets the next downward scroll retry the same page.
                isLoading = false
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                loading.visibility = View.GONE
                val map = response.body()
                // An error status has no body: the next scroll asks for the same page again.
                if (map == null) { isLoading = false; return }

                // The untyped body is turned back into JSON text so it can be read with org.json.
                val obj = JSONObject(Gson().toJson(map))
                val data = obj.getJSONObject("data")
                val shopsArray = data.getJSONArray("users")
                total = data.optInt("total", total)
                perPage = data.optInt("perPage", perPage)
                addShops(shopsArray)
            }
        })
    }

    /**
     * parses the shops array and adds them to the shop items list
     */
    private fun addShops(array: JSONArray) {

        // map runs over the whole range before forEach, so an element that is not an object throws
        // before any shop from this page is added.
        try {
            (0 until array.length())
                    .map { array.getJSONObject(it) }
                    .forEach { shopItems.add(BookMappers.toShop(it)) }
        } catch (e: JSONException) {
            if (AppSettings.isDebugMode) {
                val msg = e.localizedMessage
                if (msg != null) Logger.e(msg)
            }
        }

        // page advances even when parsing failed, so a page that fails to parse is skipped rather
        // than retried.
        page++
        isLoading = false
        adapter.notifyItemRangeInserted(adapter.itemCount, perPage)
        // Only true when no shop has been loaded at all, which shows the not-found text.
        if (adapter.itemCount == 0) {
            try {
                noBooks.text = getString(R.string.no_found)
            }catch (ignore: IllegalStateException){}
        }

        // Hidden in onCreate and shown only once a response has been handled.
        join_us.visibility = View.VISIBLE
    }

    /**
     * One per screen. It starts true so scrolling cannot start a second request before the first
     * page's response has been handled.
     */
    private var isLoading = true

}
