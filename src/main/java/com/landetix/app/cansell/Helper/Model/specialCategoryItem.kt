/*
 * Holds one banner's category name, id, picture link and update time.
 */
package com.landetix.app.cansell.Helper.Model

/**
 * A category banner of the home screen.
 */
class specialCategoryItem {
    var itemName: String = ""
    var itemID: Int = 0
    var picLink: String = ""
    var updateAt: String = ""
}
