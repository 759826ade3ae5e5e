/*
 * Robolectric tests for the DEV add-book flow. They cover the two choice steps, the barcode
 * scanner, step three's ISBN lookup and field checks, step four's appearance and upload, the
 * requested-book form for new and edited books, and the book-data import. Before each test, the
 * Architecture Components executor is made to run disk work on the calling thread, and after each
 * test it is reset. Picker screens are answered through answer, which also checks which activity
 * was asked for. Afterwards the tests read server.data records to check the fields that were sent.
 */
package com.landetix.dev.cansell

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.visibleTexts
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.dev.cansell.Activities.Adding.AddActivityStep1
import com.landetix.dev.cansell.Activities.Adding.AddActivityStep2
import com.landetix.dev.cansell.Activities.Adding.AddActivityStep3
import com.landetix.dev.cansell.Activities.Adding.AddActivityStep4
import com.landetix.dev.cansell.Activities.Adding.AddRequestBookActivity
import com.landetix.dev.cansell.Activities.Adding.BarcodeScanner
import com.landetix.dev.cansell.Activities.Adding.LoadBookDataActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectAppearanceActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCategoryActivity
import com.landetix.dev.cansell.Activities.BookActivity
import com.landetix.dev.cansell.Activities.EditAddressActivity
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AppearanceModel
import com.landetix.dev.cansell.models.BookDataModel
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.UserModel
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.REQUESTED
import stubs.server.SALE

/** Adding a book in the DEV tree. */
class DevAddBookTest : DevDataTest() {

