/*
 * Runs the home screen: it wires the buttons, loads home data, and fills the page with category
 * banners, two horizontal book rows, a search grid and an image slider. onCreate either binds the
 * JSON passed in the launching intent or, when that JSON is missing, fetches it from the server;
 * both paths end in bindHomeData, which calls addSpecialCategories and addBookRow. A failed bind
 * shows showError, and its retry action starts a new network fetch. The city, state and university
 * ids live in fields that the search button sends on and the reset icons set back to 0. Rx
 * disposables from database reads are collected in one list and disposed in onDestroy, and back
 * shows a rating dialog fragment unless a rate choice other than 0 is stored.
 */
package com.landetix.app.cansell.Activities.MainFiles

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger
import com.landetix.app.cansell.Activities.AddSteps.AddActivity
import com.landetix.app.cansell.Activities.AuthenticateFiles.AuthenticateActivity
import com.landetix.app.cansell.Activities.BookList
import com.landetix.app.cansell.Activities.BookStore.ShopList
import com.landetix.app.cansell.Activities.PreferencesActivity
import com.landetix.app.cansell.Activities.SearchActivity
import com.landetix.app.cansell.Activities.LocationDialog
import com.landetix.app.cansell.Activities.UniversityDialog
import com.landetix.app.cansell.Activities.a.BookAdapter
import com.landetix.app.cansell.Activities.a.CategoryAdapter
import com.landetix.app.cansell.Activities.a.SearchAdapter
import com.landetix.app.cansell.Activities.f.ImageLoader
import com.landetix.app.cansell.Activities.StartupTracker
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.CustomViews.animatedConstraintLayout
import com.landetix.app.cansell.CustomViews.fadeRelativeLayout
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.BookMappers
import com.landetix.app.cansell.Helper.HintHelper
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.SliderItem
import com.landetix.app.cansell.Helper.Model.hintItem
import com.landetix.app.cansell.Helper.Model.searchModel
import com.landetix.app.cansell.Helper.Model.specialCategoryItem
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.SliderFragment
import com.landetix.dev.cansell.R
import com.landetix.dev.nitrolibrary.NitroUtils
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Home activity that handles clicks for all of its header buttons through one onClick. The slider
 * and book lists are fields that bindHomeData appends to.
 */
