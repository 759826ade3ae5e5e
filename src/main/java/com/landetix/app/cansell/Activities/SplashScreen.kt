/*
 * Runs the launch screen. It fetches a sync record, then uses local row counts and the version
 * setters' results to decide which lookup tables (cities, categories, universities, appearances)
 * must be reloaded. It then either shows an update prompt or starts the home request along with
 * the needed reloads. Each loader stores its rows through AppDao on an io thread, sets its flag,
 * and ends in navigateToMain, which opens MainActivity with the home data once all five flags are
 * set. For categories, a tree pass stores rows with child marks, and a flat list pass, through
 * CategoryInserter, refreshes those rows while keeping the marks.
 */
package com.landetix.app.cansell.Activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Model.categoryModel
import com.landetix.app.cansell.Helper.Model.cityModel
import com.landetix.app.cansell.Helper.Model.stateModel
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.Network.ApiHandler
import com.landetix.app.cansell.Helper.Responses.ResponseAppearance
import com.landetix.app.cansell.Helper.Responses.ResponseCity
import com.landetix.app.cansell.Helper.Responses.ResponseData
import com.landetix.app.cansell.Helper.Responses.ResponseUniversity
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * It must be the activity UBase reports as current, because navigateToMain finishes whatever UBase
 * holds rather than this instance directly.
 */
class SplashScreen : BaseActivity() {
    private var firstLaunch: Boolean = false

    /**
     * Turns true when the initiate response arrives, so MainActivity never opens without its home
     * data.
     */
    private var homeDownloaded = false
    /**
     * Each flag turns true once its table is known to be current or has just been stored; loadSync
     * seeds them from the version setters, and navigateToMain needs all of them plus
     * homeDownloaded.
     */
    private var citiesDownloaded = false
    private var categoriesDownloaded = false
    private var universitiesDownloaded = false
    private var appearanceDownloaded = false


    private lateinit var versionName: String
    private var versionCode: Int = 0

    /**
     * One handler built at construction serves every request this screen makes.
     */
    private val apiHandler: ApiHandler = ApiClientFactory().create()

    /**
     * Starts as an empty object and is replaced by the parsed initiate response; navigateToMain
     * hands it to MainActivity as a string extra.
     */
    private var mainData: JSONObject = JSONObject()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before anything else, since navigateToMain later finishes the activity UBase
        // holds as current.
        UBase.setCurrentActivity(this)
        BaseActivity.ActivityBuilder(this)
                .setFlags()
                .setLayout(R.layout.activity_splash_screen)
                .enableAnimations()
                .setEnterAnim(R.anim.x_slide_enter_in)
                .setExitAnim(R.anim.x_slide_enter_out)
                .build()

        // A builder with no detections set yields an empty VM policy, which replaces any VM policy
        // installed earlier in the process.
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        StartupTracker().track()

