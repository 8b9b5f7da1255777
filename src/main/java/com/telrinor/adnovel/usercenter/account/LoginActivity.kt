/*
 * One-tap login screen. Pressing submit checks whether JVerification can verify in the current
 * environment. If it can, a blocking HUD is shown, the auth page look is configured and loginAuth
 * is started; a 6000 result hands its content to model.loginByOauth, and the base class observers
 * then take over. If it cannot, a toast is shown and the screen falls back to
 * LoginByMobileActivity, which the codeLogin row also opens directly.
 */
package com.telrinor.adnovel.usercenter.account

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener
import com.kaopiz.kprogresshud.KProgressHUD
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.WebActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseLoginActivity() {
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initActionbar("登录")
        findViewById<View>(R.id._barline).visibility = View.GONE

        findViewById<LinearLayout>(R.id.codeLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity<LoginByMobileActivity>()
            }
        })

        val button: AppCompatButton = findViewById(R.id.submitButton)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // False here skips the one-tap flow entirely in favour of SMS login.
                if (JVerificationInterface.checkVerifyEnable(this@LoginActivity)) {

                    // A local HUD, separate from the base class hud. It cannot be cancelled, so it
                    // stays up until the VerifyListener runs and dismisses it, whatever the result
                    // code.
                    val hud = KProgressHUD(this@LoginActivity)
                        .setCancellable(false)
                        .show()

                    val builder = JVerifyUIConfig.Builder()
                        .setNavColor(Color.WHITE)
                        .setLogBtnImgPath("btbg")
                        .setNavReturnImgPath("icon_back") //返回按钮图标
                        .setNavTextColor(Color.parseColor("#ff333333")) //导航栏文字颜色

                    // Set before loginAuth so the auth page it opens uses this configuration.
                    JVerificationInterface.setCustomUIWithConfig(builder.build())

                    // The listener's third parameter is ignored; only the code and content are
                    // used.
                    JVerificationInterface.loginAuth(this@LoginActivity, true, VerifyListener { code, content, _ ->
                        hud.dismiss()

                        // Code 6000 forwards content to loginByOauth. Code 6002 is silently
                        // ignored. Any other code toasts content with the code appended, for
                        // example content "err" and code 1234 give "errcode 1234".
                        when (code) {
                            6000 -> {
                                model.loginByOauth(content)
                            }
                            6002 -> {
                                //取消
                            }
                            else -> {
                                toast("${content}code $code")
                            }

                        }
                    })

                } else {
                    toast("当前网络环境不支持认证")

                    startActivity<LoginByMobileActivity>()
                }
            }
        })

    }

    /**
     * Opens the first protocol page in WebActivity, titled with protocolname1; onProtocol2Clicked
     * does the same with protocolname2.
     */
    fun onProtocolClicked(v: View) {
        val name = getString(R.string.protocolname1)
        WebActivity.start(this, "https://novel.example/agreement.html", name)
    }

    fun onProtocol2Clicked(v: View) {
        val name = getString(R.string.protocolname2)
        WebActivity.start(this, "https://novel.example/privacy.html", name)
    }
}
