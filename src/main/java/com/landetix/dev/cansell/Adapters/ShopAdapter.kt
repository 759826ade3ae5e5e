/*
 * Shows shops in row_shop rows and takes more pages through addShops. The name comes from
 * firstName and the text from detail. The logo view is only handed to the listener, together with
 * the shop, its position and the row view.
 */
package com.landetix.dev.cansell.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.interfaces.ShopClickListener
import com.landetix.dev.cansell.models.ShopModel

/** The shops by name and description; a tapped row goes to [listener]. */
class ShopAdapter(private val shops: ArrayList<ShopModel>, private val listener: ShopClickListener) :
    RecyclerView.Adapter<ShopAdapter.Holder>() {

    /** Adds [list]; [notFound] shows while there are no shops. */
    fun addShops(list: List<ShopModel>, notFound: View) {
        shops.addAll(list)
        // The whole list is redrawn after each append, not just the inserted range.
        notifyDataSetChanged()
        // notFound shows only when the existing shops and the new ones are both empty.
        notFound.visibility = if (shops.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = shops.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_shop, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val shop = shops[position]
        holder.name.text = shop.firstName
        holder.description.text = shop.detail
        holder.itemView.setOnClickListener { listener.onItemClick(shop, holder.adapterPosition, holder.itemView, holder.logo) }
    }

    /** A row: the shop's logo, name and description. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: View = view.findViewById(R.id.shopLogo)
        val name: TextView = view.findViewById(R.id.shopName)
        val description: TextView = view.findViewById(R.id.shopDescription)
    }
}