        // If the package lookup fails, the labels keep their layout text and versionCode stays 0,
        // so any positive server version shows the update box.
        try {
            val packageInfo: PackageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            findViewById<TextView>(R.id.version).setText(AppHelpers.formatNumber("نسخه " + packageInfo.versionName))
            findViewById<TextView>(R.id.version2).setText(AppHelpers.formatNumber("نسخه " + packageInfo.versionName))
            findViewById<TextView>(R.id.version3).setText(AppHelpers.formatNumber("نسخه " + packageInfo.versionName))
            versionName = packageInfo.versionName
            // From API 28 the long code is read and narrowed to Int; older releases use the
            // deprecated int field.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode.toInt()
            else
                packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        firstLaunch = SessionManager().isFirstLaunch

        // Runs the table checks on an io thread; nothing orders this against the sync response,
        // whose handler applies its own count thresholds.
        Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(DatabaseChecker)
        // The update box stays hidden until the sync response reports a newer version.
        findViewById<ConstraintLayout>(R.id.updateBox).visibility = View.GONE

        // The sync request is the only network call made at startup; every other load is started
        // from its response or from the later button.
        loadSync()


        // Visible only after a non-forced update prompt; it skips the update and continues as if
        // the versions matched, starting the home request and whichever table loads are still
        // pending.
        findViewById<TextView>(R.id.downloadLater).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ConstraintLayout>(R.id.updateBox).visibility = View.GONE

                initiateMain()

                if (!categoriesDownloaded)
                    loadCategories()
                if (!citiesDownloaded)
                    loadCities()
                if (!universitiesDownloaded)
                    loadUniversities()
                if (!appearanceDownloaded)
                    loadAppearances()

            }
        })


        // Opens this package's listing in the store AppSettings names as current; if no store
        // matches, nothing is started.
        findViewById<TextView>(R.id.download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val packageName = packageName
                try {
                    val goToMarket = Intent(Intent.ACTION_VIEW)

                    val store = AppSettings.getCurrentStore()

                    // A custom scheme or pinned package that nothing on the device handles raises
                    // ActivityNotFoundException, which drops into the fallbacks below.
                    if (store == AppSettings.getBazaarStore()) {
                        goToMarket.data = Uri.parse("bazaar://details?id=$packageName")
                        goToMarket.setPackage("com.farsitel.bazaar")
                        startActivity(goToMarket)
                    } else if (store == AppSettings.getIranAppsStore()) {
                        goToMarket.data = Uri.parse("iranapps://app/$packageName")
                        goToMarket.setPackage("ir.tgbs.android.iranapp")
                        startActivity(goToMarket)
                    } else if (store == AppSettings.getMyketStore()) {
                        goToMarket.data = Uri.parse("myket://details?id=$packageName")
                        startActivity(goToMarket)
                    } else if (store == AppSettings.getGooglePlayStore()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }

                } catch (e: ActivityNotFoundException) {
                    // Falls back first to the generic market scheme and then to a web page that a
                    // browser can open.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }

                }

            }
        })
    }

    private fun loadSync() {
        Logger.d("getSync")
        // The sync record carries config, per-table version stamps, the latest version code, the
        // forced-update flag and the develop flag; the rest of startup branches on it.
        ApiClient.enqueue(null, apiHandler.getSync(ApiEndpoints.getSync()), object : ApiCallback<ResponseData> {

            // A failed sync only runs the base handling, so the screen stays up with nothing
            // loading.
            override fun onFailure(call: Call<ResponseData>, t: Throwable?) {
                super.onFailure(call, t)
            }

            @SuppressLint("CheckResult")
            override fun onResponse(call: Call<ResponseData>, response: Response<ResponseData>) {
                super.onResponse(call, response)

                val body = response.body()!!
                val obj = body.data!!
                // Config is applied only when the record includes it.
                obj.config?.let { AppSettings.setConfig(it) }
                // Counting and version storage touch the database, so they run on an io thread;
                // the UI decisions are posted back with runOnUiThread.
                Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(object : Consumer<AppDao> {
                    override fun accept(t: AppDao) {
                        // Tables below these row counts are recorded at version "0" before the
                        // server versions are stored. Example: exactly 1000 cities still resets,
                        // 1001 does not; categories reset only when empty. These thresholds differ
                        // from DatabaseChecker's.
                        if (t.getAppearanceCount() < 255) {
                            SessionManager().setAppearanceVersion("0")
                        }

                        if (t.getUniversityCount() < 300) {
                            SessionManager().setUniversityVersion("0")
                        }

                        if (t.getCategoryCount() <= 0) {
                            SessionManager().setCategoryVersion("0")
                        }

                        if (t.getCityCount() <= 1000) {
                            SessionManager().setCityVersion("0")
                        }


                        // The setters' Boolean results seed the downloaded flags; a false result
                        // is what makes the matching loader run below.
                        val universityVersion = SessionManager().setUniversityVersion(obj.updated_university)
                        val cityVersion = SessionManager().setCityVersion(obj.updated_city)
                        val appearanceVersion = SessionManager().setAppearanceVersion(obj.updated_appearance)
                        val categoryVersion = SessionManager().setCategoryVersion(obj.updated_category)

                        universitiesDownloaded = universityVersion
                        citiesDownloaded = cityVersion
                        appearanceDownloaded = appearanceVersion
                        categoriesDownloaded = categoryVersion


                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // Hidden first so that only the non-forced update branch shows it
                                // again.
                                findViewById<TextView>(R.id.downloadLater).visibility = View.GONE
                                // In develop mode the server's develop flag is overridden, so the
                                // develop-mode error can only appear in other builds.
                                if (AppSettings.isDevelopMode()) {
                                    obj.develop = 0
                                }

                                // When the develop error shows, this screen starts neither the
                                // home request nor any table load.
                                if (obj.develop == 1) {
                                    UBase.getInstance().showDevelopModeError("", "")
                                } else {

                                    // Example: server version 42 against versionCode 41 shows the
                                    // update box and starts nothing; 41 or lower goes straight to
                                    // loading.
                                    if (obj.version > versionCode) {
                                        findViewById<ConstraintLayout>(R.id.updateBox).visibility = View.VISIBLE

                                        // A forced update hides the later option, leaving the
                                        // download button as the only action offered.
                                        if (obj.force_update_android) {
                                            findViewById<ConstraintLayout>(R.id.updateBox).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.downloadLater).visibility = View.GONE
                                        } else {
                                            findViewById<ConstraintLayout>(R.id.updateBox).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.downloadLater).visibility = View.VISIBLE
                                        }
                                    } else {
                                        // In this branch home data is always requested, while
                                        // table loaders run only for flags the sync left false.
                                        initiateMain()

                                        if (!categoriesDownloaded)
                                            loadCategories()
                                        if (!citiesDownloaded)
                                            loadCities()
                                        if (!universitiesDownloaded)
                                            loadUniversities()
                                        if (!appearanceDownloaded)
                                            loadAppearances()

                                    }

                                }
                            }
                        })

                    }
                })


            }
        })

    }

    /**
     * Replaces all appearance rows; a null body or missing data leaves the table empty yet still
     * sets the flag, so startup is not held up by it.
     */
    private fun loadAppearances() {
        Logger.d("getAppearance")
        ApiClient.enqueue(null, apiHandler.getAppearances(ApiEndpoints.getAppearances()), object : ApiCallback<ResponseAppearance> {

            // Failure leaves appearanceDownloaded false, which keeps navigateToMain from opening
            // MainActivity until the flag is set.
            override fun onFailure(call: Call<ResponseAppearance>, t: Throwable?) {
                super.onFailure(call, t)
            }

            override fun onResponse(call: Call<ResponseAppearance>, response: Response<ResponseAppearance>) {
                super.onResponse(call, response)

                val body = response.body()

                Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(object : Consumer<AppDao> {
                    override fun accept(t: AppDao) {
                        // Cleared first so rows the server no longer sends do not survive the
                        // reload.
                        t.clearAppearances()
                        body?.data?.let { t.insertAppearances(it) }
                        appearanceDownloaded = true
                        navigateToMain()
                    }
                })

            }
        })
    }

    /**
     * Replaces all university rows on an io thread, then sets its flag and runs the shared
     * completion check.
     */
    private fun loadUniversities() {
        Logger.d("getUniversity")
        ApiClient.enqueue(null, apiHandler.getUniversities(ApiEndpoints.getUniversities()),
                object : ApiCallback<ResponseUniversity> {

                    override fun onFailure(call: Call<ResponseUniversity>, t: Throwable?) {
                        super.onFailure(call, t)
                    }

                    override fun onResponse(call: Call<ResponseUniversity>, response: Response<ResponseUniversity>) {
                        super.onResponse(call, response)

                        val body = response.body()

                        Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(object : Consumer<AppDao> {
                            override fun accept(t: AppDao) {
                                t.clearUniversities()

                                t.insertUniversities(body!!.data)
                                universitiesDownloaded = true
                                navigateToMain()
                            }
                        })

                    }
                })
    }

    /**
     * Replaces city rows, putting one extra city ahead of the server's list.
     */
    private fun loadCities() {
        Logger.d("getCities")
        ApiClient.enqueue(null, apiHandler.getCities(ApiEndpoints.getCities()), object : ApiCallback<ResponseCity> {

            override fun onFailure(call: Call<ResponseCity>, t: Throwable?) {
                super.onFailure(call, t)
            }

            override fun onResponse(call: Call<ResponseCity>, response: Response<ResponseCity>) {
                super.onResponse(call, response)

                val body = response.body()

                Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(object : Consumer<AppDao> {
                    override fun accept(t: AppDao) {
                        t.clearCities()


                        // A fixed city with item ID 0, under a state with ID 0, is inserted before
                        // the server rows, so every reload through this path stores that entry
                        // first.
                        val item = cityModel()
                        item.setItemID(0)
                        item.name = "همه شهرها"
                        val state = stateModel()
                        state.setStateID(0)
                        state.setStateName("-")
                        item.state = state
                        t.insertCity(item)

                        // Server cities follow; the flag is set only after both inserts have run.
                        t.insertCities(body!!.data)
                        citiesDownloaded = true
                        navigateToMain()

                    }
                })

            }
        })
    }

    /**
     * Fetches the home payload MainActivity receives; it runs alongside the table loaders and is
     * one of the five conditions navigateToMain checks.
     */
    private fun initiateMain() {
        Logger.d("initiateMain")
        ApiClient.enqueue(null, apiHandler.getAny(ApiEndpoints.getInitiate()), object : ApiCallback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable?) {
                super.onFailure(call, t)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                super.onResponse(call, response)

                val body = response.body()
                try {
                    // The body is untyped, so Gson writes it back to JSON text for org.json. A
                    // null body becomes the text "null", which JSONObject rejects with
                    // JSONException, as it does a top-level array.
                    mainData = JSONObject(Gson().toJson(body))
                    homeDownloaded = true
                    navigateToMain()
                } catch (e: JSONException) {
                    // Only a 500 status reveals the develop box; any other parse failure leaves
                    // the splash waiting with homeDownloaded false.
                    if (response.code() == 500) {
                        findViewById<ConstraintLayout>(R.id.developBox).visibility = View.VISIBLE
                    }
                }


            }
        })
    }

    /**
     * Two-pass category reload: empties the table, stores the tree from the first element of the
     * categories response, then fetches the flat list that refreshes the rows and sets the flag.
     */
    @SuppressLint("CheckResult")
    private fun loadCategories() {
        Logger.d("getCategories")
        // The clear runs on an io thread and is not awaited before the request is queued.
        Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(DatabaseClearer)

        ApiClient.enqueue(null, apiHandler.getAny(ApiEndpoints.getCategories()), object : ApiCallback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable?) {
                super.onFailure(call, t)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                super.onResponse(call, response)
                // An error status has no body: categories stay not downloaded.
                val body = response.body() ?: return

                // Only data[0] is read; its nodes array, or else its data array, holds the top
                // level of the tree.
                val array = JSONObject(Gson().toJson(body)).getJSONArray("data")

                parseCategoryNodes(array.getJSONObject(0))
                // Started right after the tree pass is scheduled, not after its inserts finish;
                // this second request is what sets categoriesDownloaded.
                loadCategoryList()
            }
        })
    }

    /**
     * Fetches every category as a flat list and stores each through CategoryInserter, which keeps
     * the child mark the tree pass set on that row.
     */
    private fun loadCategoryList() {
        ApiClient.enqueue(null, apiHandler.getAny(ApiEndpoints.getCategoryList()), object : ApiCallback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable?) {
                super.onFailure(call, t)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                super.onResponse(call, response)
                // An error status has no body: categories stay not downloaded.
                val body = response.body() ?: return

                val array = JSONObject(Gson().toJson(body)).getJSONArray("data")

                // name, id and parent_id are required, since getString and getInt throw
                // JSONException when a key is absent; logo, updated_at and position fall back to
                // defaults.
                for (i in 0 until array.length()) {
                    val item: JSONObject = array.getJSONObject(i)

                    val cat = categoryModel()

                    cat.setName(item.getString("name"))
                    cat.setItemID(item.getInt("id"))
                    cat.setParentID(item.getInt("parent_id"))
                    cat.setLogo(item.optString("logo"))
                    cat.setUpdateAt(item.optString("updated_at"))
                    cat.setPosition(item.optInt("position"))


                    // One io task per row; each reads the row's stored children and existing child
                    // mark before replacing it.
                    Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(CategoryInserter(cat))

                }

                // Set once every insert has been scheduled, then the shared completion check runs.
                categoriesDownloaded = true
                navigateToMain()
            }
        })
    }


    /**
     * Walks one level of the category tree and recurses into any item that has its own nodes
     * array.
     */
    fun parseCategoryNodes(data: JSONObject) {
        try {
            var list: JSONArray

            // The root may keep its children under nodes or data; nested items always use nodes,
            // because recursion only happens for items that have that key.
            if (data.has("nodes")) {
                list = data.getJSONArray("nodes")
            } else {
                list = data.getJSONArray("data")
            }

            for (i in 0 until list.length()) {
                val item: JSONObject = list.getJSONObject(i)

                val flatNode = categoryModel()

                // The label comes from text, else name; an item with neither keeps the model's
                // default name.
                if (item.has("text"))
                    flatNode.setName(item.getString("text"))
                else if (item.has("name"))
                    flatNode.setName(item.getString("name"))

                flatNode.setItemID(item.getInt("id"))
                // Parent is set only when given, so top-level items keep the model's default
                // parent.
                if (item.has("parent"))
                    flatNode.setParentID(item.getInt("parent"))

                // hasChild follows the presence of a nodes key, even when that array is empty.
                flatNode.setHasChild(item.has("nodes"))

                flatNode.setLogo(item.optString("logo"))
                flatNode.setUpdateAt(item.optString("updated_at"))
                flatNode.setPosition(item.optInt("position"))

                // The recursion is posted to the UI thread only after this item's insert runs, so
                // a parent row is stored before any of its children. Example: item 5 with nodes
                // [7] stores row 5 marked as a parent, then parses [7] and stores row 7 with
                // parent 5.
                Observable.just(getDatabase()).subscribeOn(Schedulers.io()).subscribe(object : Consumer<AppDao> {
                    override fun accept(t: AppDao) {
                        t.insertCategory(flatNode)
                        if (item.has("nodes")) {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    parseCategoryNodes(item)
                                }
                            })
                        }

                    }
                })
            }

        } catch (e: JSONException) {
            // A malformed item ends this level: earlier siblings are already scheduled, later ones
            // are skipped, and levels already posted still run.
            e.printStackTrace()
        }

    }

    /**
     * Called by every loader, so whichever finishes last opens MainActivity. Loaders finish on
     * different threads: one at a time checks the flags, and only the first to see them all set
     * opens MainActivity.
     */
    @Synchronized
    private fun navigateToMain() {
        Logger.d("citiesDownloaded -> " + citiesDownloaded +
                "\nhomeDownloaded -> " + homeDownloaded +
                "\nappearanceDownloaded -> " + appearanceDownloaded +
                "\nuniversitiesDownloaded -> " + universitiesDownloaded +
                "\ncategoriesDownloaded -> " + categoriesDownloaded + "\n")

        // The isFinishing check is what stops later callers: the first caller to see every flag
        // set finishes this screen, after which the condition fails. Example: with four flags
        // already true, a home response arriving last makes its call the one that navigates.
        if (citiesDownloaded && homeDownloaded && categoriesDownloaded && universitiesDownloaded && appearanceDownloaded && !isFinishing) {
            var intent = Intent(applicationContext, MainActivity::class.java)
            // MainActivity receives the home data as the MAIN_DATA string extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("MAIN_DATA", mainData.toString())
            startActivity(intent)
            // Finishes whatever UBase holds as current, which is this screen as registered in
            // onCreate unless another activity has replaced it.
            UBase.getCurrentActivity()!!.finish()
        }
    }

    override fun onDestroy() {
        // The animation is stopped before the base teardown runs.
        findViewById<LottieAnimationView>(R.id.animation_view).cancelAnimation()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

}
