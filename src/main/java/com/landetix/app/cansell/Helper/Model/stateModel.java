/*
 * Holds a state read by Gson from "id" and "name"; it has no table of its own.
 */
package com.landetix.app.cansell.Helper.Model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * The state (province) a city belongs to; kept inside cityModel's row.
 */
public class stateModel {
    /**
     * stateID and stateName differ from cityModel's itemID and name, so the embedded columns don't
     * clash with the city's own.
     */
    @SerializedName("id")
    public int stateID;
    @NonNull
    @SerializedName("name")
    public String stateName = "";

    public int getStateID() { return stateID; }
    public void setStateID(int stateID) { this.stateID = stateID; }
    public String getStateName() { return stateName; }
    public void setStateName(String stateName) { this.stateName = stateName; }
}
