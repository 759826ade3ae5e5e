/*
 * Shows a paged, vertically scrolling list of requested books, optionally limited to a city kept
 * in cityStore. onCreate sets up the city banner, the city picker and a scroll listener that calls
 * loadBooks when the end of the list is visible. loadBooks asks BookViewModel for the current page
 * and, on each response, appends the books to the adapter and moves page forward. The scroll
 * listener and the response observer share page, perPage, totalPost and loadMore: loadMore blocks
 * new requests until a response arrives, and totalPost stops requests once every item is loaded.
 * Changing or clearing the city writes it to cityStore and recreates the activity so loading
 * starts again.
 */
package com.landetix.dev.cansell.Activities

import com.github.florent37.inlineactivityresult.kotlin.startForResult
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.models.BookListResponse
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.utils.HtmlUtil
import com.landetix.dev.cansell.viewModels.BookViewModel
import kotlinx.android.synthetic.main.activity_requested_book_list.*

class RequestedBookListActivity : UAppCompatActivity() {

    // Page the next loadBooks call requests; it goes up by one after every response.
    private var page = 1
    // perPage and totalPost are set only from the page-1 response and are reused for all later
    // pages.
    private var perPage = 0
    private var totalPost = 0

    // load more items on bottom reached
    private var loadMore = true
    // Layout-manager readings, refreshed on each downward scroll and used only by the load-more
    // check.
    private var pastVisibleItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0

    private lateinit var mLayoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityBuilder(this).apply {

            setFlags()
            setLayout(R.layout.activity_requested_book_list)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()

        }

        // onBack click
        drawerBTN.setOnClickListener { onBackPressed() }

        //cityModel
        if (cityStore().cityId() > 0) {

            //set cityTxt
            cityStore().cityName()?.let {

                //set text info
                yourLocationBoxResult.visibility = View.VISIBLE
                // The city name is shown in bold inside HTML text; the banner appears only when
                // the stored city id is positive and the name is not null.
                HtmlUtil.setHtml("فقط کتاب\u200cهای شهر <b>$it</b> نمایش داده میشه.", yourLocationTxtResult)

            }

            // remove cityModel
            removeCityBTN.setOnClickListener {

                // After recreate, id 0 fails the positive-id check, so the banner stays hidden.
                cityStore().setCityId(0)
                cityStore().setCityName(getString(R.string.all_cities))
                page = 1
                recreate()

            }
        }

        // set desc header
        titleHeader.text = getString(R.string.need_book)

        //layout manager
        mLayoutManager = GridLayoutManager(UBase.getContext(), 1, GridLayoutManager.VERTICAL, false)

        //adapter
        val adapter = BookAdapter(ArrayList(), R.layout.row_book, false, null)

        //recycler view
        with(recyclerView) {

            this.adapter = adapter
            layoutManager = this@RequestedBookListActivity.mLayoutManager
            isNestedScrollingEnabled = false

            //scroll listener
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // is scroll down
                    if (dy > 0) {

                        // childCount is the number of rows on screen, itemCount is the rows loaded
                        // so far, and the first visible position is how many rows have scrolled
                        // past.
                        visibleItemCount = this@RequestedBookListActivity.mLayoutManager.childCount
                        totalItemCount = this@RequestedBookListActivity.mLayoutManager.itemCount
                        pastVisibleItems = this@RequestedBookListActivity.mLayoutManager.findFirstVisibleItemPosition()

                        // Example: 10 rows loaded, 5 scrolled past, 5 visible, totalPost 25 gives
                        // 5 + 5 >= 10 and 10 < 25, so page 2 is requested; with 25 loaded no
                        // further request is made.
                        if (

                            !loadMore
                            && (visibleItemCount + pastVisibleItems) >= totalItemCount
                            && totalItemCount < totalPost

                        ) {

                            // Set before the request so later scroll events cannot start a second
                            // fetch until the observer clears it.
                            loadMore = true
                            loadBooks(adapter)

                        }
                    }
                }
            })
        }

        //load data
        loadBooks(adapter)

        // select location
        yourLocationBTN.setOnClickListener {

            //on result
            startForResult(Intent(this, SelectCityActivity::class.java))
            { result ->

                result.data?.extras?.let {

                    // The picker returns its choice under the "CITY" key; a missing or null value
                    // leaves everything unchanged.
                    val cityModel = it.getParcelable("CITY") as CityModel?

                    cityModel?.let { city ->
                        //set cityTxt
                        yourLocationTXT.text = city.name

                        //set cityStore
                        cityStore().setCityId(city.id)
                        cityStore().setCityName(city.name)

                        // reset page
                        page = 1

                        //recreate activity
                        recreate()
                    }
                }
            }
        }
    }

     // Refreshes the location label on every return to the screen, because cityStore may have
     // changed while away.
     override fun onResume() {
        super.onResume()

        //resume loading animation
        loadingBottom.playAnimation()

        //set cityTxt
        cityStore().cityName()?.let {

            yourLocationTXT.text = it
        }
    }

     override fun onPause() {
        super.onPause()

        //pause loading animation
        loadingBottom.pauseAnimation()
    }

     // Chooses the loading indicator from the current state, asks the view model for `page`, and
     // observes the result; it does not check loadMore itself, so callers decide when it runs.
     private fun loadBooks(adapter: BookAdapter) {

        // the view that will be used for loading animation
        // loading if data is loading from scratch
        // loadingBottom if more data is loading on scroll listener
        val loadingView = if (page == 1 && adapter.itemCount == 0) {

            // The full loading view is used only for the first page of an empty list; later pages
            // use the bottom indicator.
            loading

        } else {

            loadingBottom

        }

        // resume loading animation
        loadingBottom.playAnimation()

        //view model
        val bookViewModel = ViewModelProviders.of(this).get(BookViewModel::class.java)

        //fetch data
        val bookList = bookViewModel.fetchBooks(page, loadingView)

        //listen for receiving info
        bookList?.observe(this, object : Observer<BookListResponse> {

            override fun onChanged(t: BookListResponse) {

                // set total number of items for pagination
                if (page == 1) {

                    perPage = t.perPage
                    totalPost = t.total

                }

                loadingBottom.cancelAnimation()

                if (t.books != null) {

                    // New books go after the existing rows, e.g. with 10 rows loaded page 2 is
                    // inserted from position 10.
                    val startPosition = adapter.itemCount

                    adapter.addItems(t.books, startPosition, perPage, not_found)

                }

                // finish loading items
                loadMore = false

                // The page advances even when books is null, so the next request asks for the
                // following page.
                page += 1
            }

        })
    }

}
