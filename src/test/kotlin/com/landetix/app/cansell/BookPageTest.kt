/*
 * Tests the book page against the fake server together with the screens it opens: the seller's
 * books, search by tag, the shop, the picture gallery and a map that only shows the seller. Most
 * tests call home() first so that reference data such as categories and cities is stored, then
 * open a page with page(), which waits until the server's book name is shown. Clicks are checked
 * either through the intent they start or through the server's recorded data and requests. Signing
 * in changes what the page offers: contact and bookmark send a signed-out user to sign-in, the
 * owner gets sale-state and edit controls, and others see the seller's shop.
 */
package com.landetix.app.cansell

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.AddSteps.AddActivity
import com.landetix.app.cansell.Activities.AuthenticateFiles.AuthenticateActivity
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.BookStore.ShopActivity
import com.landetix.app.cansell.Activities.GallerySliderFiles.ProductGalleryActivity
import com.landetix.app.cansell.Activities.MapsActivity
import com.landetix.app.cansell.Activities.PersonActivity
import com.landetix.app.cansell.Activities.SearchActivity
import com.landetix.app.cansell.Helper.Database.AppDatabase
import com.landetix.app.cansell.Helper.Model.Image
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.dev.cansell.R
import com.landetix.dev.nitrolibrary.NitroUtils
import com.landetix.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The book page, the seller's books, the gallery and the read-only map. */
class BookPageTest : AppTest() {
    /**
     * The Robolectric application, used as context for the Room database and string resources.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The book page of [id] once the book is shown (the reference data must be stored: see home()). */
    private fun page(id: Int, intent: Intent = Intent().putExtra("ID", id)): BookActivity {
        // The book's data comes from the network, so the page counts as ready only once the shown
        // name matches the server's book.
        val page = launch(BookActivity::class.java, intent)
        waitFor("book $id") { page.findViewById<TextView>(R.id.bookName).text == server.data.book(id)!!.name }
        return page
    }

    /**
     * Every visible text under the window, which also covers the extra-information rows and the
     * boxes.
     */
    private fun texts(page: BookActivity) = visibleTexts(page.window.decorView)

    private fun sheet(page: BookActivity) = BottomSheetBehavior.from(page.findViewById<View>(R.id.bottomSheet))

    /**
     * Resource id of the drawable now set on the header icon, which tells the bookmarked and
     * unbookmarked icons apart.
     */
    private fun icon(page: BookActivity) = shadowOf(page.findViewById<android.widget.ImageView>(R.id.headerIcon).drawable).createdFromResId

