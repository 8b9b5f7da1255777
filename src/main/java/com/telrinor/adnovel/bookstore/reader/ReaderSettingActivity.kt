/*
 * Settings screen with three switches for reader options: volume key use, tap-up next, and
 * reopening the last book. Each switch first takes its stored value from ReaderSettingViewModel.
 * It then gets a listener that saves every change back through the same view model.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.Bundle

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import com.telrinor.adnovel.viewmodel.UserViewModel

class ReaderSettingActivity : ActionbarActivity() {

    lateinit var viewModel : ReaderSettingViewModel
    lateinit var userViewModel : UserViewModel

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_reader_setting)
        initActionbar("阅读设置")

        // ViewModelProviders.of(this) scopes both view models to this activity's own store.
        viewModel = ViewModelProviders.of(this).get(ReaderSettingViewModel::class.java)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // Initial states are set before any listener is attached, so loading them does not trigger
        // a save.
        findViewById<SwitchCompat>(R.id.userVolumeKeySwitch).isChecked = viewModel.getUseVolumeKey()
        findViewById<SwitchCompat>(R.id.tapupNextSwitch).isChecked = viewModel.getTapupNext()
        findViewById<SwitchCompat>(R.id.openLastBookSwitch).isChecked = viewModel.getOpenLastBook()

        // Each listener ignores the button argument and passes on only the new checked value.
        findViewById<SwitchCompat>(R.id.userVolumeKeySwitch).setOnCheckedChangeListener { button, checked ->
            viewModel.saveUseVolumeKey(checked)
        }
        findViewById<SwitchCompat>(R.id.tapupNextSwitch).setOnCheckedChangeListener { button, checked ->
            viewModel.saveTapupNext(checked)
        }
        findViewById<SwitchCompat>(R.id.openLastBookSwitch).setOnCheckedChangeListener { button, checked ->
            viewModel.saveOpenLastBook(checked)
        }
    }
}
