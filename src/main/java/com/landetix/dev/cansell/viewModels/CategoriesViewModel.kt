/*
 * Fetches the category list from the server and hands it out as LiveData. The LiveData stays empty
 * when the answer is refused.
 */
package com.landetix.dev.cansell.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.dev.cansell.models.CategoryModel

/** Every book category, from the server. */
class CategoriesViewModel : ViewModel() {
    fun getCategories(): LiveData<List<CategoryModel>> {
        // Every call makes a new LiveData and sends a new request, so observers of an earlier call
        // never see a later list.
        val categories = MutableLiveData<List<CategoryModel>>()
        ServerCall.send(ServerCall.api().getAny(ApiEndpoints.getCategoryList()), null, null) { answer ->
            if (answer.result) categories.value = answer.list(CategoryModel::class.java)
        }
        return categories
    }
}
