/*
 * Exercises the DEV screens that list and find books, against the stub server seeded by
 * DevDataTest. They are a category's book list with paging, city choice and links, the category
 * tree, the search screen with its filter chips, the city and university pickers, the filter
 * screen and the requested-books list. Helpers read the titles from a screen's recyclerView,
 * scroll it to ask for the next page, and answer a screen started for a result. Each test drives a
 * screen and compares what it shows with server.data.listedBooks().
 */
package com.landetix.dev.cansell

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.Activities.BookListActivity
import com.landetix.dev.cansell.Activities.CategoryActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCategoryActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectSearchMethodActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectUniversityActivity
import com.landetix.dev.cansell.Activities.FilterActivity
import com.landetix.dev.cansell.Activities.RequestedBookListActivity
import com.landetix.dev.cansell.Activities.SearchActivity
import com.landetix.dev.cansell.Activities.SearchUserBookActivity
import com.landetix.dev.cansell.Fragments.CategoryFragment
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.FilterModel
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import com.landetix.visibleTexts
import androidx.lifecycle.ViewModelProvider
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.Api
import stubs.server.Book
import stubs.server.REQUESTED

/** The DEV book lists, categories, search and filter screens. */
class BookListsTest : DevDataTest() {

    /**
     * Reads the bookName of every row that rows() laid out, from top to bottom, so the result
     * keeps the list's order. Every row must have a bookName view.
     */
    private fun names(activity: Activity): List<String> = rows(activity.findViewById(R.id.recyclerView)).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.bookName).text.toString() }
    }

    /** Scrolls the list to its end, which asks for the next page. */
    private fun scrollToEnd(activity: Activity) = rows(activity.findViewById(R.id.recyclerView), 300).scrollBy(0, 1_000_000)

    /** Scrolls [activity]'s list to ask for its next page, then taps search while that page is on its way. */
    private fun searchWhileAPageIsOnItsWay(activity: Activity) {
        // The request count before the scroll shows when the page request arrives: the loop sleeps
        // in 10 ms steps, up to 500 times or about 5 seconds, until a new request is logged.
        val asked = server.requests.size
        scrollToEnd(activity)
        repeat(500) { if (server.requests.size == asked) Thread.sleep(10) }
        Thread.sleep(300) // the page's answer waits for the main thread
        // Search is tapped while that page's answer is still pending. Callers then expect only the
        // new search's first page, so a late page must not be appended.
        activity.findViewById<View>(R.id.searchBTN).performClick()
    }

    /**
     * Taps [button], checks that it started [screen] for a result, and returns [result] as
     * RESULT_OK. The main looper is idled after each step so the click handler and
     * onActivityResult have run before the caller reads the screen.
     */
    private fun pick(activity: Activity, button: Int, screen: Class<*>, result: Intent) {
        activity.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Names of the books the server lists, in its order, narrowed by [filter]; with no filter,
     * every listed book.
     */
    private fun listed(filter: (Book) -> Boolean = { true }) = server.data.listedBooks().filter(filter).map { it.name }

    @Test
    fun bookListPagesCategoryFiltersByCityAndSearchesWithin() {
        var list = launch(BookListActivity::class.java, Intent().putExtra("ITEM", CategoryModel(1, "همه دسته‌ها")))
        // The first page holds 10 books, and the scroll adds the rest, 16 in all, in the server's
        // order.
        waitFor("the first page") { names(list).size == 10 }
        scrollToEnd(list)
        waitFor("the second page") { names(list).size == 16 }
        assertEquals(listed(), names(list))
        // The first row opens BookActivity with that book's id as its ID extra.
        rows(list.findViewById(R.id.recyclerView)).getChildAt(0).performClick()
        val book = nextStarted()!!
        assertEquals(listOf("com.landetix.dev.cansell.Activities.BookActivity", server.data.listedBooks()[0].id),
            listOf(book.component!!.className, book.getIntExtra("ID", 0)))

        pick(list, R.id.yourLocationBTN, SelectCityActivity::class.java, Intent().putExtra("CITY", CityModel(1, "تهران")))
        // Picking city 1 stores its id in SharedPreferencesHelper, and lists opened afterwards use
        // it.
        assertEquals(1, SharedPreferencesHelper(app).cityId())
        devStart()
        // A category link ends in the category id. With city 1 stored, the list shows city 1's
        // books in categories 6 to 8 and asks for them with city_id=1.
        list = launch(BookListActivity::class.java, Intent().setData(Uri.parse("https://cansell.example/category/2")))
        waitFor("the city's books") { names(list) == listed { it.cityId == 1 && it.categoryId in 6..8 } }
        assertEquals("تهران", list.findViewById<TextView>(R.id.yourLocationTXT).text.toString())
        assertTrue(requested("api/categories/2/books?city_id=1"))

        // A search from the list carries the query, the list's category and city as strings, and
        // the category's name.
        list.findViewById<EditText>(R.id.searchQuery).setText("ریاضی")
        list.findViewById<View>(R.id.searchBTN).performClick()
        val search = nextStarted()!!.getParcelableExtra<SearchModel>("ITEM")!!
        assertEquals(listOf("ریاضی", "2", "1", "دانشگاهی"), listOf(search.query, search.category, search.city, search.getCategoryName()))
        // a link without a category id opens an empty list
        launch(BookListActivity::class.java, Intent().setData(Uri.parse("https://cansell.example/category/all")))

        // removeCityBTN is tapped on the category 2 list, not on the link list launched just
        // above, and resets the stored city to 0.
        list.findViewById<View>(R.id.removeCityBTN).performClick()
        assertEquals(0, SharedPreferencesHelper(app).cityId())
    }

    @Test
    fun categoryScreenShowsChildrenAndBackWalksUp() {
        devStart()
        val screen = launch(CategoryActivity::class.java, Intent().putExtra("ITEM", CategoryModel(1, "همه دسته‌ها")))
        // Idles the main looper so fragment transactions finish, then lays out the list of the
        // topmost fragment.
        fun shown(): RecyclerView {
            shadowOf(Looper.getMainLooper()).idle()
            return rows(screen.supportFragmentManager.fragments.last().view as RecyclerView)
        }
        // There are four top categories. Tapping the first shows its three children, and back pops
        // that level to show the top again.
        waitFor("the top categories") { shown().childCount == 4 }
        assertEquals(listOf("دانشگاهی", "کنکور و کمک‌درسی", "رمان و ادبیات", "زبان خارجی"), visibleTexts(shown()))
        shown().getChildAt(0).performClick()
        waitFor("the children") { visibleTexts(shown()) == listOf("فنی و مهندسی", "علوم پزشکی", "علوم انسانی") }
        screen.onBackPressed()
        waitFor("the top level again") { screen.supportFragmentManager.backStackEntryCount == 0 && shown().childCount == 4 }
        // The fourth top category opens the book list directly, with category 5 as its ITEM.
        shown().getChildAt(3).performClick()
        val books = waitForStart(BookListActivity::class.java)
        assertEquals(5, books.getParcelableExtra<CategoryModel>("ITEM")!!.id)

        // turned, the screen shows its list once
        val turned = Robolectric.buildActivity(CategoryActivity::class.java, screen.intent).setup().recreate().get()
        // After recreate() the restored fragment must not be joined by a new one, so exactly one
        // CategoryFragment is counted.
        assertEquals(1, turned.supportFragmentManager.fragments.count { it is CategoryFragment })
    }

    @Test
    fun searchShowsChipsPagesAndAppliesFilters() {
        // A search opened with a FilterModel for category 2 shows that category's books
        // (categories 6 to 8) and one chip for it.
        val search = launch(SearchActivity::class.java, Intent().putExtra("ITEM", FilterModel("", CategoryModel(2, "دانشگاهی"))))
        val chips = search.findViewById<android.view.ViewGroup>(R.id.filterBox)
        // Chips start at child 1 of filterBox, since child 0 is not a chip. The local fun chips()
        // shares its name with the val.
        fun chips() = (1 until chips.childCount).map { chips.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
        waitFor("the category's books") { names(search) == listed { it.categoryId in 6..8 } }
        assertEquals(listOf("دسته بندی: 2"), chips())

        // Removing the category chip widens the search to every book.
        chips.getChildAt(1).findViewById<View>(R.id.filterBTN).performClick()
        waitFor("every book's first page") { names(search).size == 10 }
        searchWhileAPageIsOnItsWay(search)
        // Only the new search's first 10 books may show, so the page that answered after the tap
        // was not appended.
        waitFor("every book's first page again") { names(search) == listed().take(10) }
        scrollToEnd(search)
        waitFor("the second page") { names(search) == listed() }

        // A filter result with city 6 and column 2 narrows the list to city 6 and adds two chips:
        // one for the city and one for the search column.
        pick(search, R.id.filterBTN, FilterActivity::class.java, Intent().putExtra("ITEM", SearchModel(city = "6", column = "2")))
        waitFor("the filtered books") { names(search) == listed { it.cityId == 6 } }
        assertEquals(setOf("شهر: 6", "جستجو بر اساس: نویسنده"), chips().toSet())

        // a result without a filter keeps the search as it was
        pick(search, R.id.filterBTN, FilterActivity::class.java, Intent())
        // An empty result leaves the city filter and the list unchanged.
        waitFor("the same books") { names(search) == listed { it.cityId == 6 } }

        // searching by book name (column 1) has no chip
        pick(search, R.id.filterBTN, FilterActivity::class.java, Intent().putExtra("ITEM", SearchModel(column = "1")))
        // A filter with column 1 and no city replaces the previous one. The list goes back to
        // every book's first page, and no chip is left.
        waitFor("every book's first page again") { names(search).size == 10 }
        assertEquals(emptyList<String>(), chips())
    }

    @Test
    fun cityAndUniversityPickersShowTheLastQuerysRows() {
        devStart()
        // Work sent to executeOnDiskIO is held in this list instead of run, so the test decides
        // the order in which the typed queries finish. Main-thread posting goes to a real
        // DefaultTaskExecutor.
        val held = ArrayList<Runnable>()
        val main = DefaultTaskExecutor()
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) { held.add(runnable) }
            override fun postToMainThread(runnable: Runnable) = main.postToMainThread(runnable)
            override fun isMainThread() = main.isMainThread
        })
        try {
            // Each picker gets a word typed one letter at a time, and only the row found for the
            // whole word may remain.
            for ((picker, word, found) in listOf(Triple(SelectCityActivity::class.java, "نیشا", "نیشابور"),
                    Triple(SelectUniversityActivity::class.java, "ماهو", "دانشگاه هنر ماهور"))) {
                val screen = launch(picker)
                // Each prefix is set as new text, so a four-letter word queues four queries, for
                // prefix lengths 1 to 4.
                for (end in 1..word.length) screen.findViewById<EditText>(R.id.searchQuery).setText(word.take(end))
                // the queries end last to first
                held.reversed().also { held.clear() }.forEach { it.run() }
                // Any work queued by the tasks just run is then run in arrival order until nothing
                // is held.
                while (held.isNotEmpty()) held.removeAt(0).run()
                shadowOf(Looper.getMainLooper()).idle()
                // The shortest prefix's query finished last, yet the list shows only the full
                // word's match.
                assertEquals(listOf(found), visibleTexts(rows(screen.findViewById(R.id.recyclerView))))
            }
        } finally {
            // Clearing the delegate in finally restores ArchTaskExecutor's default even when an
            // assertion fails, so held work cannot reach later tests.
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
    }

    @Test
    fun filterShowsEachChoiceAndReturnsTheFilter() {
        devStart()
        // chooseCategory returns the category picker's result, used below as its answer. The
        // method screen's publisher choice is read back through its resultIntent.
        val category = chooseCategory(launch(SelectCategoryActivity::class.java), 1, 0)
        val method = launch(SelectSearchMethodActivity::class.java)
        method.findViewById<View>(R.id.publisherMethod).performClick()

        val filter = launch(FilterActivity::class.java, Intent().putExtra("ITEM", SearchModel()))
        pick(filter, R.id.categoryBTN, SelectCategoryActivity::class.java, category)
        pick(filter, R.id.cityBTN, SelectCityActivity::class.java, Intent().putExtra("CITY", CityModel(4, "اصفهان", 2)))
        pick(filter, R.id.universityBTN, SelectUniversityActivity::class.java, Intent().putExtra("UNIVERSITY", UniversityModel(3, "دانشگاه علوم پایه نسیم")))
        pick(filter, R.id.searchMethodBTN, SelectSearchMethodActivity::class.java, shadowOf(method).resultIntent)
        // Each choice's name shows on the filter screen; the method shows as the publisher string.
        assertEquals(listOf("کنکور", "اصفهان", "دانشگاه علوم پایه نسیم", filter.getString(R.string.book_publisher)),
            listOf(R.id.categoryTXT, R.id.cityTXT, R.id.universityTXT, R.id.searchMethodTXT).map { filter.findViewById<TextView>(it).text.toString() })

        // Submit finishes with RESULT_OK and a SearchModel of strings: category 9, city 4,
        // university 3, and column 3 for publisher.
        filter.findViewById<View>(R.id.submitBTN).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val result = shadowOf(filter).resultIntent.getParcelableExtra<SearchModel>("ITEM")!!
        assertEquals(listOf("9", "4", "3", "3"), listOf(result.category, result.city, result.university, result.column))
    }

    @Test
    fun userBookSearchSendsTheQueryAndPages() {
        val search = launch(SearchUserBookActivity::class.java)
        val query = "ی"
        // Expected names are the listed books whose Api.norm form contains the one-letter query.
        // More than 10 of them guarantees a second page.
        val expected = listed { Api.norm(it.name).contains(query) }
        assertTrue(expected.size > 10)
        search.findViewById<EditText>(R.id.searchQuery).setText(query)
        search.findViewById<View>(R.id.searchBTN).performClick()
        waitFor("the first page") { names(search).size == 10 }
        searchWhileAPageIsOnItsWay(search)
        waitFor("the first page again") { names(search) == expected.take(10) }
        scrollToEnd(search)
        waitFor("the second page") { names(search) == expected }
    }

    @Test
    fun requestedBooksPageInTheStoredCity() {
        (1..14).forEach { server.data.books.add(Book(id = 100 + it, name = "درخواستی $it", type = REQUESTED, cityId = if (it <= 12) 1 else 4)) }
        // The 14 added requested books put 12 in city 1 and 2 in city 4. With city 1 stored, more
        // than 10 rows qualify, so a second page is needed.
        SharedPreferencesHelper(app).apply { setCityId(1); setCityName("تهران") }
        val list = launch(RequestedBookListActivity::class.java)
        waitFor("the first page") { names(list).size == 10 }
        scrollToEnd(list)
        val expected = server.data.listedBooks(REQUESTED).filter { it.cityId == 1 }.map { it.name }
        waitFor("the second page") { names(list) == expected }
        // The stored city's box stays visible on the result list.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.yourLocationBoxResult).visibility)
    }
}
