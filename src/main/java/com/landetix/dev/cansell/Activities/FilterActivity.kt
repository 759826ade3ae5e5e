/*
 * Lets the user edit a book search filter and sends it back to the calling screen. The incoming
 * SearchModel comes from the "ITEM" extra, and each category, city, university or search-method
 * card opens a chooser activity through startForResult. Each chooser callback stores the pick,
 * writes its id and name into searchModel and calls checkFilters to refresh labels and highlight
 * colors. Submit writes any held city, category and university into that same SearchModel, returns
 * it under "ITEM" with RESULT_OK and finishes. searchModel is the state shared by onCreate, the
 * callbacks, submit and checkFilters.
 */
package com.landetix.dev.cansell.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCategoryActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectSearchMethodActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectUniversityActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.SearchModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.utils.DebugLogger
import com.google.gson.Gson

class FilterActivity : UAppCompatActivity(), View.OnClickListener {
    /**
     * This default instance is replaced in onCreate by the model passed in the intent.
     */
    private var searchModel: SearchModel? = SearchModel()
    /**
     * These hold the last pick from each chooser and stay null until a chooser returns one.
     */
    private var categoryModel: CategoryModel? = null
    private var cityModel: CityModel? = null
    private var universityModel: UniversityModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //************** activity startup ************//
        val activityBuilder = UAppCompatActivity.ActivityBuilder(this)
        activityBuilder.setFlags()
        activityBuilder.setLayout(R.layout.activity_filters)
        activityBuilder.enableAnimations()
        activityBuilder.setEnterAnim(R.anim.x_slide_exit_in)
        activityBuilder.setExitAnim(R.anim.x_slide_exit_out)
        activityBuilder.build()


