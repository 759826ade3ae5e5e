/*
 * Shows the details of one book, either as a seller's listing or as a shop's item, and lets the
 * user contact the seller, bookmark the book, share it or change its sale state. Control runs in a
 * fixed chain: onCreate finds the id, loadBook fetches the item, loadFromDatabase looks up
 * university, city, appearance, categories and bookmark state, and bindBookDetails then fills the
 * screen. bindBookDetails calls setupViews, which picks setupSellerInfo or setupShopInfo, and both
 * of those end in bindAddress. The book is held in the lateinit bookItem, so the methods after
 * loadBook need it to be assigned first. A shared bottom sheet holds the contact details, and its
 * behavior only exists once setupViews has run.
 */
package com.landetix.app.cansell.Activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import com.landetix.app.cansell.Activities.AddSteps.AddActivity
import com.landetix.app.cansell.Activities.a.BookAdapter
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Activities.AuthenticateFiles.AuthenticateActivity
import com.landetix.app.cansell.Activities.BookStore.ShopActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.SliderFragment
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.HintHelper
import com.landetix.app.cansell.Helper.Model.Image
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.addressModel
import com.landetix.app.cansell.Helper.Model.appearanceModel
import com.landetix.app.cansell.Helper.Model.categoryModel
import com.landetix.app.cansell.Helper.Model.cityModel
import com.landetix.app.cansell.Helper.Model.hintItem
import com.landetix.app.cansell.Helper.Model.universityModel
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.app.cansell.Helper.snakbars
import com.landetix.dev.cansell.R
import com.landetix.dev.nitrolibrary.NitroUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_book.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Uses role_id == 3 throughout to switch between the shop layout and flow and the seller flow.
 */
class BookActivity : BaseActivity() {

    /**
     * Holds the Rx subscriptions from the database lookups, the related-books parse and bookmark
     * writes so they can be disposed together.
     */
    val disposables: ArrayList<Disposable> = ArrayList()
    /**
     * Stays 0 when neither an extra nor a parsable deep link supplies an id, and 0 is then sent to
     * the server as the id.
     */
    private var bookId: Int = 0
    /**
     * Assigned only in loadBook's response, so any method that reads it before the response
     * arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var bookItem: Item
    /**
     * Copied from the item name in bindBookDetails and used only as the share subject.
     */
    private var bookTitle: String = ""
    var categories: ArrayList<categoryModel> = ArrayList()

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    private lateinit var fragmentManager: FragmentManager
    private var relatedAdapter: BookAdapter? = null

    /**
     * Start as empty models and are replaced by the DAO lookups in loadFromDatabase, which may
     * return null, hence the nullable types and the "-" fallbacks.
     */
    var bookUniversity: universityModel? = universityModel()
    var city: cityModel? = cityModel()
    var appearance: appearanceModel? = appearanceModel()
    /**
     * Flipped optimistically by toggleBookmark before the database write, and read by
     * updateBookmarkIcon.
     */
    var bookmarked: Boolean = false
    /**
     * Mirrors sell_status == 1 and is updated after each successful sale-state change, so the next
     * click sends the current state.
     */
    private var isSold: Boolean = false
    /**
     * Filled by setupSellerInfo and used both in the share text and as the address text when the
     * server sends the literal "null".
     */
    private var cityName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before anything else, because listeners, snackbars and intents below use
        // UBase.currentActivity as their context.
        UBase.currentActivity = this

        // Inflates the seller layout first; bindBookDetails may later swap it for the shop layout.
        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .enableAnimations()
            .setEnterAnim(R.anim.fade_in)
            .setExitAnim(R.anim.fade_out)
            .setLayout(R.layout.activity_book)
            .build()

        fragmentManager = supportFragmentManager

        // With no intent the error box shows without a retry button, and back simply leaves.
        if (intent == null) {
            errorBox.visibility = View.VISIBLE
            loadingBox.visibility = View.GONE

            tryAgain.visibility = View.GONE
            backErr.setOnClickListener { UBase.currentActivity?.onBackPressed() }
        } else {

            // Reads the id from the "ID" extra first.
            if (intent.extras != null)
                bookId = intent.extras!!.getInt("ID")

            // A deep link is checked after the extra, so its id wins when both exist; a parse
            // failure keeps the earlier value.
            if (intent.data != null) {
                try {
                    val url: Uri = intent.data!!
                    val segments: List<String> = url.pathSegments
                    // Takes the second path segment as the id, for example a path /book/42 gives
                    // segments ["book", "42"] and bookId 42; a non-numeric or missing segment
                    // throws and is only logged.
                    bookId = segments[1].toInt()
                } catch (e: Exception) {
                    if (AppSettings.isDebugMode)
                        Logger.d(e.localizedMessage)
                }
            }
        }

