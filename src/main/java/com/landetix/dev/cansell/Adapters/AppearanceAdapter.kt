/*
 * Lists appearance grades by name; NameAdapter does all binding and tap handling, and only the
 * name source is set here.
 */
package com.landetix.dev.cansell.Adapters

import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.AppearanceModel

/** The appearance grades to choose from. */
class AppearanceAdapter(items: ArrayList<AppearanceModel>, listener: OnItemClickListener, layout: Int) :
    NameAdapter<AppearanceModel>(items, listener, layout) {
    override fun nameOf(item: AppearanceModel): String? = item.name
}
