/*
 * Holds one university as a Room row keyed by itemID, filled by Gson from the server's "id" and
 * "name" keys.
 */
package com.landetix.app.cansell.Helper.Model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity
public class universityModel {
    @PrimaryKey
    @SerializedName("id")
    public int itemID;
    /**
     * The "" initializer keeps name non-null for Room's not-null column.
     */
    @NonNull
    @SerializedName("name")
    public String name = "";

    public int getItemID() { return itemID; }
    public void setItemID(int itemID) { this.itemID = itemID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
