/*
 * Holds one city as a Room row keyed by itemID, read by Gson from the server's "id" and "name"
 * keys and its nested "state" object.
 */
package com.landetix.app.cansell.Helper.Model;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A city with its state; id 0 is the "all cities" row that the splash stores first.
 */
@Entity
public class cityModel {
    @PrimaryKey
    @SerializedName("id")
    public int itemID;
    @NonNull
    @SerializedName("name")
    public String name = "";
    @NonNull
    @Embedded
    @SerializedName("state")
    public stateModel state = new stateModel();

    public int getItemID() { return itemID; }
    public void setItemID(int itemID) { this.itemID = itemID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public stateModel getState() { return state; }
    public void setState(stateModel state) { this.state = state; }
}
