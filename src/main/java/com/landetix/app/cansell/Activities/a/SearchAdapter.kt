/*
 * Shows each searchModel's title in a row_search_suggestion row and, on a tap, starts
 * SearchActivity with that title as the query.
 */
package com.landetix.app.cansell.Activities.a

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Activities.SearchActivity
import com.landetix.app.cansell.Helper.Model.searchModel
import com.landetix.dev.cansell.R

/**
 * The home screen's search suggestions; a tap searches for one.
 */
class SearchAdapter(private val context: Context, private val items: List<searchModel>) :
    RecyclerView.Adapter<SearchAdapter.Holder>() {

    /**
     * The row layout must hold a view with the id searchTitle.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.searchTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_search_suggestion, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.itemView.setOnClickListener {
            // The suggestion's title is itself sent as the Query extra, so the text the user sees
            // is exactly what gets searched.
            it.context.startActivity(Intent(it.context, SearchActivity::class.java).putExtra("Query", item.title))
        }
    }
}
