/*
 * Lists universities by name; NameAdapter binds the rows and passes taps on.
 */
package com.landetix.dev.cansell.Adapters

import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.UniversityModel

/** The universities to choose from. */
class UniversityAdapter(items: ArrayList<UniversityModel>, listener: OnItemClickListener, layout: Int) :
    NameAdapter<UniversityModel>(items, listener, layout) {
    override fun nameOf(item: UniversityModel): String? = item.name
}
