// Stand-in for the app's backend: the endpoints (route table) and how store objects are rendered.
package stubs.server

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** One request as a handler sees it: query and JSON body merged into [params]; [args] are the path's {placeholders}. */
class Req(val method: String, val path: String, val params: Map<String, String>, val args: List<String>, val user: User?) {
    fun str(name: String) = params[name]?.trim() ?: ""
    fun int(name: String) = str(name).let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: 0 }
    fun long(name: String) = str(name).let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() ?: 0L }
    fun double(name: String) = str(name).toDoubleOrNull() ?: 0.0
    val id: Int get() = args[0].toInt()
    val page: Int get() = maxOf(1, int("page"))
}

class Reply(val status: Int, val body: Any)

fun ok(data: Any?) = Reply(200, envelope(true, 200, data))
/** A refusal the app shows to the user: HTTP 200, result false, data[0] = the message. */
fun invalid(message: String) = Reply(200, envelope(false, 422, listOf(message)))
fun fail(status: Int, message: String) = Reply(status, envelope(false, status, listOf(message)))
fun envelope(result: Boolean, code: Int, data: Any?) = linkedMapOf("result" to result, "status_code" to code, "data" to data)

/** [pattern] is a path without leading slash; {id} matches digits, any other {name} one path segment. */
class Route(val method: String, pattern: String, val auth: Boolean, val handle: (Req) -> Reply) {
    val regex = Regex(pattern.replace("{id}", "(\\d+)").replace(Regex("\\{\\w+}"), "([^/]+)"))
}

