/*
 * Sets up app-wide services when the process starts and gives the rest of the app static access to
 * the application and to the activity in front. onCreate publishes the instance in the companion,
 * and getContext and getActiveContext depend on that having happened. The three callbacks turn
 * not-found, unreachable and unauthorized conditions into screens. Each one starts its screen from
 * currentActivity, so nothing opens while that field is null. This class only reads
 * currentActivity.
 */
package com.landetix.dev.cansell.applicationFiles.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.StrictMode
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.crashlytics.android.Crashlytics
import com.landetix.dev.cansell.Activities.AuthenticationActivity
import com.landetix.dev.cansell.Activities.DevelopModeActivity
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.interfaces.NotFoundInterface
import com.landetix.dev.cansell.interfaces.Unauthorized
import com.landetix.dev.cansell.interfaces.Unreachable
import com.landetix.dev.cansell.utils.DebugLogger
import com.landetix.dev.cansell.utils.SharedPreferencesHelper
import com.google.firebase.FirebaseApp
import io.fabric.sdk.android.Fabric
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class UBase : MultiDexApplication(), Unauthorized, Unreachable, NotFoundInterface {
    lateinit var context: Context

    override fun onNotFound() {
        val intent = Intent(this, DevelopModeActivity::class.java)
            .putExtra("MSG", "404")
            .putExtra("DESC", "صفحه مورد نظر یافت نشد !")
        // NEW_TASK starts the error screen in a new task rather than stacking it on the caller's
        // task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        currentActivity?.startActivity(intent)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        context = applicationContext
        // Any companion getContext call made before this assignment throws
        // UninitializedPropertyAccessException.
        ubase = this
        // A builder with nothing enabled replaces any earlier VM policy with one that detects
        // nothing.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                .build());
        MultiDex.install(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        Logger.addLogAdapter(AndroidLogAdapter())

        // Allow file:// URIs to be passed to other apps without a FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection because it is not in the public SDK. If
                // the lookup or the call fails, the exception is printed and startup continues.
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // permitAll removes StrictMode penalties for disk and network I/O on the main thread.
        val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
        StrictMode.setThreadPolicy(policy)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        Fabric.with(this, Crashlytics())
    }

    override fun onUnreachable(title: String, desc: String) {
        val intent = Intent(this, DevelopModeActivity::class.java)
            .putExtra("MSG", title)
            .putExtra("DESC", desc)
        // SINGLE_TOP reuses a DevelopModeActivity that is already on top. The caller is then
        // finished, so pressing back does not return to it.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        currentActivity?.startActivity(intent)
        currentActivity?.finish()
    }

    override fun onUnauthorized() {
        DebugLogger.log("onUnauthorized")

        // Clear the stored user data in the background before returning to authentication
        GlobalScope.launch {
            DatabaseHelper.getDatabase(applicationContext).daoAccess().deleteAll()
            SharedPreferencesHelper(applicationContext).clear()
        }
        val intent = Intent(this, AuthenticationActivity::class.java)
        currentActivity?.startActivity(intent)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var ubase: UBase
        var currentActivity: AppCompatActivity? = null
        fun getContext(): Context  {
            return ubase.context
        }

        fun getActiveContext(): Context {
            // Returns the application context when no activity is recorded.
            return currentActivity ?: getContext()
        }

        fun loadTypeface(context: Context): Typeface {
            // Reads the font from assets again on every call.
            return Typeface.createFromAsset(context.assets, "iran_sans.ttf")
        }
    }
}
