package com.landetix.app.cansell.Helper.Model

/**
 * A picture of the full-screen gallery: the same record as Image (its link, name and time).
 */
typealias Gallery = Image
