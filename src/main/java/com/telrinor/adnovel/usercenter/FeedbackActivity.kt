/*
 * Collects a feedback message, a phone number and up to four images, then posts them to the
 * server. Images come from the gallery or the camera. Each one is compressed and uploaded to Qiniu
 * storage using a token fetched on create, and its resulting URL is appended to imageUrls.
 * updateUI redraws the four image slots from that list. updateSubmitButton arms the submit button
 * only while both text fields are non-empty. submit then checks the input and a one-minute
 * throttle kept in SharedPreferences before posting. Pressing back asks for confirmation once
 * anything has been entered.
 */
package com.telrinor.adnovel.usercenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.KMResourceUtil
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.QiniuTokenDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.view.ChoosePhotoTypeDialog
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import com.telrinor.adnovel.viewmodel.UserViewModel

import id.zelory.compressor.Compressor

import java.io.File

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

class FeedbackActivity : ActionbarActivity() {

    /**
     * Its userInfoLiveData supplies the user id that uploadImage puts into each storage key.
     */
    lateinit var model: UserViewModel

    /**
     * Holds only the "lasttime" timestamp of the last successful submit, used for the one-minute
     * throttle.
     */
    lateinit var sharePreferences: SharedPreferences

    /**
     * Content URI handed to the camera app so it can write into tmpTakePhotoFile; the same file is
     * overwritten on every capture and compressed in onActivityResult.
     */
    lateinit var tmpTakePhoto: Uri
    lateinit var tmpTakePhotoFile: File
    lateinit var outImageFile: File
    /**
     * Stays null until the getQiniuToken response arrives; uploadImage dereferences it with !!, so
     * it must be set before any upload starts.
     */
    var qiniuToken: QiniuTokenDTO? = null
    /**
     * imageViews, imageLayouts and removeButton are parallel arrays indexed by slot 0..3, and slot
     * i displays imageUrls[i].
     */
    lateinit var imageViews: Array<ImageView>
    lateinit var imageLayouts: Array<View>
    lateinit var removeButton: Array<View>

