/*
 * SMS-code login screen with a mobile field and a code field. Text watchers keep the UI in step
 * with the input: the send-code text turns accent-coloured at exactly 11 characters, submit is
 * enabled only while both fields are non-empty, and each field's icon swaps between its empty and
 * filled drawables. onSendCode validates and signs the number, sends the SMS request, and then
 * runs a 60-second cooldown stored in countDown that blocks resending. onSubmit checks the input
 * and calls loginByMobile; completion is handled by the base class observers.
 */
package com.telrinor.adnovel.usercenter.account

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.WebActivity
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.global.isMobile
import com.telrinor.adnovel.http.RetrofitClient
import org.jetbrains.anko.toast
import java.security.GeneralSecurityException

class LoginByMobileActivity : BaseLoginActivity() {
    /**
     * Non-null while a resend cooldown exists. onSendCode returns early while it is set, onFinish
     * clears it, and onDestroy cancels it.
     */
    var countDown: CountDownTimer? = null
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_loginbymobile)
        initActionbar("登录")
        findViewById<View>(R.id._barline).visibility = View.GONE

        val button = findViewById<AppCompatButton>(R.id.submitButton)
        // Starts disabled because both fields start empty; the shared watcher below re-enables it.
        button.isEnabled = false
        findViewById<TextView>(R.id.sendCodeButton).setTextColor(Color.parseColor("#FF666666"))

        //手机号满 11 位时高亮发送验证码按钮
        val mobileEditText = findViewById<EditText>(R.id.editMobile)
        mobileEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked: 10 or 12 characters stay grey, and exactly 11 turns
                // the text accent-coloured.
                if (s != null && s.length == 11) {
                    findViewById<TextView>(R.id.sendCodeButton).setTextColor(getColorRes(R.color.colorAccent))
                } else {
                    findViewById<TextView>(R.id.sendCodeButton).setTextColor(Color.parseColor("#FF666666"))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        //监听检查输入是否为空

        val edits: Array<EditText> = arrayOf(findViewById<EditText>(R.id.editMobile), findViewById(R.id.editCode))
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Collects the fields that are still empty. For example, a filled mobile with an
                // empty code leaves one entry, so submit stays disabled.
                val filterList = edits.filter { it.text.isEmpty() }
                val button = findViewById<AppCompatButton>(R.id.submitButton)
                button.isEnabled = filterList.isEmpty()
            }
        }
        // Both fields share one watcher instance, so editing either one re-evaluates both.
        edits.forEach {
            it.addTextChangedListener(textWatcher)
        }



        // A second watcher on the mobile field: phoneImage shows icon_iphone_ while the field is
        // empty and icon_iphone otherwise.
        findViewById<EditText>(R.id.editMobile).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s?.toString())) {
                    findViewById<ImageView>(R.id.phoneImage).setImageResource(R.drawable.icon_iphone_)
                } else {
                    findViewById<ImageView>(R.id.phoneImage).setImageResource(R.drawable.icon_iphone)
                }
            }

        })

        // Same swap for the code field: pwdImage shows icon_safe_ while the field is empty and
        // icon_safe otherwise.
        findViewById<EditText>(R.id.editCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s?.toString())) {
                    findViewById<ImageView>(R.id.pwdImage).setImageResource(R.drawable.icon_safe_)
                } else {
                    findViewById<ImageView>(R.id.pwdImage).setImageResource(R.drawable.icon_safe)
                }
            }

        })


    }

    /**
     * Returns the raw text of both fields, mobile first, with no trimming.
     */
    fun getEditInfo(): Pair<String, String> {
        val mobile = findViewById<EditText>(R.id.editMobile).text.toString()
        val code = findViewById<EditText>(R.id.editCode).text.toString()
        return Pair(mobile, code)
    }

    /**
     * True only when both fields are non-empty, the same rule the submit watcher applies.
     */
    fun isEditNotEmpty(): Boolean {
        val (mobile, code) = getEditInfo()
        return !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)
    }

    /**
     * 登录
     */
    fun onSubmit(view: View) {
        val (mobile, code) = getEditInfo()
        // Only the length is checked here; the stricter isMobile check is applied in onSendCode.
        if (mobile.length != 11) {
            toast("请输入正确的手机号码")
            return
        }

        if (code.isEmpty()) {
            toast("请输入短信验证码")
            return
        }
        // The outcome arrives through loginLiveData in the base class; on success it leads to
        // fetchUserInfo and then finish.
        model.loginByMobile(mobile, code)
    }

    /**
     * The annotation only declares the exception to Java callers; nothing here catches it, so a
     * throw while signing leaves the click handler.
     */
    @Throws(GeneralSecurityException::class)
    fun onSendCode(view: View) {
        if (null != countDown) {
            return
        }
        if (!findViewById<EditText>(R.id.editMobile).isMobile()) {
            toast("请输入正确的手机号码")
            return
        }
        // The signature and timestamp are derived from the same mobile text that is then sent with
        // them.
        val (timestamp, sig) = RetrofitClient.generateSMSSignature(findViewById<EditText>(R.id.editMobile).text.toString())
        this.handleHttpWithDialog(
            RetrofitClient.apiService.sendLoginSMS(findViewById<EditText>(R.id.editMobile).text.toString(), timestamp, sig)
        ) {
            // Stops a second timer from being created if one already exists by the time this block
            // runs.
            if (null == countDown) {
                // 60000 ms in total with 1000 ms ticks. onTick floors the remaining milliseconds
                // to whole seconds, so 59500 ms shows 59s.
                countDown = object : CountDownTimer(60 * 1000, 1000) {
                    override fun onFinish() {
                        // Clearing the field lets onSendCode send again.
                        countDown = null
                        findViewById<TextView>(R.id.sendCodeButton).text = "重新发送"
                        findViewById<TextView>(R.id.sendCodeButton).setTextColor(getColorRes(R.color.colorAccent))
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.sendCodeButton).text = "重发(${millisUntilFinished / 1000}s)"

                    }

                }
                // Grey while counting down; onFinish restores the accent colour.
                findViewById<TextView>(R.id.sendCodeButton).setTextColor(Color.parseColor("#666666"))
                countDown?.start()
            }
        }
    }


    fun onProtocolClicked(v: View) {
        val name = getString(R.string.protocolname1)
        WebActivity.start(this, "https://novel.example/agreement.html", name)
    }

    fun onProtocol2Clicked(v: View) {
        val name = getString(R.string.protocolname2)
        WebActivity.start(this, "https://novel.example/privacy.html", name)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks from updating views of a destroyed activity.
        countDown?.cancel()
    }
}
