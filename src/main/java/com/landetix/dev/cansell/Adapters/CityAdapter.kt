/*
 * Lists cities by name through NameAdapter, which binds the rows and forwards taps.
 */
package com.landetix.dev.cansell.Adapters

import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.CityModel

/** The cities to choose from. */
class CityAdapter(items: ArrayList<CityModel>, listener: OnItemClickListener, layout: Int) :
    NameAdapter<CityModel>(items, listener, layout) {
    override fun nameOf(item: CityModel): String? = item.name
}
