/*
 * Covers the DEV pages for a single book and the screens they lead to: a seller's BookActivity, a
 * shop's ShopBookActivity, the picture gallery, a user's paged book list, the bookmarks and the
 * shops list. Helpers sign a user in on both sides, read row titles from a RecyclerView, open a
 * book page and wait until it shows the name, find a labelled detail line, and reach the latest
 * AlertDialog. Tests compare what screens show, start and store with server.data and the local
 * bookmark table, and owner taps change the server's books.
 */
package com.landetix.dev.cansell

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.landetix.AppTest
import com.landetix.visibleTexts
import com.landetix.app.cansell.Helper.Model.Image
import com.landetix.dev.cansell.Activities.AuthenticationActivity
import com.landetix.dev.cansell.Activities.BookActivity
import com.landetix.dev.cansell.Activities.DevelopModeActivity
import com.landetix.dev.cansell.Activities.FavoriteListActivity
import com.landetix.dev.cansell.Activities.ProductGalleryActivity
import com.landetix.dev.cansell.Activities.ShopBookActivity
import com.landetix.dev.cansell.Activities.ShopsListActivity
import com.landetix.dev.cansell.Activities.UserBookListActivity
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import com.landetix.dev.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Book
import stubs.server.REQUESTED
import stubs.server.SHOP_ROLE
import stubs.server.User

/** The DEV book pages, a user's books, the bookmarks and the shops. */
class BookPagesTest : AppTest() {
    /**
     * Getters, so every use reads the current test's application and database.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = DatabaseHelper.getDatabase(app).daoAccess()


    /**
     * Signs in on both sides. The server issues a token for [userId]; the app stores it as a
     * Bearer session with the logged-in flag, and the local table gets a user row holding only
     * that id.
     */
    private fun signIn(userId: Int) {
        val prefs = SharedPreferencesHelper(app)
        prefs.saveSession("Bearer " + server.data.signIn(userId))
        prefs.setIsLoggedIn(true)
        dao.saveUser(UserModel(id = userId))
    }

