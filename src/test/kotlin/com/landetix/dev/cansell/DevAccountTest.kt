/*
 * Robolectric tests that drive the DEV sign-in, registration, profile, shop profile, address form
 * and the city and university pickers. Each test checks both what the screens show and what
 * reached server.data and the device database. A test sets up its state in one of two ways: it
 * walks the sign-in screen, or it calls signedIn, which writes a session, the user and the
 * server's cities and universities straight into prefs and dao. Dialog text is read through
 * ShadowDialog only after the main looper has idled. Screens started for a result are answered
 * with receiveResult, so a click must come before nextStartedActivityForResult is read.
 */
package com.landetix.dev.cansell

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.Activities.AuthenticationActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectCityActivity
import com.landetix.dev.cansell.Activities.ChoosingItem.SelectUniversityActivity
import com.landetix.dev.cansell.Activities.EditAddressActivity
import com.landetix.dev.cansell.Activities.EditProfileActivity
import com.landetix.dev.cansell.Activities.EditShopProfileActivity
import com.landetix.dev.cansell.models.AddressModel
import com.landetix.dev.cansell.models.CityModel
import com.landetix.dev.cansell.models.UniversityModel
import com.landetix.dev.cansell.models.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** DEV sign-in, profile, address and the city and university pickers. */
class DevAccountTest : DevDataTest() {
    /**
     * Moves the main looper's clock forward by ms and runs the delayed posts that fall due in that
     * window. The sign-in tests use it to step through the typing text and the resend countdown.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The message of the dialog shown last. */
    private fun message(): String? {
        // Idling first lets a dialog posted by the last click appear. The result is null when no
        // dialog has been shown yet.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks [id], answers the activity it starts with [result] and gives back what was started. */
    private fun Activity.pick(id: Int, result: Intent): Intent {
        click(id)
        // Reading nextStartedActivityForResult removes the intent from the shadow's queue, so each
        // pick uses up exactly one start. If the click started nothing, the call on .intent fails
        // with a NullPointerException.
        val started = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(started, Activity.RESULT_OK, result)
        // Runs whatever the result handler posted, so the form's picked names are in place before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return started
    }

    /** Taps the address button until the address it passes on is [ready]; the intent it started. */
    private fun openedAddress(profile: Activity, ready: (AddressModel) -> Boolean): Intent {
        // Holds the intent from the latest pass, which is the one returned.
        var opened: Intent? = null
        waitFor("the address") {
            profile.click(R.id.addressBTN)
            // Each check of the condition taps again and uses up one started intent. The !! on the
            // ADDRESS extra fails the test if the profile starts the address screen without one.
            opened = shadowOf(profile).nextStartedActivityForResult.intent
            ready(opened!!.getParcelableExtra("ADDRESS")!!)
        }
        return opened!!
    }

    /**
     * Measuring and laying the list out in a 1000 by 10000 box binds its rows after the adapter
     * changes, so getChildAt(0) returns a row that can be clicked.
     */
    private fun rows(activity: Activity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1000, 10000) }

    private fun sendCode(auth: Activity, mobile: String): String {
        // Removing any old code first means the wait below can only pass on a code sent by this
        // click.
        server.data.codes.remove(mobile)
        auth.type(R.id.phoneNumber, mobile)
        auth.click(R.id.loginBTN)
        // Two conditions must both hold: the server has recorded a code, and the screen has
        // switched to the verify box.
        waitFor("the code") { server.data.codes[mobile] != null && auth.findViewById<View>(R.id.verifyCodeBox).visibility == View.VISIBLE }
        return server.data.codes[mobile]!!
    }

    private fun signedIn(user: UserModel) {
        // Skips the SMS flow entirely. The session is stored with the same "Bearer " prefix that
        // the sign-in test checks for. Cities and universities are copied from the server records
        // so that screens can turn ids into names, for example cityId 2 into the city name
        // asserted in the profile test.
        prefs.saveSession("Bearer " + server.data.signIn(user.id))
        dao.saveUser(user)
        dao.saveCities(server.data.cities.map { CityModel(it.id, it.name, it.stateId) })
        dao.saveUniversities(server.data.universities.map { UniversityModel(it.id, it.name) })
    }

