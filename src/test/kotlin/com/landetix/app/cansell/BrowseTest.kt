/*
 * Drives the browsing screens under Robolectric against the shared test server. Each test launches
 * or reaches an activity, clicks views found by id, and then checks either the views' text or the
 * Intent that the click started. Expected values are computed from server.data, so the checks
 * follow the fixture rather than fixed numbers. RecyclerViews are measured and laid out by hand
 * before their children are read. Paging tests scroll back and forth inside waitFor so the
 * load-more trigger fires on each retry, and failures are set in server.failures and cleared
 * before the retry.
 */
package com.landetix.app.cansell

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.BookList
import com.landetix.app.cansell.Activities.CategoryActivity
import com.landetix.app.cansell.Activities.FilterActivity
import com.landetix.app.cansell.Activities.PreferencesActivity
import com.landetix.app.cansell.Activities.RulesActivity
import com.landetix.app.cansell.Activities.BookStore.ShopList
import com.landetix.app.cansell.Activities.ProfileActivities.ProfileActivity
import com.landetix.app.cansell.Activities.SearchActivity
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home screen's controls, book lists, search, filter and categories. */
class BrowseTest : AppTest() {
    /**
     * Reads the book names currently bound in the list. A layout 100000 pixels high makes the
     * RecyclerView bind every loaded item as a child, so childCount matches the loaded items
     * rather than a screenful.
     */
    private fun books(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 100000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.bookName).text.toString() }
    }

    @Test
    fun homeCityAndUniversityPickersSetAndReset() {
        val main = home()
        main.findViewById<View>(R.id.cityBox).performClick()
        // The state dialog is expected to list states sorted by name, so the row for state 2 is
        // its index in that order. The following city dialog is answered with row 0, the city of
        // state 2 whose name sorts first, which the expected city below recomputes.
        chooseInDialog(server.data.states.sortedBy { it.name }.indexOfFirst { it.id == 2 })
        chooseInDialog(0)
        val city = server.data.cities.filter { it.stateId == 2 }.minByOrNull { it.name }!!
        assertEquals("شهر: ${city.name}", main.findViewById<TextView>(R.id.locationTXT).text.toString())
        assertEquals(city.id, main.cityId)
        assertEquals(2, main.stateId)
        main.findViewById<View>(R.id.universityBox).performClick()
        // The university dialog is independent of the city: row 0 is expected to be the university
        // whose name sorts first among all universities.
        chooseInDialog(0)
        assertEquals(server.data.universities.minByOrNull { it.name }!!.id, main.universityId)

        // The two icons reset location and university. Asserting that the sum of the three ids is
        // 0 relies on none of them being negative.
        main.findViewById<View>(R.id.locationIcon).performClick()
        main.findViewById<View>(R.id.universityIcon).performClick()
        assertEquals(0, main.cityId + main.stateId + main.universityId)
        assertEquals(main.getString(R.string.all_cities), main.findViewById<TextView>(R.id.locationTXT).text.toString())
    }

    /** The screen's header shows [title], and its back button closes the screen. */
    private fun assertHeader(screen: Activity, title: String) {
        // trim() drops padding around the title, so layout spacing does not affect the comparison.
        assertEquals(title, screen.findViewById<TextView>(R.id.headerTitle).text.toString().trim())
        // isShown needs the button and all its ancestors to be visible, so a hidden header fails
        // here before the click happens.
        screen.findViewById<View>(R.id.backBTN).apply { assertTrue(isShown) }.performClick()
        // isFinishing turns true once finish() has been called, which is how the back button's
        // effect is seen without a real activity stack.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun screensShowTheirHeaderTitleAndBackButton() {
        val main = home()
        // nextStarted returns the Intent this click started, and launching that same Intent opens
        // the screen with the extras the home screen gave it.
        main.findViewById<View>(R.id.StoreBTN).performClick()
        assertHeader(launch(ShopList::class.java, nextStarted()), "کتاب‌فروشی‌ها")
        main.findViewById<View>(R.id.RequestedBox).performClick()
        assertHeader(launch(BookList::class.java, nextStarted()), "کتاب‌های درخواستی")
        main.findViewById<View>(R.id.SettingBTN).performClick()
        val settings = launch(PreferencesActivity::class.java, nextStarted())
        settings.findViewById<View>(R.id.RuleBTN).performClick()
        assertHeader(launch(RulesActivity::class.java, nextStarted()), settings.getString(R.string.rules))
        assertHeader(settings, "تنظیمات")
        // The filter and category screens are launched directly with the extras they read.
        assertHeader(launch(FilterActivity::class.java, Intent().putExtra("categoryId", 0).putExtra("column", 1)), "فیلترگذاری")
        assertHeader(launch(CategoryActivity::class.java, Intent().putExtra("ID", 1).putExtra("PARENT_NAME", "").putExtra("isAdding", true)),
            "موضوع کتاب را انتخاب کنید")
        // The profile screen is opened only after signIn(1), so it is shown for a signed-in user.
        signIn(1)
        assertHeader(launch(ProfileActivity::class.java), "حساب کاربری")
    }

    @Test
    fun homeSearchFieldButtonAndSuggestionOpenSearch() {
        val main = home()
        val field = main.findViewById<EditText>(R.id.search_query)
        field.setText("ریاضی")
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key, so the
        // field's listener runs without a soft keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("ریاضی", nextStarted()!!.getStringExtra("Query"))

        // The three ids are set on the activity directly, skipping the dialogs, so the test can
        // check that the search button copies them into the Intent.
        main.cityId = 4; main.stateId = 2; main.universityId = 3
        main.findViewById<View>(R.id.searchBTN).performClick()
        val search = nextStarted()!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // getIntExtra defaults to -1, so a missing extra cannot pass as 0.
        assertEquals(listOf(4, 2, 3), listOf("cityId", "stateId", "universityId").map { search.getIntExtra(it, -1) })

        val suggestions = main.findViewById<RecyclerView>(R.id.searchList)
        // A 1000-pixel layout is enough to bind the first suggestion. Only row 0 is tapped, and it
        // must start a search with a non-empty Query.
        suggestions.measure(0, 0); suggestions.layout(0, 0, 1000, 1000)
        suggestions.getChildAt(0).performClick()
        assertTrue(nextStarted()!!.getStringExtra("Query")!!.isNotEmpty())
    }

    @Test
    fun bannersRowsAndRequestedBoxOpenBookLists() {
        val main = home()
        main.findViewById<View>(R.id.RequestedBox).performClick()
        // The requested box opens BookList with CAT_ID -10, the same id the requested list is
        // launched with in the paging test.
        assertEquals(-10, nextStarted()!!.getIntExtra("CAT_ID", 0))
        val banners = main.findViewById<android.view.ViewGroup>(R.id.categoriesBox)
        // findViewById on the container returns the first MainBox inside it, which is expected to
        // open bannerCategories[0].
        banners.findViewById<View>(R.id.MainBox).performClick()
        assertEquals(server.data.home.bannerCategories[0], nextStarted()!!.getIntExtra("CAT_ID", 0))
        main.findViewById<View>(R.id.moreItems).performClick()
        assertEquals(server.data.home.sliderCategoryOne, nextStarted()!!.getIntExtra("CAT_ID", 0))
    }

    @Test
    fun bookListPagesCountsAndOpensBooks() {
        val list = launch(BookList::class.java, Intent().putExtra("CAT_ID", 1).putExtra("CAT_NAME", "همه"))
        val all = server.data.listedBooks().size
        // A first page holds 10 books; the count is reached only after the asynchronous load has
        // bound them.
        waitFor("the first page") { books(list).size == 10 }
        // The count text is produced through NitroUtils.format, so the total goes through the same
        // call before the contains check instead of being compared as plain digits.
        assertTrue(list.findViewById<TextView>(R.id.bookCount).text.contains(com.landetix.dev.nitrolibrary.NitroUtils.format("$all")))
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // scrolled to the end again until the list asks for the next page (it may still be busy with the first)
        waitFor("the second page") {
            // Scrolling up and then down reaches the end afresh on each pass. itemCount equals
            // every listed book only once all pages have loaded.
            rows.apply { measure(0, 0); layout(0, 0, 1000, 400); scrollBy(0, -100000); scrollBy(0, 100000) }
            rows.adapter!!.itemCount == all
        }
        list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        assertEquals(BookActivity::class.java.name, nextStarted()!!.component!!.className)

        // CAT_ID -10 selects requested books, and the expected count comes from listedBooks(1).
        val requested = launch(BookList::class.java, Intent().putExtra("CAT_ID", -10).putExtra("CAT_NAME", "r"))
        waitFor("the requested books") { books(requested).size == server.data.listedBooks(1).size }
    }

    @Test
    fun bookListAsksAgainForAPageThatFailed() {
        val list = launch(BookList::class.java, Intent().putExtra("CAT_ID", 1).putExtra("CAT_NAME", "همه"))
        waitFor("the first page") { books(list).size == 10 }
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        fun scrolled() = rows.apply { measure(0, 0); layout(0, 0, 1000, 400); scrollBy(0, -100000); scrollBy(0, 100000) }
        // A 500 status is set for the category's books path, and the wait ends only once a request
        // for page 2 has been recorded, so the failure was really hit.
        server.failures["api/categories/1/books"] = 500
        waitFor("the failed page") { scrolled(); server.requests.any { it.endsWith("books?page=2") } }
        // With failures cleared, only the list's own retry can fill the adapter. Reaching the full
        // count therefore shows that the failed page is asked for again rather than skipped.
        server.failures.clear()
        waitFor("the second page") { scrolled(); rows.adapter!!.itemCount == server.data.listedBooks().size }
    }

    @Test
    fun bookListHoldsOnlyTheSavedCitysBooksForASignedInUser() {
        // City 6 is saved before any list opens. The visitor list must ignore it and the signed-in
        // list must use it.
        SessionManager().saveCityId(6)
        val intent = Intent().putExtra("CAT_ID", 2).putExtra("CAT_NAME", "دانشگاهی")
        // Expected names are the listed books in category 2 or its descendants whose city matches.
        // For city 0 the filter always passes, because listOf(0, it.cityId) contains 0; for city 6
        // only books with cityId 6 pass.
        fun names(city: Int) = server.data.listedBooks().filter { it.categoryId in server.data.descendants(2) && city in listOf(0, it.cityId) }.map { it.name }
        val visitor = launch(BookList::class.java, intent)
        waitFor("every city's books") { books(visitor) == names(0) }
        signIn(1)
        val user = launch(BookList::class.java, intent)
        // The size check makes sure the fixture has books outside city 6, so the narrowing can
        // actually be seen.
        waitFor("the saved city's books") { books(user) == names(6) && names(6).size < names(0).size }
    }

    @Test
    fun bookListOfEmptyCategoryShowsNotFound() {
        // Removing every book of category 12 before launch leaves its list with nothing to show.
        server.data.books.removeIf { it.categoryId == 12 }
        val list = launch(BookList::class.java, Intent().putExtra("CAT_ID", 12).putExtra("CAT_NAME", "شعر"))
        waitFor("not found") { list.findViewById<View>(R.id.not_found).visibility == View.VISIBLE }
    }

    @Test
    fun searchByColumnAndFiltersThenClearing() {
        // column 2 makes the query match against the author, and cityId 1 narrows the results.
        // Expected results are listed books whose author contains the query and whose city is 1.
        val search = launch(SearchActivity::class.java, Intent().putExtra("Query", "سامان").putExtra("column", 2).putExtra("cityId", 1))
        waitFor("results") { requested("api/books/search") && books(search).isNotEmpty() }
        assertEquals(server.data.listedBooks().filter { it.author.contains("سامان") && it.cityId == 1 }.map { it.name }, books(search))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.searchFilterBox).visibility)

        search.findViewById<View>(R.id.deleteFilters).performClick()
        // After the filters are deleted the list must end up empty with not_found shown, and both
        // conditions are awaited together.
        waitFor("results without filters") { books(search).size == 0 && search.findViewById<View>(R.id.not_found).visibility == View.VISIBLE }
    }

    @Test
    fun searchResultFromFilterNarrowsBooks() {
        // An empty query returns all books, and the first page binds 10 of them.
        val search = launch(SearchActivity::class.java, Intent().putExtra("Query", ""))
        waitFor("all books") { books(search).size == 10 }
        search.findViewById<View>(R.id.filterBTN).performClick()
        // The filter is started for a result, so the test reads it from
        // nextStartedActivityForResult and answers with receiveResult instead of running
        // FilterActivity.
        val filter = shadowOf(search).nextStartedActivityForResult
        assertEquals(FilterActivity::class.java.name, filter.intent.component!!.className)
        shadowOf(search).receiveResult(filter.intent, Activity.RESULT_OK,
            Intent().putExtra("categoryId", 7).putExtra("max_price", 160000L).putExtra("priceFilter", true).putExtra("column", 1))
        // Expected books are those in category 7 priced at most 160000, matching max_price with
        // priceFilter set to true.
        val expected = server.data.listedBooks().filter { it.categoryId == 7 && it.price <= 160000 }.map { it.name }
        waitFor("filtered books") { books(search) == expected }
    }

    @Test
    fun filterReturnsChoicesAndClears() {
        val filter = launch(FilterActivity::class.java, Intent().putExtra("categoryId", 0).putExtra("column", 1))
        waitFor("the price range") { requested("api/books/price-range") }
        filter.findViewById<View>(R.id.selectCategory).performClick()
        val pick = shadowOf(filter).nextStartedActivityForResult
        assertEquals(CategoryActivity::class.java.name, pick.intent.component!!.className)
        // The category picker answers with ITEM_ID and ITEM_NAME, and the filter must hand ITEM_ID
        // back as categoryId.
        shadowOf(filter).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("ITEM_ID", 9).putExtra("ITEM_NAME", "کنکور"))
        // The price is typed in Persian digits and expected back as the Long 50000, so the screen
        // must convert the digits before parsing.
        filter.findViewById<EditText>(R.id.minPrice).setText("۵۰۰۰۰")
        // Spinner position 2 comes back as column 3. Idling the main looper lets the selection
        // listener run before the filter is applied.
        filter.findViewById<android.widget.Spinner>(R.id.ownerSpinner).setSelection(2)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        filter.findViewById<Button>(R.id.setFilter).performClick()
        val result = shadowOf(filter).resultIntent
        assertEquals(9, result.getIntExtra("categoryId", 0))
        assertEquals(50000L, result.getLongExtra("min_price", 0))
        assertEquals(3, result.getIntExtra("column", 0))

        val again = launch(FilterActivity::class.java, Intent().putExtra("categoryId", 9).putExtra("column", 3))
        // deleteFilter sets a result with categoryId 0, and the -1 default shows that the extra is
        // really present.
        again.findViewById<View>(R.id.deleteFilter).performClick()
        assertEquals(0, shadowOf(again).resultIntent.getIntExtra("categoryId", -1))
    }

    @Test
    fun filterShowsTheGivenPlaceAndTakesAnyPrice() {
        home()
        // Launched with no extras, the filter screen still shows its header.
        assertEquals("فیلترگذاری", launch(FilterActivity::class.java).findViewById<TextView>(R.id.headerTitle).text.toString().trim())
        val city = server.data.cities.first { it.id == 1 }.name
        val university = server.data.universities.first { it.id == 1 }.name
        // Given ids of 1, the screen shows the names of city 1 and university 1 after their
        // labels.
        val filter = launch(FilterActivity::class.java, Intent().putExtra("cityId", 1).putExtra("universityId", 1))
        waitFor("the place") {
            listOf(R.id.locationTXT, R.id.universityTXT).map { filter.findViewById<TextView>(it).text.toString() } == listOf("شهر: $city", "دانشگاه: $university")
        }
        // a price too long to be a number sends no price
        filter.findViewById<EditText>(R.id.minPrice).setText("9".repeat(20))
        filter.findViewById<Button>(R.id.setFilter).performClick()
        // priceFilter is read with a default of true, so false must have been written by the
        // screen, and min_price stays 0.
        assertEquals(listOf(false, 0L), shadowOf(filter).resultIntent.let { listOf(it.getBooleanExtra("priceFilter", true), it.getLongExtra("min_price", 0)) })
    }

    @Test
    fun categoryTreeOpensChildrenAndReturnsLeaf() {
        home()
        // The tree is read from the app's local database. It must hold one fewer category than the
        // server, and category 2 must be marked as having children, before the screen opens.
        val dao = com.landetix.app.cansell.Helper.Database.AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAppDao()
        waitFor("the stored tree") { dao.getCategoryCount() == server.data.categories.size - 1 && dao.getCategory(2)!!.isHasChild }
        val categories = launch(CategoryActivity::class.java, Intent().putExtra("ID", 1).putExtra("PARENT_NAME", "").putExtra("isAdding", true))
        fun rows(): RecyclerView {
            // Idling the main looper runs pending fragment transactions, so frameLayout holds the
            // fragment for the latest tap.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val fragment = categories.supportFragmentManager.findFragmentById(R.id.frameLayout)!!
            // The fragment's root view is the RecyclerView itself, and a 5000-pixel layout binds
            // its rows.
            return (fragment.view as RecyclerView).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        }
        // The first tap opens row 0's children, and the second picks the first row of that list.
        // That row is a leaf, so the screen closes with RESULT_OK and ITEM_ID 6 from the fixture.
        rows().getChildAt(0).performClick()
        rows().getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(categories).resultCode)
        assertEquals(6, shadowOf(categories).resultIntent.getIntExtra("ITEM_ID", 0))
        // a caller may leave the parent's name out
        assertEquals("لیست موضوعات", launch(CategoryActivity::class.java, Intent().putExtra("ID", 1)).findViewById<TextView>(R.id.headerTitle).text.toString().trim())
    }
}
