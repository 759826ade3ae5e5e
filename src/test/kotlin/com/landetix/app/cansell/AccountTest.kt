/*
 * Drives the sign-in, profile, profile editing and address flows through real activities against
 * the StubServer. Each test checks what the screens show and what the server data and the Room
 * table end up holding. The top-level helpers set up a session directly, read started intents,
 * reach the map handed to MapsActivity and grant location, and PlaceShadow gives every Geocoder
 * lookup a fixed answer. Tests usually act on a view, then poll with waitFor; server.failures
 * makes one path answer with an error status until it is cleared for the retry.
 */
package com.landetix.app.cansell

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.AddSteps.AddActivity
import com.landetix.app.cansell.Activities.AuthenticateFiles.AuthenticateActivity
import com.landetix.app.cansell.Activities.MapsActivity
import com.landetix.app.cansell.Activities.RulesActivity
import com.landetix.app.cansell.Activities.ProfileActivities.AddNewAddressActivity
import com.landetix.app.cansell.Activities.ProfileActivities.AddressListActivity
import com.landetix.app.cansell.Activities.ProfileActivities.EditProfile
import com.landetix.app.cansell.Activities.ProfileActivities.ProfileActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Database.AppDatabase
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.dev.cansell.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Signs [userId] in on the server and stores the session as the sign-in screen does. */
fun AppTest.signIn(userId: Int) {
    // The server issues the token for userId. The same Bearer-prefixed string is stored in
    // SessionManager and in AppSettings, along with the user id.
    val token = "Bearer " + server.data.signIn(userId)
    SessionManager().setToken(token)
    SessionManager().setUserId(userId)
    AppSettings.setAuthToken(token)
}

/** The activity the app asked to start last, which must be of [type]. */
fun AppTest.started(type: Class<*>): Intent {
    // Fails with a NullPointerException rather than an assertion message when nothing was started;
    // the intent leaves the queue either way.
    val next = nextStarted()!!
    assertEquals(type.name, next.component!!.className)
    return next
}

/** The map that MapsActivity was handed, once it is ready. */
fun AppTest.mapOf(maps: MapsActivity): GoogleMap {
    // map is a private field of MapsActivity that stays null until the map is ready, so it is read
    // by reflection only after the wait.
    val field = MapsActivity::class.java.getDeclaredField("map").apply { isAccessible = true }
    waitFor("the map") { field.get(maps) != null }
    return field.get(maps) as GoogleMap
}

/**
 * Granted on the application's shadow, so permission checks made after this call succeed.
 */
fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** The geocoder's answer for any point: [PlaceShadow.places]. */
@Implements(Geocoder::class)
class PlaceShadow {
    companion object {
        /**
         * Kept in the companion, so the answer lasts across tests until another test replaces it;
         * the tests that use the geocoder set it first.
         */
        var places: List<Address> = emptyList()
        /** Whether the last lookup ran on the main thread. */
        var onMainThread = false
    }

    // The coordinates and maxResults are ignored, and the whole list comes back for any point.
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // Recorded on every lookup; a test reads it to learn whether the lookup ran on the main
        // thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        return places
    }
}

/** Sign-in, the profile, its edit screen and the addresses. */
@Config(shadows = [PlaceShadow::class])
class AccountTest : AppTest() {
    /**
     * Read on each use, so it is always the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Copies the validator's error list, so errors added later don't change a value already taken.
     */
    private fun errors() = AppHelpers.validator.errors.toList()

    /** The sign-in screen's current step. */
    private fun step(auth: AuthenticateActivity): View {
        // Idling first lets a fragment transaction started by the last click commit before the
        // frame's fragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! and requireView fail the test when no step fragment, or no view, is showing.
        return auth.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
    }

    private fun codeStep(auth: AuthenticateActivity, mobile: String): View {
        step(auth).findViewById<EditText>(R.id.mobileNumber).setText(mobile)
        // The step is looked up again for each action, so the current fragment's views are used
        // even if a click replaced the fragment.
        step(auth).findViewById<View>(R.id.sendCodeBTN).performClick()
        waitFor("the code step") { step(auth).findViewById<View>(R.id.codeBox).visibility == View.VISIBLE }
        return step(auth)
    }

