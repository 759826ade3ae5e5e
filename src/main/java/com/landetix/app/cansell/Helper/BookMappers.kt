/*
 * Copies fields key by key from org.json objects into new Item and Shop instances; toItem calls
 * toShop for a nested shop and Gson for a nested address. Every read is an opt call, so a missing
 * key gives 0 or an empty string instead of throwing, and a partial object still maps.
 */
package com.landetix.app.cansell.Helper

import com.google.gson.Gson
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.Shop
import org.json.JSONObject

/**
 * Turns the server's book and shop objects into Item and Shop.
 */
object BookMappers {
    /**
     * The JSON keys differ from the field names, for example name becomes itemName, image becomes
     * picLink and edition becomes bookVersion.
     */
    fun toItem(json: JSONObject): Item {
        val item = Item()
        item.itemID = json.optInt("id")
        item.code = json.optString("code")
        item.itemName = json.optString("name")
        item.description = json.optString("description")
        item.updateAt = json.optString("updated_at")
        item.created_at = json.optString("created_at")
        // Prices are read as Long, so large toman amounts do not overflow an Int.
        item.offPrice = json.optLong("off_price")
        item.price = json.optLong("price")
        item.role_id = json.optInt("role_id")
        item.buy = json.optInt("buy")
        item.addressId = json.optInt("address_id")
        item.verify = json.optInt("verify")
        item.categoryId = json.optInt("category_id")
        item.state = json.optString("state")
        item.sell_status = json.optInt("sell_status")
        item.picLink = json.optString("image")
        // A book with no appearance_id gets -1 instead of 0.
        item.appearance = json.optInt("appearance_id", -1)
        item.date = json.optInt("publish_date")
        item.bookVersion = json.optString("edition")
        item.author = json.optString("author")
        item.front_cover = json.optString("front_cover")
        item.back_cover = json.optString("back_cover")
        item.bookPublisher = json.optString("publisher")
        item.translator = json.optString("translator")
        item.seller = json.optString("seller")
        // The seller's id comes from user_id.
        item.sellerID = json.optInt("user_id")
        item.view = json.optInt("view")
        // Only a status of exactly 1 is true, so 0, 2 or a missing status are all false.
        item.status = json.optInt("status") == 1
        item.university = json.optInt("university_id")
        item.cityID = json.optInt("city_id")
        item.stateID = json.optInt("state_id")
        item.universityTXT = json.optString("university_name")
        item.locationTXT = json.optString("city_name")
        item.appearanceTXT = json.optString("appearance_name")
        item.categoryTXT = json.optString("category_name")
        // optJSONObject gives null when address is missing or is not an object, and bookAddress is
        // then left unset; otherwise Gson fills AddressItem by its own field names.
        json.optJSONObject("address")?.let {
            item.bookAddress = Gson().fromJson(it.toString(), AddressItem::class.java)
        }
        // A nested shop is mapped with the same rules, through toShop.
        json.optJSONObject("shop")?.let { item.shopModel = toShop(it) }
        return item
    }

    /**
     * Builds a fresh Shop from the server's shop keys, such as logo for shop_picLink and
     * business_period_time for workHours.
     */
    fun toShop(json: JSONObject): Shop {
        val shop = Shop()
        shop.shopID = json.optInt("id")
        shop.shopName = json.optString("name")
        shop.shopDescription = json.optString("short_description")
        shop.workHours = json.optString("business_period_time")
        shop.shop_cityID = json.optInt("city_id")
        shop.shop_stateID = json.optInt("state_id")
        shop.shop_picLink = json.optString("logo")
        shop.shop_updateAt = json.optString("updated_at")
        shop.shop_district = json.optString("district")
        // When there is no color key, the Shop's own default colour is kept.
        shop.extraInfoColor = json.optString("color", shop.extraInfoColor)
        shop.extraInfoText = json.optString("extra_info")
        shop.managerName = json.optString("manager")
        shop.paymentMethod = json.optString("payment_method_and_shipping")
        shop.siteAddress = json.optString("site_address")
        return shop
    }
}
