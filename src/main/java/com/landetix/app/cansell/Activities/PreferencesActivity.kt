/*
 * Runs the settings screen: location and notification checkboxes, a city label, and rows that open
 * store rating, support, share, rules, FAQ and about pages. onCreate fills the checkboxes and
 * cityId from SessionManager, then wires the listeners. The location toggle marks AppSettings as
 * changed whenever its state differs from the one at open. cityId is the state the methods share:
 * updateLocationText reads it on an IO thread to render the label, and onBackPressed and onDestroy
 * write it back together with both checkbox states. On back, a marked change saves and restarts
 * the app from SplashScreen; otherwise the screen simply closes.
 */
package com.landetix.app.cansell.Activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R

class PreferencesActivity : BaseActivity() {

    /**
     * Persistent store that onCreate reads and that onBackPressed and onDestroy write.
     */
    private val prefs = SessionManager()
    private var savedCityId = 0
    /**
     * City chosen on this screen, starting from the saved value; a value of 0 or less means none
     * is chosen, and updateLocationText then shows a prompt instead of a name.
     */
    private var cityId = 0
    override fun onBackPressed() {
        // Only the location toggle sets this flag here, so a change to notifications alone takes
        // the plain close path and is saved later by onDestroy.
        if (AppSettings.isSettingsChanged()) {
            // Settings changed: save them and restart the app from the splash screen
            prefs.setNotifyEnabled(findViewById<AppCompatCheckBox>(R.id.notifyCheck).isChecked)
            prefs.setLocationEnabled(findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked)
            prefs.saveCityId(cityId)
            val intent = Intent(applicationContext, SplashScreen::class.java)
            // CLEAR_TOP removes any activities above an existing SplashScreen in the task, so the
            // app restarts from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            // Finishes whichever activity UBase holds as current, which onCreate set to this
            // screen; the !! throws if none is set.
            UBase.getCurrentActivity()!!.finish()

        } else {
            super.onBackPressed()
        }
    }

    /**
     * Updates only the field; the label changes only when updateLocationText next runs, and the
     * value is saved on back or destroy.
     */
    fun setCityId(id: Int) {
        cityId = id
    }

    fun getCityId(): Int {
        return cityId
    }

    fun setSavedCityId(id: Int) {
        savedCityId = id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this screen as current so the getCurrentActivity calls below and in
        // onBackPressed resolve to it.
        UBase.setCurrentActivity(this)
        ActivityBuilder(this)
                .setFlags()
                .setLayout(R.layout.activity_preferences)
                .build()
        ToolbarSetup(
                this,
                getString(R.string.setting),
                ContextCompat.getDrawable(UBase.getCurrentActivity()!!, R.drawable.ic_edit_white),
                true,
                false
        )
        // Application package name, used in every store URI below.
        val packageName = UBase.getInstance().packageName
        findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked = prefs.isLocationEnabled()
        findViewById<AppCompatCheckBox>(R.id.notifyCheck).isChecked = prefs.isNotifyEnabled()
        // Both checkboxes are set before any listener is attached, so these assignments don't mark
        // settings changed; the flag is then reset for this visit.
        AppSettings.setLocationEnabled(findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked)
        AppSettings.setSettingsChanged(false)
        cityId = prefs.cityId
        // The label is visible only while location is enabled; the listener below applies the same
        // rule on each toggle.
        if (findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked) {
            findViewById<TextView>(R.id.locationTXT).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.locationTXT).visibility = View.GONE
        }
        // Fills the label for the saved city; for example, cityId 0 shows the prompt text.
        updateLocationText()



