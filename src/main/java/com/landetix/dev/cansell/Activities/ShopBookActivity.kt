/*
 * Shows a single book listing and the controls around it. readIntent finds the book id from the
 * "ID" extra or a deep link. loadBook observes the book from BookViewModel and fills the header,
 * detail rows, image slider and sale status. checkUserBook then shows owner controls (edit, change
 * status, delete) or visitor controls (bookmark, related books). Most clicks go through onClick,
 * which dispatches by view id to navigation, dialogs or the view model. Bookmark state is kept in
 * the bookmarked LiveData: background coroutines read and write the local database and set it, and
 * an observer swaps the favorite icon.
 */
package com.landetix.dev.cansell.Activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.applicationFiles.AppConfig
import com.landetix.dev.cansell.applicationFiles.SliderFragment
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.Navigation
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.helpers.DialogHelper
import com.landetix.dev.cansell.helpers.Helper
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.FilterModel
import com.landetix.dev.cansell.models.SlideModel
import com.landetix.dev.cansell.viewModels.BookViewModel
import com.landetix.dev.utils.Utils

import kotlinx.android.synthetic.main.activity_shop_book.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShopBookActivity : UAppCompatActivity(), View.OnClickListener {

    //Static
    companion object {
        /**
         * Holds the latest ShopBookActivity created; it is set in onCreate and cleared when it is destroyed.
         */
        private var currentActivity: UAppCompatActivity? = null
        /**
         * Returns null before any instance has run onCreate and after the latest one is destroyed,
         * so callers have to handle null.
         */
        fun getActivity(): UAppCompatActivity? {
            return currentActivity
        }
    }

    // Forgets this screen once it is destroyed, unless a newer one has taken its place.
    override fun onDestroy() {
        super.onDestroy()
        if (currentActivity == this) currentActivity = null
    }

    //move Length of tabs
    private var typeWidth: Int = 0

    //Bookmarked status
    private val bookmarked: MutableLiveData<Boolean> = setLiveValue(MutableLiveData(), false)


    //required Data
    private var bookID = 14003
    /**
     * Replaced by the observed model inside loadBook. The click listeners this class attaches for
     * the book actions are registered in that same observer, so those handlers never see this
     * empty default.
     */
    private var bookModel: BookModel = BookModel()
    /**
     * Assigned in onCreate before readIntent, because readIntent calls loadBook, which uses it.
     * Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var bookViewModel: BookViewModel

    //Private method for checking user privilege
    private fun checkUserBook(userId: Int) {
        // Deciding ownership needs the stored user, so a logged-out viewer goes straight to the
        // visitor setup in the else branch.
        if (prefs().getIsLoggedIn()) {

            // The ownership decision runs when the observed user arrives, not right away. Until
            // then the buttons keep whatever visibility they already had.
            database().loadUser().observe(this, Observer { user ->
                if (user != null) {
                    if (userId == user.id) {
                        // An owner gets delete for a requested book (requested == 1) and the
                        // status toggle otherwise. Only one of the two is made visible here; the
                        // other keeps its earlier visibility.
                        if (bookModel.requested == 1)
                            deleteBook.visibility = View.VISIBLE
                        else {
                            changeStatus.visibility = View.VISIBLE
                        }

                        editBookBTN.visibility = View.VISIBLE
                        favoriteBTN.visibility = View.GONE
                        moreDetail.visibility= View.GONE

                        editBookBTN.isEnabled = true
                        favoriteBTN.isEnabled = false

                        // loadBook calls fillInformation before checkUserBook, so this view-count
                        // row is added after all the other detail rows and shows last.
                        setDetail(extraInformation, getString(R.string.viewer), Utils.toPersianDigits(bookModel.viewCount.toString()))

                    } else {

                        // Same visitor setup as the logged-out branch below: related books are
                        // fetched, owner controls are hidden and bookmark state is read.
                        getRelatedBooks(bookModel)

                        editBookBTN.visibility = View.GONE
                        changeStatus.visibility = View.GONE
                        deleteBook.visibility = View.GONE
                        favoriteBTN.visibility = View.VISIBLE
                        moreDetail.visibility= View.VISIBLE

                        editBookBTN.isEnabled = false
                        favoriteBTN.isEnabled = true

                        // The bookmark lookup uses bookID from the intent, not bookModel.id.
                        checkBookmark(bookID)
                    }
                }
            })

        } else {

            getRelatedBooks(bookModel)
            editBookBTN.visibility = View.GONE
            changeStatus.visibility = View.GONE
            deleteBook.visibility = View.GONE
            favoriteBTN.visibility = View.VISIBLE
            moreDetail.visibility= View.VISIBLE

            editBookBTN.isEnabled = false
            favoriteBTN.isEnabled = true

            checkBookmark(bookID)

        }
    }

    //OnClick Handler
    override fun onClick(v: View) {
        // Only views that were given this activity as their listener arrive here. Most are
        // registered in loadBook's observer; reportBOX is registered in onCreate.
        when (v.id) {
            R.id.moreBookBTN -> navigation().openUserBooks(bookModel.user)
            R.id.shopBox -> navigation().openShop(bookModel.user.id)
            R.id.changeStatus -> {
                // The request goes to the view model, and the local status is flipped right away
                // without waiting for a reply. changeBookStatus then redraws, so status 1 becomes
                // 0 and the contact button is enabled again.
                bookViewModel.toggleStatus(bookModel.id, changeStatusLoading)
                if (bookModel.status == 1) bookModel.status = 0 else bookModel.status = 1
                changeBookStatus()
            }
            R.id.deleteBook -> DialogHelper.showConfirmation(
                this.getString(R.string.delete_confirmation),
                this.getString(R.string.yes_txt), this.getString(R.string.no_txt),
                this,
                View.OnClickListener {
                    // The confirmation runs against UBase.currentActivity. If that is null, or
                    // removeBook returns null, nothing is observed and the screen stays open.
                    UBase.currentActivity?.let { activity ->
                        bookViewModel.removeBook(bookModel.id, deleteBookLoading)?.observe(
                            activity,
                            Observer {
                                // On removal the code flags a refresh, deletes the local copy on a
                                // background coroutine, returns RESULT_OK to the caller and
                                // finishes. finish() does not wait for the coroutine.
                                AppConfig.setNeedsRefresh(true)
                                GlobalScope.launch {
                                    applicationContext.database().deleteBookById(bookModel.id)

                                }
                                val intent = Intent()
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            })
                    }
                }
            )

            R.id.shareBTN -> shareBook(bookModel)
            R.id.editBookBTN -> navigation().openEditBook(bookModel)
            // Report uses bookID and not bookModel, so it works even before the book has loaded.
            R.id.reportBOX -> DialogHelper.showReport(
                bookID,
                this,
                this
            )
            R.id.favoriteBTN -> bookmarkBook(bookModel)
            R.id.writer -> {
                // Opens the search screen by class name. A FilterModel in the "ITEM" extra filters
                // by the writer text currently shown.
                val intent = Intent().setClassName(this, Navigation.SEARCH)
                val data = FilterModel(
                    writer.text.toString(),
                    "2", //Book writer code in Filter types
                    this.getString(R.string.book_writer)
                )
                startActivity(intent.putExtra("ITEM", data))
            }
            R.id.category -> navigation().openCategory(bookModel.category)
        }
    }

    //Start the activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is given to the builder, so the synthetic view references below depend on
        // build() having run first.
        val builder = UAppCompatActivity.ActivityBuilder(this)
        builder.setFlags()
        builder.setLayout(R.layout.activity_shop_book)
        builder.enableAnimations()
        builder.setEnterAnim(R.anim.x_slide_exit_in)
        builder.setExitAnim(R.anim.x_slide_exit_out)
        builder.build()
        // Set on every creation, so a newer instance replaces an older one. onDestroy clears the
        // field only while it still points to that instance.
        currentActivity = this

        drawerBTN.setOnClickListener {
            this.onBackPressed()
        }
        titleHeader.text = this.getString(R.string.book_view)
        // ViewModelProviders returns the same BookViewModel for this activity, and getRelatedBooks
        // looks up that same instance again.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel::class.java)
        //reading intent
        readIntent()

        // Registered here rather than in loadBook's observer because the report only needs bookID.
        reportBOX.setOnClickListener(this)


        typeFinal.setOnClickListener {
            // The two tabs slide by plus or minus typeWidth and switch which panel is visible:
            // this tab shows extraInformation, the other shows description2.
            Helper.animateTab(
                this,
                1 * typeWidth,
                true,
                typeFinal,
                typeMidterm,
                effect
            )
            description2.visibility = View.GONE
            extraInformation.visibility = View.VISIBLE
        }
        typeMidterm.setOnClickListener {
            Helper.animateTab(
                this,
                -1 * typeWidth,
                false,
                typeFinal,
                typeMidterm,
                effect
            )
            description2.visibility = View.VISIBLE
            extraInformation.visibility = View.GONE
        }

        // The tabs slide by the width of typeFinal, which is only known after layout, so it is
        // read in a posted runnable; until then typeWidth is 0 and a tab click moves nothing. The
        // same runnable sets the initial state with the extra information shown.
        typeFinal.post {
            typeWidth = typeFinal.width
            description2.visibility = View.GONE
            extraInformation.visibility = View.VISIBLE
        }

    }

    //Change status visibility
    private fun changeBookStatus() {
        // Status 1 disables the contact button and colors it with warning. Any other status
        // enables it with the accent color and attaches the contact handler. Called after each
        // load and after each status toggle.
        bookStatusTXT.text = this.getString(R.string.change_book_status)
        if (bookModel.status == 1) {
            contactTXT.text = "ناموجود!"
            contactBTN.isEnabled = false
            changeStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checked))
            contactBTN.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.warning
                )
            )
        } else {
            contactTXT.text = this.getString(R.string.contact_user)
            contactBTN.isEnabled = true
            changeStatusIcon.setImageDrawable(null)
            contactBTN.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccentTwo
                )
            )
            // The listener is attached only in this branch and replaced on each call. When status
            // is 1 an earlier listener may remain, but the button is disabled.
            contactBTN.setOnClickListener {
                bookModel.also {
                    DialogHelper.showContact(
                        bookModel.contact,
                        bookModel.user,
                        this,
                        this,
                        View.OnClickListener {
                            navigation().openLogin()
                        })
                }
            }
        }
    }

    //Read incoming intent (and additional data)
    private fun readIntent() {

        // The extra is read only when extras exist. A missing "ID" falls back to the same default
        // as the field.
        if (intent.extras != null)
            bookID = intent.getIntExtra("ID", 14003)

        val appLinkIntent = intent
        val appLinkData = appLinkIntent.data
        if (appLinkData != null) {
            val segments = appLinkData.pathSegments
            if (segments != null)
                // A deep link overrides any "ID" extra. The second path segment is the id, so a
                // path like /sBook/123 gives the segments "sBook" and "123", and bookID becomes
                // 123; a path without a numeric second segment leaves bookID as it was.
                bookID = segments.getOrNull(1)?.toIntOrNull() ?: bookID
        }

        // Starts the asynchronous fetch. The rest of the screen is filled only when loadBook's
        // observer receives the model.
        loadBook(bookID, loading)

        Helper.handleBookId(this, bookID)
    }

    //Fill information
    private fun fillInformation(book: BookModel) {

        //bussines hours
        Helper.setHtml(
            "<b>" + getString(R.string.shop_hours) + "</b>" + book.user.shopInfo?.workingHours,
            business_period_time
        )

        // fill shop name
        shop_name.text = book.user.firstName + " " + book.user.lastName

        // fill shop description
        short_description.text = book.user.shopInfo?.shortDescription

        //fill pament met and shipping cost
        payment_method_and_shipping.text = book.user.shopInfo?.paymentAndShipping

        //fill location
        locationTXT.text = book.city.name


        // Each optional field becomes one row only when it is non-null, and setDetail also drops
        // blank values. Rows appear in this order: year, editor, translator, language, pages,
        // weight, type, isbn.
        book.publicationYear?.let {
            setDetail(
                extraInformation,
                this@ShopBookActivity.getString(R.string.publisher_date),
                Utils.toPersianDigits(it.toString())
            )
        }
        book.editor?.let {
            setDetail(
                extraInformation,
                this@ShopBookActivity.getString(R.string.version),
                it
            )
        }
        book.translator?.let {
            setDetail(
                extraInformation, this@ShopBookActivity.getString(
                    R.string.translator
                ), it
            )
        }

        book.language?.let {
            setDetail(
                extraInformation, this@ShopBookActivity.getString(
                    R.string.book_lang
                ), it
            )
        }

        book.pages?.let {
            // pages is text. "320" gives a formatted row with the page suffix; "0" or a negative
            // value gives no row; non-numeric text such as "abc" throws NumberFormatException and
            // is skipped without a row.
            try {
                if (it.toInt() > 0)
                    setDetail(
                        extraInformation, this@ShopBookActivity.getString(R.string.book_page),
                        Utils.formatNumber(it) + this@ShopBookActivity.getString(R.string.page)
                    )
            } catch (e: NumberFormatException) {
            }
        }

        book.weight?.let {
            setDetail(
                extraInformation, this@ShopBookActivity.getString(R.string.book_weight),
                it
            )
        }

        book.bookType?.let {
            setDetail(
                extraInformation, this@ShopBookActivity.getString(R.string.book_type),
                it
            )
        }

        book.isbn?.let {
            setDetail(
                extraInformation, this@ShopBookActivity.getString(R.string.isbn),
                it
            )
        }

        // Both description areas start hidden and are shown again only if the description turns
        // out to have visible text.
        description2.visibility = View.GONE
        changingData.visibility = View.GONE

        book.description?.let {
            var result: Spanned

            var text = ""

            try {
                // Each line gets "<br>" so its line break survives HTML parsing. For example,
                // "a\nb" becomes "a<br>b<br>", and the trailing break is removed later by trim on
                // the parsed text.
                for (i: String in it.trim().split("\n")) {
                    text += (i + "<br>")
                }
            } catch (e: NullPointerException) {
            }

            // The overload that takes flags exists only from API 24 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else
                result = Html.fromHtml(text)

            // The empty check runs on the parsed plain text, so a description made only of tags or
            // whitespace counts as empty. The text passed on is plain, and its line breaks become
            // "<br>" again inside setDetail.
            if (!Helper.isEmpty(result.toString().trim())) {
                changingData.visibility = View.VISIBLE
                setDetail(
                    description2,
                    this@ShopBookActivity.getString(R.string.desc),
                    result.toString().trim()
                )

            } else {
                description2.visibility = View.GONE
                changingData.visibility = View.GONE
            }
        }
    }

    //Get related books
    private fun getRelatedBooks(book: BookModel) {
        // The animation starts before the fetch and stops in the observer once results arrive.
        loadingAnimationRelated.playAnimation()

        ViewModelProviders.of(this).get(BookViewModel::class.java)
            .fetchRelatedBooks(book.id, loadingRelated)
            ?.observe(this, Observer { result ->

                loadingAnimationRelated.cancelAnimation()

                // A horizontal grid with one row and reverseLayout set to true, so the related
                // books scroll sideways in a single line.
                val layoutManager = GridLayoutManager(
                    UBase.getContext(),
                    1, GridLayoutManager.HORIZONTAL, true
                )

                // Only the element type is unchecked. The runtime list itself must be an ArrayList
                // for the cast to succeed.
                @Suppress("UNCHECKED_CAST")
                val adapter = BookAdapter(
                    result.books as ArrayList<BookModel>, R.layout.row_book_mini,
                    false, null
                )

                bookRelated.adapter = adapter
                bookRelated.layoutManager = layoutManager
                bookRelated.isNestedScrollingEnabled = false
                adapter.notifyDataSetChanged()
            })
    }

    //load book and put data
    private fun loadBook(id: Int, view: View) {
        // If getBook returns null, no observer is attached and the screen is never filled. The
        // observer stores bookModel first because every helper it calls afterwards reads that
        // field.
        bookViewModel.getBook(id, view)?.observe(
            this@ShopBookActivity,
            Observer<BookModel> { bookModelData ->

                bookModel = bookModelData

                bookName.text = bookModelData.name
                category.text = bookModelData.category.name
                price.text = Utils.formatPrice(bookModelData.price, " تومان")
                publisher.text = bookModelData.publisher
                writer.text = bookModelData.author

                // These three fields open a dialog with their full text through onClickListener.
                // The other views route to onClick.
                this@ShopBookActivity.publisher.setOnClickListener(onClickListener)
                this@ShopBookActivity.bookName.setOnClickListener(onClickListener)
                this@ShopBookActivity.price.setOnClickListener(onClickListener)


                shopBox.setOnClickListener(this)
                this@ShopBookActivity.writer.setOnClickListener(this)
                this@ShopBookActivity.category.setOnClickListener(this)
                shareBTN.setOnClickListener(this)
                moreBookBTN.setOnClickListener(this)
                favoriteBTN.setOnClickListener(this)
                editBookBTN.setOnClickListener(this)
                changeStatus.setOnClickListener(this)
                deleteBook.setOnClickListener(this)

                // A price of 0 is shown as a fixed label instead of a formatted number.
                if (bookModelData.price == 0L)
                    price.text = "توافقی"

                // When both prices are equal, or no earlier price is set, there is nothing to strike
                // through, so it is hidden.
                if (bookModelData.purchasedPrice == bookModelData.price || bookModelData.purchasedPrice <= 0L)
                    purchasedPrice.visibility = View.GONE
                else {
                    // The price gets digit separators, is converted to Persian digits, and is then
                    // struck through.
                    purchasedPrice.text = Utils.toPersianDigits(Utils.separateDigits(bookModelData.purchasedPrice))
                    Utils.strikeThrough(purchasedPrice)
                }

                // The first gallery image becomes the model's main image. So bookmarkBook's
                // insertBookmark later receives a model whose image is that picture.
                val list = bookModelData.images
                if (list != null && list.isNotEmpty()) {
                    bookModelData.image = list[0]
                }

                // The icon follows bookmarked. Its value comes from checkBookmark, called inside
                // checkUserBook, and from bookmarkBook on each tap.
                bookmarked.observe(this@ShopBookActivity, Observer<Boolean> { mark ->
                    if (mark) {
                        favoriteBTN.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@ShopBookActivity, R.drawable.ic_bookmark
                            )
                        )
                    } else favoriteBTN.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@ShopBookActivity, R.drawable.ic_no_bookmark
                        )
                    )
                })

                //Load information
                fillInformation(bookModelData)

                //Load slider
                setSlider(bookModelData)

                //Check the owner of the book
                checkUserBook(bookModelData.user.id)

                //get the book local status
                changeBookStatus()
            })
    }

    //Bookmark the book
    private fun bookmarkBook(book: BookModel?) {
        // Works as a toggle: a count above 0 means already bookmarked, so the entry is deleted;
        // otherwise it is inserted. Database work runs on GlobalScope, and the state and message
        // change on the UI thread. An IllegalArgumentException is only logged, and bookmarked
        // keeps its old value.
        if (book != null) {
            GlobalScope.launch {
                try {
                    // For example, a count of 1 deletes the entry and sets bookmarked to false; a
                    // count of 0 inserts it and sets it to true.
                    if (applicationContext.database().countBookmark(book.id) > 0) {
                        UBase.getContext().database().deleteBookById(book.id)
                        runOnUiThread {
                            setLiveValue(bookmarked, false)
                            DialogHelper.showMessage(
                                getString(R.string.delete_fav), UBase.getContext(),
                                UBase.currentActivity!!, null, null
                            )
                        }
                    } else {
                        UBase.getContext().database().insertBookmark(book)
                        runOnUiThread {
                            setLiveValue(bookmarked, true)
                            DialogHelper.showMessage(
                                getString(R.string.add_fav), UBase.getContext(),
                                UBase.currentActivity!!, null, null
                            )
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    Helper.log(e.localizedMessage)
                    Helper.logStackTrace(e.stackTrace)
                }
            }
        }
    }

    //Check Bookmark
    private fun checkBookmark(bookId: Int) {
        // The count is read off the main thread. The result returns through runOnUiThread before
        // bookmarked is touched.
        GlobalScope.launch {
            val count = applicationContext.database().countBookmark(bookId)
            runOnUiThread {
                if (count > 0) {
                    setLiveValue(this@ShopBookActivity.bookmarked, true)
                } else {
                    setLiveValue(this@ShopBookActivity.bookmarked, false)
                }
            }
        }
    }

    //setImage to Slider
    private fun setSlider(book: BookModel) {
        val slider = ArrayList<SlideModel>()

        // The width comes from the holder's current height, so it relies on the holder already
        // being laid out. A height of 500 px gives a width of 400 px.
        sliderHolder.layoutParams.width = sliderHolder.height * 4 / 5
        sliderHolder.requestLayout()

        book.images?.let { imgs ->

            for (img in imgs) {
                val slide = SlideModel()
                // Each slide joins the image string and imageTag with '#'; for example, "a.jpg"
                // with tag 7 becomes "a.jpg#7".
                slide.image = img + '#' + book.imageTag.toString()
                slider.add(slide)
            }

        }

        // The single-image fallback applies only when images is null. An empty list produces no
        // slides at all.
        if (book.images == null) {
            val slide = SlideModel()
            slide.image = book.image.toString() + '#' + book.imageTag.toString()
            slider.add(slide)
        }

        // A new fragment is added to R.id.slider each time setSlider runs, once per book emission.
        val fragment = SliderFragment.newInstance(slider, true, true)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.slider, fragment)
        transaction.commit()
    }


    //** Handle on click listener and show dialogs in publisher, price and bookname fields */
    val onClickListener = View.OnClickListener { v ->
        val tv = v as TextView
        // The cast requires every view using this listener to be a TextView. A non-empty tag gives
        // the message "tag : text"; otherwise the message is the text alone.
        DialogHelper.showMessage(
            (if (tv.tag != null && !Helper.isEmpty(
                    tv.tag.toString()
                )
            ) "${tv.tag} : " else "") + tv.text.toString(),
            this, this, null, null
        )
    }

    //Add a labelled html line to the given layout
    private fun setDetail(parent: LinearLayout, label: String, content: String) {
        try {
            // A fresh row is inflated for each call. It has no parent, so the XML root's layout
            // params are not applied.
            val view = layoutInflater.inflate(R.layout.extra_info, null)
            val textView = view.findViewById<TextView>(R.id.content)
            // Blank content adds no row at all, which is how the callers drop empty fields.
            if (!Helper.isEmpty(content.trim())) {
                val sb = StringBuilder()
                sb.append("<span style='text-align:justify;'>")
                sb.append("<font color=\"#616161\"><strong>")
                sb.append(Utils.toPersianDigits(label))
                sb.append(": ")
                sb.append("</strong></font>")
                // Newlines in the content become "<br>". Digits in both the label and the content
                // are converted to Persian digits.
                sb.append(Utils.toPersianDigits(content.replace("\n", "<br>")))
                sb.append("</span>")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Older platforms have only the flagless overload.
                    textView.text = Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_COMPACT)
                } else {
                    textView.text = Html.fromHtml(sb.toString())
                }
                // Only a row whose label equals this fixed string opens a search, with
                // FilterModel(content, "3", ...). Every other row shows its text in a dialog.
                when (label) {
                    "ناشر" -> textView.setOnClickListener {
                        startActivity(
                            Intent().setClassName(this, Navigation.SEARCH).putExtra(
                                "ITEM",
                                FilterModel(content, "3", getString(R.string.book_publisher))
                            )
                        )
                    }
                    else -> textView.setOnClickListener(onClickListener)
                }
                parent.addView(textView)
            }
        } catch (e: IndexOutOfBoundsException) {
            if (AppConfig.isDebug())
                Helper.log(e.localizedMessage)
        } catch (e: NullPointerException) {
            if (AppConfig.isDebug())
                Helper.log(e.localizedMessage)
        }
    }


    //Large share method
    private fun shareBook(book: BookModel) {
        // The share link is this base with book.id appended. It uses the same /sBook/<id> path
        // shape that readIntent parses back out of a deep link.
        val share = "https://app.example/sBook/"

        val sb = StringBuilder()
        sb.append("\n")

        // A user with roleId 3 is shared with name plus payment and shipping text. Anyone else is
        // shared with the city.
        if (book.user.roleId == 3) {
            sb.append("کتابفروشی ")
            sb.append(book.user.firstName + " " + book.user.lastName)
            sb.append("\n")
            sb.append(book.user.shopInfo?.paymentAndShipping)
        } else {
            sb.append("شهر: ")
            sb.append(book.city.name)
        }

        sb.append("\n")

        // A requested book (requested == 1) shares a fixed request message instead of a price.
        if (book.requested == 1) {
            sb.append("« کتاب درخواستی کاربران »")
            sb.append("\n")
            sb.append("\n")
            sb.append("اگه این کتاب رو داری و لازمش نداری میتونی رو لینک پایین کلیک کنی و کتابت رو بفروشی")
        } else {
            sb.append("قیمت با تخفیف: ")
            if (book.purchasedPrice > book.price || book.purchasedPrice <= 0L)
                // The lower of price and purchasedPrice is shared. For example, price 50000 and
                // purchasedPrice 60000 share 50000; an unset purchasedPrice (0) shares price.
                sb.append(Utils.formatPrice(book.price, " تومان"))
            else
                sb.append(Utils.formatPrice(book.purchasedPrice, " تومان"))
        }

        sb.append("\n")
        sb.append("\n")
        // For example, id 123 ends the text with the base link followed by 123.
        sb.append("\uD83D\uDCD4 $share${book.id}")
        sb.append("\n")
        sb.append("\n")
        sb.append("@app_example")
        // If the name already contains the word that the else branch prepends, the name is used as
        // it is, so the word is not doubled in the subject.
        if (book.name.contains("کتاب"))
            Utils.shareText(
                this,
                book.name + " را در اپلیکیشن نمونه ببین",
                sb.toString()
            )
        else
            Utils.shareText(
                this,
                "کتاب " + book.name + " را در اپلیکیشن نمونه ببین", sb.toString()
            )
    }

}
