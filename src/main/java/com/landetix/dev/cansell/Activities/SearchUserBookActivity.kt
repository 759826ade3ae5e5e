/*
 * Searches books page by page and shows them in a one-column list. Typing writes the query into
 * searchModel. The search button, the keyboard's search action or a SearchModel passed under the
 * "ITEM" extra each call searchBook, which resets paging and calls loadBooks. loadBooks asks
 * BookViewModel for the current page and observes the returned LiveData; each response appends
 * books, clears loadMore and advances page. The scroll listener asks for the next page once the
 * list end is reached, no request is pending and fewer items are shown than the total from the
 * first response.
 */
package com.landetix.dev.cansell.Activities

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.models.SearchResponse
import com.landetix.dev.cansell.viewModels.BookViewModel
import com.landetix.dev.nitrolibrary.Tracker
import com.landetix.dev.nitrolibrary.Widgets.SquareImage
import com.google.android.material.textfield.TextInputEditText

class SearchUserBookActivity : UAppCompatActivity() {
    lateinit var itemAdapter: BookAdapter
    lateinit var mLayoutManager: GridLayoutManager
    /**
     * These three values are refreshed on each downward scroll and feed only the end-of-list test
     * below.
     */
    var visibleItemCount: Int = 0
    var pastVisibleItems: Int = 0
    var totalItemCount: Int = 0
    /**
     * Total result count and page size come from the first page's response; totalPost limits
     * further loads.
     */
    var totalPost: Int = 0
    var perPage: Int = 0

    /**
     * The next page to request: 1 means a fresh search, and each response advances it.
     */
    var page = 1
    /**
     * This is true while a request is pending, so scrolling cannot start a second one. It starts
     * true, so scrolling loads nothing before the first response arrives.
     */
    var loadMore = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UAppCompatActivity.ActivityBuilder(this).setFlags().setLayout(R.layout.activity_search_user_book)
            .enableAnimations().setEnterAnim(R.anim.x_slide_exit_in)
            .setExitAnim(R.anim.x_slide_exit_out).build()

        findViewById<CardView>(R.id.drawerBTN).setOnClickListener { onBackPressed() }

        findViewById<TextInputEditText>(R.id.searchQuery).afterTextChanged { text ->
            searchModel?.query = text
        }

        findViewById<SquareImage>(R.id.searchBTN).setOnClickListener {
            searchBook()
        }

        // Returning false leaves the editor action to its default handling after the search has
        // started.
        findViewById<TextInputEditText>(R.id.searchQuery).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBook()
            }
            false
        }


        mLayoutManager = GridLayoutManager(UBase.getContext(), 1, GridLayoutManager.VERTICAL, false)

        itemAdapter = BookAdapter(ArrayList(), R.layout.row_book, false, null)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = itemAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView, dx: Int, dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can reach the list end, so upward scrolls are ignored.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()

                    if (!loadMore) {
                        // Example: first visible position 15 plus 5 visible children reaches
                        // itemCount 20. With totalPost 45, 20 < 45, so the next page is requested.
                        if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                            if (totalItemCount < totalPost) {
                                loadMore = true
                                searchModel?.let { loadBooks(itemAdapter, searchModel!!) }
                            }
                        }
                    }
                }
            }
        })


        // A SearchModel passed under "ITEM" replaces the default model, fills the query field and
        // runs the search at once.
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val itemData = extras.getParcelable<SearchModel>("ITEM")
                if (itemData != null) {
                    searchModel = itemData
                    findViewById<TextInputEditText>(R.id.searchQuery).setText(
                        searchModel?.query
                    )

                    searchBook()
                }
            }
        }
    }



    /**
     * A new search starts again from page 1. The list is emptied and the previous LiveData loses
     * this activity's observers, so its late answers cannot append to the new results.
     */
    fun searchBook() {
        page = 1
        itemAdapter.clear()
        results?.removeObservers(this)
        searchModel?.let { loadBooks(itemAdapter, searchModel!!) }
    }

    var searchModel: SearchModel? = SearchModel()
    /** The answer of the last request sent; a new search stops listening to it. */
    private var results: LiveData<SearchResponse>? = null
    fun loadBooks(adapter: BookAdapter, model: SearchModel) {
        // The full-screen loader shows only for the first page of an empty list; later pages use
        // the bottom animation.
        val v = if (page == 1 && adapter.itemCount == 0) {
            findViewById<ConstraintLayout>(R.id.loading)
        } else {
            findViewById<LottieAnimationView>(R.id.loadingBottom)
        }

        Tracker.instance.register(this)
        findViewById<LottieAnimationView>(R.id.loadingBottom).playAnimation()
        model.page = page.toString()
        results = ViewModelProviders.of(this).get(BookViewModel::class.java).search(model, v)
        results?.observe(this,
            Observer<SearchResponse> {
                // page is still 1 here only for a search's first response, so the total and page
                // size are fixed from that response.
                if (page == 1) {
                    perPage = it.perPage
                    totalPost = it.total
                }

                findViewById<LottieAnimationView>(R.id.loadingBottom).cancelAnimation()

                it.books?.let { books ->
                    adapter.addItems(
                        books,
                        adapter.itemCount,
                        perPage,
                        findViewById<ConstraintLayout>(R.id.not_found)
                    )
                }

                // Clearing loadMore re-enables the scroll trigger, and page now points at the next
                // page to fetch.
                loadMore = false
                page += 1
            })
    }

    /**
     * The bottom animation is paused while the screen is hidden and restarted when it returns.
     */
    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.loadingBottom).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.loadingBottom).playAnimation()
    }

}
