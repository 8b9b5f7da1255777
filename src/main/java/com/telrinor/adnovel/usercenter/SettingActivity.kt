/*
 * Builds the settings screen and wires each row to an action: a confirmation dialog, the dialer,
 * another screen, the app store, an update check, a cache clear or logout. Update state is kept in
 * LocalAccountManager as two stored version codes, the latest one reported by the server and the
 * last one the user clicked on. checkNewVersion writes both, and refVersionDot reads them to
 * toggle the red dot and the version label. refVersionDot runs once at creation and again whenever
 * a newer version is found.
 */
package com.telrinor.adnovel.usercenter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.AppUtils
import com.telrinor.adnovel.global.GlideApp
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.view.NewVersionDialog
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import com.telrinor.adnovel.viewmodel.UserViewModel

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class SettingActivity : ActionbarActivity() {

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initActionbar("设置")

        // The logout row is hidden for guests, so logout() is only reachable by a logged-in user.
        if(!LocalAccountManager.getInstance().isLogin()){
            logoutButton.visibility = View.GONE
        }


    logoutButton.setOnClickListener {
            SYAlertWithoutTitleDialog.create(this,"您确定要退出登录吗？"){
                logout()
            }.show()
    }

    hotLineButton.setOnClickListener {
        val phoneNum=resources.getString(R.string.consumer_hotline)
        // The dialog shows the hotline number; confirming opens the dialer with it prefilled
        // through a tel: URI, and ACTION_DIAL does not place the call.
        SYAlertWithoutTitleDialog.create(this,phoneNum){
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNum,null))
        startActivity(intent)
        }.show()
    }

        aboutButton.setOnClickListener {
            startActivity<AboutActivity>()
        }

        verNameText.text = "1.3.6"
        updateButton.setOnClickListener {
          checkNewVersion()
        }

        clearCacheButton.setOnClickListener {
            SYAlertWithoutTitleDialog.create(this,"您确定要清除缓存吗？"){
                clearCache()
            }.show()
        }

        gotoMarket.setOnClickListener {
            val mAppMkt = Uri.parse("market://details?id=" + this.packageName);
            val mMktIntent = Intent(Intent.ACTION_VIEW, mAppMkt)
            startActivity(mMktIntent)
        }

        refVersionDot()
    }

    fun checkNewVersion(){
        val userInstance=LocalAccountManager.getInstance()
        // Marking the stored latest version as clicked before the request clears the dot on the
        // next refresh, e.g. latest 21 and clicked 20 become 21 and 21, so the dot hides.
        userInstance.saveLastClickedVersion(userInstance.readLastVersion())

        handleHttpWithDialog(RetrofitClient.apiService.newVersion()){
            val newVersionDTO=it.data
            // A missing or non-numeric verCode becomes 0 and falls into the up-to-date branch.
            val currVersion=newVersionDTO.verCode.toIntOrNull() ?: 0
            // 20 is the installed version code
            if (currVersion>20){
                LocalAccountManager.getInstance().saveLastVersion(currVersion)
                refVersionDot()

                // The flag is true for any type other than "1", and literal backslash-n sequences
                // in the log become real line breaks.
                NewVersionDialog.create(this,newVersionDTO.type!="1",newVersionDTO.verName,newVersionDTO.log.replace("\\n","\n")){
                    AppUtils.downloadApk(this,newVersionDTO.dlurl)
                }.show()
            }else{
                Toast.makeText(this,"已是最新版本", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun refVersionDot(){
        val currInstance=LocalAccountManager.getInstance()
        // For example, latest 22 and clicked 21 show the dot, while equal values hide it.
        if(currInstance.readLastVersion()>currInstance.readLastClickedVersion()){
            versionDot.visibility = View.VISIBLE
        }else{
            versionDot.visibility = View.GONE
        }

        if(LocalAccountManager.getInstance().readLastVersion()>20){
            verNameText.text = "发现新版本"
        }else{
            verNameText.text =  "1.3.6"
        }
    }

    fun clearCache(){
        doAsync {
         // weakRef lets the activity be collected while this runs; if it is gone, the clear is
         // skipped and uiThread does not run.
         weakRef.get()?.let {
             GlideApp.get(it).clearDiskCache()
         }
            uiThread {
                Toast.makeText(this@SettingActivity,"清除成功", Toast.LENGTH_SHORT).show()

            }
        }
    }

    fun logout(){
        logoutButton.visibility = View.GONE
        ViewModelProviders.of(this).get(UserViewModel::class.java).logout()
        finish()
    }
}
