/*
 * Base for the pick lists. A subclass supplies only nameOf; this class owns the list, inflates the
 * given layout, writes the name into R.id.name and reports taps. The listener gets the raw item
 * and no picture view, so the receiver must cast the item to the concrete type.
 */
package com.landetix.dev.cansell.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.interfaces.OnItemClickListener

/** A list of items shown by name in rows of [layout]; a tapped row goes to [listener]. */
abstract class NameAdapter<T>(
    private val items: ArrayList<T>,
    private val listener: OnItemClickListener,
    private val layout: Int
) : RecyclerView.Adapter<NameAdapter.Holder>() {

    /** The name a row shows for [item]. */
    abstract fun nameOf(item: T): String?

    /** Shows [data] in place of the current rows. */
    fun setNewData(data: List<T>) {
        // The constructor's list is cleared and refilled in place, so the caller's list changes
        // too.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = nameOf(item)
        holder.itemView.setOnClickListener {
            // The fourth argument is null because these rows have no picture; the position is read
            // at tap time.
            listener.onItemClick(item, holder.adapterPosition, holder.itemView, null)
        }
    }

    override fun getItemCount(): Int = items.size

    /** A row: its name view. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
    }
}
