/*
 * Shows a paged, scrollable list of books for one category, with a search box and an optional city
 * filter. The category comes either from a parcel extra or from a link whose path carries its id.
 * Each call to loadBooks asks BookViewModel for the current page and appends the result to the
 * adapter. The scroll listener makes the next call, guarded by loadMore, which stays true while a
 * request is outstanding and until the first page arrives. Choosing or clearing a city writes it
 * to cityStore and recreates the activity, so the list restarts from page one.
 */
package com.landetix.dev.cansell.Activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.helpers.InputValidator
import com.landetix.dev.cansell.viewModels.BookViewModel
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.FilterModel
import com.landetix.dev.cansell.utils.HtmlUtil
import com.landetix.dev.utils.KeyboardUtils
import kotlinx.android.synthetic.main.activity_book_list.*

class BookListActivity : UAppCompatActivity() {

    // Starts true so that scrolling cannot request a page before the first load answers; loadBooks
    // sets it to false after each response.
    private var loadMore = true
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItems = 0
    // Total number of books reported with page one; the scroll listener stops asking for pages
    // once the adapter holds this many items.
    private var totalPost = 0
    private var perPage = 0
    private lateinit var mLayoutManager: GridLayoutManager
    private var categoryModel = CategoryModel()
    // Next page to request; it is incremented after every response, so it always points one past
    // the last loaded page.
    private var page = 1

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_book_list)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }
        drawerBTN.setOnClickListener {
            onBackPressed()
        }

        //IF USER SET CITY FOR SEARCH, SHOW USER SELECTED CITY IN USER INTERFACE
        if (cityStore().cityId() > 0) {
            cityStore().cityName()?.let { cityName ->
                yourLocationBoxResult.visibility = View.VISIBLE
                HtmlUtil.setHtml("فقط کتاب‌های شهر <b>$cityName</b> نمایش داده میشه.", yourLocationTxtResult)
            }
            removeCityBTN.setOnClickListener {
                // Clearing the city stores id 0, which the cityId() > 0 checks here and in
                // searchBook treat as no city filter.
                cityStore().setCityId(0)
                cityStore().setCityName(getString(R.string.all_cities))
                page = 1
                // Recreating rebuilds the screen, so the list is loaded again from page one under
                // the new city setting.
                recreate()
            }
        }
        searchBar.visibility = View.VISIBLE
        searchQuery.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBook()
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs after the search starts.
            false
        }

        // A one-column grid acts as a vertical list; the scroll listener reads its child count and
        // first visible position.
        mLayoutManager = GridLayoutManager(UBase.getContext(), 1, GridLayoutManager.VERTICAL, false)
        val adapter = BookAdapter(ArrayList(), R.layout.row_book, false, null)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = mLayoutManager

        // Load the next page once the list is scrolled to its end
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked. Example: with 10 items loaded, the first
                // visible at position 6 and 4 visible, 6 + 4 >= 10; if totalPost is 25, the next
                // page is requested.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loadMore) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            if (totalItemCount < totalPost) {
                                loadMore = true
                                loadBooks(adapter, categoryModel)
                            }
                        }
                    }
                }
            }
        })

        // The category id is the second URI path segment. A link with fewer than two segments, or a
        // non-numeric one, loads nothing.
        intent?.let {
            it.data?.let { data ->
                data.pathSegments?.let { list ->
                    categoryModel.id = list.getOrNull(1)?.toIntOrNull() ?: return@let

                    // The full category is fetched by its id, and books load only once it is
                    // observed; categoryModel is replaced so that later searches carry it.
                    getRepository(this).getCategory(categoryModel.id)
                        ?.observe(this, Observer { model ->
                            categoryModel = model
                            loadBooks(adapter, model)
                        })
                }
            }
        }

        intent?.let {
            it.extras?.let { bundle ->
                bundle.getParcelable<CategoryModel>("ITEM")?.let { model ->
                    categoryModel = model
                    loadBooks(adapter, model)
                }
            }
        }

        // The hint uses the category name known at this point; a category arriving later through
        // the link observer does not update it.
        searchQuery.hint = "جستجو در میان کتاب های " + categoryModel.name

        searchBTN.setOnClickListener {
            searchBook()
        }

        yourLocationBTN.setOnClickListener {
            // The picker's result comes back in this callback; a result without a "CITY" parcel
            // changes nothing.
            startForResult(
                Intent(this, SelectCityActivity::class.java)
            ) { result ->
                (result.data?.extras?.getParcelable("CITY") as CityModel?)?.let { cityModel ->
                    yourLocationTXT.text = cityModel.name
                    cityStore().setCityId(cityModel.id)
                    cityStore().setCityName(cityModel.name)
                    page = 1
                    recreate()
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
        // Re-reads the stored city name on every resume so that the label follows cityStore.
        cityStore().cityName()?.let { cityName ->
            yourLocationTXT.text = cityName
        }
    }

    private fun searchBook() {
        // Nothing else happens unless checkField accepts the query field.
        if (InputValidator.checkField(this, this, searchQuery, getString(R.string.insert_search_query))) {
            KeyboardUtils.hideKeyboard(this)
            if (cityStore().cityId() > 0) {
                // With a city id set but no stored city name, no search screen is opened.
                cityStore().cityName()?.let { cityName ->
                    startActivity(
                        Intent(this, SearchActivity::class.java)
                            .putExtra(
                                "ITEM", FilterModel(
                                    searchQuery.text.toString(), categoryModel,
                                    cityStore().cityId(), cityName
                                )
                            )
                    )
                }
            } else {
                startActivity(
                    Intent(this, SearchActivity::class.java)
                        .putExtra("ITEM", FilterModel(searchQuery.text.toString(), categoryModel))
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadBooks(adapter: BookAdapter, model: CategoryModel) {
        // The full-screen loader is used only for the first page of an empty list; later pages use
        // the bottom loader.
        val loadingView: View =
            if (page == 1 && adapter.itemCount == 0) loading else loadingBottom
        titleHeader.text = getString(R.string.books_of) + model.name
        loadingBottom.playAnimation()
        ViewModelProviders.of(this).get(BookViewModel::class.java)
            .getBooks(model.id, page, loadingView)
            ?.observe(this, Observer {
                // Paging totals are taken from the first page only and reused for all later pages.
                if (page == 1) {
                    perPage = it.perPage
                    totalPost = it.total
                }
                loadingBottom.cancelAnimation()
                // New books are appended after the current item count; perPage and the not_found
                // view are handed to the adapter with them.
                it.books?.let { list ->
                    adapter.addItems(
                        list,
                        adapter.itemCount,
                        perPage,
                        not_found
                    )
                }
                // Reopens paging for the scroll listener and advances to the next page, even when
                // the response held no books.
                loadMore = false
                page++
            })
    }
}