class Api(private val s: Store) {
    val routes: MutableList<Route> = mutableListOf(
        Route("GET", "api/sync", false) { ok(s.sync) },
        Route("GET", "api/initiate", false) { ok(home()) },
        Route("GET", "api/config", false) {
            val y = s.sync
            ok(linkedMapOf("develop_mode" to (y.develop == 1), "develop_message" to y.developMessage,
                "develop_description" to y.developDescription, "min_version_code" to y.version, "later_hidden" to y.forceUpdateAndroid,
                "cities_key" to y.updatedCity, "states_key" to y.updatedCity, "appearances_key" to y.updatedAppearance,
                "categories_key" to y.updatedCategory, "universities_key" to y.updatedUniversity))
        },
        Route("GET", "api/states", false) { ok(s.states) },

        Route("POST", "api/auth/send-code", false) { r ->
            val mobile = r.str("mobile")
            if (!Regex("09\\d{9}").matches(mobile)) return@Route invalid("شماره موبایل معتبر نیست")
            val code = (1000 + random.nextInt(9000)).toString()
            s.codes[mobile] = code
            println("SMS to $mobile: کد ورود شما $code")
            val known = s.users.any { it.mobile == mobile }
            ok(linkedMapOf("registered" to known, "existing_user" to known, "code_sent" to true))
        },
        Route("POST", "api/auth/check-code", false) { r ->
            if (s.codes[r.str("mobile")] != r.str("code") || r.str("code").isEmpty()) invalid("کد وارد شده صحیح نیست") else ok(linkedMapOf<String, Any>())
        },
        Route("POST", "api/auth/verify", false) { r -> signIn(r, register = r.str("firstname").isNotEmpty()) },
        Route("POST", "api/auth/register", false) { r -> signIn(r, register = true) },
        Route("GET", "api/categories/tree", false) { ok(s.categories.filter { it.parentId == 0 }.map { node(it) }) },
        Route("GET", "api/categories", false) { ok(s.categories.filter { it.parentId != 0 }.sortedBy { it.id }.map { flatCategory(it) }) },
        Route("GET", "api/cities", false) { ok(s.cities.map { city(it) }) },
        Route("GET", "api/universities", false) { ok(s.universities) },
        Route("GET", "api/appearances", false) { ok(s.appearances.sortedBy { it.position }) },

        Route("GET", "api/categories/{id}/books", false) { r ->
            if (s.category(r.id) == null) fail(404, "دسته یافت نشد")
            else s.descendants(r.id).let { ids -> ok(paged("books", s.listedBooks().filter { it.categoryId in ids && inCity(r, it) }, r.page) { book(it) }) }
        },
        Route("GET", "api/books/requested", false) { r -> ok(paged("books", s.listedBooks(REQUESTED).filter { inCity(r, it) }, r.page) { book(it) }) },
        Route("POST", "api/books/search", false) { r -> ok(paged("books", search(r), r.page) { book(it) }) },
        Route("GET", "api/books/price-range", false) {
            ok(linkedMapOf("max" to (s.books.maxOfOrNull { it.price } ?: 0L), "min" to (s.books.minOfOrNull { it.price } ?: 0L)))
        },
        Route("GET", "api/books/{id}", false) { r ->
            val b = s.book(r.id) ?: return@Route fail(404, "کتاب یافت نشد")
            b.view++
            ok(book(b))
        },
        Route("GET", "api/books/{id}/related", false) { r ->
            val b = s.book(r.id) ?: return@Route fail(404, "کتاب یافت نشد")
            ok(s.listedBooks().filter { it.categoryId == b.categoryId && it.id != b.id }.take(PER_PAGE).map { book(it) })
        },
        Route("POST", "api/books/sale-state/{id}", true) { r ->
            val b = s.book(r.id) ?: return@Route fail(404, "کتاب یافت نشد")
            if (b.userId != r.user!!.id) return@Route fail(403, "این کتاب متعلق به شما نیست")
            b.sellStatus = if (b.sellStatus == 1) 0 else 1
            b.updatedAt = now()
            ok(book(b))
        },
        Route("POST", "api/books/report", false) { r ->
            val b = s.book(r.int("book_id")) ?: return@Route fail(404, "کتاب یافت نشد")
            if (r.str("comment").isEmpty()) return@Route invalid("متن گزارش را وارد کنید")
            s.reports.add(Report(b.id, r.int("user_id"), r.str("comment"), r.str("model"), r.str("version")))
            ok(linkedMapOf("book_id" to b.id))
        },
        Route("GET", "api/users/address/{id}", false) { r ->
            s.user(r.id)?.let { ok(contact(it)) } ?: fail(404, "کاربر یافت نشد")
        },

        Route("GET", "api/shops", false) { r -> ok(paged("users", s.users.filter { it.roleId == SHOP_ROLE }.sortedBy { it.id }, r.page) { shop(it) }) },
        Route("GET", "api/shops/books", false) { r -> userBooks(r) },
        Route("GET", "api/shops/{id}", false) { r ->
            val u = s.user(r.id)?.takeIf { it.roleId == SHOP_ROLE } ?: return@Route fail(404, "فروشگاه یافت نشد")
            ok(shop(u).apply { put("addresses", s.addressesOf(u.id).map { address(it) }) })
        },

        Route("GET", "api/profile", true) { r -> ok(profile(r.user!!)) },
        Route("POST", "api/profile/edit", true) { r -> editProfile(r, r.user!!) },
        Route("GET", "api/addresses", true) { r -> ok(s.addressesOf(r.user!!.id).map { address(it) }) },
        Route("POST", "api/addresses/new", true) { r ->
            addressError(r)?.let { return@Route invalid(it) }
            val a = Address(id = s.nextAddressId(), userId = r.user!!.id)
            fillAddress(a, r)
            s.addresses.add(a)
            ok(address(a))
        },
        Route("POST", "api/addresses/{id}/edit", true) { r ->
            val a = s.address(r.id)?.takeIf { it.userId == r.user!!.id } ?: return@Route fail(404, "آدرس یافت نشد")
            addressError(r)?.let { return@Route invalid(it) }
            fillAddress(a, r)
            ok(address(a))
        },

        Route("GET", "api/profile/books", true) { r ->
            val mine = s.books.filter { it.userId == r.user!!.id }
            val list = when (r.str("type")) {
                "pending" -> mine.filter { it.verify == 0 }
                "archive" -> mine.filter { it.verify == 1 && it.sellStatus == 1 }
                else -> mine.filter { it.verify == 1 && it.sellStatus == 0 }
            }
            ok(paged("books", list.sortedByDescending { it.id }, r.page) { book(it) })
        },
        Route("POST", "api/books/new", true) { r ->
            bookError(r)?.let { return@Route invalid(it) }
            val u = r.user!!
            val b = Book(id = s.nextBookId(), userId = u.id, cityId = u.cityId, type = if (r.int("buy") == 1) REQUESTED else SALE,
                addressId = s.addressesOf(u.id).firstOrNull()?.id ?: 0, createdAt = now())
            fillBook(b, r)
            s.books.add(b)
            ok(book(b))
        },
        Route("POST", "api/books/{id}/edit", true) { r ->
            val b = s.book(r.id)?.takeIf { it.userId == r.user!!.id } ?: return@Route fail(404, "کتاب یافت نشد")
            bookError(r)?.let { return@Route invalid(it) }
            fillBook(b, r)
            ok(book(b))
        },

        Route("GET", "api/pages/{name}", false) { r ->
            s.pages[r.args[0]]?.let { ok(linkedMapOf("name" to r.args[0], "content" to it)) } ?: fail(404, "صفحه یافت نشد")
        },
        Route("GET", "api/news/{id}", false) { r ->
            s.news.find { it.id == r.id }?.let { ok(mapOf("news" to it)) } ?: fail(404, "خبر یافت نشد")
        },
    )
    init { routes += bookPageRoutes(s, this) }
    init { routes += devBookRoutes(s, this) }

