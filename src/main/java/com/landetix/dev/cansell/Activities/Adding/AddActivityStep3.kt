/*
 * Third step of a book-adding flow: it gathers book details into a BookModel, which the user can
 * type in, which can arrive whole as a BOOK extra, or which can be filled from a local database
 * lookup by ISBN. That ISBN comes from the ISBN field, a barcode scan or an ISBN extra. Text
 * fields write back into bookModel as they change, while setData pushes bookModel into the fields.
 * The category comes from a separate picker screen through startForResult. On submit, the required
 * fields are checked in order and the model is passed on under ITEM, while a static handle and a
 * layout listener manage the screen's lifetime and the submit button's visibility.
 */
package com.landetix.dev.cansell.Activities.Adding

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCategoryActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.helpers.DialogHelper
import com.landetix.dev.cansell.helpers.InputValidator
import com.landetix.dev.cansell.models.BookEntity
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.utils.Utils
import com.landetix.dev.utils.KeyboardUtils
import com.landetix.dev.nitrolibrary.Widgets.SquareImage
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

class AddActivityStep3 : UAppCompatActivity(), View.OnClickListener
{
    // Holds all form data and is replaced wholesale by the BOOK extra and by every database
    // lookup; the listeners read this property at call time, so they always write into the current
    // model.
    private var bookModel = BookModel()
    // Last reported keyboard state, so onKeyboardVisibilityChanged runs only when the state flips,
    // not on every layout pass.
    var isKeyboardShowing = false

    companion object {

            /**
             * Static handle on the most recently created instance, set in onCreate, so other
             * screens can close it through finishActivity without holding their own reference.
             */
            private var currentActivity: UAppCompatActivity? = null

            fun getActivity() : UAppCompatActivity?
            {
                return currentActivity
            }

            fun finishActivity()
            {
                // Does nothing when no instance is registered.
                getActivity()?.finish()
            }
        }

    // Forgets this screen once it is destroyed, unless a newer one has taken its place.
    override fun onDestroy()
    {
        super.onDestroy()
        if (currentActivity == this) currentActivity = null
    }