    @Test
    fun existingUserSignsInWithTheSmsCode() {
        val auth = launch(AuthenticationActivity::class.java)
        // Samples the info text 100 times, 100 ms apart, which is 10 s of looper time. The splash
        // text counts as shown if it appears in any sample, so the final value does not have to
        // match.
        val typed = (1..100).map { idle(100); auth.text(R.id.info) }
        assertTrue(typed.contains(auth.getString(R.string.splash_desc)))

        // Four digits are refused on the device: the valid_mobile dialog appears, and no send-code
        // request is made.
        auth.type(R.id.phoneNumber, "0912")
        auth.click(R.id.loginBTN)
        assertEquals(auth.getString(R.string.valid_mobile), message())
        assertFalse(requested("api/auth/send-code"))

        sendCode(auth, "09120000001")
        auth.type(R.id.pinCode, "0000")
        auth.click(R.id.verifyCodeBTN)
        waitFor("the wrong code message") { message() == "کد وارد شده صحیح نیست" }

        // The resend button stays disabled at 59 s of extra looper time and shows send_again after
        // 2 s more, so the countdown ends between those two points.
        assertFalse(auth.findViewById<View>(R.id.resendBTN).isEnabled)
        idle(59_000)
        assertFalse(auth.findViewById<View>(R.id.resendBTN).isEnabled)
        idle(2_000)
        assertEquals(auth.getString(R.string.send_again), auth.text(R.id.resendBTN))
        // Clearing all codes makes the next wait prove that the resend reached the server.
        server.data.codes.clear()
        auth.click(R.id.resendBTN)
        waitFor("a new code") { server.data.codes["09120000001"] != null }

        auth.type(R.id.pinCode, server.data.codes["09120000001"]!!)
        auth.click(R.id.verifyCodeBTN)
        waitFor("the screen to close") { auth.isFinishing }
        // Written as a function, so every check reads the token that is stored at that moment.
        val token = { stored.getString("TOKEN", "")!! }
        waitFor("the user to be stored") { count("UserModel WHERE mobile = ? AND token = ?", "09120000001", token()) == 1 }
        assertTrue(token().startsWith("Bearer "))
        // The stored token maps back on the server to user 1, the user behind that mobile.
        assertEquals(1, server.data.userByToken(token())!!.id)
        assertTrue(prefs.getIsLoggedIn())
    }

    @Test
    fun closedSignInScreenStopsTyping() {
        // Built by hand so the test controls the lifecycle. The text view is kept past destroy,
        // and its text must not change during 2 s of looper time afterwards, so no typing step may
        // run once the screen is gone.
        val screen = Robolectric.buildActivity(AuthenticationActivity::class.java).setup()
        val info = screen.get().findViewById<TextView>(R.id.info)
        idle(1_000)
        screen.pause().stop().destroy()
        val shown = info.text.toString()
        idle(2_000)
        assertEquals(shown, info.text.toString())
    }

    @Test
    fun newUserGivesNamesAndIsRegistered() {
        val auth = launch(AuthenticationActivity::class.java)
        // A mobile with no user behind it opens the register box instead of closing the screen.
        // The first name is checked before the last name, and each has its own dialog.
        auth.type(R.id.pinCode, sendCode(auth, "09350000009"))
        auth.click(R.id.verifyCodeBTN)
        waitFor("the register box") { auth.findViewById<View>(R.id.registerBox).visibility == View.VISIBLE }
        auth.click(R.id.registerBTN)
        assertEquals(auth.getString(R.string.valid_firstname), message())
        auth.type(R.id.firstName, "سارا")
        auth.click(R.id.registerBTN)
        assertEquals(auth.getString(R.string.valid_lastname), message())
        auth.type(R.id.lastName, "رحیمی")
        auth.click(R.id.registerBTN)
        waitFor("the screen to close") { auth.isFinishing }
        assertTrue(server.data.users.any { it.mobile == "09350000009" && it.lastname == "رحیمی" })
        waitFor("the user to be stored") { count("UserModel") == 1 }
        assertTrue(prefs.getIsLoggedIn())
    }

