/*
 * Robolectric tests of the DEV build's start. The splash asks the test server for its config, then
 * does one of three things: it stops on the develop-mode screen, it shows the update box, or it
 * loads the lookup tables into Room and opens the main screen. The application's UBase callbacks
 * turn server errors into screens. DevDataTest holds the shared helpers: fresh handles to the
 * database, the prefs helper and the raw prefs file, row counts, the request log since a mark, and
 * a forced layout so that RecyclerView rows exist to tap. Each test changes the server's sync data
 * or failures before it launches the splash, because the splash reads them as it starts.
 */
package com.landetix.dev.cansell

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.dev.cansell.Activities.AuthenticationActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCategoryActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Activities.DevelopModeActivity
import com.landetix.dev.cansell.Activities.SplashActivity
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.UserModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A test of the DEV tree: its database singleton is closed and forgotten after each test. */
abstract class DevDataTest : AppTest() {
    /**
     * These are getters rather than fields. Each access goes back to the runtime application and
     * to DatabaseHelper.getDatabase, so no database handle is cached in the test object.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val dao get() = DatabaseHelper.getDatabase(app).daoAccess()
    val prefs get() = SharedPreferencesHelper(app)
    /**
     * The prefs file is read directly rather than through SharedPreferencesHelper, so a test sees
     * the raw keys, such as TOKEN, that the app wrote there; mode 0 is MODE_PRIVATE.
     */
    val stored get() = app.getSharedPreferences("cansell_dev_prefs", 0)


    /** The rows of [from] (a table and its WHERE clause, whose values are [args]). */
    fun count(from: String, vararg args: Any) =
        DatabaseHelper.getDatabase(app).query("SELECT COUNT(*) FROM $from", args).use { it.moveToFirst(); it.getInt(0) }

    /** The paths asked for from request number [from] on. */
    fun pathsSince(from: Int) = server.requests.drop(from).map { it.substringAfter(' ').substringBefore('?') }

    /** The DEV start: the splash fills the device's database from the server, then opens the main screen. */
    fun devStart() {
        // Only the launch happens here. waitForStart then holds until the splash has asked for
        // MainActivity, which is the last step of a start that has no develop flag and no update
        // box.
        launch(SplashActivity::class.java)
        waitForStart(MainActivity::class.java)
    }

    /** [list] laid out [height] pixels high, so its rows exist. */
    fun rows(list: RecyclerView, height: Int = 100000): RecyclerView =
        list.apply { measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)); layout(0, 0, 1000, height) }

    /** Taps the category picker's top row [top], then row [child] of the list it opens; the picker's result. */
    fun chooseCategory(picker: SelectCategoryActivity, top: Int, child: Int): Intent {
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // An unlaid RecyclerView has childCount 0 and creates rows only for the height it is
        // given, so rows lays it out 100000 pixels high. The server data gives four top
        // categories, so this waits for all four to be bound before getChildAt(top) is used.
        waitFor("the top categories") { rows(list).childCount == 4 }
        list.getChildAt(top).performClick()
        // This is a local function rather than a value. The child list is the view of the fragment
        // added last, and it is laid out again on every call, so waitFor sees rows as they bind.
        fun children() = rows(picker.supportFragmentManager.fragments.last().view as RecyclerView)
        // For child 2 this waits for at least three rows, because getChildAt counts from zero.
        waitFor("the children") { children().childCount > child }
        children().getChildAt(child).performClick()
        // The shadow records what the picker passed to setResult, so the caller reads the chosen
        // category from this intent.
        return shadowOf(picker).resultIntent
    }
}

/** The DEV splash, its data and UBase's DEV callbacks. */
class DevStartTest : DevDataTest() {
    private val sync get() = server.data.sync

    @Test
    fun splashShowsVersionAndDevelopModeOpensItsScreen() {
        // The fields are set before launch because the splash reads the config as it starts. With
        // develop set to 1, it goes to the develop-mode screen with this message and description.
        sync.develop = 1
        sync.developMessage = "در حال بروزرسانی"
        sync.developDescription = "بعدا سر بزنید"
        val splash = launch(SplashActivity::class.java)
        // The label is checked with no wait, so it must be filled during launch, before any config
        // answer comes back.
        assertEquals("نسخه ۱.۰", splash.findViewById<TextView>(R.id.versionNameTXT).text.toString())
        val intent = waitForStart(DevelopModeActivity::class.java)
        // The develop flag stops the start after api/config, so the cities are never asked for.
        assertTrue(requested("api/config"))
        assertFalse(requested("api/cities"))
        // waitForStart only returns the intent the splash tried to start. The screen is launched
        // from that intent by hand to show that the message and description travelled in its
        // extras.
        val screen = launch(DevelopModeActivity::class.java, intent)
        assertEquals("در حال بروزرسانی", screen.findViewById<TextView>(R.id.developMessage).text.toString())
        assertEquals("بعدا سر بزنید", screen.findViewById<TextView>(R.id.description).text.toString())
    }

