/*
 * Pairs a search column's id with the title shown for it.
 */
package com.landetix.app.cansell.Helper.Model

/**
 * A column the search can look in: 1 name, 2 author, 3 publisher.
 */
class searchType {
    var id: Int = 0
    var title: String = ""
}
