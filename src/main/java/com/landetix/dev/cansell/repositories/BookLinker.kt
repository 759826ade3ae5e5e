/*
 * Posts a link request for a book the server has just saved. It does nothing when there is no
 * session token or the book id is not positive.
 */
package com.landetix.dev.cansell.repositories

import com.landetix.dev.cansell.viewModels.ServerCall

/** Ties a book just saved on the server to the signed-in user whose session [token] is given. */
class BookLinker {
    fun linkBookToUser(bookId: Int, token: String?) {
        if (token.isNullOrEmpty() || bookId <= 0) return
        ServerCall.send(ServerCall.api().postAny("api/books/$bookId/link"), null, null) {}
    }
}
