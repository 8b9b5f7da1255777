package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.telrinor.adnovel.global.LocalAccountManager

class MaskView:FrameLayout {
    constructor(ctx:Context):super(ctx){
        addView(layer1)
        addView(layer2)
    }

    constructor(ctx:Context, attr:AttributeSet):super(ctx, attr){
        addView(layer1)
        addView(layer2)
    }

    fun setReadMode(b:Boolean){
        if(b){
            // (255*0.2).toInt() = 51 = 0x33, so the colour is 0x33EB6100, an orange tint at about
            // 20% opacity.
            val alpha = (0xff*0.2).toInt()
            val color = (alpha.shl(24) + 0xEB6100)
            layer2.setBackgroundColor(color)
        }else{
            layer2.setBackgroundColor(0x00000000)
        }
    }

    fun setNightMode(b:Boolean){
        if(b){
            // Dims with 0x66000000, which is black at alpha 102 (about 40%). Only layer1 changes,
            // so layer2's tint stays as read mode set it.
            layer1.setBackgroundColor(0x66000000.toInt())
        }else{
            layer1.setBackgroundColor(0x00000000.toInt())
        }
    }

    /**
     * These initializers run before the constructor bodies, so addView receives built views.
     */
    val layer1: View = View(context)
    val layer2: View = View(context)

    fun ref(){
        // Read mode sets layer2's tint, night mode layer1's dim; each leaves the other layer as it is.
        setReadMode(LocalAccountManager.getInstance().readReadMode())
        setNightMode(LocalAccountManager.getInstance().readNightMode())
    }
}
