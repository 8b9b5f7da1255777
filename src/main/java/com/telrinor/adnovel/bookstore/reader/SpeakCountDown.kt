/*
 * Runs the listening sleep timer for the reader: newInstance stores the chosen Type and label,
 * then either starts a one-second-tick CountDownTimer or only sets a label. Tick and finish
 * callbacks write the remaining time or the idle label into the optional TextView. When the timer
 * finishes or cancel is called, type returns to NONE. Only a finished countdown invokes onTimeUp.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.CountDownTimer
import android.widget.TextView

class SpeakCountDown {


    enum class Type{
        NONE,M15,M30,M60,M90,OneChapter
    }

    private var countDown: CountDownTimer? = null

    private var textView:TextView? = null

    private lateinit var type:Type

    var onTimeUp: () -> Unit = {}

    /**
     * Replaces the countDown field with a fresh timer that is started at once, so cancel can stop
     * it later.
     */
    private fun countDown(time:Long){

        countDown = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division leaves the seconds unpadded, for example 125000 ms gives sec
                // 125 and min 2, shown as "2:5".
                val sec = millisUntilFinished/1000
                val min = sec/60
                textView?.text = "$min:${sec - min *60}"
            }

            override fun onFinish() {
                textView?.text = "定时"
                type = Type.NONE
                onTimeUp()
            }
        }.apply {
            start()
        }
    }

    /**
     * Throws UninitializedPropertyAccessException on an instance built with the bare constructor,
     * because only newInstance assigns the lateinit type.
     */
    fun getType():Type{
        return type
    }

    fun cancel(){
        countDown?.cancel()
        countDown = null
        textView?.text = "定时"
        type = Type.NONE
    }

    companion object {
        fun newInstance(type: Type,textView: TextView? = null): SpeakCountDown {

            return SpeakCountDown().apply {
                this.type = type
                this.textView = textView
                when(type) {
                    Type.M15 -> {
                        countDown(1000*60*15)
                    }
                    Type.M30 -> {
                        countDown(1000*60*30)
                    }
                    Type.M60 -> {
                        countDown(1000*60*60)
                    }
                    Type.M90 -> {
                        countDown(1000*60*90)
                    }
                    // OneChapter starts no timer and only sets its label, so onTimeUp never fires
                    // for it, and NONE does nothing.
                    Type.OneChapter -> {
                        textView?.text = "本章"
                    }
                    else -> {

                    }
                }
            }

        }
    }
}
