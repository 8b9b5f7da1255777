/*
 * Loads a store channel screen for one channel type: header buttons, banners and a paged list of
 * templates. Each is first shown from a Reservoir disk cache keyed by the type, then replaced by
 * network data. setup must run first because it sets the type used in every cache key and request.
 * The fetch methods then call the API and rewrite the matching cache entries. Cached templates are
 * applied only while the list is still empty, so they are never added on top of items already
 * loaded.
 */
package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.anupcowkur.reservoir.Reservoir
import com.anupcowkur.reservoir.ReservoirGetCallback
import com.google.gson.reflect.TypeToken
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.TemplateDTO

class StoreChannelViewModel: PageableViewModel<TemplateDTO>() {
    /**
     * Cached and shown as-is, so its fields must stay serializable by Reservoir.
     */
    data class HeaderButton(
        val name: String,
        val image: String,
        val jumpType: Int,
        val jumpValue: String?,
    )

    private val _headerButtonLiveData : MutableLiveData<List<HeaderButton>> = MutableLiveData()
    val headerButtonLiveData : LiveData<List<HeaderButton>> = _headerButtonLiveData

    data class HeaderBanner(
        val id: Long,
        val name: String,
        val image: String,
        val jumpType: Int,
        val jumpValue: String?,
    )
    private val _headerBannerLiveData : MutableLiveData<List<HeaderBanner>> = MutableLiveData()
    val headerBannerLiveData : LiveData<List<HeaderBanner>> = _headerBannerLiveData

    /**
     * Stays 1 if any fetch runs before setup.
     */
    private var type: Int = 1


    fun setup(type: Int) {
        this.type = type
        // The TypeToken keeps the List element type so the cache can rebuild typed objects from
        // the stored data.
        val buttonListType = object : TypeToken<List<HeaderButton?>?>() {}.type
        Reservoir.getAsync("headerbuttons_" + type, buttonListType, object : ReservoirGetCallback<List<HeaderButton>> {
            override fun onSuccess(data: List<HeaderButton>?) {
                data?.let {
                    _headerButtonLiveData.value = it
                }
            }

            // A cache miss or read error is ignored; the live data keeps its value until
            // fetchHeaderButton delivers fresh buttons.
            override fun onFailure(e: Exception?) {
            }
        })

        val bannerListType = object : TypeToken<List<HeaderBanner?>?>() {}.type
        Reservoir.getAsync("headerbanners_" + type, bannerListType, object : ReservoirGetCallback<List<HeaderBanner>> {
            override fun onSuccess(data: List<HeaderBanner>?) {
                data?.let {
                    _headerBannerLiveData.value = it
                }
            }

            override fun onFailure(e: Exception?) {
            }
        })

        val templateListType = object : TypeToken<List<TemplateDTO?>?>() {}.type
        Reservoir.getAsync("template_" + type, templateListType, object : ReservoirGetCallback<List<TemplateDTO>> {
            override fun onSuccess(data: List<TemplateDTO>?) {
                data?.let {
                    // The emptiness check stops a late cache read from appending stale templates
                    // after network pages have already filled the list.
                    if (dataSet.isEmpty()) {
                        dataSet.addAll(it)
                        _dataSetLiveData.value = dataSet
                    }
                }
            }

            override fun onFailure(e: Exception?) {
            }
        })
    }

    override fun fetchPage(page: Int) {
        handlePageableHttp(RetrofitClient.apiService.getTemplate(type, page)) {
            val sypage = it.toSYPage()
            // Only page 1 is cached, so "template_" plus the type always holds the first page, for
            // example "template_2" for type 2.
            if (sypage.pagination.current_page == 1) {
                Reservoir.putAsync("template_" + type, sypage.data, null)
            }
            // Hands the page, for its pagination, and its items back to the inherited paging
            // handler.
            sypage to sypage.data
        }
    }

    fun fetchHeaderButton() {
        handleHttp(observable = RetrofitClient.apiService.getHeaderButton(type)) {
            val buttons = it.data.map {
                HeaderButton(
                    name = it.name,
                    image = it.to_img,
                    jumpType = it.to_type,
                    jumpValue = it.to_value
                )
            }
            // The cache is written before the live data is updated, so the next setup for this
            // type shows these buttons immediately.
            Reservoir.putAsync("headerbuttons_" + type, buttons, null)
            _headerButtonLiveData.value = buttons
        }
    }

    fun fetchHeaderBanner() {
        handleHttp(observable = RetrofitClient.apiService.getBanner(type)) {
            val banners = it.data.map {
                HeaderBanner(
                    id = it.id,
                    name = it.title,
                    image = it.to_img,
                    jumpType = it.to_type,
                    jumpValue = it.to_value
                )
            }
            // Stored under the same "headerbanners_" key that setup reads back for this type.
            Reservoir.putAsync("headerbanners_" + type, banners, null)
            _headerBannerLiveData.value = banners
        }
    }
}
