/*
 * Provides a base activity that ties RxJava HTTP calls and LiveData call states to loading
 * feedback, failure toasts and the activity lifecycle, plus Activity extensions for routing and
 * Wi-Fi checks. Every handle* method hands its callbacks to handleHttpObservable and adds the
 * returned disposable to one shared CompositeDisposable, which onDestroy clears. onCreate is
 * final: subclasses build their UI in onActivityCreate, after which the mask view is laid over the
 * content and the status bar spacer is resized. onStart records the start time, refreshes the mask
 * and runs a pending login-gated action once.
 */
package com.telrinor.adnovel.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.kaopiz.kprogresshud.KProgressHUD
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.http.JumpType
import com.telrinor.adnovel.http.SYResponse
import com.telrinor.adnovel.http.getHttpFailMessage
import com.telrinor.adnovel.http.handleHttpObservable
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.view.LoaddingAnimeView
import com.telrinor.adnovel.view.MaskView
import com.telrinor.adnovel.view.ShareDialog
import com.telrinor.adnovel.viewmodel.SYHttpCall
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.startActivity

open class BaseActivity:AppCompatActivity(){
    companion object {
        /**
         * The key "entrance" matches the extra read back by the entrance property, so an activity
         * started with this pair reports the given value instead of "none".
         */
        fun entrancePair(entrance:String) = "entrance" to entrance
    }

    /**
     * Kept as a lambda property so it can serve as a default argument while still dispatching to a
     * subclass's override of onHttpFail.
     */
    val defOnHttpFail : (Any?, Throwable?)->Unit={data,ex->
        onHttpFail(data,ex)
    }

    /**
     * Unlike the variants below, success is not filtered on the response code, and the
     * single-argument fail callback is adapted to defOnHttpFail with null data.
     */
    fun <T> handleHttp(
        observable:Observable<SYResponse<T>>,
        onFail:(Throwable?)->Unit={defOnHttpFail(null,it)},
        onSuccess:(SYResponse<T>)->Unit
    ){
        val dis=handleHttpObservable(observable,onSuccess,onFail)
        disposables.add(dis)
    }

    val disposables=CompositeDisposable()

    /**
     * Shared, lazily created HUD used only by observeHttpCallLiveData, so overlapping observers
     * show and dismiss the same dialog.
     */
    val hud:KProgressHUD by lazy {
        KProgressHUD(this)
                .setCancellable(false)
    }

     var maskView:MaskView?=null
         private set

    /**
     * Looked up on every access; it is null when the layout lacks the view, which turns the anime
     * calls below into no-ops.
     */
    val animeView:LoaddingAnimeView? get()= findViewById(R.id._loaddingAnime)

   open fun onActivityCreate(savedInstanceState:Bundle?){

   }


