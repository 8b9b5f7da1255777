/*
 * Template holder that adds no views or binding to TemplateViewHolder.
 */
package com.telrinor.bookstore.templates

import android.view.View

class EmptyTemplateViewHolder(view: View) : TemplateViewHolder(view)