    @Test
    fun bookPageShowsTheServersBookAndItsRelatedBooks() {
        home()
        // The offer price is changed on the server's copy before the page loads, so the page must
        // show 85,000 as the cover price and 70,000 as the sale price.
        val book = server.data.book(1)!!.apply { offPrice = 70000 }
        val page = page(1)
        val shown = texts(page)
        listOf(book.name, "۸۵,۰۰۰ تومان", "۷۰,۰۰۰ تومان", "دانشگاهی / فنی و مهندسی", "تهران", "دانشگاه البرز نو").forEach {
            assertTrue("$it in $shown", shown.contains(it))
        }
        listOf("نویسنده: ${book.author}", "وضعیت ظاهری: در حد نو", "ناشر: ${book.publisher}", "سال انتشار: ۱۳۹۶",
            "تاریخ آگهی: چند ماه قبل", "توضیحات: ${book.description}").forEach {
            assertTrue("$it in $shown", shown.contains(it))
        }
        // The slider fragment gets its pictures as a serializable list of Image in its arguments,
        // with the front cover first and the back cover second.
        val slides = page.supportFragmentManager.findFragmentById(R.id.slider)!!.requireArguments().getSerializable("ITEMS") as ArrayList<*>
        assertEquals(listOf(book.frontCover, book.backCover), slides.map { (it as Image).picLink })

        val related = page.findViewById<RecyclerView>(R.id.bookList)
        // Related books load separately, so the list is awaited before it is laid out and its one
        // row is clicked, which opens book 2.
        waitFor("the related books") { related.adapter?.itemCount == 1 }
        related.measure(0, 0); related.layout(0, 0, 1000, 1000)
        related.getChildAt(0).performClick()
        val next = started(BookActivity::class.java)
        assertEquals(2, next.getIntExtra("ID", 0))

        // A view intent with a book link and no ID extra must still load book 7, the id taken from
        // the link's path.
        page(7, Intent(Intent.ACTION_VIEW, Uri.parse("https://bookshop.example/book/7")))

        // No book 999 exists on the server, so the page shows its error box and the retry paths
        // are then checked.
        val unknown = launch(BookActivity::class.java, Intent().putExtra("ID", 999))
        waitFor("the error box") { unknown.findViewById<View>(R.id.errorBox).visibility == View.VISIBLE }
        unknown.findViewById<View>(R.id.tryAgain).performClick()
        waitFor("the snackbar") { unknown.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        unknown.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The test waits until the server has recorded two GET requests for book 999.
        waitFor("the second request") { server.requests.count { it == "GET api/books/999" } == 2 }
    }

    @Test
    fun contactSheetCallsWritesAndShowsTheSellerOnTheMap() {
        home()
        signIn(1)
        val page = page(14)
        // The contact sheet is filled from the seller's address, which loads after the page, so
        // the test waits for the request and for the loading view to hide.
        waitFor("the seller's address") { requested("api/users/address/1") && page.findViewById<View>(R.id.loadingAddress).visibility == View.GONE }
        page.findViewById<View>(R.id.contact).performClick()
        // Time is advanced by one second so the bottom sheet can finish moving to expanded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(page).state)
        val address = server.data.address(1)!!
        assertEquals(address.address, page.findViewById<TextView>(R.id.address).text.toString())
        // The mobile number is shown after NitroUtils.format, so the expected text is made the
        // same way.
        assertEquals(NitroUtils.format(address.mobile), page.findViewById<TextView>(R.id.mobile).text.toString())

        page.findViewById<View>(R.id.phoneHolder).performClick()
        assertEquals("tel:${address.phone}", nextStarted()!!.dataString)
        page.findViewById<View>(R.id.telegramHolder).performClick()
        assertEquals("https://telegram.me/maryam_k", nextStarted()!!.dataString)
        page.findViewById<View>(R.id.addressOnMapHolder).performClick()
        // The map is started for a result, the same way a location picker would be.
        val open = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(MapsActivity::class.java.name, open.component!!.className)
        // Location permission is granted before MapsActivity starts so the map screen can set up
        // fully.
        grantLocation()
        val maps = launch(MapsActivity::class.java, open)
        val map = mapOf(maps)
        // Exactly one marker at the seller's stored coordinates, and no map click listener, so the
        // user cannot move the location.
        assertEquals(listOf(LatLng(address.googleLat, address.googleLng)), map.markers.map { it.position })
        assertNull(map.mapClickListener)
        assertEquals(address.address, maps.findViewById<TextView>(R.id.choose_location).text.toString())
    }

    private fun row(page: BookActivity, title: String): View {
        val rows = page.findViewById<android.view.ViewGroup>(R.id.extraInformation)
        // Takes the first extra-information row whose text begins with the title and a colon; the
        // cast assumes every row is a TextView, and first throws if none matches.
        return (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text.startsWith("$title:") }
    }

    /**
     * Depth-first search for the first EditText, used to reach the report dialog's input without
     * knowing its id.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun signedOutContactGoesToSignInWhileBookmarkShareAndReportWork() {
        home()
        val page = page(3)
        // Signed out, both contact and the header icon, which is the bookmark, lead to
        // AuthenticateActivity instead of acting.
        page.findViewById<View>(R.id.contact).performClick()
        started(AuthenticateActivity::class.java)
        page.findViewById<View>(R.id.headerIcon).performClick()
        started(AuthenticateActivity::class.java)

        page.findViewById<View>(R.id.shareTMP).performClick()
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps a send intent in a chooser, and the shared text holds the book's link.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://bookshop.example/book/3"))

        // Reporting needs no sign-in; the server stores the book id with the comment.
        report(page, "آگهی تکراری", "گزارش شما ارسال شد")
        assertEquals(listOf(3, "آگهی تکراری"), server.data.reports[0].let { listOf(it.bookId, it.comment) })

        signIn(1)
        val dao = AppDatabase.getDatabase(app).getAppDao()
        // The bookmark is stored in the local Room database, so the test polls the DAO's count for
        // book 3.
        page(3).findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the bookmark") { dao.countBookmarks(3) == 1 }
        // A new page reads the stored bookmark and shows the bookmarked icon from the start;
        // pressing it again removes the row and switches the icon back.
        val again = page(3)
        assertEquals(R.drawable.ic_bookmarked, icon(again))
        again.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the bookmark removed") { dao.countBookmarks(3) == 0 }
        assertEquals(R.drawable.ic_no_bookmark, icon(again))
    }

    /** Reports the book shown on [page] with [comment]; the snackbar tells how it went. */
    private fun report(page: BookActivity, comment: String, told: String) {
        page.findViewById<View>(R.id.sendReportBTN).performClick()
        // The report form is the newest dialog, with its input found by editText because the
        // layout is not referenced by id.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText(comment)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The snackbar is looked up on every poll because it appears only after the server
        // answers.
        waitFor("the snackbar: $told") {
            page.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == told
        }
    }

    @Test
    fun emptyReportShowsTheServersRefusal() {
        home()
        // An empty comment is still sent; the snackbar shows the server's refusal and nothing is
        // stored.
        report(page(3), "", "متن گزارش را وارد کنید")
        assertTrue(server.data.reports.isEmpty())
    }

    @Test
    fun appPageHeaderHasTitleAndBackButDevPageKeepsItsActions() {
        home()
        val page = page(3)
        // isShown is true only when the view and all its parents are visible.
        fun shown(screen: android.app.Activity, vararg ids: Int) = ids.map { screen.findViewById<View>(it).isShown }
        assertEquals(page.getString(R.string.book_detail), page.findViewById<TextView>(R.id.headerTitle).text.toString())
        assertEquals(listOf(true, false, false, false), shown(page, R.id.headerIcon, R.id.favoriteBTN, R.id.shareBTN, R.id.editBookBTN))
        page.findViewById<View>(R.id.backBTN).performClick()
        assertTrue(page.isFinishing)

        // The DEV build's BookActivity is a different class with the same layout, and it keeps the
        // favorite and share buttons while hiding back and the header icon.
        val dev = launch(com.landetix.dev.cansell.Activities.BookActivity::class.java, Intent().putExtra("ID", 3))
        waitFor("the DEV page") { dev.findViewById<TextView>(R.id.bookName).text == server.data.book(3)!!.name }
        assertEquals(listOf(true, true, false, false), shown(dev, R.id.favoriteBTN, R.id.shareBTN, R.id.backBTN, R.id.headerIcon))
    }

    @Test
    fun hintsShowOnTheFirstVisitOnly() {
        // Home, a book page and search are visited twice; each hint dialog must appear once in
        // all, so the second visit shows none.
        repeat(2) {
            home()
            page(3)
            launch(SearchActivity::class.java, Intent().putExtra("Query", ""))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Dialogs without a title give the text "null", which never equals a hint title.
        val titles = ShadowDialog.getShownDialogs().map { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString() }
        listOf(R.string.add_book, R.string.add_to_bookmark_title, R.string.filter_book).forEach {
            assertEquals(1, titles.count { title -> title == app.getString(it) })
        }
    }

    @Test
    fun ownerTogglesTheSaleStateAndOpensTheEditor() {
        home()
        signIn(1)
        // User 1 owns book 1, so the page shows the sale box and the view count, 4.
        val page = page(1)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.saleBox).visibility)
        assertTrue(texts(page).contains("تعداد بازدید: ۴"))
        page.findViewById<View>(R.id.changeStates).performClick()
        // Each press flips sellStatus on the server, 0 to 1 and back; while sold, the contact text
        // says the book is sold.
        waitFor("the sold state") { page.findViewById<TextView>(R.id.book_sale_state).text == "وضعیت فعلی: فروخته شده است" }
        assertEquals(1, server.data.book(1)!!.sellStatus)
        assertEquals("این کتاب فروخته شده است!", page.findViewById<TextView>(R.id.contactTXT).text.toString())
        page.findViewById<View>(R.id.changeStates).performClick()
        waitFor("the unsold state") { server.data.book(1)!!.sellStatus == 0 }

        page.findViewById<View>(R.id.headerIcon).performClick()
        // For the owner the header icon opens the editor with the book as a parcel instead of
        // bookmarking it.
        assertEquals(1, started(AddActivity::class.java).getParcelableExtra<Item>("BOOK")!!.itemID)
    }