    // ---- queries ----

    /** True when no city_id is asked for, or [b] is in that city. */
    private fun inCity(r: Req, b: Book) = r.int("city_id") == 0 || b.cityId == r.int("city_id")

    private fun search(r: Req): List<Book> {
        val q = norm(r.str("name"))
        val field: (Book) -> String = when (r.str("column")) {
            "2" -> { b -> b.author }
            "3" -> { b -> b.publisher }
            else -> { b -> b.name }
        }
        val cats = r.int("category_id").takeIf { it > 0 }?.let { s.descendants(it) }
        val city = r.int("city_id"); val state = r.int("state_id"); val uni = r.int("university_id")
        val min = r.long("min_price"); val max = r.long("max_price")
        return s.listedBooks().filter { b ->
            (q.isEmpty() || norm(field(b)).contains(q)) &&
                (cats == null || b.categoryId in cats) &&
                (city == 0 || b.cityId == city) &&
                (state == 0 || s.city(b.cityId)?.stateId == state) &&
                (uni == 0 || b.universityId == uni) &&
                (min <= 0 || b.price >= min) && (max <= 0 || b.price <= max)
        }
    }

    /**
     * A user's books: user_id names the user (a shop's id is its user id); without it, the signed-in
     * user's own books. type "sale" or "requested" narrows the list; otherwise others see their books
     * for sale and the owner sees all of theirs, unverified ones too.
     */
    private fun userBooks(r: Req): Reply {
        val uid = r.int("user_id").takeIf { it > 0 } ?: r.user?.id ?: return fail(401, "وارد حساب کاربری شوید")
        if (s.user(uid) == null) return fail(404, "کاربر یافت نشد")
        val mine = r.user?.id == uid
        val type = when (r.str("type").lowercase()) { "sale" -> SALE; "requested" -> REQUESTED; else -> if (mine) null else SALE }
        val list = s.books.filter { it.userId == uid && (type == null || it.type == type) && (mine || it.verify == 1) }
        return ok(paged("books", list.sortedByDescending { it.id }, r.page) { book(it) })
    }

