/*
 * Shows the user-center tab: an account header, a VIP card, a night-mode switch, navigation
 * buttons, and red dots for a newer version and for unread feedback. onViewCreated gets
 * UserViewModel and observes its user info, so handleUserInfo redraws the header whenever the info
 * changes. It also wires the click listeners and subscribes to EventManager user actions. When
 * logged in, onStart refetches the user info and the feedback flag. refUsercenterDot then
 * recomputes both dots from isNewFeedback and the stored version numbers.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.GlobalInfos
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.UserAction
import com.telrinor.adnovel.global.loadImage
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.UserInfoDTO
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.usercenter.account.UserInfoActivity
import com.telrinor.adnovel.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_main_user_center.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

class MainUserCenterFragment : BaseFragment() {

    /**
     * Set in onViewCreated, which runs before onStart or any listener can use it.
     */
    lateinit var userViewModel: UserViewModel

    /**
     * Tells whether the server reports unread feedback. updateFeedbackDot sets it, logout clears
     * it, and refUsercenterDot reads it.
     */
    var isNewFeedback : Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_user_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same UserViewModel instance is returned across
        // configuration changes.
        userViewModel= ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Every emission redraws the header, and a null value is drawn as the logged-out state.
        userViewModel.userInfoLiveData.observe(this, Observer {
            handleUserInfo(it)
        })

        // Starts from the stored preference. onStart reads it again so a change made on another
        // screen shows when the user returns.
        nightModeSwitch.isChecked = LocalAccountManager.instance.readNightMode()
        // Saves the choice first, then asks the host to refresh its mask view. A host that is not
        // a BaseActivity gets no refresh.
        nightModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            LocalAccountManager.instance.saveNightMode(isChecked)
            (activity as? BaseActivity)?.refMaskView()
        }


        settingButton.setOnClickListener {
            context?.startActivity<SettingActivity>()
        }

        tagSelectButton.setOnClickListener {
            UMAnalytics.postEvent(it.context,UMEvent.我的_点击阅读偏好)
            context?.startActivity<TagSelectActivity>(
                BaseActivity.entrancePair("我的页面"))
        }

        // Reading history and feedback both need a login, so a logged-out user is sent to the
        // login screen instead.
        readHistoryButton.setOnClickListener {
            activity?.let {  activity ->
                if(LocalAccountManager.instance.isLogin()) {
                    activity.startActivity<ReadHistoryActivity>()
                }
                else {
                    activity.startActivity<LoginActivity>()
                }
            }
        }

        feedbackButton.setOnClickListener {
            activity?.let { activity ->
                if(LocalAccountManager.instance.isLogin()) {
                    activity.startActivity<FeedbackActivity>()
                }
                else {
                    activity.startActivity<LoginActivity>()
                }
            }
        }

        // The header opens the login screen when logged out and the profile screen when logged in.
        loginLayout.setOnClickListener {
            if(!LocalAccountManager.instance.isLogin()) {
                context?.startActivity<LoginActivity>()
            }
            else {
                context?.startActivity<UserInfoActivity>()
            }
        }


        payButton.setOnClickListener {
            // The analytics type tells renewal from first purchase by current VIP status. In both
            // cases PayActivity opens with the same entrance label.
            if(LocalAccountManager.instance.isVip()) {
                UMAnalytics.postEvent(it.context,UMEvent.我的_点击开通会员, mapOf<String,String>("type" to "续费"))
            }
            else {
                UMAnalytics.postEvent(it.context,UMEvent.我的_点击开通会员, mapOf<String,String>("type" to "开通"))
            }
            context?.startActivity<PayActivity>(BaseActivity.entrancePair("我的-点击立即开通"))
        }

        // Sizes the placeholder view to the status bar height so the content below starts under
        // the bar.
        statusBar.layoutParams.height = GlobalInfos.statusBarHeight

        // Added to disposables so this subscription is tracked with the fragment's others.
        disposables.add(EventManager.userActionPublishSubject.subscribe {
            when(it) {
                UserAction.Logout -> {
                    // Clears the flag before redrawing so a logged-out user keeps no feedback dot.
                    isNewFeedback = false
                    refUsercenterDot()
                }
                UserAction.LastVersionChanged -> {
                    refUsercenterDot()
                }
                UserAction.NewUserGiftSuccess -> {
                    // A new-user gift can change account data, so the info is refetched and the
                    // LiveData observer redraws the header.
                    userViewModel.fetchUserInfo()
                }
                else -> {}
            }
        })

    }

    override fun onStart() {
        super.onStart()
        // Logged-out users skip both network calls, but refUsercenterDot still runs so the version
        // dot stays current.
        if(LocalAccountManager.instance.isLogin()) {
            userViewModel.fetchUserInfo()
            updateFeedbackDot()
        }
        refUsercenterDot()

        nightModeSwitch.isChecked = LocalAccountManager.instance.readNightMode()
    }

    override fun onDisplay() {
        super.onDisplay()
        (activity as? BaseActivity)?.let {
            UMAnalytics.postEvent(it,UMEvent.显示我的页面)
        }
    }


    fun updateFeedbackDot() {

        // On success, stores the server's flag and redraws the dots.
        handleHttpBackground(RetrofitClient.apiService.isReadFeedback()) {
            isNewFeedback = it.data!!
            refUsercenterDot()
        }
    }

    /**
     * For null, hides the user info, shows the login button, sets the default avatar and shows the
     * purchase prompt. Otherwise, VIP status comes from LocalAccountManager rather than from
     * userInfo, and it picks the badge and the card text.
     */
    fun handleUserInfo(userInfo : UserInfoDTO?) {
        if(userInfo==null) {
            userInfoLayout.visibility = View.GONE
            loginButton.visibility = View.VISIBLE
            vipTitleText.text = "未获得会员"
            vipButtonText.text = "开通会员"
            vipSubTitleText.text = "专属听书、缓存、免广告特权"
            coverImage.setImageResource(R.drawable.defuser)
        } else {
            userInfoLayout.visibility = View.VISIBLE
            loginButton.visibility = View.GONE
            nickNameText.text = userInfo.nickname
            coverImage.loadImage(userInfo.avatar,R.drawable.defuser)
            if(LocalAccountManager.instance.isVip()) {
                vipImageView.setImageResource(R.drawable.vip_2)
            }
            else {
                vipImageView.setImageResource(R.drawable.vip_1)
            }
            if(LocalAccountManager.instance.isVip()) {
                vipTitleText.text = "我的VIP"
                vipButtonText.text = "去续费"
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                // A missing vip_time formats Date(0), the epoch, in the default time zone. For
                // example, under UTC it shows 1970-01-01.
                vipSubTitleText.text = simpleDateFormat.format(userInfo.vip_time ?: Date(0)) + "到期"
            } else {
                vipTitleText.text = "VIP会员"
                vipButtonText.text = "立即开通"
                vipSubTitleText.text = "专属听书、缓存、免广告特权"
            }

        }

    }

    /**
     * Recomputes both dots and tells MainActivity to show its tab dot if either one is visible. A
     * host other than MainActivity gets no update.
     */
    fun refUsercenterDot() {
        // Visible only when the stored latest version is strictly greater than the last clicked
        // one. For example, 5 against 4 shows the dot, and 5 against 5 hides it.
        val lastVersionChanged = LocalAccountManager.instance.readLastVersion() > LocalAccountManager.instance.readLastClickedVersion()
        versionDot.visibility = if(lastVersionChanged) View.VISIBLE else View.GONE
        feedbackDot.visibility = if(isNewFeedback) View.VISIBLE else View.GONE
        (activity as? MainActivity)?.isShowUserCenterDot(lastVersionChanged || isNewFeedback)
    }

}