    @Test
    fun sellerShopAndTagsOpenTheirScreens() {
        home()
        // User 2 is not the owner, so the seller's shop link is shown.
        signIn(2)
        val page = page(1)
        page.findViewById<View>(R.id.shopContact).performClick()
        val seller = launch(PersonActivity::class.java, started(PersonActivity::class.java))
        assertEquals("کتاب\u200cهای مریم کاظمی", seller.findViewById<TextView>(R.id.headerTitle).text.toString())
        val books = seller.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The seller's list must hold exactly the server's books by user 1 that are type 0 and
        // verified.
        waitFor("the seller's books") { books.adapter!!.itemCount == server.data.books.count { it.userId == 1 && it.type == 0 && it.verify == 1 } }

        val book = server.data.book(1)!!
        row(page, "نویسنده").performClick()
        // Author and publisher rows open search on columns 2 and 3 with the row's value as the
        // query.
        started(SearchActivity::class.java).let { assertEquals(listOf(2, book.author), listOf(it.getIntExtra("column", 0), it.getStringExtra("Query"))) }
        row(page, "ناشر").performClick()
        started(SearchActivity::class.java).let { assertEquals(listOf(3, book.publisher), listOf(it.getIntExtra("column", 0), it.getStringExtra("Query"))) }
        page.findViewById<View>(R.id.locationBox).performClick()
        assertEquals(book.cityId, started(SearchActivity::class.java).getIntExtra("cityId", 0))
        page.findViewById<View>(R.id.universityBox).performClick()
        assertEquals(book.universityId, started(SearchActivity::class.java).getIntExtra("universityId", 0))
        page.findViewById<View>(R.id.categoryBox).performClick()
        assertEquals(book.categoryId, started(SearchActivity::class.java).getIntExtra("categoryId", 0))

        // For book 2 the location box opens shop 3 instead of a city search.
        page(2).findViewById<View>(R.id.locationBox).performClick()
        assertEquals(3, started(ShopActivity::class.java).getIntExtra("ID", 0))
    }

