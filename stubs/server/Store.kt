// Stand-in for the app's backend: the in-memory data store, seeded from seed.json.
package stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/*
 * Property names are camelCase; in seed.json and in answers they are snake_case
 * (Gson's LOWER_CASE_WITH_UNDERSCORES policy), e.g. forceUpdateAndroid <-> force_update_android.
 * Every constructor parameter has a default, so Gson builds these through the no-arg constructor.
 */

const val SALE = 0        // Book.type: offered for sale
const val REQUESTED = 1   // Book.type: wanted by the user who posted it
const val SHOP_ROLE = 3   // User.roleId of a shop
const val PER_PAGE = 10

class Sync(
    var updatedUniversity: String = "1", var updatedCity: String = "1",
    var updatedAppearance: String = "1", var updatedCategory: String = "1",
    var develop: Int = 0, var version: Int = 1, var forceUpdateAndroid: Boolean = false,
    var developMessage: String = "", var developDescription: String = "",
    var config: HomeConfig = HomeConfig()
)

/** The home screen's configuration: whether the store entry shows, and the search suggestions. */
class HomeConfig(var showBookStore: Boolean = true, var search: MutableList<Suggestion> = mutableListOf())
class Suggestion(var title: String = "")

class State(var id: Int = 0, var name: String = "")
class City(var id: Int = 0, var name: String = "", var stateId: Int = 0)
class University(var id: Int = 0, var name: String = "")
class Appearance(var id: Int = 0, var name: String = "", var position: Int = 0, var description: String = "")

/** parentId 0 marks the root (id 1); top-level categories have parentId 1. */
class Category(
    var id: Int = 0, var name: String = "", var parentId: Int = 0, var logo: String = "",
    var banner: String = "", var position: Int = 0, var updatedAt: String = ""
)

class Book(
    var id: Int = 0, var code: String = "", var name: String = "", var author: String = "",
    var publisher: String = "", var translator: String = "", var edition: String = "",
    var publishDate: Int = 0, var description: String = "",
    var price: Long = 0, var offPrice: Long = 0,
    var categoryId: Int = 0, var cityId: Int = 0, var universityId: Int = 0, var appearanceId: Int = 0,
    var userId: Int = 0, var addressId: Int = 0, var isbn: String = "", var pages: String = "", var bookType: String = "",
    var type: Int = SALE, var sellStatus: Int = 0, var verify: Int = 1, var status: Int = 1,
    var view: Int = 0, var buy: Int = 0,
    var image: String = "", var frontCover: String = "", var backCover: String = "",
    var createdAt: String = "", var updatedAt: String = ""
)

/** A shop is a user with roleId 3; its shop name is [name] and the shop fields below. */
class User(
    var id: Int = 0, var firstname: String = "", var lastname: String = "", var name: String = "",
    var mobile: String = "", var email: String = "", var password: String = "", var roleId: Int = 2,
    var cityId: Int = 0, var stateId: Int = 0,
    var telegram: String = "", var instagram: String = "", var whatsapp: String = "",
    var businessPeriodTime: String = "", var shortDescription: String = "", var district: String = "",
    var siteAddress: String = "", var color: String = "", var paymentMethodAndShipping: String = "",
    var logo: String = "", var extraInfo: String = "", var manager: String = "", var updatedAt: String = ""
) {
    val displayName: String get() = if (roleId == SHOP_ROLE && name.isNotBlank()) name else "$firstname $lastname".trim()
}

class Address(
    var id: Int = 0, var userId: Int = 0, var addressName: String = "", var firstname: String = "",
    var lastname: String = "", var cityId: Int = 0, var stateId: Int = 0, var universityId: Int = 0,
    var phone: String = "", var mobile: String = "", var telegram: String = "", var address: String = "",
    var googleLat: Double = 0.0, var googleLng: Double = 0.0
)

/** A user's report on a book; kept only in memory. */
class Report(val bookId: Int, val userId: Int, val comment: String, val model: String, val version: String)

class News(var id: Int = 0, var title: String = "", var content: String = "", var createdAt: String = "")

