package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.telrinor.adnovel.global.LocalAccountManager

class MaskView:FrameLayout {
    constructor(ctx:Context):super(ctx){
        addView(nightLayer)
        addView(readModeLayer)
    }

    constructor(ctx:Context, attr:AttributeSet):super(ctx, attr){
        addView(nightLayer)
        addView(readModeLayer)
    }

    fun setReadMode(b:Boolean){
        if(b){
            // (255*0.2).toInt() = 51 = 0x33, so the colour is 0x33EB6100, an orange tint at about
            // 20% opacity.
            val alpha = (0xff*0.2).toInt()
            val color = (alpha.shl(24) + 0xEB6100)
            readModeLayer.setBackgroundColor(color)
        }else{
            readModeLayer.setBackgroundColor(0x00000000)
        }
    }

    fun setNightMode(b:Boolean){
        if(b){
            // Dims with 0x66000000, which is black at alpha 102 (about 40%). Only nightLayer changes,
            // so readModeLayer's tint stays as read mode set it.
            nightLayer.setBackgroundColor(0x66000000)
        }else{
            nightLayer.setBackgroundColor(0x00000000)
        }
    }

    /**
     * These initializers run before the constructor bodies, so addView receives built views.
     */
    val nightLayer: View = View(context)
    val readModeLayer: View = View(context)

    fun ref(){
        // Read mode sets readModeLayer's tint, night mode nightLayer's dim; each leaves the other layer as it is.
        setReadMode(LocalAccountManager.getInstance().readReadMode())
        setNightMode(LocalAccountManager.getInstance().readNightMode())
    }
}
