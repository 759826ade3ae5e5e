package com.landetix.app.cansell.Activities

import android.content.Context
import android.widget.ArrayAdapter
import com.landetix.app.cansell.Helper.Model.searchType

/**
 * The search columns in a spinner, by title.
 */
class SearchTypeAdapter(context: Context?, items: List<searchType>) :
    ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_dropdown_item, items.map { it.title })
