/*
 * Lists categories by name; row binding and taps come from NameAdapter, and only the name source
 * is given here.
 */
package com.landetix.dev.cansell.Adapters

import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.CategoryModel

/** The categories to choose from. */
class CategoryAdapter(items: ArrayList<CategoryModel>, listener: OnItemClickListener, layout: Int) :
    NameAdapter<CategoryModel>(items, listener, layout) {
    override fun nameOf(item: CategoryModel): String? = item.name
}
