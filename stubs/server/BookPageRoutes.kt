// Stand-in for the app's backend: the book page's routes that the shared ones lack (deleting a book).
package stubs.server

/** POST api/books/{id}/delete: the owner deletes the book. */
fun bookPageRoutes(s: Store, api: Api): List<Route> = listOf(
    Route("POST", "api/books/{id}/delete", true) { r ->
        val b = s.book(r.id) ?: return@Route fail(404, "کتاب یافت نشد")
        if (b.userId != r.user!!.id) return@Route fail(403, "این کتاب متعلق به شما نیست")
        s.books.remove(b)
        ok(linkedMapOf("id" to b.id))
    },
)
