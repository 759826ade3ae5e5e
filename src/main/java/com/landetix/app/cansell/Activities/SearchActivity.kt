/*
 * Runs a paged book search screen: the query and filter extras from the launching intent are
 * copied into a shared params map, fetchBooks sends that map to the search endpoint, and showBooks
 * maps the returned JSON books into the adapter's backing list. Scrolling to the end of the list,
 * the keyboard search action, clearing filters and returning from the filter screen all lead into
 * fetchBooks with the same params map. The page counter is reset to 1 for a fresh search and is
 * advanced only after a batch has been mapped. A shared loading flag keeps the scroll listener
 * from asking for another page while one is in flight.
 */
package com.landetix.app.cansell.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetix.app.cansell.Activities.a.BookAdapter
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.HintHelper
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.hintItem
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlin.UninitializedPropertyAccessException

import kotlinx.android.synthetic.main.activity_search.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Keeps the current filter values in fields apart from params so they can be sent back to the
 * filter screen as extras the next time it opens.
 */
class SearchActivity : BaseActivity() {

    /**
     * Total result count reported by the server; the scroll listener requests another page only
     * while the list holds fewer items than this.
     */
    private var total = 0
    /**
     * Page size reported by the server, used as the item count for the range-inserted notification
     * on pages after the first.
     */
    private var perPage = 0
    /**
     * The latest search call; because it is lateinit, cancelling it before the first search throws
     * UninitializedPropertyAccessException, which fetchBooks and onDestroy catch.
     */
    private lateinit var searchService: Call<Any>

    var universityId: Int = 0
    private var maxPrice: Long = 0
    private var minPrice: Long = 0
    /**
     * Decides whether updateFilterBar shows the label box and the active filter icon; set by
     * readFilters and cleared whenever the filters are reset.
     */
    private var filtersApplied = false

    lateinit var adapter: BookAdapter
    /**
     * Subscriptions created by showBooks; fetchBooks disposes each of them before it sends a new
     * request.
     */
    private val disposables: ArrayList<Disposable> = ArrayList()
    /**
     * Backing list shared with the adapter; showBooks appends to it in place, so the adapter must
     * be built after this list is assigned.
     */
    private lateinit var catBooks: ArrayList<Item>
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var firstVisibleItem: Int = 0

    // Filter Items
    var categoryId: Int = 0
    var cityId: Int = 0
    var stateId:Int = 0