    /**
     * Measures and lays out [list] at [height] pixels. The default of 100000 makes every bound row
     * a child, while a small height leaves rows off screen so that a scroll can ask for more.
     */
    private fun rows(list: RecyclerView, height: Int = 100000): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1000, height)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.bookName).text.toString() }
    }

    /**
     * Opens [type] with [intent] and returns once its bookName shows [name], the sign that the
     * book has loaded.
     */
    private fun <T : Activity> page(type: Class<T>, intent: Intent, name: String): T {
        val page = launch(type, intent)
        waitFor("the book") { page.findViewById<TextView>(R.id.bookName).text.toString() == name }
        return page
    }

    /**
     * Returns the extraInformation line whose text starts with the [label] string. Every child
     * must be a TextView, and first throws when no line matches.
     */
    private fun detail(page: Activity, label: Int): TextView {
        val box = page.findViewById<ViewGroup>(R.id.extraInformation)
        return (0 until box.childCount).map { box.getChildAt(it) as TextView }.first { it.text.startsWith(page.getString(label)) }
    }

    /**
     * Idles the main looper so that a dialog opened by a click exists, then takes ShadowDialog's
     * latest dialog, which must be an AlertDialog.
     */
    private fun dialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Searches [view]'s tree depth first for the first EditText, or returns null when there is
     * none.
     */
    private fun editText(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }

    /**
     * Taps the latest dialog's positive button and lets its handler run.
     */
    private fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bookPageShowsTheBookAndItsActions() {
        signIn(1)
        val b = server.data.book(2)!!
        val page = page(BookActivity::class.java, Intent().putExtra("ID", b.id), b.name)
        // The slider's ITEMS argument lists the pictures. With the server's base URL stripped,
        // they are the front and back covers, in that order.
        @Suppress("UNCHECKED_CAST")
        val slides = page.supportFragmentManager.findFragmentById(R.id.slider)!!.requireArguments().getSerializable("ITEMS") as ArrayList<Image>
        assertEquals(listOf(b.frontCover, b.backCover), slides.map { it.picLink.removePrefix(server.baseUrl) })
        assertTrue(visibleTexts(page.findViewById(R.id.extraInformation)).any { it.startsWith(page.getString(R.string.ads_date)) })
        val related = page.findViewById<RecyclerView>(R.id.bookRelated)
        // Related books share the category, differ in id, are verified and have type 0. They are
        // compared as sets, so their order is not checked.
        val alike = server.data.books.filter { it.categoryId == b.categoryId && it.id != b.id && it.verify == 1 && it.type == 0 }
        waitFor("the related books") { rows(related).toSet() == alike.map { it.name }.toSet() }

        // each toggle is stored, then told in a dialog
        for (count in listOf(1, 0)) {
            // The dialog from before the tap is kept so the wait can demand a new one; the two
            // taps give counts of 1 and then 0.
            val told = ShadowDialog.getLatestDialog()
            page.findViewById<View>(R.id.favoriteBTN).performClick()
            waitFor("the bookmark count $count") { dao.countBookmark(b.id) == count && ShadowDialog.getLatestDialog() !== told }
        }

        page.findViewById<View>(R.id.shareBTN).performClick()
        // Share starts a chooser whose EXTRA_INTENT text holds the book's link.
        val share = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://bookshop.example/book/${b.id}"))

        page.findViewById<View>(R.id.contactBTN).performClick()
        // Contact shows a dialog carrying the mobile number of the book's address.
        assertTrue(dialog().findViewById<TextView>(android.R.id.message)!!.text.contains(server.data.address(b.addressId)!!.mobile))
        page.findViewById<View>(R.id.reportBOX).performClick()
        val report = dialog()
        // The report's text field is found by searching the dialog window. Its comment reaches the
        // server with user 1, the signed-in user.
        editText(report.window!!.decorView)!!.setText("آگهی تکراری")
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the report") { server.data.reports.any { it.bookId == b.id && it.comment == "آگهی تکراری" && it.userId == 1 } }

        // The author line starts SearchActivity on the author with column 2; the publisher line
        // does the same with column 3.
        detail(page, R.string.author).performClick()
        val byAuthor = nextStarted()!!
        assertEquals("com.landetix.dev.cansell.Activities.SearchActivity", byAuthor.component!!.className)
        assertEquals(listOf(b.author, "2"), byAuthor.getParcelableExtra<SearchModel>("ITEM")!!.let { listOf(it.query, it.column) })
        detail(page, R.string.publisher).performClick()
        assertEquals(listOf(b.publisher, "3"), nextStarted()!!.getParcelableExtra<SearchModel>("ITEM")!!.let { listOf(it.query, it.column) })
        page.findViewById<View>(R.id.category).performClick()
        val category = nextStarted()!!
        assertEquals("com.landetix.dev.cansell.Activities.BookListActivity", category.component!!.className)
        assertEquals(b.categoryId, category.getParcelableExtra<CategoryModel>("ITEM")!!.id)

        val wanted = server.data.books.first { it.type == REQUESTED }
        // A requested book opened by link shows a single image in imageViewP and has no slider
        // fragment.
        val link = page(BookActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://bookshop.example/book/${wanted.id}")), wanted.name)
        assertNotNull(link.findViewById<ImageView>(R.id.imageViewP).drawable)
        assertEquals(null, link.supportFragmentManager.findFragmentById(R.id.slider))
    }

    @Test
    fun pagesTellTheDiscountedPriceWhenItIsTheOnlyOne() {
        // Runs the same check on both page types, with books 99 and 100 from sellers 2 and 3, each
        // having only an offPrice of 25000.
        for ((type, seller) in listOf(BookActivity::class.java to 2, ShopBookActivity::class.java to 3)) {
            val b = Book(id = 97 + seller, name = "کتاب تخفیفی $seller", userId = seller, cityId = 1, categoryId = 6, offPrice = 25000)
            server.data.books.add(b)
            val page = page(type, Intent().putExtra("ID", b.id), b.name)
            // A single price leaves purchasedPrice hidden, and the share text carries 25000 as
            // formatted by Utils.formatPrice.
            assertEquals(View.GONE, page.findViewById<View>(R.id.purchasedPrice).visibility)
            page.findViewById<View>(R.id.shareBTN).performClick()
            val text = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text.contains(Utils.formatPrice(25000, " تومان")))
        }
    }

    @Test
    fun linksWithoutABookIdShowNotFound() {
        // Both links end on DevelopModeActivity: a book link with no id, and a shop book link
        // whose last segment is not a number.
        launch(BookActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://bookshop.example/book")))
        waitForStart(DevelopModeActivity::class.java)
        launch(ShopBookActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/sBook/new")))
        waitForStart(DevelopModeActivity::class.java)
    }

    @Test
    fun ownerChangesStatusDeletesAndEditsTheirBooks() {
        signIn(1)
        val sale = server.data.books.first { it.userId == 1 && it.type == 0 && it.sellStatus == 0 }
        val page = page(BookActivity::class.java, Intent().putExtra("ID", sale.id), sale.name)
        // The test waits for changeStatus to become visible before tapping it.
        waitFor("the owner's controls") { page.findViewById<View>(R.id.changeStatus).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.changeStatus).performClick()
        waitFor("the sold state") { page.findViewById<TextView>(R.id.contactTXT).text.toString() == page.getString(R.string.sold) }
        // The status change is applied to the server's own Book object, so its sellStatus goes
        // from 0 to 1.
        assertEquals(1, sale.sellStatus)
        page.findViewById<View>(R.id.editBookBTN).performClick()
        val edit = nextStarted()!!
        assertEquals("com.landetix.dev.cansell.Activities.Adding.AddActivityStep3", edit.component!!.className)
        assertEquals(sale.id, edit.getParcelableExtra<BookModel>("BOOK")!!.id)

        val wanted = server.data.books.first { it.userId == 1 && it.type == REQUESTED }
        // The bookmark is added first so the deletion can be shown to remove it too.
        dao.insertBookmark(BookModel(id = wanted.id))
        val own = page(BookActivity::class.java, Intent().putExtra("ID", wanted.id), wanted.name)
        waitFor("the delete button") { own.findViewById<View>(R.id.deleteBook).visibility == View.VISIBLE }
        own.findViewById<View>(R.id.editBookBTN).performClick()
        // A requested book is edited in AddRequestBookActivity, while a sale book goes to
        // AddActivityStep3.
        assertEquals("com.landetix.dev.cansell.Activities.Adding.AddRequestBookActivity", nextStarted()!!.component!!.className)
        own.findViewById<View>(R.id.deleteBook).performClick()
        confirm()
        // A confirmed deletion finishes the page with RESULT_OK, removes the book on the server
        // and clears its bookmark.
        waitFor("the deletion") { own.isFinishing && server.data.book(wanted.id) == null && dao.countBookmark(wanted.id) == 0 }
        assertEquals(Activity.RESULT_OK, shadowOf(own).resultCode)

        // Shop user 3 repeats the status change and the deletion on ShopBookActivity.
        signIn(3)
        val shopBook = server.data.books.first { it.userId == 3 && it.type == 0 }
        val shop = page(ShopBookActivity::class.java, Intent().putExtra("ID", shopBook.id), shopBook.name)
        waitFor("the shop owner's controls") { shop.findViewById<View>(R.id.changeStatus).visibility == View.VISIBLE }
        shop.findViewById<View>(R.id.changeStatus).performClick()
        waitFor("the status change") { shopBook.sellStatus == 1 }
        val shopWanted = Book(id = 99, name = "کتاب درخواستی فروشگاه", userId = 3, cityId = 1, categoryId = 6, type = REQUESTED)
        server.data.books.add(shopWanted)
        val wantedPage = page(ShopBookActivity::class.java, Intent().putExtra("ID", shopWanted.id), shopWanted.name)
        waitFor("the shop's delete button") { wantedPage.findViewById<View>(R.id.deleteBook).visibility == View.VISIBLE }
        wantedPage.findViewById<View>(R.id.deleteBook).performClick()
        confirm()
        waitFor("the shop's deletion") { wantedPage.isFinishing && server.data.book(shopWanted.id) == null }
        assertEquals(Activity.RESULT_OK, shadowOf(wantedPage).resultCode)
    }

    @Test
    fun tappingABooksPictureOpensItsGallery() {
        val b = server.data.book(2)!!
        // The slider fragment's view is the ViewPager itself, and its first child is the first
        // picture.
        val slider = page(BookActivity::class.java, Intent().putExtra("ID", b.id), b.name).supportFragmentManager.findFragmentById(R.id.slider)!!.requireView() as ViewPager
        slider.getChildAt(0).performClick()
        // The gallery is launched with the intent the tap started and receives both covers in its
        // galleries extra.
        val gallery = launch(ProductGalleryActivity::class.java, waitForStart(ProductGalleryActivity::class.java))
        assertEquals(listOf(b.frontCover, b.backCover), gallery.intent.getParcelableArrayListExtra<Image>("galleries")!!.map { it.picLink.removePrefix(server.baseUrl) })
        assertEquals(listOf("۱", "۲"), listOf(R.id.txt_Counter_StoreActivity, R.id.txt_Count_StoreActivity).map { gallery.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun shopBookShowsTheShopAndItsLinks() {
        val b = server.data.books.first { it.userId == 3 && it.type == 0 }
        val shop = server.data.user(3)!!
        // The page is opened by an sBook link. The shop's fields come from user 3 on the server,
        // and the location from the book's city.
        val page = page(ShopBookActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/sBook/${b.id}")), b.name)
        assertEquals(shop.displayName, page.findViewById<TextView>(R.id.shop_name).text.toString().trim())
        assertTrue(page.findViewById<TextView>(R.id.business_period_time).text.endsWith(shop.businessPeriodTime))
        assertEquals(shop.shortDescription, page.findViewById<TextView>(R.id.short_description).text.toString())
        assertEquals(shop.paymentMethodAndShipping, page.findViewById<TextView>(R.id.payment_method_and_shipping).text.toString())
        assertEquals(server.data.city(b.cityId)!!.name, page.findViewById<TextView>(R.id.locationTXT).text.toString())

        page.findViewById<View>(R.id.shopBox).performClick()
        // shopBox opens a list filtered by user_id=3. moreBookBTN opens UserBookListActivity with
        // a title that contains the shop's name.
        assertEquals("user_id=3", nextStarted()!!.getStringExtra("FILTERS"))
        page.findViewById<View>(R.id.moreBookBTN).performClick()
        val books = nextStarted()!!
        assertEquals(UserBookListActivity::class.java.name, books.component!!.className)
        assertTrue(books.getStringExtra("TITLE")!!.contains(shop.displayName))

        // No one is signed in during this test, so confirming contact leads to
        // AuthenticationActivity.
        page.findViewById<View>(R.id.contactBTN).performClick()
        confirm()
        assertEquals(AuthenticationActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun userBooksArePagedOpenTheirPageAndReloadOnReturn() {
        // Nine more books for user 3 make that user's books fill more than the first page of 10.
        repeat(9) { server.data.books.add(Book(id = 100 + it, name = "کتاب فروشگاه ${it + 1}", userId = 3, cityId = 1, categoryId = 6)) }
        val mine = server.data.books.filter { it.userId == 3 && it.type == 0 && it.verify == 1 }
        val list = launch(UserBookListActivity::class.java, Intent().putExtra("TITLE", "کتاب‌ها").putExtra("FILTERS", "user_id=3"))
        assertEquals("کتاب‌ها", list.findViewById<TextView>(R.id.titleHeader).text.toString())
        val view = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the first page") { rows(view).size == 10 }
        // Laying the list out 300 pixels high leaves its end off screen, so the scroll reaches it
        // and asks for the next page.
        rows(view, 300)
        view.scrollBy(0, 100000)
        waitFor("the second page") { rows(view).size == mine.size }

        view.getChildAt(0).performClick()
        val open = nextStarted()!!
        assertEquals(ShopBookActivity::class.java.name, open.component!!.className)
        // A RESULT_OK from the opened book makes the list fetch page 1 again, so the server logs
        // that request twice.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null)
        waitFor("the reload") { server.requests.count { it.startsWith("GET api/shops/books?user_id=3&page=1") } == 2 }
    }

    @Test
    fun favoritesShowTheBookmarksOrNotFound() {
        val empty = launch(FavoriteListActivity::class.java)
        // With no bookmarks, the list shows not_found.
        waitFor("the empty list") { empty.findViewById<View>(R.id.not_found).visibility == View.VISIBLE }

        val b = server.data.book(1)!!
        page(BookActivity::class.java, Intent().putExtra("ID", b.id), b.name).findViewById<View>(R.id.favoriteBTN).performClick()
        waitFor("the bookmark") { dao.countBookmark(b.id) == 1 }
        val shopBook = server.data.books.first { it.userId == 3 && it.type == 0 }
        page(ShopBookActivity::class.java, Intent().putExtra("ID", shopBook.id), shopBook.name).findViewById<View>(R.id.favoriteBTN).performClick()
        waitFor("the shop book's bookmark") { dao.countBookmark(shopBook.id) == 1 }
        val favorites = launch(FavoriteListActivity::class.java)
        val list = favorites.findViewById<RecyclerView>(R.id.recyclerView)
        // Books bookmarked from both page types appear, compared as a set.
        waitFor("the bookmarked books") { rows(list).toSet() == setOf(b.name, shopBook.name) }
        assertEquals(View.GONE, favorites.findViewById<View>(R.id.not_found).visibility)
        // The shop book's row opens ShopBookActivity with that book's id.
        list.getChildAt(rows(list).indexOf(shopBook.name)).performClick()
        assertEquals(shopBook.id, waitForStart(ShopBookActivity::class.java).getIntExtra("ID", 0))
    }

    @Test
    fun shopsOpenTheirBooksAndContactOpensTheChat() {
        // Ten more shop users are added. The list must show every shop's displayName, sorted by
        // id.
        repeat(10) { server.data.users.add(User(id = 300 + it, name = "فروشگاه ${it + 1}", roleId = SHOP_ROLE)) }
        val page = launch(ShopsListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        val shops = server.data.users.filter { it.roleId == SHOP_ROLE }.sortedBy { it.id }
        fun names(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 1000, 100000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.shopName).text.toString() }
        }
        waitFor("the shops") { names() == shops.map { it.displayName } }
        list.getChildAt(0).performClick()
        // Tapping a shop opens its books, filtered by that shop's user_id.
        assertEquals("user_id=${shops[0].id}", nextStarted()!!.getStringExtra("FILTERS"))
        page.findViewById<View>(R.id.contactBTN).performClick()
        // Contact opens the help-desk link as a view intent.
        assertEquals("https://telegram.me/example_helpdesk", nextStarted()!!.dataString)
    }
}