    @Test
    fun profileEditsAreSentStoredAndShownAgain() {
        // The same instance is changed later with apply, so the answer sent back in the last step
        // carries cityId 2.
        val address = AddressModel(id = 1, firstName = "مریم", lastName = "کاظمی", cityId = 1, provinceId = 1, universityId = 1, userId = 1, mobile = "09120000001")
        signedIn(UserModel(id = 1, firstName = "مریم", lastName = "کاظمی", mobile = "09120000001", address = address))
        val profile = launch(EditProfileActivity::class.java)
        // The form is filled from the stored user, so this wait shows that the device user was
        // read.
        waitFor("the form") { profile.text(R.id.firstName) == "مریم" }
        assertEquals(profile.getString(R.string.your_address), profile.text(R.id.addressTitle))
        profile.type(R.id.lastName, "کاظمی‌نژاد")
        profile.click(R.id.submitBTN)
        waitFor("the screen to close") { profile.isFinishing }
        assertEquals("کاظمی‌نژاد", server.data.user(1)!!.lastname)

        // A second launch shows the new last name, so the edit was stored on the device as well as
        // sent.
        val again = launch(EditProfileActivity::class.java)
        waitFor("the stored names") { again.text(R.id.lastName) == "کاظمی‌نژاد" }
        // Waits until the address passed on carries the university name worked out from
        // universityId 1.
        val opened = openedAddress(again) { it.universityName == "دانشگاه البرز نو" }
        assertEquals(EditAddressActivity::class.java.name, opened.component!!.className)
        assertEquals("تهران", launch(EditAddressActivity::class.java, opened).text(R.id.cityTXT))
        // the address screen's answer is kept, and shown the next time
        shadowOf(again).receiveResult(opened, Activity.RESULT_OK, Intent().putExtra("ADDRESS", address.apply { cityId = 2 }))
        // A fresh profile screen passes on cityId 2 with its name, so the answer from the address
        // screen was stored.
        openedAddress(launch(EditProfileActivity::class.java)) { it.cityName == "شهریار" }
    }

    @Test
    fun shopProfileSendsItsFields() {
        val address = AddressModel(id = 4, cityId = 1, universityId = 2, userId = 3)
        signedIn(UserModel(id = 3, firstName = "حمید", lastName = "نیکو", roleId = 3, shortDescription = "کتاب دانشگاهی", address = address))
        val shop = launch(EditShopProfileActivity::class.java)
        waitFor("the form") { shop.text(R.id.shortDescription) == "کتاب دانشگاهی" }
        // The address from the stored user carries names worked out from cityId 1 and universityId
        // 2.
        openedAddress(shop) { it.cityName == "تهران" && it.universityName == "دانشگاه فنی آفتاب" }
        shop.type(R.id.siteAddress, "https://barg.example")
        shop.type(R.id.periodTime, "۹ تا ۱۸")
        shop.type(R.id.payment_method_and_shipping, "پست")
        shop.click(R.id.submitBTN)
        waitFor("the screen to close") { shop.isFinishing }
        with(server.data.user(3)!!) {
            assertEquals("https://barg.example", siteAddress)
            assertEquals("۹ تا ۱۸", businessPeriodTime)
            assertEquals("پست", paymentMethodAndShipping)
        }
        // Reopening the screen shows the sent values, so they were also kept on the device.
        val again = launch(EditShopProfileActivity::class.java)
        waitFor("the stored fields") { again.text(R.id.periodTime) == "۹ تا ۱۸" && again.text(R.id.siteAddress) == "https://barg.example" }
    }

