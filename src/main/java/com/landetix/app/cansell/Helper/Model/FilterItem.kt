package com.landetix.app.cansell.Helper.Model

/**
 * A filter the search screen applies.
 */
class FilterItem