    private fun profile(name: String): ProfileActivity {
        val profile = launch(ProfileActivity::class.java)
        // The name appearing in the username view marks the profile request as answered.
        waitFor("the profile") { profile.findViewById<TextView>(R.id.username).text == name }
        return profile
    }

    /** The list of the profile's tab [position], shown. */
    private fun tab(profile: ProfileActivity, position: Int): RecyclerView {
        val pager = profile.findViewById<ViewPager>(R.id.viewPager)
        // Setting currentItem and idling makes the pager create that page, and instantiateItem
        // returns the fragment for the position.
        pager.currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        val list = (pager.adapter!!.instantiateItem(pager, position) as Fragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView that has never been laid out has no child rows. Measuring it and laying
        // it out in a 1000 by 5000 box makes childCount the number of rows that fit.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return list
    }

    /**
     * Reads the address names straight from the table in id order, without the DAO; use closes the
     * cursor after toList has drained it.
     */
    private fun storedAddresses(): List<String> =
        AppDatabase.getDatabase(app).query("SELECT address_name FROM AddressItem ORDER BY address_Id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Before sign-in both buttons lead to the sign-in screen. Afterwards the add button goes
     * through, and the profile button passes through sign-in, which goes straight on.
     */
    @Test
    fun homeProfileAndAddButtonsAskForSignInFirst() {
        val main = home()
        main.findViewById<View>(R.id.ProfileBTN).performClick()
        // Signed out, the profile tap opens the sign-in screen, which stays open on its first
        // step.
        val auth = launch(AuthenticateActivity::class.java, started(AuthenticateActivity::class.java))
        assertNotNull(auth.supportFragmentManager.findFragmentById(R.id.frameLayout))
        assertFalse(auth.isFinishing)
        main.findViewById<View>(R.id.FloatActionButton).performClick()
        started(AuthenticateActivity::class.java)

        // signIn changes only stored values, and the same home screen now lets the add button
        // through.
        signIn(1)
        main.findViewById<View>(R.id.FloatActionButton).performClick()
        started(AddActivity::class.java)
        main.findViewById<View>(R.id.ProfileBTN).performClick()
        // The profile button still opens the sign-in screen, which, finding a session, starts the
        // profile and finishes itself.
        val again = launch(AuthenticateActivity::class.java, started(AuthenticateActivity::class.java))
        started(ProfileActivity::class.java)
        assertTrue(again.isFinishing)
    }

    @Test
    fun knownUserSignsInWithTheSmsCodeAfterFormErrors() {
        val auth = launch(AuthenticateActivity::class.java)
        // An empty mobile field is caught locally, with a single error.
        step(auth).findViewById<View>(R.id.sendCodeBTN).performClick()
        assertEquals(listOf("شماره موبایل را وارد کنید"), errors())
        // A short number gives the format error, and neither attempt reaches the server's auth
        // paths.
        step(auth).findViewById<EditText>(R.id.mobileNumber).setText("12345")
        step(auth).findViewById<View>(R.id.sendCodeBTN).performClick()
        assertEquals(listOf("شماره موبایل وارد شده صحیح نیست"), errors())
        assertFalse(requested("api/auth"))

        // The server knows this number, so the name fields stay hidden on the code step.
        val form = codeStep(auth, "09120000001")
        assertEquals(View.GONE, form.findViewById<View>(R.id.nameBox).visibility)
        // The test expects this code to be refused, which keeps the sign-in screen open and shows
        // the wrong-code error.
        form.findViewById<EditText>(R.id.verifyCode).setText("0000")
        form.findViewById<View>(R.id.verifyBTN).performClick()
        waitFor("the refusal") { errors() == listOf("کد وارد شده صحیح نیست") }
        assertFalse(auth.isFinishing)

        // server.data.codes holds the code the server issued for this number.
        form.findViewById<EditText>(R.id.verifyCode).setText(server.data.codes["09120000001"])
        form.findViewById<View>(R.id.verifyBTN).performClick()
        // Success starts the profile, closes sign-in and stores a token that the server resolves
        // to user 1.
        waitForStart(ProfileActivity::class.java)
        assertTrue(auth.isFinishing)
        assertEquals(1, SessionManager().userId)
        assertEquals(1, server.data.userByToken(SessionManager().token)!!.id)
    }

    @Test
    fun newUserGivesTheirNameAndRulesOpenFromTheLink() {
        val auth = launch(AuthenticateActivity::class.java)
        // The rules text starts RulesActivity, with the server path of the rules page as its URL
        // extra.
        auth.findViewById<View>(R.id.ruleTXT).performClick()
        assertEquals("api/pages/rules", started(RulesActivity::class.java).getStringExtra("URL"))

        // The server doesn't know this number, so the name fields show on the code step.
        val form = codeStep(auth, "09350000000")
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.nameBox).visibility)
        form.findViewById<EditText>(R.id.verifyCode).setText(server.data.codes["09350000000"])
        // A correct code without a first name is refused locally, before any verify request is
        // sent.
        form.findViewById<View>(R.id.verifyBTN).performClick()
        assertEquals(listOf(auth.getString(R.string.valid_firstname)), errors())
        assertFalse(requested("api/auth/verify"))
        form.findViewById<EditText>(R.id.firstName).setText("سارا")
        form.findViewById<EditText>(R.id.lastName).setText("رحیمی")
        form.findViewById<View>(R.id.verifyBTN).performClick()
        // The server creates the user from the two names joined by a space, and the session takes
        // the new user's id.
        waitForStart(ProfileActivity::class.java)
        val user = server.data.users.single { it.mobile == "09350000000" }
        assertEquals("سارا رحیمی", user.displayName)
        assertEquals(user.id, SessionManager().userId)
    }

