/*
 * Shows books in a RecyclerView. Items of any type are converted by Book.of, both at construction
 * and in addItems, so the adapter holds only Book. Binding fills name, price or the sold label,
 * the optional city and the picture. A tap goes to the listener along with the picture view, or
 * starts the shop or plain book page depending on the book's role.
 */
package com.landetix.dev.cansell.Adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.dev.cansell.Activities.BookActivity
import com.landetix.dev.cansell.Activities.ShopBookActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.utils.Utils

/** Books (or BookModels) in rows of [layout]; a tap goes to [listener], or without one opens the book's page. */
class BookAdapter(items: List<Any>, private val layout: Int, private val showSold: Boolean, private val listener: OnItemClickListener?) :
    RecyclerView.Adapter<BookAdapter.Holder>() {
    /**
     * A new list built from the mapped items, so later appends never touch the caller's list.
     */
    private val books = ArrayList(items.map(Book::of))

    /** Adds [list] (the rows from [position] on); [notFoundBox] shows while there are no books. */
    fun addItems(list: List<Any>, position: Int, perPage: Int, notFoundBox: View?) {
        books.addAll(list.map(Book::of))
        // position must be the size before appending; for example, 20 books plus 10 new ones give
        // the range 20 to 29.
        notifyItemRangeInserted(position, list.size)
        // The empty box shows only when the list is still empty after appending.
        notFoundBox?.visibility = if (books.isEmpty()) View.VISIBLE else View.GONE
    }

    fun clear() {
        books.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = books[position]
        val context = holder.itemView.context
        holder.name.text = book.name
        // Status 1 shows the sold text only when showSold is set; otherwise the formatted price
        // with the toman unit is shown.
        holder.price.text = if (showSold && book.status == 1) context.getString(R.string.sold)
        else Utils.formatPrice(book.price, context.getString(R.string.toman))
        // The safe call covers row layouts that have no bookLocation view.
        holder.location?.text = book.location.name
        (book.mainImage ?: book.image)?.let { Glide.with(holder.image).load(AppSettings.baseUrl + it).into(holder.image) }
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, so it matches the row's current place.
            if (listener != null) listener.onItemClick(book, holder.adapterPosition, holder.itemView, holder.image)
            else context.startActivity(
                Intent(context, if (book.roleId == SHOP) ShopBookActivity::class.java else BookActivity::class.java).putExtra("ID", book.id)
            )
        }
    }

    /** A row: the picture, name and price, and the city where the row has it. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.bookImage)
        val name: TextView = view.findViewById(R.id.bookName)
        val price: TextView = view.findViewById(R.id.bookPrice)
        val location: TextView? = view.findViewById(R.id.bookLocation)
    }

    private companion object {
        /**
         * A roleId of 3 is what sends a tap to ShopBookActivity instead of BookActivity.
         */
        const val SHOP = 3
    }
}
