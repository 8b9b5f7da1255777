/*
 * Shows the user's profile and edits sex and avatar, handing nickname editing to
 * NickNameEditActivity. The view model's user info live data drives bindData, and each successful
 * edit calls fetchUserInfo, which refreshes the shown values. An avatar change runs as a chain:
 * chooseImage starts the camera or the gallery, onActivityResult sends either image to the
 * cropper, and the cropped file is uploaded to Qiniu with the token requested at creation. The
 * resulting URL is then saved through changeAvatar.
 */
package com.telrinor.adnovel.usercenter.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UpCompletionHandler
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.KMResourceUtil
import com.telrinor.adnovel.global.loadImage
import com.telrinor.adnovel.http.QiniuTokenDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.UserInfoDTO
import com.telrinor.adnovel.view.ChoosePhotoTypeDialog
import com.telrinor.adnovel.view.SexChooseDialog
import com.telrinor.adnovel.viewmodel.UserViewModel
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.startActivity
import java.io.File

class UserInfoActivity : ActionbarActivity() {
    lateinit var model: UserViewModel
    /**
     * Content URI for a file in the external cache, handed to the camera as its output target and
     * later used again as the cropper's input.
     */
    lateinit var tmpTakePhoto: Uri
    lateinit var outImageFile: File
    var qiniuToken: QiniuTokenDTO? = null
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        initActionbar("个人信息")
        // The fixed file name means each new photo overwrites the last one.
        val takePhotoFile = File(externalCacheDir, "takephoto")
        tmpTakePhoto =
            FileProvider.getUriForFile(this, "com.telrinor.adnovel.provider", takePhotoFile)
        outImageFile = File(externalCacheDir, "outimage")

        model = ViewModelProviders.of(this).get(UserViewModel::class.java)

        model.userInfoLiveData.observe(this, Observer { info: UserInfoDTO? ->
            info?.let {
                bindData(it)
            }
        })

        // uploadImage needs this token; until this call has returned one, an upload fails.
        handleHttp(RetrofitClient.apiService.getQiniuToken()) {
            qiniuToken = it.data
        }
    }

    /**
     * Sex code 1 and code 2 get their own labels, and any other value, such as 0, shows the
     * undisclosed label.
     */
    fun bindData(info: UserInfoDTO) {
        nickNameText.text = info.nickname
        userIdText.text = info.id.toString()
        sexText.text = when (info.sex) {
            1 -> "男"
            2 -> "女"
            else -> "保密"
        }
        userImage.loadImage(info.avatar,R.drawable.defuser)
    }

    fun chooseImage(view: View) {
        val dialog = ChoosePhotoTypeDialog.create(this)
        // 1: take a photo (request 2), 2: pick from gallery (request 1)
        dialog.onSelectType = { type ->
            when (type) {
                1 -> {
                    val intent = KMResourceUtil.createTakePhotoIntent(tmpTakePhoto)
                    startActivityForResult(intent, 2)
                }
                2 -> {
                    val intent = KMResourceUtil.createPickPhotoIntent()
                    startActivityForResult(intent, 1)
                }
            }
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A gallery result carries the chosen image's URI in the returned intent, and this branch
        // reads it from there.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val inputImage = data!!.data
            // Both crop paths ask for a 200 by 200 square, so the uploaded avatar is always
            // cropped to a 1:1 ratio.
            CropImage.activity(inputImage)
                .setRequestedSize(200, 200)
                .setAspectRatio(1, 1)
                .start(this)

        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // The camera writes to the URI passed in createTakePhotoIntent, so the cropper reads
            // that URI instead of anything in data.
            CropImage.activity(tmpTakePhoto)
                .setRequestedSize(200, 200)
                .setAspectRatio(1, 1)
                .start(this)

        } else if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // The cropped image's URI goes straight to upload; uploadImage uses its path as a
                // local file path.
                uploadImage(resultUri)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * With no token yet, this shows the failure toast and returns before the progress hud appears;
     * otherwise the hud stays up until the completion handler runs, on success or failure.
     */
    fun uploadImage(image: Uri) {
        val token = qiniuToken ?: return Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show()
        val config = Configuration.Builder().build()
        val uploadManager = UploadManager(config)
        hud.show()
        // The key is the user id plus the current millisecond, so every upload gets a new key, for
        // example "42_1000". It needs user info loaded.
        uploadManager.put(image.path, "${model.userInfoLiveData.value!!.id}_${System.currentTimeMillis()}", token.token,
            UpCompletionHandler { key, info, response ->
                hud.dismiss()
                if (info.isOK) {
                    // The saved URL is the token's host joined directly to the key the server
                    // returns, so host "h/" and key "42_1000" give "h/42_1000".
                    changeImage("${token.host}${response.optString("key")}")
                } else {
                    Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show()
                }
            }, null)
    }

    /**
     * On success the refetch updates the live data, and the observer then calls bindData again to
     * show the new avatar.
     */
    fun changeImage(url: String) {
        handleHttpWithDialog(RetrofitClient.apiService.changeAvatar(url)) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
            model.fetchUserInfo()
        }
    }

    fun chooseSex(view: View) {
        // The dialog starts with the current sex selected, which needs user info to be loaded
        // already.
        val dialog = SexChooseDialog.create(this, model.userInfoLiveData.value!!.sex)
        // Each selection sends its own changeSex request, and a successful one refetches user info
        // so sexText updates.
        dialog.onSelectSex = { sex ->
            handleHttpWithDialog(RetrofitClient.apiService.changeSex(sex)) {
                model.fetchUserInfo()
                Toast.makeText(this@UserInfoActivity, "修改成功", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }

    fun editNickName(view: View) {
        startActivity<NickNameEditActivity>()
    }
}
