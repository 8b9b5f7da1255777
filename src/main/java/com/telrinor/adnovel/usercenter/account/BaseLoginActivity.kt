/*
 * Shared base for the login screens: it creates the UserViewModel and reacts to its login call by
 * showing or hiding the hud. A successful login chains into fetchUserInfo, and only when that
 * user-info call succeeds does the screen toast and finish. Subclasses must call
 * super.onActivityCreate before touching model. The base also forwards activity results to
 * UMShareAPI, and it closes the screen on start once LocalAccountManager reports a login.
 */
package com.telrinor.adnovel.usercenter.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.http.LoginDTO
import com.telrinor.adnovel.viewmodel.SYHttpCall
import com.telrinor.adnovel.viewmodel.UserViewModel
import com.umeng.socialize.UMShareAPI
import org.jetbrains.anko.toast

open class BaseLoginActivity : ActionbarActivity() {

    /**
     * Assigned in onActivityCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: UserViewModel

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        model = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // An incomplete call shows the hud and a complete one dismisses it. Success does not
        // finish the screen; it only starts fetchUserInfo, whose result is handled by the observer
        // below.
        model.loginLiveData.observe(
            this,
            Observer<SYHttpCall<LoginDTO>> {
                it?.let {
                    if (it.isComplete) {
                        hud.dismiss()
                        if (it.isSuccess) {
                            model.fetchUserInfo()
                        } else {
                            toast(it.message)
                        }
                    } else {
                        hud.show()
                    }
                }
            })
        observeHttpCallLiveData(model.userInfoHttpLiveData) {
            toast("登录成功")
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the activity becomes visible, not just on creation, so returning to this
        // screen after a login recorded elsewhere closes it.
        if (LocalAccountManager.instance.isLogin) {
            this.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the Umeng share SDK as well, so its flows receive their callbacks
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 关闭界面
     */
    fun close(view: View) {
        // Behaves exactly like the back key.
        onBackPressed()
    }

}