    private fun editProfile(r: Req, u: User): Reply {
        val email = r.str("email")
        when {
            r.str("firstname").isEmpty() -> return invalid("نام نمی تواند خالی باشد")
            r.str("lastname").isEmpty() -> return invalid("نام خانوادگی نمی تواند خالی باشد")
            r.params.containsKey("email") && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> return invalid("ایمیل معتبر نیست")
            s.users.any { it.id != u.id && it.email.equals(email, ignoreCase = true) } -> return invalid("این ایمیل قبلا ثبت شده است")
            r.int("city_id") != 0 && s.city(r.int("city_id")) == null -> return invalid("شهر معتبر نیست")
        }
        u.firstname = r.str("firstname"); u.lastname = r.str("lastname")
        if (r.params.containsKey("email")) u.email = email
        s.city(r.int("city_id"))?.let { u.cityId = it.id; u.stateId = it.stateId }
        val text = mapOf<String, (String) -> Unit>(
            "telegram" to { v -> u.telegram = v }, "instagram" to { v -> u.instagram = v }, "whatsapp" to { v -> u.whatsapp = v },
            "business_period_time" to { v -> u.businessPeriodTime = v }, "short_description" to { v -> u.shortDescription = v },
            "district" to { v -> u.district = v }, "site_address" to { v -> u.siteAddress = v }, "color" to { v -> u.color = v },
            "payment_method_and_shipping" to { v -> u.paymentMethodAndShipping = v },
        )
        text.forEach { (key, set) -> if (r.params.containsKey(key)) set(r.str(key)) }
        if (r.double("google_lat") > 0) s.addressesOf(u.id).firstOrNull()?.let { it.googleLat = r.double("google_lat"); it.googleLng = r.double("google_lng") }
        u.updatedAt = now()
        return ok(profile(u))
    }

    /** Checks the code sent to the mobile; a known user gets a session, a new one too once named. */
    private fun signIn(r: Req, register: Boolean): Reply {
        val mobile = r.str("mobile")
        if (r.str("code").isEmpty() || s.codes[mobile] != r.str("code")) return invalid("کد وارد شده صحیح نیست")
        var u = s.users.find { it.mobile == mobile }
        if (u == null) {
            if (!register) return invalid("ابتدا ثبت نام کنید")
            if (r.str("firstname").isEmpty() || r.str("lastname").isEmpty()) return invalid("نام و نام خانوادگی را وارد کنید")
            u = User(id = s.nextUserId(), firstname = r.str("firstname"), lastname = r.str("lastname"), mobile = mobile, updatedAt = now())
            s.users.add(u)
        }
        s.codes.remove(mobile)
        val user = profile(u).apply { put("addresses", s.addressesOf(u.id).map { address(it) }) }
        return ok(linkedMapOf("token" to s.signIn(u.id), "user" to user))
    }

    private fun bookError(r: Req): String? = when {
        r.str("name").isEmpty() -> "نام کتاب را وارد کنید"
        s.category(r.int("category_id")) == null -> "دسته بندی را انتخاب کنید"
        r.long("price") < 0 || r.long("off_price") < 0 -> "قیمت معتبر نیست"
        r.int("appearance_id") != 0 && s.appearance(r.int("appearance_id")) == null -> "وضعیت ظاهری معتبر نیست"
        else -> null
    }

    private fun fillBook(b: Book, r: Req) {
        b.name = r.str("name"); b.author = r.str("author"); b.publisher = r.str("publisher"); b.translator = r.str("translator")
        b.edition = r.str("edition"); b.publishDate = r.int("publish_date"); b.description = r.str("description")
        b.price = r.long("price"); b.offPrice = r.long("off_price")
        b.categoryId = r.int("category_id"); b.appearanceId = r.int("appearance_id")
        b.isbn = r.str("isbn"); b.pages = r.str("pages"); b.bookType = r.str("bookType")
        if (r.int("address_id") > 0) b.addressId = r.int("address_id")
        b.updatedAt = now()
    }

    private fun addressError(r: Req): String? = when {
        r.str("address_name").isEmpty() -> "نام آدرس نمی تواند خالی باشد"
        r.str("firstname").isEmpty() -> "نام نمی تواند خالی باشد"
        r.str("lastname").isEmpty() -> "نام خانوادگی نمی تواند خالی باشد"
        s.city(r.int("city_id")) == null -> "شهر را انتخاب کنید"
        r.int("university_id") != 0 && s.university(r.int("university_id")) == null -> "دانشگاه معتبر نیست"
        listOf("phone", "mobile", "telegram").all { r.str(it).isEmpty() } -> "حداقل یکی از شماره موبایل، تلفن ثابت یا تلگرام را وارد کنید."
        else -> null
    }

