// Stand-in for the app's backend: the route of the DEV add-book screens (the book linker).
package stubs.server

/**
 * POST api/books/{id}/link: ties a saved book to the signed-in user; a book that another user owns
 * is not found.
 */
fun devBookRoutes(s: Store, api: Api): List<Route> = listOf(
    Route("POST", "api/books/{id}/link", true) { r ->
        val user = r.user!!
        val b = s.book(r.id)?.takeIf { it.userId == 0 || it.userId == user.id } ?: return@Route fail(404, "کتاب یافت نشد")
        b.userId = user.id
        ok(api.book(b))
    }
)
