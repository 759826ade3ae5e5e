/*
 * Holds a book search that the book screens build and hand to SearchActivity as a Parcelable. When
 * Gson turns it into JSON, only the non-transient fields are written, each under its
 * SerializedName key, so the page and the chosen items' names are never sent. The secondary
 * constructors take a CategoryModel, a city or a search method, turn its id into a string and keep
 * its name for display. BookViewModel.search sends the fields as a form body and adds the page
 * itself. The private names are reached only through the getters and setters.
 */
package com.landetix.dev.cansell.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** What the book screens hand SearchActivity: a [SearchModel] built from a category, a city or a search method. */
typealias FilterModel = SearchModel

/**
 * A book search as api/books/search takes it: the query (sent as "name") and the ids it is narrowed by.
 * The page and the names shown for the chosen items travel with it but are not sent.
 */
@Parcelize
class SearchModel(
    @SerializedName("name") var query: String? = null,
    @SerializedName("university_id") var university: String? = null,
    @SerializedName("city_id") var city: String? = null,
    @SerializedName("category_id") var category: String? = null,
    @SerializedName("state_id") var state: String? = null,
    /** The field searched: 1 the name, 2 the writer, 3 the publisher. */
    @SerializedName("column") var column: String? = null,
    @SerializedName("min_price") var minPrice: String? = null,
    @SerializedName("max_price") var maxPrice: String? = null,
    @Transient var page: String? = null,
    @Transient private var categoryName: String? = null,
    @Transient private var cityName: String? = null,
    @Transient private var universityName: String? = null,
    @Transient private var searchMethodName: String? = null,
    @Transient private var provinceId: String? = null
) : Parcelable {
    /** [query] within [category]. */
    constructor(query: String, category: CategoryModel) :
        this(query, category = category.id.toString(), categoryName = category.name)

    /** [query] within [category], in city [cityId]. */
    constructor(query: String, category: CategoryModel, cityId: Int, cityName: String) : this(query, category) {
        // Every sent field is a string, so the id is converted here; for example, city 12 is sent
        // as "12".
        city = cityId.toString()
        // The `this.` is needed because the parameter has the same name as the property.
        this.cityName = cityName
    }

    /** [query] searched in [column], the method named [methodName]. */
    constructor(query: String, column: String, methodName: String) :
        this(query, column = column, searchMethodName = methodName)

    /**
     * These names are private properties, so Kotlin makes no accessors for them; these functions
     * are the only way to read or change them.
     */
    fun getCategoryName() = categoryName
    fun setCategoryName(name: String?) { categoryName = name }
    fun getCityName() = cityName
    fun setCityName(name: String?) { cityName = name }
    fun getUniversityName() = universityName
    fun setUniversityName(name: String?) { universityName = name }
    fun getSearchMethodName() = searchMethodName
    fun setSearchMethodName(name: String?) { searchMethodName = name }
    fun setProvinceId(id: String?) { provinceId = id }
}
