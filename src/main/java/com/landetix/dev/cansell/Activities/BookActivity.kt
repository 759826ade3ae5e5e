/*
 * Shows one book from an id taken from the launching intent or from a link path, fetched through
 * BookViewModel and rendered once it arrives. loadBook's observer stores the Book in bookModel and
 * calls setDataView, which wires click handlers, builds the slider or a placeholder image, and
 * adds detail rows through fillInformation. checkUserBook then gives the owner edit, status and
 * delete controls, and gives any other viewer bookmark and related-book views. Most handlers read
 * bookModel, so they act on real data only after the first load replaces the empty Book. Bookmark
 * and delete work runs in background coroutines and posts results back on the UI thread.
 */
package com.landetix.dev.cansell.Activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.Adapters.BookAdapter
import com.landetix.dev.cansell.applicationFiles.AppConfig
import com.landetix.dev.cansell.applicationFiles.DrawableLoader
import com.landetix.dev.cansell.applicationFiles.SliderFragment
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.Navigation
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.helpers.DialogHelper
import com.landetix.dev.cansell.helpers.Helper
import com.landetix.dev.cansell.models.ApiResponse
import com.landetix.dev.cansell.models.Book
import com.landetix.dev.cansell.models.FilterModel
import com.landetix.dev.cansell.models.SlideModel
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.viewModels.BookViewModel
import com.landetix.dev.utils.Utils
import kotlinx.android.synthetic.main.activity_book.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as its own click listener: buttons registered with this are routed by view id in onClick,
 * while plain text fields use the separate onClickListener property.
 */
class BookActivity : UAppCompatActivity(), View.OnClickListener {
    /**
     * Width of the typeFinal tab, used as the slide distance for Helper.animateTab; it stays 0
     * until the post in onCreate runs after the first layout pass.
     */
    private var typeWidth: Int = 0
    /**
     * Requested book id, filled by getIntentData; it is set before the book loads and is what
     * reportBOX and checkBookmark use, unlike bookModel.id, which is valid only after loading.
     */
    private var bookID: Int = 0
    /**
     * Starts false so the bookmark icon shows the empty state until checkBookmark's database count
     * arrives.
     */
    private var bookmarked: MutableLiveData<Boolean> = setLiveValue(MutableLiveData(), false)
    /**
     * Placeholder until loadBook's observer swaps in the fetched Book; any handler that fires
     * earlier reads this empty model.
     */
    private var bookModel = Book()
    /**
     * Assigned in onCreate before getIntentData, because getIntentData calls loadBook, which uses
     * it.
     */
    private lateinit var bookViewModel: BookViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The builder sets the content layout, so it has to run before any synthetic view such as
        // drawerBTN is touched below.
        UAppCompatActivity.ActivityBuilder(this@BookActivity).apply {
            setFlags()
            setLayout(R.layout.activity_book)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }
        // Makes getActivityInstance return this screen until onDestroy clears it.
        instance = this
        drawerBTN.setOnClickListener { onBackPressed() }
        titleHeader.text = getString(R.string.book_view)

        // Created before getIntentData, which starts the fetch through this view model.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel::class.java)
        getIntentData()

        reportBOX.setOnClickListener(this)

        // The two tabs swap panels: typeFinal shows extraInformation and hides description2,
        // typeMidterm does the reverse, and animateTab slides the effect view by plus or minus
        // typeWidth.
        typeFinal.setOnClickListener {
            Helper.animateTab(this@BookActivity, typeWidth, true, typeFinal, typeMidterm, effect)
            description2.visibility = View.GONE
            extraInformation.visibility = View.VISIBLE
        }

