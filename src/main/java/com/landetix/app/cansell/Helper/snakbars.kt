/*
 * Holds the book page's helpers as one Kotlin object. sendReport collects a reason in a dialog,
 * and send posts it with the user's id, the book and the device's model and Android release, then
 * reports the outcome in a snackbar through show. findCategories rebuilds a category's path from
 * the Room tree, and logError writes to Logger only in debug mode.
 */
package com.landetix.app.cansell.Helper

import android.app.Activity
import android.os.Build
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.Database.AppDatabase
import com.landetix.app.cansell.Helper.Model.categoryModel
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.R
import com.landetix.dev.nitrolibrary.NitroUtils
import com.orhanobut.logger.Logger
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * The book page's helpers: the report on a book, a category's path in the stored tree, and error logging.
 */
object snakbars {

    /** Asks the user what is wrong with the book, sends the report and tells in a snackbar how it went. */
    fun sendReport(bookId: Int) {
        val activity = UBase.currentActivity ?: return
        val comment = EditText(activity)
        comment.hint = "علت گزارش"
        AlertDialog.Builder(activity)
            .setTitle("گزارش تخلف")
            .setView(comment)
            .setPositiveButton("ارسال") { _, _ -> send(activity, bookId, comment.text.toString().trim()) }
            .setNegativeButton("انصراف", null)
            .show()
    }

    private fun send(activity: Activity, bookId: Int, comment: String) {
        // userId is 0 when no user is stored; trim() drops surrounding spaces, and a blank reason
        // is still sent.
        val call = ApiClientFactory().create().sendReport(
            ApiEndpoints.sendReportUrl(), SessionManager().userId, bookId, comment, Build.MODEL, Build.VERSION.RELEASE
        )
        // No loading view is passed, so nothing is shown while the call runs.
        ApiClient.enqueue(null, call, object : ApiCallback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Keeps ApiCallback's 401 handling before the body is read.
                super.onResponse(call, response)
                // a refusal comes with result false and the server's message as the first entry of data
                val body = JSONObject(Gson().toJson(response.body() ?: emptyMap<String, Any>()))
                if (body.optBoolean("result")) show(activity, "گزارش شما ارسال شد", R.color.green)
                else show(activity, body.optJSONArray("data")?.optString(0) ?: "گزارش ارسال نشد!", R.color.colorAccent)
            }

            // Replaces ApiCallback's default, so only the snackbar appears and no error dialog,
            // also for a cancelled call.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                show(activity, "گزارش ارسال نشد!", R.color.colorAccent)
            }
        })
    }

    private fun show(activity: Activity, message: String, background: Int) {
        NitroUtils.showSnackbar(
            activity, message,
            ContextCompat.getColor(activity, background),
            ContextCompat.getColor(activity, R.color.colorGrey1)
        )
    }

    /**
     * Puts the category and its parents, from the top of the tree down, at the start of [categories]
     * (the root of all categories is left out). Reads the database, so it runs off the main thread.
     */
    fun findCategories(categories: ArrayList<categoryModel>, categoryId: Int): ArrayList<categoryModel> {
        val dao = AppDatabase.getDatabase(UBase.getAppContext()).getAppDao()
        var category = dao.getCategory(categoryId)
        // none() stops at a category already in the list, so a parentID cycle, or a list that
        // already holds an ancestor, ends the walk; category!! is needed because a var captured in
        // a lambda can't be smart-cast.
        while (category != null && category.itemID != AppSettings.defaultCategoryId() &&
            categories.none { it.itemID == category!!.itemID }) {
            // e.g. 12, whose parent is 5, whose parent is the root: 12 is added first, then 5
            // before it, giving [5, 12].
            categories.add(0, category)
            category = dao.getCategory(category.parentID)
        }
        return categories
    }

    /** Logs an error and its code when debugging; with [show] it is also shown on [activity] in a snackbar. */
    fun logError(activity: Activity?, message: String, code: Int, show: Boolean) {
        if (AppSettings.isDebugMode)
            Logger.e("%d: %s", code, message)
        if (show && activity != null)
            show(activity, message, R.color.colorAccent)
    }
}
