/*
 * Drives the app's launch path against the stub server. The splash calls api/sync first, and the
 * answer decides what comes next: an update box, the develop screen, or a refresh of the reference
 * tables followed by api/initiate and MainActivity. Each test shapes server.data or
 * server.failures before launching the splash, because the splash calls the server as soon as it
 * starts. Assertions read the screen, the requests the server logged, the intents that were
 * started and the local tables through dao.
 */
package com.landetix.app.cansell

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.DevelopModeActivity
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Activities.SplashScreen
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Database.AppDatabase
import com.landetix.app.cansell.Helper.Model.appearanceModel
import com.landetix.app.cansell.Helper.Model.cityModel
import com.landetix.app.cansell.Helper.Model.universityModel
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.orhanobut.logger.Logger
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.HomeConfig
import stubs.server.Route
import stubs.server.ok
import stubs.server.Suggestion

/** The application, the splash and the home screen. */
class StartTest : AppTest() {
    /**
     * A getter, not a stored value, so every use asks AppDatabase for the current test
     * application's database instead of keeping one.
     */
    private val dao get() = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAppDao()

    /**
     * Tests set up the server before calling this, since the sync call fires as soon as the splash
     * starts.
     */
    private fun splash(): SplashScreen = launch(SplashScreen::class.java)

    @Test
    fun applicationSetsUpAndSplashAsksForSync() {
        // Process-wide setup is checked before any screen opens: the application class and Fabric
        // must already be in place.
        assertTrue(RuntimeEnvironment.getApplication() is UBase)
        assertNotNull(Fabric.instance)
        val activity = splash()
        assertEquals("نسخه ۱.۰", activity.findViewById<TextView>(R.id.version).text.toString())
        // The first server call the splash makes is api/sync, and this test waits for nothing
        // beyond it.
        waitFor("the sync call") { requested("api/sync") }
        Logger.d("logger is set up")
    }

    @Test
    fun newerVersionShowsUpdateBoxAndDownloadOpensStore() {
        // A sync version of 5 counts as newer than the installed build here, so the splash stops
        // at the update box instead of moving on.
        server.data.sync.version = 5
        val activity = splash()
        val box = activity.findViewById<View>(R.id.updateBox)
        waitFor("the update box") { box.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloadLater).visibility)
        // While the box is up, the home data has not been requested, so api/initiate waits for the
        // user's choice.
        assertFalse(requested("api/initiate"))

        // Download is tapped before later because the tap only starts an intent and the box stays
        // usable, which lets both buttons be checked on one activity.
        activity.findViewById<View>(R.id.download).performClick()
        val store = nextStarted()!!
        // The store intent carries a details URI with the app id and is pinned to the store app's
        // package.
        assertEquals("bazaar://details?id=com.landetix.dev.cansell", store.dataString)
        assertEquals("com.farsitel.bazaar", store.`package`)

