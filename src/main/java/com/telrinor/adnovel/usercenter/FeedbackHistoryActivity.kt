/*
 * Sets up the feedback history screen: it inflates the layout and titles the action bar, with no
 * other logic here.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity

class FeedbackHistoryActivity : ActionbarActivity() {

	override fun onActivityCreate(savedInstanceState: Bundle?) {
		super.onActivityCreate(savedInstanceState)
			setContentView(R.layout.activity_feedback_history)

		initActionbar("反馈记录")
	}
}
