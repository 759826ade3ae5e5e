/*
 * Drives the add-book screen through a real UI with a fake server behind it. The screen is a
 * three-step StepperLayout of StepFragments, and the helpers find the one step that is added,
 * press the single Next or Complete button, and read the validator's last error. Each helper
 * drains the main looper first so that fragment changes and click handlers have run before the
 * test looks. The tests cover the new-book path from the floating button through to search and the
 * book page. They also cover editing an existing book, keeping edits after the screen is
 * recreated, and backing out, which clears the stored search and sort.
 */
package com.landetix.app.cansell

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.AddSteps.AddActivity
import com.landetix.app.cansell.Activities.AddSteps.StepFragment
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.CategoryActivity
import com.landetix.app.cansell.Activities.SearchActivity
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.stepstone.stepper.StepperLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Adding and editing a book step by step. */
class AddBookTest : AppTest() {
    /**
     * Every call looks the layout up again, so it also works after the activity has been
     * recreated.
     */
    private fun stepper(add: AddActivity) = add.findViewById<StepperLayout>(R.id.stepperLayout)

    /** The view of the step showing now. */
    private fun step(add: AddActivity): View {
        // Pending fragment transactions must commit before the fragment list is read, or the old
        // step would still be the added one.
        shadowOf(Looper.getMainLooper()).idle()
        // single throws if no StepFragment or more than one is added, so a broken step change
        // fails here instead of reading the wrong fields.
        return add.supportFragmentManager.fragments.filterIsInstance<StepFragment>().single { it.isAdded }.requireView()
    }

    /**
     * Collects buttons depth-first through nested ViewGroups, because the stepper's navigation
     * buttons sit inside its own layout and not at the top level.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Presses the stepper's next (or, on the last step, complete) button. */
    private fun next(add: AddActivity) {
        // Matches either label because the last step turns Next into Complete; single fails if
        // neither or both are present.
        buttons(stepper(add)).single { it.text == "بعدی" || it.text == "ثبت" }.performClick()
        // Validation, the step change or submitting the book run as posted work, so the looper is
        // drained before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads only the newest entry, so each check assumes that the press just before it added
     * exactly the error being tested.
     */
    private fun lastError() = AppHelpers.validator.errors.last()

    private fun text(add: AddActivity, id: Int) = step(add).findViewById<TextView>(id).text.toString()

    private fun type(add: AddActivity, id: Int, text: String) = step(add).findViewById<EditText>(id).setText(text)

    /**
     * With nothing typed, the first press must fail on the book name and leave the stepper at step
     * 0; each later press either shows the next missing field's error or moves on.
     */
    @Test
    fun signedInUserAddsABookStepByStepAndSearchFindsIt() {
        val main = home()
        signIn(1)
        main.findViewById<View>(R.id.FloatActionButton).performClick()
        val add = launch(AddActivity::class.java, started(AddActivity::class.java))
        next(add)
        assertEquals("نام کتاب را وارد کنید", lastError())
        assertEquals(0, stepper(add).currentStepPosition)
        type(add, R.id.bookName, "آمار و احتمال مهندسی")
        type(add, R.id.author, "حمید رضایی")
        type(add, R.id.publisher, "نشر پرستو")
        next(add)
        assertEquals("موضوع کتاب را انتخاب کنید", lastError())
        step(add).findViewById<View>(R.id.categoryTXT).performClick()
        // The category is chosen in CategoryActivity for a result, so the test answers with id 6
        // and a name instead of opening that screen.
        val pick = shadowOf(add).nextStartedActivityForResult
        assertEquals(CategoryActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("ITEM_ID", 6).putExtra("ITEM_NAME", "فنی و مهندسی"))
        assertEquals("فنی و مهندسی", text(add, R.id.categoryTXT))
        next(add)

        // Each price field is picked by its hint and not by its id, so the value typed matches the
        // label the user sees: 120000 goes to the sale-price field and 150000 to the cover-price
        // field.
        assertEquals(1, stepper(add).currentStepPosition)
        // typed as the fields' labels ask, so the page must show them as the same prices
        listOf("قیمت فروش (تومان)" to "۱۲۰۰۰۰", "قیمت روی جلد (تومان)" to "۱۵۰۰۰۰").forEach { (label, price) ->
            listOf(R.id.price, R.id.offPrice).map { step(add).findViewById<EditText>(it) }.single { it.hint == label }.setText(price)
        }
        // A press with no appearance chosen must fail; choosing spinner position 2 then lets the
        // step pass and stores appearanceId 2.
        next(add)
        assertEquals("وضعیت ظاهری کتاب را انتخاب کنید", lastError())
        step(add).findViewById<Spinner>(R.id.appearance).setSelection(2)
        next(add)

        assertEquals(2, stepper(add).currentStepPosition)
        type(add, R.id.description, "بدون خط و نشان")
        next(add)
        // The activity finishes with RESULT_OK only after the server accepts the book.
        waitFor("the book sent") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val book = server.data.books.single { it.name == "آمار و احتمال مهندسی" }
        // The Persian digits typed into the sale-price field arrive as the number 120000L in the
        // book's price, with the signed-in user 1 as owner.
        assertEquals(listOf<Any>(1, "حمید رضایی", "نشر پرستو", 6, 120000L, 2, "بدون خط و نشان"),
            listOf(book.userId, book.author, book.publisher, book.categoryId, book.price, book.appearanceId, book.description))

        val search = launch(SearchActivity::class.java, Intent().putExtra("Query", "آمار و احتمال"))
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the new book found") {
            // Robolectric does not lay out a RecyclerView by itself, so it is measured and laid
            // out on every poll until exactly one row shows the new name.
            list.measure(0, 0); list.layout(0, 0, 1000, 5000)
            list.childCount == 1 && list.getChildAt(0).findViewById<TextView>(R.id.bookName).text == book.name
        }
        list.getChildAt(0).performClick()
        val page = launch(BookActivity::class.java, started(BookActivity::class.java))
        waitFor("the new book's page") { page.findViewById<TextView>(R.id.bookName).text == book.name }
        // On the page the offPrice view's toast names the sale price and the price view's toast
        // names the cover price, both grouped as 120,000 and 150,000 in Persian digits.
        listOf(R.id.offPrice to "قیمت فروش : ۱۲۰,۰۰۰ تومان", R.id.price to "قیمت روی جلد : ۱۵۰,۰۰۰ تومان").forEach { (id, told) ->
            page.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(told, ShadowToast.getTextOfLatestToast())
        }
    }

