/*
 * Takes a book passed in as a parcel, lets the user set its appearance, price and description, and
 * posts it through BookRequestViewModel. All edits land in the one mutable bookModel: the
 * description listener, the appearance picker result and the user observer each write into it. The
 * price is only read from its field when the user submits. Submitting needs an address id, so
 * without one EditAddressActivity runs first and its result is saved to the user before the book
 * goes out. Once the server answer is observed, the book is linked to the user's token and both
 * step 3 and this screen finish.
 */
package com.landetix.dev.cansell.Activities.Adding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.landetix.app.cansell.CustomViews.PriceTextWatcher
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectAppearanceActivity
import com.landetix.dev.cansell.Activities.EditAddressActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.helpers.InputValidator
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.AppearanceModel
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.viewModels.BookRequestViewModel
import com.landetix.dev.common.PriceFormatter
import kotlinx.android.synthetic.main.activity_add_four.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Last step of adding a book for sale: the book from step 3 (ITEM) gets its appearance, price and
 * description and is sent to the server (added, or updated when it has an id), after an address.
 */
class AddActivityStep4 : UAppCompatActivity(), View.OnClickListener {
    /**
     * Starts empty and is replaced by the ITEM extra when there is one; submitBook sends whatever
     * this holds at that moment.
     */
    private var bookModel = BookModel()
    /**
     * Filled by the loadUser observer; it is what EditAddressActivity receives and what saveUser
     * stores once an address comes back.
     */
    private var userModel = UserModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityBuilder(this).setFlags().setLayout(R.layout.activity_add_four).enableAnimations()
            .setEnterAnim(R.anim.x_slide_exit_in).setExitAnim(R.anim.x_slide_exit_out).build()
        // With no ITEM extra the blank BookModel stays, so the id is 0 and submitting adds a new
        // book.
        intent?.extras?.getParcelable<BookModel>("ITEM")?.let { bookModel = it }
        titleHeader.text = getString(R.string.add_book)
        // An id above 0 means an appearance was already chosen; otherwise the label keeps its
        // layout text.
        if (bookModel.appearance.id > 0) appearanceTXT.text = bookModel.appearance.name
        // A price of 0 leaves the field empty instead of showing 0.
        if (bookModel.price > 0) bookPrice.setText(bookModel.priceText)
        bookDesc.setText(bookModel.description)
        bookPrice.addTextChangedListener(PriceTextWatcher(bookPrice))
        // The description is copied on every change, unlike the price, which is parsed only in
        // submitBook.
        bookDesc.afterTextChanged { bookModel.description = it }
        for (view in listOf(drawerBTN, submitBTN, appearanceBox, appearanceBTN)) view.setOnClickListener(this)
        // Every emission that carries an address overwrites addressId with the user's address id,
        // including an id the passed-in book already had.
        getRepository(this).loadUser().observe(this, Observer { user ->
            user?.let { userModel = it; it.address?.let { address -> bookModel.addressId = address.id } }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The result is used only when it carries an APPEARANCE extra, so backing out of the
            // picker keeps the earlier choice.
            R.id.appearanceBox, R.id.appearanceBTN -> startForResult(Intent(this, SelectAppearanceActivity::class.java)) {
                it.data?.extras?.getParcelable<AppearanceModel>("APPEARANCE")?.let { model ->
                    appearanceTXT.text = model.name
                    bookModel.appearanceId = model.id
                }
            }
            R.id.drawerBTN -> onBackPressed()
            // Without an address the user adds one first; the book is sent once it comes back.
            R.id.submitBTN -> if (bookModel.addressId > 0) submitBook() else startForResult(
                Intent(this, EditAddressActivity::class.java).putExtra("ADDRESS", userModel.address)
                    .putExtra("USER", userModel).putExtra("USER_ID", userModel.id)
            ) {
                // The user is saved inside a coroutine, off the main thread; submitBook touches
                // views, so it is posted back with runOnUiThread.
                GlobalScope.launch {
                    // A result without ADDRESS sets the user's address to null and is still saved.
                    userModel.address = it.data?.extras?.getParcelable<AddressModel>("ADDRESS")
                    getRepository(applicationContext).saveUser(userModel)
                    // For example, an address with id 12 gives addressId 12; a null address gives
                    // 0 and the book is still submitted.
                    bookModel.addressId = userModel.address?.id ?: 0
                    runOnUiThread { submitBook() }
                }
            }
        }
    }

    private fun submitBook() {
        // Thousands separators are stripped first, so "1,250,000" reaches the parser as "1250000";
        // text that throws NumberFormatException gives 0.
        bookModel.price = try {
            PriceFormatter.parse(bookPrice.text.toString().replace(",", ""))
        } catch (ex: NumberFormatException) {
            0
        }
        // The price is stored before this check, so a submit rejected for a missing appearance
        // still keeps the parsed price.
        if (!InputValidator.checkSelected(this, this, bookModel.appearanceId, getString(R.string.insert_appearance))) return
        val viewModel = ViewModelProviders.of(this).get(BookRequestViewModel::class.java)
        // A positive id means the book already exists, so it is updated; otherwise it is added.
        // The loading view goes along with the request.
        val saved = if (bookModel.id > 0) viewModel.updateBook(bookModel, loading) else viewModel.addBook(bookModel, loading)
        // The user is read again here for the token, and the saved book's id is linked to it
        // before any screen closes.
        saved.observe(this, Observer { book ->
            getRepository(applicationContext).loadUser().observe(this, Observer { user ->
                bookLinker().linkBookToUser(book.id, user?.token)
                // Step 3 is told to finish before this screen finishes.
                AddActivityStep3.finishActivity()
                finish()
            })
        })
    }
}
