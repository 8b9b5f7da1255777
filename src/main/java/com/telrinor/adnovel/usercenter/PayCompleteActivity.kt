/*
 * Shows a purchase receipt with the amount and number of days passed in by the caller, and closes
 * on the done button or back.
 */
package com.telrinor.adnovel.usercenter

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity

import org.jetbrains.anko.startActivity

class PayCompleteActivity : ActionbarActivity() {

    companion object {
        /**
         * The extra keys amount and daycount must match the ones read in onActivityCreate.
         */
        fun startActivity(context:Context, amount:Double, dayCount:Int){
            context.startActivity<PayCompleteActivity>(
                "amount" to amount,
                "daycount" to dayCount
            )
        }
    }
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_complete)
        initActionbar("会员支付")
        // Missing extras fall back to zero, so the screen would show ¥0.0 and 0天; an amount of
        // 30.0 shows as ¥30.0.
        findViewById<TextView>(R.id.amountText).text = "\u00a5"+intent.getDoubleExtra("amount",0.0)
        findViewById<TextView>(R.id.dayCountText).text = intent.getIntExtra("daycount",0).toString()+"天"
        findViewById<TextView>(R.id.doneButton).setOnClickListener {
            complete()
        }

    }

    fun complete(){
        finish()
    }

    override fun onBackPressed() {
        complete()
    }
}