    lateinit var manager: LinearLayoutManager
    /**
     * Request parameters shared by every search; readFilters rebuilds the filter keys, and
     * fetchBooks overwrites name and page on each call.
     */
    private var params = HashMap<String, String>()
    private var filterLabels = ArrayList<String>()
    /**
     * Next page to request; a value of 1 makes showBooks replace the list instead of appending to
     * it.
     */
    private var page: Int = 1
    private var query: String = ""
    /**
     * Search column chosen on the filter screen, 1 by default; 2 and 3 each add a label, and any
     * value other than 1 marks filters as applied.
     */
    var column = 1
        private set
    companion object {
        /**
         * Held in the companion, so every instance of this activity shares it; it starts true and
         * is cleared only when showBooks finishes mapping or fails.
         */
        private var loading = true
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Called from onCreate after the layout is set, which matters because readFilters ends by
     * updating views in the filter bar.
     */
    private fun loadQueryFromIntent() {
        query = intent.getStringExtra("Query")
        // Get The Filters For Query
        readFilters(intent)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UBase.setCurrentActivity(this)
        // The builder sets the layout, so the synthetic view references used below are valid only
        // after this call.
        ActivityBuilder(this@SearchActivity)
                .setFlags()
                .setLayout(R.layout.activity_search)
                .enableAnimations()
                .setEnterAnim(R.anim.fade_in)
                .setExitAnim(R.anim.fade_out)
                .build()

        // The non-null assertion relies on setCurrentActivity having been called at the top of
        // onCreate.
        val drawable = ContextCompat.getDrawable(UBase.getCurrentActivity()!!, R.drawable.ic_clear)
        ToolbarSetup(this, "", drawable, true, true)
        // Load The Query Filters Into Params And Update Views
        loadQueryFromIntent()
        catBooks = ArrayList()
        page = 1


        backBTN.setOnClickListener { onBackPressed() }
        /**
         * Init Grid Layout
         */
        val manager = GridLayoutManager(UBase.getCurrentActivity(), 1, RecyclerView.VERTICAL, false)
        adapter = BookAdapter(catBooks, R.layout.row_search_book, 0)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        this.manager = manager
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Only downward scrolls are checked, so scrolling back up never starts a page
                // load.
                if (dy > 0) {
                    firstVisibleItem = manager.findFirstVisibleItemPosition()
                    totalItemCount = manager.itemCount
                    visibleItemCount = manager.childCount

                    // Load the next page once the end of the list is reached
                    if (!SearchActivity.loading && firstVisibleItem + visibleItemCount >= totalItemCount) {

                        // Set before the request so later scroll events are ignored until
                        // showBooks clears it. Example: first visible 15 plus 6 on screen against
                        // 21 loaded gives 21 >= 21, so the next page is requested if total is
                        // above 21.
                        SearchActivity.loading = true
                        if (totalItemCount < total) {
                            // Uses the current text of the search box, so later pages follow
                            // whatever is typed there rather than the original query.
                            fetchBooks(params, page, headerTitle.text.toString().trim())

                        }
                    }
                }
            }


        })


        if (query.isNotEmpty())
            headerTitle.setText(query)
        readFilters(intent)
        // Start & Load The Books Query
        fetchBooks(params, page, query)

        /**
         *
         * Search The Books
         */
        headerTitle.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppHelpers.hideKeyboard()
                // Resetting to 1 makes showBooks clear the list before adding the new results.
                page = 1
                fetchBooks(params, page, headerTitle.text.toString().trim())
            }
            // Returning false leaves the action unconsumed, so the default handling still runs.
            return@setOnEditorActionListener false
        }

        /**
         *
         * Clear Editbox
         */

        headerIcon.setOnClickListener {
            // Clearing the text starts no search; the next search action or page load sends the
            // empty text.
            headerTitle.setText("")
            headerTitle.requestFocus()
        }

        /**
         *
         * Filter Book
         */
        filterBTN.setOnClickListener {
            // The current filter values go out as extras, and the result comes back through
            // onActivityResult under request code 100.
            startActivityForResult(Intent(UBase.getInstance(), FilterActivity::class.java)
                    .putExtra("categoryId", categoryId)
                    .putExtra("cityId", cityId)
                    .putExtra("stateId", stateId)
                    .putExtra("universityId", universityId)
                    .putExtra("min_price", minPrice)
                    .putExtra("column", column)
                    .putExtra("max_price", maxPrice), 100)

        }

        // Filter's Hints

        showFilterHint()

        // Clears both the params map and the stored filter fields so the filter screen next opens
        // empty; the new search then sends only name and page.
        deleteFilters.setOnClickListener {
            // Clear All Filters For Search
            params.clear()
            filterLabels.clear()
            filtersApplied = false
            page = 1
            // Clear All Filters
            filtersApplied = false
            minPrice = 0
            maxPrice = 0
            categoryId = 0
            stateId = 0
            cityId = 0
            universityId = 0
            updateFilterBar()
            // Start The New Search For New Filters
            fetchBooks(params, page, headerTitle.text.toString().trim())
        }


    }

    private fun showFilterHint() {
        val sessionManager = SessionManager()
        // The hint points at filterBTN and is shown only while the session reports it hasn't been
        // shown yet.
        if (!sessionManager.isFilterHintShown()) {
            val item = hintItem().apply {
                title = getString(R.string.filter_book)
                description = getString(R.string.filter_book_desc)
                icon = R.drawable.ic_filter
                view = filterBTN
            }
            HintHelper.showHints(arrayListOf(item), true)
        }
    }

    /**
     *
     * Read Filters
     */
    private fun readFilters(data: Intent) {
        // Starts from an empty map and label list, so any filter missing from the intent is
        // dropped; the filter fields are only overwritten when their extra is non-zero, which is
        // why onActivityResult zeroes them first.
        params.clear()
        filterLabels.clear()
        // Search column filter
        column = data.getIntExtra("column", 1)
        when (column) {
            1 -> {
            }
            2 -> {
                filtersApplied = true
                filterLabels.add("نویسنده")
            }
            3 -> {
                filterLabels.add("ناشر")
                filtersApplied = true
            }
            else -> filtersApplied = true
        }
        // column is always sent, even when it is the default 1.
        params["column"] = column.toString()
        // Category Id Filter
        if (data.getIntExtra("categoryId", 0) != 0) {
            categoryId = data.getIntExtra("categoryId", 0)
            params["category_id"] = categoryId.toString()
            filtersApplied = true
            filterLabels.add("دسته بندی")
        }
        if (data.getIntExtra("cityId", 0) != 0) {
            cityId = data.getIntExtra("cityId", 0)
            params["city_id"] = cityId.toString()
            filtersApplied = true
            filterLabels.add("شهر")
        }
        // A state filter marks filters as applied but adds no label.
        if (data.getIntExtra("stateId", 0) != 0) {
            stateId = data.getIntExtra("stateId", 0)
            params["state_id"] = stateId.toString()
            filtersApplied = true

        }
        if (data.getIntExtra("universityId", 0) != 0) {
            universityId = data.getIntExtra("universityId", 0)
            params["university_id"] = universityId.toString()
            filtersApplied = true
            filterLabels.add("دانشگاه")

        }
        // Price bounds only go into params; the label and filtersApplied come from the separate
        // priceFilter extra. Example: max_price 50000 without priceFilter sends max_price=50000
        // yet leaves the bar hidden if nothing else is set.
        if (data.getLongExtra("max_price", 0) != 0L) {
            maxPrice = data.getLongExtra("max_price", 0)
            params["max_price"] = maxPrice.toString()

        }
        if (data.getLongExtra("min_price", 0) != 0L) {
            minPrice = data.getLongExtra("min_price", 0)
            params["min_price"] = minPrice.toString()
        }
        if (data.getBooleanExtra("priceFilter", false)) {
            filtersApplied = true
            filterLabels.add("قیمت کتاب")
        }

        updateFilterBar()
    }

    /**
     *
     * Update Filter Bar
     */

    private fun updateFilterBar() {
        if (filtersApplied) {
            searchFilter.text = ""
            searchFilterBox.visibility = View.VISIBLE
            filterBTN.setImageDrawable(ContextCompat.getDrawable(UBase.getCurrentActivity()!!, R.drawable.ic_filter))
            // Builds one line per label with a newline after every label except the last; with
            // labels A and B the text becomes the prefix plus A, a newline, then the prefix plus
            // B.
            var index = 0
            val size = filterLabels.size
            filterLabels.forEach { filter ->
                index++
                searchFilter.text = searchFilter.text.toString() + "جستجو بر اساس " + filter
                if (size > 1 && index < size)
                    searchFilter.text = "${searchFilter.text}\n"
            }

        } else {
            searchFilterBox.visibility = View.GONE
            filterBTN.setImageDrawable(ContextCompat.getDrawable(UBase.getCurrentActivity()!!, R.drawable.ic_no_filter))

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UBase.setCurrentActivity(this)
        // Request code 100 matches the filter screen launch; a cancelled result leaves the current
        // filters and results untouched.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The stored filter fields are zeroed first because readFilters overwrites only
                // those whose extras are non-zero.
                filtersApplied = false
                minPrice = 0
                maxPrice = 0
                categoryId = 0
                stateId = 0
                cityId = 0
                universityId = 0
                readFilters(data)
                page = 1
                fetchBooks(params, page, headerTitle.text.toString())
            }
        }
    }

    private fun fetchBooks(params: HashMap<String, String>, page: Int, query: String) {
        // Disposing earlier subscriptions stops a previous mapping from appending its books into
        // the list for this search.
        disposables.forEach {
            it.dispose()
        }
        not_found.visibility = View.GONE
        // An empty query still sends the name key, with an empty value, rather than leaving it
        // out.
        if (query.isEmpty()) {
            params["name"] = ""
        } else {
            params["name"] = query
        }
        params["page"] = page.toString()

        try {
            // Cancels any earlier request so only the latest search delivers a response.
            searchService.cancel()
        } catch (e: UninitializedPropertyAccessException) {
        }


        // Pages after the first show the bottom spinner; the first page uses the full loading
        // view.
        val loadingView = if (page > 1) {
            loadingBottom
        } else
            this.loading
        loadingView.visibility = View.VISIBLE

        searchService = ApiClientFactory().create().searchBook(ApiEndpoints.searchBookUrl(),
                params)


        ApiClient.enqueue(loadingView, searchService, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                loadingView?.visibility = View.GONE
                val data = response.body()
                // The body is serialized back to JSON with Gson and parsed again; books, total and
                // perPage are all read from its data object.
                val dataObj = JSONObject(Gson().toJson(data)).getJSONObject("data")
                val books = dataObj.getJSONArray("books")
                // optInt keeps the previous value when the key is missing from the response.
                total = dataObj.optInt("total", total)
                perPage = dataObj.optInt("perPage", perPage)

                showBooks(books)


            }


        })


    }

    private fun showBooks(books: JSONArray) {
        // page still holds the requested page number here, since it is only incremented after
        // mapping completes.
        if (page == 1) {
            catBooks.clear()
            adapter.notifyDataSetChanged()
        }
        try {
            // Observable.just evaluates getDatabase() at once on the calling thread; because of
            // observeOn, the consumer that maps the books runs on the main thread.
            val disposable = Observable.just(getDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { appDao: AppDao ->
                                (0 until books.length())
                                        .map { books.getJSONObject(it) }

                                        .forEach {
                                            // Each JSON object becomes one adapter item, appended
                                            // in the order the server returned them.
                                            catBooks.add(BookMappers.toItem(it))

                                        }
                            },
                            Consumer<Throwable> { SearchActivity.loading = false },
                            Action {
                                if (page == 1)
                                    adapter.notifyDataSetChanged()
                                else
                                    adapter.notifyItemRangeInserted(adapter.itemCount, perPage)

                                SearchActivity.loading = false

                                // Advanced only after a load completes, so the next scroll request
                                // asks for the following page. Mapping errors are swallowed: they
                                // leave page unchanged and only clear the loading flag above.
                                page++
                                if (adapter.itemCount == 0) not_found.visibility = View.VISIBLE else not_found.visibility = View.GONE

                            }
                    )




            // Kept so the next fetchBooks call can dispose it.
            disposables.add(disposable)
        } catch (e: JSONException) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops any pending search request once the activity is destroyed.
            searchService.cancel()
        } catch (e: UninitializedPropertyAccessException) {
        }
    }
}