    /**
     * Book 9 is opened from its page's header icon while its owner is signed in, so the editor
     * starts filled from the server's copy.
     */
    @Test
    fun editingShowsTheBooksValuesAndItsPageShowsTheChanges() {
        home()
        signIn(1)
        val book = server.data.book(9)!!
        val page = launch(BookActivity::class.java, Intent().putExtra("ID", 9))
        waitFor("the book") { page.findViewById<TextView>(R.id.bookName).text == book.name }
        page.findViewById<View>(R.id.headerIcon).performClick()
        val add = launch(AddActivity::class.java, started(AddActivity::class.java))
        // The category field shows the category's name, not its id.
        assertEquals(listOf(book.name, book.author, book.publisher, "دبیرستان"),
            listOf(R.id.bookName, R.id.author, R.id.publisher, R.id.categoryTXT).map { text(add, it) })
        type(add, R.id.bookName, "فیزیک دهم ویراست نو")
        next(add)
        // Step two starts filled with the stored price and the appearance name the spinner maps
        // from the book.
        assertEquals("30000", text(add, R.id.price))
        assertEquals("کارکرده", step(add).findViewById<Spinner>(R.id.appearance).selectedItem)
        type(add, R.id.price, "25000")
        next(add)
        // Trimmed because the description field may add surrounding whitespace to the stored text.
        assertEquals(book.description, text(add, R.id.description).trim())
        next(add)
        waitFor("the edit sent") { add.isFinishing }
        // These checks read the same book object that was fetched before the edit, so they pass
        // only because the fake server updates that object in place; categoryId stays 10 because
        // it was never changed.
        assertEquals(listOf<Any>("فیزیک دهم ویراست نو", 25000L, 10), listOf(book.name, book.price, book.categoryId))

        val again = launch(BookActivity::class.java, Intent().putExtra("ID", 9))
        waitFor("the changed page") { again.findViewById<TextView>(R.id.bookName).text == "فیزیک دهم ویراست نو" }
        // The new price 25000 comes back from the server and shows as 25,000 in Persian digits.
        assertEquals("۲۵,۰۰۰ تومان", again.findViewById<TextView>(R.id.offPrice).text.toString())
    }

    @Test
    fun editsSurviveTheScreensRecreation() {
        // Builds a new intent each time, so the recreated activity gets a book named by its
        // original title and only the saved state can carry the edit.
        fun book() = Intent().putExtra("BOOK", Item().apply { itemName = "جبر"; author = "مولف"; categoryId = 6 })
        val first = Robolectric.buildActivity(AddActivity::class.java, book()).setup()
        type(first.get(), R.id.bookName, "هندسه")
        next(first.get())
        // Saved after the first step has passed, so the typed name is already part of the screen's
        // state.
        val saved = Bundle().also { first.saveInstanceState(it) }
        // recreated after its process was gone: the intent is read anew, the edits come from the saved state
        val again = Robolectric.buildActivity(AddActivity::class.java, book()).setup(saved)
        // The recreated screen must hold the edited name from the bundle and not the intent's
        // original.
        assertEquals("هندسه", again.get().getItem()!!.itemName)
    }

    @Test
    fun backLeavesFromTheFirstStepAndLeavingClearsSearchAndSort() {
        // The search query and sort order are set first so that the test can show the screen
        // clears them when it is destroyed.
        SessionManager().setSearchQuery("ریاضی")
        SessionManager().setSortOrder("price")
        val book = Item().apply { itemName = "جبر"; author = "مولف"; categoryId = 6 }
        // A book whose first step is already valid, so a single press moves to step 1.
        val controller = Robolectric.buildActivity(AddActivity::class.java, Intent().putExtra("BOOK", book)).setup()
        val add = controller.get()
        next(add)
        assertEquals(1, stepper(add).currentStepPosition)
        // On any step after the first, back returns one step and keeps the screen open; only on
        // step 0 does it finish the activity.
        add.onBackPressed()
        assertEquals(0, stepper(add).currentStepPosition)
        assertFalse(add.isFinishing)
        add.onBackPressed()
        assertTrue(add.isFinishing)
        // The clearing happens in the activity's teardown, so the lifecycle is driven through to
        // destroy before the preferences are read.
        controller.pause().stop().destroy()
        // Both keys must hold empty strings, not be missing, since a missing key would return the
        // null default.
        assertEquals(listOf("", ""), listOf("SEARCH_QUERY", "SORT_ORDER").map { SessionManager().preferences().getString(it, null) })
    }
}
