/*
 * Base class for Robolectric tests that drive the app end to end against a StubServer on a local
 * URL. Before each test, the Room singletons and the view-model factory are reset so they bind to
 * that test's application; after it, the class waits for quiet before stopping the server.
 * Background work is tracked by counting running Rx tasks and watching the server's request log.
 * The helpers poll the main looper until a condition holds, and several of them consume
 * Robolectric's queue of started activities as they go.
 */
package com.landetix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Helper.Database.AppDatabase
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Runs the app in Robolectric against a fresh stand-in server for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // The databases are closed and cleared first, so the getDatabase calls below build new
        // instances on this test's application instead of returning ones left from an earlier
        // test.
        forgetDatabases()
        // opened on this test's application at once, so late work of an earlier test can't bind them to its own
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
        com.landetix.dev.cansell.database.DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
        // the view models' factory keeps the first test's application: forget it
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // The server is started before baseUrl is set, because the URL comes from the running
        // server; from here on the app's requests go to it.
        server = StubServer().start()
        AppSettings.baseUrl = server.baseUrl
        AppSettings.setAuthToken("")
    }

    @After
    fun stopServer() {
        // settle runs before stop, so callbacks still in flight finish against a live server
        // inside this test.
        settle()
        server.stop()
        forgetDatabases()
    }

    /**
     * Lets the test's late work end, before the next test (a late callback would run on the next
     * test's main looper and write to its application's settings) or before a step it would disturb.
     */
    fun settle() {
        // A 5-second cap keeps a busy app from hanging teardown. The loop ends early after 5 quiet
        // rounds in a row, about 200 ms at 40 ms each.
        val end = System.currentTimeMillis() + 5_000
        var quiet = 0
        // seen starts at -1 so the first round always counts as busy, since the request count can
        // never be -1.
        var seen = -1
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // A round is busy if any Rx task is running or the server logged a request since the
            // last round; either one resets quiet to 0.
            val busy = running.get() > 0 || server.requests.size != seen
            seen = server.requests.size
            quiet = if (busy) 0 else quiet + 1
            Thread.sleep(40)
        }
    }

    companion object {
        /** Rx tasks running now. */
        private val running = java.util.concurrent.atomic.AtomicInteger()

        init {
            // Installed once, when the class is first initialised, and kept for all later tests.
            // Each scheduled Rx task is wrapped so running counts it while it runs, and the
            // finally block keeps the count right when a task throws.
            io.reactivex.plugins.RxJavaPlugins.setScheduleHandler { task ->
                Runnable { running.incrementAndGet(); try { task.run() } finally { running.decrementAndGet() } }
            }
        }
    }

    /** The database singletons outlive a test's application: close and forget them (before and after). */
    private fun forgetDatabases() {
        // Both classes keep their singleton in a static field named instance, which is read,
        // closed and reset by reflection.
        for (type in listOf(AppDatabase::class.java, com.landetix.dev.cansell.database.DatabaseHelper::class.java)) {
            type.getDeclaredField("instance").apply { isAccessible = true }.let {
                (it.get(null) as androidx.room.RoomDatabase?)?.close()
                it.set(null, null)
            }
        }
    }

    /** Runs the main looper and waits until [done] holds (the app's calls run on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each round first runs queued main-thread work, so callbacks posted from network
            // threads are delivered before done is checked.
            shadowOf(Looper.getMainLooper()).idle()
            // the stand-in changes its data under this lock while it answers
            if (synchronized(server.data) { done() }) return
            // The timeout is checked after done, so a condition that holds at the deadline still
            // passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Whether [done] comes to hold within [timeoutMs]; a crash on the way still fails the test. */
    fun within(timeoutMs: Long, done: () -> Boolean): Boolean =
        try { waitFor("the check", timeoutMs, done); true } catch (e: AssertionError) { false }

    /**
     * setup() takes the activity through create, start and resume and makes it visible in one
     * step.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The activity the app asked to start last, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun waitForStart(type: Class<*>): Intent {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            val next = nextStarted()
            // While waiting, intents for other activities are taken from the queue and dropped.
            if (next?.component?.className == type.name) intent = next
            intent != null
        }
        // intent can't be null here, because waitFor returns only once it has been set.
        return intent!!
    }

    /**
     * Log entries read like "GET api/addresses". The method is cut off at the first space and the
     * path is matched by prefix, so requested("api/auth") also matches api/auth/verify.
     */
    fun requested(path: String): Boolean = server.requests.any { it.substringAfter(' ').startsWith(path) }

    /** The app's start: the splash loads the reference data, then the home screen shows its feed. */
    fun home(): com.landetix.app.cansell.Activities.MainFiles.MainActivity {
        val splash = launch(com.landetix.app.cansell.Activities.SplashScreen::class.java)
        val intent = waitForStart(com.landetix.app.cansell.Activities.MainFiles.MainActivity::class.java)
        // the splash closes the current activity just after asking for the home screen, from a
        // background thread: the home screen starts once that is done, as it would on a device
        waitFor("the splash to close") { splash.isFinishing }
        // The intent the splash asked for is reused, so the home screen receives the same extras.
        val main = launch(com.landetix.app.cansell.Activities.MainFiles.MainActivity::class.java, intent)
        // The feed counts as loaded once the view with id loading is GONE.
        waitFor("the home feed") { main.findViewById<View>(com.landetix.dev.cansell.R.id.loading).visibility == View.GONE }
        // Empties the started-activity queue, so later checks such as started see only what the
        // test itself triggers.
        while (nextStarted() != null) Unit
        return main
    }

    /** Taps row [position] of the dialog showing now (an AppCompat list dialog). */
    fun chooseInDialog(position: Int) {
        // Idling first lets a dialog that is about to show appear before getLatestDialog reads it;
        // idling afterwards runs what the click set off.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.listView.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The texts of a view tree's visible TextViews, in order. */
fun visibleTexts(view: View): List<String> {
    // An invisible or gone view hides its whole subtree.
    if (view.visibility != View.VISIBLE) return emptyList()
    // A TextView ends the descent. EditTexts and Buttons are TextViews too and count, while a
    // blank text adds nothing.
    if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
    if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    return emptyList()
}
