/*
 * Binds a list of shops to rows of a layout chosen by the caller, so one adapter can back lists
 * with different row designs. Each bind sets the name, the description and the logo. It also sets
 * a tap listener that opens ShopActivity with the shop's id under ID.
 */
package com.landetix.app.cansell.Activities.BookStore

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Helper.Model.Shop
import com.landetix.dev.cansell.R

/**
 * Shops in the given row layout; a tap opens the shop.
 */
class ShopAdapter(private val items: List<Shop>, private val layout: Int) : RecyclerView.Adapter<ShopAdapter.Holder>() {

    /**
     * Any row layout passed in must hold shopLogo, shopName and shopDescription; a missing one
     * fails when the holder is built.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.shopLogo)
        val name: TextView = view.findViewById(R.id.shopName)
        val description: TextView = view.findViewById(R.id.shopDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val shop = items[position]
        holder.name.text = shop.shopName
        holder.description.text = shop.shopDescription
        ImageLoader.load(shop.shop_picLink, holder.logo, shop.shop_updateAt, ImageView.ScaleType.CENTER_CROP, true)
        // The listener is set on every bind, so a recycled row opens the shop now bound to it.
        holder.itemView.setOnClickListener {
            it.context.startActivity(Intent(it.context, ShopActivity::class.java).putExtra("ID", shop.shopID))
        }
    }
}