class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled by bindHomeData from the "sliders" array and sorted by position before being passed
     * to SliderFragment.
     */
    private val sliders: ArrayList<SliderItem> = ArrayList()
    /**
     * Books parsed from slider_category_one; addBookRow shows them only when the list is
     * non-empty.
     */
    private val categoryOneBooks: ArrayList<Item> = ArrayList()
    private val categoryTwoBooks: ArrayList<Item> = ArrayList()
    /**
     * Every subscription made in setupCategoryList and onResume is added here and disposed in
     * onDestroy.
     */
    private val disposables: ArrayList<Disposable> = ArrayList()
    /**
     * Filters sent with the search button; onClick writes 0 into them when the matching reset icon
     * is tapped. They are public, so other classes can set them.
     */
    var universityId: Int = 0
    var stateId: Int = 0
    var cityId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this activity in UBase before anything else runs, because the click handlers,
        // the slider setup and showError all reach the activity through UBase.currentActivity.
        UBase.setCurrentActivity(this)
        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_main)
            .enableAnimations()
            .setEnterAnim(R.anim.fade_in)
            .setExitAnim(R.anim.fade_out)
            .build()


        // The loading overlay stays visible until bindHomeData finishes a full bind and hides it.
        findViewById<fadeRelativeLayout>(R.id.loading).visibility = View.VISIBLE
        try {
            // An IllegalArgumentException thrown while showing the slider frame is swallowed, so
            // startup carries on without it.
            findViewById<FrameLayout>(R.id.bookSliderFrame).visibility = View.VISIBLE
        } catch (e: IllegalArgumentException) {

        }
        // The floating add button gets slide animations for show and hide; the scroll listener at
        // the end of onCreate and the fetch path toggle it.
        findViewById<animatedConstraintLayout>(R.id.FloatActionButton).show()
        findViewById<animatedConstraintLayout>(R.id.FloatActionButton).setInAnimation(
            AnimationUtils.loadAnimation(
                applicationContext,
                R.anim.y_slide_exit_in
            )
        )
        findViewById<animatedConstraintLayout>(R.id.FloatActionButton).setOutAnimation(
            AnimationUtils.loadAnimation(
                applicationContext,
                R.anim.y_slide_out
            )
        )
        StartupTracker().track()
        // All of these views share the activity's onClick, which tells them apart by view id.
        findViewById<AppCompatImageView>(R.id.ProfileBTN).setOnClickListener(this@MainActivity)
        findViewById<ImageView>(R.id.SettingBTN).setOnClickListener(this@MainActivity)
        findViewById<CardView>(R.id.StoreBTN).setOnClickListener(this@MainActivity)
        findViewById<ImageView>(R.id.searchBTN).setOnClickListener(this@MainActivity)
        findViewById<CardView>(R.id.universityBox).setOnClickListener(this@MainActivity)
        findViewById<CardView>(R.id.cityBox).setOnClickListener(this@MainActivity)
        findViewById<ImageView>(R.id.locationIcon).setOnClickListener(this@MainActivity)
        findViewById<ImageView>(R.id.universityIcon).setOnClickListener(this@MainActivity)
        findViewById<TextView>(R.id.userLocation).setOnClickListener(this@MainActivity)
        findViewById<animatedConstraintLayout>(R.id.FloatActionButton).setOnClickListener(
            this@MainActivity
        )
        findViewById<CardView>(R.id.RequestedBox).setOnClickListener(this@MainActivity)
        // The store entry is removed from the layout when the app config turns the book store off.
        if (!AppSettings.config().show_book_store) {
            findViewById<CardView>(R.id.StoreBTN).visibility = View.GONE
        }
        // Passes the saved session token to AppSettings before the home fetch starts, so that
        // request can run as the logged-in user.
        if (SessionManager().isLoggedIn) {
            AppSettings.setAuthToken(SessionManager().token)
        }
        try {
            // Uses the home JSON handed over in the MAIN_DATA extra when it is present. A
            // NullPointerException here, such as when the extra is absent, sends control to a
            // network fetch instead.
            fetchHomeData(JSONObject(intent.getStringExtra("MAIN_DATA")))

        } catch (e: NullPointerException) {
            fetchHomeData(null)
        }

        // The keyboard search action opens SearchActivity with only the trimmed query; the
        // location and university filters are sent only by the search button.
        findViewById<TextInputEditText>(R.id.search_query).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppHelpers.hideKeyboard()
                startActivity(
                    Intent(UBase.currentActivity, SearchActivity::class.java).putExtra(
                        "Query",
                        findViewById<TextInputEditText>(R.id.search_query).text.toString().trim()
                    )
                )
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs after SearchActivity is started.
            false
        }


        // Clears focus from the search field so it is not active when the screen opens.
        findViewById<TextInputEditText>(R.id.search_query).clearFocus()

        findViewById<NestedScrollView>(R.id.wholeScroll).isNestedScrollingEnabled = true
        showHints()

        setupCategoryList()


        // Scrolling down hides the add button and scrolling up shows it. An event with no change
        // in scrollY leaves it as it is.
        findViewById<NestedScrollView>(R.id.wholeScroll).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (scrollY > oldScrollY) {
                findViewById<animatedConstraintLayout>(R.id.FloatActionButton).hide()
            } else if (scrollY < oldScrollY) {
                findViewById<animatedConstraintLayout>(R.id.FloatActionButton).show()
            }
        }
    }

    /**
     * Applies the fade transition whenever the activity closes, whichever way finish is reached.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onClick(v: View) {
        // Hides the keyboard on every click before the click is routed by view id.
        AppHelpers.hideKeyboard()
        when (v.id) {
            R.id.searchBTN -> startActivity(
                Intent(UBase.currentActivity, SearchActivity::class.java).putExtra(
                    "Query",
                    findViewById<TextInputEditText>(R.id.search_query).text.toString().trim()
                ).putExtra("cityId", cityId).putExtra("stateId", stateId)
                    .putExtra("universityId", universityId)
            )
            // Opens BookList with the fixed category id -10 and a fixed title, using a horizontal
            // slide transition.
            R.id.RequestedBox -> {
                val intent = Intent(UBase.currentActivity, BookList::class.java)
                intent.putExtra("CAT_ID", -10)
                intent.putExtra("CAT_NAME", "کتاب\u200cهای درخواستی")
                UBase.currentActivity?.startActivity(intent)
                UBase.currentActivity!!.overridePendingTransition(
                    R.anim.x_slide_exit_in,
                    R.anim.x_slide_exit_out
                )
            }
            // Both the location dialog and the university dialog are shown under the same fragment
            // tag.
            R.id.cityBox -> LocationDialog().show(supportFragmentManager, "University")
            R.id.universityBox -> UniversityDialog().show(supportFragmentManager, "University")
            R.id.FloatActionButton -> {
                // start a new book from a clean cache and draft
                applicationContext.cacheDir.deleteRecursively()
                if (SessionManager().isLoggedIn) {
                    startActivity(Intent(UBase.instance, AddActivity::class.java))
                } else {
                    startActivity(Intent(UBase.currentActivity, AuthenticateActivity::class.java))
                }

            }
            // The profile button always opens AuthenticateActivity, whatever the login state.
            R.id.ProfileBTN -> startActivity(Intent(UBase.currentActivity, AuthenticateActivity::class.java))
            R.id.SettingBTN, R.id.userLocation -> startActivity(Intent(UBase.currentActivity, PreferencesActivity::class.java))
            R.id.StoreBTN -> startActivity(
                Intent(UBase.instance, ShopList::class.java).putExtra(
                    "isAdding",
                    false
                ).putExtra("TITLE", getString(R.string.shop_list)).putExtra("PARENT_NAME", "")
            )
            // Resets the location filter: the label shows all cities, the icon returns to its
            // default, and both cityId and stateId become 0.
            R.id.locationIcon -> {
                findViewById<TextView>(R.id.locationTXT).text = getString(R.string.all_cities)
                findViewById<ImageView>(R.id.locationIcon).setImageDrawable(
                    ContextCompat.getDrawable(UBase.instance, R.drawable.ic_location)
                )
                cityId = 0
                stateId = 0
            }
            // Resets the university filter in the same way, setting universityId to 0 along with
            // the default label and icon.
            R.id.universityIcon -> {
                universityId = 0
                findViewById<ImageView>(R.id.universityIcon).setImageDrawable(
                    ContextCompat.getDrawable(
                        UBase.instance,
                        R.drawable.ic_university_primary
                    )
                )
                findViewById<TextView>(R.id.universityTXT).text =
                    getString(R.string.all_university)
            }
        }
    }

    /**
     * Builds the one-row horizontal category strip from the settings returned by the database.
     */
    private fun setupCategoryList() {
        // One span, horizontal orientation and reverseLayout set to true.
        val mLayoutManager = GridLayoutManager(UBase.instance, 1, GridLayoutManager.HORIZONTAL, true)
        findViewById<RecyclerView>(R.id.categoryList).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.categoryList).isNestedScrollingEnabled = false
        var categories: List<Item> = ArrayList()
        // Observable.just evaluates getDatabase() at once on the calling thread. Because of
        // observeOn, the onNext callback and its getSetting(1) call run on the main thread. The
        // adapter is built only in onComplete, after categories holds the result. If the stream
        // errors, onComplete never runs and the list gets no adapter.
        val disposable = Observable.just(getDatabase())
            .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dao ->
                    categories = dao.getSetting(1)
                },
                { throwable ->
                    if (AppSettings.isDebugMode) {
                        // Errors are only logged, and only in debug mode.
                        Logger.d(throwable.message)
                    }
                },
                {
                    val adapter = CategoryAdapter(
                        UBase.instance,
                        categories,
                        supportFragmentManager,
                        false
                    )
                    findViewById<RecyclerView>(R.id.categoryList).adapter = adapter
                    adapter.notifyDataSetChanged()
                }
            )
        // Kept so that onDestroy can dispose it if the activity closes before the read finishes.
        disposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription made during the activity's life, including one added on each
        // onResume that had a saved city.
        for (disposable in disposables) {
            disposable.dispose()
        }

    }

    /**
     * Lays out the banner categories two per row in categoriesBox, then adds the two featured book
     * rows to categoriesBox2. Works only on data that bindHomeData has already parsed.
     */
    private fun addSpecialCategories(
        items: ArrayList<specialCategoryItem>,
        categoryOne: JSONObject,
        categoryTwo: JSONObject
    ) {


        var index = 0
        // Only even indexes build a row, and each row holds the items at index and index + 1. With
        // 5 items the rows hold (0,1), (2,3) and (4). The missing index 5 raises
        // IndexOutOfBoundsException, which the inner catch skips.
        while (index < items.size) {
            val row = layoutInflater.inflate(R.layout.row_linear, null)

            val innerLayout = row.findViewById<LinearLayout>(R.id.holder)
            if (index % 2 == 0) {
                var itemIndex = index
                while (itemIndex < (index + 2)) {
                    try {
                        val outer =
                            layoutInflater.inflate(R.layout.category_row,
                                null)
                        val mainBox = outer.findViewById<CardView>(R.id.MainBox)
                        // Each card is half the screen width and square, with weight 0.5 and 10px
                        // margins. On a 1080px wide screen that is a 540 by 540 card.
                        val dimens = AppHelpers.getScreenWidth(UBase.currentActivity!!) / 2
                        val cardParams = LinearLayout.LayoutParams(dimens, dimens, .5f)
                        mainBox.maxCardElevation = 10f
                        cardParams.setMargins(10, 10, 10, 10)
                        mainBox.cardElevation = 20f
                        mainBox.layoutParams = cardParams
                        val title = outer.findViewById<TextView>(R.id.categoryTitle)
                        val image = outer.findViewById<ImageView>(R.id.image)
                        val item = items[itemIndex]
                        // The last item's image uses MATCH_PARENT width instead of half the
                        // screen. With an odd count this lets the lone card in the final row fill
                        // the row's width.
                        if (itemIndex == items.size - 1) {
                            image.layoutParams =
                                ConstraintLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    AppHelpers.getScreenWidth(this) / 2
                                )
                        } else {
                            image.layoutParams =
                                ConstraintLayout.LayoutParams(
                                    AppHelpers.getScreenWidth(this) / 2,
                                    AppHelpers.getScreenWidth(this) / 2
                                )
                        }


                        // Loads the banner with center crop and passes updated_at along with the
                        // link.
                        ImageLoader.load(
                            item.picLink,
                            image,
                            item.updateAt,
                            ImageView.ScaleType.CENTER_CROP,
                            false
                        )
                        title.text = AppHelpers.formatNumber(item.itemName)

                        // Tapping a banner opens BookList for that category's id and name.
                        mainBox.setOnClickListener {
                            val intent = Intent(UBase.currentActivity, BookList::class.java)
                            intent.putExtra("CAT_ID", item.itemID)
                            intent.putExtra("CAT_NAME", item.itemName)
                            UBase.currentActivity?.startActivity(intent)
                        }
                        innerLayout.addView(outer)
                    } catch (e: IndexOutOfBoundsException) {
                    }
                    itemIndex++
                }
                // The finished pair row is appended to categoriesBox in item order.
                findViewById<LinearLayout>(R.id.categoriesBox).addView(innerLayout)
            }
            index++
        }

        // A missing id or name here throws JSONException up through bindHomeData, which then
        // shows the error with its retry.
        val categoryOneId = categoryOne.getInt("id")
        // Book row one is added before row two, so they appear in that order in categoriesBox2.
        val categoryOneName = categoryOne.getString("name")
        addBookRow(
            categoryOneId,
            categoryOneName,
            findViewById<LinearLayout>(R.id.categoriesBox2),
            categoryOneBooks
        )
        val categoryTwoId = categoryTwo.getInt("id")
        val categoryTwoName = categoryTwo.getString("name")
        addBookRow(
            categoryTwoId,
            categoryTwoName,
            findViewById<LinearLayout>(R.id.categoriesBox2),
            categoryTwoBooks
        )
    }

    /**
     * Fills the search grid with the search list from the app config; bindHomeData calls it after
     * the category rows are built.
     */
    private fun showSearchResults(items: ArrayList<searchModel>) {
        setupSearchGrid(items)
    }


    private fun setupSearchGrid(items: ArrayList<searchModel>) {
        // Two columns, vertical, with reverseLayout set to true.
        val mLayoutManager = GridLayoutManager(UBase.instance, 2, GridLayoutManager.VERTICAL, true)
        findViewById<RecyclerView>(R.id.searchList).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.searchList).isNestedScrollingEnabled = false
        val adapter = SearchAdapter(
            UBase.instance,
            items
        )
        findViewById<RecyclerView>(R.id.searchList).adapter = adapter
        adapter.notifyDataSetChanged()
    }


    /**
     * With a JSON object it binds that object directly, and a NullPointerException during the bind
     * starts a network fetch. With null it hides the add button and requests the initiate
     * endpoint. The response goes to bindHomeData only when its "result" flag is true; otherwise
     * showError is shown.
     */
    private fun fetchHomeData(response: JSONObject?) {
        if (response != null) {
            try {
                bindHomeData(response)
            } catch (exception: NullPointerException) {
                fetchHomeData(null)
            }
        } else {
            findViewById<animatedConstraintLayout>(R.id.FloatActionButton).hide()
            // The loading overlay is handed to ApiClient together with the call and the callback.
            ApiClient.enqueue(
                findViewById<fadeRelativeLayout>(R.id.loading),
                ApiClientFactory().create().getAny(ApiEndpoints.getInitiate()),
                object : ApiCallback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        try {
                            // The response body is written back to a JSON string with Gson and
                            // then parsed as a JSONObject. A null body becomes the text "null",
                            // which is not an object and so lands in the JSONException branch.
                            val json = JSONObject(
                                com.google.gson.Gson().toJson(
                                    response.body()
                                )
                            )
                            // A missing "result" key also throws JSONException and shows the
                            // server error.
                            if (json.getBoolean("result")) {
                                bindHomeData(json)
                            } else {
                                showError(resources.getString(R.string.server_error))
                            }
                        } catch (jsonEx: JSONException) {
                            showError(resources.getString(R.string.server_error))
                        }
                    }
                })
        }
    }

    /**
     * The keys data, sliders, category_banners, slider_category_one and slider_category_two are
     * required. If any is absent, control goes to the catch at the end, which shows the error with
     * its retry and leaves the loading view up.
     */
    private fun bindHomeData(json: JSONObject) {
        try {
            // Fetching any of these five required keys can throw and jump to the outer catch
            // before anything is drawn.
            val data = json.getJSONObject("data")
            val jsonSlides = data.getJSONArray("sliders")
            val specialCategories = data.getJSONArray("category_banners")
            val jsonCategoryOne = data.getJSONObject("slider_category_one")
            val jsonCategoryTwo = data.getJSONObject("slider_category_two")


            val specialCategoryList = ArrayList<specialCategoryItem>()
            // Each banner needs name, type_id, banner and updated_at. One banner missing a field
            // aborts the whole bind through the outer JSONException catch.
            for (i in 0 until specialCategories.length()) {
                val specialCategory = specialCategories.getJSONObject(i)
                val specialCategoryItem = specialCategoryItem()
                specialCategoryItem.itemName = specialCategory.getString("name")
                specialCategoryItem.itemID = specialCategory.getInt("type_id")
                specialCategoryItem.picLink = specialCategory.getString("banner")
                specialCategoryItem.updateAt = specialCategory.getString("updated_at")
                specialCategoryList.add(specialCategoryItem)
            }
            // A missing or bad "books" array is caught here and does not stop the bind, so that
            // category's row is not attached when its list stays empty. Books mapped before a
            // failing element stay in the list, because mapTo appends them one at a time.
            try {
                (0 until jsonCategoryOne.getJSONArray("books").length()).map {
                    jsonCategoryOne.getJSONArray("books").getJSONObject(it)
                }.mapTo(
                    categoryOneBooks
                ) { BookMappers.toItem(it) }
            } catch (e: JSONException) {
                if (AppSettings.isDebugMode) {
                    e.localizedMessage?.let { Logger.e(it) }
                }
            }
            try {
                (0 until jsonCategoryTwo.getJSONArray("books").length()).map {
                    jsonCategoryTwo.getJSONArray("books").getJSONObject(it)
                }.mapTo(
                    categoryTwoBooks
                ) { BookMappers.toItem(it) }
            } catch (e: JSONException) {
                if (AppSettings.isDebugMode) {
                    e.localizedMessage?.let { Logger.e(it) }
                }
            }
            // Runs after both book lists are filled, because addBookRow checks their sizes to
            // decide whether to attach each row.
            addSpecialCategories(specialCategoryList, jsonCategoryOne, jsonCategoryTwo)
            showSearchResults(AppSettings.config().search)
            // Slider entries are read in array order and sorted by position afterwards.
            for (i in 0 until jsonSlides.length()) {
                val jsonSlider = jsonSlides.getJSONObject(i)
                val sliderItem = SliderItem()
                // Slider fields use opt getters, so a missing field becomes an empty string or 0
                // rather than failing the bind. The empty "<p>&nbsp;</p>" paragraph is stripped
                // from title and comment.
                sliderItem.itemName = jsonSlider.optString("title").replace("<p>&nbsp;</p>", "").trim()
                sliderItem.picLink =jsonSlider.optString("img")
                sliderItem.comment =jsonSlider.optString("comment").replace("<p>&nbsp;</p>", "").trim()
                sliderItem.id = jsonSlider.optInt("id")
                sliderItem.position = jsonSlider.optInt("position")
                sliderItem.type =jsonSlider.optInt("type")
                sliderItem.category_slider = jsonSlider.optInt("category_slider")
                sliderItem.type_id = jsonSlider.optInt("type_id")
                sliderItem.updateAt = jsonSlider.optString("updated_at")
                sliders.add(sliderItem)
            }
            try {
                // Sorts ascending by position. For example, positions 3, 1 and 2 give the order 1,
                // 2, 3.
                if (sliders.size > 1) {
                    sliders.sortWith(Comparator { lhs, rhs ->
                        return@Comparator lhs.position.compareTo(rhs.position)
                    })
                }
                // Sets the slider height from the screen width divided by 2.25. On a 1080px wide
                // screen that is 480px.
                findViewById<FrameLayout>(R.id.bookSliderFrame).layoutParams.height =
                    ((
                            AppHelpers.getScreenWidth(
                                UBase.currentActivity!!
                            )
                                    / 2.25).toInt())
                findViewById<FrameLayout>(R.id.bookSliderFrame).requestLayout()
                // Hands the sorted slider list to a new SliderFragment with fixed flags and timing
                // values.
                val sliderFragment = SliderFragment.newInstance(
                    sliders,
                    true,
                    true,
                    7000L,
                    3000L,
                    1f
                )
                // Adds the fragment to bookSliderFrame through the current activity's fragment
                // manager.
                UBase.currentActivity!!.supportFragmentManager.beginTransaction().add(R.id.bookSliderFrame, sliderFragment).commit()
            } catch (e: IllegalArgumentException) {
                if (AppSettings.isDebugMode) {
                    e.localizedMessage?.let { Logger.e(it) }
                }
            }
        } catch (e1: JSONException) {
            // Any required key or banner field that is missing ends here: the error snackbar
            // offers a retry, and the return skips hiding the loading view.
            showError(resources.getString(R.string.server_error))
            return
        }
        // Reached only after a full bind. The JSONException branch returns first, so the loading
        // view stays until a retried fetch succeeds.
        findViewById<fadeRelativeLayout>(R.id.loading).hide()
        // The add button, hidden when a network fetch starts, comes back only after a successful
        // bind.
        findViewById<animatedConstraintLayout>(R.id.FloatActionButton).show()
    }


    /**
     * Inflates one titled, horizontal book row for a category and appends it to parent only when
     * categoryList holds at least one book.
     */
    private fun addBookRow(
        categoryId: Int,
        categoryName: String,
        parent: LinearLayout,
        categoryList: ArrayList<Item>
    ) {
        val row = layoutInflater.inflate(R.layout.main_categories_row, null)
        // A single-row horizontal grid with reverseLayout set to true, matching the category
        // strip.
        val layoutManager = GridLayoutManager(UBase.instance, 1, GridLayoutManager.HORIZONTAL, true)
        val title = row.findViewById<TextView>(R.id.categoryTitle)
        val bookList = row.findViewById<RecyclerView>(R.id.bookList)
        val moreItems = row.findViewById<TextView>(R.id.moreItems)
        // The category name is put into a fixed title template, and its digits go through
        // AppHelpers.formatNumber.
        title.text = AppHelpers.formatNumber("دسته بندی $categoryName")
        bookList.layoutManager = layoutManager
        bookList.isNestedScrollingEnabled = false
        val adapter = BookAdapter(
            categoryList,
            R.layout.row_item_book, 0
        )
        bookList.adapter = adapter
        // The "more" link opens BookList for this row's category id and name.
        moreItems.setOnClickListener {
            val intent = Intent(UBase.currentActivity, BookList::class.java)
            intent.putExtra("CAT_ID", categoryId)
            intent.putExtra("CAT_NAME", categoryName)
            UBase.currentActivity?.startActivity(intent)
        }
        // Tags the row with its category id.
        row.tag = categoryId
        if (categoryList.size > 0) {
            parent.addView(row)
        }
    }

    /**
     * Shows an indefinite snackbar with the message; its action starts a fresh network fetch
     * through fetchHomeData(null). The snackbar from NitroUtils may be null, in which case no
     * retry action is attached.
     */
    fun showError(msg: String) {
        NitroUtils.showSnackbar(UBase.currentActivity!!, msg, ContextCompat.getColor(UBase.instance, R.color.colorAccent), ContextCompat.getColor(
            UBase.instance, R.color.colorGrey1), ContextCompat.getColor(UBase.instance, R.color.colorGrey1), Snackbar.LENGTH_INDEFINITE
        )
            ?.setAction("تلاش مجدد", View.OnClickListener {
                fetchHomeData(null)
            })
    }

    /**
     * Shows two hints, for the add button and the settings button, only while the session records
     * that hints have not been shown yet.
     */
    private fun showHints() {
        if (!SessionManager().isHintShown) {


            val content = ArrayList<hintItem>()

            val addBook = hintItem()
            addBook.title =getString(R.string.add_book)
            addBook.description =getString(R.string.add_book_desc)
            addBook.icon = R.drawable.ic_add_book
            // Each hint is tied to the view it points at.
            addBook.view= findViewById<animatedConstraintLayout>(R.id.FloatActionButton)
            content.add(addBook)

            val setting = hintItem()
            setting.title =getString(R.string.setting_page)
            setting.description =getString(R.string.support_hint)
            setting.icon = R.drawable.ic_more_white
            setting.view= findViewById<ImageView>(R.id.SettingBTN)
            content.add(setting)
            HintHelper.showHints(content,false)
        }

    }

    /**
     * Refreshes the saved-city label each time the screen comes back. The label is hidden unless a
     * city is saved with an id above 0.
     */
    override fun onResume() {
        super.onResume()
        var cityName = ""
        AppHelpers.hideKeyboard()
        if (SessionManager().hasSavedCity() && SessionManager().cityId > 0) {
            findViewById<TextView>(R.id.userLocation).visibility = View.VISIBLE
            // Looks up the saved city in the database and wraps its name in bold and underline
            // tags inside the user_location string. When the lookup returns null, 0 is inserted
            // where the name would go.
            val disposable = Observable.just(getDatabase()).subscribeOn(
                Schedulers.computation()
            )
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ dao ->
                    cityName = String.format(
                        getString(
                            R.string.user_location,
                            "<b><u>" + (dao.getCity(SessionManager().cityId)?.name ?: 0) + "</u></b>"
                        )
                    )
                }, {

                }, {
                    // Html.fromHtml with FROM_HTML_MODE_LEGACY is used from API level N; older
                    // versions use the one-argument form. An error in the lookup skips onComplete,
                    // so the label keeps its previous text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        findViewById<TextView>(R.id.userLocation).text =
                            Html.fromHtml(cityName,
                                Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        findViewById<TextView>(R.id.userLocation).text =
                            Html.fromHtml(cityName)
                    }
                })
            // A new subscription is added to the list on each qualifying resume; all of them are
            // disposed together in onDestroy.
            disposables.add(disposable)
        } else {
            findViewById<TextView>(R.id.userLocation).visibility = View.GONE
        }
    }

    /**
     * Rating prompt shown when back is pressed. The three buttons store choice 2 (never), 1 (rate)
     * or 0 (later) in the session. Never and later also close the current activity, while rate
     * only dismisses the dialog and opens a store page.
     */
    class ExitDialogFragment : DialogFragment() {
        /**
         * Read once when the fragment is constructed, from whatever activity UBase holds at that
         * time. It falls back to an empty string when there is none.
         */
        private val packageName: String = UBase.currentActivity?.packageName ?: ""
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        }

        /**
         * Sizes the dialog window to 90% of the screen width with wrap-content height and a
         * transparent background. On a 1080px wide screen the width is 972px.
         */
        override fun onStart() {
            super.onStart()
            val dialog = dialog
            val width = (
                    resources.displayMetrics.widthPixels
                    ) * 0.9
            if (dialog != null) {
                dialog.window!!.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        /**
         * Drops the title feature and sets the dialog's window animation style. It then clears
         * FLAG_DIM_BEHIND by masking with its inverse, stores the attributes, sets a 0.75 dim
         * amount and adds the flag back through addFlags.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            val window = dialog.window
            val params = window?.attributes
            params?.windowAnimations = R.style.PauseDialogAnimation
            if (params != null) {
                params.flags = params.flags and
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
            window?.attributes = params
            params?.dimAmount = 0.75f
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            return dialog
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(
                R.layout.exit_dialog,
                container,
                false
            )
            // Requests the no-title window feature again while the content view is being created.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)


            val later = view.findViewById<TextView>(R.id.later)
            val never = view.findViewById<TextView>(R.id.never)
            val rate = view.findViewById<TextView>(R.id.rate)



            never.setOnClickListener {
                SessionManager().setRateChoice(2)
                dialog?.dismiss()
                UBase.currentActivity!!.finish()
            }
            // Stores choice 1 and then opens the store that AppSettings reports as current.
            rate.setOnClickListener {
                SessionManager().setRateChoice(1)
                dialog?.dismiss()
                // Opens the store named by AppSettings.getCurrentStore(). If no branch matches, nothing is
                // opened.
                try {
                    val store = AppSettings.getCurrentStore()
                    when (store) {
                        // Each store branch builds its own intent from the package name; some
                        // branches also pin the target app with setPackage.
                        AppSettings.getBazaarStore() -> {
                            val intent = Intent(Intent.ACTION_EDIT)
                            intent.data = Uri.parse("bazaar://details?id=$packageName")
                            intent.setPackage("com.farsitel.bazaar")
                            startActivity(intent)
                        }
                        AppSettings.getIranAppsStore() -> {
                            val intent =
                                Intent(Intent.ACTION_VIEW)
                            intent.data =
                                Uri.parse("iranapps://app/$packageName?a=comment&r=5")
                            intent.setPackage("ir.tgbs.android.iranapp")
                            startActivity(
                                intent
                            )
                        }
                        AppSettings.getMyketStore() -> {
                            val intent =
                                Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=$packageName"))
                            startActivity(intent)
                        }
                        AppSettings.getGooglePlayStore() -> {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                            startActivity(intent)
                        }
                    }
                } catch (anf: ActivityNotFoundException) {
                    // If no activity can handle the store intent, the web details page for the
                    // package is opened instead.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    startActivity(intent)
                }
            }
            later.setOnClickListener {
                SessionManager().setRateChoice(0)
                dialog?.dismiss()
                UBase.currentActivity!!.finish()
            }

            return view
        }
    }

    /**
     * Any stored rate choice other than 0 lets back behave as usual. A choice of 0, which "later"
     * writes, shows the rating dialog again on the next back press.
     */
    override fun onBackPressed() {
        if (SessionManager().rateChoice != 0) {
            super.onBackPressed()
        } else {
            ExitDialogFragment().show(supportFragmentManager, "name")
        }
    }

}
