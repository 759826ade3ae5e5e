/*
 * Returns the paths the API calls use; none starts with "/", so Retrofit resolves each one below
 * the base URL's own path rather than from the host root.
 */
package com.landetix.app.cansell.Helper.Network

/**
 * The server's paths, relative to AppSettings.baseUrl.
 */
object ApiEndpoints {
    fun getSync() = "api/sync"
    fun getInitiate() = "api/initiate"
    fun getCategories() = "api/categories/tree"
    /**
     * ApiClientFactory.inCity matches this prefix plus "/" to spot a category's book list, so its
     * shape must stay in step with categoryBooksUrl.
     */
    fun getCategoryList() = "api/categories"
    fun getCities() = "api/cities"
    fun getUniversities() = "api/universities"
    fun getAppearances() = "api/appearances"

    /**
     * e.g. 12 gives api/categories/12/books, which inCity recognises by its /books ending and
     * narrows to the saved city.
     */
    fun categoryBooksUrl(categoryId: Int) = "api/categories/$categoryId/books"
    /** The requested (wanted) books. */
    fun defaultBooksUrl() = "api/books/requested"
    fun searchBookUrl() = "api/books/search"
    fun priceRange() = "api/books/price-range"
    /** Followed by the book's id. */
    fun bookDetailUrl() = "api/books/"
    fun relatedBooksUrl(bookId: Int) = "api/books/$bookId/related"
    /** Followed by the book's id. */
    fun changeSaleStateUrl() = "api/books/sale-state/"
    /** Followed by the seller's id. */
    fun userAddressUrl() = "api/users/address/"

    /** The shops, paged. */
    const val shopListUrl = "api/shops"
    /** Followed by the shop's id. */
    fun shopEndpoint() = "api/shops/"
    fun shopBooksUrl() = "api/shops/books"

    fun getUserProfile() = "api/profile"
    /** The signed-in user's books of one kind (verified, pending, archive), paged. */
    fun profileBooksUrl() = "api/profile/books"
    fun editProfile() = "api/profile/edit"
    fun addressListUrl() = "api/addresses"
    fun newAddressEndpoint() = "api/addresses/new"
    fun editAddressEndpoint(addressId: Int) = "api/addresses/$addressId/edit"

    fun rulesUrl() = "api/pages/rules"
    fun aboutUrl() = "api/pages/about"

    fun newBookUrl() = "api/books/new"
    fun editBookUrl(bookId: Int) = "api/books/$bookId/edit"
    /** A user's report on a book (its values go in the query). */
    fun sendReportUrl() = "api/books/report"
    /** Sign-in: sends an SMS code to the mobile number. */
    fun sendCodeUrl() = "api/auth/send-code"
    /** Sign-in: checks the code (and registers a new user); answers with the token. */
    fun verifyCodeUrl() = "api/auth/verify"
}
