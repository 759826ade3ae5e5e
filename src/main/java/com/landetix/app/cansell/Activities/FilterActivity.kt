/*
 * Collects search filters (category, city, university, price range and search column) and hands
 * them back to the calling screen as an activity result. onCreate fills fields and labels from the
 * launching Intent's extras, loading names from the local database off the main thread. It also
 * asks the server for a price range that becomes the baseline for hasPriceFilter, and wires the
 * pickers and buttons. A category is chosen through CategoryActivity and returned in
 * onActivityResult. applyFilter packs every field plus the parsed price text into the result
 * Intent and finishes; clearFilter zeroes everything first and then goes through applyFilter.
 */
package com.landetix.app.cansell.Activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.CustomViews.PriceTextWatcher
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Model.FilterItem
import com.landetix.app.cansell.Helper.Model.searchType
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.google.gson.Gson

import io.reactivex.Observable

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class FilterActivity : BaseActivity() {

    /**
     * Selected ids, where 0 means nothing is chosen; onCreate only treats a nonzero extra as a
     * selection, and applyFilter sends these values unchanged.
     */
    private var categoryId = 0
    private var cityId = 0
    private var stateId = 0
    private var universityId = 0
    /**
     * Baseline prices for hasPriceFilter. They start from the min_price and max_price extras, but
     * the price-range response arrives after onCreate and replaces both with the server's values.
     */
    private var maxPrice = 0L
    private var minPrice = 0L
    /**
     * Created lazily by findView and filled as views are looked up.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Id of the chosen search type (1 to 3, matching searchTypes); the spinner position is column
     * minus one.
     */
    private var column: Int= 1

    fun setCityId(cityId: Int) {
        this.cityId = cityId
    }

    fun getCityId() = this.cityId

    fun setStateId(stateId: Int) {
        this.stateId = stateId
    }

    fun setColumn(column: Int) {
            this.column = column
    }

    fun setUniversityId(universityId: Int) {
        this.universityId = universityId
    }

    fun getUniversityId() = this.universityId
    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseActivity.ActivityBuilder(this)
            .setFlags().setLayout(
                R.layout.activity_filter
            )
            .enableAnimations().setEnterAnim(R.anim.x_slide_enter_in).setExitAnim(R.anim.x_slide_enter_out).build()


        UBase.currentActivity = this
        ToolbarSetup(
            this,
            "فیلترگذاری",
            ContextCompat.getDrawable(
                UBase.currentActivity!!,
                R.drawable.category_white
            ),
            true,
            false
        )

        filterItems = ArrayList()

        // Price filter
        // Min price, Max price

        (findView(R.id.minPrice) as EditText).addTextChangedListener(
            PriceTextWatcher(
                findView(
                    R.id.minPrice
                ) as EditText
            )
        )
        (findView(R.id.maxPrice) as EditText).addTextChangedListener(
            PriceTextWatcher(
                findView(
                    R.id.maxPrice
                ) as EditText
            )
        )

        // A categoryId of 0 counts as absent, as do missing extras. Only a nonzero id triggers the
        // name lookup and turns the button yellow.
        if ((intent?.extras?.getInt(
                "categoryId",
                0
            ) ?: 0) != 0
        ) {
            // The `!!` cannot fail here, because the check above only passes when extras exist and
            // hold a nonzero id.
            categoryId = intent?.extras!!.getInt("categoryId")

            // Without observeOn, accept runs on the IO thread, so the DAO query stays off the main
            // thread and only the label update is posted back through runOnUiThread.
            Observable
                .just(getDatabase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : io.reactivex.functions.Consumer<AppDao> {
                    override fun accept(appDao: AppDao) {
                        val category = appDao.getCategory(categoryId)
                        val categoryName = category?.name
                        this@FilterActivity.runOnUiThread {
                            (findView(R.id.categoryTXT) as TextView).text =
                                getString(
                                    R.string.category_txt
                                ) + " " + categoryName
                        }
                    }
                })
            val selectCategoryLayout =
                findView(
                    R.id.selectCategory
                ) as ConstraintLayout
            // A yellow background marks the category button as holding a preselected value.
            selectCategoryLayout.setBackgroundResource(R.drawable.button_selector_yellow)
        }

        if ((intent?.extras?.getInt("cityId", 0) ?: 0) != 0) {
            cityId = intent?.extras!!.getInt("cityId")

            // Here observeOn switches to the main thread before accept, so both the city query and
            // the label update run there.
            Observable
                .just(getDatabase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.Consumer<AppDao> {
                    override fun accept(appDao: AppDao) {
                        (findView(
                            R.id.locationTXT
                        ) as TextView).text = this@FilterActivity.getString(
                            R.string.city_txt
                        ) + " " + appDao.getCity(this@FilterActivity.getCityId())?.name
                    }
                })
            val selectLocationLayout =
                findView(
                    R.id.selectLocation
                ) as ConstraintLayout
            selectLocationLayout.setBackgroundResource(R.drawable.button_selector_yellow)
        }


        // Same pattern as the city lookup, but it tests extras for null directly instead of
        // chaining safe calls.
        if (intent.extras != null && intent.extras!!.getInt("universityId", 0) != 0) {
            universityId = intent.extras!!.getInt("universityId")

            Observable
                .just(getDatabase())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.Consumer<AppDao> {
                    override fun accept(appDao: AppDao) {
                        (findView(
                            R.id.universityTXT
                        ) as TextView).text = this@FilterActivity.getString(
                            R.string.university_txt
                        ) + " " + appDao.getUniversity(this@FilterActivity.getUniversityId())?.name
                    }
                })
            val selectUniversityLayout =
                findView(
                    R.id.selectUniversity
                ) as ConstraintLayout
            selectUniversityLayout.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.button_selector_yellow
                )
            )
        }

        // Missing extras give 0 for both prices and 1 (book name) for the column.
        minPrice = intent.extras?.getLong("min_price", 0) ?: 0L
        maxPrice = intent.extras?.getLong("max_price", 0) ?: 0L
        column = intent.extras?.getInt("column", 1) ?: 1
        // Only positive prices are written into the fields, so a 0 leaves the field empty and
        // hasPriceFilter ignores it.
        if (minPrice > 0) {
            (findView(R.id.minPrice) as EditText).setText(
                minPrice.toString()
            )
        }
        if (maxPrice > 0) {
            (findView(R.id.maxPrice) as EditText).setText(
                maxPrice.toString()
            )
        }

        (findView(
            R.id.setFilter
        ) as Button).setOnClickListener { applyFilter() }

        (findView(
            R.id.selectLocation
        ) as ConstraintLayout).setOnClickListener { LocationDialog().show(supportFragmentManager, "Location") }
        (findView(
            R.id.selectUniversity
        ) as ConstraintLayout).setOnClickListener { UniversityDialog().show(supportFragmentManager, "University") }
        (findView(
            R.id.selectCategory
        ) as ConstraintLayout).setOnClickListener {
            // Request code 100 is the one onActivityResult waits for; isAdding and an empty
            // PARENT_NAME are passed through to the category screen.
            startActivityForResult(
                Intent(
                    UBase.currentActivity,
                    CategoryActivity::class.java
                ).putExtra("isAdding", true).putExtra("PARENT_NAME", ""), 100
            )
        }

        (findView(
            R.id.deleteFilter
        ) as TextView).visibility = View.VISIBLE

        (findView(
            R.id.deleteFilter
        ) as TextView).setOnClickListener { clearFilter() }

        // Fetches the server's price range, which is stored as the baseline that hasPriceFilter
        // compares against.
        val priceRangeCall =
            ApiClientFactory().create().getAny(ApiEndpoints.priceRange())
        ApiClient.enqueue(null, priceRangeCall, object : ApiCallback<Any> {
            override fun onResponse(
                call: Call<Any>,
                response: Response<Any>
            ) {
                val responseData = response.body()

                try {
                    // The untyped body is re-serialized with Gson so org.json can read the nested
                    // data object. optLong yields 0 for a missing min or max key.
                    val jsonObj = JSONObject(
                        Gson().toJson(responseData)
                    ).getJSONObject("data")
                    maxPrice = jsonObj.optLong("max")
                    minPrice = jsonObj.optLong("min")
                } catch (e: JSONException) {
                    (findView(
                        R.id.priceBox
                    ) as LinearLayout).visibility = View.GONE
                }

            }
        })

        // List order sets the spinner positions. Ids run 1 to 3 in that order, so position equals
        // id minus one.
        val searchTypes = ArrayList<searchType>()


        val bookNameType = searchType()
        bookNameType.id = 1
        bookNameType.title = "نام کتاب"
        searchTypes.add(bookNameType)
        val authorType = searchType()
        authorType.id = 2
        authorType.title = "نویسنده"
        searchTypes.add(authorType)
        val publisherType = searchType()
        publisherType.id = 3
        publisherType.title = "ناشر کتاب"
        searchTypes.add(publisherType)


        val adapter = SearchTypeAdapter(
            UBase.currentActivity,
            searchTypes
        )

        (findView(
            R.id.ownerSpinner
        ) as Spinner).adapter = adapter
        (findView(
            R.id.ownerSpinner
        ) as Spinner).visibility = View.VISIBLE
       (findView(R.id.ownerSpinner) as Spinner).setSelection(column-1)

        (findView(R.id.ownerSpinner) as Spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores the type's id, not the spinner position: picking position 1 (author) sets
                // column to 2.
                this@FilterActivity.setColumn(searchTypes[position].id)
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {

            }
        }

    }


    /**
     * Builds the result Intent from the current fields and text boxes, then closes the screen with
     * RESULT_OK.
     */
    private fun applyFilter() {
        val i = Intent()
        i.putExtra("categoryId", categoryId)
        i.putExtra("cityId", cityId)
        i.putExtra("stateId", stateId)
        i.putExtra("universityId", universityId)

        try {
            // Strips Latin and Arabic thousands separators before normalizeNumber and toLong:
            // "1,500,000" becomes 1500000. Empty text throws NumberFormatException and takes the
            // catch branch.
            i.putExtra(
                "min_price", AppHelpers.normalizeNumber(
                    (findView(
                        R.id.minPrice
                    ) as EditText).text.toString().replace(",", "").replace("،", "")
                ).toLong()
            )
        } catch (ex: NumberFormatException) {
            i.putExtra("min_price", 0.0)
        }

        try {
            i.putExtra(
                "max_price", AppHelpers.normalizeNumber(
                    (findView(
                        R.id.maxPrice
                    ) as EditText).text.toString().replace(",", "").replace("،", "")
                ).toLong()
            )
        } catch (ex: NumberFormatException) {
            i.putExtra("max_price", 0.0)
        }
        // Tells the caller whether the entered prices differ from the server baseline, not merely
        // whether they are nonzero.
        i.putExtra("priceFilter", hasPriceFilter())
        // Sends the search type id chosen in the spinner, or the incoming column if the spinner
        // was never changed.
        i.putExtra("column", column)
        setResult(Activity.RESULT_OK, i)
        finish()

    }

    // True when an entered price differs from the stored min/max price. Text that is no number
    // counts as unchanged, as applyFilter sends no price for it.
    private fun hasPriceFilter(): Boolean {
        // Example: with a baseline minPrice of 1000, the text "2,000" parses to 2000 and returns
        // true, while "1,000" parses to 1000 and falls through. Unparsable text falls back to
        // minPrice through the elvis operator, so the comparison is false.
        if (!(findView(
                R.id.minPrice
            ) as EditText).text.isNullOrEmpty() && minPrice != AppHelpers.normalizeNumber(
                (findView(
                    R.id.minPrice
                ) as EditText).text.toString().replace(",", "").replace("،", "")
            ).toLongOrNull() ?: minPrice
        ) {
            return true
        }
        // Same test for the maximum field against maxPrice.
        if (!(findView(
                R.id.maxPrice
            ) as EditText).text.isNullOrEmpty() && maxPrice != AppHelpers.normalizeNumber(
                (findView(
                    R.id.maxPrice
                ) as EditText).text.toString().replace(",", "").replace("،", "")
            ).toLongOrNull() ?: maxPrice
        ) {
            return true
        }
        return false
    }

    /**
     * Resets every id and both baselines, then empties the text fields and restores the
     * placeholder labels before returning the result.
     */
    private fun clearFilter() {
        categoryId = 0
        cityId = 0
        stateId = 0
        universityId = 0
        maxPrice = 0
        minPrice = 0

        (findView(R.id.minPrice) as EditText).setText("")
        (findView(R.id.maxPrice) as EditText).setText("")

        (findView(
            R.id.universityTXT
        ) as TextView).text = getString(
            R.string.choose_university
        )
        (findView(
            R.id.locationTXT
        ) as TextView).text = getString(
            R.string.choose_location
        )
        (findView(
            R.id.categoryTXT
        ) as TextView).text = getString(
            R.string.choose_category
        )

        // With both fields now empty, applyFilter takes its catch branches for the prices and
        // hasPriceFilter returns false, so the caller receives zero ids and no price filter.
        applyFilter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only answers from the category picker (request 100) with data are used. A missing
        // ITEM_ID gives 0, which counts as no category.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            categoryId = data.getIntExtra("ITEM_ID", 0)

            (findView(
                R.id.categoryTXT
            ) as TextView).text =
                getString(
                    R.string.category_txt
                ) + " " + data.getStringExtra("ITEM_NAME")
        }
    }

    /**
     * Every finish, including the one in applyFilter, plays the exit slide that mirrors the enter
     * animation set in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.x_slide_exit_in, R.anim.x_slide_exit_out)
    }

    /**
     * Returns the view for an id, looking it up once and reusing the cached View afterwards. A
     * null result is stored too, but it reads back as null, so that id is looked up again on the
     * next call.
     */
    override fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    companion object {
        /**
         * Kept in the companion, so one list is shared by all instances. onCreate replaces it with
         * a new empty list each time the screen is created.
         */
        private var filterItems: ArrayList<FilterItem>? = null
    }
}