class Slider(
    var id: Int = 0, var title: String = "", var img: String = "", var comment: String = "",
    var position: Int = 0, var type: Int = 0, var categorySlider: Int = 0, var typeId: Int = 0,
    var updatedAt: String = ""
)

/** The home screen: its slides, the categories shown as banners, and the two category rows. */
class Home(
    var sliders: MutableList<Slider> = mutableListOf(),
    var bannerCategories: MutableList<Int> = mutableListOf(),
    var sliderCategoryOne: Int = 0, var sliderCategoryTwo: Int = 0
)

class Store(
    var sync: Sync = Sync(),
    var states: MutableList<State> = mutableListOf(),
    var cities: MutableList<City> = mutableListOf(),
    var universities: MutableList<University> = mutableListOf(),
    var appearances: MutableList<Appearance> = mutableListOf(),
    var categories: MutableList<Category> = mutableListOf(),
    var books: MutableList<Book> = mutableListOf(),
    var users: MutableList<User> = mutableListOf(),
    var addresses: MutableList<Address> = mutableListOf(),
    var news: MutableList<News> = mutableListOf(),
    /** Static pages by name ("rules", "about"): HTML content. */
    var pages: MutableMap<String, String> = mutableMapOf(),
    var home: Home = Home()
) {
    /** The last sign-in code sent to each mobile number (what the SMS gateway delivered). */
    @Transient
    val codes: MutableMap<String, String> = ConcurrentHashMap()

    /** Reports on books, as received. Not part of the seed. */
    @Transient
    val reports: MutableList<Report> = java.util.concurrent.CopyOnWriteArrayList()

    /** Signed-in sessions: token -> user id. Not part of the seed. */
    @Transient
    val sessions: MutableMap<String, Int> = ConcurrentHashMap()

    /** Opens a session for the user and returns its token (what the app sends as Authorization). */
    fun signIn(userId: Int): String {
        require(user(userId) != null) { "no user $userId" }
        val bytes = ByteArray(20).also { random.nextBytes(it) }
        val token = bytes.joinToString("") { "%02x".format(it) }
        sessions[token] = userId
        return token
    }

    fun signOut(token: String) { sessions.remove(token) }

    fun userByToken(token: String?): User? =
        token?.removePrefix("Bearer ")?.trim()?.let { sessions[it] }?.let { user(it) }

    fun state(id: Int) = states.find { it.id == id }
    fun city(id: Int) = cities.find { it.id == id }
    fun university(id: Int) = universities.find { it.id == id }
    fun appearance(id: Int) = appearances.find { it.id == id }
    fun category(id: Int) = categories.find { it.id == id }
    fun book(id: Int) = books.find { it.id == id }
    fun user(id: Int) = users.find { it.id == id }
    fun address(id: Int) = addresses.find { it.id == id }
    fun addressesOf(userId: Int) = addresses.filter { it.userId == userId }
    fun children(id: Int) = categories.filter { it.parentId == id && it.id != id }.sortedBy { it.position }

    /** The category and all categories below it. */
    fun descendants(id: Int): Set<Int> {
        val found = linkedSetOf(id)
        var frontier = listOf(id)
        while (frontier.isNotEmpty()) {
            frontier = frontier.flatMap { children(it) }.map { it.id }.filter { found.add(it) }
        }
        return found
    }

    /** Books shown in public lists: verified and for sale, newest first. */
    fun listedBooks(type: Int = SALE) = books.filter { it.type == type && it.verify == 1 }.sortedByDescending { it.id }

    fun nextAddressId() = (addresses.maxOfOrNull { it.id } ?: 0) + 1
    fun nextUserId() = (users.maxOfOrNull { it.id } ?: 0) + 1
    fun nextBookId() = (books.maxOfOrNull { it.id } ?: 0) + 1

    companion object {
        private val random = SecureRandom()
        val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create()
        fun load(seedFile: File): Store = gson.fromJson(seedFile.readText(Charsets.UTF_8), Store::class.java)
    }
}
