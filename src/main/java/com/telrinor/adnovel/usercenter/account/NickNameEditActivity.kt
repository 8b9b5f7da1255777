/*
 * Lets the user change their nickname: the view model's user info fills the field and sets the
 * name to compare against, and the action bar's right button checks the input and submits it, then
 * refetches user info and closes the screen.
 */
package com.telrinor.adnovel.usercenter.account

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.UserInfoDTO
import com.telrinor.adnovel.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_nick_name_edit.*

class NickNameEditActivity : ActionbarActivity() {
    lateinit var model: UserViewModel
    // Stays empty until user info arrives, so before that any non-empty input counts as a change.
    var oldNickName = ""
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_nick_name_edit)
        initActionbar("我的昵称")
        model = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Each update refills the field and resets the comparison value, so an update that arrives
        // while the user is typing replaces their edits.
        model.userInfoLiveData.observe(this, Observer { info: UserInfoDTO? ->
            if (info != null) {
                oldNickName = info.nickname
                editNickName.setText(info.nickname)
            }
        })

        _right.setTextColor(resources.getColor(R.color.colorAccent))
        _right.text = "保存"
        _right.setTextColor(0xFF333333.toInt())
        _right.setOnClickListener {
            changeNickName()
        }
    }

    // Checks run in order (empty, longer than 10, unchanged), and the first match shows a toast
    // and returns without a request; for example, "abc" when oldNickName is "abc" passes the first
    // two checks and stops at the third.
    fun changeNickName() {
        val name = editNickName.text?.toString() ?: ""
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入不超过10字的昵称", Toast.LENGTH_SHORT).show()
            return
        }
        if (name.length > 10) {
            Toast.makeText(this, "请输入不超过10字的昵称", Toast.LENGTH_SHORT).show()
            return
        }
        if (oldNickName == name) {
            Toast.makeText(this, "请修改昵称", Toast.LENGTH_SHORT).show()
            return
        }
        // The block runs only after the request succeeds, so a failed change leaves the screen
        // open.
        handleHttpWithDialog(RetrofitClient.apiService.changeNickName(name)) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
            model.fetchUserInfo()
            finish()
        }
    }
}
