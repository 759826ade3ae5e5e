/*
 * Holds one condition as both a Room row and a Gson-read object: the server's "id", "name",
 * "position" and "description" keys fill the fields, and itemID is the table's primary key.
 */
package com.landetix.app.cansell.Helper.Model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A book's physical condition, as the server lists them.
 */
@Entity
public class appearanceModel {
    @PrimaryKey
    @SerializedName("id")
    public int itemID;
    @NonNull
    @SerializedName("name")
    public String name = "";
    @SerializedName("position")
    public int position;
    @NonNull
    @SerializedName("description")
    public String description = "";

    public int getItemID() { return itemID; }
    public void setItemID(int itemID) { this.itemID = itemID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