        // Later hides the box and lets the start go on to the home data request.
        activity.findViewById<View>(R.id.downloadLater).performClick()
        assertEquals(View.GONE, box.visibility)
        waitFor("the home data after later") { requested("api/initiate") }
    }

    @Test
    fun storeLinkFallsBackWhenNoStoreAppIsInstalled() {
        server.data.sync.version = 5
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities on, Robolectric throws from startActivity when nothing resolves the
        // intent, so the package-pinned store intent fails.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.landetix.dev.cansell"))
        // Only the web page of the app resolves, to a made-up browser entry, so the fallback link
        // is the one intent that can start.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        val activity = splash()
        waitFor("the update box") { activity.findViewById<View>(R.id.updateBox).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.download).performClick()
        assertEquals(web.data, nextStarted()!!.data)
    }

    @Test
    fun forcedUpdateHidesLater() {
        server.data.sync.version = 5
        // A forced update removes the later choice, which leaves download as the only way out of
        // the box.
        server.data.sync.forceUpdateAndroid = true
        val activity = splash()
        waitFor("the update box") { activity.findViewById<View>(R.id.updateBox).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadLater).visibility)
    }

    @Test
    fun developModeOpensDevelopScreen() {
        // Develop mode in the sync answer sends the splash to DevelopModeActivity and skips the
        // home request entirely.
        server.data.sync.develop = 1
        splash()
        waitForStart(DevelopModeActivity::class.java)
        assertFalse(requested("api/initiate"))
    }

    @Test
    fun normalStartStoresReferenceDataAndOpensHome() {
        splash()
        // waitForStart hands back the intent MainActivity was started with; its MAIN_DATA string
        // holds the home answer, recognised here by one of its keys.
        val main = waitForStart(MainActivity::class.java)
        assertTrue(main.getStringExtra("MAIN_DATA")!!.contains("slider_category_one"))
        // The city table holds one row more than the server sent: an extra entry with id 0, whose
        // name is checked next.
        assertEquals(server.data.cities.size + 1, dao.getCityCount())
        assertEquals("همه شهرها", dao.getCity(0)!!.name)
        assertEquals(server.data.universities.size, dao.getUniversityCount())
        assertEquals(server.data.appearances.size, dao.getAppearanceCount())
        // Only categories with a non-zero parentId are stored, so the roots are left out: a server
        // list of 12 with 4 roots gives 8 rows.
        assertEquals(server.data.categories.count { it.parentId != 0 }, dao.getCategoryCount())
        assertTrue(dao.getChildrenOf(1).isNotEmpty())
    }

    @Test
    fun onlyStaleDataIsReloaded() {
        // tables as full as the splash's thresholds ask, at the server's versions, except categories
        repeat(300) { dao.insertUniversities(listOf(universityModel().apply { itemID = it + 1; name = "u$it" })) }
        repeat(260) { dao.insertAppearances(listOf(appearanceModel().apply { itemID = it + 1; name = "a$it" })) }
        dao.insertCities((1..1001).map { i -> cityModel().apply { itemID = i; name = "c$i" } })
        // Every version, the categories' included, is set to the server's; only the category table
        // is left empty.
        with(SessionManager()) {
            setUniversityVersion(server.data.sync.updatedUniversity)
            setAppearanceVersion(server.data.sync.updatedAppearance)
            setCityVersion(server.data.sync.updatedCity)
            setCategoryVersion(server.data.sync.updatedCategory)
        }
        splash()
        waitForStart(MainActivity::class.java)
        // Categories are fetched although their version matches, so an empty table counts as stale
        // by itself, while full tables at matching versions are not fetched.
        assertTrue(requested("api/categories/tree"))
        assertFalse(requested("api/cities"))
        assertFalse(requested("api/universities"))
        assertFalse(requested("api/appearances"))
    }

    @Test
    fun homeShowsTheServersFeed() {
        splash()
        val intent = waitForStart(MainActivity::class.java)
        // Robolectric only records the start, so MainActivity is launched by hand with the
        // splash's intent.
        val main = launch(MainActivity::class.java, intent)
        // Texts are read only after the loading view is gone, which marks the drawn feed.
        waitFor("the home feed") { main.findViewById<View>(R.id.loading).visibility == View.GONE }
        val texts = com.landetix.visibleTexts(main.window.decorView)
        val one = server.data.categories.first { it.id == server.data.home.sliderCategoryOne }
        // The slider title need only contain the category name, while the first banner's name must
        // match a whole visible text.
        assertTrue(texts.any { it.contains(one.name) })
        val banner = server.data.categories.first { it.id == server.data.home.bannerCategories[0] }
        assertTrue(texts.contains(banner.name))
        assertTrue(texts.containsAll(AppSettings.config().search.map { it.title }))
        assertNotNull(main.supportFragmentManager.findFragmentById(R.id.bookSliderFrame))
        val strip = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.categoryList)
        // The category strip lists exactly the stored children of category 1.
        assertEquals(dao.getChildrenOf(1).size, strip.adapter!!.itemCount)
    }

    @Test
    fun homeStoreEntryAndSuggestionsComeFromTheServersConfiguration() {
        // The sync config hides the store entry and cuts the suggestions to one before home() runs
        // the start path.
        server.data.sync.config = HomeConfig(showBookStore = false, search = mutableListOf(Suggestion("شیمی")))
        val main = home()
        assertEquals(View.GONE, main.findViewById<View>(R.id.StoreBTN).visibility)
        val suggestions = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.searchList)
        // A RecyclerView creates no rows until it is measured and laid out, so this forces them
        // before their texts are read.
        suggestions.measure(0, 0); suggestions.layout(0, 0, 1000, 1000)
        assertEquals(listOf("شیمی"), com.landetix.visibleTexts(suggestions))
    }

    /** Whether the app asks for MainActivity within [ms]; a crash on the way fails the test. */
    private fun mainOpensWithin(ms: Long) = within(ms) { nextStarted()?.component?.className == MainActivity::class.java.name }

    @Test
    fun failedHomeCallShowsDevelopBox() {
        // A 500 on api/initiate alone brings up the develop box on the splash.
        server.failures["api/initiate"] = 500
        val activity = splash()
        waitFor("the develop box") { activity.findViewById<View>(R.id.developBox).visibility == View.VISIBLE }
        // the reference data still loads, but the home screen does not open without its data
        waitFor("the reference data") { dao.getAppearanceCount() > 0 && dao.getCityCount() > 0 && dao.getUniversityCount() > 0 && dao.getCategoryCount() > 0 }
        // If MainActivity is never started during 2,000 ms, the home screen waits for its data.
        assertFalse(mainOpensWithin(2_000))
    }

    @Test
    fun failedCategoriesCallKeepsTheSplash() {
        // With the category tree failing, the test waits for that call, then requires that
        // MainActivity is still not started 2,000 ms later.
        server.failures["api/categories/tree"] = 500
        splash()
        waitFor("the categories call") { requested("api/categories/tree") }
        assertFalse(mainOpensWithin(2_000))
    }

    @Test
    fun homeAnswerWithoutItsRowsIsAskedForOnce() {
        // A route placed first in the list answers api/initiate with only a sliders key and none
        // of the home rows.
        server.api.routes.add(0, Route("GET", "api/initiate", false) { ok(linkedMapOf("sliders" to emptyList<Any>())) })
        splash()
        launch(MainActivity::class.java, waitForStart(MainActivity::class.java))
        // The splash's own call accounts for one request, and a second one within 2,000 ms fails
        // the test.
        assertFalse(within(2_000) { server.requests.count { it == "GET api/initiate" } > 1 })
    }

    @Test
    fun unreachableServerOpensDevelopScreen() {
        // After the stub server is stopped no call can connect, and the splash opens
        // DevelopModeActivity.
        server.stop()
        splash()
        waitForStart(DevelopModeActivity::class.java)
    }
}
