package com.landetix.dev.cansell.Adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.Book

/** Books in rows of [layout]; a tapped book goes to [listener], or without one opens its page (extra ID). */
class BookAdapter(
    private val items: MutableList<Book>,
    private val layout: Int,
    private val editable: Boolean,
    private val listener: OnItemClickListener?
) : RecyclerView.Adapter<BookAdapter.Holder>() {

    /** Adds a page of [books] after the first [start] rows; [notFoundBox] shows while there are none. */
    fun addItems(books: List<Book>, start: Int, perPage: Int, notFoundBox: View) {
        items.addAll(books)
        notifyItemRangeInserted(start, books.size)
        notFoundBox.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = items[position]
        holder.name.text = book.name
        holder.writer?.text = book.author
        holder.price?.text = holder.itemView.context.getString(R.string.price_toman, book.price)
        holder.location?.text = book.cityName
        holder.itemView.setOnClickListener { v ->
            if (listener != null) listener.onItemClick(book, holder.adapterPosition, v, null)
            else v.context.startActivity(Intent().setClassName(v.context, BOOK_SCREEN).putExtra("ID", book.id))
        }
    }

    override fun getItemCount(): Int = items.size

    /** A row: the book's name, and its writer, price and city where the row shows them. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.bookName)
        val writer: TextView? = view.findViewById(R.id.writer)
        val price: TextView? = view.findViewById(R.id.price)
        val location: TextView? = view.findViewById(R.id.location)
    }

    private companion object {
        const val BOOK_SCREEN = "com.landetix.dev.cansell.Activities.BookActivity"
    }
}
