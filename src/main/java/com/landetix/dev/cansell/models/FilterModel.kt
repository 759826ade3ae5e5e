package com.landetix.dev.cansell.models

/** A search filter as the book pages hand it to the search screen. */
typealias FilterModel = SearchModel
