/*
 * Application class that holds itself and the currently tracked activity in companion statics, so
 * other code can reach a context without having one passed in. When a session expires or a
 * develop-mode error arrives, it finishes the tracked activity and starts a replacement screen
 * from the application context. onCreate sets the context and instance, then configures
 * StrictMode, logging, Crashlytics and vector support. Because instance is lateinit, getInstance,
 * getAppContext and getActiveContext throw if called before onCreate has run.
 */
package com.landetix.app.cansell.Base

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

import com.crashlytics.android.Crashlytics
import com.landetix.app.cansell.Activities.AuthenticateFiles.AuthenticateActivity
import com.landetix.app.cansell.Activities.DevelopModeActivity
import com.landetix.app.cansell.Helper.Network.SessionListener
import com.landetix.app.cansell.Helper.Network.ApiErrorHandler
import com.landetix.app.cansell.Helper.SessionManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import io.fabric.sdk.android.Fabric

class UBase : com.landetix.dev.cansell.applicationFiles.core.UBase(), SessionListener, ApiErrorHandler {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: UBase
        @SuppressLint("StaticFieldLeak")
        var currentActivity: AppCompatActivity? = null

        /**
         * A custom JVM name is needed because the instance property already produces a getInstance
         * accessor, and the two would clash on the JVM.
         */
        @JvmName("application")
        fun getInstance(): UBase {
            return instance
        }

        /**
         * Renamed for the same reason: the currentActivity property already generates
         * setCurrentActivity and getCurrentActivity accessors.
         */
        @JvmName("trackActivity")
        fun setCurrentActivity(currentActivity: AppCompatActivity?) {
            this.currentActivity = currentActivity
        }

        @JvmName("trackedActivity")
        fun getCurrentActivity(): AppCompatActivity? {
            return currentActivity
        }


        /**
         * Each call builds a new Typeface from the asset; nothing is cached between calls.
         */
        fun getAppFont(context: Context): Typeface {
            return Typeface.createFromAsset(context.assets, "iran_sans.ttf")
        }

        // The visible activity if there is one, else the application context
        fun getActiveContext(): Context {
            return currentActivity ?: instance.context
        }

        fun getAppContext(): Context {
            return instance.context
        }


    }

    /**
     * The session is cleared before the tracked activity is touched, so it is cleared even if
     * currentActivity is null and the !! below throws.
     */
    override fun onSessionExpired() {
        super<SessionListener>.onSessionExpired()
        with(SessionManager()) {
            clearSession()
        }
        currentActivity!!.finish()
        val intent = Intent(currentActivity, AuthenticateActivity::class.java)
        // NEW_TASK is required because startActivity is called on the Application, not on an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * The title and description reach the new screen as the MSG and DESC extras.
     */
    override fun showDevelopModeError(title: String, desc: String) {
        super<ApiErrorHandler>.showDevelopModeError(title, desc)
        currentActivity!!.finish()
        val intent = Intent(currentActivity, DevelopModeActivity::class.java)
            .putExtra("MSG", title)
            .putExtra("DESC", desc)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


    override fun onCreate() {
        super.onCreate()
        // The context is set before instance so that anything reaching the instance finds a
        // context already assigned.
        context = applicationContext
        instance = this

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection, and any failure is printed so that
                // startup continues.
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // permitAll turns off every thread-policy check, and the empty VmPolicy replaces any VM
        // policy with one that detects nothing.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .tag("PRETTY")
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
        Fabric.with(this, Crashlytics())
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs before onCreate, so secondary dex files are installed before any class that
        // may live in them is loaded.
        MultiDex.install(this)
    }

}
