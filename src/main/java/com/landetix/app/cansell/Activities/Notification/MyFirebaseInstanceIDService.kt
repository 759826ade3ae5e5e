/*
 * Turns incoming push messages into system notifications and stores refreshed push tokens.
 * onNewToken saves each token through SessionManager. When SessionManager reports notifications
 * enabled, onMessageReceived reads the data payload and uses its numeric "type" to pick one of
 * four show methods. Each show method builds a tap intent for book details, the content screen,
 * the splash screen or an external URL, and wraps it in a PendingIntent. It creates the shared
 * channel on API 26 and later and posts under a small random id. All four methods assign the
 * shared notificationBuilder field before building from it.
 */
package com.landetix.app.cansell.Activities.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.orhanobut.logger.Logger
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.ContentActivity
import com.landetix.app.cansell.Activities.SplashScreen
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class MyFirebaseInstanceIDService : FirebaseMessagingService() {
    /**
     * The messaging library calls this whenever the device's push token changes.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        if (AppSettings.isDebugMode)
            Logger.i("Refreshed token: $token")

        if (token != null) {
            SessionManager().saveToken(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // When notifications are disabled, the message is dropped and nothing is shown.
        if (SessionManager().isNotifyEnabled()){
            var title =""
            try{
                // A missing "type" gives null, which matches no branch below, so nothing is shown.
                // A non-numeric type throws NumberFormatException, which the NullPointerException
                // catch does not handle.
                val type = remoteMessage.data["type"]?.toInt()
                // A missing title stays empty, so the isNotEmpty checks below skip it.
                title = remoteMessage.data["title"] ?: ""
                val image = remoteMessage.data["image"]
                val id = remoteMessage.data["id"]

                val content = remoteMessage.data["content"]
                val price = remoteMessage.data["price"]
                val url = remoteMessage.data["website"]
                when (type) {
                    // Image and content must be present here, although only id, title and price
                    // are passed on. A missing price makes price!! throw, and the catch below then
                    // shows a splash notification if the title is non-empty.
                    1, 3 -> {
                        // Open book details
                        if (image != null && content != null && id != null) {
                            showBookNotification(id, title, price!!)
                        }
                    }
                    2 -> {
                        // Open news content
                        if (title.isNotEmpty() && id != null) {
                            showContentNotification(title, id)
                        }
                    }
                    4, 5 -> {
                        // Open the app
                        if (title.isNotEmpty()) {
                            showSplashNotification(title)
                        }
                    }
                    6 -> {
                        //Create intent to open URL
                        if (title.isNotEmpty() && url != null) {
                            showUrlNotification(title, url)
                        }
                    }

                }
            }catch (e:NullPointerException){
                // The title is assigned before any branch runs, so this fallback can still open
                // the app after a null dereference in a branch.
                if (title.isNotEmpty())
                showSplashNotification(title)
            }
        }
    }
    /**
     * All four show methods share this field, and each assigns it in both version branches before
     * calling build(). Each message overwrites the builder left by the previous one.
     */
    private lateinit var notificationBuilder : NotificationCompat.Builder

    private fun showContentNotification(title: String, id:String) {
        // This relative API path is passed as the "URL" extra; for id 42 it is "api/news/42", and
        // its hash becomes the request code below.
        val url ="api/news/$id"
        val intent = Intent(this, ContentActivity::class.java).putExtra("URL",url).putExtra("TITLE",title)

        // start is 0..8, answer is start+1..start+6 (1..14), and id is 1..22. For example, start 4
        // and nextInt(6) = 2 give answer 7 and id 11. A repeated id replaces the earlier
        // notification. The request code comes from the article's path, so a notification for
        // another article never reuses this one's PendingIntent and its extras.
        val rn = Random()
        val start = rn.nextInt(9)
        val answer = start + 1 + rn.nextInt(6)
        val id = start + answer

        // CLEAR_TOP removes activities above an existing instance of the target when the tap
        // brings that instance forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, url.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "cansell"

        // From API 26 a notification must name a channel, so a high-importance channel is created
        // and the builder gets its id through setChannelId.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelName  = "Channel human readable title"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationBuilder =  NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
            // Creating a channel whose id already exists does not fail, so repeating this on every
            // message still leaves a single channel.
            notificationManager.createNotificationChannel(notificationChannel)

        } else {
             // Below API 26 no channel is needed, so the same builder is used without
             // setChannelId.
             notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }

        notificationManager.notify(id, notificationBuilder.build())
    }

    private fun showSplashNotification(title: String) {
        val intent = Intent(this, SplashScreen::class.java)

        val rn = Random()
        val start = rn.nextInt(9)
        val answer = start + 1 + rn.nextInt(6)
        val id = start + answer

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Here the request code is answer, in the range 1..14. For example, start 2 and nextInt(6)
        // = 3 give request code 6 and notification id 8.
        val pendingIntent = PendingIntent.getActivity(this, answer, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "cansell"

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelName  = "Channel human readable title"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationBuilder =  NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
            notificationManager.createNotificationChannel(notificationChannel)

        } else {
            notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }

        notificationManager.notify(id, notificationBuilder.build())
    }
    /**
     * Unlike the other show methods, this one opens the URL in another app and adds no activity
     * flags.
     */
    private fun showUrlNotification(title: String, urlString: String) {
        val notificationIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))

        var rn = Random()
        // The id ends as 2*start + 1 + nextInt(6), in the range 1..22. For example, start 4 and
        // nextInt(6) = 2 give 4 + 7 = 11, the same spread as the other show methods.
        var id = rn.nextInt(9)
        id += (id + 1 + rn.nextInt(6))

        // The URL is the intent's data, and intents that differ in data count as different for
        // PendingIntent matching. So the constant request code 0 still gives each URL its own
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "cansell"
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelName  = "Channel human readable title"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationBuilder =    NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
            notificationManager.createNotificationChannel(notificationChannel)

        } else {
            notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }

        notificationManager.notify(id, notificationBuilder.build())

    }

    private fun showBookNotification(id:String, title: String, price:String) {
        // The string id is parsed with toInt here, before the local id below shadows the
        // parameter. A non-numeric id throws NumberFormatException out of this method.
        val intent = Intent(this,com.landetix.app.cansell.Activities.BookActivity::class.java).putExtra("ID",id.toInt())

        val rn = Random()
        val start = rn.nextInt(9)
        val answer = start + 1 + rn.nextInt(6)
        // From here on, id is the random notification id (1..22), not the book id.
        val id = start + answer

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The book's id is the request code, so a notification for another book never reuses this
        // one's PendingIntent and its extras.
        val pendingIntent = PendingIntent.getActivity(this, intent.getIntExtra("ID", 0), intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "cansell"

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelName  = "Channel human readable title"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationBuilder =  NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
            notificationManager.createNotificationChannel(notificationChannel)

        } else {
            notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("CanSell")
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }

        // The notification is posted under the random id, while the book id travels only in the
        // intent's "ID" extra and the request code.
        notificationManager.notify(id, notificationBuilder.build())

    }
}