    @Test
    fun profileShowsTheUserAndTheirTabsAndLogsOut() {
        signIn(1)
        val profile = profile("مریم کاظمی")
        // Profile data fetched for user 1 is copied into SessionManager's preferences, both
        // strings and ints.
        val prefs = SessionManager().preferences()
        assertEquals(listOf("maryam@example.com", "09120000001", "@maryam_k"), listOf("EMAIL", "MOBILE", "TELEGRAM").map { prefs.getString(it, "") })
        assertEquals(listOf(1, 1, 2), listOf("CITY_ID", "STATE_ID", "roleId").map { prefs.getInt(it, 0) })

        // Each tab's count is derived from the server's own data. Tab 0 lists addresses, tab 1
        // verified books with sellStatus 1, tab 2 unverified books, and tab 3 verified books with
        // sellStatus 0.
        val mine = server.data.books.filter { it.userId == 1 }
        val expected = listOf(server.data.addressesOf(1).size, mine.count { it.verify == 1 && it.sellStatus == 1 },
            mine.count { it.verify == 0 }, mine.count { it.verify == 1 && it.sellStatus == 0 })
        (3 downTo 0).forEach { i -> waitFor("tab $i") { tab(profile, i).childCount == expected[i] } }
        // Showing the address tab also stores this user's addresses locally, in id order.
        assertEquals(listOf("خانه", "خوابگاه"), storedAddresses())

        settle() // a tab's address call still on its way would store them again after the sign-out
        // Logout empties the local address table, ends the session and closes the profile.
        profile.findViewById<View>(R.id.logoutBTN).performClick()
        waitFor("the addresses cleared") { storedAddresses().isEmpty() }
        assertFalse(SessionManager().isLoggedIn)
        assertTrue(profile.isFinishing)
    }