    @Test
    fun higherMinimumVersionShowsUpdateBox() {
        // A minimum version of 5 shows the update box and holds the start, so no cities are
        // fetched until the user makes a choice.
        sync.version = 5
        val splash = launch(SplashActivity::class.java)
        waitFor("the update box") { splash.findViewById<View>(R.id.downloadLayout).visibility == View.VISIBLE }
        assertFalse(requested("api/cities"))
        splash.findViewById<View>(R.id.downloadBTN).performClick()
        // The download button opens the bazaar details link for the DEV package.
        assertEquals("bazaar://details?id=com.landetix.dev.cansell", nextStarted()!!.dataString)
        // Choosing later closes the box, and the start goes on to the main screen.
        splash.findViewById<View>(R.id.downloadLater).performClick()
        waitForStart(MainActivity::class.java)

        // With forceUpdateAndroid set, the box has no later button, so the start cannot get past
        // it.
        sync.forceUpdateAndroid = true
        val forced = launch(SplashActivity::class.java)
        waitFor("the forced update box") { forced.findViewById<View>(R.id.downloadLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, forced.findViewById<View>(R.id.downloadLater).visibility)
    }

    @Test
    fun normalStartCachesTheDataAndOpensTheMainScreen() {
        // A user with a token is saved before the splash runs, so the start has a session to copy
        // into the prefs and into AppSettings.
        dao.saveUser(UserModel(id = 1, firstName = "مریم", token = "Bearer abc"))
        launch(SplashActivity::class.java)
        waitForStart(MainActivity::class.java)
        // The config is asked for exactly once per start.
        assertEquals(1, pathsSince(0).count { it == "api/config" })
        assertEquals(server.data.cities.size, dao.cityCount())
        assertEquals(server.data.states.size, dao.stateCount())
        assertEquals(server.data.universities.size, dao.universityCount())
        assertEquals(server.data.appearances.size, dao.appearanceCount())
        // Only child categories reach the table. A row with parentId 0 is top-level and is left
        // out of this count.
        assertEquals(server.data.categories.count { it.parentId != 0 }, dao.categoryCount())
        // This is polled because the session may reach the prefs only after MainActivity has been
        // started.
        waitFor("the session in prefs") { stored.getString("TOKEN", null) == "Bearer abc" }
        assertEquals("Bearer abc", AppSettings.authToken())

        // a new categories key and an empty universities table: only those two are loaded again
        sync.updatedCategory = "9"
        dao.saveUniversities(emptyList())
        // This drains the queue of started intents, so the next waitForStart matches the second
        // start and not the MainActivity left over from the first.
        while (nextStarted() != null) Unit
        // This marks the request log, so pathsSince keeps only the requests of the second start.
        val before = server.requests.size
        launch(SplashActivity::class.java)
        waitForStart(MainActivity::class.java)
        val paths = pathsSince(before)
        assertTrue(paths.containsAll(listOf("api/categories", "api/universities")))
        assertTrue(paths.none { it in listOf("api/cities", "api/states", "api/appearances") })
        assertEquals(server.data.universities.size, dao.universityCount())
    }

    @Test
    fun ubaseCallbacksOpenDevelopModeOrSignIn() {
        val base = app as UBase
        // A DEV screen is put in front first, because the callbacks start their screens from
        // UBase.currentActivity; the last block shows that nothing opens when it is null.
        launch(SelectCityActivity::class.java)
        // onUnreachable carries its two texts to the develop-mode screen as the MSG and DESC
        // extras.
        base.onUnreachable("سرور در دسترس نیست", "بعدا تلاش کنید")
        val unreachable = waitForStart(DevelopModeActivity::class.java)
        assertEquals("سرور در دسترس نیست", unreachable.getStringExtra("MSG"))
        assertEquals("بعدا تلاش کنید", unreachable.getStringExtra("DESC"))

        launch(SelectCityActivity::class.java)
        base.onNotFound()
        // onNotFound opens the same screen. It is launched from its intent to check that it shows
        // the empty-list image.
        val screen = launch(DevelopModeActivity::class.java, waitForStart(DevelopModeActivity::class.java))
        val image = screen.findViewById<ImageView>(R.id.updateImage).drawable
        assertEquals(R.drawable.empty_list_white, shadowOf(image).createdFromResId)

        // The session is set up in all three places (user row, prefs token and logged-in flag), so
        // the test can see onUnauthorized clear each one.
        dao.saveUser(UserModel(id = 1, token = "Bearer abc"))
        prefs.saveSession("Bearer abc")
        prefs.setIsLoggedIn(true)
        base.onUnauthorized()
        waitForStart(AuthenticationActivity::class.java)
        // The clearing may finish after AuthenticationActivity has been started, so all three
        // checks are polled together.
        waitFor("the user's data to go") { count("UserModel") == 0 && !prefs.getIsLoggedIn() && AppSettings.authToken() == "" }
        assertNull(stored.getString("TOKEN", null))
        assertEquals("", AppSettings.authToken())

        // with no DEV screen in front, the callbacks open nothing
        UBase.currentActivity = null
        base.onNotFound()
        base.onUnreachable("سرور در دسترس نیست", "بعدا تلاش کنید")
        base.onUnauthorized()
        assertNull(nextStarted())
    }

    @Test
    fun refusedSessionAndServerDownGoThroughTheDevCallbacks() {
        dao.saveUser(UserModel(id = 1, token = "Bearer abc"))
        prefs.setIsLoggedIn(true)
        // A 401 on the config takes the onUnauthorized path: the sign-in screen opens and the user
        // is cleared.
        server.failures["api/config"] = 401
        launch(SplashActivity::class.java)
        waitForStart(AuthenticationActivity::class.java)
        waitFor("the user's data to go") { count("UserModel") == 0 && !prefs.getIsLoggedIn() }

        server.stop()
        launch(SplashActivity::class.java)
        val down = waitForStart(DevelopModeActivity::class.java)
        assertEquals("ارتباط با سرور برقرار نشد", down.getStringExtra("MSG"))
        assertTrue(down.getStringExtra("DESC")!!.contains("127.0.0.1"))
    }
}
