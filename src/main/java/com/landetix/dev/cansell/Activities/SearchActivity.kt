/*
 * Shows a paged list of books matching a text query and a set of filters, each filter drawn as a
 * removable chip. Filters go round a loop: checkFilters turns the current SearchModel into
 * TwoPairString items handed to filterItems, and the filterItems observer redraws the chips,
 * rebuilds the SearchModel from the query plus those items, and restarts the search. searchBook
 * resets to page 1 and calls loadBooks, which asks BookViewModel for one page and appends its
 * books to the adapter, while the scroll listener calls loadBooks for later pages. The shared
 * loadMore flag and page counter stop the listener from asking for another page until the previous
 * answer has arrived.
 */
package com.landetix.dev.cansell.Activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.inlineactivityresult.Result
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.TwoPairString
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.models.BookResponse
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.utils.StringChecks
import com.landetix.dev.cansell.viewModels.BookViewModel
import com.landetix.dev.utils.KeyboardUtils
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_search.*
import org.json.JSONObject

class SearchActivity : UAppCompatActivity() {
    private val params = HashMap<String, String>()
    /**
     * Chip items for the active filters; its observer, registered in getDataFromBundle, is what
     * turns a changed filter list into a new search.
     */
    private val filterItems = MutableLiveData<ArrayList<TwoPairString>>()
    private lateinit var itemAdapter: BookAdapter
    private lateinit var mLayoutManager: GridLayoutManager
    /**
     * Next page to request: set to 1 by searchBook and the filter observer, raised by one after
     * each response.
     */
    private var page: Int = 1
    private var pastVisibleItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Total and page size come only from the answer to page 1 and bound how far scrolling may
     * page.
     */
    private var totalPost: Int = 0
    private var perPage: Int = 0
    /**
     * Starts true, so scrolling requests nothing before the first answer; set true again while a
     * further page is being fetched.
     */
    private var loadMore: Boolean = true
    private var searchModel: SearchModel? = SearchModel()
    /** The answer of the last request sent; a new search stops listening to it. */
    private var results: LiveData<BookResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_search)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }


        drawerBTN.setOnClickListener {
            onBackPressed()
        }

        searchQuery.afterTextChanged {
            searchModel?.query = it
        }

        searchBTN.setOnClickListener {
            searchBook()
        }

        // Returning false lets the editor's own handling of the action run as well.
        searchQuery.setOnEditorActionListener { _, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBook()
            }
            false
        }

        // One span makes the grid a plain vertical list.
        mLayoutManager = GridLayoutManager(UBase.getContext(), 1, GridLayoutManager.VERTICAL, false)
        itemAdapter = BookAdapter(ArrayList(), R.layout.row_book, false, null)
        recyclerView.adapter = itemAdapter
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loadMore)
                        // Example: with 10 rows loaded, 5 on screen and the first visible at
                        // position 5, 5 + 5 >= 10 holds, and if totalPost is 25 the next page is
                        // requested.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            if (totalItemCount < totalPost) {
                                loadMore = true
                                searchModel?.let {
                                    loadBooks(itemAdapter, it)
                                }
                            }
                        }
                }
            }
        })

        // Must come after the adapter setup, since the observer it registers calls searchBook,
        // which uses itemAdapter.
        getDataFromBundle(intent)

        filterBTN.setOnClickListener {
            // The current model goes to FilterActivity under "ITEM", the same key the result is
            // read back from.
            val intent = Intent(this, FilterActivity::class.java).putExtra("ITEM", searchModel)
            startForResult(intent) { result: Result ->
                val data = result.data
                val extras = data?.extras
                val value = if (data != null && extras != null) {
                    extras.getParcelable<SearchModel>("ITEM")
                } else {
                    null
                }
                // With no model in the result the current model and its chips stay as they are.
                searchModel = value ?: return@startForResult
                searchModel?.let {
                    checkFilters(it)
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        loadingBottom.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingBottom.playAnimation()
    }

    private fun searchBook() {
        this.page = 1

        itemAdapter.clear()
        // Stops the previous request's observer, so a late answer to an old search is not appended
        // to the new list.
        results?.removeObservers(this)

        searchModel?.let {
            loadBooks(itemAdapter, it)
        }
    }

    private fun getDataFromBundle(intent: Intent) {
        params.clear()
        postFilterItems(filterItems, ArrayList<TwoPairString>())

        intent.extras?.let { extras ->
            extras.getParcelable<SearchModel>("ITEM")?.let {
                searchModel = it

                searchQuery.setText(searchModel?.query)

            }
        }

        filterItems.observe(this, Observer { items ->
            this.page = 1

            // Leaves only the first child of filterBox, dropping the chips of the previous list
            // before the new ones are added.
            for (i in 0..filterBox.childCount) {
                if (filterBox.childCount > 1) {
                    filterBox.removeViewAt(1)
                }
            }

            // The model is rebuilt from the query alone; every other filter comes back from its chip.
            // Column and price fields start empty and come back only from chips still in the list,
            // so a removed chip drops its filter.
            val query = searchQuery.text.toString().trim()

            searchModel = SearchModel(query)

            searchModel?.query = searchQuery.text.toString().trim()

            items?.let {
                for (item in items) {
                    addFilter(filterBox, item)
                    if (item.rawValue.toString().isNotEmpty()) {
                        // An item with no key is still shown as a chip but adds nothing to the
                        // model.
                        val key = item.key ?: continue
                        when (key) {
                            "column" -> {
                                searchModel?.column = item.rawValue
                            }
                            "max_price" -> {
                                searchModel?.maxPrice = item.rawValue
                            }
                            "min_price" -> {
                                searchModel?.minPrice = item.rawValue
                            }
                            "city_id" -> {
                                searchModel?.city = item.rawValue
                            }
                            "state_id" -> {
                                searchModel?.state = item.rawValue
                            }
                            "university_id" -> {
                                searchModel?.university = item.rawValue
                            }
                            "category_id" -> {
                                searchModel?.category = item.rawValue
                            }
                        }
                    }
                }
            }

            searchBook()

        })

        checkFilters(searchModel)
    }

    private fun loadBooks(itemAdapter: BookAdapter, searchModel: SearchModel) {
        KeyboardUtils.hideKeyboard(this)
        // The bottom animation is played on every request and cancelled when an answer arrives.
        loadingBottom.playAnimation()
        // The page number is written into the model, so each request carries the page it asks for.
        searchModel.page = page.toString()

        // The full-screen indicator shows only for the first page of an empty list; later pages
        // use the bottom indicator.
        val view: View = if (page == 1 && itemAdapter.itemCount == 0) {
            loading
        } else {
            loadingBottom
        }

        results = ViewModelProviders.of(this)
            .get(BookViewModel::class.java)
            .search(searchModel, view)
        // Every answer to this request appends its books after the rows already present, then
        // clears loadMore and moves page on.
        results?.observe(
                this, Observer { response: BookResponse ->
                    if (page == 1) {
                        perPage = response.perPage
                        totalPost = response.total
                    }
                    loadingBottom.cancelAnimation()

                    response.books?.let {
                        itemAdapter.addItems(it, itemAdapter.itemCount, perPage, not_found)
                    }

                    loadMore = false
                    page++
                })
    }

    private fun checkFilters(searchModel: SearchModel?) {
        // Gson leaves null fields out by default, so only the model's set fields become keys here.
        val obj = JSONObject(Gson().toJson(searchModel))
        val iterator = obj.keys()
        postFilterItems(filterItems, ArrayList<TwoPairString>())
        while (iterator.hasNext()) {
            val key = iterator.next()
            StringChecks.log(key)
            // The "name" key never becomes a chip.
            if (key != "name") {
                val item = TwoPairString()
                when (key) {
                    "column" -> {
                        val column = obj.get(key).toString()
                        // Only column values "2" and "3" get labels; any other value leaves title
                        // and value null, so the item is dropped by the check below.
                        when (column) {
                            "2" -> {
                                item.title = "جستجو بر اساس"
                                item.value = "نویسنده"
                            }
                            "3" -> {
                                item.title = "جستجو بر اساس"
                                item.value = "ناشر"
                            }
                        }
                    }
                    "city_id" -> {
                        item.title = "شهر"
                        item.value = searchModel?.city
                    }
                    "university_id" -> {
                        item.title = "دانشگاه"
                        item.value = searchModel?.university
                    }
                    "category_id" -> {
                        item.title = "دسته بندی"
                        item.value = searchModel?.category
                    }
                    else -> {
                        item.title = "-"
                        item.value = "-"
                    }
                }
                item.rawValue = obj.get(key).toString()
                item.key = key
                // A null field makes the !! throw, and the catch then skips that item, so only
                // items with all four fields filled in are posted.
                try {
                    if (!StringChecks.isEmpty(item.title!!) && !StringChecks.isEmpty(item.rawValue!!) && !StringChecks.isEmpty(item.key!!) && !StringChecks.isEmpty(item.value!!)) {
                        postFilterItems(filterItems, item)
                    }
                } catch (e: NullPointerException) {
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun addFilter(parent: FlexboxLayout, item: TwoPairString) {
        // Inflated without a parent; addView below attaches it to the filter box.
        val v = layoutInflater.inflate(R.layout.row_flex_filter, null)
        val title = v.findViewById<TextView>(R.id.text)
        val btn = v.findViewById<View>(R.id.filterBTN)
        title.text = item.title + ": " + item.value

        // Removing the chip removes its view and passes the same item to removeFilterItem to take
        // it out of filterItems.
        btn.setOnClickListener {
            parent.removeView(v)
            removeFilterItem(filterItems, item)
        }

        parent.addView(v)
    }

}