   /**
    * Subclasses must set their content in onActivityCreate: the mask is added afterwards so it
    * sits on top, and the status bar spacer can only be found once content exists. maskView is
    * still null during onActivityCreate.
    */
   final override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
       onActivityCreate(savedInstanceState)
       this.maskView= MaskView(this)
       addContentView(maskView,ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT
       ))

       findViewById<View>(R.id._statusBarView)?.let {
           it.layoutParams.height= GlobalInfos.statusBarHeight
       }
   }
    fun <T> handleHttpWithDialog(
        observable:Observable<SYResponse<T>>,
        onFail:(SYResponse<T>?, Throwable?)->Unit=defOnHttpFail,
        onSuccess:(SYResponse<T>)->Unit
    ){
        // Each call creates and shows its own non-cancellable HUD, separate from the shared lazy
        // one, so every call dismisses only its own dialog.
        val hud=KProgressHUD(this)
                .setCancellable(false)
                .show()
        val dis=handleHttpObservable(observable,{
            hud.dismiss()
            // A response whose code is not 200 goes to onFail with the response and a null
            // exception, while a transport error arrives with null data; for example, code 401
            // calls onFail(response, null).
            if (it.code==200)
            onSuccess(it)
            else
                onFail(it,null)
        },{
            hud.dismiss()
            onFail(null,it)
        })
        disposables.add(dis)
    }

    fun <T> handleHttpBackground(
        observable:Observable<SYResponse<T>>,
        onFail:(SYResponse<T>?, Throwable?)->Unit=defOnHttpFail,
        onSuccess:(SYResponse<T>)->Unit
    ){
        val dis=handleHttpObservable(observable,{
            if (it.code==200)
                onSuccess(it)
            else
                onFail(it,null)
        },{
            onFail(null,it)
        })
        disposables.add(dis)
    }


    fun <T> handleHttpWithLoaddingAnime(
            observable:Observable<SYResponse<T>>,
            showAnime:Boolean=true,
            onFail:(SYResponse<T>?, Throwable?)->Unit=defOnHttpFail,
            onSuccess:(SYResponse<T>)->Unit
    ){
        // With showAnime false the animation is not started, but it is still stopped on
        // completion, which can end an animation started by another call.
        if (showAnime)
            animeView?.startAnime()

        val dis=handleHttpObservable(observable,{
            animeView?.stopAnime()
            if (it.code==200)
                onSuccess(it)
            else
                onFail(it,null)
        },{
            animeView?.stopAnime()
            onFail(null,it)
        })
        disposables.add(dis)
    }

    fun <T> observeHttpCallLiveData(
            liveData:LiveData<SYHttpCall<T>>,showHUD:Boolean=true,
            onFail:(SYHttpCall<T>)->Unit={
                val toast=Toast.makeText(this,it.message, Toast.LENGTH_SHORT)
                toast.show()
            },
            onSuccess:(SYHttpCall<T>)->Unit={}

    ){
        // Observing with this activity as owner delivers states only while it is started; for
        // example, a state that is not complete shows the HUD, and a later complete, unsuccessful
        // state dismisses it and calls onFail.
        liveData.observe(this, Observer {
            if (it!=null){
                if (it.isComplete){
                    if (showHUD)
                      hud.dismiss()
                    if (it.isSuccess)
                        onSuccess(it)
                    else
                        onFail(it)
                }
                else{
                    if (showHUD)
                      hud.show()
                }

            }
        })
    }


    fun <T> observeHttpCallLiveDataWithLoaddingAnime(
        liveData:LiveData<SYHttpCall<T>>,showAnime:Boolean=true,
        onFail:(SYHttpCall<T>)->Unit={
            val toast=Toast.makeText(this,it.message, Toast.LENGTH_SHORT)
            toast.show()
        },
        onSuccess:(SYHttpCall<T>)->Unit={}

    ){
        liveData.observe(this, Observer {
            if (it!=null){
                if (it.isComplete){
                    if (showAnime)
                        animeView?.stopAnime()
                    if (it.isSuccess)
                        onSuccess(it)
                    else
                        onFail(it)
                }
                else{
                    if (showAnime)
                        animeView?.startAnime()
                }

            }
        })
    }

    /**
     * The message is built from whichever of data or ex is non-null, matching the two ways the
     * handle* methods report failure.
     */
    open fun onHttpFail(data:Any?, ex:Throwable?){
        val toast=Toast.makeText(this,getHttpFailMessage(data,ex),Toast.LENGTH_SHORT)
        toast.show()
    }


    /**
     * Reset at the start of each onStart, so it measures from the latest start rather than from
     * creation.
     */
    var  startTime:Long= System.currentTimeMillis()
    protected set

    override fun onDestroy() {
        // Disposes every subscription added by the handle* methods so none outlives the activity;
        // clear, unlike dispose, leaves the container reusable.
        disposables.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        // Set before super.onStart so it is in place before the analytics call below.
        startTime=System.currentTimeMillis()
        super.onStart()
        UMAnalytics.onActivityStart(this)
        refMaskView()
        onStartLoginRunable?.also {
            if (LocalAccountManager.instance.isLogin)
               it.invoke()
            // Cleared even when the user is not logged in, so the action is dropped rather than
            // retried on a later start.
            onStartLoginRunable=null
        }
    }

    fun refMaskView(){
        this.maskView?.ref()
    }

   // Runs once on the next start, only if the user is logged in by then
   var onStartLoginRunable:(()->Unit)?=null

    override fun onStop() {
        UMAnalytics.onActivityStop(this)
        super.onStop()

    }

   fun shareWeb(
                         url:String,
                         imageUrl: String?,
                         title:String,
                         des:String,
                         onSuccess:(()->Unit)?=null
   ){

       val web= UMWeb(url)
       web.setTitle(title)
       // Falls back to the launcher icon as the thumbnail when no image URL is given.
       if (imageUrl==null)
         web.setThumb(UMImage(this, R.mipmap.ic_launcher))
       else
         web.setThumb(UMImage(this,imageUrl))
       web.setDescription(des)
       ShareDialog(this).apply {
           // The dialog passes in the platform the user picks, and a share action is built and
           // sent for it; only a successful result shows a toast.
           setup {platform->
               ShareAction(this@BaseActivity)
                  .withMedia(web)
                   .withText(url)
                  .setPlatform(platform)
                  .setCallback(object : UMShareListener {
                      override fun onResult(media: SHARE_MEDIA?) {
                          val toast=Toast.makeText(this@BaseActivity,"分享成功",Toast.LENGTH_SHORT)
                          toast.show()
                      }

                      override fun onCancel(media: SHARE_MEDIA?) {
                      }

                      override fun onError(media: SHARE_MEDIA?, e: Throwable?) {
                      }

                      override fun onStart(media: SHARE_MEDIA?) {
                      }
                  })
                  .share()
           }
           show()
       }


   }

    fun shareBook(bookId:Long,imageUrl:String?,title:String,des:String){
        shareWeb("https://a.app.qq.com/o/simple.jsp?pkgname=com.telrinor.adnovel",imageUrl,title,des)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the share SDK so it receives the outcome of activities it launched
        // for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data)
    }

    /**
     * Defaults to "none" when the activity was started without an entrance extra.
     */
    val entrance:String get()=intent.getStringExtra("entrance")?:"none"
}


