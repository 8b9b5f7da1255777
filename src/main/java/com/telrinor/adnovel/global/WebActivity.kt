/*
 * Hosts a web page in an AgentWeb view and exposes this activity to the page's script under the
 * name "android". From there the page can show toasts, share a link to WeChat or WeChat moments,
 * and open a book's detail screen. A successful share is reported back to the page by calling
 * window.onShareSuccess. Once the page reports its title, it replaces the action bar title. The
 * token and the user id are handed out only while the view's current URL passes isOwnPage.
 */
package com.telrinor.adnovel.global

import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.just.agentweb.AgentWeb
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.jetbrains.anko.startActivity
import android.content.Context
import android.net.Uri
import java.util.concurrent.FutureTask

class WebActivity : ActionbarActivity() {

    companion object {
        /**
         * Passes the URL and title as intent extras; the default empty title makes the screen fall
         * back to a fixed heading.
         */
        fun start(context: Context, url: String, title: String = "") {
            context.startActivity<WebActivity>("url" to url, "title" to title)
        }
    }

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_web)


        val title = intent.getStringExtra("title")
        if (TextUtils.isEmpty(title)) {
            initActionbar("详情")
        } else {
            initActionbar(title!!)
        }

        // The page's own title later replaces the initial one through webChromeClient, which is
        // already set here because property initializers run at construction, before
        // onActivityCreate.
        webView= AgentWeb.with(this)//传入Activity
            .setAgentWebParent(findViewById<FrameLayout>(R.id.web), FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            )//传入AgentWeb 的父控件
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorAccent))// 使用默认进度条，可以自定义颜色
            .setWebChromeClient(webChromeClient)
            .createAgentWeb()
            .go(intent.getStringExtra("url"))
        // Registers this activity so that its @JavascriptInterface methods can be called from the
        // page as window.android.methodName(...).
        webView?.jsInterfaceHolder?.addJavaObject("android", this);

    }

    /**
     * Null until onActivityCreate builds it, so every use goes through safe calls.
     */
    var webView: AgentWeb?=null

    private val webChromeClient = object : WebChromeClient() {

        override fun onReceivedTitle(view: WebView?, title: String?) {

            super.onReceivedTitle(view, title)
            setCenterTitle(title)
        }
    }


    /**
     * Called from the share callbacks rather than from the page; the script call lets the page
     * react to a completed share.
     */
    fun onShareSuccess(){
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
        webView?.jsAccessEntrace?.quickCallJs("window.onShareSuccess");
    }
    @JavascriptInterface
    fun androidToast(text:String){
        // Bridge methods are invoked on a background thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(object : Runnable{
            override fun run() {
                Toast.makeText(this@WebActivity,text, Toast.LENGTH_SHORT).show();
            }
        })
    }
    @JavascriptInterface
    fun shareWeChat(title:String,des:String,imageUrl:String,url:String){
        // Differs from shareWeChatGroup only in platform; cancel and error are ignored, so the
        // page is told only of success.
        ShareAction(this)
            .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
            .setCallback(object :
                UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {
                    onShareSuccess()
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                }

                override fun onStart(share_media: SHARE_MEDIA) {

                }


            })
            .withMedia(UMWeb(url).apply {
                setTitle(title)
                setDescription(des)
                setThumb(UMImage(this@WebActivity, imageUrl))
            })
            .share()//启动分享

    }
    @JavascriptInterface
    fun shareWeChatGroup(title:String,des:String,imageUrl:String,url:String){
        ShareAction(this)
            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
            .setCallback(object :
                UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {
                    onShareSuccess()
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                }

                override fun onStart(share_media: SHARE_MEDIA) {

                }


            })
            .withMedia(UMWeb(url).apply {
                setTitle(title)
                setDescription(des)
                setThumb(UMImage(this@WebActivity, imageUrl))
            })
            .share()//启动分享

    }
    @JavascriptInterface
    fun openBook(bookid:String){
        // A non-numeric id such as "abc" gives null, and nothing opens.
        bookid.toLongOrNull()?.let {
            BookDetailActivity.startActivity(this,it)
        }
    }

    /**
     * The token and the user id go only to the app's own pages, whichever page the view has
     * navigated to. The bridge runs off the main thread, where the WebView can't be read.
     */
    private fun isOwnPage(): Boolean = FutureTask { webView?.webCreator?.webView?.url }
        .also { runOnUiThread(it) }.get()
        ?.let { Uri.parse(it) }?.let { it.scheme == "https" && it.host == "novel.example" } == true

    @JavascriptInterface
    fun getToken():String?{
        return if (isOwnPage()) LocalAccountManager.getInstance().token else null
    }

    // Context has a hidden getUserId(): Int that the compile-time framework jar exposes.
    @Suppress("VIRTUAL_MEMBER_HIDDEN", "RETURN_TYPE_MISMATCH_ON_OVERRIDE")
    @JavascriptInterface
    fun getUserId():String{
        // "0" is returned both off the own pages and when no user info is stored, so the page
        // can't tell these cases apart.
        if (!isOwnPage()) return "0"
        return LocalAccountManager.getInstance().readUserInfo()?.id?.toString()?:"0"
    }

}
