/*
 * load asks the server for the start-up configuration and posts it to config. A refused answer, or
 * one that cannot be read as an AppConfig, leaves config unchanged, so observers simply receive
 * nothing.
 */
package com.landetix.dev.cansell.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.dev.cansell.models.AppConfig

/** The server's start-up settings for the splash screen. */
class AppViewModel : ViewModel() {
    val config = MutableLiveData<AppConfig>()

    /** Asks the server for the settings; [config] gets them. */
    fun load() {
        ServerCall.send(ServerCall.api().getAny(CONFIG), null, null) { answer ->
            if (answer.result) answer.item(AppConfig::class.java)?.let { config.value = it }
        }
    }

    private companion object {
        const val CONFIG = "api/config"
    }
}