/**
 * Routes by jump type; types that need an id parse value as a Long, so a null or non-numeric value
 * such as "abc" makes toLongOrNull return null and nothing is opened. An unmatched type also does
 * nothing.
 */
fun Activity.jump(type:Int,value:String?,entrance:String?=null) {
    when(type) {
        JumpType.书籍详情.type -> {
            value?.toLongOrNull()?.let {
                if (entrance == null)
                    BookDetailActivity.startActivity(this, it)
                else BookDetailActivity.startActivity(this, it,entrance)
            }
        }
        JumpType.二级页.type -> {
            value?.toLongOrNull()?.let {
                ListFragmentActivity.startSecondTemplateList(this,it,"详情")
            }
        }
        JumpType.单个书单.type -> {
            value?.toLongOrNull()?.let {
                ListFragmentActivity.startBookGroupDetailList(this,it)
            }
        }
        JumpType.女频书单.type -> {
            ListFragmentActivity.startBookGroupList(this,2)
        }
        JumpType.男频书单.type -> {
            ListFragmentActivity.startBookGroupList(this,1)
        }
        // The entrance is passed as an intent extra only when one is given, so PayActivity
        // otherwise sees "none".
        JumpType.VIP购买.type -> {
            if (entrance == null)
                startActivity<PayActivity>()
            else startActivity<PayActivity>(BaseActivity.entrancePair(entrance))
        }
        JumpType.链接.type -> {
            value?.let {
                WebActivity.start(this,it)
            }
        }
    }
}

fun Activity.isConnectedWifi(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = cm.activeNetworkInfo
    // activeNetworkInfo is null when there is no active network, which yields false here; a
    // connected mobile network also yields false.
    return info != null && info.isConnected && info.type== ConnectivityManager.TYPE_WIFI
}
