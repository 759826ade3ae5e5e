package com.landetix.app.cansell.Helper.Model

/**
 * A search suggestion on the home screen; tapping it searches for its title.
 */
class searchModel(var title: String)
