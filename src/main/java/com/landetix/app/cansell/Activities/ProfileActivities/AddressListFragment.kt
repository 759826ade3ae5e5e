/*
 * Lists the signed-in user's addresses from the Room table and refreshes that table from the
 * server. The view observes the table's LiveData, and on each emission it rebuilds the adapter and
 * the empty notice. fetchAddresses posts the request; on a true result it replaces the table's
 * rows off the main thread, which makes the observer show the new list. A failed or false reply
 * leaves the stored rows on screen.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Helper.Model.AddressItem
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.Responses.ResponseAddress
import com.landetix.app.cansell.ItemClickListener
import com.landetix.dev.cansell.R
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Response

/**
 * The signed-in user's addresses: fetched from the server into the Room table and listed from it;
 * tapping one opens it for editing.
 */
class AddressListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_address_list, container, false)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        val dao = (requireActivity() as BaseActivity).getDatabase()
        // Observing with viewLifecycleOwner stops the updates when the view is destroyed.
        dao.getAddresses().observe(viewLifecycleOwner) { addresses ->
            list.adapter = AddressAdapter(addresses, R.layout.row_address_detail, object : ItemClickListener {
                override fun onItemClick(item: AddressItem, position: Int, mloading: View) {
                    // The edit screen gets the address under ITEM and the edit type under TYPE.
                    startActivity(
                        Intent(requireActivity(), AddNewAddressActivity::class.java)
                            .putExtra("ITEM", item)
                            .putExtra("TYPE", AppSettings.editItemType())
                    )
                }
            }, null)
            view.findViewById<View>(R.id.not_found).visibility = if (addresses.isEmpty()) View.VISIBLE else View.GONE
        }
        // While this request runs, the observer shows whatever rows are already stored.
        fetchAddresses(view)
        return view
    }

    private fun fetchAddresses(view: View) {
        val dao = (requireActivity() as BaseActivity).getDatabase()
        ApiClient.enqueue(
            view.findViewById(R.id.loading),
            ApiClientFactory().create().getAddress(ApiEndpoints.addressListUrl()),
            object : ApiCallback<ResponseAddress> {
                override fun onResponse(call: Call<ResponseAddress>, response: Response<ResponseAddress>) {
                    super.onResponse(call, response)
                    view.findViewById<View>(R.id.loading).visibility = View.GONE
                    val body = response.body() ?: return
                    if (!body.result) return
                    // Clearing first drops rows the server no longer returns; then the reply's
                    // rows are inserted, both on a background thread.
                    doAsync {
                        dao.clearAddresses()
                        dao.insertAddresses(body.data)
                    }
                }

                override fun onFailure(call: Call<ResponseAddress>, t: Throwable?) {
                    view.findViewById<View>(R.id.loading).visibility = View.GONE
                    super.onFailure(call, t)
                }
            })
    }
}
