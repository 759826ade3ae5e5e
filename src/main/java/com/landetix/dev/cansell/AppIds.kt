package com.landetix.dev.cansell

/** The view ids, under the name the DEV screens use for R.id. */
typealias AppIds = R.id
