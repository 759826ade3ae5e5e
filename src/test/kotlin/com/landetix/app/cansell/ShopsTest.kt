/*
 * Checks the shop list and a shop's page against the test server, counting shops as users whose
 * roleId is SHOP_ROLE. Lists are laid out by hand so childCount reflects the bound rows, and
 * paging is forced by scrolling inside waitFor. A page failure is set in server.failures and then
 * cleared. The shop page test reads both ViewPager tabs by instantiating their fragments, then
 * delivers an activity result and checks that the page reloads with the same addresses.
 */
package com.landetix.app.cansell

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.landetix.AppTest
import com.landetix.app.cansell.Activities.BookActivity
import com.landetix.app.cansell.Activities.BookStore.ShopActivity
import com.landetix.app.cansell.Activities.BookStore.ShopList
import com.landetix.app.cansell.Helper.Model.Address
import stubs.server.SHOP_ROLE
import stubs.server.User
import com.landetix.dev.cansell.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The shop list and a shop's page. */
class ShopsTest : AppTest() {
    /**
     * Lays the list out tall enough to bind every loaded row, then returns how many rows are
     * bound.
     */
    private fun rows(list: RecyclerView): Int {
        list.measure(0, 0); list.layout(0, 0, 1000, 100000)
        return list.childCount
    }

    @Test
    fun storeButtonOpensShopsWhichOpenTheirPage() {
        val main = home()
        main.findViewById<View>(R.id.StoreBTN).performClick()
        val shops = launch(ShopList::class.java, nextStarted())
        val list = shops.findViewById<RecyclerView>(R.id.recyclerView)
        val count = server.data.users.count { it.roleId == SHOP_ROLE }
        waitFor("the shops") { rows(list) == count }
        shops.findViewById<View>(R.id.join_us).performClick()
        assertTrue(nextStarted()!!.dataString!!.startsWith("https://telegram.me/"))
        list.getChildAt(0).performClick()
        val open = nextStarted()!!
        assertEquals(ShopActivity::class.java.name, open.component!!.className)
        // Only a positive ID is checked, since which shop is row 0 depends on server order.
        assertTrue(open.getIntExtra("ID", 0) > 0)
    }

    @Test
    fun noShopsShowsTheEmptyText() {
        // Deleting every shop user leaves the list with nothing to show.
        server.data.users.removeIf { it.roleId == SHOP_ROLE }
        val shops = launch(ShopList::class.java, Intent().putExtra("TITLE", "shops"))
        waitFor("the empty text") { shops.findViewById<TextView>(R.id.noBooks).text == shops.getString(R.string.no_found) }
    }

    @Test
    fun shopListAsksAgainForAPageThatFailed() {
        val first = server.data.users.first { it.roleId == SHOP_ROLE }
        // Twelve extra shops in the first shop's city exceed one page of 10, so a second page
        // request is needed.
        repeat(12) { server.data.users.add(User(id = 100 + it, name = "کتاب‌فروشی $it", roleId = SHOP_ROLE, cityId = first.cityId)) }
        val shops = launch(ShopList::class.java, Intent().putExtra("TITLE", "shops"))
        val list = shops.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the first page") { rows(list) == 10 }
        fun scrolled() = list.apply { measure(0, 0); layout(0, 0, 1000, 400); scrollBy(0, -100000); scrollBy(0, 100000) }
        server.failures["api/shops"] = 500
        // Requests are recorded as method and path, so the wait ends on the exact GET for page 2,
        // which fails with 500.
        waitFor("the failed page") { scrolled(); server.requests.any { it == "GET api/shops?page=2" } }
        server.failures.clear()
        val count = server.data.users.count { it.roleId == SHOP_ROLE }
        // With failures cleared, the full count is reached only if page 2 is asked for again.
        waitFor("the second page") { scrolled(); list.adapter!!.itemCount == count }
    }

    @Test
    fun shopPageShowsInfoAndBooksAndReloadKeepsAddresses() {
        home()
        val shop = server.data.users.first { it.roleId == SHOP_ROLE }
        val page = launch(ShopActivity::class.java, Intent().putExtra("ID", shop.id))
        waitFor("the shop") { page.findViewById<TextView>(R.id.username).text == shop.displayName }
        val city = server.data.cities.first { it.id == shop.cityId }.name
        waitFor("its city") { page.findViewById<TextView>(R.id.location).text.toString() == "شهر : $city" }
        val pager = page.findViewById<ViewPager>(R.id.viewPager)
        val addresses = server.data.addressesOf(shop.id).size
        // instantiateItem returns a tab's fragment. Tab 0 carries the addresses as a parcelable
        // list in its arguments.
        fun shownAddresses() = (pager.adapter!!.instantiateItem(pager, 0) as androidx.fragment.app.Fragment)
            .requireArguments().getParcelableArrayList<Address>("addressItems")!!.size
        assertEquals(addresses, shownAddresses())

        val books = (pager.adapter!!.instantiateItem(pager, 1) as androidx.fragment.app.Fragment).requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        // Expected books are this shop's books with type 0 and verify 1.
        waitFor("the shop's books") { rows(books) == server.data.books.count { it.userId == shop.id && it.type == 0 && it.verify == 1 } }
        books.getChildAt(0).performClick()
        assertEquals(BookActivity::class.java.name, nextStarted()!!.component!!.className)

        // Request code 100 with RESULT_OK must reload the shop, which shows as a second GET for
        // it.
        shadowOf(page).callOnActivityResult(100, android.app.Activity.RESULT_OK, null)
        waitFor("the reload") { server.requests.count { it.startsWith("GET api/shops/${shop.id}") } == 2 }
        // The addresses tab must show the same count after the reload.
        waitFor("the tabs again") { shownAddresses() == addresses }

        // a shop the server doesn't know leaves its page empty
        launch(ShopActivity::class.java, Intent().putExtra("ID", 999))
        waitFor("the unknown shop") { requested("api/shops/999") }
    }
}
