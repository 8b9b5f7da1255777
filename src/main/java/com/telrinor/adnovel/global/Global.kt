/*
 * Kotlin extension helpers: Glide image loading into ImageViews, color lookup, ViewModel
 * retrieval, login-gated navigation, and small formatting and view utilities. Each loader builds a
 * Glide request from the view, center-crops it and loads into that same view. The login helpers
 * ask LocalAccountManager and otherwise open LoginActivity. One file-level DecimalFormat serves
 * every Float.decimalFormat call.
 */
package com.telrinor.adnovel.global

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.telrinor.adnovel.R
import com.telrinor.adnovel.usercenter.account.LoginActivity

import java.text.DecimalFormat

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 加载显示图片，默认使用centerCrop
 * @param url 图片地址，空时采用placeholder
 * @param placeholder 默认占位符
 */
fun ImageView.loadImage(url: String?, placeholder: Int? = null) {
    // A null url becomes an empty string. The run block applies the placeholder only when one is
    // given, then returns the same request so the chain continues.
    GlideApp.with(this)
            .load(url ?: "")
            .run { placeholder?.run { placeholder(placeholder) }; this }
            .centerCrop()
            .into(this)
}

fun ImageView.loadBookCover(url: String?, placeholder: Int = R.drawable.defcover) {
    GlideApp.with(this)
            .load(url ?: "")
            .placeholder(placeholder)
            .centerCrop()
            .into(this)
}

fun ImageView.loadUserImage(url: String?, placeholder: Int = R.drawable.defuser) {
    GlideApp.with(this)
            .load(url ?: "")
            .placeholder(placeholder)
            .centerCrop()
            .into(this)
}

fun ImageView.loadFromAsset(path: String) {
    GlideApp.with(this)
            .load(Uri.parse("file:///android_asset/$path"))
            .centerCrop()
            .into(this)
}


fun View.getColorRes(colorId: Int): Int {
    return ContextCompat.getColor(context, colorId)
}

fun Context.getColorRes(colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}


/**
 * 获取
 */
inline fun <reified T : ViewModel> modelOf(activity: androidx.fragment.app.FragmentActivity): T {
    // Activity scope means fragments asking through the same activity get the same instance of T.
    val provider = ViewModelProviders.of(activity)
    return provider.get(T::class.java)
}

inline fun <reified T : ViewModel> modelOf(fragment: Fragment): T {
    val provider = ViewModelProviders.of(fragment)
    return provider.get(T::class.java)
}

inline fun <reified T : ViewModel> FragmentActivity.getModel(): T {
    val provider = ViewModelProviders.of(this)
    return provider.get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.getModel(): T {
    val provider = ViewModelProviders.of(this)
    return provider.get(T::class.java)
}


/**
 * When not logged in, only LoginActivity is started; run is not called, then or later.
 */
fun Context.checkLogin(run: () -> Unit) {
    if (LocalAccountManager.getInstance().isLogin()) {
        run()
    } else {
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray())
    }
}


/**
 * Only checks that the text is exactly 11 characters long; the characters themselves are not
 * inspected.
 */
fun EditText.isMobile() = text.length == 11

inline fun <reified T : Activity> Activity.startActivityIfLogin(vararg params: Pair<String, Any?>) {
    if (LocalAccountManager.getInstance().isLogin()) {
        AnkoInternals.internalStartActivity(this, T::class.java, params)
    } else {
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray())
    }
}


/**
 * The pattern "0.0" always shows one decimal digit, e.g. 3f gives "3.0"; default half-even
 * rounding turns 0.25f into "0.2".
 */
private val decimalFormat = DecimalFormat("0.0")

fun Float.decimalFormat(): String {
    return decimalFormat.format(this)
}

fun ViewGroup.setAllEnable(enable: Boolean) {
    isEnabled = enable
    // Nested groups recurse, so every descendant, and each group itself, gets the same state.
    for (view in children) {
        if (view is ViewGroup) {
            view.setAllEnable(enable)
        } else {
            view.isEnabled = enable
        }
    }
}


/**
 * 把rgb分量转换为颜色值（去透明度）
 */
fun fromRGB(red: Float, green: Float, blue: Float): Int {
    val alpha = 0xFF

    // Scales a 0..1 channel to 0..255, rounding by adding 0.5 before truncating; 0.5f gives 128.
    fun component(v: Float) = ((v * 0xFF) + 0.5f).toInt()

    // Alpha is fixed at 0xFF and inputs are expected within 0..1; e.g. fromRGB(1f, 0.5f, 0f) =
    // 0xFFFF8000.
    return (alpha shl 24) or (component(red) shl 16) or (component(green) shl 8) or (component(blue))
}
