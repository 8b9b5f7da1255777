/*
 * Tests the user profile screen: editing the nickname and its validation, changing sex from a
 * dialog, and picking, cropping and uploading an avatar. To confirm that each change reached the
 * server, assertions read the user object the test server keeps, under the state lock. The avatar
 * tests save an image from the server into the cache as the picked file. They then replay the
 * gallery and cropper results into the profile activity by hand.
 */
package com.telrinor.adnovel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telrinor.adnovel.usercenter.account.NickNameEditActivity
import com.telrinor.adnovel.usercenter.account.UserInfoActivity
import com.telrinor.adnovel.view.ChoosePhotoTypeDialog
import com.telrinor.adnovel.view.SexChooseDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class ProfileTest : AppTest() {

    private fun UserInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The click handler sits on the row containing the view, so clicks go to the parent.
     */
    private fun UserInfoActivity.row(id: Int) = findViewById<View>(id).parent as View

    @Test
    fun nicknameEditIsSavedAndShown() {
        val user = login()
        val profile = launch<UserInfoActivity>()
        // The user from login() starts with the default nickname ending in 0000, and sex is shown
        // as "保密".
        assertEquals("书友0000", profile.text(R.id.nickNameText))
        assertEquals(user.id.toString(), profile.text(R.id.userIdText))
        assertEquals("保密", profile.text(R.id.sexText))

        profile.row(R.id.nickNameText).performClick()
        val edit = launch<NickNameEditActivity>(nextStarted(profile))
        val field = edit.findViewById<EditText>(R.id.editNickName)
        assertEquals("书友0000", field.text.toString())
        field.setText("夜读人")
        edit.findViewById<View>(R.id._right).performClick()
        waitFor("saved") { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("夜读人", synchronized(server.state) { user.nickname })
        waitFor("profile updated") { profile.text(R.id.nickNameText) == "夜读人" }
    }

    @Test
    fun nicknameMustBeNewAndAtMostTenCharacters() {
        login()
        val edit = launch<NickNameEditActivity>()
        val field = edit.findViewById<EditText>(R.id.editNickName)
        // The empty name and the 11-character name fail the length rule, and the current name
        // fails the must-change rule. None of them closes the screen.
        for ((name, message) in listOf("" to "请输入不超过10字的昵称", "一二三四五六七八九十一" to "请输入不超过10字的昵称", "书友0000" to "请修改昵称")) {
            field.setText(name)
            edit.findViewById<View>(R.id._right).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        assertTrue(!edit.isFinishing)
    }

    @Test
    fun sexIsChangedFromTheSheet() {
        val user = login()
        val profile = launch<UserInfoActivity>()
        profile.row(R.id.sexText).performClick()
        ShadowDialog.getShownDialogs().filterIsInstance<SexChooseDialog>().last()
            .findViewById<View>(R.id.femaleButton)!!.performClick()
        waitFor("sex shown") { profile.text(R.id.sexText) == "女" }
        assertEquals(2, synchronized(server.state) { user.sex })
    }

    /**
     * Copies an image served by the test server into the cache, so the cropper gets a file it can
     * decode.
     */
    private fun photo() = File(app.cacheDir, "photo.png").apply { writeBytes(URL("${server.baseUrl}/img/banner/1.png").readBytes()) }

    /** Picks [photo] from the gallery on the profile's sheet and hands the cropper's result back. */
    private fun pickAndCrop(profile: UserInfoActivity, photo: File) {
        profile.row(R.id.userImage).performClick()
        ShadowDialog.getShownDialogs().filterIsInstance<ChoosePhotoTypeDialog>().single()
            .findViewById<View>(R.id.item2)!!.performClick()
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val crop = shadowOf(profile).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode)
        // The cropper runs as its own activity with the forwarded intent. Its result code and data
        // are then handed back to the profile, which goes on to upload.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        waitFor("crop") { cropper.isFinishing }
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    @Test
    fun avatarIsCroppedUploadedAndSaved() {
        val user = login()
        pickAndCrop(launch<UserInfoActivity>(), photo())
        waitFor("avatar saved") { synchronized(server.state) { user.avatar.isNotEmpty() } }
        // Uploaded files are served under /files/, and their keys start with the user id and an
        // underscore.
        val key = user.avatar.removePrefix("${server.baseUrl}/files/")
        assertTrue(key.startsWith("${user.id}_"))
        assertTrue(synchronized(server.state) { key in server.state.files })
        waitFor("saved toast") { ShadowToast.getTextOfLatestToast() == "修改成功" }
    }

    @Test
    fun anAvatarCroppedBeforeAnUploadTokenCameFailsWithAMessage() {
        login()
        val photo = photo()
        // The server is stopped before the pick, so no upload token arrives. The crop result ends
        // in the upload-failure toast with no wait.
        server.stop()
        pickAndCrop(launch<UserInfoActivity>(), photo)
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast())
    }
}
