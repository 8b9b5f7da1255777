/*
 * Shows the about screen with a fixed version label, and opens the user agreement or the privacy
 * page in WebActivity, each titled from a string resource.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.WebActivity

class AboutActivity: ActionbarActivity() {

	override fun onActivityCreate(savedInstanceState: Bundle?) {
		super.onActivityCreate(savedInstanceState)
		setContentView(R.layout.activity_about)

		initActionbar("关于我们")

		val versionNameText = findViewById<TextView>(R.id.versionNameText)
		versionNameText.text = "1.3.6"
	}

	/**
	 * The single View parameter matches the signature Android requires for click handlers named in
	 * a layout's onClick attribute; the view itself is not read.
	 */
	fun onProtocolClicked(v: View) {
		val title = getString(R.string.protocolname1)
		WebActivity.start(this, "https://novel.example/agreement.html", title)
	}

	fun onProtocol2Clicked(v: View) {
		val title = getString(R.string.protocolname2)
		WebActivity.start(this, "https://novel.example/privacy.html", title)
	}
}
