/*
 * Pages books from the server into a list that only grows. A scroll listener asks for the next
 * page once the last loaded row is visible, and loadingPage keeps one request in flight. Each
 * reply's books are mapped by BookMappers.toItem and appended. With an ITEM_ID argument above 0 it
 * requests that id's books from the shop URL; otherwise it requests the signed-in user's books of
 * type.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.landetix.app.cansell.Activities.a.BookAdapter
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Books, paged as the list scrolls: a seller's or a shop's (argument ITEM_ID), else the signed-in
 * user's own books of this tab's kind.
 */
open class BookListFragment : Fragment() {
    /** The kind of the signed-in user's books this tab lists. */
    open val type = "verified"

    /**
     * The same list is handed to BookAdapter, so appending here and notifying shows the new rows.
     */
    private val books = ArrayList<Item>()
    private var page = 1
    /**
     * total stays 0 until the first reply, so scrolling loads nothing before the first page
     * arrives.
     */
    private var total = 0
    private var loadingPage = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_book_list, container, false)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val manager = LinearLayoutManager(requireContext())
        list.layoutManager = manager
        list.adapter = BookAdapter(books, R.layout.row_search_book, 0)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // For example, with total 45 and 20 rows loaded, once row 19 is visible on a
                // downward scroll, page 2 is requested.
                if (dy > 0 && !loadingPage && books.size < total &&
                    manager.findLastVisibleItemPosition() >= books.size - 1) loadPage(view)
            }
        })
        loadPage(view)
        return view
    }

    private fun loadPage(view: View) {
        loadingPage = true
        val itemId = arguments?.getInt("ITEM_ID", 0) ?: 0
        val api = ApiClientFactory().create()
        val call = if (itemId > 0) api.getUserBook(ApiEndpoints.shopBooksUrl(), itemId, page, 0)
        else api.getUserBook(ApiEndpoints.profileBooksUrl(), page, type)
        ApiClient.enqueue(view.findViewById(R.id.loading), call, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                super.onResponse(call, response)
                view.findViewById<View>(R.id.loading).visibility = View.GONE
                val body = response.body() ?: return
                val data = JSONObject(Gson().toJson(body)).optJSONObject("data") ?: return
                val array = data.optJSONArray("books") ?: return
                // A reply without total keeps the previous value.
                total = data.optInt("total", total)
                val start = books.size
                for (i in 0 until array.length()) books.add(BookMappers.toItem(array.getJSONObject(i)))
                // Only the new range is announced, starting at the old size.
                view.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemRangeInserted(start, array.length())
                view.findViewById<View>(R.id.not_found).visibility = if (books.isEmpty()) View.VISIBLE else View.GONE
                // page advances only after a page's books have been added.
                page++
                loadingPage = false
            }
        })
    }
}
