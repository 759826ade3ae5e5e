/*
 * Collects details of a requested book in a form and either creates it or edits it, when a
 * BookModel with a positive id arrives in the intent extras under "BOOK". Each text field writes
 * into the shared bookModel as the user types, while category and appearance come back from picker
 * screens launched for a result. On submit, the book needs a positive addressId. Without one, the
 * user first goes through EditAddressActivity, the returned address is saved with the user, and
 * submission resumes on the UI thread. After the view model responds, the book is linked to the
 * current user's token and this screen and the book screens are closed, while a layout listener
 * hides the submit button whenever the soft keyboard is open.
 */
package com.landetix.dev.cansell.Activities.Adding

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.dev.cansell.Activities.BookActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectAppearanceActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCategoryActivity
import com.landetix.dev.cansell.Activities.EditAddressActivity
import com.landetix.dev.cansell.Activities.ShopBookActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AppearanceModel
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.helpers.InputValidator
import com.landetix.app.cansell.CustomViews.PriceTextWatcher
import com.landetix.dev.cansell.viewModels.BookRequestViewModel
import com.landetix.dev.common.PriceFormatter
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import kotlinx.android.synthetic.main.activity_add_request_book.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddRequestBookActivity : UAppCompatActivity(), View.OnClickListener {
    /**
     * Holds the last reported keyboard state so onKeyboardVisibilityChanged runs only when the
     * state flips, not on every layout pass.
     */
    private var isKeyboardShowing = false
    /**
     * Shared form state: text listeners and pickers write into it and submitBook sends it. It is
     * replaced wholesale when an existing book is passed in.
     */
    private var bookModel = BookModel()
    /**
     * Filled by the observed user; it prefills the address editor and is saved back after an
     * address is chosen.
     */
    private var userModel = UserModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_add_request_book)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }

        // Closes the earlier add-flow steps so going back from here does not return to them.
        AddActivityStep1.finishCurrentActivity()
        AddActivityStep2.finishCurrentActivity()

        titleHeader.text = getString(R.string.add_book)
        submitBTN_TXT.text = "ثبت کتاب درخواستی"
        drawerBTN.setOnClickListener(this)
        submitBTN.setOnClickListener(this)
        categoryBOX.setOnClickListener(this)
        categoryBTN.setOnClickListener(this)
        appearanceBTN.setOnClickListener(this)
        appearanceBox.setOnClickListener(this)
        // Set on the fresh model before any passed-in book replaces bookModel, so an edited book
        // keeps whatever value it arrived with.
        bookModel.requested = 1
        bookName.afterTextChanged {
            bookModel.name = it
        }

        bookAuthor.afterTextChanged {
            bookModel.author = it
        }

        bookTranslator.afterTextChanged {
            bookModel.translator = it
        }

        bookPublisher.afterTextChanged {
            bookModel.publisher = it
        }

        // Empty or non-numeric text stores 0, which setData treats as no year when prefilling.
        bookPublicationDate.afterTextChanged {
            try {
                bookModel.publicationYear = it.toInt()
            } catch (ex: NumberFormatException) {
                bookModel.publicationYear = 0 // Not a number
            }
        }

        bookEditor.afterTextChanged {
            bookModel.editor = it
        }

        // The price is not copied into bookModel while typing; submitBook reads this field, strips
        // commas and parses it.
        bookPrice.addTextChangedListener(PriceTextWatcher(bookPrice))
        bookDesc.afterTextChanged {
            bookModel.description = it
        }
        // Only a user that has an address sets addressId; otherwise it stays as it was, and submit
        // then routes through the address editor.
        getRepository(this).loadUser()?.observe(this@AddRequestBookActivity, Observer { user ->
            user?.let { model ->
                userModel = model
                model.address?.let { address ->
                    bookModel.addressId = address.id
                }
            }
        })

        intent?.let { intent ->
            intent.extras?.let { bundle ->
                bundle.getParcelable<BookModel>("BOOK")?.let { book ->
                    bookModel = book
                    setData()
                }
            }
        }

        // The content root's visible window frame is compared with the full root height to measure
        // the space taken by the keyboard.
        val rootView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                view?.getWindowVisibleDisplayFrame(r)
                val view2 = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                val height: Int = view2?.let {
                    it.rootView?.height
                }!!
                // Example: a root height of 2000 and a visible bottom of 1100 give a diff of 900,
                // which is above 300 (15%), so the keyboard counts as open. A bottom of 1950 gives
                // 50, which counts as closed.
                val diff: Double = (height - r.bottom).toDouble()
                // The keyboard is treated as open when it covers more than 15% of the root view
                if (diff > height * 0.15) {
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true
                        onKeyboardVisibilityChanged(true)
                    }
                } else {
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false
                        onKeyboardVisibilityChanged(false)
                    }
                }
            }
        })
    }

    private fun setData() {
        // Only a book with a positive id is copied into the views. Null fields are skipped, and
        // price and year are shown only when positive, so the fields stay empty instead of showing
        // 0.
        if (bookModel.id > 0) {
            bookName.setText(bookModel.name)
            bookModel.author?.let {
                bookAuthor.setText(it)
            }
            val price: String = bookModel.priceText
            if (bookModel.price > 0) {
                bookPrice.setText(price)
            }
            bookModel.publisher?.let {
                bookPublisher.setText(it)
            }
            bookModel.publicationYear
                ?.let { pubYear ->
                if (pubYear > 0) {
                    bookPublicationDate.setText(pubYear.toString())
                }
            }
            bookModel.translator?.let {
                bookTranslator.setText(it)
            }
            bookModel.editor?.let {
                bookEditor.setText(it)
            }
            if (bookModel.category.id > 0) {
                bookModel.category.name?.let {
                    categoryTXT.text = it
                }
            }
            if (bookModel.appearance.id > 0) {
                bookModel.appearance.name?.let {
                    appearanceTXT.text = it
                }
            }
            // Only edits switch the button label; new requests keep the label set in onCreate.
            submitBTN_TXT.text = getString(R.string.save_changes)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.categoryBOX,
            R.id.categoryBTN -> {
                val intent = Intent(this, SelectCategoryActivity::class.java)
                // The category is updated only if the picker returns a CATEGORY parcelable.
                // Otherwise the previous choice stays.
                startForResult(intent) {
                    it.data?.extras?.let { bundle ->
                        bundle.getParcelable<CategoryModel>("CATEGORY")?.let { category ->
                            categoryTXT.text = category.name
                            bookModel.categoryId = category.id
                        }
                    }
                }
            }
            R.id.appearanceBTN,
            R.id.appearanceBox -> {
                val intent = Intent(this, SelectAppearanceActivity::class.java)
                // Works like the category picker, but reads an APPEARANCE parcelable into
                // appearanceId.
                startForResult(intent) {
                    it.data?.extras?.let { bundle ->
                        bundle.getParcelable<AppearanceModel>("APPEARANCE")?.let { model ->
                            appearanceTXT.text = model.name
                            bookModel.appearanceId = model.id
                        }
                    }
                }
            }
            R.id.drawerBTN -> {
                onBackPressed()
            }
            R.id.submitBTN -> {
                // A zero or negative address id sends the user to the address editor before
                // submission.
                if (bookModel.addressId > 0) {
                    submitBook()
                } else {
                    val intent = Intent(this, EditAddressActivity::class.java)
                            .putExtra("ADDRESS", userModel.address)
                            .putExtra("USER", userModel)
                            .putExtra("USER_ID", userModel.id)
                    startForResult(intent) {
                        // The user is saved off the main thread, then submitBook returns to the UI
                        // thread because it reads views and observes LiveData. If no address comes
                        // back, addressId becomes 0 and submitBook still runs.
                        GlobalScope.launch {
                            userModel.address = it.data?.extras?.getParcelable<AddressModel>("ADDRESS")

                            getRepository(applicationContext).saveUser(userModel)

                            val addressId = userModel.address?.let { address -> address.id } ?: 0
                            bookModel.addressId = addressId
                            runOnUiThread {
                                submitBook()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitBook() {
        try {
            // Commas are removed before parsing, so "1,250,000" becomes "1250000". Text that still
            // fails to parse falls back to 0 rather than blocking submission.
            bookModel.price = PriceFormatter.parse(bookPrice.text.toString().replace(",", ""))
        } catch (ex: NumberFormatException) {
            bookModel.price = PriceFormatter.parse("0")
        }
        // Checks run in a fixed order (name, category, author, appearance), and the first one that
        // returns false ends submitBook without sending anything.
        if (!InputValidator.checkField(this, this, bookName, getString(R.string.insert_book_name))) {
            return
        }
        if (!InputValidator.checkSelected(this, this, bookModel.categoryId, getString(R.string.insert_category))) {
            return
        }
        if (!InputValidator.checkField(this, this, bookAuthor, getString(R.string.insert_writer))) {
            return
        }
        if (!InputValidator.checkSelected(this, this, bookModel.appearanceId, getString(R.string.insert_appearance))) {
            return
        }

        // A positive id means update; otherwise create. The create path links saveResult.id
        // because the local model has no positive id.
        if (bookModel.id > 0) {
            val viewModel: BookRequestViewModel = ViewModelProviders.of(this).get(BookRequestViewModel::class.java)
            viewModel.updateBook(bookModel, loading)
                ?.observe(this, Observer {
                    // After the save, the user is reloaded to get its token. Then the book is
                    // linked, and BookActivity, ShopBookActivity and this screen are finished.
                    getRepository(applicationContext).loadUser()?.observe(this, Observer { user ->
                        bookLinker().linkBookToUser(bookModel.id, user.token)
                        BookActivity.getActivityInstance()?.finish()
                        ShopBookActivity.getActivity()?.finish()
                        finish()
                    })
                })
        } else {
            val viewModel: BookRequestViewModel = ViewModelProviders.of(this).get(BookRequestViewModel::class.java)
            viewModel.addBook(bookModel, loading)
                ?.observe(this, Observer { saveResult ->
                    getRepository(applicationContext).loadUser()?.observe(this, Observer { user ->
                        bookLinker().linkBookToUser(saveResult.id, user.token)
                        BookActivity.getActivityInstance()?.finish()
                        ShopBookActivity.getActivity()?.finish()
                        finish()
                    })
                })
        }
    }

    /**
     * GONE also removes the button from layout, which frees space above the keyboard while typing.
     */
    private fun onKeyboardVisibilityChanged(opened: Boolean) {
        submitBTN.apply {
            if (opened) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }
    }
}