    @Test
    fun addressNeedsNamesContactAndCityThenIsSavedAndReturned() {
        signedIn(UserModel(id = 2, firstName = "رضا", lastName = "توکلی", mobile = "09170000002"))
        // The user is passed with an empty mobile, so the form does not start with a valid mobile.
        val form = launch(EditAddressActivity::class.java, Intent().putExtra("USER", UserModel(id = 2, firstName = "رضا", lastName = "توکلی", mobile = "")))
        // Each failed submit must show exactly the expected dialog.
        fun refused(expected: Int) {
            form.click(R.id.submitBTN)
            assertEquals(form.getString(expected), message())
        }
        // The checks run in this order: first name, last name (a single space counts as missing),
        // fields_required while no phone or mobile is given, mobile format, then city.
        form.type(R.id.firstName, "")
        refused(R.string.insert_firstname)
        form.type(R.id.firstName, "رضا")
        form.type(R.id.lastName, " ")
        refused(R.string.insert_lastname)
        form.type(R.id.lastName, "توکلی")
        refused(R.string.fields_required)
        form.type(R.id.phone, "07100000022")
        form.type(R.id.mobile, "123")
        refused(R.string.mobile_validation)
        form.type(R.id.mobile, "09170000002")
        refused(R.string.insert_city)
        // No address request was made while any check failed.
        assertFalse(requested("api/addresses"))

        val city = form.pick(R.id.cityBTN, Intent().putExtra("CITY", CityModel(6, "شیراز", 3)))
        // The default of true makes this check fail if the extra is missing, so the form must ask
        // the picker to hide its all-cities row.
        assertFalse(city.getBooleanExtra("SHOW_ALL", true))
        form.pick(R.id.universityBTN, Intent().putExtra("UNIVERSITY", UniversityModel(5, "دانشکده ادبیات سپیدار")))
        assertEquals("شیراز", form.text(R.id.cityTXT))
        assertEquals("دانشکده ادبیات سپیدار", form.text(R.id.universityTXT))
        // The trailing space is dropped before sending, as the server value shows.
        form.type(R.id.address, "بلوار یاس ")
        form.click(R.id.submitBTN)
        waitFor("the result") { form.isFinishing }
        // The result's id matches the newest server address for user 2. The device table holds a
        // row with that id and city 6.
        val saved = shadowOf(form).resultIntent.getParcelableExtra<AddressModel>("ADDRESS")!!
        val onServer = server.data.addressesOf(2).last()
        assertEquals(onServer.id, saved.id)
        assertEquals(6, onServer.cityId)
        assertEquals(5, onServer.universityId)
        assertEquals("بلوار یاس", onServer.address)
        assertEquals(1, count("AddressModel WHERE id = ? AND city_id = 6", saved.id))

        // editing the address passed in
        val edit = launch(EditAddressActivity::class.java, Intent().putExtra("ADDRESS", saved).putExtra("USER_ID", 2))
        assertEquals("بلوار یاس", edit.text(R.id.address))
        edit.type(R.id.telegram, "@reza_t")
        edit.click(R.id.submitBTN)
        waitFor("the edited address") { edit.isFinishing }
        assertEquals("@reza_t", server.data.address(saved.id)!!.telegram)
        assertEquals(2, server.data.addressesOf(2).size)
    }

    @Test
    fun pickersListNarrowAndReturnTheChoice() {
        signedIn(UserModel(id = 1))
        val cities = launch(SelectCityActivity::class.java)
        waitFor("the cities") { rows(cities).adapter!!.itemCount == server.data.cities.size }
        // The all-cities row is shown when no SHOW_ALL extra is given.
        assertEquals(View.VISIBLE, cities.findViewById<View>(R.id.allCities).visibility)
        cities.type(R.id.searchQuery, "شهر")
        waitFor("the narrowed cities") { rows(cities).adapter!!.itemCount == server.data.cities.count { it.name.contains("شهر") } }
        // The first row returns the first matching city in server order, so the narrowed list
        // keeps that order.
        rows(cities).getChildAt(0).performClick()
        assertEquals(server.data.cities.first { it.name.contains("شهر") }.name, shadowOf(cities).resultIntent.getParcelableExtra<CityModel>("CITY")!!.name)

        val all = launch(SelectCityActivity::class.java)
        all.click(R.id.allCities)
        // The all-cities row answers with a city whose id is 0.
        assertEquals(0, shadowOf(all).resultIntent.getParcelableExtra<CityModel>("CITY")!!.id)
        val noAll = launch(SelectCityActivity::class.java, Intent().putExtra("SHOW_ALL", false))
        assertEquals(View.GONE, noAll.findViewById<View>(R.id.allCities).visibility)

        val universities = launch(SelectUniversityActivity::class.java)
        waitFor("the universities") { rows(universities).adapter!!.itemCount == server.data.universities.size }
        universities.type(R.id.searchQuery, "هنر")
        // Exactly one university matches the search, and its id is 4.
        waitFor("the narrowed universities") { rows(universities).adapter!!.itemCount == 1 }
        rows(universities).getChildAt(0).performClick()
        assertEquals(4, shadowOf(universities).resultIntent.getParcelableExtra<UniversityModel>("UNIVERSITY")!!.id)
    }
}
