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
import com.landetix.dev.cansell.applicationFiles.AppConfig as AppSettings
import com.landetix.dev.cansell.applicationFiles.SliderFragment
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.Navigation
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.helpers.DialogHelper as Dialogs
import com.landetix.dev.cansell.helpers.Helper as TextUtils
import com.landetix.dev.cansell.models.BookModel
import com.landetix.dev.cansell.models.FilterModel
import com.landetix.dev.cansell.models.SlideModel as SliderItem
import com.landetix.dev.cansell.viewModels.BookViewModel
import com.landetix.dev.utils.Utils as Formatting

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
    private var filterType: Int = 0

    //Bookmarked status
    private val bookmarked: MutableLiveData<Boolean> = setLiveValue(MutableLiveData(), false)


    //required Data
    private var bookID = 14003
    private var bookModel: BookModel = BookModel()
    private lateinit var bookViewModel: BookViewModel

    //Private method for checking user privilege
    private fun checkUserBook(userId: Int) {
        if (prefs().getIsLoggedIn()) {

            // When no user row exists the observer receives null and none of the owner or visitor
            // controls change.
            database().loadUser().observe(this, Observer { userLD ->
                if (userLD != null) {
                    // Only the owner sees edit and either delete (for requested books) or status
                    // change, plus the view count. Everyone else, logged in or not, gets the same
                    // bookmark and related-books layout as the logged-out branch.
                    if (userId == userLD.id) {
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

                        setDetail(extraInformation, getString(R.string.viewer), Formatting.toPersianDigits(bookModel.viewCount.toString()))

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
        when (v.id) {
            R.id.moreBookBTN -> navigation().openUserBooks(bookModel.user)
            R.id.shopBox -> navigation().openShop(bookModel.user.id)
            R.id.changeStatus -> {
                bookViewModel.toggleStatus(bookModel.id, changeStatusLoading)
                // The local status is flipped as soon as the request is made, so changeBookStatus
                // redraws the contact button without waiting for a reply.
                if (bookModel.status == 1) bookModel.status = 0 else bookModel.status = 1
                changeBookStatus()
            }
            R.id.deleteBook -> Dialogs.showConfirmation(
                this.getString(R.string.delete_confirmation),
                this.getString(R.string.yes_txt), this.getString(R.string.no_txt),
                this,
                View.OnClickListener {
                    // The delete request is observed on the current activity, and the result ends
                    // this screen only after the server reply.
                    UBase.currentActivity?.let { activity ->
                        bookViewModel.removeBook(bookModel.id, deleteBookLoading)?.observe(
                            activity,
                            Observer {
                                // On success the change flag is set, the local row is removed in
                                // the background without waiting, and RESULT_OK goes back to the
                                // caller.
                                AppSettings.setNeedsRefresh(true)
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
            R.id.reportBOX -> Dialogs.showReport(
                bookID,
                this,
                this
            )
            R.id.favoriteBTN -> bookmarkBook(bookModel)
            R.id.writer -> {
                // The writer's name is sent as a search filter.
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
        // The builder applies the layout, so the synthetic views used below exist only after
        // build().
        val builder = UAppCompatActivity.ActivityBuilder(this)
        builder.setFlags()
        builder.setLayout(R.layout.activity_shop_book)
        builder.enableAnimations()
        builder.setEnterAnim(R.anim.x_slide_exit_in)
        builder.setExitAnim(R.anim.x_slide_exit_out)
        builder.build()
        currentActivity = this

        drawerBTN.setOnClickListener {
            this.onBackPressed()
        }
        titleHeader.text = this.getString(R.string.book_view)
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel::class.java)
        //reading intent
        readIntent()

        reportBOX.setOnClickListener(this)


        // A positive offset moves the indicator towards typeFinal and a negative one towards
        // typeMidterm; only the sign differs between the two tabs.
        typeFinal.setOnClickListener {
            TextUtils.animateTab(
                this,
                1 * filterType,
                true,
                typeFinal,
                typeMidterm,
                effect
            )
            description2.visibility = View.GONE
            extraInformation.visibility = View.VISIBLE
        }
        typeMidterm.setOnClickListener {
            TextUtils.animateTab(
                this,
                -1 * filterType,
                false,
                typeFinal,
                typeMidterm,
                effect
            )
            description2.visibility = View.VISIBLE
            extraInformation.visibility = View.GONE
        }

        // The tabs slide by the width of typeFinal, which is only known after layout, so it is
        // read in a posted runnable; until then filterType is 0 and a tab click moves nothing. The
        // same runnable sets the initial state with the extra information shown.
        typeFinal.post {
            filterType = typeFinal.width
            description2.visibility = View.GONE
            extraInformation.visibility = View.VISIBLE
        }

    }

    //Change status visibility
    private fun changeBookStatus() {
        bookStatusTXT.text = this.getString(R.string.change_book_status)
        // Status 1 disables contact and marks the status icon; any other value enables contact and
        // opens the contact dialog, whose extra listener goes to login.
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
            contactBTN.setOnClickListener {
                bookModel.also {
                    Dialogs.showContact(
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

        // The extra is read only when the intent has extras; otherwise bookID keeps 14003.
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

        loadBook(bookID, loading)

        TextUtils.handleBookId(this, bookID)
    }

    //Fill information
    private fun fillInformation(book: BookModel) {

        //bussines hours
        TextUtils.setHtml(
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


        // Optional fields are added only when present, each as a separate line in
        // extraInformation.
        book.publicationYear?.let {
            setDetail(
                extraInformation,
                this@ShopBookActivity.getString(R.string.publisher_date),
                Formatting.toPersianDigits(it.toString())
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
            // Pages are shown only when they parse as an integer above zero; non-numeric values
            // are skipped silently.
            try {
                if (it.toInt() > 0)
                    setDetail(
                        extraInformation, this@ShopBookActivity.getString(R.string.book_page),
                        Formatting.formatNumber(it) + this@ShopBookActivity.getString(R.string.page)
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

        description2.visibility = View.GONE
        changingData.visibility = View.GONE

        book.description?.let {
            var result: Spanned

            var stringList = ""

            try {
                // Each line of the description becomes an HTML line break so the newlines survive
                // fromHtml.
                for (i: String in it.trim().split("\n")) {
                    stringList += (i + "<br>")
                }
            } catch (e: NullPointerException) {
            }

            if (Build.VERSION.SDK_INT >= 24) {
                result = Html.fromHtml(stringList, 0)
            } else
                result = Html.fromHtml(stringList)

            // A description that is blank after rendering hides the whole description section.
            if (!TextUtils.isEmpty(result.toString().trim())) {
                changingData.visibility = View.VISIBLE
                // The rendered text turns the breaks back into newlines, which setDetail converts
                // to breaks again.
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
        // Related books are requested for visitors only, never for the owner.
        loadingAnimationRelated.playAnimation()

        ViewModelProviders.of(this).get(BookViewModel::class.java)
            .fetchRelatedBooks(book.id, loadingRelated)
            ?.observe(this, Observer { result ->

                loadingAnimationRelated.cancelAnimation()

                val layoutManager = GridLayoutManager(
                    UBase.getContext(),
                    1, GridLayoutManager.HORIZONTAL, true
                )

                @Suppress("UNCHECKED_CAST")
                val adapter = BookAdapter(
                    result.books as ArrayList<BookModel>, R.layout.row_book_mini,
                    false, null
                )

                bookRelated.adapter = adapter
                bookRelated.layoutManager = layoutManager
                // Nested scrolling is off so the horizontal list does not take scroll events from
                // the page.
                bookRelated.isNestedScrollingEnabled = false
                adapter.notifyDataSetChanged()
            })
    }

    //load book and put data
    private fun loadBook(id: Int, view: View) {
        bookViewModel.getBook(id, view)?.observe(
            this@ShopBookActivity,
            Observer<BookModel> { bookModelData ->

                bookModel = bookModelData

                bookName.text = bookModelData.name
                category.text = bookModelData.category.name
                price.text = Formatting.formatPrice(bookModelData.price, " تومان")
                publisher.text = bookModelData.publisher
                writer.text = bookModelData.author

                this@ShopBookActivity.publisher.setOnClickListener(onClickListener)
                this@ShopBookActivity.bookName.setOnClickListener(onClickListener)
                this@ShopBookActivity.price.setOnClickListener(onClickListener)


                // Click handlers are attached only after the book has arrived, so onClick never
                // acts on the empty BookModel created at start.
                shopBox.setOnClickListener(this)
                this@ShopBookActivity.writer.setOnClickListener(this)
                this@ShopBookActivity.category.setOnClickListener(this)
                shareBTN.setOnClickListener(this)
                moreBookBTN.setOnClickListener(this)
                favoriteBTN.setOnClickListener(this)
                editBookBTN.setOnClickListener(this)
                changeStatus.setOnClickListener(this)
                deleteBook.setOnClickListener(this)

                // A zero price replaces the formatted price with a fixed label.
                if (bookModelData.price == 0L)
                    price.text = "توافقی"

                // When both prices are equal, or no earlier price is set, there is nothing to strike
                // through, so it is hidden.
                if (bookModelData.purchasedPrice == bookModelData.price || bookModelData.purchasedPrice <= 0L)
                    purchasedPrice.visibility = View.GONE
                else {
                    purchasedPrice.text = Formatting.toPersianDigits(Formatting.separateDigits(bookModelData.purchasedPrice))
                    Formatting.strikeThrough(purchasedPrice)
                }

                val list = bookModelData.images
                if (list != null && list.isNotEmpty()) {
                    // The first gallery image becomes the single image field of the book.
                    bookModelData.image = list[0]
                }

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
        if (book != null) {
            GlobalScope.launch {
                try {
                    // A bookmark that already exists is removed, otherwise it is added. The
                    // database runs off the main thread and the state and message go back to it.
                    if (applicationContext.database().countBookmark(book.id) > 0) {
                        UBase.getContext().database().deleteBookById(book.id)
                        runOnUiThread {
                            setLiveValue(bookmarked, false)
                            Dialogs.showMessage(
                                getString(R.string.delete_fav), UBase.getContext(),
                                UBase.currentActivity!!, null, null
                            )
                        }
                    } else {
                        UBase.getContext().database().insertBookmark(book)
                        runOnUiThread {
                            setLiveValue(bookmarked, true)
                            Dialogs.showMessage(
                                getString(R.string.add_fav), UBase.getContext(),
                                UBase.currentActivity!!, null, null
                            )
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    TextUtils.log(e.localizedMessage)
                    TextUtils.logStackTrace(e.stackTrace)
                }
            }
        }
    }

    //Check Bookmark
    private fun checkBookmark(bookId: Int) {
        GlobalScope.launch {
            val bookmarked = applicationContext.database().countBookmark(bookId)
            runOnUiThread {
                // The count is read in the background; any count above zero shows the book as
                // bookmarked.
                if (bookmarked > 0) {
                    setLiveValue(this@ShopBookActivity.bookmarked, true)
                } else {
                    setLiveValue(this@ShopBookActivity.bookmarked, false)
                }
            }
        }
    }

    //setImage to Slider
    private fun setSlider(book: BookModel) {
        val slider = ArrayList<SliderItem>()

        // The slider keeps a 4:5 width-to-height ratio, e.g. a height of 500 gives a width of 400.
        sliderHolder.layoutParams.width = sliderHolder.height * 4 / 5
        sliderHolder.requestLayout()

        book.images?.let { imgs ->

            for (img in imgs) {
                val slide = SliderItem()
                // Every slide carries the image tag after a '#' separator.
                slide.image = img + '#' + book.imageTag.toString()
                slider.add(slide)
            }

        }

        // The single image is used only when the gallery is null; an empty gallery gives a slider
        // with no slides.
        if (book.images == null) {
            val slide = SliderItem()
            slide.image = book.image.toString() + '#' + book.imageTag.toString()
            slider.add(slide)
        }

        val fragment = SliderFragment.newInstance(slider, true, true)
        val fm = supportFragmentManager.beginTransaction()
        fm.add(R.id.slider, fragment)
        fm.commit()
    }


    //** Handle on click listener and show dialogs in publisher, price and bookname fields */
    val onClickListener = View.OnClickListener { v ->
        val tv = v as TextView
        // A non-empty tag is put in front of the text as "tag : text".
        Dialogs.showMessage(
            (if (tv.tag != null && !TextUtils.isEmpty(
                    tv.tag.toString()
                )
            ) "${tv.tag} : " else "") + tv.text.toString(),
            this, this, null, null
        )
    }

    //Add a labelled html line to the given layout
    private fun setDetail(parent: LinearLayout, bookName: String, content: String) {
        try {
            val view = layoutInflater.inflate(R.layout.extra_info, null)
            val textView = view.findViewById<TextView>(R.id.content)
            // Blank content adds no view at all, so missing fields leave no empty labels.
            if (!TextUtils.isEmpty(content.trim())) {
                val sb = StringBuilder()
                sb.append("<span style='text-align:justify;'>")
                sb.append("<font color=\"#616161\"><strong>")
                sb.append(Formatting.toPersianDigits(bookName))
                sb.append(": ")
                sb.append("</strong></font>")
                sb.append(Formatting.toPersianDigits(content.replace("\n", "<br>")))
                sb.append("</span>")
                if (Build.VERSION.SDK_INT >= 24) {
                    // 63 is FROM_HTML_MODE_COMPACT; older platforms have only the flagless
                    // overload.
                    textView.text = Html.fromHtml(sb.toString(), 63)
                } else {
                    textView.text = Html.fromHtml(sb.toString())
                }
                // Only a label equal to this literal opens a search for the content as publisher;
                // every other label shows its text in a dialog.
                when (bookName) {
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
            if (AppSettings.isDebug())
                TextUtils.log(e.localizedMessage)
        } catch (e: NullPointerException) {
            if (AppSettings.isDebug())
                TextUtils.log(e.localizedMessage)
        }
    }


    //Large share method
    private fun shareBook(book: BookModel) {
        val share = "https://app.example/sBook/"

        val sb = StringBuilder()
        sb.append("\n")

        // Users of type 3 are shared with their name and payment details; others only with their
        // city.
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
                sb.append(Formatting.formatPrice(book.price, " تومان"))
            else
                sb.append(Formatting.formatPrice(book.purchasedPrice, " تومان"))
        }

        sb.append("\n")
        sb.append("\n")
        sb.append("\uD83D\uDCD4 $share${book.id}")
        sb.append("\n")
        sb.append("\n")
        sb.append("@app_example")
        // The word is prefixed only when the name does not already contain it, so it is never
        // doubled.
        if (book.name.contains("کتاب"))
            Formatting.shareText(
                this,
                book.name + " را در اپلیکیشن نمونه ببین",
                sb.toString()
            )
        else
            Formatting.shareText(
                this,
                "کتاب " + book.name + " را در اپلیکیشن نمونه ببین", sb.toString()
            )
    }

}