    @Test
    fun tappingABooksPictureOpensItsGallery() {
        home()
        val book = server.data.book(1)!!
        val slider = page(1).supportFragmentManager.findFragmentById(R.id.slider)!!.requireView() as ViewPager
        slider.getChildAt(0).performClick()
        // The gallery gets the book's pictures as a parcelable list in front-then-back order, with
        // the counter at 1 of 2.
        val gallery = launch(ProductGalleryActivity::class.java, waitForStart(ProductGalleryActivity::class.java))
        assertEquals(listOf(book.frontCover, book.backCover), gallery.intent.getParcelableArrayListExtra<Image>("galleries")!!.map { it.picLink })
        assertEquals(listOf("۱", "۲"), listOf(R.id.txt_Counter_StoreActivity, R.id.txt_Count_StoreActivity).map { gallery.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun galleryPagesItsPicturesWithACounter() {
        // Three pictures, so the total reads 3 and the counter starts at 1.
        val pictures = arrayListOf("a", "b", "c").map { Image().apply { picLink = "uploads/$it.jpg" } }
        val gallery = launch(ProductGalleryActivity::class.java, Intent().putParcelableArrayListExtra("galleries", ArrayList(pictures)))
        val counter = gallery.findViewById<TextView>(R.id.txt_Counter_StoreActivity)
        assertEquals("۳", gallery.findViewById<TextView>(R.id.txt_Count_StoreActivity).text.toString())
        assertEquals("۱", counter.text.toString())
        // Moving the pager to index 2 updates the counter to 3, since it shows the page index plus
        // one in Persian digits.
        gallery.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        assertEquals("۳", counter.text.toString())
    }
}
