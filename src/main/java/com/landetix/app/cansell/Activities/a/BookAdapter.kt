/*
 * Binds a list of Item objects to rows inflated from a layout the caller chooses, showing each
 * book's name, price and picture, and starts BookActivity with the book's id when a row is tapped.
 */
package com.landetix.app.cansell.Activities.a

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.dev.cansell.R

/**
 * Books in the given row layout; a tap opens the book's page.
 */
class BookAdapter(private val items: List<Item>, private val layout: Int, private val type: Int) :
    RecyclerView.Adapter<BookAdapter.Holder>() {

    /**
     * Whatever layout is passed must hold views with the ids bookImage, bookName and bookPrice, or
     * creating the holder fails.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.bookImage)
        val name: TextView = view.findViewById(R.id.bookName)
        val price: TextView = view.findViewById(R.id.bookPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.itemName
        // A positive offPrice replaces the price: price 50000 with offPrice 40000 shows 40000,
        // while offPrice 0 shows 50000.
        holder.price.text = AppHelpers.formatPrice(if (item.offPrice > 0) item.offPrice else item.price)
        // Passing updateAt makes a changed cover load again; covers are cropped to fill the view
        // and are not made round.
        ImageLoader.load(item.picLink, holder.image, item.updateAt, ImageView.ScaleType.CENTER_CROP, false)
        holder.itemView.setOnClickListener {
            val context = it.context
            // BookActivity receives the book's id under the ID extra.
            context.startActivity(Intent(context, BookActivity::class.java).putExtra("ID", item.itemID))
        }
    }
}
