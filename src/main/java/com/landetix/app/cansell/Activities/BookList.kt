/*
 * Shows the books of one category, or a default list for a negative id, as a vertical list that
 * grows one page at a time as the user scrolls down. onCreate reads the category from the intent
 * extras, picks the request URL and asks for page 1. Each response goes through the callback in
 * loadPage into addBooks, which maps the JSON books to Item objects on an IO thread and then
 * appends them to catBooks, the same list the adapter was built on. The page counter, the total
 * and isLoading are shared by the scroll listener and these callbacks, so a new page is asked for
 * only after the last one was added or failed.
 */
package com.landetix.app.cansell.Activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Activities.a.BookAdapter
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.landetix.dev.nitrolibrary.NitroUtils
import com.google.gson.Gson
import io.reactivex.Observable
import kotlinx.android.synthetic.main.book_list.*
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class BookList : BaseActivity() {
    /**
     * The request in flight, kept so loadPage and onDestroy can cancel it; it stays unset until
     * the first loadPage call.
     */
    private lateinit var searchService: Call<Any>
    /**
     * The next page to request, starting at 1. Only addBooks advances it, so a failed or empty
     * response leaves it unchanged.
     */
    private var page: Int = 1
    var catId: Int = 0
        private set
    /**
     * Built while catId is still 0; onCreate replaces it once the real category id is known.
     */
    private var bookListUrl: String = ApiEndpoints.categoryBooksUrl(catId)
    /**
     * Book count from data.total in the latest response, kept when that field is missing;
     * scrolling stops asking for pages once this many rows are loaded.
     */
    private var totalBooks: Int = 0
    /**
     * Page size taken from data.perPage, kept when that field is missing.
     */
    private var perPage: Int = 0
    lateinit var manager: LinearLayoutManager
    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    private lateinit var catBooks: ArrayList<Item>
    lateinit var adapter: BookAdapter

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseActivity.ActivityBuilder(this).setFlags().setLayout(R.layout.book_list).enableAnimations().setEnterAnim(R.anim.x_slide_exit_in).setExitAnim(R.anim.x_slide_exit_out).build()
        UBase.currentActivity = this
        ToolbarSetup(
            this,
            String.format("%s ", intent?.extras?.getString("CAT_NAME")),
            ContextCompat.getDrawable(UBase.instance, R.drawable.category_white),
            true, false
        )

        // A missing bundle or a missing CAT_ID extra both give 0.
        catId = intent?.extras?.getInt("CAT_ID") ?: 0

        // A negative id such as -1 picks the default book list; 0 and above go to the category
        // URL.
        bookListUrl = if (catId < 0) {
            ApiEndpoints.defaultBooksUrl()
        } else {
            ApiEndpoints.categoryBooksUrl(catId)
        }
        catBooks = ArrayList<Item>()
        page = 1

        // When the user is logged in with a city chosen, the city name is looked up on an IO
        // thread and shown in a toast.
        if (SessionManager().isLoggedIn && SessionManager().cityId > 0) {
            Observable.just(getDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.functions.Consumer<AppDao> {
                    val cityName = it.getCity(SessionManager().cityId)?.name
                    doAsync {
                        AppHelpers.showToast("فقط کتاب های شهر $cityName نمایش داده می\u200cشود")
                    }
                })
        }

        val gridLayoutManager = GridLayoutManager(UBase.instance, 1, LinearLayoutManager.VERTICAL, false)
        // The adapter shares catBooks, so addBooks only has to append to that list and notify.
        adapter = BookAdapter(catBooks, R.layout.row_search_book, 0)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // isLoading starts true, so the scroll listener waits until this first page is done before
        // asking for more.
        loadPage(catId, page)
        manager = gridLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Upward or sideways scrolls never start a load.
                if (dy <= 0) {
                    return
                }
                firstVisibleItem = manager.findFirstVisibleItemPosition()
                totalItemCount = manager.itemCount
                visibleItemCount = manager.childCount
                // Load the next page once the end of the list is visible and more books remain
                if (isLoading || firstVisibleItem + visibleItemCount < totalItemCount || totalItemCount >= totalBooks) return
                // Reached when, for example, first visible 15 plus 5 visible is not below 20
                // loaded rows and 20 is below a totalBooks of 45; the flag holds off further loads
                // until addBooks or onFailure clears it.
                isLoading = true
                // page already holds the next page to fetch, because addBooks increments it after
                // each append.
                loadPage(catId, page)
            }
        })

    }

    /**
     * Cancels any earlier request, shows the top spinner for page 1 or the bottom one for later
     * pages, and enqueues a request for bookListUrl at the given page.
     */
    private fun loadPage(catId: Int, page: Int) {
        try {
            // The catch covers the first call, when no request has been created yet.
            searchService.cancel()
        } catch (ignore: UninitializedPropertyAccessException) {
        }
        loadingBottom.visibility = View.VISIBLE
        loadingBottom.visibility = View.INVISIBLE
        (if (page > 1) loadingBottom else loading).visibility = View.VISIBLE

        // A new Call is made each time, since a Retrofit Call can be executed only once.
        searchService = ApiClientFactory().create().getBookList(bookListUrl, page)
        // ApiClient.enqueue gets the same spinner view that was just made visible.
        ApiClient.enqueue(
            (if (page > 1) loadingBottom else loading), searchService,
            object : ApiCallback<Any> {

                override fun onFailure(call: Call<Any>, t: Throwable?) {
                    super.onFailure(call, t)
                    // Clearing the flag lets the next downward scroll retry the same page, since
                    // page was not advanced.
                    isLoading = false
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    (if (page > 1) loadingBottom else loading).visibility = View.INVISIBLE
                    // An error status has no body: the next scroll asks for the same page again.
                    if (response.body() == null) { isLoading = false; return }
                    // The body is turned back into JSON text with Gson so org.json can read
                    // data.books, data.total and data.perPage.
                    val data = JSONObject(Gson().toJson(response.body())).getJSONObject("data")
                    val jsonArray = data.getJSONArray("books")
                    totalBooks = data.optInt("total", totalBooks)
                    perPage = data.optInt("perPage", perPage)
                    addBooks(jsonArray)
                }
            }
        )
    }

    /**
     * Updates the count label, then maps each JSON object to an Item through BookMappers.toItem
     * and appends the results.
     */
    private fun addBooks(jsonArray: JSONArray) {
        bookCount.visibility = View.GONE
        // The label shows the total from the latest response, passed through NitroUtils.format.
        bookCount.setText(NitroUtils.format("تعداد: " + totalBooks))
        try {
            // Parsing runs off the main thread; the list the adapter reads, the page counter, the
            // loading flag and the views are touched on the UI thread.
            Observable.just(getDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.functions.Consumer<AppDao> {
                    val books = (0 until jsonArray.length())
                        .map {
                            jsonArray.getJSONObject(it)
                        }.map {
                            BookMappers.toItem(it)
                        }
                    runOnUiThread {
                        // The list is appended before the adapter is notified, so the adapter's
                        // data already holds the new rows.
                        catBooks.addAll(books)
                        page++
                        isLoading = false
                        adapter.notifyItemRangeInserted(adapter.itemCount, perPage)
                        // An empty list shows the not-found view; any loaded rows hide it.
                        if (adapter.itemCount == 0) {
                            try {
                                not_found.visibility = View.VISIBLE
                            } catch (ignore: IllegalStateException) {
                            }
                        } else {
                            not_found.visibility = View.GONE
                        }
                    }
                })
        } catch (ignore: JSONException) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending page request when the screen goes away.
        searchService.cancel()
    }

    /**
     * One per screen. It starts true and is cleared after a page is added or its request fails,
     * so scrolling cannot start a second load while one is in flight.
     */
    private var isLoading: Boolean = true
}