        typeMidterm.setOnClickListener {
            Helper.animateTab(this@BookActivity, -typeWidth, false, typeFinal, typeMidterm, effect)
            description2.visibility = View.VISIBLE
            extraInformation.visibility = View.GONE
        }
        // Runs after layout, so typeFinal.width is measured by then; it also resets the panels to
        // the typeFinal state.
        typeFinal.post {
            typeWidth = typeFinal.width
            description2.visibility = View.GONE
            extraInformation.visibility = View.VISIBLE
        }
    }


    /**
     * Renders the contact button from bookModel.status: status 1 disables it, tints it with the
     * warning colour and shows the checked icon, while any other value enables it and attaches the
     * contact dialog. It runs at the end of setDataView and again after each status toggle.
     */
    private fun changeBookStatus() {
        bookStatusTXT.text = getString(R.string.change_book_status)
        if (bookModel.status == 1) {
            contactTXT.text = getString(R.string.sold)
            contactBTN.isEnabled = false
            changeStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checked))
            contactBTN.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.warning
                )
            )
        } else {
            contactTXT.text = getString(R.string.contact_user)
            contactBTN.isEnabled = true
            changeStatusIcon.setImageDrawable(null)
            contactBTN.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccentTwo
                )
            )
            // The listener is set only in this branch; when status later turns to 1, the button is
            // disabled rather than having its listener removed. The last callback handed to
            // showContact opens the login screen.
            contactBTN.setOnClickListener { _ ->
                DialogHelper.showContact(bookModel.contact, bookModel.user, this, this, View.OnClickListener {
                    navigation().openLogin()
                })
            }

        }

    }


    /**
     * Dispatches by view id. reportBOX is registered in onCreate; the rest are registered in
     * setDataView, so they respond only after a book has loaded.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.shareBTN -> {
                shareBook(bookModel)
            }
            R.id.moreBookBTN -> {
                navigation().openUserBooks(bookModel.user)
            }
            R.id.favoriteBTN -> {
                bookmarkBook(bookModel)
            }
            R.id.editBookBTN -> {
                navigation().openEditBook(bookModel)
            }
            R.id.reportBOX -> {
                // Uses bookID rather than bookModel, so a report refers to the requested id even
                // before loading finishes.
                DialogHelper.showReport(bookID, this, this)
            }
            R.id.category -> {
                navigation().openCategory(bookModel.category)
            }

            R.id.changeStatus -> {
                // toggleStatus may return null, in which case nothing happens. On each response
                // the local status flips between 0 and 1 whatever the response holds, and the
                // button is re-rendered. Values other than 0 and 1 are left unchanged.
                bookViewModel.toggleStatus(bookModel.id, changeStatusLoading)?.observe(this,
                    object : Observer<ApiResponse> {
                        override fun onChanged(response: ApiResponse?) {

                            if (bookModel.status == 1) {
                                bookModel.status = 0
                            } else if (bookModel.status == 0) {
                                bookModel.status = 1
                            }
                            changeBookStatus()

                        }

                    })
            }
            // Deletion asks for confirmation first. On yes, removeBook's result is observed on
            // UBase.currentActivity, and the removal is skipped entirely when that is null.
            R.id.deleteBook -> {
                DialogHelper.showConfirmation(getString(R.string.delete_confirmation),
                    getString(R.string.yes_txt),
                    getString(R.string.no_txt),
                    this,
                    View.OnClickListener {

                        UBase.currentActivity?.let { activity ->
                            bookViewModel.removeBook(bookModel.id, deleteBookLoading)
                                ?.observe(activity, object : Observer<ApiResponse> {
                                    override fun onChanged(response: ApiResponse?) {
                                        // After the server responds, other screens are flagged to
                                        // refresh. The local row is removed in a GlobalScope
                                        // coroutine that is not tied to this activity, so it can
                                        // outlive finish. The caller then receives RESULT_OK.
                                        AppConfig.setNeedsRefresh(true)
                                        GlobalScope.launch {
                                            applicationContext.database().deleteBookById(bookModel.id)
                                        }
                                        val intent = Intent()
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }

                                })
                        }

                    })
            }
        }
    }

    /**
     * Resolves the id from the extras first and then from the intent's data URI, so a link
     * overrides an extra. It then starts the load and passes the id to Helper.handleBookId.
     */
    private fun getIntentData() {

        if (intent.extras != null) {
            // With extras present but no "ID" key, getIntExtra returns the fixed default shown
            // here.
            bookID = intent?.getIntExtra("ID", 14003)!!

        }
        if (intent.data != null) {

            val data = intent?.data
            val segments = data?.pathSegments
            if (segments != null) {
                // Expects a path like the one shareBook builds, "/book/123": pathSegments is
                // ["book", "123"], so index 1 gives 123. A path with fewer than two segments, or a
                // non-numeric one, leaves bookID as it was.
                bookID = segments.getOrNull(1)?.toIntOrNull() ?: bookID
            }

        }
        // The activity's loading view is handed to fetchBook along with the id.
        loadBook(bookID, loading)
        Helper.handleBookId(this, bookID)
    }


    /**
     * Binds a fetched Book to the views. It runs for every Book that fetchBook emits, and each run
     * attaches one more bookmarked observer and appends the detail rows to extraInformation again.
     */
    private fun setDataView(book: Book) {

        bookName.text = book.name
        category.text = book.category.name
        location.text = book.location.name
        // Formats the price with a fixed suffix; a zero price is overwritten by a fixed label
        // further down.
        price.text =
            Utils.formatPrice(book.price, " \u062a\u0648\u0645\u0627\u0646")

        university.text = book.university?.name ?: "-"
        // Tapping one of these text fields shows its text, prefixed by its tag if present, in a
        // message dialog through onClickListener.
        bookName.setOnClickListener(onClickListener)
        location.setOnClickListener(onClickListener)
        university.setOnClickListener(onClickListener)
        price.setOnClickListener(onClickListener)


        category.setOnClickListener(this)
        shareBTN.setOnClickListener(this)
        moreBookBTN.setOnClickListener(this)
        favoriteBTN.setOnClickListener(this)
        editBookBTN.setOnClickListener(this)
        changeStatus.setOnClickListener(this)
        deleteBook.setOnClickListener(this)

        // A price of exactly 0 replaces the formatted text with a fixed label instead of a number.
        if (book.price == 0L) {
            price.text = "\u062a\u0648\u0627\u0641\u0642\u06cc"
        }
        // The struck-through purchasedPrice is hidden when it equals price or is 0 or less.
        // Example: price 80000 with purchasePrice 100000 shows 100000 struck through, with
        // separated Persian digits.
        if (book.purchasePrice == book.price) {

            purchasedPrice.visibility = View.GONE
        } else {
            purchasedPrice.text = Utils.toPersianDigits(Utils.separateDigits(book.purchasePrice))
            if (book.purchasePrice <= 0L) {
                purchasedPrice.text = ""
                purchasedPrice.visibility = View.GONE
            } else
                Utils.strikeThrough(purchasedPrice)
        }

        // Type 1 books show one fixed drawable in imageViewP instead of the image slider.
        if (book.type == 1) {
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_book_req)
            if (drawable != null) {
                DrawableLoader(drawable, imageViewP)
            }
        } else {
            setSlider(book)
        }

        // mainImage takes the first image. A null or empty list leaves mainImage unchanged.
        val img = book.images
        if (img != null && img.isNotEmpty()) {
            book.mainImage = img[0]
        }
        // Each change of bookmarked swaps favoriteBTN between the filled and empty bookmark icons.
        bookmarked.observe(this@BookActivity, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {

                if (b) {
                    favoriteBTN.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@BookActivity,
                            R.drawable.ic_bookmark
                        )
                    )
                } else {
                    favoriteBTN.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@BookActivity,
                            R.drawable.ic_no_bookmark
                        )
                    )
                }
            }

        })
        // Detail rows are added before checkUserBook, so the owner's viewer-count row lands after
        // them, once loadUser emits.
        fillInformation(book)
        checkUserBook(book.user.id)

        // Runs last so the contact button reflects the loaded status.
        changeBookStatus()
    }


    /**
     * Builds the slide list and places a SliderFragment in R.id.slider, replacing any earlier one.
     */
    private fun setSlider(book: Book) {
        val urlList = ArrayList<SlideModel>()
        // Width is set to four fifths of the holder's current height; a height of 500 px gives 400
        // px.
        sliderHolder.layoutParams.width = sliderHolder.height * 4 / 5
        sliderHolder.requestLayout()

        // Each slide address carries the image server after a '#'
        book.images?.forEach {
            urlList.add(SlideModel().apply {
                image = "$it#${book.imageServer}"
            })
        }

        // Only a null list falls back to a single slide from book.image. An empty list yields no
        // slides.
        if (book.images == null) {
            urlList.add(SlideModel().apply {
                image = "${book.image}#${book.imageServer}"
            })
        }

        // The list and two true flags go to SliderFragment.newInstance, and replace swaps out any
        // fragment already in the container.
        val sliderCarousel = SliderFragment.newInstance(urlList, true, true)
        val carouselTransaction = supportFragmentManager.beginTransaction()
        carouselTransaction.replace(R.id.slider, sliderCarousel)
        carouselTransaction.commit()

    }

    /**
     * Builds share text with a seller header, a price line or a fixed request text for type 1
     * books, a link built from book.id, and a fixed handle. Role 3 users get their name and city
     * in the header; everyone else gets the book's location.
     */
    private fun shareBook(book: Book) {

        val url = "https://bookshop.example/book/${book.id}"

        val title = StringBuilder()
        title.append("\n")
        if(book.user.roleId ==3){
            title.append("\u06a9\u062a\u0627\u0628\u0641\u0631\u0648\u0634\u06cc ")
            title.append(book.user.firstName+" "+book.user.lastName)
            title.append("\n")
            // A null city name is appended as the text "null", as StringBuilder does with null
            // strings.
            title.append(book.user.city?.name)
        }else{
            title.append("\u0634\u0647\u0631: ")
            title.append(book.location.name)
        }

        title.append("\n")
        if (book.type == 1) {

            title.append("\u00ab \u06a9\u062a\u0627\u0628 \u062f\u0631\u062e\u0648\u0627\u0633\u062a\u06cc \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u00bb")
            title.append("\n")
            title.append("\n")
            title.append("\u0627\u06af\u0647 \u0627\u06cc\u0646 \u06a9\u062a\u0627\u0628 \u0631\u0648 \u062f\u0627\u0631\u06cc \u0648 \u0644\u0627\u0632\u0645\u0634 \u0646\u062f\u0627\u0631\u06cc \u0645\u06cc\u062a\u0648\u0646\u06cc \u0631\u0648 \u0644\u06cc\u0646\u06a9 \u067e\u0627\u06cc\u06cc\u0646 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc \u0648 \u06a9\u062a\u0627\u0628\u062a \u0631\u0648 \u0628\u0641\u0631\u0648\u0634\u06cc")
        } else {
            title.append("\u0642\u06cc\u0645\u062a \u0628\u0627 \u062a\u062e\u0641\u06cc\u0641: ")
            // Shares the smaller of the two prices. Price 80000 with purchasePrice 100000 shares
            // 80000; an unset purchasePrice (0) shares price; otherwise purchasePrice is shared.
            if (book.purchasePrice > book.price || book.purchasePrice <= 0L) {
                title.append(Utils.formatPrice(book.price, " \u062a\u0648\u0645\u0627\u0646"))

            } else {
                title.append(Utils.formatPrice(book.purchasePrice, " \u062a\u0648\u0645\u0627\u0646"))
            }

        }
        title.append("\n")
        title.append("\n")
        title.append("\uD83D\uDCD4 $url")

        title.append("\n")
        title.append("\n")
        title.append("@bookshop_channel")
        // The subject prepends the same fixed word tested here only when book.name does not
        // already contain it, so it never appears twice.
        if (book.name.contains("\u06a9\u062a\u0627\u0628"))
            Utils.shareText(
                this@BookActivity,
                book.name + " \u0631\u0627 \u062f\u0631 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0646\u0645\u0648\u0646\u0647 \u0628\u0628\u06cc\u0646",
                title.toString()
            )
        else
            Utils.shareText(
                this@BookActivity,
                "\u06a9\u062a\u0627\u0628 " + book.name + " \u0631\u0627 \u062f\u0631 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0646\u0645\u0648\u0646\u0647 \u0628\u0628\u06cc\u0646",
                title.toString()
            )
    }


    /**
     * Fetches and lists related books. Within this activity, ViewModelProviders returns the same
     * BookViewModel instance that bookViewModel holds.
     */
    private fun getRelatedBooks(book: Book) {

        loadingAnimationRelated.playAnimation()
        val relatedViewModel = ViewModelProviders.of(this).get(BookViewModel::class.java)
        relatedViewModel.fetchRelatedBooks(book.id, loadingRelated)
            ?.observe(this, object : Observer<ApiResponse> {
                override fun onChanged(response: ApiResponse) {
                    loadingAnimationRelated.cancelAnimation()

                    val ctx = UBase.getContext()
                    val gridLayoutManager =
                        GridLayoutManager(ctx, 1, RecyclerView.HORIZONTAL, true)
                    val bookAdapter =
                        BookAdapter(
                            response.books as ArrayList<Book>,
                            R.layout.row_book_mini,
                            false,
                            null
                        )
                    bookRelated.adapter = bookAdapter
                    bookRelated.layoutManager = gridLayoutManager
                    bookRelated.isNestedScrollingEnabled = false
                    // The adapter is new with each response, so this call only forces an immediate
                    // bind of the list it was built with.
                    bookAdapter.notifyDataSetChanged()

                }

            })

    }

    /**
     * fetchBook may return null, and then nothing loads. Each emitted Book replaces bookModel
     * before setDataView, so click handlers see the newest data.
     */
    private fun loadBook(bookID: Int, loading: View) {

        bookViewModel.fetchBook(bookID, loading)?.observe(this, object : Observer<Book> {
            override fun onChanged(book: Book) {
                bookModel = book
                setDataView(book)
            }

        })
    }


    /**
     * Shows a tapped TextView's text in a dialog, prefixed by its tag. A tag "Price" with text
     * "5000" gives "Price : 5000"; a null or empty tag gives just "5000". Views that are not
     * TextViews make the cast throw.
     */
    private val onClickListener = View.OnClickListener { view ->
        val textView = (view as TextView)
        var clipText = ""
        if (textView.tag != null && !Helper.isEmpty(textView.tag.toString())) {
            clipText = "${textView.tag} : "
        }
        clipText += textView.text.toString()

        DialogHelper.showMessage(clipText, this, this, null, null)

    }

    /**
     * Toggles the bookmark by checking the local count off the main thread: a count above 0
     * deletes the bookmark, and 0 inserts it. LiveData and dialog updates go through
     * runOnUiThread. Only IllegalArgumentException is caught and logged.
     */
    private fun bookmarkBook(book: Book?) {
        book?.let {
            GlobalScope.launch {
                try {
                    val count = applicationContext.database().countBookmark(book.id)

                    if (count > 0) {
                        UBase.getContext().database().deleteBookmark(book)
                        runOnUiThread {
                            setLiveValue(bookmarked, false)
                            DialogHelper.showMessage(
                                getString(R.string.delete_fav),
                                UBase.getContext(), UBase.currentActivity!!, null, null
                            )
                        }
                    } else {
                        UBase.getContext().database().insertBookmark(book)
                        runOnUiThread {
                            setLiveValue(bookmarked, true)
                            DialogHelper.showMessage(
                                getString(R.string.add_fav),
                                UBase.getContext(), UBase.currentActivity!!, null, null
                            )
                        }
                    }
                } catch (ex: IllegalArgumentException) {
                    Helper.log(ex.localizedMessage)
                    Helper.logStackTrace(ex.stackTrace)
                }
            }
        }
    }

    /**
     * Picks owner or visitor controls. Logged-out users get visitor controls at once. Logged-in
     * users wait for loadUser and compare its id with the book owner's id, and a null user changes
     * nothing.
     */
    private fun checkUserBook(id: Int) {
        if (!prefs().getIsLoggedIn()) {
            getRelatedBooks(bookModel)
            editBookBTN.visibility = View.GONE
            changeStatus.visibility = View.GONE
            deleteBook.visibility = View.GONE
            favoriteBTN.visibility = View.VISIBLE
            moreDetail.visibility = View.VISIBLE
            editBookBTN.isEnabled = false
            favoriteBTN.isEnabled = true
            checkBookmark(bookID)
            return
        }

        database().loadUser().observe(this, object : Observer<UserModel> {
            override fun onChanged(user: UserModel?) {
                user?.let {
                    // The owner of the book gets the edit controls instead of the bookmark
                    if (id == it.id) {

                        // For the owner, type 1 books offer deletion, and other types offer the
                        // status toggle instead.
                        if (bookModel.type == 1) {
                            deleteBook.visibility = View.VISIBLE
                        } else {
                            changeStatus.visibility = View.VISIBLE
                        }


                        editBookBTN.visibility = View.VISIBLE
                        favoriteBTN.visibility = View.GONE
                        moreDetail.visibility = View.GONE
                        editBookBTN.isEnabled = true
                        favoriteBTN.isEnabled = false
                        // The view count row is added only for the owner.
                        addDetail(
                            extraInformation,
                            getString(R.string.viewer), Utils.toPersianDigits(bookModel.viewCount.toString())
                        )


                    } else {
                        // Visitor branch, the same as the logged-out path above: related books,
                        // bookmark button and its current state.
                        getRelatedBooks(bookModel)
                        editBookBTN.visibility = View.GONE
                        changeStatus.visibility = View.GONE
                        deleteBook.visibility = View.GONE
                        favoriteBTN.visibility = View.VISIBLE
                        moreDetail.visibility = View.VISIBLE
                        editBookBTN.isEnabled = false
                        favoriteBTN.isEnabled = true
                        checkBookmark(bookID)
                    }
                }
            }

        })
    }

    /**
     * Counts bookmarks for bookId in a GlobalScope coroutine and publishes true for a count above
     * 0 on the UI thread. It is called with bookID, the requested id.
     */
    private fun checkBookmark(bookId: Int) {

        GlobalScope.launch {


            val count =
                applicationContext.database().countBookmark(bookId)

            runOnUiThread {
                if (count > 0) {
                    setLiveValue(bookmarked, true)
                } else {

                    setLiveValue(bookmarked, false)
                }
            }
        }


    }

    /**
     * Appends one row to extraInformation for each non-null field, in a fixed order. Author and
     * publisher use the clickable row style. The ad age row is always added, and the description
     * row goes to description2.
     */
    private fun fillInformation(book: Book) {
        val author = book.author
        if (author != null) {
            setDetailClickable(extraInformation, getString(R.string.author), author)
        }
        val appearance = book.appearance.name
        if (appearance != null) {
            addDetail(extraInformation, getString(R.string.appearance_type), appearance)
        }
        val publisher = book.publisher
        if (publisher != null) {
            setDetailClickable(extraInformation, getString(R.string.publisher), publisher)
        }
        book.publishYear?.let { year ->
            addDetail(
                extraInformation,
                getString(R.string.publisher_date),
                Utils.toPersianDigits(year.toString())
            )
        }
        val version = book.version
        if (version != null) {
            addDetail(extraInformation, getString(R.string.version), version)
        }
        val translator = book.translator
        if (translator != null) {
            addDetail(extraInformation, getString(R.string.translator), translator)
        }
        val bookType = book.bookType
        if (bookType != null) {
            addDetail(extraInformation, getString(R.string.book_type), bookType)
        }
        val pages = book.pages
        if (pages != null) {
            try {
                // Pages "250" adds a row; "0" or a non-numeric value such as "abc" adds none,
                // because the NumberFormatException is swallowed.
                if (pages.toInt() > 0) {
                    addDetail(
                        extraInformation,
                        getString(R.string.book_page),
                        Utils.formatNumber(pages) + getString(R.string.page)
                    )
                }
            } catch (e: NumberFormatException) {
            }
        }
        val isbn = book.isbn
        if (isbn != null) {
            addDetail(extraInformation, getString(R.string.isbn), isbn)
        }

        // Age of the ad, shown as a rough relative time
        val diff = Utils.timeSince(book.date)
        // Conditions are checked top to bottom and the first true one wins, so larger units take
        // precedence. Two of the branches yield the same fixed phrase.
        val adsDate = when {
            diff.months > 2 -> "\u0686\u0646\u062f \u0645\u0627\u0647 \u0642\u0628\u0644"
            diff.weeks > 3 -> "\u06cc\u06a9 \u0645\u0627\u0647 \u0642\u0628\u0644"
            diff.weeks > 1 -> "\u0686\u0646\u062f \u0647\u0641\u062a\u0647 \u0642\u0628\u0644"
            diff.days > 28 -> "\u0686\u0646\u062f \u0647\u0641\u062a\u0647 \u0642\u0628\u0644"
            diff.days > 4 -> "\u0686\u0646\u062f \u0631\u0648\u0632 \u0642\u0628\u0644"
            diff.hours > 1 -> "\u0686\u0646\u062f \u0633\u0627\u0639\u062a \u0642\u0628\u0644"
            else -> "\u0686\u0646\u062f \u0644\u062d\u0638\u0647 \u0642\u0628\u0644"
        }
        addDetail(extraInformation, getString(R.string.ads_date), adsDate)

        // Both views start hidden and are shown only if the description is non-blank once parsed.
        description2.visibility = View.GONE
        changingData.visibility = View.GONE
        val description = book.description
        if (description != null) {
            var text = ""
            try {
                // Line breaks become HTML breaks before the text is parsed
                for (line in description.trim().split("\n")) {
                    text = text + line + "<br>"
                }
            } catch (e: NullPointerException) {
            }
            // On API 24 and above, the overload with flags is used; older releases only have the
            // one-argument form.
            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text)
            }
            // A description of only whitespace or markup parses to blank text, and both views stay
            // hidden.
            if (!Helper.isEmpty(spanned.toString().trim())) {
                changingData.visibility = View.VISIBLE
                addDetail(description2, getString(R.string.desc), spanned.toString().trim())
            } else {
                description2.visibility = View.GONE
                changingData.visibility = View.GONE
            }
        }
    }

    /**
     * Adds a "label: value" row to parent, built as HTML with a grey bold label and digits passed
     * through toPersianDigits. A blank input adds nothing. Only the content TextView is added to
     * parent. IndexOutOfBounds and null pointer exceptions are swallowed, and logged only in debug
     * builds.
     */
    @SuppressLint("InflateParams")
    private fun addDetail(parent: LinearLayout, label: String, input: String) {
        try {

            val view = layoutInflater.inflate(R.layout.extra_info, null)
            val extraDescription = view.findViewById<TextView>(R.id.content)

            if (!Helper.isEmpty(input.trim())) {
                val txt = StringBuilder()
                txt.append("<span style='text-align:justify;'>")
                txt.append("<font color=\"#616161\"><strong>")
                txt.append("${Utils.toPersianDigits(label)}: ")
                txt.append("</strong></font>")

                // Newlines in the value become <br> so they survive HTML parsing.
                txt.append(Utils.toPersianDigits(input.replace("\n", "<br>")))
                txt.append("</span>")


                val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        txt.toString(),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    Html.fromHtml(txt.toString())
                }

                extraDescription.text = html


                // The label is compared with two fixed strings. A match opens the search screen
                // with a FilterModel of the value and filter "2" or "3"; any other label gets the
                // copy dialog listener.
                when (label) {
                    "\u0646\u0648\u06cc\u0633\u0646\u062f\u0647" -> {
                        extraDescription.setOnClickListener {

                            this@BookActivity.startActivity(
                                Intent().setClassName(
                                    this@BookActivity,
                                    Navigation.SEARCH
                                ).putExtra(
                                    "ITEM", FilterModel(
                                        input, "2", getString(R.string.book_writer)
                                    )
                                )
                            )
                        }
                    }
                    "\u0646\u0627\u0634\u0631" -> {
                        extraDescription.setOnClickListener {

                            this@BookActivity.startActivity(
                                Intent().setClassName(
                                    this@BookActivity,
                                    Navigation.SEARCH
                                )
                                    .putExtra(
                                        "ITEM", FilterModel(
                                            input,
                                            "3",
                                            getString(R.string.book_publisher)
                                        )
                                    )
                            )
                        }
                    }
                    else -> {
                        extraDescription.setOnClickListener(onClickListener)


                    }
                }


                parent.addView(extraDescription)
            }
        } catch (e: IndexOutOfBoundsException) {
            if (AppConfig.isDebug())
                Helper.log(e.localizedMessage)
        } catch (e: NullPointerException) {
            if (AppConfig.isDebug())
                Helper.log(e.localizedMessage)

        }

    }

    /**
     * Same as addDetail, but from the clickable layout, with a left arrow icon and the value in a
     * green font. Newlines in the value are not converted.
     */
    @SuppressLint("InflateParams")
    private fun setDetailClickable(
        parent: LinearLayout,
        label: String,
        input: String
    ) {
        try {
            val view =
                layoutInflater.inflate(
                    R.layout.extra_info_clickable,
                    null
                )
            val extraDescription = view.findViewById<TextView>(R.id.content)
            // The arrow goes in the left compound-drawable slot, with the other three slots
            // cleared.
            extraDescription.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.left_arrow_primary
                ), null, null, null
            )

            if (!Helper.isEmpty(input.trim())) {
                val txt = StringBuilder()
                txt.append("<span style='text-align:justify;'>")
                txt.append("<font color=\"#616161\"><strong>")
                txt.append("${Utils.toPersianDigits(label)}: ")
                txt.append("</strong></font>")
                txt.append("<font color=\"#019875\">")
                txt.append(Utils.toPersianDigits(input))

                txt.append("</font>")
                txt.append("</span>")


                val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        txt.toString(),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    Html.fromHtml(txt.toString())
                }

                extraDescription.text = html


                // Same label matching as in addDetail: a match opens search with filter "2" or
                // "3", and otherwise the copy dialog is used.
                when (label) {
                    "\u0646\u0648\u06cc\u0633\u0646\u062f\u0647" -> {
                        extraDescription.setOnClickListener {

                            this@BookActivity.startActivity(
                                Intent().setClassName(
                                    this@BookActivity,
                                    Navigation.SEARCH
                                ).putExtra(
                                    "ITEM", FilterModel(
                                        input,
                                        "2",
                                        getString(R.string.book_writer)
                                    )
                                )
                            )
                        }
                    }
                    "\u0646\u0627\u0634\u0631" -> {
                        extraDescription.setOnClickListener {

                            this@BookActivity.startActivity(
                                Intent().setClassName(
                                    this@BookActivity,
                                    Navigation.SEARCH
                                ).putExtra(
                                    "ITEM", FilterModel(
                                        input,
                                        "3",
                                        getString(R.string.book_publisher)
                                    )
                                )
                            )
                        }
                    }
                    else -> {
                        extraDescription.setOnClickListener(onClickListener)


                    }
                }


                parent.addView(extraDescription)
            }
        } catch (e: IndexOutOfBoundsException) {
            if (AppConfig.isDebug())
                Helper.log(e.localizedMessage)
        } catch (e: NullPointerException) {
            if (AppConfig.isDebug())
                Helper.log(e.localizedMessage)

        }

    }

    // Forgets this screen once it is destroyed, unless a newer one has taken its place.
    override fun onDestroy() {
        super.onDestroy()
        // The check keeps the reference if a newer BookActivity has already replaced this one.
        if (instance == this) instance = null
    }

    /**
     * getActivityInstance gives the most recently created BookActivity that has not been
     * destroyed, or null.
     */
    companion object {
        // Static reference to the current activity instance
        private var instance: UAppCompatActivity? = null
        fun getActivityInstance(): UAppCompatActivity? {
            return instance
        }
    }


}
