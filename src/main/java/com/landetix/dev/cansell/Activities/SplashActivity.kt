/*
 * Runs the splash screen: while the animation plays it fetches the remote app config and chooses
 * one of three paths. The paths are a redirect to a develop-mode screen, an update prompt with
 * store links, or loading five reference data sets (cities, appearances, states, universities,
 * categories) into the local database. Five boolean flags, shared between background coroutines
 * and the UI thread, record which sets are already present. They are set from cached preferences
 * plus row counts, or after a fresh download is saved. startMainActivity is called after every
 * save and opens the main screen once all five flags are true.
 */
package com.landetix.dev.cansell.Activities

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.RenderMode
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.StoreInfo
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.models.AppConfig
import com.landetix.dev.cansell.models.AppearanceModel
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.Session
import com.landetix.dev.cansell.models.StateModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.utils.DebugLogger
import com.landetix.dev.cansell.viewModels.AppViewModel
import com.landetix.dev.cansell.viewModels.AppearanceViewModel
import com.landetix.dev.cansell.viewModels.CategoriesViewModel
import com.landetix.dev.cansell.viewModels.CityViewModel
import com.landetix.dev.cansell.viewModels.StateViewModel
import com.landetix.dev.cansell.viewModels.UniversityViewModel
import com.landetix.dev.common.VersionText
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashActivity : UAppCompatActivity() {
    private var versionName = ""
    /**
     * Installed version code, compared against the config's minVersionCode to decide whether the
     * update prompt appears.
     */
    private var versionCode = 0
    /**
     * Each download flag means "this data set is present locally". It is true when loadConfig
     * finds a current key with cached rows, or after getData has saved a fresh list.
     */
    private var downloadAppearances = false
    private var downloadCategories = false
    private var downloadCities = false
    private var downloadStates = false
    private var downloadUniversities = false
    /**
     * Guards startMainActivity so the main screen, session observer and markReady run at most once
     * per activity instance.
     */
    private var mainOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        versionName = packageInfo.versionName
        versionNameTXT.text = VersionText.formatter.format(versionName)
        // On API 28+ longVersionCode carries versionCodeMajor in its high 32 bits, and toInt keeps
        // only the low 32 bits, which equal versionCode.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toInt()
        } else {
            packageInfo.versionCode
        }

        splash_anim.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        splash_anim.setRenderMode(RenderMode.HARDWARE)
        // Only onAnimationStart does work. Every time playback starts, which onResume triggers,
        // loadConfig registers a fresh config observer.
        splash_anim.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                loadConfig()
            }

        })

        // Opens the store listing for the store this build targets. Bazaar and IranApps intents
        // are pinned to their store packages, so a missing store app throws
        // ActivityNotFoundException and reaches the fallback. If the current store matches none of
        // the four, the click does nothing.
        downloadBTN.setOnClickListener {
            val appPackageName = packageName
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                val store = StoreInfo.Store.current()
                if (store == StoreInfo.Store.bazaar()) {
                    intent.data = Uri.parse("bazaar://details?id=$appPackageName")
                    intent.setPackage("com.farsitel.bazaar")
                    startActivity(intent)
                } else if (store == StoreInfo.Store.iranApps()) {
                    val iranappsIntent = Intent(Intent.ACTION_VIEW)
                    iranappsIntent.data = Uri.parse("iranapps://app/$appPackageName")
                    iranappsIntent.setPackage("ir.tgbs.android.iranapp")
                    startActivity(iranappsIntent)
                } else if (store == StoreInfo.Store.myket()) {
                    intent.data = Uri.parse("myket://details?id=$appPackageName")
                    startActivity(intent)
                } else if (store == StoreInfo.Store.googlePlay()) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            } catch (anfe: ActivityNotFoundException) {
                // Fall back to any market app, then to the browser
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe2: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
        }

        // Lets the user skip an optional update and continue to data loading; loadConfig hides
        // this button when the config says the update is mandatory.
        downloadLater.setOnClickListener {
            getData()
        }
    }

    /**
     * For each data set not yet present, observes its ViewModel's LiveData, which is scoped to
     * this activity. Non-null lists are saved on a background coroutine, the flag is set, and
     * startMainActivity is tried. For example, with cities and states cached, only three observers
     * are registered, and whichever of those three saves finishes last opens the main screen. Null
     * emissions are ignored, so that set's flag stays false and the gate stays closed.
     */
    private fun getData() {
        if (!downloadCities) {
            val citiesViewModel = ViewModelProviders.of(this).get(CityViewModel::class.java)
            citiesViewModel.getCities()?.observe(this, object : Observer<List<CityModel>> {
                override fun onChanged(cities: List<CityModel>?) {
                    if(cities != null) {
                        // The flag is set only after saveCities returns, so the main screen never
                        // opens before the rows are stored.
                        GlobalScope.launch {
                            val db = applicationContext.database()
                            db.saveCities(cities)
                            downloadCities = true
                            startMainActivity()
                        }
                    }
                }
            })
        }

        if(!downloadAppearances){
            val appearancesViewModel = ViewModelProviders.of(this).get(AppearanceViewModel::class.java)
            appearancesViewModel.getAppearances()?.observe(this ,object : Observer<List<AppearanceModel>> {
                override fun onChanged(appearances: List<AppearanceModel>?) {
                    if (appearances != null) {
                        GlobalScope.launch {
                            val db = applicationContext.database()
                            db.saveAppearances(appearances)
                            downloadAppearances = true
                            startMainActivity()
                        }
                    }
                }
            })
        }

        if(!downloadStates){
            val statesViewModel = ViewModelProviders.of(this).get(StateViewModel::class.java)
            statesViewModel.load()
            statesViewModel.getStates()?.observe(this, object : Observer<List<StateModel?>?> {
                override fun onChanged(states: List<StateModel?>?) {
                    if (states != null) {
                        GlobalScope.launch {
                            val db = applicationContext.database()
                            db.saveStates(states)
                            downloadStates = true
                            startMainActivity()
                        }
                    }
                }
            })
        }

        if(!downloadUniversities){
            val universitiesViewModel = ViewModelProviders.of(this).get(UniversityViewModel::class.java)
            universitiesViewModel.load()
            universitiesViewModel.getUniversities()?.observe(this, object : Observer<List<UniversityModel?>?> {
                override fun onChanged(universities: List<UniversityModel?>?) {
                    if (universities != null) {
                        GlobalScope.launch {
                            val db = applicationContext.database()
                            db.saveUniversities(universities)
                            downloadUniversities = true
                            startMainActivity()
                        }
                    }
                }
            })
        }

        if(!downloadCategories){
            val categoriesViewModel = ViewModelProviders.of(this).get(CategoriesViewModel::class.java)
            categoriesViewModel.getCategories()?.observe(this, object : Observer<List<CategoryModel?>?> {
                override fun onChanged(categories: List<CategoryModel?>?) {
                    if (categories != null) {
                        GlobalScope.launch {
                            val db = applicationContext.database()
                            db.saveCategories(categories)
                            downloadCategories = true
                            startMainActivity()
                        }
                    }
                }
            })
        }

        // Covers the case where all five sets were already cached. No observer is registered then,
        // so this direct call is the only one that can open the main screen.
        startMainActivity()
    }

    /**
     * Registers a config observer; each emitted config re-evaluates the flags and the branch
     * below.
     */
    private fun loadConfig() {
        val configViewModel =
            ViewModelProviders.of(this).get(AppViewModel::class.java)
        configViewModel.load()
        configViewModel.config?.observe(this, object : Observer<AppConfig> {
            override fun onChanged(config: AppConfig) {
                // Preference checks and database row counts run on a background coroutine; the UI
                // decision is posted back with runOnUiThread.
                GlobalScope.launch {
                    val appCon = applicationContext

                    // A data set counts as downloaded only if its stored key is current and rows are cached
                    downloadCities = prefs()
                        .isCitiesLoaded(config.citiesKey) && appCon.database()
                        .cityCount() > 0

                    downloadStates = prefs()
                        .isStatesLoaded(config.statesKey) && appCon.database()
                        .stateCount() > 0

                    downloadAppearances = prefs()
                        .isAppearancesLoaded(config.appearancesKey) && appCon.database().appearanceCount() > 0

                    downloadUniversities = prefs()
                        .isUniversitiesLoaded(config.universitiesKey) && appCon.database()
                        .universityCount() > 0

                    downloadCategories = prefs()
                        .isCategoriesLoaded(config.categoriesKey) && appCon.database().categoryCount() > 0

                    runOnUiThread {
                        // Develop mode replaces the splash with DevelopModeActivity, passing the
                        // config's message and description. Both the start and the finish go
                        // through UBase.currentActivity, so nothing happens if it is null.
                        if (config.developMode) {
                            val i = Intent(UBase.currentActivity, DevelopModeActivity::class.java)
                                .putExtra("MSG", config.developMessage)
                                .putExtra("DESC", config.developDescription)
                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            UBase.currentActivity?.startActivity(i)
                            UBase.currentActivity?.finish()
                        } else {
                            // For example, an installed versionCode of 12 against a minVersionCode
                            // of 15 shows downloadLayout instead of loading data. A value of 15 or
                            // higher proceeds straight to getData.
                            if (versionCode >= config.minVersionCode) {
                                getData()
                            } else {
                                downloadLayout.visibility =
                                    View.VISIBLE
                                if (config.isLaterHidden()) {
                                    downloadLater.visibility =
                                        View.GONE
                                } else {
                                    downloadLater.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Restarting playback fires onAnimationStart again, so returning to this screen reloads
        // the config.
        splash_anim.playAnimation()
    }

    override fun onStop() {
        super.onStop()
        // Stops playback while the activity is not visible; onResume starts it again.
        splash_anim.cancelAnimation()
    }

    @Synchronized private fun startMainActivity(){
        // Reached from several coroutines and once from getData. It proceeds only when all five
        // flags are set, and only once.
        if(!mainOpened && downloadAppearances && downloadCities && downloadStates && downloadCategories && downloadUniversities){
            mainOpened = true
            prefs().markReady()

            runOnUiThread{
                // The session observer is tied to this activity's lifecycle. openMainScreen is
                // called right after it is registered, without waiting for a session to arrive.
                database().getSession()?.observe(this, object : Observer<Session> {
                    override fun onChanged(session: Session?) {
                        if(session != null){
                            // A session without a token leaves the saved session unchanged.
                            session.token?.let { prefs().saveSession(it) }
                            DebugLogger.log(session.token)
                        }
                    }
                })
                navigation().openMainScreen()
            }
        }
    }
}