    /**
     * URLs of successfully uploaded images in upload order; updateUI only offers an add slot while
     * it holds fewer than four, which keeps it within the four slots.
     */
    val imageUrls: MutableList<String> = mutableListOf()

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)
        initActionbar("帮助与反馈")

        sharePreferences = getSharedPreferences("feedback", Context.MODE_PRIVATE)

        model = ViewModelProviders.of(this)[UserViewModel::class.java]

        imageViews = arrayOf(
            findViewById(R.id.imageView1),
            findViewById(R.id.imageView2),
            findViewById(R.id.imageView3),
            findViewById(R.id.imageView4)
        )

        imageLayouts = arrayOf(
            findViewById(R.id.imageLayout1),
            findViewById(R.id.imageLayout2),
            findViewById(R.id.imageLayout3),
            findViewById(R.id.imageLayout4)
        )

        removeButton = arrayOf(
            findViewById(R.id.removeButton1),
            findViewById(R.id.removeButton2),
            findViewById(R.id.removeButton3),
            findViewById(R.id.removeButton4)
        )


        tmpTakePhotoFile = File(externalCacheDir, "takephoto")
        // The authority string has to match a FileProvider configured for this app, or
        // getUriForFile throws.
        tmpTakePhoto = FileProvider.getUriForFile(
            this,
            "com.telrinor.adnovel.provider",
            tmpTakePhotoFile
        )

        // 输出的图片
        outImageFile = File(externalCacheDir, "outimage")

        findViewById<TextView>(R.id._right).setOnClickListener {
            AnkoInternals.internalStartActivity(this, FeedbackHistoryActivity::class.java, emptyArray())
        }

        findViewById<EditText>(R.id.inputEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter only displays the length against 200; nothing here stops input
                // beyond that.
                findViewById<TextView>(R.id.countText).text = "${s.length}/200"
                updateSubmitButton()
            }

        })

        findViewById<EditText>(R.id.phoneEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }

        })

        // Fetched asynchronously at startup so a token is usually ready by the time the user has
        // picked an image.
        handleHttp(RetrofitClient.apiService.getQiniuToken()) {
            qiniuToken = it.data
        }

        updateUI()
        updateSubmitButton()
    }

    /**
     * Runs from onStart, so coming back from the history screen refreshes the dot; only a data
     * value of true shows it, and false or null hides it.
     */
    fun updateDot() {
        handleHttpBackground(RetrofitClient.apiService.isReadFeedback()) {
            val hasNewReply = it.data == true
            findViewById<ImageView>(R.id.dotView).visibility = if (hasNewReply) View.VISIBLE else View.GONE
        }
    }

    /**
     * Called after every text change and every slot redraw. The button is never disabled; instead
     * its listener is swapped for an empty one and it is greyed out.
     */
    fun updateSubmitButton() {
        val inputTxt = findViewById<EditText>(R.id.inputEdit).text
        val phone = findViewById<EditText>(R.id.phoneEdit).text
        if (!TextUtils.isEmpty(inputTxt) && !TextUtils.isEmpty(phone)) {
            findViewById<FrameLayout>(R.id.submitButton).setBackgroundColor(0xFFED3B50.toInt())
            findViewById<FrameLayout>(R.id.submitButton).setOnClickListener {
                submit()
            }
        } else {
            findViewById<FrameLayout>(R.id.submitButton).setBackgroundColor(0xFFDDDDDD.toInt())
            findViewById<FrameLayout>(R.id.submitButton).setOnClickListener {

            }
        }
    }

    /**
     * Checks run in order and stop at the first failure. For example, 10 digits or "23800138000"
     * fail the phone check, while "13800138000" passes.
     */
    fun submit() {
        val feedback = findViewById<EditText>(R.id.inputEdit).text.toString()
        val mobile = findViewById<EditText>(R.id.phoneEdit).text.toString()

        if (feedback.length < 5) {
            Toast.makeText(this, "亲，反馈内容至少5字哦", Toast.LENGTH_SHORT).show()
            return
        }

        if (mobile.length != 11 || !mobile.startsWith("1")) {
            Toast.makeText(this, "请输入正确的手机号哦", Toast.LENGTH_SHORT).show()
            return
        }

        // A missing key reads as 0, so the first submit always passes. A retry 30 s after a
        // successful submit gives 30000 < 60000 and is rejected.
        val last = sharePreferences.getLong("lasttime", 0)
        if (System.currentTimeMillis() - last < 60 * 1000) {
            Toast.makeText(this, "两次反馈的时间不超过1分钟", Toast.LENGTH_SHORT).show()
            return
        }

        handleHttpWithDialog(
            RetrofitClient.apiService.postFeedback(
                feedback,
                mobile,
                imageUrls.joinToString(",")
            )
        ) {
            // The timestamp is saved only after a successful post, so a failed request does not
            // start the throttle.
            sharePreferences.edit().putLong("lasttime", System.currentTimeMillis()).apply()
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
            MainActivity.returnToMain(this)
        }
    }

    /**
     * Rebuilds all slots from imageUrls. With two URLs, slots 0 and 1 show the images with remove
     * buttons, slot 2 shows the add placeholder and slot 3 stays hidden.
     */
    fun updateUI() {
        for (i in imageLayouts) {
            i.visibility = View.GONE
        }

        imageUrls.forEachIndexed { i, s ->
            removeButton[i].visibility = View.VISIBLE
            // The handler captures index i from this redraw; because removal triggers a full
            // redraw, the indices stay aligned with the list.
            removeButton[i].setOnClickListener {
                imageUrls.removeAt(i)
                updateUI()
            }
            imageLayouts[i].visibility = View.VISIBLE
            imageViews[i].loadBookCover(s)
            imageViews[i].setOnClickListener {

            }
        }

        val count = imageUrls.size
        if (count < 4) {
            // The add slot may previously have held an image, so its remove button must be hidden
            // again.
            removeButton[count].visibility = View.GONE
            imageLayouts[count].visibility = View.VISIBLE
            imageViews[count].setImageResource(R.drawable.feedbackpic)
            imageViews[count].setOnClickListener {
                chooseImage()
            }

        }

        findViewById<TextView>(R.id.picCountText).text = "${imageUrls.size}/4"

        updateSubmitButton()
    }

    /**
     * Shows the progress hud until the completion callback. On success the stored URL is the
     * token's host concatenated with the key returned in the response; on failure only a toast
     * appears and imageUrls is unchanged.
     */
    fun uploadImage(image: String) {
        val config = Configuration.Builder()
            .build()
        val uploadManager = UploadManager(config)

        hud.show()

        // Requires user info to be loaded already, otherwise !! throws. The key combines the user
        // id with the current millis so that successive uploads get distinct names.
        val user = model.userInfoLiveData.value!!

        uploadManager.put(
            image, "${user.id}_${System.currentTimeMillis()}", qiniuToken!!.token,
            object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                    hud.dismiss()
                    if (info!!.isOK) {
                        imageUrls.add("${qiniuToken!!.host}${response!!.optString("key")}")
                        updateUI()
                    } else {
                        Toast.makeText(this@FeedbackActivity, "图片上传失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }, null
        )

    }

    /**
     * Dialog type 1 launches the camera with request code 2, and type 2 launches the gallery with
     * request code 1; onActivityResult relies on this mapping.
     */
    fun chooseImage() {
        val dialog = ChoosePhotoTypeDialog.create(this)
        dialog.onSelectType = {
            when (it) {
                1 -> {
                    val intent = KMResourceUtil.createTakePhotoIntent(tmpTakePhoto);
                    startActivityForResult(intent, 2);
                }

                2 -> {
                    val intent = KMResourceUtil.createPickPhotoIntent();
                    startActivityForResult(intent, 1);
                }
            }
        }
        dialog.show()
    }

    override fun onStart() {
        super.onStart()
        updateDot()
    }

    /**
     * Both branches compress to at most 2048×2048 at quality 65 before uploading. Gallery results
     * (code 1) resolve a file path from the returned URI, while camera results (code 2) read
     * tmpTakePhotoFile directly. Cancelled or unrelated results fall through to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val path = KMResourceUtil.getImageAbsolutePath(this, data!!.data)
            val compressor = Compressor(this)
                .setMaxWidth(2048)
                .setMaxHeight(2048)
                .setQuality(65)
            val compressedImageFile: File = compressor.compressToFile(File(path))

            uploadImage(compressedImageFile.path)

        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            val compressor = Compressor(this)
                .setMaxWidth(2048)
                .setMaxHeight(2048)
                .setQuality(65)
            val compressedImageFile: File = compressor.compressToFile(tmpTakePhotoFile)

            uploadImage(compressedImageFile.path)

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * With nothing entered, back leaves at once. Otherwise a dialog appears whose done button is
     * relabelled "取消" and does nothing, while its cancel button, relabelled "放弃反馈", is the one
     * that leaves the screen.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.inputEdit).text) &&
            TextUtils.isEmpty(findViewById<EditText>(R.id.phoneEdit).text) &&
            imageUrls.isEmpty()
        ) {
            super.onBackPressed()
        } else {
            val dialog =
                SYAlertWithoutTitleDialog.create(this, "您确定要放弃提交反馈吗？") {

                }
            dialog.doneText.setTextColor(0xFF999999.toInt())
            dialog.doneText.setText("取消")
            dialog.cancelText.setTextColor(0xFFED3B50.toInt())
            dialog.cancelText.setText("放弃反馈")
            dialog.cancelButton.setOnClickListener {
                super.onBackPressed()
            }
            dialog.show()
        }
    }

}
