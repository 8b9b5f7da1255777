/*
 * Base holder for template items that keeps the channel name and the last TemplateDTO bound
 * through setupData, which subclasses override.
 */
package com.telrinor.bookstore.templates

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.http.TemplateDTO

open class TemplateViewHolder : RecyclerView.ViewHolder {

    var channelName = ""

    var templateDTO: TemplateDTO? = null

    constructor(view: View) : super(view)

    open fun setupData(data: TemplateDTO) {
        templateDTO = data
    }

}