    /** The device database's queries run at once, so a screen has its stored user when it is up. */
    @Before
    fun queriesAtOnce() {
        // Only disk work changes. Posting to the main thread and the main-thread check still go to
        // a default executor.
        val main = DefaultTaskExecutor()
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            // Runs the runnable on the calling thread, so a query issued while a screen starts has
            // finished before the test reads the screen.
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = main.postToMainThread(runnable)
            override fun isMainThread() = main.isMainThread
        })
    }

    @After
    fun forgetDatabase() {
        // Passing null makes ArchTaskExecutor fall back to its default executor, so later tests no
        // longer run queries inline.
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    /** Signs [userId] in on the server and on the device, with the address [addressId] when above 0. */
    private fun signIn(userId: Int, addressId: Int = 0) {
        // The server and the device get the same token. An address is stored only when addressId
        // is above 0, so signIn(2) leaves user 2 without one, and the requested-book test depends
        // on that.
        val token = "Bearer " + server.data.signIn(userId)
        AppSettings.setAuthToken(token)
        dao.saveUser(UserModel(id = userId, token = token, address = if (addressId > 0) AddressModel(id = addressId) else null))
    }

    /** The intent [activity] started for a result last, answered with [data]. */
    private fun answer(activity: Activity, type: Class<*>, data: Intent): Intent {
        // Uses up the next intent started for a result, so calls must match starts one for one.
        // The class name check catches a step that opened the wrong screen.
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(type.name, asked.component!!.className)
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
        return asked
    }

    private fun message(): String {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Dismissing the dialog means a later check of getLatestDialog().isShowing can only pass
        // on a new dialog. Unlike the helper in the other test file, this one fails if no dialog
        // exists.
        return dialog.findViewById<TextView>(android.R.id.message).text.toString().also { dialog.dismiss() }
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after each click runs any starts, dialogs or results that the click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun stepsOneAndTwoOpenTheirScreensAndTheScannedIsbnOpensStepThree() {
        val one = launch(AddActivityStep1::class.java)
        click(one, R.id.sellBook)
        assertEquals(AddActivityStep2::class.java.name, nextStarted()!!.component!!.className)
        click(one, R.id.buyBook)
        assertEquals(AddRequestBookActivity::class.java.name, nextStarted()!!.component!!.className)

        val two = launch(AddActivityStep2::class.java)
        click(two, R.id.manualBook)
        assertEquals(AddActivityStep3::class.java.name, nextStarted()!!.component!!.className)
        click(two, R.id.scanBook)
        // peek leaves the intent queued, so answer can still use it up and check it once the
        // scanner has been driven.
        val asked = shadowOf(two).peekNextStartedActivityForResult().intent
        val scanner = launch(BarcodeScanner::class.java, asked)
        type(scanner, R.id.isbnBook, "9786001234561")
        click(scanner, R.id.submitBTN)
        // The scanner's own result is handed back to step two, which then starts step three with
        // the ISBN and finishes itself.
        answer(two, BarcodeScanner::class.java, shadowOf(scanner).resultIntent)
        val three = waitForStart(AddActivityStep3::class.java)
        assertEquals("9786001234561", three.getStringExtra("ISBN"))
        assertTrue(two.isFinishing)
    }

    @Test
    fun closedStepsAreNotKept() {
        // The static getActivity holders must be null once their screens are destroyed.
        Robolectric.buildActivity(AddActivityStep1::class.java).setup().destroy()
        Robolectric.buildActivity(AddActivityStep2::class.java).setup().destroy()
        assertNull(AddActivityStep1.getActivity())
        assertNull(AddActivityStep2.getActivity())
    }

    /** Opens the category picker of [activity] and answers it with the picker's own choice. */
    private fun pickCategory(activity: Activity, top: Int, child: Int) {
        click(activity, R.id.categoryBTN)
        // The picker is launched with the exact intent the screen asked for, and its choice is
        // sent back as the result.
        val picker = launch(SelectCategoryActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent)
        answer(activity, SelectCategoryActivity::class.java, chooseCategory(picker, top, child))
    }

    @Test
    fun stepThreeFillsFromTheIsbnChecksItsFieldsAndHandsTheBookOn() {
        devStart()
        // A device row for this ISBN lets the lookup fill the form. 9780000000000 has no row and
        // leads to book_not_found, while 12345 fails isbn_validation.
        dao.insert(listOf(BookDataModel(isbn = "9786001234561", name = "باغ‌های نارنج", writer = "مهرداد کاویان",
            publisher = "نشر سپیدار", publicationYear = "1398", price = "450000")))
        val three = launch(AddActivityStep3::class.java)
        type(three, R.id.isbnBook, "12345")
        click(three, R.id.searchISBN)
        assertEquals(three.getString(R.string.isbn_validation), message())
        type(three, R.id.isbnBook, "9780000000000")
        click(three, R.id.searchISBN)
        // The not-found dialog is awaited rather than read at once, and the earlier dialog was
        // dismissed, so only this one can pass the wait.
        waitFor("not found") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(three.getString(R.string.book_not_found), message())

        type(three, R.id.isbnBook, "9786001234561")
        click(three, R.id.searchISBN)
        waitFor("the form") { three.findViewById<EditText>(R.id.bookName).text.toString() == "باغ‌های نارنج" }
        assertEquals("مهرداد کاویان", three.findViewById<EditText>(R.id.bookAuthor).text.toString())
        assertEquals("1398", three.findViewById<EditText>(R.id.bookPublicationDate).text.toString())
        click(three, R.id.submitBTN)
        // The category is checked before the publisher is.
        assertEquals(three.getString(R.string.insert_category), message())

        // Choice 2, 0 in the picker gives categoryId 11, shown by the asserts below. Choice 2, 1
        // gives 12.
        pickCategory(three, 2, 0)
        assertEquals("رمان ایرانی", three.findViewById<TextView>(R.id.categoryTXT).text.toString())
        type(three, R.id.bookPublisher, "")
        click(three, R.id.submitBTN)
        assertEquals(three.getString(R.string.insert_book_publisher), message())
        type(three, R.id.bookPublisher, "نشر سپیدار")
        click(three, R.id.submitBTN)
        val book = nextStarted()!!.also { assertEquals(AddActivityStep4::class.java.name, it.component!!.className) }
            .getParcelableExtra<BookModel>("ITEM")!!
        assertEquals(listOf("باغ‌های نارنج", "مهرداد کاویان", "9786001234561", "11"),
            listOf(book.name, book.author, book.isbn, book.categoryId.toString()))
        // The book is handed to step four unsaved, so its id is still 0.
        assertEquals(0, book.id)
    }

    @Test
    fun stepFourAsksForTheAppearanceAndSendsTheBook() {
        signIn(1, addressId = 2)
        // pages 320 and bookType come back later in the book page's details.
        val item = BookModel(name = "کتاب آزمایشی", author = "نویسنده", categoryId = 11, isbn = "9786001234561", pages = "320", bookType = "رقعی")
        val four = launch(AddActivityStep4::class.java, Intent().putExtra("ITEM", item))
        type(four, R.id.bookPrice, "25000")
        click(four, R.id.submitBTN)
        assertEquals(four.getString(R.string.insert_appearance), message())
        click(four, R.id.appearanceBTN)
        answer(four, SelectAppearanceActivity::class.java, Intent().putExtra("APPEARANCE", AppearanceModel(id = 2, name = "در حد نو")))
        assertEquals("در حد نو", four.findViewById<TextView>(R.id.appearanceTXT).text.toString())
        click(four, R.id.submitBTN)
        waitFor("the book on the server") { server.data.books.any { it.name == "کتاب آزمایشی" } }
        val saved = server.data.books.first { it.name == "کتاب آزمایشی" }
        // The book is sent as SALE by user 1 with category 11, appearance 2, price 25000 as a Long
        // and address 2, which comes from the stored user.
        assertEquals(listOf(SALE, 1, 11, 2, 25000L, 2), listOf(saved.type, saved.userId, saved.categoryId, saved.appearanceId, saved.price, saved.addressId))
        // The link request is made before the screen finishes.
        waitFor("the link and the end") { requested("api/books/${saved.id}/link") && four.isFinishing }
        val page = launch(BookActivity::class.java, Intent().putExtra("ID", saved.id))
        waitFor("the book's details") {
            // Numbers are shown in Persian digits, for example 320 pages as ۳۲۰.
            visibleTexts(page.findViewById(R.id.extraInformation)).containsAll(listOf("نوع کتاب: رقعی", "تعداد صفحات: ۳۲۰ صفحه", "شابک: ۹۷۸۶۰۰۱۲۳۴۵۶۱"))
        }
    }

    @Test
    fun requestedBookNeedsAnAddressFirstAndIsSentAsWanted() {
        devStart()
        signIn(2)
        val add = launch(AddRequestBookActivity::class.java)
        type(add, R.id.bookName, "کتاب درخواستی")
        type(add, R.id.bookAuthor, "نویسنده")
        pickCategory(add, 2, 1)
        click(add, R.id.appearanceBTN)
        val picker = launch(SelectAppearanceActivity::class.java, shadowOf(add).peekNextStartedActivityForResult().intent)
        val rows = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // The list shows four appearances. The third row (index 2) is the one named کارکرده, which
        // is sent as appearance 3.
        waitFor("the appearances") { rows.measure(0, 0); rows.layout(0, 0, 1000, 5000); rows.childCount == 4 }
        rows.getChildAt(2).performClick()
        answer(add, SelectAppearanceActivity::class.java, shadowOf(picker).resultIntent)
        assertEquals("کارکرده", add.findViewById<TextView>(R.id.appearanceTXT).text.toString())

        // User 2 has no stored address, so submitting first opens EditAddressActivity. Answering
        // with address 3 lets the send go on, and 3 ends up as the addressId.
        click(add, R.id.submitBTN)
        answer(add, EditAddressActivity::class.java, Intent().putExtra("ADDRESS", AddressModel(id = 3)))
        waitFor("the wanted book on the server") { server.data.books.any { it.name == "کتاب درخواستی" } }
        val saved = server.data.books.first { it.name == "کتاب درخواستی" }
        assertEquals(listOf(REQUESTED, 2, 12, 3, 3), listOf(saved.type, saved.userId, saved.categoryId, saved.appearanceId, saved.addressId))
        waitFor("the link") { requested("api/books/${saved.id}/link") }
    }

    @Test
    fun requestedBookPassedInIsEdited() {
        signIn(1, addressId = 1)
        val mine = server.data.books.first { it.userId == 1 }
        // Passing the book as the BOOK extra opens the form in edit mode. Its fields, category,
        // appearance and a save_changes button label are filled from that book.
        val book = BookModel(id = mine.id, requested = 1, name = mine.name, author = "نویسنده", purchasedPrice = 30000, categoryId = 11,
            categoryName = "رمان ایرانی", appearanceId = 1, appearanceName = "نو")
        val edit = launch(AddRequestBookActivity::class.java, Intent().putExtra("BOOK", book))
        assertEquals(mine.name, edit.findViewById<EditText>(R.id.bookName).text.toString())
        assertEquals(listOf("رمان ایرانی", "نو", edit.getString(R.string.save_changes)),
            listOf(R.id.categoryTXT, R.id.appearanceTXT, R.id.submitBTN_TXT).map { edit.findViewById<TextView>(it).text.toString() })
        type(edit, R.id.bookName, "نام تازه")
        click(edit, R.id.submitBTN)
        // mine is the server's own record object, so its name changes in place once the edit
        // arrives. The category stays 11.
        waitFor("the edit on the server") { mine.name == "نام تازه" && edit.isFinishing }
        assertEquals(11, mine.categoryId)
    }

    @Test
    fun bookDataIsImportedWithProgressThenStartUpGoesOn() {
        val load = launch(LoadBookDataActivity::class.java)
        // The import ends by starting MainActivity. By then five book-data rows are stored and the
        // progress bar is visible with a maximum of 2.
        waitForStart(MainActivity::class.java)
        assertEquals(5, dao.count())
        val progress = load.findViewById<ProgressBar>(R.id.progressBarDownload)
        assertEquals(listOf(View.VISIBLE, 2), listOf(progress.visibility, progress.max))
    }
}