        // Starts the fetch chain whichever branch ran.
        loadBook(bookId.toString())
    }

    /**
     * Styles the contact controls and the sale label for sold or unsold; called on first bind and
     * again after each successful sale-state change.
     */
    private fun updateSaleState(sold: Boolean) {

        // Shop items only relabel and enable or disable the shopContact view, leaving its
        // background alone.
        if (bookItem.role_id == 3) {
            when {
                sold -> {
                    contactTXT!!.text = "عدم موجودی"
                    findViewById<View>(R.id.shopContact).isEnabled = false
                }
                else -> {
                    contactTXT!!.text = "تماس با فروشگاه"
                    findViewById<View>(R.id.shopContact).isEnabled = true
                }
            }
        } else {
            // Seller items swap the contact background drawable and text color and enable or
            // disable the contact button.
            when {
                sold -> {
                    contact!!.setBackgroundDrawable(
                        ContextCompat.getDrawable(UBase.instance, R.drawable.background_contact_sold)
                    )
                    contactTXT!!.text = "این کتاب فروخته شده است!"
                    contactTXT!!.setTextColor(ContextCompat.getColor(UBase.instance, R.color.colorGrey9))
                    contact!!.isEnabled = false
                }
                else -> {
                    contact!!.setBackgroundDrawable(
                        ContextCompat.getDrawable(UBase.instance, R.drawable.background_contact_seller)
                    )
                    contactTXT!!.text = "اطلاعات تماس"
                    contactTXT!!.setTextColor(ContextCompat.getColor(UBase.instance, R.color.colorGrey1))
                    contact!!.isEnabled = true
                }
            }
        }

        // The sale-state label is set for both kinds of item, accent colored when sold and grey
        // when unsold.
        if (sold) {
            book_sale_state!!.text = "وضعیت فعلی: فروخته شده است"
            book_sale_state!!.setTextColor(ContextCompat.getColor(UBase.instance, R.color.colorAccentTwo))
        } else {
            book_sale_state!!.text = "وضعیت فعلی: فروخته نشده است!"
            book_sale_state!!.setTextColor(ContextCompat.getColor(UBase.instance, R.color.colorGrey9))
        }
    }

    /**
     * Shows the loading box, requests the item by id, maps the "data" object to an Item and hands
     * over to loadFromDatabase.
     */
    private fun loadBook(bookIdText: String) {

        errorBox.visibility = View.GONE
        loadingBox.visibility = View.VISIBLE

        if (loading != null)
            loading!!.visibility = View.VISIBLE

        // The id is appended as text to the detail endpoint, so the retry action can reuse it with
        // loadBook(bookId.toString()).
        val call = ApiClientFactory().create().getAny(ApiEndpoints.bookDetailUrl() + bookIdText)
        ApiClient.enqueue(null, call, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                val data = response.body()
                // An id the server does not know answers 404 with no body: the error box shows.
                if (data == null) return showError(response.code().toString(), bookId)
                // Round-trips the untyped body through Gson to get an org.json object, because the
                // mapper takes a JSONObject.
                val json = JSONObject(Gson().toJson(data)).getJSONObject("data")
                bookItem = BookMappers.toItem(json)

                // The database lookups need bookItem's university, city, appearance and category
                // ids, so they can only start now.
                loadFromDatabase()
            }

            override fun onFailure(call: Call<Any>, e: Throwable) {
                super.onFailure(call, e)
            }
        })
    }

    /**
     * Fetches the seller's profile as the book's contact address; every outcome ends in
     * bindAddress so the address spinner is hidden.
     */
    private fun loadAddress(sellerId: Int) {

        // Fetches only when the item has no address id and is not sold; otherwise it only hides
        // the address spinner.
        if (bookItem.addressId == 0 && bookItem.sell_status != 1) {

            ApiClient.enqueue(
                findViewById(R.id.loadingAddress),
                ApiClientFactory().create().getAny(ApiEndpoints.userAddressUrl() + sellerId),
                object : ApiCallback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {

                        try {
                            val data = response.body()
                            val user = JSONObject(Gson().toJson(data)).getJSONObject("data")

                            val model = addressModel()

                            model.firstname = user.optString("firstname", "")
                            model.lastname = user.optString("lastname", "")
                            model.user_id = user.optInt("id", 0)
                            model.telegramN = user.optString("telegram", "")
                            // Dashes are stripped from phone numbers, for example "12-34" becomes
                            // "1234", so the stored value can be formatted and dialled directly.
                            model.phoneN = user.optString("phone").replace("-", "")
                            model.mobileN = user.optString("mobile").replace("-", "")
                            model.city_id = user.optInt("city_id", 0)
                            model.state_id = user.optInt("state_id", 0)
                            model.addressContent = user.optString("address", "")
                            // optDouble with no fallback yields NaN for a missing key, and NaN > 0
                            // is false, so bindAddress then hides the map entry.
                            model.google_lng = user.optDouble("google_lng")
                            model.google_lat = user.optDouble("google_lat")

                            if (user == null && model.firstname.isNotEmpty())
                                bindAddress()
                            else {
                                // Stores the parsed profile as the book's address before binding
                                // it.
                                bookItem.bookAddress = model
                                bindAddress()
                            }

                        } catch (e: JSONException) {

                            if (AppSettings.isDebugMode)
                                Logger.d(e.localizedMessage)

                            // On a malformed body the address already on bookItem is bound as it
                            // is.
                            bindAddress()
                        }
                    }

                    // A network failure also binds the existing address so the spinner is cleared.
                    override fun onFailure(call: Call<Any>, e: Throwable) {
                        bindAddress()
                    }
                })

        } else
            findViewById<View>(R.id.loadingAddress).visibility = View.GONE
    }

    /**
     * Adds one plain row "title: content" to the given layout, skipping empty values; a title that
     * equals one of the two literals in the when makes the row open a search.
     */
    private fun addInfoRow(layout: LinearLayout, title: String, content: String) {

        try {

            // Inflated without a parent; only the inner content TextView is added to the target
            // layout.
            val view = layoutInflater.inflate(R.layout.extra_info, null)
            val contentTXT = view!!.findViewById<View>(R.id.content) as TextView

            // Skips blank values, a lone "-" and values that normalize to "0"; the " - "
            // placeholder used for version and translator trims to "-" and is dropped.
            if (NitroUtils.isValid(content.trim()) && content.trim() != "-" && NitroUtils.normalize(content.trim()) != "0") {

                // Any row that passes the filter makes the description box visible, even when it
                // is added to another layout.
                descriptionBox.visibility = View.VISIBLE

                var temp = ""
                // Builds HTML with the title bold and grey, followed by the content.
                temp += "<span style='text-align:justify;'>"
                temp += "<font color=\"#616161\"><strong>" + NitroUtils.format(title) + ": " + "</strong></font>"
                // Newlines are turned into <br> so multi-line text such as the description keeps
                // its line breaks once parsed as HTML.
                temp += NitroUtils.format(content.replace("\n", "<br>"))
                temp += "</span>"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentTXT.text = Html.fromHtml(temp, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    contentTXT.text = Html.fromHtml(temp)
                }

                // Search column 3 goes with the first literal and column 2 with the second; the
                // query has both literals removed from the content; any other title gets
                // tagClickListener.
                when (title) {
                    "ناشر" -> contentTXT.setOnClickListener {
                        this@BookActivity.startActivity(
                            Intent(UBase.currentActivity, SearchActivity::class.java)
                                .putExtra("column", 3)
                                .putExtra(
                                    "Query",
                                    content.replace("ناشر", "").replace("نویسنده", "")
                                )
                        )
                    }
                    "نویسنده" -> contentTXT.setOnClickListener {
                        this@BookActivity.startActivity(
                            Intent(UBase.currentActivity, SearchActivity::class.java)
                                .putExtra("column", 2)
                                .putExtra(
                                    "Query",
                                    content.replace("ناشر", "").replace("نویسنده", "")
                                )
                        )
                    }
                    else -> contentTXT.setOnClickListener(tagClickListener)
                }

                // Adds the row only when the value passed the filter.
                layout.addView(contentTXT)
            }
        } catch (e: IndexOutOfBoundsException) {
            if (AppSettings.isDebugMode)
                Logger.d(e.localizedMessage)
        } catch (e: NullPointerException) {
            if (AppSettings.isDebugMode)
                Logger.d(e.localizedMessage)
        }
    }

    /**
     * Works like addInfoRow but adds a left arrow icon and colours the content green, marking the
     * row as a link.
     */
    private fun addClickableInfoRow(layout: LinearLayout, title: String, content: String) {

        try {

            val view = layoutInflater.inflate(R.layout.extra_info_clickable, null)
            val contentTXT = view!!.findViewById<View>(R.id.content) as TextView

            // The arrow is set before the filter, but a filtered-out row is never added, so it
            // does not show.
            contentTXT.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(UBase.instance, R.drawable.left_arrow_primary),
                null,
                null,
                null
            )

            // Same filter as addInfoRow, but this variant does not make the description box
            // visible.
            if (NitroUtils.isValid(content.trim()) && content.trim() != "-" && NitroUtils.normalize(content.trim()) != "0") {

                var temp = ""
                temp += "<span style='text-align:justify;'>"
                temp += "<font color=\"#616161\"><strong>" + NitroUtils.format(title) + ": " + "</strong></font>"
                // Unlike addInfoRow, newlines are not converted here, so this suits single-line
                // values such as author and publisher.
                temp += "<font color=\"#019875\">" + NitroUtils.format(content) + "</font>"
                temp += "</span>"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentTXT.text = Html.fromHtml(temp, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    contentTXT.text = Html.fromHtml(temp)
                }

                when (title) {
                    "ناشر" -> contentTXT.setOnClickListener {
                        this@BookActivity.startActivity(
                            Intent(UBase.currentActivity, SearchActivity::class.java)
                                .putExtra("column", 3)
                                .putExtra(
                                    "Query",
                                    content.replace("ناشر", "").replace("نویسنده", "")
                                )
                        )
                    }
                    "نویسنده" -> contentTXT.setOnClickListener {
                        this@BookActivity.startActivity(
                            Intent(UBase.currentActivity, SearchActivity::class.java)
                                .putExtra("column", 2)
                                .putExtra(
                                    "Query",
                                    content.replace("ناشر", "").replace("نویسنده", "")
                                )
                        )
                    }
                    else -> contentTXT.setOnClickListener(tagClickListener)
                }

                layout.addView(contentTXT)
            }
        } catch (e: IndexOutOfBoundsException) {
            if (AppSettings.isDebugMode)
                Logger.d(e.localizedMessage)
        } catch (e: NullPointerException) {
            if (AppSettings.isDebugMode)
                Logger.d(e.localizedMessage)
        }
    }

    /**
     * Rows without a search action collapse the contact sheet and toast their own text.
     */
    private val tagClickListener = View.OnClickListener {
        val txt = it as TextView
        // The rows are built before setupViews creates the behavior, but clicks only arrive
        // afterwards, so the behavior exists by then.
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)

        showToast(txt.text.toString())
    }

    /**
     * Fills the horizontal list with the shop's other books for a shop item, or with related books
     * otherwise, then builds the adapter.
     */
    private fun loadRelatedBooks(bookIdValue: Int) {

        related_book_title!!.visibility = View.VISIBLE
        // One span laid out horizontally with reverseLayout true, so the items form a single row
        // that starts from the end side.
        val layoutManager = GridLayoutManager(UBase.instance, 1, RecyclerView.HORIZONTAL, true)
        bookList!!.layoutManager = layoutManager

        // Shop items query the shop's book list by shop id; seller items query the related-books
        // endpoint by the book id.
        val call: Call<Any> = if (bookItem.role_id == 3) {
            val shopId = bookItem.shopModel!!.shopID
            ApiClientFactory().create().getUserBook(
                ApiEndpoints.shopBooksUrl(), shopId, 1, 0
            )
        } else {
            ApiClientFactory().create().getAny(ApiEndpoints.relatedBooksUrl(bookIdValue))
        }

        val books: ArrayList<Item> = ArrayList()
        ApiClient.enqueue(loadingRelated, call, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                val data = response.body()
                loadingRelated.visibility = View.GONE
                val json = JSONObject(Gson().toJson(data))
                // The two endpoints wrap their arrays differently: data.books for the shop list
                // and data itself for related books.
                val array = if (bookItem.role_id == 3)
                    json.getJSONObject("data").getJSONArray("books")
                else
                    json.getJSONArray("data")

                // Observable.just evaluates getDatabase() right away on the calling thread; the
                // emitted value is unused, and the subscription serves only to run the parse and
                // then the adapter setup in order on the main thread.
                disposables.add(Observable.just(getDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { _ ->
                            try {
                                (0 until array.length()).map { array.getJSONObject(it) }.forEach {
                                    // A JSONException stops parsing at the bad entry, and the
                                    // books added before it still reach the adapter.
                                    books.add(BookMappers.toItem(it))
                                }
                            } catch (e: JSONException) {
                                if (AppSettings.isDebugMode)
                                    Logger.d(e.localizedMessage)
                            }
                        },
                        {
                            if (AppSettings.isDebugMode)
                                it.message?.let { message -> Logger.e(message) }
                            if (AppSettings.isDebugMode)
                                it.localizedMessage?.let { message -> Logger.e(message) }

                            // A stream error replaces the screen with the error box for this
                            // item's id.
                            showError((it.message + " - " + it.localizedMessage), bookItem.itemID)
                        },
                        {
                            // The adapter is created in onComplete, so it sees the fully parsed
                            // list; nested scrolling is turned off so the list does not fight the
                            // outer scroll view.
                            bookList!!.isNestedScrollingEnabled = false
                            relatedAdapter = BookAdapter(books, R.layout.row_item_book, 0)
                            bookList.adapter = relatedAdapter
                            relatedAdapter!!.notifyDataSetChanged()
                        })
                )
            }

            override fun onFailure(call: Call<Any>, e: Throwable) {
                super.onFailure(call, e)
            }
        })
    }

    /**
     * Turns cover URLs into slider images and puts a SliderFragment into the slider container.
     */
    private fun setupSlider(imageUrls: Array<String>, item: Item) {

        val imageList = ArrayList<Image>()
        // Each URL becomes one Image, named by prefixing "ht" to the URL and stamped with the
        // item's update time.
        for (s: String in imageUrls) {
            val img = Image()
            img.picLink = s
            img.name = "ht" + s
            img.timestamp = item.updateAt

            imageList.add(img)
        }

        // An empty URL array still yields one blank image, so the slider always has at least one
        // entry.
        if (imageUrls.isEmpty()) {
            val img = Image()
            img.picLink = ""
            img.name = ""
            img.timestamp = item.updateAt

            imageList.add(img)
        }

        val sliderFragment = SliderFragment.newInstance(
            imageList,
            true,
            true,
            3000L,
            500L,
            1f
        )
        // replace, not add, so calling this again leaves one slider fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.slider, sliderFragment).commit()
    }

    /**
     * Fills the shop variant: it reuses the university and location views for payment method and
     * shop name, and wires shop contact and shop navigation.
     */
    private fun setupShopInfo() {

        // "-" is shown when the shop model or the field is null.
        university!!.text = bookItem.shopModel?.paymentMethod ?: "-"
        location!!.text = bookItem.shopModel?.shopName ?: "-"

        // Collapsed sheet: expand it when logged in, otherwise open login; any other state
        // collapses it.
        findViewById<View>(R.id.shopContact).setOnClickListener {
            when {
                bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED -> when {
                    SessionManager().isLoggedIn -> bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                    else -> startActivity(Intent(UBase.currentActivity, AuthenticateActivity::class.java))
                }
                else -> bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
        // Opens the shop page by shop id; shopModel is force-unwrapped here, so shop items need
        // one.
        locationBox!!.setOnClickListener {
            UBase.currentActivity!!.startActivity(
                Intent(UBase.currentActivity, ShopActivity::class.java)
                    .putExtra(
                        "ID",
                        bookItem.shopModel!!.shopID
                    )
            )
        }

        // Shop items bind the address from the item itself and never call loadAddress.
        bindAddress()
        updateSaleState(bookItem.sell_status == 1)
    }

    /**
     * Fills the seller variant: city and university labels with search links, sale state, address
     * and the contact sheet toggle.
     */
    private fun setupSellerInfo() {

        // Kept in a field because the share text and bindAddress reuse it.
        cityName = city?.name ?: "-"
        location!!.text = cityName
        university!!.text = bookUniversity?.name ?: "-"

        // Both boxes open a search with an empty query filtered by the book's university or city
        // id.
        universityBox!!.setOnClickListener {
            this@BookActivity.startActivity(
                Intent(UBase.currentActivity, SearchActivity::class.java)
                    .putExtra("Query", "")
                    .putExtra("universityId", bookItem.university)
            )
        }
        locationBox!!.setOnClickListener {
            this@BookActivity.startActivity(
                Intent(UBase.currentActivity, SearchActivity::class.java)
                    .putExtra("Query", "")
                    .putExtra("cityId", bookItem.cityID)
            )
        }

        updateSaleState(bookItem.sell_status == 1)

        // For sellers shopContact opens the seller's profile and passes the whole item, or login
        // when logged out.
        findViewById<View>(R.id.shopContact).setOnClickListener {

            if (SessionManager().isLoggedIn) {
                startActivity(
                    Intent(UBase.currentActivity!!, PersonActivity::class.java)
                        .putExtra("ID", bookItem.sellerID)
                        .putExtra("USER", bookItem)
                )
            } else {
                startActivity(Intent(UBase.currentActivity, AuthenticateActivity::class.java))
            }
        }

        // A positive address id means bookItem already holds the address; otherwise it is fetched
        // from the seller's profile.
        if (bookItem.addressId > 0)
            bindAddress()
        else
            loadAddress(bookItem.sellerID)

        // Same toggle rule as the shop contact: collapsed and logged in expands, collapsed and
        // logged out opens login, otherwise collapse.
        contact!!.setOnClickListener {
            when {
                bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED ->
                    when {
                        SessionManager().isLoggedIn ->
                            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                        else -> startActivity(Intent(UBase.currentActivity, AuthenticateActivity::class.java))
                    }
                else -> bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    /**
     * Copies bookItem.bookAddress into the contact sheet, hiding each holder whose value is empty,
     * and wires call, Telegram and map actions; bookAddress must be non-null here.
     */
    private fun bindAddress() {

        // An empty address hides its holder; the literal text "null" falls back to the city name.
        if (bookItem.bookAddress!!.addressContent.isNotEmpty()) {

            if (bookItem.bookAddress!!.addressContent == "null")
                address!!.text = cityName
            else
                address!!.text = bookItem.bookAddress!!.addressContent
        } else {
            addressHolder.visibility = View.GONE
        }

        when {
            // Each of phone, mobile and Telegram shows only when non-empty; the click listeners
            // below are attached even to hidden holders.
            bookItem.bookAddress!!.phoneN.isNotEmpty() -> phone!!.text =
                    AppHelpers.formatNumber(bookItem.bookAddress!!.phoneN)
            else -> phoneHolder.visibility = View.GONE
        }

        when {
            bookItem.bookAddress!!.mobileN.isNotEmpty() -> mobile!!.text = AppHelpers.formatNumber(
                bookItem.bookAddress!!.mobileN
            )
            else -> mobileHolder.visibility = View.GONE
        }

        when {
            bookItem.bookAddress!!.telegramN.isNotEmpty() -> telegram!!.text =
                    bookItem.bookAddress!!.telegramN
            else -> telegramHolder.visibility = View.GONE
        }

        // Phone and mobile holders dial the raw stored number, not the formatted display text.
        phoneHolder!!.setOnClickListener {
            AppHelpers.call(bookItem.bookAddress!!.phoneN)
        }
        mobileHolder!!.setOnClickListener {
            AppHelpers.call(bookItem.bookAddress!!.mobileN)
        }
        telegramHolder!!.setOnClickListener {
            // Strips "@" from the handle so "@name" and "name" give the same Telegram web link.
            val uri =
                Uri.parse("https://telegram.me/" + bookItem.bookAddress!!.telegramN.replace("@", ""))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        when {
            // The map entry shows only when both coordinates are strictly positive; 0, NaN or
            // negative values hide it.
            bookItem.bookAddress!!.google_lng > 0 && bookItem.bookAddress!!.google_lat > 0 -> addressOnMapHolder.visibility =
                    View.VISIBLE
            else -> addressOnMapHolder.visibility = View.GONE
        }

        addressOnMapHolder!!.setOnClickListener {

            val intent = Intent(this@BookActivity, MapsActivity::class.java)
            intent.putExtra("longitude", bookItem.bookAddress!!.google_lng)
            intent.putExtra("latitude", bookItem.bookAddress!!.google_lat)
            intent.putExtra("READ_ONLY", true)
            // Passes read-only mode, whether the address belongs to a shop (roleId 3) and the
            // address text to the map screen.
            intent.putExtra("SHOP", bookItem.bookAddress!!.roleId == 3)
            intent.putExtra("ADDRESS_TEXT", bookItem.bookAddress!!.addressContent)
            // Started for a result with request code 291.
            startActivityForResult(intent, 291)
        }

        if (bookItem.bookAddress!!.firstname.isNotEmpty()) {

            // Shop addresses show the address name with a padded shop icon; other addresses show
            // first and last name with a profile icon.
            if (bookItem.bookAddress!!.roleId == 3) {
                personName!!.text = bookItem.bookAddress!!.address_name
                personNamePic!!.setImageDrawable(ContextCompat.getDrawable(UBase.instance, R.drawable.ic_shop_accent))
                personNamePic!!.setPadding(30, 30, 30, 30)
                personNamePic!!.requestLayout()
                // An empty listener keeps the shop name row clickable with no action.
                personNameHolder.setOnClickListener { }
            } else {
                personNamePic!!.setImageDrawable(ContextCompat.getDrawable(UBase.instance, R.drawable.ic_profile_accent))
                personName!!.text =
                        bookItem.bookAddress!!.firstname + " " + bookItem.bookAddress!!.lastname
            }

        } else {
            // With no first name the whole name row is hidden, including for shops.
            personNameHolder.visibility = View.GONE
        }

        // Tapping the sheet header collapses it.
        headerHolder.setOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }

        // Hides the address spinner; an IllegalStateException here is ignored, as the existing
        // comment says.
        try {
            findViewById<View>(R.id.loadingAddress).visibility = View.GONE
        } catch (e: IllegalStateException) {
            // ignored when the loading view is missing
        }
    }

    /**
     * Runs once per bind after the book is known: sizes the slider, wires report and share,
     * creates the bottom sheet and then dispatches to the seller or shop setup.
     */
    private fun setupViews() {

        // Resets the category list after bindBookDetails has already printed it.
        categories = ArrayList()

        related_book_title!!.visibility = View.GONE

        // Waits for the first layout pass so contentPanel has a real height, then sets the slider
        // to that height and three quarters of it as width, for example 800 px high gives 600 px
        // wide.
        contentPanel!!.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    slider!!.layoutParams.height = contentPanel!!.height
                    slider!!.layoutParams.width = (contentPanel!!.height * 0.75f).toInt()

                    slider!!.requestLayout()
                    // The listener removes itself, so the requestLayout it triggers does not
                    // resize the slider again.
                    contentPanel!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        findViewById<View>(R.id.sendReportBTN).setOnClickListener {

            snakbars.sendReport(
                bookId
            )
        }

        findViewById<View>(R.id.shareTMP).setOnClickListener {
            // The shared link embeds bookId, the id this screen was opened with.
            val theUrl = "https://bookshop.example/book/$bookId"

            val content = StringBuilder()
            content.append("\n")
            when {
                // Seller items add a city line only when the city name is longer than 2
                // characters; shop items add the payment method instead.
                cityName.length > 2 && bookItem.role_id != 3 -> {
                    content.append("شهر: ")
                    content.append(cityName)
                    content.append("\n")
                }
                bookItem.role_id == 3 -> {
                    content.append(bookItem.shopModel?.paymentMethod)
                    content.append("\n")
                }
            }
            when {
                bookItem.buy == 1 -> {
                    content.append("\n")
                    content.append("« کتاب درخواستی کاربران »")
                    content.append("\n")
                    content.append("\n")
                    content.append("اگه این کتاب رو داری و لازمش نداری میتونی رو لینک پایین کلیک کنی و کتابت رو بفروشی")
                }
                else -> {
                    content.append("قیمت با تخفیف: ")
                    when {
                        // Shares the smaller of the two prices, for example price 50000 and
                        // offPrice 60000 gives 50000.
                        bookItem.offPrice > bookItem.price -> content.append(AppHelpers.formatPrice(bookItem.price))
                        else -> content.append(AppHelpers.formatPrice(bookItem.offPrice))
                    }
                }
            }
            // Ends the text with the link and a channel handle.
            content.append("\n").append("\n")
                .append("\uD83D\uDCD4 " + theUrl).append("\n")
                .append("\n")
                .append("@bookshop_example")

            AppHelpers.share(
                "کتاب $bookTitle را در اپلیکیشن نمونه ببین",
                content.toString()
            )
        }

        // The sheet is made visible with peek height 0, so collapsed means fully hidden and only
        // the expanded state shows it.
        bottomSheet!!.visibility = View.VISIBLE
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior!!.setPeekHeight(0)
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_DRAGGING)
        bottomSheetDialog = BottomSheetDialog(UBase.instance)

        // Must run after the behavior is created, because the contact listeners those methods
        // install read bottomSheetBehavior.
        when {
            bookItem.role_id != 3 -> setupSellerInfo()
            else -> setupShopInfo()
        }
    }

    /**
     * Resolves the item's ids to local models and the bookmark flag, then binds the screen in
     * onComplete.
     */
    private fun loadFromDatabase() {

        // The DAO calls in onNext run on the main thread because of observeOn; bindBookDetails
        // waits for onComplete, so all fields are set first.
        disposables.add(Observable.just(getDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dao ->
                    bookUniversity = dao.getUniversity(bookItem.university)
                    // City, appearance and university may come back null, which later shows as "-"
                    // or as a skipped row.
                    city = dao.getCity(bookItem.cityID)
                    appearance = dao.getAppearance(bookItem.appearance)
                    categories = snakbars.findCategories(categories, bookItem.categoryId)
                    // The item counts as bookmarked when at least one bookmark row has its id.
                    bookmarked = dao.countBookmarks(bookItem.itemID) > 0
                },
                {
                    if (AppSettings.isDebugMode)
                        it.localizedMessage?.let { message -> Logger.e(message) }
                    // A lookup error shows the error box and the rest of the binding does not run.
                    showError((it.message + " - " + it.localizedMessage), bookItem.itemID)
                },
                {
                    bindBookDetails()
                })
        )
    }

    /**
     * Fills the whole screen from bookItem and the looked-up models, and splits into owner and
     * visitor behavior.
     */
    private fun bindBookDetails() {

        // Shop items switch to the shop layout; both layouts are expected to contain the views
        // used below.
        if (bookItem.role_id == 3) {
            setContentView(R.layout.activity_book_shop)
        } else {
            setContentView(R.layout.activity_book)
        }

        bookName!!.text = bookItem.itemName
        bookTitle = bookItem.itemName

        // Joins category names with " / ", for example A and B give "A / B"; the separator is
        // added only once the text is non-empty.
        categories.forEach {

            val category = it.name

            if (this@BookActivity.category.text.trim().isNotEmpty()) {
                this@BookActivity.category.text = this@BookActivity.category.text.toString() + " / "
            }

            this@BookActivity.category.text = this@BookActivity.category.text.toString() + category
        }

        categoryBox!!.setOnClickListener {
            this@BookActivity.startActivity(
                Intent(UBase.currentActivity, SearchActivity::class.java)
                    .putExtra("Query", "")
                    .putExtra("categoryId", bookItem.categoryId)
            )
        }

        // The author and publisher use clickable rows; with the matching titles a click opens a
        // search by author (column 2) or publisher (column 3).
        addClickableInfoRow(extraInformation, getString(R.string.author), bookItem.author)

        appearance?.name?.let {
            addInfoRow(extraInformation, getString(R.string.appearance_type), it)
        }

        // A version of 0 or 1 characters becomes " - ", which addInfoRow then drops.
        addInfoRow(
            extraInformation,
            getString(R.string.version),
            when {
                bookItem.bookVersion.length > 1 -> bookItem.bookVersion
                else -> " - "
            }
        )

        addClickableInfoRow(extraInformation, getString(R.string.publisher), bookItem.bookPublisher)
        addInfoRow(extraInformation, getString(R.string.publisher_date), AppHelpers.formatNumber(bookItem.date.toString()))
        addInfoRow(
            extraInformation,
            getString(R.string.translator),
            when {
                bookItem.translator.length > 1 -> bookItem.translator
                else -> " - "
            }
        )

        // The first matching branch wins, so the order sets the label: for example 0 months, 0
        // weeks and 5 days passes the weeks checks, fails days > 28 and hits days > 4.
        val timeAgo = AppHelpers.timeAgo(bookItem.created_at)
        when {
            timeAgo.month > 2 -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "چند ماه قبل"
            )
            timeAgo.weeks > 3 -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "یک ماه قبل"
            )
            timeAgo.weeks > 1 -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "چند هفته قبل"
            )
            timeAgo.days > 28 -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "چند هفته قبل"
            )
            timeAgo.days > 4 -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "چند روز قبل"
            )
            timeAgo.hours > 1 -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "چند ساعت قبل"
            )
            else -> addInfoRow(
                extraInformation,
                getString(R.string.ads_date),
                "چند لحظه قبل"
            )
        }

        // The description row is added from the raw text, before the text is rewritten below.
        addInfoRow(description, getString(R.string.desc), bookItem.description)

        // Joins every line with <br>, for example "a\nb" becomes "a<br>b<br>".
        var formattedDescription = ""
        try {
            val details = bookItem.description.split("\n")
            for (detail in details)
                formattedDescription += detail + "<br>"
        } catch (e: NullPointerException) {
            if (AppSettings.isDebugMode)
                Logger.d(e.localizedMessage)
        }

        // Parses that HTML and stores the plain text back into bookItem.description, so tags in
        // the text are stripped from the stored copy.
        val content: Spanned = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(
                formattedDescription,
                Html.FROM_HTML_MODE_LEGACY
            )
            else -> Html.fromHtml(formattedDescription)
        }
        bookItem.description = content.toString()

        // Requested books (buy == 1) show a placeholder image and a label instead of prices and no
        // cover slider.
        if (bookItem.buy == 1) {
            val drawable = ContextCompat.getDrawable(UBase.instance, R.drawable.req)
            if (drawable != null)
                ImageLoader.loadImage(drawable, findViewById<ImageView>(R.id.imageViewP), ImageView.ScaleType.CENTER_INSIDE)

            offPrice!!.text = "کتاب درخواستی"

        } else {

            // The view named offPrice shows item.price, and a price of 0 or less shows a free
            // label instead.
            if (bookItem.price > 0) {
                offPrice!!.text = AppHelpers.formatPrice(bookItem.price)
            } else {
                offPrice!!.text = "رایگان"
            }

            if (bookItem.offPrice > 0) {
                price!!.text = AppHelpers.formatPrice(bookItem.offPrice)
            } else {
                // INVISIBLE keeps the struck-through price's space in the layout when there is no
                // second price.
                price!!.visibility = View.INVISIBLE
            }

            price.setOnClickListener {
                AppHelpers.showToast("قیمت روی جلد : ${price.text}")
            }
            offPrice.setOnClickListener {
                AppHelpers.showToast("قیمت فروش : ${offPrice.text}")
            }

            // Strikes through the price view, which shows item.offPrice.
            AppHelpers.strikeThrough(price!!)

            // Always passes two entries, the front and back cover URLs.
            setupSlider(
                arrayOf(bookItem.front_cover, bookItem.back_cover), bookItem
            )
        }

        // The switch is checked when the item is sold.
        changeStates.isChecked = bookItem.sell_status == 1

        loadingRelated.visibility = View.GONE
        saleBox!!.visibility = View.GONE

        // Must come after the content is set, because setupViews wires views of that layout and
        // creates the sheet behavior.
        setupViews()

        // The owner sees the view count, the sale switch and an edit icon; everyone else gets
        // related books and a bookmark icon.
        if (isOwner(bookItem.sellerID, SessionManager().userId)) {

            addInfoRow(
                extraInformation,
                getString(R.string.viewed),
                NitroUtils.format(bookItem.view.toString())
            )

            saleBox!!.visibility = View.VISIBLE

            ToolbarSetup(
                this,
                getString(R.string.book_detail),
                ContextCompat.getDrawable(UBase.instance, R.drawable.ic_edit_white),
                true,
                true
            )

            headerIcon.setOnClickListener {
                startActivity(
                    Intent(UBase.instance, AddActivity::class.java).putExtra(
                        "BOOK",
                        bookItem
                    )
                )
            }

            if (SessionManager().isLoggedIn)
                showEditHints()
            else
                headerIcon!!.visibility = View.GONE

            // Converts 85 dp to pixels with rounding, for example density 2.0 gives 170.5 and then
            // 170, leaving room for the sale bar at the bottom.
            val padding = (85 * resources.displayMetrics.density + 0.5f).toInt()
            nestedScroll.setPadding(0, 0, 0, padding)

        } else {
            // Related books are loaded only for visitors.
            loadRelatedBooks(bookId)

            try {

                showBookmarkHints()
                ToolbarSetup(
                    this,
                    getString(R.string.book_detail),
                    ContextCompat.getDrawable(UBase.instance, R.drawable.ic_no_bookmark),
                    true,
                    true
                )
            } catch (e: IllegalStateException) {
                if (AppSettings.isDebugMode)
                    Logger.d(e.localizedMessage)
            }

            // Logged-in visitors toggle the bookmark; logged-out visitors are sent to login.
            headerIcon.setOnClickListener {

                if (SessionManager().isLoggedIn) {
                    toggleBookmark()
                } else {
                    startActivity(Intent(UBase.currentActivity, AuthenticateActivity::class.java))
                }
            }

            // Sets the icon from the flag that loadFromDatabase read.
            updateBookmarkIcon()
        }

        // Seeds the field the sale click listeners read when they fire.
        isSold = bookItem.sell_status == 1

        loading_state!!.visibility = View.GONE

        // The lambdas read isSold at click time, so they pick up the value stored after each
        // successful change.
        changeStates!!.setOnClickListener { changeSaleState(isSold, bookItem.itemID) }

        saleBox!!.setOnClickListener { changeSaleState(isSold, bookItem.itemID) }

        // Disposes every subscription collected so far, including the related-books one if it was
        // already added.
        disposables.forEach { it.dispose() }

        if (loading != null)
            loading!!.visibility = View.GONE
    }

    /**
     * Chooses the filled or empty bookmark icon from the current flag.
     */
    private fun updateBookmarkIcon() {
        if (bookmarked) {
            headerIcon.setImageDrawable(ContextCompat.getDrawable(UBase.instance, R.drawable.ic_bookmarked))
        } else {
            headerIcon.setImageDrawable(ContextCompat.getDrawable(UBase.instance, R.drawable.ic_no_bookmark))
        }
    }

    /**
     * Flips the flag and icon at once, then writes the change to the local database and confirms
     * with a snackbar.
     */
    @SuppressLint("CheckResult")
    private fun toggleBookmark() {
        bookmarked = !bookmarked
        updateBookmarkIcon()

        // The write runs in onNext on the main thread, after observeOn.
        disposables.add(Observable.just(getDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    when {
                        bookmarked -> {
                            // Adding writes the bookmark first and then shows the green
                            // confirmation.
                            it.addBookmark(bookItem)
                            NitroUtils.showSnackbar(
                                UBase.currentActivity!!,
                                "به علاقمندی\u200cها اضافه شد",
                                ContextCompat.getColor(UBase.instance, R.color.green),
                                ContextCompat.getColor(UBase.instance, R.color.colorGrey1)
                            )?.setIcon(
                                null,
                                ContextCompat.getDrawable(UBase.instance, R.drawable.ic_checked_white)
                            )
                        }
                        else -> {
                            NitroUtils.showSnackbar(
                                UBase.currentActivity!!,
                                "از علاقمندی\u200cها حذف شد",
                                ContextCompat.getColor(UBase.instance, R.color.colorAccent),
                                ContextCompat.getColor(UBase.instance, R.color.colorGrey1)
                            )?.setIcon(
                                null,
                                ContextCompat.getDrawable(UBase.instance, R.drawable.ic_deleted)
                            )
                            // Removing shows the snackbar first and then deletes the bookmark.
                            it.removeBookmark(bookItem)
                        }
                    }
                },
                {
                    if (AppSettings.isDebugMode)
                        it.message?.let { message -> Logger.e(message) }
                    if (AppSettings.isDebugMode)
                        it.localizedMessage?.let { message -> Logger.e(message) }

                    // A database error shows the error box; the flag and icon stay flipped.
                    showError((it.message + " - " + it.localizedMessage), bookItem.itemID)
                },
                {}
            ))
    }

    /**
     * Shows the edit and sale-switch hints only while the owner hint flag in the session is unset.
     */
    private fun showEditHints() {
        if (!SessionManager().isOwnerHintShowed) {
            val hintEdit = hintItem().apply {
                title = getString(R.string.edit_book_title)
                description = getString(R.string.edit_book_desc)
                icon = R.drawable.ic_edit_white
                view = headerIcon
            }
            val hintDelete = hintItem().apply {
                title = getString(R.string.delete_book_title)
                description = getString(R.string.delete_book_desc)
                icon = R.drawable.ic_invisible
                view = changeStates
            }

            val hintsList = ArrayList<hintItem>()
            hintsList.add(hintEdit)
            hintsList.add(hintDelete)

            HintHelper.showHints(hintsList, false)
        }
    }

    /**
     * Shows the bookmark, report and category hints only while the bookmark hint flag in the
     * session is unset.
     */
    private fun showBookmarkHints() {
        if (!SessionManager().isAddToBookmarkHintShowed) {

            val hintBookMark = hintItem().apply {
                title = getString(R.string.add_to_bookmark_title)
                description = getString(R.string.add_to_bookmark)
                icon = R.drawable.ic_bookmarked
                view = findViewById<View>(R.id.headerIcon)
            }
            val hintSendReport = hintItem().apply {
                title = getString(R.string.sendReport_title)
                description = getString(R.string.sendReport_desc)
                icon = R.drawable.ic_warning_white
                view = findViewById<View>(R.id.sendReportBTN)
            }
            val hintCategory = hintItem().apply {
                title = getString(R.string.category_title)
                description = getString(R.string.category_desc)
                icon = R.drawable.ic_categories_white
                view = findViewById<View>(R.id.ic_category)
            }

            val hintsList = ArrayList<hintItem>()
            hintsList.add(hintBookMark)
            hintsList.add(hintSendReport)
            hintsList.add(hintCategory)

            HintHelper.showHints(hintsList, false)
        }
    }

    /**
     * Requires a logged-in session, so a logged-out user never counts as the owner, even when the
     * ids match.
     */
    private fun isOwner(sellerId: Int, userId: Int): Boolean =
        SessionManager().isLoggedIn && sellerId == userId

    /**
     * Sends the sale toggle for the item and updates the UI from the known previous state instead
     * of reading the server's reply.
     */
    private fun changeSaleState(sold: Boolean, itemId: Int) {

        // The switch is hidden while the request runs; saleBox and loading_state are also handed
        // to ApiClient.enqueue.
        changeStates!!.visibility = View.GONE

        ApiClient.enqueue(
            saleBox,
            loading_state,
            ApiClientFactory().create().postAny(ApiEndpoints.changeSaleStateUrl() + itemId),
            object : ApiCallback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    changeStates!!.visibility = View.VISIBLE
                    saleBox.visibility = View.VISIBLE
                    // Any response flips the state, for example sold = false leaves the switch
                    // checked, the label set to sold and isSold true.
                    changeStates!!.isChecked = !sold
                    updateSaleState(!sold)
                    isSold = !sold
                }

                // On failure both views come back and a snackbar shows, and the state stays as
                // before.
                override fun onFailure(call: Call<Any>, e: Throwable) {
                    changeStates!!.visibility = View.VISIBLE
                    saleBox.visibility = View.VISIBLE

                    NitroUtils.showSnackbar(
                        UBase.currentActivity!!,
                        "وضعیت کتاب تغییر نکرد!",
                        ContextCompat.getColor(UBase.instance, R.color.colorAccent),
                        ContextCompat.getColor(UBase.instance, R.color.colorGrey9)
                    )
                }
            }
        )
    }

    /**
     * The action reloads with the same bookId.
     */
    fun showSnackbar(msg: String) {
        // LENGTH_INDEFINITE keeps the snackbar until its retry action is used or it is dismissed.
        NitroUtils.showSnackbar(
            UBase.currentActivity!!,
            msg,
            ContextCompat.getColor(UBase.instance, R.color.colorAccent),
            ContextCompat.getColor(UBase.instance, R.color.colorGrey1),
            ContextCompat.getColor(UBase.instance, R.color.colorGrey1),
            Snackbar.LENGTH_INDEFINITE
        )?.setAction(
            "تلاش مجدد",
            View.OnClickListener { loadBook(bookId.toString()) }
        )
    }

    /**
     * Back first collapses an expanded contact sheet and only leaves the screen when the sheet is
     * not expanded.
     */
    override fun onBackPressed() {
        try {
            // bottomSheetBehavior is null until setupViews runs, so a back press during loading
            // throws here.
            if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
            else
                super.onBackPressed()
        } catch (e: NullPointerException) {
            // The NullPointerException is logged and back falls through to the normal behavior.
            if (AppSettings.isDebugMode)
                Logger.d("" + e.localizedMessage)
            super.onBackPressed()
        }
    }

    private fun showToast(s: String) {
        AppHelpers.showToast(s)
    }

    override fun finish() {
        // Sets fade transitions before the activity finishes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        super.finish()
    }

    /**
     * Logs the status and item id, swaps the loading box for the error box and wires back and
     * retry.
     */
    fun showError(statusCode: String, errorCode: Int) {

        // The errorCode argument is the book or item id, not an HTTP code.
        snakbars.logError(null, statusCode, errorCode, false)

        errorBox.visibility = View.VISIBLE
        loadingBox.visibility = View.GONE

        backErr.setOnClickListener { UBase.currentActivity?.onBackPressed() }
        // Retry is two steps: this shows a snackbar, and the snackbar's action calls loadBook.
        tryAgain.setOnClickListener { showSnackbar(resources.getString(R.string.server_error)) }
    }

}
