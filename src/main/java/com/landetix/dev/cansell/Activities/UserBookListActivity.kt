/*
 * Shows a single-column, paged list of books fetched through BookViewModel, using the title and
 * filter string passed in the launching intent's extras. loadBooks requests the current page and
 * appends the returned books to BookAdapter. The scroll listener asks for the next page once the
 * last loaded item is on screen and fewer items are loaded than the total reported by the server.
 * The loadMore flag is set before each scroll-triggered request and cleared when a page arrives,
 * so scrolling cannot start overlapping requests.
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
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.BookPage
import com.landetix.dev.cansell.viewModels.BookViewModel
import kotlinx.android.synthetic.main.activity_favorite.*

class UserBookListActivity : UAppCompatActivity() {

    private lateinit var mLayoutManager: GridLayoutManager
    private lateinit var itemAdapter: BookAdapter
    // One-based number of the next page to request; it is incremented after each page arrives and
    // reset to 1 before a full reload.
    private var page = 1
    private var pastVisibleItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    // Filled only from the first page's response, then used as the upper bound that stops further
    // scroll-triggered loading.
    private var totalPost = 0
    private var perPage = 0
    // Starts true, so scrolling cannot trigger a load until the first page has arrived.
    private var loadMore = true
    private var filters = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_favorite)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }
        drawerBTN.setOnClickListener {
            onBackPressed()
        }

        // A span count of 1 makes the grid a single column, so the visible-position arithmetic in
        // the scroll listener works like a linear list.
        mLayoutManager = GridLayoutManager(UBase.getContext(), 1, GridLayoutManager.VERTICAL, false)
        itemAdapter = BookAdapter(arrayListOf(), R.layout.row_book, true, object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int, itemView: View?, moreView: View?) {
                val book = (item as Book)
                super.onItemClick(item, position, itemView, moreView)
                // Books whose seller's role is 3 (a shop) open ShopBookActivity; every other type opens
                // BookActivity.
                if (book.user.roleId != 3) {
                    val intent: Intent = Intent(applicationContext, BookActivity::class.java).putExtra("ID", book.id)
                    this@UserBookListActivity.startForResult(intent) {
                        // Resetting page before clearing the adapter makes the next loadBooks call
                        // pick the full-screen loader and re-read perPage and totalPost.
                        page = 1
                        itemAdapter.clear()
                        loadBooks(filters)
                    }
                } else {
                    val intent: Intent = Intent(applicationContext, ShopBookActivity::class.java).putExtra("ID", book.id)
                    this@UserBookListActivity.startForResult(intent) {
                        page = 1
                        itemAdapter.clear()
                        loadBooks(filters)
                    }
                }

            }
        })
        recyclerView.adapter = itemAdapter
        recyclerView.layoutManager = mLayoutManager
        recyclerView.isNestedScrollingEnabled = false

        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val title = extras.getString("TITLE")
                if (title != null) {
                    titleHeader.text = title
                }
                val filter = extras.getString("FILTERS")
                if (filter != null) {
                    filters = filter
                }
                // Loading starts only when the intent carries extras; without extras the list is
                // never filled.
                loadBooks(filters)
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()
                    if (!loadMore) {
                        // For example, with 10 visible children starting at position 10 and 20
                        // items loaded, 10 + 10 >= 20; if totalPost is 45, the next page is
                        // requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount && totalItemCount < totalPost) {
                            loadMore = true
                            loadBooks(filters)
                        }
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Pausing and resuming the bottom loader's animation with the activity lifecycle keeps it
        // from running while the activity is not in the foreground.
        loadingBottom.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingBottom.playAnimation()
    }

    private fun loadBooks(filters: String) {
        // The full-screen loader is only used for the first page of an empty list
        val view = if (page == 1)  {
            if (itemAdapter.itemCount == 0) {
                loading
            } else {
                loadingBottom
            }
        } else {
            loadingBottom

        }
        loadingBottom.playAnimation()
        ViewModelProviders.of(this).get(BookViewModel::class.java).fetchBooks(filters, page, view)?.observe(this, object : Observer<BookPage> {
            override fun onChanged(t: BookPage?) {
                // Totals come only from the first page; later pages reuse them. The non-null
                // assertion throws if the observer receives null.
                if (page == 1) {
                    perPage = t!!.perPage
                    totalPost = t.total
                }
                loadingBottom.cancelAnimation()
                t!!.books?.let {
                    itemAdapter.addItems(it, itemAdapter.itemCount, perPage, not_found)
                }
                // Clearing the flag lets scrolling request again, and page++ makes that request
                // ask for the following page.
                loadMore = false
                page++
            }
        })
    }
}
