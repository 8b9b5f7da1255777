package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.anupcowkur.reservoir.Reservoir
import com.anupcowkur.reservoir.ReservoirGetCallback
import com.google.gson.reflect.TypeToken
import com.telrinor.adnovel.http.BookItemDTO
import com.telrinor.adnovel.http.CategoryDTO
import com.telrinor.adnovel.http.RetrofitClient

class BookFilterViewModel : PageableViewModel<BookItemDTO>() {

    var category: String? = null
    var serialStatus: String? = null
    var wordCount: String? = null

    private val _allCategoryLiveData = MutableLiveData<List<CategoryDTO>>()
    val allCategoryLiveData: LiveData<List<CategoryDTO>> = _allCategoryLiveData

    /**
     * 1 sends "boy". Any other value sends "girl".
     */
    var sex = 1
    var orderby: String? = "1"

    override fun fetchPage(page: Int) {
        handlePageableHttp(
            observable = RetrofitClient.apiService.filterBooks(
                categoryId = category,
                serialStatus = serialStatus,
                sex = if (sex == 1) "boy" else "girl",
                wordCount = wordCount,
                orderby = orderby,
                page = page
            ),
            onSuccess = {
                val syPage = it.toSYPage()
                return@handlePageableHttp syPage to syPage.data
            }
        )
    }


    /**
     * The cache key uses the current sex, so each value keeps its own category list, and the list
     * cached for the sex being fetched shows first. The network result replaces it.
     */
    fun fetchAllCategory() {
        // 设置默认值，更快的获取到值
        Reservoir.getAsync("AllCategory_$sex", object : TypeToken<List<CategoryDTO>>() {}.type, object : ReservoirGetCallback<List<CategoryDTO>> {
            override fun onSuccess(data: List<CategoryDTO>?) {
                // A missing cache entry leaves the LiveData empty until the request succeeds.
                if (data != null) {
                    _allCategoryLiveData.value = data
                }
            }

            // Cache read failures are ignored because the request below supplies the real data.
            override fun onFailure(e: Exception?) {

            }
        })
        handleHttp(
            observable = RetrofitClient.apiService.allCategory(
                type = if (sex == 1) "boy" else "girl"
            ),
            onSuccess = {
                Reservoir.putAsync("AllCategory_$sex", it.data, null)
                _allCategoryLiveData.value = it.data
            }
        )
    }

}
