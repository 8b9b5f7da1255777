/*
 * Adds toolbar setup on top of BaseActivity. initActionbar writes the title into the layout's own
 * _title view, installs _toolbar as the support action bar and can show _backButton wired to back
 * navigation. It must run after the subclass has set a layout containing these ids.
 */
package com.telrinor.adnovel.global

import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.telrinor.adnovel.R

open class ActionbarActivity : BaseActivity() {
    fun initActionbar(title:String, showBack:Boolean=true) {
        findViewById<TextView>(R.id._title).text = title
        setSupportActionBar(findViewById<Toolbar>(R.id._toolbar))
        // Blanks the framework title so only the _title view shows text.
        setTitle("")
        if (showBack) {
          findViewById<View>(R.id._backButton).run {
              visibility = View.VISIBLE
              setOnClickListener {
                  onBackPressed()
              }
          }
        }


    }

    fun setCenterTitle(title:String?) {
        findViewById<TextView>(R.id._title).text = title
    }

    /**
     * The toolbar's home item goes back the same way as _backButton, and every other item goes to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId){
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