    private fun fillAddress(a: Address, r: Req) {
        val city = s.city(r.int("city_id"))!!
        a.addressName = r.str("address_name"); a.firstname = r.str("firstname"); a.lastname = r.str("lastname")
        a.cityId = city.id; a.stateId = city.stateId; a.universityId = r.int("university_id")
        a.phone = r.str("phone"); a.mobile = r.str("mobile"); a.telegram = r.str("telegram"); a.address = r.str("address")
        a.googleLat = r.double("google_lat"); a.googleLng = r.double("google_lng")
    }

    // ---- rendering ----

    private fun <T> paged(key: String, items: List<T>, page: Int, render: (T) -> Any) = linkedMapOf(
        key to items.drop((page - 1) * PER_PAGE).take(PER_PAGE).map(render), "total" to items.size, "perPage" to PER_PAGE
    )

    private fun home(): Map<String, Any> {
        fun row(id: Int) = linkedMapOf<String, Any>(
            "id" to id, "name" to (s.category(id)?.name ?: ""),
            "books" to s.descendants(id).let { ids -> s.listedBooks().filter { it.categoryId in ids }.take(PER_PAGE).map { book(it) } }
        )
        return linkedMapOf(
            "sliders" to s.home.sliders.sortedBy { it.position },
            "category_banners" to s.home.bannerCategories.mapNotNull { s.category(it) }.map {
                linkedMapOf("name" to it.name, "type_id" to it.id, "banner" to it.banner, "updated_at" to it.updatedAt)
            },
            "slider_category_one" to row(s.home.sliderCategoryOne),
            "slider_category_two" to row(s.home.sliderCategoryTwo),
        )
    }

    /** A tree node; only categories with children carry "nodes" (the app reads that as has-children). */
    private fun node(c: Category): Map<String, Any> = linkedMapOf<String, Any>(
        "id" to c.id, "text" to c.name, "name" to c.name, "parent" to c.parentId,
        "logo" to c.logo, "updated_at" to c.updatedAt, "position" to c.position
    ).apply { s.children(c.id).takeIf { it.isNotEmpty() }?.let { kids -> put("nodes", kids.map { node(it) }) } }

    private fun flatCategory(c: Category) = linkedMapOf(
        "id" to c.id, "name" to c.name, "parent_id" to c.parentId, "logo" to c.logo, "updated_at" to c.updatedAt, "position" to c.position
    )

    private fun city(c: City) = linkedMapOf(
        "id" to c.id, "name" to c.name, "state" to linkedMapOf("id" to c.stateId, "name" to (s.state(c.stateId)?.name ?: ""))
    )

    fun book(b: Book): Map<String, Any> {
        val seller = s.user(b.userId)
        val isShop = seller?.roleId == SHOP_ROLE
        val city = s.city(b.cityId)
        val addr = s.address(b.addressId) ?: if (isShop) s.addressesOf(b.userId).firstOrNull() else null
        return linkedMapOf<String, Any>(
            "id" to b.id, "code" to b.code, "name" to b.name, "author" to b.author, "publisher" to b.publisher,
            "translator" to b.translator, "edition" to b.edition, "publish_date" to b.publishDate, "description" to b.description,
            "price" to b.price, "off_price" to b.offPrice, "type" to b.type, "sell_status" to b.sellStatus,
            "verify" to b.verify, "status" to b.status, "view" to b.view, "buy" to b.buy,
            "image" to b.image, "front_cover" to b.frontCover, "back_cover" to b.backCover,
            "category_id" to b.categoryId, "category_name" to (s.category(b.categoryId)?.name ?: ""),
            "city_id" to b.cityId, "city_name" to (city?.name ?: ""),
            "state_id" to (city?.stateId ?: 0), "state" to (city?.let { s.state(it.stateId)?.name } ?: ""),
            "university_id" to b.universityId, "university_name" to (s.university(b.universityId)?.name ?: ""),
            "appearance_id" to b.appearanceId, "appearance_name" to (s.appearance(b.appearanceId)?.name ?: ""),
            "user_id" to b.userId, "seller" to (seller?.displayName ?: ""), "role_id" to (seller?.roleId ?: 0),
            "address_id" to b.addressId, "created_at" to b.createdAt, "updated_at" to b.updatedAt,
        ).apply {
            addr?.let { put("address", address(it)) }
            if (isShop) put("shop", shop(seller!!))
            putAll(mapOf("isbn" to b.isbn, "pages" to b.pages, "bookType" to b.bookType).filterValues { it.isNotEmpty() })
        }
    }

