/*
 * Keeps one states LiveData for its whole life. load replaces its value on success, and getStates
 * returns that same object, so observers attached before or after load both receive the list.
 */
package com.landetix.dev.cansell.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.dev.cansell.models.StateModel

/** The states, from the server. */
class StateViewModel : ViewModel() {
    private val states = MutableLiveData<List<StateModel>>()

    /** Asks the server for the states; getStates gets them. */
    fun load() {
        // A refused answer leaves any earlier list in place.
        ServerCall.send(ServerCall.api().getAny(STATES), null, null) { answer ->
            if (answer.result) states.value = answer.list(StateModel::class.java)
        }
    }

    fun getStates(): LiveData<List<StateModel>> = states

    private companion object {
        const val STATES = "api/states"
    }
}
