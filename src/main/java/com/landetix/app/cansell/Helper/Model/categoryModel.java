/*
 * Holds one category as a Room row keyed by itemID; each category points up to its parent, so the
 * rows form a tree.
 */
package com.landetix.app.cansell.Helper.Model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A category of the tree, as stored by the splash's loaders; parentID links it to its parent.
 */
@Entity
public class categoryModel {
    @PrimaryKey
    public int itemID;
    @NonNull
    public String name = "";
    public int position;
    @NonNull
    public String description = "";
    /**
     * findCategories follows this link upward until it reaches AppSettings.defaultCategoryId() or
     * a missing row, e.g. 12 to 5 to the root.
     */
    public int parentID;
    @NonNull
    public String updateAt = "";
    @NonNull
    public String logo = "";
    /**
     * CategoryFragment checks this first: true opens the category's children, and false treats it
     * as a leaf to choose or browse.
     */
    public boolean isHasChild;

    public int getItemID() { return itemID; }
    public void setItemID(int itemID) { this.itemID = itemID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getParentID() { return parentID; }
    public void setParentID(int parentID) { this.parentID = parentID; }
    public String getUpdateAt() { return updateAt; }
    public void setUpdateAt(String updateAt) { this.updateAt = updateAt; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public boolean isHasChild() { return isHasChild; }
    public void setHasChild(boolean hasChild) { this.isHasChild = hasChild; }
}