    /** Keys as AddressItem's @SerializedName (and the DEV AddressModel's role_id). */
    private fun address(a: Address) = linkedMapOf<String, Any>(
        "id" to a.id, "user_id" to a.userId, "address_name" to a.addressName, "firstname" to a.firstname, "lastname" to a.lastname,
        "city_id" to a.cityId, "state_id" to a.stateId, "university_id" to a.universityId, "phone" to a.phone, "mobile" to a.mobile,
        "telegram" to a.telegram, "address" to a.address, "google_lat" to a.googleLat, "google_lng" to a.googleLng,
        "roleId" to (s.user(a.userId)?.roleId ?: 0), "role_id" to (s.user(a.userId)?.roleId ?: 0), "city_txt" to (s.city(a.cityId)?.name ?: ""),
        "university_txt" to (s.university(a.universityId)?.name ?: ""), "updated_at" to now(),
    )

    /** Keys as BookMappers.toShop reads them; "color" only when set (the app has its own default). */
    private fun shop(u: User) = linkedMapOf<String, Any>(
        "id" to u.id, "name" to u.displayName, "short_description" to u.shortDescription,
        "business_period_time" to u.businessPeriodTime, "city_id" to u.cityId, "state_id" to u.stateId,
        "logo" to u.logo, "updated_at" to u.updatedAt, "district" to u.district, "extra_info" to u.extraInfo,
        "manager" to u.manager, "payment_method_and_shipping" to u.paymentMethodAndShipping, "site_address" to u.siteAddress,
    ).apply { if (u.color.isNotBlank()) put("color", u.color) }

    private fun profile(u: User) = linkedMapOf<String, Any>(
        "id" to u.id, "firstname" to u.firstname, "lastname" to u.lastname, "name" to u.name, "email" to u.email,
        "mobile" to u.mobile, "role_id" to u.roleId, "city_id" to u.cityId, "state_id" to u.stateId,
        "telegram" to u.telegram, "instagram" to u.instagram, "whatsapp" to u.whatsapp,
        "business_period_time" to u.businessPeriodTime, "short_description" to u.shortDescription,
        "district" to u.district, "site_address" to u.siteAddress, "color" to u.color,
        "payment_method_and_shipping" to u.paymentMethodAndShipping, "logo" to u.logo, "updated_at" to u.updatedAt,
    ).apply { s.addressesOf(u.id).firstOrNull()?.let { put("address", address(it)) } }

    /** A seller's contact, as BookActivity.loadAddress reads it: "id" is the user's id. */
    private fun contact(u: User): Map<String, Any> {
        val a = s.addressesOf(u.id).firstOrNull()
        return linkedMapOf(
            "id" to u.id, "firstname" to (a?.firstname ?: u.firstname), "lastname" to (a?.lastname ?: u.lastname),
            "telegram" to (a?.telegram?.ifBlank { null } ?: u.telegram), "phone" to (a?.phone ?: ""),
            "mobile" to (a?.mobile?.ifBlank { null } ?: u.mobile),
            "city_id" to (a?.cityId ?: u.cityId), "state_id" to (a?.stateId ?: u.stateId), "address" to (a?.address ?: ""),
            "google_lat" to (a?.googleLat ?: 0.0), "google_lng" to (a?.googleLng ?: 0.0),
        )
    }

    companion object {
        private val random = java.security.SecureRandom()
        private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun now(): String = LocalDateTime.now().format(stamp)

        /** For matching: lower case, Arabic ye/kaf as Persian, Persian digits as ASCII, ZWNJ as space. */
        fun norm(text: String): String = text.lowercase()
            .map { c -> when (c) { 'ي' -> 'ی'; 'ك' -> 'ک'; '\u200c' -> ' '; in '۰'..'۹' -> '0' + (c - '۰'); else -> c } }
            .joinToString("").replace(Regex("\\s+"), " ").trim()
    }
}
