/*
 * Shows notifications in row_notify rows. The list given to the constructor is edited in place:
 * update replaces its contents, redraws every row and shows the placeholder only when the new list
 * is empty. Each bind sets the title, the content and the read dimming. Two separate listeners
 * receive the row tap and the open-button tap, each with the item.
 */
package com.landetix.dev.cansell.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.models.NotifyModel

/** The inbox rows: a tapped row goes to [clickListener], its open button to [actionListener]; read ones are dimmed. */
class ItemAdapter(
    private val items: ArrayList<NotifyModel>,
    private val clickListener: OnItemClickListener,
    private val actionListener: OnItemActionListener
) : RecyclerView.Adapter<ItemAdapter.Holder>() {

    /**
     * Receives a tap on the whole row.
     */
    interface OnItemClickListener {
        fun onItemClick(item: NotifyModel)
    }

    /**
     * Receives a tap on the row's open button only.
     */
    interface OnItemActionListener {
        fun onItemAction(item: NotifyModel)
    }

    /** Shows [data] in place of the current rows, and [emptyPlaceHolder] when there are none. */
    fun update(data: List<NotifyModel>, emptyPlaceHolder: View?) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
        emptyPlaceHolder?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_notify, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.content.text = item.content
        // Alpha is set on every bind so that a recycled row does not keep another row's dimming:
        // read rows get 0.6, unread rows 1.
        holder.itemView.alpha = if (item.isRead) 0.6f else 1f
        holder.itemView.setOnClickListener { clickListener.onItemClick(item) }
        holder.open.setOnClickListener { actionListener.onItemAction(item) }
    }

    override fun getItemCount(): Int = items.size

    /** A row: title, text and open button. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val content: TextView = view.findViewById(R.id.content)
        val open: View = view.findViewById(R.id.openBTN)
    }
}
