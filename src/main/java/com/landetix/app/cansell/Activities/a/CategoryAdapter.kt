/*
 * Binds category Items, in the shape AppDao.getSetting builds them, to strip cells with a round
 * icon and a name, and starts BookList for the category that is tapped.
 */
package com.landetix.app.cansell.Activities.a

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Activities.BookList
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.dev.cansell.R

/**
 * The home screen's category strip; a tap opens the category's books.
 */
class CategoryAdapter(
    private val context: Context,
    private val items: List<Item>,
    private val fragmentManager: FragmentManager,
    private val adding: Boolean
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    /**
     * row_category_strip must hold views with the ids categoryImage and categoryName.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.categoryImage)
        val title: TextView = view.findViewById(R.id.categoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_category_strip, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.itemName
        // Icons are scaled to fit inside the view and cut to a circle, and updateAt makes a
        // changed icon load again.
        ImageLoader.load(item.picLink, holder.image, item.updateAt, ImageView.ScaleType.CENTER_INSIDE, true)
        holder.itemView.setOnClickListener {
            // BookList receives the category's id under CAT_ID and its name under CAT_NAME, both
            // taken from the tapped row's Item.
            val intent = Intent(it.context, BookList::class.java)
                .putExtra("CAT_ID", item.itemID)
                .putExtra("CAT_NAME", item.itemName)
            it.context.startActivity(intent)
        }
    }
}