    @Test
    fun editedProfileIsSavedAndShownOnReturnButBadFieldsSendNothing() {
        // home() runs the splash first, which loads the reference data that the location dialog
        // lists.
        home()
        signIn(1)
        val profile = profile("مریم کاظمی")
        profile.findViewById<View>(R.id.editProfile).performClick()
        // The edit screen is started for a result, so its request is kept here and its result is
        // delivered back later.
        val request = shadowOf(profile).nextStartedActivityForResult
        val edit = launch(EditProfile::class.java, request.intent)
        val first = edit.findViewById<EditText>(R.id.firstName)
        val email = edit.findViewById<EditText>(R.id.emailAddress)
        assertEquals(listOf("مریم", "maryam@example.com"), listOf(first.text.toString(), email.text.toString()))
        // A user without a shop gets no shop fields.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.shopDetail).visibility)

        // An incomplete email and then a name of only a space each show their own toast, and
        // neither sends the edit request.
        email.setText("maryam@")
        edit.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the email error") { toast() == edit.getString(R.string.valid_email) }
        email.setText("sara@example.com")
        first.setText(" ")
        edit.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the name error") { toast() == edit.getString(R.string.valid_firstname) }
        assertFalse(requested("api/profile/edit"))

        first.setText("سارا")
        edit.findViewById<View>(R.id.selectLocation).performClick()
        // The state dialog lists states sorted by name, so this index is state 3's place in that
        // order. The city dialog's row 0 is that state's alphabetically first city.
        chooseInDialog(server.data.states.sortedBy { it.name }.indexOfFirst { it.id == 3 })
        chooseInDialog(0)
        val city = server.data.cities.filter { it.stateId == 3 }.minByOrNull { it.name }!!
        // Every edit request answers 500 until the failures are cleared, which shows a toast and
        // leaves the screen open.
        server.failures["api/profile/edit"] = 500
        edit.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the refusal") { toast() == "مشکل ناشناخته" }
        server.failures.clear()
        edit.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the saved profile") { edit.isFinishing }
        // A successful save finishes the screen with RESULT_OK, and the server now holds the new
        // name, the new email and the chosen city.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val user = server.data.user(1)!!
        assertEquals(listOf("سارا", "sara@example.com", city.id), listOf(user.firstname, user.email, user.cityId))

        // Delivers the edit screen's result to the profile, which then shows the new first name
        // beside the unchanged last name.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        waitFor("the new name") { profile.findViewById<TextView>(R.id.username).text == "سارا کاظمی" }
    }

