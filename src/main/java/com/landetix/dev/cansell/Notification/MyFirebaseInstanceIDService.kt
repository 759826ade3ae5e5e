/*
 * Receives Firebase Cloud Messaging data messages, turns their string fields into a NotifyModel,
 * stores it through the database DAO, and for some types posts a system notification.
 * onMessageReceived parses the payload and hands off to saveNotification, which switches on the
 * numeric type: book types 1, 3, 4 and 5 are stored and shown only when notifications are enabled,
 * type 6 opens a web link, type 2 opens ContentActivity, and types 7, 8 and 9 are only stored. The
 * three send methods share the notificationBuilder field, each assigning it fresh before building.
 * onNewToken separately saves refreshed device tokens.
 */
package com.landetix.dev.cansell.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.landetix.dev.cansell.Activities.BookActivity
import com.landetix.dev.cansell.Activities.ContentActivity
import com.landetix.dev.cansell.Activities.ShopBookActivity
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.common.AppConfig
import com.landetix.dev.cansell.common.ItemModel
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.utils.DebugLogger
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import com.landetix.dev.cansell.models.NotifyModel
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.Random

class MyFirebaseInstanceIDService : FirebaseMessagingService() {

    /**
     * Built when the service object is created, from UBase's context rather than the service's
     * own; saveNotification reads it to decide whether book notifications are stored and shown.
     */
    var sharedPreferences = SharedPreferencesHelper(UBase.getContext())
    /**
     * Shared by the three send methods; each assigns a new builder before use, so no settings
     * carry over between notifications.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            // Only NullPointerException is caught below, so a type or id that is present but not
            // an integer throws NumberFormatException out of this method and nothing is saved.
            val notificationType = remoteMessage.data["type"]?.toInt()
            // toString() on a missing key gives the text "null", not null, so price and image are
            // never null here; a missing title stays null.
            val notificationTitle = remoteMessage.data["title"]
            val notificationId = remoteMessage.data["id"]?.toInt()
            val notificationImage = remoteMessage.data["image"].toString()
            val notificationContent = remoteMessage.data["content"]
            val notificationPrice = remoteMessage.data["price"].toString()
            val notificationCreatedAt = remoteMessage.data["created_at"]
            val notificationWebsite = remoteMessage.data["website"]

            val notificationModel = NotifyModel()
            // Fields whose keys are missing keep whatever default NotifyModel gives them.
            if (notificationId != null) {
                notificationModel.bookId = notificationId
            }
            notificationModel.type = notificationType
            notificationModel.title = notificationTitle
            if (notificationCreatedAt != null) {
                notificationModel.createdAt = notificationCreatedAt
            }
            if (notificationContent != null) {
                notificationModel.content = notificationContent
            }
            if (notificationWebsite != null) {
                notificationModel.website = notificationWebsite
            }
            notificationModel.price = notificationPrice
            notificationModel.image = notificationImage
            // Every parsed message is marked new before saving, whatever its type.
            notificationModel.isNew = true
            saveNotification(notificationModel)
        } catch (e: NullPointerException) {
            if (AppConfig.isDebugMode()) {
                DebugLogger.log(e.localizedMessage)
            }
        }
    }

    /**
     * Saves each refreshed token through a helper built on applicationContext, not through the
     * sharedPreferences field.
     */
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        DebugLogger.log("Refreshed token received")
        SharedPreferencesHelper(applicationContext).saveDeviceToken(refreshedToken)
    }

    private fun sendBookNotification(mNotification: NotifyModel) {
        // isShopBook is never set from the message data in this class, so the choice of activity
        // rests on NotifyModel's own value.
        val intent: Intent = if (mNotification.isShopBook) {
            Intent(this, ShopBookActivity::class.java)
                .putExtra("ID", mNotification.bookId)
        } else {
            Intent(this, BookActivity::class.java)
                .putExtra("ID", mNotification.bookId)
        }
        // Random request code and notification id
        val random = Random()
        val randomBase = random.nextInt(9)
        // randomBase is 0..8 and random1 is 1..14, so random2 lands in 1..22; for example,
        // randomBase 3 and nextInt(6) 2 give random1 6 and random2 9.
        val random1 = randomBase + 1 + random.nextInt(6)
        val random2 = randomBase + random1
        // Each book has its own request code, as extras do not make PendingIntents distinct. With the
        // same code and target, an earlier pending intent would be reused. FLAG_ONE_SHOT lets each
        // one fire only once.
        val pendingIntent = PendingIntent.getActivity(this, mNotification.bookId, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later a notification must name an existing channel, so the channel is
        // registered before notify is called; creating a channel whose id already exists does not
        // reset the user's settings for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("CanSell", "Book", NotificationManager.IMPORTANCE_HIGH)
            notificationBuilder = NotificationCompat.Builder(this)
            notificationBuilder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(mNotification.title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId("CanSell")
            // Content text is set only when present; the title is passed as is, and
            // saveNotification calls this method only with a non-null title.
            mNotification.content?.let { notificationBuilder.setContentText(it) }
            notificationManager.createNotificationChannel(notificationChannel)
        } else {
            notificationBuilder = NotificationCompat.Builder(this)
            notificationBuilder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(mNotification.title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            mNotification.content?.let { notificationBuilder.setContentText(it) }
        }
        // The random id, not the book id, identifies the posted notification, so repeated messages
        // for one book each get their own entry when the draws differ.
        notificationManager.notify(random2, notificationBuilder.build())
    }

    private fun sendLinkNotification(mNotification: NotifyModel) {
        // website is non-null here because saveNotification checks it before calling.
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse(mNotification.website))
        // Random notification id
        val random = Random()
        val randomBase = random.nextInt(9)
        val random1 = randomBase + 1 + random.nextInt(6)
        val random2 = randomBase + random1
        // Request code 0 is shared by every link notification; PendingIntents still differ when
        // their URIs differ, since intent data is part of the match, while flags 0 reuse an
        // existing PendingIntent for the same URI.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0)
        val defaultSoundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("CanSell", "Book", NotificationManager.IMPORTANCE_HIGH)
            notificationBuilder = NotificationCompat.Builder(this)
            notificationBuilder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(mNotification.title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId("CanSell")
            mNotification.content?.let { notificationBuilder.setContentText(it) }
            notificationManager.createNotificationChannel(notificationChannel)
        } else {
            notificationBuilder = NotificationCompat.Builder(this)
            notificationBuilder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(mNotification.title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            mNotification.content?.let { notificationBuilder.setContentText(it) }
        }
        notificationManager.notify(random2, notificationBuilder.build())
    }

    private fun saveNotification(notification: NotifyModel) {
        // The new-notification flag is raised for every message, including unknown or null types
        // that match no branch and store nothing.
        AppConfig.setHasNewNotification(true)
        val notificationDao = DatabaseHelper.getDatabase(applicationContext).daoAccess()
        when (notification.type) {
            1, 3, 4, 5 -> {
                // Only the book types check the user's setting; when it is off they are neither
                // stored nor shown.
                if (sharedPreferences.isNotificationEnabled()) {
                    // The insert runs in GlobalScope, so the notification below is posted without
                    // waiting for it and the coroutine is not bound to the service's lifetime.
                    GlobalScope.launch {
                        notificationDao.insertNotification(notification)
                    }
                    if (notification.title != null) {
                        sendBookNotification(notification)
                    }
                }
            }
            // Types 7, 8 and 9 are stored for the in-app list but never posted as system
            // notifications.
            7 -> {
                GlobalScope.launch {
                    notificationDao.insertNotification(notification)
                }
            }
            8 -> {
                GlobalScope.launch {
                    notificationDao.insertNotification(notification)
                }
            }
            6 -> {
                GlobalScope.launch {
                    notificationDao.insertNotification(notification)
                }
                if (notification.website != null) {
                    sendLinkNotification(notification)
                }
            }
            2 -> {
                GlobalScope.launch {
                    notificationDao.insertNotification(notification)
                }
                if (notification.website != null) {
                    sendNewsNotification(this, notification)
                }
            }
            9 -> {
                GlobalScope.launch {
                    notificationDao.insertNotification(notification)
                }
            }
        }
    }

    /**
     * Builds a notification that opens ContentActivity with an ItemModel under the ITEM extra;
     * unlike the other send methods it takes its Context as a parameter and uses it for the
     * intent, builder and manager.
     */
    fun sendNewsNotification(context: Context, model: NotifyModel) {
        val intent: Intent = Intent(context, ContentActivity::class.java)

        // mItemModel is null unless both title and website are present; from saveNotification
        // website is already checked, so only a missing title leaves the extra null.
        val mItemModel = model.title?.let { title ->
            model.website?.let { website -> ItemModel(website, title) }
        }
        intent.putExtra("ITEM", mItemModel)
        // Random request code and notification id
        val random = Random()
        val randomBase = random.nextInt(9)
        val random1 = randomBase + 1 + random.nextInt(6)
        val random2 = randomBase + random1
        // random1, in 1..14, doubles as the request code, so news notifications get distinct
        // PendingIntents only when their draws differ.
        val pendingIntent = PendingIntent.getActivity(context, random1, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("CanSell", "Book", NotificationManager.IMPORTANCE_HIGH)
            notificationBuilder = NotificationCompat.Builder(context)
            notificationBuilder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(model.title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId("CanSell")
            model.content?.let { notificationBuilder.setContentText(it) }
            notificationManager.createNotificationChannel(notificationChannel)
        } else {
            notificationBuilder = NotificationCompat.Builder(context)
            notificationBuilder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(model.title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            model.content?.let { notificationBuilder.setContentText(it) }
        }
        notificationManager.notify(random2, notificationBuilder.build())
    }
}
