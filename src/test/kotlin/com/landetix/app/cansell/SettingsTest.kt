/*
 * Covers the settings screen, article screens, the develop-mode screen and the push messaging
 * service, all run under Robolectric. Results are read from shadows: started Intents, the
 * WebView's last loaded HTML, and the NotificationManager's posted notifications. Settings are
 * checked through SessionManager after the screen is left. Notification tests build RemoteMessage
 * objects, hand them to the service, and follow each notification's PendingIntent to the screen it
 * opens.
 */
package com.landetix.app.cansell

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.ContentActivity
import com.landetix.app.cansell.Activities.DevelopModeActivity
import com.landetix.app.cansell.Activities.MainFiles.NewsActivity
import com.landetix.app.cansell.Activities.Notification.MyFirebaseInstanceIDService
import com.landetix.app.cansell.Activities.PreferencesActivity
import com.landetix.app.cansell.Activities.RulesActivity
import com.landetix.app.cansell.Activities.SplashScreen
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Settings, articles, develop mode and notifications. */
class SettingsTest : AppTest() {
    /**
     * The getter runs on every use, so it always returns the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the HTML last given to loadDataWithBaseURL, or an empty string before anything is
     * loaded, so contains checks stay false until the article arrives.
     */
    private fun loaded(activity: android.app.Activity) =
        shadowOf(activity.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data ?: ""

    @Test
    fun settingsStoreTogglesAndRestartThroughSplash() {
        val main = home()
        main.findViewById<View>(R.id.SettingBTN).performClick()
        val prefs = launch(PreferencesActivity::class.java, nextStarted())
        // Each click toggles one setting; notifications must end up off and location on.
        prefs.findViewById<View>(R.id.notifyBTN).performClick()
        prefs.findViewById<View>(R.id.locationBTN).performClick()
        prefs.findViewById<View>(R.id.contactBTN).performClick()
        // The contact, share and rating buttons only start Intents, so their data or action is
        // checked instead of following them.
        assertTrue(nextStarted()!!.dataString!!.startsWith("https://telegram.me/"))
        prefs.findViewById<View>(R.id.shareBTN).performClick()
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()!!.action)
        prefs.findViewById<View>(R.id.ratingBTN).performClick()
        assertEquals("bazaar://details?id=com.landetix.dev.cansell", nextStarted()!!.dataString)

        // Leaving settings restarts through SplashScreen. The toggles are read from SessionManager
        // only after this point.
        prefs.onBackPressed()
        assertEquals(SplashScreen::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(SessionManager().isNotifyEnabled)
        assertTrue(SessionManager().isLocationEnabled)
    }

    @Test
    fun settingsCityComesFromTheDialog() {
        home()
        val prefs = launch(PreferencesActivity::class.java)
        prefs.findViewById<CheckBox>(R.id.locationCheck).isChecked = true
        prefs.findViewById<View>(R.id.locationTXT).performClick()
        // Two dialogs follow in turn, state then city, and each is answered with row 0.
        chooseInDialog(0)
        chooseInDialog(0)
        // Both the prefix and the absence of the choose prompt are required, so an unchosen label
        // cannot pass.
        waitFor("the city name") { prefs.findViewById<TextView>(R.id.locationTXT).text.contains("شهر شما: ") && !prefs.findViewById<TextView>(R.id.locationTXT).text.contains("انتخاب") }
        prefs.onBackPressed()
        // A cityId above 0 shows that a city was saved when the screen closed.
        assertTrue(SessionManager().cityId > 0)
    }

    @Test
    fun rulesFaqAndNewsShowTheirArticles() {
        // Each screen takes TITLE and URL, and the body served at that URL must appear in the
        // WebView's HTML.
        val rules = launch(RulesActivity::class.java, Intent().putExtra("TITLE", "قوانین").putExtra("URL", "api/pages/rules"))
        waitFor("the rules") { loaded(rules).contains(server.data.pages["rules"]!!) }
        val faq = launch(ContentActivity::class.java, Intent().putExtra("TITLE", "سوالات").putExtra("URL", "api/news/2"))
        waitFor("the FAQ") { loaded(faq).contains(server.data.news.first { it.id == 2 }.content) }
        // NewsActivity gets its HTML in CONTENT and shows it without a request, so no wait is
        // needed.
        val news = launch(NewsActivity::class.java, Intent().putExtra("TITLE", "خبر").putExtra("CONTENT", "<p>متن خبر</p>"))
        assertTrue(loaded(news).contains("<p>متن خبر</p>"))
    }

    @Test
    fun developModeShowsMessageAndContact() {
        val screen = launch(DevelopModeActivity::class.java, Intent().putExtra("MSG", "در حال بروزرسانی").putExtra("DESC", "بعدا سر بزنید"))
        assertEquals("در حال بروزرسانی", screen.findViewById<TextView>(R.id.developMessage).text.toString())
        assertEquals("بعدا سر بزنید", screen.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("نسخه ۱.۰", screen.findViewById<TextView>(R.id.version).text.toString())
        screen.findViewById<View>(R.id.contact).performClick()
        assertTrue(nextStarted()!!.dataString!!.startsWith("https://telegram.me/"))
    }

    /**
     * Builds a data-only message: the builder needs a sender, and the pairs become the data map
     * the service reads.
     */
    private fun message(vararg pairs: Pair<String, String>) =
        RemoteMessage.Builder("sender@gcm.googleapis.com").setData(mapOf(*pairs)).build()

    @Test
    fun notificationsOpenWhatTheirTypeSaysUnlessTurnedOff() {
        val service = Robolectric.setupService(MyFirebaseInstanceIDService::class.java)
        // The new token must be stored in SessionManager.
        service.onNewToken("device-token-1")
        assertEquals("device-token-1", SessionManager().deviceToken)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Maps every posted notification to the Intent inside its contentIntent, that is, the
        // screen it opens.
        fun opened() = manager.allNotifications.map { shadowOf(it.contentIntent).savedIntent }

        // Type 1 opens BookActivity with ID taken from id, and type 2 opens ContentActivity with
        // URL api/news/ plus the id. Type 4 opens SplashScreen, and type 6 opens the website as
        // its data.
        service.onMessageReceived(message("type" to "1", "id" to "5", "title" to "کتاب", "image" to "i", "content" to "c", "price" to "100"))
        assertTrue(opened().any { it.component?.className == BookActivity::class.java.name && it.getIntExtra("ID", 0) == 5 })
        service.onMessageReceived(message("type" to "2", "id" to "7", "title" to "خبر"))
        assertTrue(opened().any { it.component?.className == ContentActivity::class.java.name && it.getStringExtra("URL") == "api/news/7" })
        service.onMessageReceived(message("type" to "4", "title" to "سلام"))
        assertTrue(opened().any { it.component?.className == SplashScreen::class.java.name })
        service.onMessageReceived(message("type" to "6", "title" to "سایت", "website" to "https://example.org/"))
        assertTrue(opened().any { it.dataString == "https://example.org/" })

        // however many arrive, each book or news notification opens its own book or article
        (1..30).forEach {
            service.onMessageReceived(message("type" to "1", "id" to "$it", "title" to "b$it", "image" to "i", "content" to "c", "price" to "1"))
            service.onMessageReceived(message("type" to "2", "id" to "$it", "title" to "n$it"))
        }
        // Each text carries its id. For example, b17 must open ID 17 and n17 must open a URL
        // ending in /17, so no notification may open another one's item.
        manager.allNotifications.map { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString() to shadowOf(it.contentIntent).savedIntent }
            .filter { it.first.matches(Regex("[bn]\\d+")) }.forEach { (text, opens) ->
                assertEquals(text, if (text[0] == 'b') "b" + opens.getIntExtra("ID", 0) else "n" + opens.getStringExtra("URL")!!.substringAfterLast('/'))
            }

        // With notifications turned off the message must post nothing carrying its text.
        SessionManager().setNotifyEnabled(false)
        service.onMessageReceived(message("type" to "4", "title" to "خاموش"))
        assertTrue(manager.allNotifications.none { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) == "خاموش" })
    }

    @Test
    fun pushBroadcastAsFirebaseDeliversItPostsTheNotification() {
        // a high-priority push comes as a foreground broadcast
        app.sendOrderedBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("type", "4").putExtra("title", "سلام"), null)
        var start: Intent? = null
        // start is captured inside the wait so the Intent that started the service can be reused
        // below.
        waitFor("the messaging service's start") { start = shadowOf(app).nextStartedService; start != null }
        assertEquals(MyFirebaseInstanceIDService::class.java.name, start!!.component!!.className)
        // Robolectric does not run started services by itself, so the test builds the service from
        // that Intent and calls startCommand.
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, start).create().startCommand(0, 1)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor("the notification") { manager.allNotifications.any { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) == "سلام" } }
    }
}
