/*
 * The last step holds the description field. When the stepper's complete button is pressed, it
 * posts the whole shared Item to the server as a form. The reply comes back as untyped JSON and is
 * read again through Gson into a JSONObject. A true result closes the host activity with
 * RESULT_OK; a false one shows the server's first message.
 */
package com.landetix.app.cansell.Activities.AddSteps

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.stepstone.stepper.BlockingStep
import com.stepstone.stepper.StepperLayout
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * The description, then the book goes to the server: a new one, or the edit of the held one
 * (itemID above 0); on success the screen closes with RESULT_OK.
 */
class DescriptionStepFragment : StepFragment(), BlockingStep {
    override val layout = R.layout.fragment_step_description

    override fun show(view: View, item: Item) {
        view.findViewById<EditText>(R.id.description).setText(item.description)
    }

    override fun store(view: View, item: Item) {
        item.description = view.findViewById<EditText>(R.id.description).text.toString().trim()
    }

    override fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback) {
        val item = item()
        // The server's book keys, as BookMappers.toItem reads them; buy 0 is a book for sale.
        val body = hashMapOf(
            "name" to item.itemName,
            "author" to item.author,
            "publisher" to item.bookPublisher,
            "translator" to item.translator,
            "edition" to item.bookVersion,
            "publish_date" to item.date.toString(),
            "price" to item.price.toString(),
            "off_price" to item.offPrice.toString(),
            "category_id" to item.categoryId.toString(),
            "appearance_id" to item.appearance.toString(),
            "description" to item.description,
            "buy" to "0"
        )
        // An itemID above 0 sends the edit URL for that book; any other value sends the new-book
        // URL.
        val url = if (item.itemID > 0) ApiEndpoints.editBookUrl(item.itemID) else ApiEndpoints.newBookUrl()
        val loading = view?.findViewById<View>(R.id.loading)
        ApiClient.enqueue(loading, ApiClientFactory().create().postAny(url, body), object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                super.onResponse(call, response)
                loading?.visibility = View.GONE
                // The reply can arrive after the fragment has left its activity; with no activity
                // attached there is nothing to finish or toast on.
                val activity = activity ?: return
                if (response.body() == null) {
                    // No body means an error reply: a 401 gets no toast here, and any other code
                    // shows the generic server error.
                    if (response.code() != 401) AppHelpers.showToast(activity.getString(R.string.server_error))
                    return
                }
                // The body is an untyped Gson tree, so it is turned back into JSON text to read
                // result and data with org.json. For example, {"result":false,"data":["msg"]}
                // shows msg.
                val obj = JSONObject(Gson().toJson(response.body()))
                if (obj.optBoolean("result")) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    // Only the first entry of the data array is shown; without one the fallback
                    // message is used.
                    AppHelpers.validator.showError(obj.optJSONArray("data")?.opt(0)?.toString() ?: "مشکل ناشناخته")
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                super.onFailure(call, t)
                // On a failed call only the spinner is hidden and the user stays on this step.
                loading?.visibility = View.GONE
            }
        })
    }
}
