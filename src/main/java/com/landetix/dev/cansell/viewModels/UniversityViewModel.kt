/*
 * Pairs a server list with a cache search. load refills the single universities LiveData that
 * getUniversities returns, so repeated loads update the same observers. search drives a switchMap
 * over the Room query for the newest text.
 */
package com.landetix.dev.cansell.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.UniversityModel

/** The universities: from the server for the cache, and from the cache by name. */
class UniversityViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A refused load leaves the previous list in place.
     */
    private val universities = MutableLiveData<List<UniversityModel>>()

    /** Asks the server for the universities; getUniversities gets them. */
    fun load() {
        ServerCall.send(ServerCall.api().getAny(ApiEndpoints.getUniversities()), null, null) { answer ->
            if (answer.result) universities.value = answer.list(UniversityModel::class.java)
        }
    }

    fun getUniversities(): LiveData<List<UniversityModel>> = universities

    private val query = MutableLiveData<String>()
    /**
     * The Room query runs only after search has set a value and the result has an active observer;
     * a new query discards the old source.
     */
    private val found = Transformations.switchMap(query) { DatabaseHelper.getDatabase(getApplication()).daoAccess().findUniversities(it) }

    /** The cached universities whose name is LIKE the last [query]: one list for every query, as CityViewModel.findCities. */
    fun search(query: String): LiveData<List<UniversityModel>> = found.also { this.query.value = query }
}