    @Test
    fun shopUserEditsTheShopFields() {
        // User 3 has a shop, so the shop fields show, filled from the server.
        signIn(3)
        val profile = profile("حمید نیکو")
        profile.findViewById<View>(R.id.editProfile).performClick()
        val edit = launch(EditProfile::class.java, shadowOf(profile).nextStartedActivityForResult.intent)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.shopDetail).visibility)
        val district = edit.findViewById<EditText>(R.id.district)
        assertEquals("میدان انقلاب", district.text.toString())
        district.setText("ونک")
        edit.findViewById<EditText>(R.id.periodTime).setText("شنبه تا چهارشنبه")
        edit.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the saved shop") { edit.isFinishing }
        // The edited district and period reach the server's record for user 3.
        assertEquals(listOf("ونک", "شنبه تا چهارشنبه"), server.data.user(3)!!.let { listOf(it.district, it.businessPeriodTime) })
    }

    /** Opens the map from the address form, picks [point] there and hands the choice back. */
    private fun pickOnMap(form: AddNewAddressActivity, point: LatLng): Intent {
        // Tapping selectFromMap starts the map for a result. That request is read before the map
        // is launched, so the result can be delivered back to it.
        form.findViewById<View>(R.id.selectFromMap).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        // Location permission is granted before launch, so the map screen starts with it.
        grantLocation()
        val maps = launch(MapsActivity::class.java, request.intent)
        // Simulates a tap on point through the click listener the app registered on the map.
        mapOf(maps).mapClickListener!!.onMapClick(point)
        // The address box shows once the geocoder's answer has been turned into text.
        waitFor("the address") { maps.findViewById<View>(R.id.addressBox).visibility == View.VISIBLE }
        maps.findViewById<View>(R.id.submitBTN).performClick()
        val result = shadowOf(maps).resultIntent
        // The map's result code and intent are delivered to the form as if the map had closed.
        shadowOf(form).receiveResult(request.intent, shadowOf(maps).resultCode, result)
        return result
    }

    /**
     * Builds a geocoder result from a state, an optional city and a feature name, the three parts
     * the address text is built from.
     */
    private fun place(state: String, city: String?, feature: String) = Address(Locale("fa")).apply {
        adminArea = state; locality = city; featureName = feature
    }

    @Test
    fun newAddressTakesCityUniversityAndMapPointAndIsSaved() {
        home()
        signIn(2)
        val profile = profile("رضا توکلی")
        // The add button stays hidden until the address tab has been shown.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.addNewAddress).visibility)
        tab(profile, 0)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.addNewAddress).visibility)
        profile.findViewById<View>(R.id.addNewAddress).performClick()
        val form = launch(AddNewAddressActivity::class.java, shadowOf(profile).nextStartedActivityForResult.intent)
        form.findViewById<EditText>(R.id.addressName).setText("خوابگاه")
        form.findViewById<EditText>(R.id.firstName).setText("رضا")
        form.findViewById<EditText>(R.id.lastName).setText("توکلی")
        form.findViewById<EditText>(R.id.mobile).setText("09171234567")
        form.findViewById<View>(R.id.selectLocation).performClick()
        // Picks the first state, then the first city of that state.
        chooseInDialog(0)
        chooseInDialog(0)
        form.findViewById<View>(R.id.selectUniversity).performClick()
        // Universities are listed by name, so row 1 is the second one in that order.
        chooseInDialog(1)
        val university = server.data.universities.sortedBy { it.name }[1]

        PlaceShadow.places = listOf(place("فارس", "شیراز", "بلوار زند"))
        // The address text joins state, city and feature with a comma and a space, and the point
        // comes back unchanged.
        val picked = pickOnMap(form, LatLng(29.62, 52.52))
        assertEquals(listOf("فارس, شیراز, بلوار زند", 29.62, 52.52),
            listOf(picked.getStringExtra("address"), picked.getDoubleExtra("latitude", 0.0), picked.getDoubleExtra("longitude", 0.0)))
        // The city the geocoder named replaces the one chosen in the dialog: the form's cityId
        // becomes 6, and 6 is what the server later stores.
        waitFor("the city from the map") { form.cityId == 6 }

        // A 500 on the new-address path adds the general error to the validator's errors and keeps
        // the form open.
        server.failures["api/addresses/new"] = 500
        form.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the refusal") { errors().lastOrNull() == "مشکل ناشناخته" }
        server.failures.clear()
        form.findViewById<View>(R.id.headerIcon).performClick()
        waitFor("the saved address") { form.isFinishing }
        // The saved row holds the city from the map, the chosen university, the map's address and
        // point, and the typed mobile number.
        val saved = server.data.addressesOf(2).single { it.addressName == "خوابگاه" }
        assertEquals(listOf<Any>(6, university.id, "فارس, شیراز, بلوار زند", 29.62, 52.52, "09171234567"),
            listOf(saved.cityId, saved.universityId, saved.address, saved.googleLat, saved.googleLng, saved.mobile))
        // The local table is refilled with the server's address names for this user.
        waitFor("the stored addresses") { storedAddresses() == server.data.addressesOf(2).map { it.addressName } }
    }

    @Test
    fun mapPointWithoutACityStillGivesItsAddressAndPlace() {
        signIn(2)
        // The form is opened directly, with an empty AddressItem and the new-item type, without
        // going through the profile.
        val form = launch(AddNewAddressActivity::class.java,
            Intent().putExtra("ITEM", com.landetix.app.cansell.Helper.Model.AddressItem()).putExtra("TYPE", AppSettings.newItemType()))
        PlaceShadow.places = listOf(place("فارس", null, "دشت ارژن"))
        val picked = pickOnMap(form, LatLng(29.6, 51.9))
        // With no locality, the text leaves out the city and keeps only the state and the feature.
        assertEquals("فارس, دشت ارژن", picked.getStringExtra("address"))
        // The geocoder lookup did not run on the main thread.
        assertFalse(PlaceShadow.onMainThread)
        assertEquals(29.6, picked.getDoubleExtra("latitude", 0.0), 0.0)
    }

    @Test
    fun storedAddressIsEditedAndTheListReturnsTheChosenOne() {
        home()
        signIn(1)
        val profile = profile("مریم کاظمی")
        waitFor("the addresses") { tab(profile, 0).childCount == 2 }
        // Row 0 is the first stored address, and tapping it opens the form filled from that
        // address.
        tab(profile, 0).getChildAt(0).performClick()
        val form = launch(AddNewAddressActivity::class.java, started(AddNewAddressActivity::class.java))
        assertEquals("خانه", form.findViewById<EditText>(R.id.addressName).text.toString())
        // the stored numbers show as the form's watchers write a typed one
        assertEquals(listOf("0912-000-0001", "021-00000011"), listOf(R.id.mobile, R.id.cell).map { form.findViewById<EditText>(it).text.toString() })
        // The fields other than the name are captured, so the test can show that the edit leaves
        // them unchanged.
        val before = server.data.address(1)!!.let { listOf(it.cityId, it.phone, it.mobile, it.telegram, it.address, it.googleLat, it.googleLng) }
        form.findViewById<EditText>(R.id.addressName).setText("منزل")
        form.findViewById<View>(R.id.headerIcon).performClick()
        // Saving changes only the name on the server, the user keeps 2 addresses, and the local
        // table follows in id order.
        waitFor("the edited address") { server.data.address(1)!!.addressName == "منزل" }
        assertEquals(before, server.data.address(1)!!.let { listOf(it.cityId, it.phone, it.mobile, it.telegram, it.address, it.googleLat, it.googleLng) })
        assertEquals(2, server.data.addressesOf(1).size)
        waitFor("the stored addresses") { storedAddresses() == listOf("منزل", "خوابگاه") }

        val list = launch(AddressListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the list") { rows.adapter?.itemCount == 2 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 5000)
        // Row 1's select button returns that address's id and name to the caller with RESULT_OK.
        rows.getChildAt(1).findViewById<View>(R.id.selectBTN).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(listOf<Any?>(2, "خوابگاه"), shadowOf(list).resultIntent.let { listOf(it.getIntExtra("id", 0), it.getStringExtra("name")) })

        // returned new addresses reload the list without adding observers: the emptied list asks the server once
        repeat(2) { shadowOf(list).callOnActivityResult(100, Activity.RESULT_OK, Intent()) }
        // The addresses are removed on the server before the local table is cleared, so the reload
        // that clearing the table sets off gets an empty list back.
        server.data.addresses.removeIf { it.userId == 1 }
        // Counts only exact log entries for the address list request.
        fun asked() = server.requests.count { it == "GET api/addresses" }
        val calls = asked()
        AppDatabase.getDatabase(app).getAppDao().clearAddresses()
        waitFor("the list's call") { asked() > calls }
        // within returns false when no second request arrives in the next second, and that is what
        // the test expects.
        assertFalse(within(1_000) { asked() > calls + 1 })
    }

    @Test
    fun refusedSessionIsClearedAndSignInOpens() {
        signIn(1)
        // A 500 on the profile path shows the app's error_occur text and keeps the session.
        server.failures["api/profile"] = 500
        // The validator's errors are cleared before launch, so errors() holds only this screen's
        // error.
        AppHelpers.validator.clearErrors()
        launch(ProfileActivity::class.java)
        waitFor("the error") { errors() == listOf(app.getString(R.string.error_occur)) }
        server.failures.clear()
        // With the server's sessions emptied, the stored token no longer matches any session. The
        // test expects the profile to clear the local session, open sign-in and finish.
        server.data.sessions.clear()
        val profile = launch(ProfileActivity::class.java)
        waitForStart(AuthenticateActivity::class.java)
        assertFalse(SessionManager().isLoggedIn)
        assertTrue(profile.isFinishing)
    }
}
