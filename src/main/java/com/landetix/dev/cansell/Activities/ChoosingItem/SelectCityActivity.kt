/*
 * Lets the user choose a city from a searchable list, or optionally all cities, and returns the
 * choice under "CITY" with RESULT_OK. The search field's afterTextChanged handler passes its text
 * to loadData. loadData asks CityViewModel for matching cities and refills the adapter when
 * results arrive. ViewModelProviders gives back this activity's CityViewModel instance, so
 * repeated searches go through the same view model. The loading animation is shown for each
 * search, hidden on each result, and paused and resumed with the lifecycle.
 */
package com.landetix.dev.cansell.Activities.ChoosingItem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.Adapters.CityAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.viewModels.CityViewModel
import com.landetix.dev.utils.KeyboardUtils

class SelectCityActivity : UAppCompatActivity() {
    private lateinit var mAdapter: CityAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = UAppCompatActivity.ActivityBuilder(this)
        builder.setFlags()
        builder.setLayout(R.layout.activity_select_filter_city)
        builder.enableAnimations()
        builder.setEnterAnim(R.anim.x_slide_exit_in)
        builder.setExitAnim(R.anim.x_slide_exit_out)
        builder.build()
        findViewById<TextView>(R.id.titleHeader).text = "انتخاب شهر"
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }

        // If there are no extras, or no SHOW_ALL key, the card stays visible because the default
        // is true.
        intent?.let {
            it.extras?.let {
                // The "all cities" card is hidden when the caller passes SHOW_ALL false
                if (!it.getBoolean("SHOW_ALL", true))
                    findViewById<CardView>(R.id.allCities).visibility = View.GONE
            }
        }

        mAdapter = CityAdapter(arrayListOf(), object :
            OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int, v: View?, iv: View?) {
                // The cast throws on anything that is not a CityModel. After it, item is typed for
                // putExtra.
                super.onItemClick(item as CityModel, position, v, iv)
                val intent = Intent()
                intent.putExtra("CITY", item)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        },
            R.layout.row_city_child
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        val layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<EditText>(R.id.searchQuery).afterTextChanged {loadData(it)}
        // The first load uses an empty query, which loadData turns into the pattern "%%".
        loadData("")
        // Clearing the field also hides the soft keyboard.
        findViewById<AppCompatImageView>(R.id.remove).setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            findViewById<EditText>(R.id.searchQuery).text.clear()
        }
        // The all-cities choice is not loaded from data. It is a CityModel built here, with id 0
        // and the all_cities string resource as its name.
        findViewById<CardView>(R.id.allCities).setOnClickListener {
            val intent = Intent()
            val city = CityModel()
            city.id = 0
            city.name = getString(R.string.all_cities)
            intent.putExtra("CITY", city)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.loadingBottom).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.loadingBottom).playAnimation()
    }

    private fun loadData(query : String){
        findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.VISIBLE
        // The query is wrapped in % on both sides, so typing "ab" sends "%ab%". Each call adds
        // another lifecycle-bound observer to the data that findCities returns.
        ViewModelProviders.of(this).get(CityViewModel::class.java).findCities("%$query%").observe(this, object : Observer<List<CityModel>?> {
            override fun onChanged(t: List<CityModel>?) {
                t?.let {
                    mAdapter.setNewData(it)
                }
                // The animation is hidden even when a null list arrives, and in that case the
                // previous rows stay in the adapter.
                findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.GONE
            }
        })
    }
}
