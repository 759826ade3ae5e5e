/*
 * Fills rows from a list of AddressItem: the address name, the person's full name, the address
 * text and a contact line. Row taps go to the click listener, and the select button goes to the
 * optional select listener. Both get the item, its current adapter position and the row's
 * rowLoading view.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.ItemClickListener
import com.landetix.app.cansell.ItemSelectListener
import com.landetix.dev.cansell.R

/**
 * Address rows: a tap on a row tells the click listener; the choose button, shown only when there
 * is a select listener, tells the select listener.
 */
class AddressAdapter(
    private val items: List<AddressItem>,
    private val rowLayout: Int,
    private val clickListener: ItemClickListener,
    private val selectListener: ItemSelectListener?
) : RecyclerView.Adapter<AddressAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(rowLayout, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val row = holder.itemView
        val loading = row.findViewById<View>(R.id.rowLoading)
        row.findViewById<TextView>(R.id.addressName).text = item.address_name
        // trim removes the joining space when one name part is empty.
        row.findViewById<TextView>(R.id.personName).text = "${item.firstname} ${item.lastname}".trim()
        row.findViewById<TextView>(R.id.addressTXT).text = item.addressContent
        // Empty contacts are skipped, so mobile and telegram alone read as mobile - telegram, and
        // none gives an empty line; the result then goes through formatNumber.
        row.findViewById<TextView>(R.id.contactTXT).text = AppHelpers.formatNumber(
            listOf(item.mobileN, item.phoneN, item.telegramN).filter { it.isNotEmpty() }.joinToString(" - ")
        )
        // adapterPosition is read at tap time, so it follows moves after binding; for a row being
        // removed it is NO_POSITION, -1.
        row.setOnClickListener { clickListener.onItemClick(item, holder.adapterPosition, loading) }
        val select = row.findViewById<View>(R.id.selectBTN)
        // Visibility is set on each bind, so recycled rows keep the button in step with the
        // listener.
        select.visibility = if (selectListener == null) View.GONE else View.VISIBLE
        select.setOnClickListener { selectListener?.onItemSelected(item, holder.adapterPosition, loading) }
    }
}
