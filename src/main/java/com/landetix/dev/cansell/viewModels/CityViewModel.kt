/*
 * Serves cities in two ways. getCities asks the server for the whole list each time it is called.
 * findCities reads the local Room cache through one LiveData, which switchMap points at the rows
 * for the newest search text.
 */
package com.landetix.dev.cansell.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.models.CityModel

/** The cities: from the server for the cache, and from the cache by name. */
class CityViewModel(application: Application) : AndroidViewModel(application) {

    /** Loads every city from the server; each keeps its state's id. */
    fun getCities(): LiveData<List<CityModel>> {
        val cities = MutableLiveData<List<CityModel>>()
        // onEach changes each parsed city in place, copying its nested state's id into provinceId
        // before the list is published, so observers only ever see cities with provinceId already
        // set.
        ServerCall.send(ServerCall.api().getAny(ApiEndpoints.getCities()), null, null) { answer ->
            if (answer.result) cities.value = answer.list(CityModel::class.java).onEach { it.provinceId = it.state.id }
        }
        return cities
    }

    private val query = MutableLiveData<String>()
    /**
     * switchMap drops the previous query's database LiveData when query changes, so only rows for
     * the newest text reach observers. Nothing is looked up until findCities first sets a query.
     */
    private val found = Transformations.switchMap(query) { DatabaseHelper.getDatabase(getApplication()).daoAccess().findCities(it) }

    /** The cached cities whose name is LIKE the last [query]: one list for every query, so an earlier query's rows never come last. */
    fun findCities(query: String): LiveData<List<CityModel>> = found.also { this.query.value = query }
}
