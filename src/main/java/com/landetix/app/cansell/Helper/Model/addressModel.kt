package com.landetix.app.cansell.Helper.Model

/**
 * The address a book carries is the same record as AddressItem (the Item table embeds its columns).
 */
typealias addressModel = AddressItem
