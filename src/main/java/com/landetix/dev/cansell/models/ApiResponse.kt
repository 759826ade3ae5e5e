package com.landetix.dev.cansell.models

/** A book call's answer: the books it brought, if any. */
class ApiResponse(var books: ArrayList<Book> = ArrayList())
