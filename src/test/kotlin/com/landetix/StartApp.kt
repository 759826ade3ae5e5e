/*
 * A smoke test that prints screens instead of asserting. It finds the launcher activity through
 * the package manager rather than naming it, waits until the splash has asked for the sync path or
 * closed, and prints the splash's texts. It then builds MainActivity from the intent the splash
 * started and prints its texts once the loading view is gone.
 */
package com.landetix

import android.app.Activity
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.landetix.app.cansell.Activities.MainFiles.MainActivity
import com.landetix.dev.cansell.R
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The README's start command: the stand-in server, then the app from its manifest (the
 * Application, then the launcher activity) until the main screen shows; prints each screen's texts.
 */
class StartApp : AppTest() {
    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        // Prints one indented line for each visible, non-blank text, in layout order.
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }

    @Test
    fun start() {
        println("stand-in server on ${server.baseUrl}")
        val context = RuntimeEnvironment.getApplication()
        println("application: ${context.javaClass.name}")
        // The non-null assertion fails the test when the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Either condition ends the wait, so a splash that closes before requesting api/initiate
        // still moves on.
        waitFor("the sync answer") { requested("api/initiate") || splash.isFinishing }
        show(splash)
        // waitForStart takes the splash's start request from the queue, and its intent is reused
        // to build MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, waitForStart(MainActivity::class.java)).setup().get()
        waitFor("the home feed") { main.findViewById<View>(R.id.loading).visibility == View.GONE }
        show(main)
    }
}