        //************** header ***********************//
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }

        // The title and button text are fixed literals here, not string resources.
        findViewById<TextView>(R.id.titleHeader).text = "فیلترگذاری"

        findViewById<TextView>(R.id.submitBTN_TXT).text = "اعمال فیلتر "

        // The caller must pass a SearchModel under "ITEM": if the extra is missing, the !! throws
        // and the screen fails to open.
        searchModel = intent?.extras?.getParcelable<SearchModel>("ITEM")!!


        // Each filter has a button card and a box card, and onClick sends both ids to the same
        // branch.
        findViewById<ConstraintLayout>(R.id.submitBTN).setOnClickListener(this)
        findViewById<CardView>(R.id.categoryBTN).setOnClickListener(this)
        findViewById<CardView>(R.id.universityBTN).setOnClickListener(this)
        findViewById<CardView>(R.id.cityBTN).setOnClickListener(this)
        findViewById<CardView>(R.id.searchMethodBTN).setOnClickListener(this)
        findViewById<CardView>(R.id.searchMethodBOX).setOnClickListener(this)


        findViewById<CardView>(R.id.categoryBOX).setOnClickListener(this)
        findViewById<CardView>(R.id.cityBOX).setOnClickListener(this)
        findViewById<CardView>(R.id.universityBOX).setOnClickListener(this)



        // Runs once at start so values already present in the incoming model show as labels and
        // highlights before any new choice.
        checkFilters()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.submitBTN -> {
                val intent = Intent()
                // model refers to the same object as searchModel, not a copy, so the writes below
                // also change searchModel.
                val model = searchModel


                // Only filters with a held pick are overwritten; filters the user did not change
                // keep the values from the incoming model.
                categoryModel?.let { category ->

                    model?.category = category.id.toString()
                    model?.setCategoryName(category.name.toString())

                }


                cityModel?.let { city ->
                    model?.city = city.id.toString()
                    model?.setCityName(city.name.toString())
                    // The province id is set only from a chosen city; no other branch touches it.
                    model?.setProvinceId(city.provinceId.toString())
                }

                universityModel?.let { university ->
                    model?.setUniversityName(university.name.toString())
                    model?.university = university.id.toString()
                }





                // The result uses the same "ITEM" key the screen read on start, so the caller
                // reads it back the way it wrote it.
                intent.putExtra("ITEM", model)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.cityBTN, R.id.cityBOX -> {
                startForResult(
                    Intent(this@FilterActivity, SelectCityActivity::class.java)
                ) {
                    // A result with no "CITY" extra, such as returning without a pick, sets
                    // cityModel back to null. Submit then skips the city, while searchModel keeps
                    // whatever city it already had.
                    cityModel = it.data?.extras?.getParcelable("CITY")

                    cityModel?.let {
                        findViewById<TextView>(R.id.cityTXT).text = it.name
                        searchModel?.setCityName(it.name)
                        searchModel?.city = it.id.toString()

                    }
                    checkFilters()
                }

            }
            R.id.categoryBTN, R.id.categoryBOX -> {
                startForResult(
                    Intent(this@FilterActivity, SelectCategoryActivity::class.java)
                ) {
                    // The same null rule as for the city applies: a result without "CATEGORY"
                    // clears categoryModel but leaves searchModel's category as it was.
                    categoryModel = it.data?.extras?.getParcelable("CATEGORY")

                    categoryModel?.let {
                        findViewById<TextView>(R.id.categoryTXT).text = it.name

                        searchModel?.setCategoryName(it.name)
                        searchModel?.category = it.id.toString()
                    }


                    checkFilters()
                }

            }
            R.id.searchMethodBTN, R.id.searchMethodBOX -> {
                startForResult(
                    Intent(this@FilterActivity, SelectSearchMethodActivity::class.java)
                ) {


                    val searchMethod =
                        it.data?.extras?.getParcelable<SearchModel>("SEARCH_METHOD")
                    // Logs the returned pick as JSON.
                    DebugLogger.log(Gson().toJson(searchMethod))

                    // Only the column and the method's display name are copied from the returned
                    // model; its other fields are ignored.
                    searchMethod?.let { method ->
                        searchModel?.column = method.column
                        searchModel?.setSearchMethodName(method.getSearchMethodName())
                        findViewById<TextView>(R.id.searchMethodTXT).text = method.getSearchMethodName()

                    }

                    checkFilters()

                }
            }
            R.id.universityBTN, R.id.universityBOX -> {
                startForResult(
                    Intent(this@FilterActivity, SelectUniversityActivity::class.java)
                ) {
                    // A result without "UNIVERSITY" clears universityModel but leaves
                    // searchModel's university and its name untouched.
                    universityModel =
                        it.data?.extras?.getParcelable("UNIVERSITY")

                    universityModel?.let {
                        findViewById<TextView>(R.id.universityTXT).text = it.name


                        searchModel?.setUniversityName(it.name)
                        searchModel?.university = it.id.toString()
                    }

                    checkFilters()

                }
            }
        }

    }

    /**
     * For each non-null filter field, writes its stored name into the label and paints the
     * matching button card in the warning color. Nothing here resets a color, so a card stays
     * highlighted once it has been painted. For example, a city id of "12" shows getCityName() in
     * cityTXT and turns cityBTN the warning color.
     */
    fun checkFilters() {

        if (searchModel != null && searchModel?.category != null) {

            findViewById<TextView>(R.id.categoryTXT).text = searchModel?.getCategoryName()

            findViewById<CardView>(R.id.categoryBTN).setCardBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.warning
                )
            )

        }


        if (searchModel != null && searchModel?.city != null) {
            findViewById<TextView>(R.id.cityTXT).text = searchModel?.getCityName()

            findViewById<CardView>(R.id.cityBTN).setCardBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.warning
                )
            )
        }

        if (searchModel != null && searchModel?.university != null) {

            findViewById<TextView>(R.id.universityTXT).text = searchModel?.getUniversityName()

            findViewById<CardView>(R.id.universityBTN).setCardBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.warning
                )
            )
        }

        if (searchModel != null && searchModel?.column != null) {
            // Column "1" only sets the book-name label and leaves the card color unchanged, while
            // "2" and "3" set their label and also highlight the search-method card. Any other
            // value keeps the method name already stored. For example, column "2" shows the
            // book_writer string and paints searchMethodBTN.
            when (searchModel?.column) {
                "1" -> {

                    searchModel?.setSearchMethodName(getString(R.string.book_name))
                }
                "2" -> {
                    searchModel?.setSearchMethodName(getString(R.string.book_writer))

                    findViewById<CardView>(R.id.searchMethodBTN).setCardBackgroundColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.warning
                        )
                    )
                }
                "3" -> {
                    searchModel?.setSearchMethodName(getString(R.string.book_publisher))

                    findViewById<CardView>(R.id.searchMethodBTN).setCardBackgroundColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.warning
                        )
                    )
                }
            }
            // Runs for any non-null column, including values no branch matched, which then show
            // the name that was already stored.
            findViewById<TextView>(R.id.searchMethodTXT).text = searchModel?.getSearchMethodName()

        }
    }

}
