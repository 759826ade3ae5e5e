/*
 * Robolectric tests of the DEV content screens and of push handling. Article links and renderer
 * crashes are driven through the WebView shadow's client. The inbox shows NotifyModel rows with
 * the newest on top, while stored reads them by id, oldest first. Push messages go to the Firebase
 * service, and the PendingIntent of each posted notification is unwrapped to the intent it would
 * open. checkActivities(true) is switched on partway through a test where a case needs
 * startActivity to throw ActivityNotFoundException, as it does for an intent no app can handle.
 */
package com.landetix.dev.cansell

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.landetix.AppTest
import com.landetix.app.cansell.Helper.Model.Gallery
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.Activities.BookActivity
import com.landetix.dev.cansell.Activities.ContentActivity
import com.landetix.dev.cansell.Activities.DevelopModeActivity
import com.landetix.dev.cansell.Activities.MessageListActivity
import com.landetix.dev.cansell.Activities.ProductGalleryActivity
import com.landetix.dev.cansell.Notification.MyFirebaseInstanceIDService
import com.landetix.dev.cansell.common.ItemModel
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.NotifyModel
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import com.landetix.visibleTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The DEV articles, the inbox, the gallery and push messages. */
class MessagesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use gets whatever database DatabaseHelper hands out at that
     * moment.
     */
    private val db get() = DatabaseHelper.getDatabase(app)


    /** Column [column] of the stored messages, oldest first. */
    private fun stored(column: String = "title") = db.query("SELECT $column FROM NotifyModel ORDER BY id", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    @Test
    fun articleShowsWithItsTitleAndLinksOpenOutside() {
        val news = server.data.news.first { it.id == 1 }
        // The article is addressed by a server path and shown under the ItemModel's title.
        val screen = launch(ContentActivity::class.java, Intent().putExtra("ITEM", ItemModel("api/news/1", news.title)))
        assertEquals(news.title, screen.findViewById<TextView>(R.id.titleHeader).text.toString())
        val web = screen.findViewById<WebView>(R.id.webView)
        // The body arrives through loadDataWithBaseURL once the news request answers, so the test
        // polls the shadow's last loaded data until it holds the content.
        waitFor("the article") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains(news.content) == true }
        // This is a main-frame GET for an outside link, built by hand because the shadow cannot
        // click a link.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/a")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        // The client hands the link to another app, and the next started intent carries the same
        // URL.
        assertEquals("https://example.org/a", nextStarted()!!.dataString)

        // a link no app opens is let be; a renderer that dies takes only the WebView with it
        shadowOf(app).checkActivities(true)
        // With checkActivities on, starting the viewer throws ActivityNotFoundException. The
        // client still returns true, which tells the WebView not to load the link itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        val gone = object : RenderProcessGoneDetail() { override fun didCrash() = true; override fun rendererPriorityAtExit() = 0 }
        // Returning true tells the WebView that the crashed renderer was handled, so the app is
        // not killed; the WebView itself has been taken out of its parent.
        assertTrue(shadowOf(web).webViewClient.onRenderProcessGone(web, gone))
        assertNull(web.parent)
    }

    @Test
    fun inboxListsMarksReadOpensByTypeAndDeletes() {
        // Type 6 is a site message with a link and type 1 is a message with text. The site message
        // is inserted first, so it has the lower id.
        db.daoAccess().insertNotification(NotifyModel(type = 6, title = "سایت", website = "https://example.org/"))
        db.daoAccess().insertNotification(NotifyModel(type = 1, title = "کتاب تازه", content = "یک کتاب"))
        val list = launch(MessageListActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the messages") { list.childCount == 2 }
        // The newer message is on top, with its title, content and button label, then the site
        // message, which shows no content line.
        assertEquals(listOf("کتاب تازه", "یک کتاب", "مشاهده", "سایت", "مشاهده"), visibleTexts(list))

        list.getChildAt(0).performClick()
        // The tap marks the row read. stored orders by id, so [0, 1] means the site message is
        // still unread and the book message has been read.
        waitFor("the message marked read") { stored("view") == listOf("0", "1") }
        list.getChildAt(0).findViewById<View>(R.id.openBTN).performClick()
        // Opening a type 1 message shows its title and content on the develop-mode screen, and the
        // row is then deleted.
        val develop = waitForStart(DevelopModeActivity::class.java)
        assertEquals("کتاب تازه" to "یک کتاب", develop.getStringExtra("MSG") to develop.getStringExtra("DESC"))
        waitFor("the message deleted") { stored() == listOf("سایت") && list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.openBTN).performClick()
        // The site message's button starts a viewer for its website.
        assertEquals("https://example.org/", nextStarted()!!.dataString)

        // a site message without a link, or with one no app opens, opens nothing
        shadowOf(app).checkActivities(true)
        db.daoAccess().insertNotification(NotifyModel(type = 6, title = "بی‌پیوند"))
        db.daoAccess().insertNotification(NotifyModel(type = 6, title = "سایت دیگر", website = "https://example.org/b"))
        // A size of 2 means the site message opened just before was also deleted. The list picks
        // up the new rows without being relaunched.
        waitFor("the two messages") { stored().size == 2 && list.childCount == 2 }
        (0..1).forEach { list.getChildAt(it).findViewById<View>(R.id.openBTN).performClick() }
        assertNull(nextStarted())
    }

    @Test
    fun galleryPagesTheImagesWithACounter() {
        val images = ArrayList((1..3).map { Gallery().apply { picLink = "file:///android_asset/$it.png" } })
        val screen = launch(ProductGalleryActivity::class.java, Intent().putParcelableArrayListExtra("galleries", images))
        val counter = screen.findViewById<TextView>(R.id.txt_Counter_StoreActivity)
        // The counter starts at page one of three, in Persian digits.
        assertEquals("۱" to "۳", counter.text.toString() to screen.findViewById<TextView>(R.id.txt_Count_StoreActivity).text.toString())
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        // Page index 2 shows as 3: the counter is the page index plus one, and it updates as the
        // page changes.
        assertEquals("۳", counter.text.toString())
    }

    @Test
    fun pushMessagesAreStoredAndOpenWhatTheirTypeSays() {
        val service = Robolectric.setupService(MyFirebaseInstanceIDService::class.java)
        service.onNewToken("device-token-1")
        assertEquals("device-token-1", SharedPreferencesHelper(app).getStoredDeviceToken())
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Sends one data message and returns the intent its notification would open, or null if no
        // notification with that title was posted. Notifications pile up in the shadow manager, so
        // the last one with a matching title is taken.
        fun send(vararg data: Pair<String, String>): Intent? {
            service.onMessageReceived(RemoteMessage.Builder("sender@gcm.googleapis.com").setData(mapOf(*data)).build())
            return manager.allNotifications.lastOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE) == data.toMap()["title"] }
                ?.let { shadowOf(it.contentIntent).savedIntent }
        }

        // Type 3 opens the book page, with the id as the ID extra.
        send("type" to "3", "id" to "5", "title" to "کتاب").let {
            assertEquals(BookActivity::class.java.name to 5, it!!.component!!.className to it.getIntExtra("ID", 0))
        }
        // Type 2 opens the article screen, using its website value as the server path and its
        // title as the header.
        send("type" to "2", "title" to "خبر", "website" to "api/news/1").let {
            assertEquals(ContentActivity::class.java.name, it!!.component!!.className)
            assertEquals("api/news/1" to "خبر", it.getParcelableExtra<ItemModel>("ITEM")!!.let { i -> i.url to i.title })
        }
        assertEquals("https://example.org/", send("type" to "6", "title" to "سایت", "website" to "https://example.org/")!!.dataString)
        // Type 7 posts no notification, but the final check shows it is still stored.
        assertNull(send("type" to "7", "title" to "فقط پیام"))
        // books sent one after another each open their own page
        for (id in 10..24) assertEquals(id, send("type" to "3", "id" to "$id", "title" to "کتاب $id")!!.getIntExtra("ID", 0))
        SessionManager().setNotifyEnabled(false)
        // With notifications off in the session settings nothing is posted, and the final list
        // shows the message is not stored either.
        assertNull(send("type" to "1", "id" to "6", "title" to "خاموش"))
        // Both sides are sorted because only the set of titles matters: 4 single messages plus 15
        // books gives 19. The check is polled because storing may lag behind the notification.
        waitFor("the stored messages") { stored().sorted() == (listOf("کتاب", "خبر", "سایت", "فقط پیام") + (10..24).map { "کتاب $it" }).sorted() }
    }
}
