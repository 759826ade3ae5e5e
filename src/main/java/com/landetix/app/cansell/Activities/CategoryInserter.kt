package com.landetix.app.cansell.Activities

import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Model.categoryModel

/**
 * Inserts one category from the flat list, setting hasChild from rows already stored.
 */
internal class CategoryInserter(private val category: categoryModel) : io.reactivex.functions.Consumer<AppDao> {

    override fun accept(t: AppDao) {
        // Children stored before this insert are counted; a parent the tree already marked stays one.
        category.setHasChild(!t.getChildrenOf(category.getItemID()).isEmpty() || t.getCategory(category.getItemID())?.isHasChild == true)
        t.insertCategory(category)
    }
}