        // Changed means different from the state at open: turning location off and back on sets
        // the flag to true and then back to false.
        findViewById<AppCompatCheckBox>(R.id.locationCheck).setOnCheckedChangeListener({ buttonView, isChecked ->
            AppSettings.setSettingsChanged(AppSettings.wasLocationEnabled() != isChecked)
            updateLocationText()
            if (isChecked) {
                findViewById<TextView>(R.id.locationTXT).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.locationTXT).visibility = View.GONE
            }
        })

        // Tapping the row flips the checkbox, which fires the listener above.
        findViewById<ConstraintLayout>(R.id.locationBTN).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked = !findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked

        }

        // Opens the city picker; the label can take taps only while it is visible, that is, while
        // location is on.
        findViewById<TextView>(R.id.locationTXT).setOnClickListener {
            LocationDialog().show(supportFragmentManager, "Location")
        }

        // Opens the rating page of the store that AppSettings reports; a store value that matches
        // none of the four branches does nothing.
        findViewById<ConstraintLayout>(R.id.ratingBTN).setOnClickListener {
            try {
                val market: String = AppSettings.getCurrentStore()
                if (market == AppSettings.getBazaarStore()) {
                    val intent = Intent(Intent.ACTION_EDIT)
                    intent.data = Uri.parse("bazaar://details?id=$packageName")
                    // setPackage limits the intent to that store's app, so startActivity throws
                    // ActivityNotFoundException when the app is absent, which the catch below
                    // handles.
                    intent.setPackage("com.farsitel.bazaar")
                    startActivity(intent)
                } else if (market == AppSettings.getIranAppsStore()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("iranapps://app/$packageName?a=comment&r=5")
                    intent.setPackage("ir.tgbs.android.iranapp")
                    startActivity(intent)
                } else if (market == AppSettings.getMyketStore()) {
                    // No package is set here, so any app that handles this scheme can take the
                    // intent.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=$packageName")))
                } else if (market == AppSettings.getGooglePlayStore()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    startActivity(intent)
                }
            } catch (anfe: ActivityNotFoundException) {
                // Fallback for when the target store app is missing: opens the web store page
                // instead.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                startActivity(intent)
            }
        }
        // Unlike location, the notification checkbox has no listener, so toggling it never marks
        // settings changed.
        findViewById<ConstraintLayout>(R.id.notifyBTN).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.notifyCheck).isChecked = !findViewById<AppCompatCheckBox>(R.id.notifyCheck).isChecked

        }

        findViewById<ConstraintLayout>(R.id.contactBTN).setOnClickListener {
            // Opens the support chat link in whatever app handles it.
            val url = "https://telegram.me/example_support"
            val intentContact = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intentContact)
        }

        findViewById<ConstraintLayout>(R.id.shareBTN).setOnClickListener(ShareClickListener)
        findViewById<ConstraintLayout>(R.id.RuleBTN).setOnClickListener {
            // TITLE and URL are the extras RulesActivity reads to set its toolbar and fetch its
            // content.
            startActivity(
                Intent(UBase.getInstance(), RulesActivity::class.java)
                    .putExtra("TITLE", getString(R.string.rules))
                    .putExtra("URL", ApiEndpoints.rulesUrl())
            )

        }

        findViewById<ConstraintLayout>(R.id.faqBTN).setOnClickListener {
            // Passes a relative API path and a fixed title rather than an ApiEndpoints URL.
            val i = Intent(this@PreferencesActivity, ContentActivity::class.java)
                    .putExtra("URL", "api/news/2")
                    .putExtra("TITLE", "سوالات متداول")
            startActivity(i)
        }

        findViewById<ConstraintLayout>(R.id.AboutBTN).setOnClickListener {
            startActivity(
                Intent(UBase.getInstance(), RulesActivity::class.java)
                    .putExtra("TITLE", getString(R.string.about_us))
                    .putExtra("URL", ApiEndpoints.aboutUrl())
            )

        }
    }

    /**
     * The Disposable returned by subscribe is dropped, hence the lint suppression.
     */
    @SuppressLint("CheckResult")
    fun updateLocationText() {
        // Look up the selected city's name off the main thread, then show it
        io.reactivex.Observable.just(getDatabase())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(io.reactivex.functions.Consumer<AppDao> { dao ->
                val name: String
                // cityId is read here on the IO thread; for example, 12 looks up city 12, while 0
                // skips the database and shows the prompt.
                if (cityId > 0) {
                    val model = dao.getCity(cityId)
                    name = model?.name.toString()
                } else {
                    name = "انتخاب کنید"
                }
                // Views may be touched only on the main thread, so the result is posted back to
                // it.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument
                        // form. Either way the name is placed in markup and shown underlined and
                        // bold.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            findViewById<TextView>(R.id.locationTXT).text = Html.fromHtml("شهر شما: <u><strong>$name</strong></u>", Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            findViewById<TextView>(R.id.locationTXT).text = Html.fromHtml("شهر شما: <u><strong>$name</strong></u>")
                        }
                    }
                })

            })

    }

    /**
     * Saves both checkboxes and cityId every time the screen is destroyed, even after
     * onBackPressed has saved them, so changes persist without going through the restart path.
     */
    override fun onDestroy() {
        prefs.setNotifyEnabled(findViewById<AppCompatCheckBox>(R.id.notifyCheck).isChecked)
        prefs.setLocationEnabled(findViewById<AppCompatCheckBox>(R.id.locationCheck).isChecked)
        prefs.saveCityId(cityId)
        super.onDestroy()
    }


}