    override fun onClick(v: View)
    {
        when(v.id)
        {
            R.id.categoryBOX,
            R.id.categoryBTN ->
            {
                val intent = Intent(this, SelectCategoryActivity::class.java)
                // Start for result
                startForResult(intent) {

                    val data = it.data?.extras?.getParcelable<CategoryModel>("CATEGORY")
                    // The picker returns its choice as a CategoryModel under CATEGORY; if it
                    // closes without one, data is null and both categoryId and the label stay as
                    // they were.
                    if (data != null)
                    {
                        // Set book category
                        bookModel.categoryId = data.id
                        // set selected category text to box
                        findViewById<TextView>(R.id.categoryTXT).text = data.name
                    }
                }
            }
            R.id.drawerBTN -> // Calls onBackPressed
                        onBackPressed()

            R.id.secondBTN ->
            {
                // The scanner's result under ISBN goes straight to getBookDataFromDatabase,
                // without the 10 to 13 character check that searchBook applies.
                val intent = Intent(this, BarcodeScanner::class.java)
                // Start for result
                startForResult(intent) {
                    val isbn = it.data?.extras?.getString("ISBN")
                    getBookDataFromDatabase(isbn)
                }
            }
            R.id.searchISBN    -> searchBook()
            // The && chain stops at the first failing check, so only one missing item is reported
            // at a time, in the order name, category, author, publisher, year. Translator, editor,
            // type, pages and ISBN are not required.
            R.id.submitBTN     ->
            {
                // Check for empty data
                if (InputValidator.checkField(this, this,
                                findViewById<TextInputEditText>(R.id.bookName),
                                getString(R.string.insert_book_name))
                            && InputValidator.checkSelected(this, this,
                                bookModel.categoryId,
                                getString(R.string.insert_category))
                            && InputValidator.checkField(this, this,
                                findViewById<TextInputEditText>(R.id.bookAuthor),
                                getString(R.string.book_writer))
                            && InputValidator.checkField(this, this,
                                findViewById<TextInputEditText>(R.id.bookPublisher),
                                getString(R.string.insert_book_publisher))
                            && InputValidator.checkField(this, this,
                                findViewById<TextInputEditText>(R.id.bookPublicationDate),
                                getString(R.string.insert_publication_year)))
                {
                    // The whole bookModel is handed to the next step under ITEM.
                    val intent = Intent(this, AddActivityStep4::class.java)
                    intent.putExtra("ITEM", bookModel)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Sets up activity layout and transition animations
        UAppCompatActivity.ActivityBuilder(this).apply {
                setFlags()
                setLayout(R.layout.activity_add_three)
                enableAnimations()
                setEnterAnim(R.anim.x_slide_exit_in)
                setExitAnim(R.anim.x_slide_exit_out)
                build()
        }

        // Registered here so finishActivity and onDestroy can refer to this instance.
        currentActivity = this

        // Finish other activities
        AddActivityStep1.finishCurrentActivity()
        AddActivityStep2.finishCurrentActivity()

        // Barcode button
        findViewById<AppCompatImageView>(R.id.secondBTN).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_barcode))
        findViewById<ImageView>(R.id.secondBTN).visibility = View.VISIBLE

        // Handles ISBN keyboard search action
        findViewById<TextInputEditText>(R.id.isbnBook)
                .setOnEditorActionListener { _, actionId, _ ->
                    val handled = false
                    // handled stays false, so the editor action is reported as not consumed even
                    // after searchBook has run.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        searchBook()

                    handled
                }

        // TITLE Header text
        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.add_book)

        // TITLE Add text
        findViewById<TextView>(R.id.submitBTN_TXT).text = "مرحله بعد"

        // Searches book data from local database on activity start and isbn has been sent
        val isbn = intent?.extras?.getString("ISBN")
        // A lookup starts at once when the screen is opened with an ISBN extra.
        if (isbn != null)
            getBookDataFromDatabase(isbn)

        // Register click listeners to activity
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.secondBTN).setOnClickListener(this)
        findViewById<SquareImage>(R.id.searchISBN).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.submitBTN).setOnClickListener(this)
        findViewById<CardView>(R.id.categoryBOX).setOnClickListener(this)
        findViewById<CardView>(R.id.categoryBTN).setOnClickListener(this)

        // Edit text listeners, binding text data to bookModel
        findViewById<TextInputEditText>(R.id.isbnBook)               .afterTextChanged { bookModel.isbn = it }
        findViewById<TextInputEditText>(R.id.bookName)               .afterTextChanged { bookModel.name = it }
        findViewById<TextInputEditText>(R.id.bookAuthor)             .afterTextChanged { bookModel.author = it }
        findViewById<TextInputEditText>(R.id.bookTranslator)         .afterTextChanged { bookModel.translator = it }
        findViewById<TextInputEditText>(R.id.bookPublisher)          .afterTextChanged { bookModel.publisher = it }
        // Any text that is not a whole number stores 0: an empty field or "20a1" gives 0, while
        // "2001" gives 2001.
        findViewById<TextInputEditText>(R.id.bookPublicationDate)    .afterTextChanged { try { bookModel.publicationYear = it.toInt() }catch (e: NumberFormatException) { bookModel.publicationYear = 0 }}
        findViewById<TextInputEditText>(R.id.bookEditor)             .afterTextChanged { bookModel.editor = it }
        findViewById<TextInputEditText>(R.id.bookType)               .afterTextChanged { bookModel.bookType = it }
        findViewById<TextInputEditText>(R.id.bookPageNumber)         .afterTextChanged { bookModel.pages = it }

        // Load data of book
        intent?.extras?.getParcelable<BookModel>("BOOK").run {
            // A BOOK extra replaces the whole model and fills the form from it.
            if (this != null)
            {
                bookModel = this
                setData()
            }
        }


        // Hide submit button while the keyboard is open

        // ContentView is the root view of the layout of this activity/fragment
        val contentView = findViewById<View>(android.R.id.content)

        (contentView as? ViewGroup)?.getChildAt(0)?.viewTreeObserver?.addOnGlobalLayoutListener {

            val r = Rect()

            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.getWindowVisibleDisplayFrame(r)
            // The root view spans the whole window, so its height is compared against the bottom
            // edge of the visible frame.
            val screenHeight = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.rootView?.height!!

            // r.bottom is the position above soft keypad or device button.
            // if keypad keyPad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.bottom;

            // Example: a root height of 2000 and a visible bottom of 1200 give 800, above the 300
            // threshold, so the keyboard counts as open; a 100-pixel system bar alone stays below
            // it and counts as closed.
            if (keypadHeight > screenHeight * 0.15)
            { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                if (!isKeyboardShowing)
                {
                    isKeyboardShowing = true
                    onKeyboardVisibilityChanged(true)
                }
            }
            else
            { // Keyboard is closed
                if (isKeyboardShowing)
                {
                    isKeyboardShowing = false
                    onKeyboardVisibilityChanged(false)
                }
            }
        }
    }

    // Hides the keyboard in every case, then runs the lookup only when the field holds 10 to 13
    // characters inclusive; an empty field or, say, 9 or 14 characters shows the isbn_validation
    // message instead.
    private fun searchBook()
    {
        KeyboardUtils.hideKeyboard(this)
        val editText = findViewById<TextInputEditText>(R.id.isbnBook)
        when
        {
            !InputValidator.isEmpty(editText.text.toString()) ->
            {
                // The length is counted on the raw text, so hyphens or spaces count toward it.
                if (10 <= editText.text.toString().length && 13 >= editText.text.toString().length)
                {
                    getBookDataFromDatabase(editText.text.toString())
                }
                else
                {
                    val message = getString(R.string.isbn_validation)
                    DialogHelper.showMessage(message, this, this, null, null)
                }
            }

            else ->
            {
                val message = getString(R.string.isbn_validation)
                DialogHelper.showMessage(message, this, this, null, null)
            }
        }
    }


    // Inject books data
    private fun setData()
    {
        // Load book name
        findViewById<TextInputEditText>(R.id.bookName).setText(bookModel.name)

        // Load isbn
        val isbn = bookModel.isbn
        if (isbn != null)
            findViewById<TextInputEditText>(R.id.isbnBook)
                    .setText(isbn)

        // Load author
        val author = bookModel.author
        if (author != null)
            findViewById<TextInputEditText>(R.id.bookAuthor)
                    .setText(author)

        // Load book type
        val bookType = bookModel.bookType
        if (bookType != null)
            findViewById<TextInputEditText>(R.id.bookType)
                    .setText(bookType)

        // Load publisher
        val publisher = bookModel.publisher
        if (publisher != null)
            findViewById<TextInputEditText>(R.id.bookPublisher)
                    .setText(publisher)

        // Load publication date
        val pDate = bookModel.publicationYear
        // Skipped only when null; a stored 0 is shown as "0".
        if (pDate != null)
        {
            findViewById<TextInputEditText>(R.id.bookPublicationDate)
                    .setText(pDate.toString())
        }

        // Load translator
        val translator = bookModel.translator
        if (translator != null)
            findViewById<TextInputEditText>(R.id.bookTranslator)
                    .setText(translator)

        // Load editor
        val editor = bookModel.editor
        if (editor != null)
            findViewById<TextInputEditText>(R.id.bookEditor)
                    .setText(editor)

        // Load page number
        val pageNumber = bookModel.pages
        // The page number is shown in Persian digits rather than as raw text.
        if (pageNumber != null)
            findViewById<TextInputEditText>(R.id.bookPageNumber)
                    .setText(Utils.toPersianDigits(pageNumber))

        // Load the first two detail values
        val details = bookModel.details
        // Needs at least two entries; with fewer, firstDetail and secondDetail keep their current
        // values. Unlike the rest of setData, this writes into the model, not the form.
        if (details != null && details.size > 1)
        {
            bookModel.firstDetail = details[0]
            bookModel.secondDetail = details[1]
        }

        // A category id of 0 or below leaves the category label untouched.
        if (bookModel.category.id > 0)
        {
            // Load EDIT category
            val category = bookModel.category.name
            if (category != null)
                findViewById<TextView>(R.id.categoryTXT).text = category
        }
    }

    private fun onKeyboardVisibilityChanged(opened: Boolean)
    {
        // GONE, rather than INVISIBLE, also takes the button out of the layout while the keyboard
        // is up.
        if (opened)
            findViewById<ConstraintLayout>(R.id.submitBTN).visibility = View.GONE
        else
            findViewById<ConstraintLayout>(R.id.submitBTN).visibility = View.VISIBLE
    }

    private fun getBookDataFromDatabase(isbn: String?)
    {
        // Starts from an empty model holding only the given isbn; a successful lookup then
        // replaces it. A null isbn is stored but nothing is queried.
        bookModel = BookModel()
        bookModel.isbn = isbn
        if (isbn != null)
        {
            // The observer is tied to this activity's lifecycle and runs again whenever the source
            // delivers a new value, each time rebuilding bookModel and refilling the form.
            applicationContext.database().findBookByIsbn(isbn)?.observe(this, Observer<BookEntity> { entity ->
                    try {
                        // Take the two digits after a leading "13", else the first two
                        val isbn13 = entity.isbn
                        // Example: an isbn starting "1345" gives prefix "45", and one starting
                        // "9786" gives "97"; both pass through toEnglishDigits before being
                        // compared or stored.
                        if (isbn13 != null)
                            if (Utils.toEnglishDigits(isbn13.substring(0, 2)) == "13")
                                entity.prefix = Utils.toEnglishDigits(isbn13.substring(2, 4))
                            else
                                entity.prefix = Utils.toEnglishDigits(isbn13.substring(0, 2))

                        // Serialising the entity to JSON and reading it back copies every field
                        // whose JSON name matches a BookModel field; the rest keep BookModel's
                        // defaults.
                        bookModel = Gson().fromJson(Gson().toJson(entity), BookModel::class.java)
                        // The stored amount is scaled down by ten, so 25000 becomes 2500.
                        bookModel.amount = bookModel.amount / 10
                        // The id is reset to 0 and both detail fields are emptied, so only the
                        // catalogue data carries over into the new model.
                        bookModel.id = 0
                        bookModel.firstDetail = ""
                        bookModel.secondDetail = ""
                    } catch (e: NullPointerException) {
                        val message = getString(R.string.book_not_found)
                        DialogHelper.showMessage(message, this@AddActivityStep3, this@AddActivityStep3, null, null)
                    } catch (e: IllegalStateException) {
                        val message = getString(R.string.book_not_found)
                        DialogHelper.showMessage(message, this@AddActivityStep3, this@AddActivityStep3, null, null)
                    }
                    // Runs whether or not the lookup succeeded. After a failure, the model holds
                    // only the isbn, so the other fields keep their current text.
                    setData()
            })
        }
    }
}
