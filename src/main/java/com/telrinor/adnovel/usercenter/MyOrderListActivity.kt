/*
 * Shows MyOrderListFragment under an action bar with a purchase-records title.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity

class MyOrderListActivity : ActionbarActivity() {
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        setContentView(R.layout.activity_my_order_list)
        initActionbar("购买记录")
        // Runs on every creation, so a new fragment replaces any restored one.
        supportFragmentManager.beginTransaction().replace(R.id.container,
            MyOrderListFragment()
        ).commit()

    }
}
