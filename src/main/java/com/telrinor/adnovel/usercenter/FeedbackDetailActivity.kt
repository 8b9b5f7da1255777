/*
 * Loads one feedback entry by the id passed in the intent and fills the screen with its text, the
 * reply and up to four images. The content layout stays hidden until the request succeeds; a
 * failure is reported through onHttpFail and closes the activity. Tapping an image shows it in
 * SYImageDialog, and the feedback button opens FeedbackActivity.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.FeedbackDetailDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.view.SYImageDialog
import org.jetbrains.anko.startActivity

class FeedbackDetailActivity : ActionbarActivity() {

	override fun onActivityCreate(savedInstanceState: Bundle?) {
		super.onActivityCreate(savedInstanceState)
		setContentView(R.layout.activity_feedback_detail)

		// A missing extra yields 0, which is still sent in the request.
		val id = intent.getLongExtra("id", 0)

		initActionbar("我的反馈")
		val layout = findViewById<LinearLayout>(R.id.layout)
		// Hidden so an empty screen never shows before data arrives; the success callback makes it
		// visible.
		layout.visibility = View.GONE
		handleHttpWithDialog(RetrofitClient.apiService
				.getFeedbackDetail(id), {resp, e ->
			onHttpFail(resp, e)
			finish()
		}) {
			layout.visibility = View.VISIBLE
			bindData(it.data)
		}

		val feedbackButton = findViewById<TextView>(R.id.feedbackButton)
		feedbackButton.setOnClickListener {
			startActivity<FeedbackActivity>()
		}
	}

	fun bindData(data: FeedbackDetailDTO) {
		val contentText = findViewById<TextView>(R.id.contentText)
		contentText.text = data.content

		// When the reply is empty, the reply view keeps the text the layout gives it.
		if (!TextUtils.isEmpty(data.reply)) {
			val replyText = findViewById<TextView>(R.id.replyText)
			replyText.text = data.reply
		}

		val imageViews = arrayOf(findViewById<RoundedImageView>(R.id.imageView1),
				findViewById<RoundedImageView>(R.id.imageView2),
				findViewById<RoundedImageView>(R.id.imageView3),
				findViewById<RoundedImageView>(R.id.imageView4))

		// All four slots are hidden first so that only slots with an image show; the image at
		// index i goes into slot i.
		imageViews.forEach {
			it.visibility = View.GONE
		}

		data.images.forEachIndexed {index, url ->
			imageViews[index].apply {
				visibility = View.VISIBLE
				loadBookCover(url)
				setOnClickListener {
					// Show the image in a dialog
					SYImageDialog.create(this@FeedbackDetailActivity, url)
							.show()
				}
			}
		}
	}
}
