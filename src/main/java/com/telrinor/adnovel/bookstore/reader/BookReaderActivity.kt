/*
 * Runs a full-screen book reader: a ViewPager shows a cover page at index 0 and one fragment per
 * chapter after it, so pager position p holds chapter p - 1. Creation first gets a ReadHistory,
 * either from local storage or by fetching the book details, and only then calls setup. setup
 * loads the chapters, jumps to the requested or last-read chapter, and wires the setting layers,
 * which read readHistory. Repeating CountDownTimers refresh the clock and battery, reload banner
 * ads and count reading minutes. Speech mode locks paging and lets vertical drags move the spoken
 * sentence.
 */
package com.telrinor.adnovel.bookstore.reader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.BatteryManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kaopiz.kprogresshud.KProgressHUD
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.bookstore.bookdetail.ChapterListActivity
import com.telrinor.adnovel.bookstore.bookdetail.ReadCompleteActivity
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BookDownloadManager
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.Rotate3dAnimation
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.tts.ANSyntherizer
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import com.telrinor.adnovel.viewmodel.BookReaderViewModel
import com.telrinor.adnovel.viewmodel.BookShelfViewModel
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import com.telrinor.room.BookChapter
import com.telrinor.room.DLState
import com.telrinor.room.DLTask
import com.telrinor.room.ReadHistory
import com.telrinor.room.RoomManager
import com.telrinor.room.ShelfBook

import io.reactivex.subjects.PublishSubject

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_book_reader.*

import org.apache.commons.io.FileUtils
import org.jetbrains.anko.startActivity

import timber.log.Timber

/**
 * Holds the reader state shared by its pages, listeners and layers. This includes the pager
 * adapter, view models, timers, speech synthesizer, and the reading-time and chapter counters that
 * finish posts to UMAnalytics.
 */
class BookReaderActivity : BaseActivity() {
    companion object {

        /**
         * Launches the reader through createIntent. A chapterId of 0 means no chapter was chosen,
         * and the reader then falls back to the saved history.
         */
        fun start(context: Context, bookId: Long, chapterId:Long = 0, entrance:String? = null) {
            context.startActivity(createIntent(context, bookId, chapterId, entrance))
        }

        /**
         * CLEAR_TOP together with SINGLE_TOP means that a reader already in the task has the
         * activities above it cleared and is reused rather than stacked a second time. The
         * entrance, when given, is stored under the key and value that entrancePair returns.
         */
        fun createIntent(context: Context, bookId: Long, chapterId:Long = 0, entrance:String? = null) : Intent {
            return Intent(context, BookReaderActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra("bookId", bookId)
                putExtra("chapterId", chapterId)
                if(entrance!=null) {
                    val pair = entrancePair(entrance)
                    putExtra(pair.first, pair.second)
                }
            }
        }
        /**
         * Plays an opening animation from a cover thumbnail. A full-window overlay copies the
         * thumbnail's drawable and lays it, with a themed background, at the thumbnail's window
         * position and size. Both then grow to fill the screen while moving to its centre over
         * 1000 ms. Nothing happens unless the context is a BaseActivity.
         */
        fun startWithAnime(context:Context, bookId:Long, imageView: ImageView, entrance: String? = null) {
            val location = IntArray(2)
            imageView.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
            val activity = context as? BaseActivity
            if(activity != null) {
                val viewModel = ViewModelProviders.of(activity)[ReaderSettingViewModel::class.java]
                // The overlay background uses the saved theme, or the night theme when night mode
                // is on. This is the same rule the settings observer in onActivityCreate applies.
                var themeSetting = viewModel.getThemeDetail(viewModel.readReadSetting().theme)
                if (LocalAccountManager.getInstance().readNightMode()) {
                    themeSetting = viewModel.getNightTheme()
                }
                // Real metrics include the system bar areas, so the scale targets the whole
                // physical screen, matching the immersive full-screen reader.
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getRealMetrics(metrics)
                val screenHeight = metrics.heightPixels
                val screenWidth = metrics.widthPixels
                // An overlay left by an earlier animation still carries this id. It is removed
                // first so overlays do not pile up and the id finds only the new one.
                val viewParent = activity.window.findViewById<View>(R.id.coverAnimeView)
                if(viewParent!=null) {
                    (viewParent.parent as? ViewGroup)?.removeView(viewParent)
                }
                // The view is inflated with no parent; its full-window layout params are supplied
                // when it is added to the window below.
                val cloneView: View =
                    LayoutInflater.from(context).inflate(R.layout.view_coveranime, null)
                val coverView = cloneView.findViewById<ImageView>(R.id.gImageView)
                val backgroundView = cloneView.findViewById<View>(R.id.backgroundLayout)
                val backgroundImageView = cloneView.findViewById<ImageView>(R.id.backgroundImageView)
                backgroundImageView.setImageResource(themeSetting.bgRes)
                coverView.setImageDrawable(imageView.drawable)
                cloneView.id = R.id.coverAnimeView
                val imageLayoutParams = coverView.layoutParams
                // The margins and size place the copy exactly over the thumbnail. This takes
                // effect only when the parent gives FrameLayout params; otherwise the copy keeps
                // its layout position.
                if (imageLayoutParams is FrameLayout.LayoutParams) {
                    imageLayoutParams.topMargin = location[1]
                    imageLayoutParams.leftMargin = location[0]
                    imageLayoutParams.width = imageView.width
                    imageLayoutParams.height = imageView.height
                }
                val bgLayoutParams = backgroundView.layoutParams
                if (bgLayoutParams is FrameLayout.LayoutParams) {
                    bgLayoutParams.topMargin = location[1]
                    bgLayoutParams.leftMargin = location[0]
                    bgLayoutParams.width = imageView.width
                    bgLayoutParams.height = imageView.height
                }
                // The overlay spans the whole window.
                activity.window.addContentView(
                    cloneView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // Only the cover runs this Rotate3dAnimation, from 0 to -90 degrees with half the
                // thumbnail height as its fourth argument. It runs alongside the scale and move
                // that the background shares.
                val rotateAnimation =
                    Rotate3dAnimation(
                        0f,
                        -90f,
                        0f,
                        imageView.height / 2f,
                        0f,
                        false
                    )
                rotateAnimation.interpolator = AccelerateInterpolator()
                rotateAnimation.duration = 1000L
                // These are the factors that make the thumbnail fill the screen. A 1080 x 2340
                // screen and a 270 x 360 thumbnail give 4 and 6.5. Width and height are scaled
                // separately, so the thumbnail's aspect ratio is not kept.
                val scaleWRatio = screenWidth.toFloat() / imageView.width
                val scaleHRatio = screenHeight.toFloat() / imageView.height
                val animationSet = AnimationSet(true)
                animationSet.addAnimation(rotateAnimation)
                // Scaling happens about the view's own centre (RELATIVE_TO_SELF 0.5), so growth
                // alone keeps the centre fixed. The translation below then carries that centre to
                // the screen centre.
                val scaleAnimation = ScaleAnimation(
                    1f,
                    scaleWRatio,
                    1f,
                    scaleHRatio,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                scaleAnimation.duration = 1000L
                animationSet.addAnimation(scaleAnimation)
                // The move is the screen centre minus the view centre. On a 1080-wide screen, a
                // 270-wide thumbnail at left 40 has its centre at 175, so it moves 540 - 175 = 365
                // px right. The same rule applies vertically.
                val translateAnimation = TranslateAnimation(
                    0f,
                    screenWidth / 2f - location[0] - imageView.width / 2f,
                    0f,
                    screenHeight / 2f - location[1] - imageView.height / 2f
                )
                translateAnimation.duration = 1000L
                animationSet.addAnimation(translateAnimation)
                coverView.startAnimation(animationSet)
                // The background gets the same scale and move but no rotation, so it ends up
                // covering the screen behind the turning cover.
                val backgroundAnimSet = AnimationSet(true)
                val scaleAnimation2 = ScaleAnimation(
                    1f,
                    scaleWRatio,
                    1f,
                    scaleHRatio,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                scaleAnimation2.duration = 1000L
                backgroundAnimSet.addAnimation(scaleAnimation2)
                val translateAnimation2 = TranslateAnimation(
                    0f,
                    screenWidth / 2f - location[0] - imageView.width / 2f,
                    0f,
                    screenHeight / 2f - location[1] - imageView.height / 2f
                )
                translateAnimation2.duration = 1000L
                backgroundAnimSet.addAnimation(translateAnimation2)
                backgroundView.startAnimation(backgroundAnimSet)
                // BookReaderStartWithAnimeListener is given the views, the start location and the
                // book details, and is attached to the background set.
                backgroundAnimSet.setAnimationListener(
                    BookReaderStartWithAnimeListener(
                        activity,
                        backgroundView,
                        coverView,
                        context,
                        imageView,
                        location,
                        bookId,
                        entrance
                    )
                )
            }
        }
    }
    /**
     * The book being read. It is copied from the intent in onActivityCreate and passed to the view
     * model and the adapter; it stays 0 until then.
     */
    var bookId = 0L
    lateinit var settingViewModel: ReaderSettingViewModel
    lateinit var bookShelfViewModel : BookShelfViewModel
    /**
     * This is replaced whenever setupAdapter runs, so page titles, counts and chapters must always
     * be read from the current adapter.
     */
    lateinit var adapter: FragmentPagerAdapter
    lateinit var viewModel: BookReaderViewModel
    /**
     * Set only after the history lookup or the book-detail request succeeds. setup and the layer
     * listeners read it, so they must not run before it is assigned. Later changes come from the
     * live history observer.
     */
    lateinit var readHistory: ReadHistory
    /**
     * Started in onActivityCreate and cancelled in onDestroy, together with adCountDownTimer.
     */
    lateinit var timeCountDownTimer:CountDownTimer
    lateinit var adCountDownTimer:CountDownTimer
    var shelfBook:ShelfBook? = null
    /**
     * Read by the backProgress button, which sends the current chapter fragment back to this
     * position.
     */
    var seekLastProgress:Int = 0
    /**
     * Captured once at creation. checkShowAd compares it with the live account setting and
     * restarts the reader when the two differ.
     */
    var isShowAd = false
    /**
     * speakChapter refuses to read while this is null, and every other use here skips when it is
     * null.
     */
    var anSyntherizer: ANSyntherizer? = null
    /**
     * Volume-key presses are published here rather than handled in place. Subscribers receive each
     * KeyDownAction with used set to false.
     */
    val keyDownActionPublishSubject = PublishSubject.create<KeyDownAction>()
    var isSpeakMode = false
    var isAddShelfSuccess = false
    /**
     * The touch Y at the last ACTION_DOWN in speech mode, which is the origin for drag offsets.
     */
    var lastDownPointY = 0f
    var offsetCount = 0
    /**
     * Sleep-timer mode for speech; it starts as Type.NONE and is cancelled in onDestroy. In
     * OneChapter mode, a page change ends speech instead of reading the next chapter.
     */
    var speakCountDown:SpeakCountDown = SpeakCountDown.newInstance(SpeakCountDown.Type.NONE)
    var readTimeTimer:CountDownTimer? = null
    /**
     * Counts minutes within the current start/stop span. onStart resets it to -1 and the timer's
     * ticks raise it.
     */
    var readTimeCount = 0
    /**
     * Seconds read, summed from startTime spans in onStop and finish, and posted when the reader
     * finishes.
     */
    var umanReadTimeCount = 0
    var umanReadChapterCount = 0
    lateinit var mTTAdNative: TTAdNative
    /**
     * onPageSelected searches this list by chapter id to find an already-created fragment to read
     * aloud.
     */
    val createdChapterReadFragment = mutableListOf<ChapterReadFragment>()
    /**
     * Cleared whenever the adapter is rebuilt, because the old fragments no longer belong to the
     * pager.
     */
    var currChapterReadFragment: ChapterReadFragment? = null

    /**
     * Order matters here. The view models and setupAdapter must be ready before history is
     * handled, because setup, which runs once history exists, fills the adapter and moves the
     * pager. Without local history the book details are fetched first, and a failed request closes
     * the reader.
     */
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        hideSystemUI()
        setContentView(R.layout.activity_book_reader)
        // Read once here. Later changes to the setting are detected by checkShowAd, not by this
        // field.
        isShowAd = LocalAccountManager.getInstance().isShowAd
        bannerContainer.setIsShowAd(isShowAd)
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        // The value is 0 when the extra is missing.
        bookId = intent.getLongExtra("bookId", 0)
        viewModel = ViewModelProviders.of(this)[BookReaderViewModel::class.java]
        settingViewModel = ViewModelProviders.of(this)[ReaderSettingViewModel::class.java]
        // Marks this book as the one open; finish stores 0 again.
        settingViewModel.saveLastBook(bookId)
        bookShelfViewModel = ViewModelProviders.of(this)[BookShelfViewModel::class.java]
        viewModel.bookId = bookId
        readerSettingView.settingViewModel = settingViewModel
        speakSettingView.settingViewModel = settingViewModel
        // Each settings change restyles the status texts, background and banner with the theme.
        // Night mode takes precedence over the saved theme.
        settingViewModel.settingLiveData.observe(this, Observer {
            if (it != null) {
                readerSettingView.setupUI(it)
                var theme = settingViewModel.getThemeDetail(it.theme)
                if (LocalAccountManager.getInstance().readNightMode()) {
                    theme = settingViewModel.getNightTheme()
                }
                batteryProgress.setColor(theme.subColor)
                timeText.setTextColor(theme.subColor)
                readerTitleText.setTextColor(theme.subColor)
                progressText.setTextColor(theme.subColor)
                background.setBackgroundResource(theme.bgRes)
                bannerContainer.setup(null, theme.adTheme)
                refMaskView()
            }

        })

        // Paging is disabled while speech mode is on, so swiping cannot leave the chapter being
        // spoken.
        settingViewModel.isSpeakMode.observe(this, Observer {
            viewPager.isPagingEnabled = !it
        })
        setupAdapter()
        // A saved history means the book was opened before, and it is used directly. Otherwise a
        // history is created from the fetched details before setup runs.
        val history = viewModel.findHistory()
        if (history == null) {
            handleHttpWithDialog(
                observable = RetrofitClient.apiService.getBookDetail(bookId),
                onFail = { _, _ ->
                    Toast.makeText(this, "书籍信息获取失败", Toast.LENGTH_SHORT).show()
                    finish()
                },
                onSuccess = {
                    readHistory = viewModel.initHistory(
                        bookId,
                        it.data.name,
                        it.data.img,
                        it.data.pen_name,
                        it.data.desc,
                        it.data.ad_pagination_set
                    )
                    setup()
                    val map = mutableMapOf<String, Any?>()
                    map["entrance"] = entrance
                    map["bookname"] = it.data.name
                    UMAnalytics.postEvent(
                        this@BookReaderActivity,
                        UMEvent.显示章节阅读页,
                        map
                    )
                }
            )
        } else {
            readHistory = history
            setup()
            val map = mutableMapOf<String, Any?>()
            map["entrance"] = entrance
            map["bookname"] = history.bookName
            UMAnalytics.postEvent(
                this@BookReaderActivity,
                UMEvent.显示章节阅读页,
                map
            )
        }
        // The timer runs for Long.MAX_VALUE, so it never finishes in practice, and ticks every 5 s
        // to refresh the HH:mm clock and the battery percentage. The init block fills the clock at
        // construction so it is not blank before the first tick.
        timeCountDownTimer = object : CountDownTimer(Long.MAX_VALUE, 5000) {
            val format = SimpleDateFormat("HH:mm")

            init {
                timeText.text = format.format(Date())
            }

            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                timeText.text = format.format(Date())
                val batteryManager: BatteryManager =
                    getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                batteryProgress.progress =
                    batteryManager.getIntProperty(
                        BatteryManager.BATTERY_PROPERTY_CAPACITY
                    )
            }
        }.apply { start() }
        // CountDownTimer calls onTick as soon as it starts, so a banner is requested at once and
        // then every 30 s. loadBannerAd returns immediately when ads are off.
        adCountDownTimer = object : CountDownTimer(Long.MAX_VALUE, 30 * 1000) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                loadBannerAd()
            }
        }.apply { start() }
        // Keeps readHistory current as it changes in the database. Null emissions are ignored, so
        // the last value stays.
        viewModel.findLiveHistory(bookId).observe(this, Observer {
            if (it != null) {
                readHistory = it
            }
        })
        // A null shelf book means the book is not on the shelf, so the add button shows. If it is
        // on the shelf with updataState 1, the flag is cleared and saved; the next emission then
        // has 0 and does not write again.
        bookShelfViewModel.findBook(bookId).observe(this, Observer {
            shelfBook = it
            if(it==null) {
                mainReaderSettingView.findViewById<LinearLayout>(R.id.addShelfButton)
                    .visibility = View.VISIBLE
            } else {
                mainReaderSettingView.findViewById<LinearLayout>(R.id.addShelfButton)
                    .visibility = View.GONE
                if (it.updataState == 1) {
                    it.updataState = 0
                    bookShelfViewModel.update(it)
                }
            }
        })
        // A successful add sets isAddShelfSuccess, so leaving the reader skips the shelf prompt
        // even before the shelf observer reports the book.
        observeHttpCallLiveData(bookShelfViewModel.addCollectLiveData) {
            isAddShelfSuccess = true
            Toast.makeText(this, "加入成功", Toast.LENGTH_SHORT).show()
        }
        // The guide image shows only on first use. Tapping it saves the flag, so it is not shown
        // again.
        if(settingViewModel.getIsFirst()) {
            guideLayer.visibility = View.VISIBLE
            guideLayer.setImageResource(R.drawable.reader_layer)
            guideLayer.setOnClickListener {
                settingViewModel.saveIsFirst(false)
                guideLayer.visibility = View.GONE
            }
        }
        viewPager.isPagingEnabled = true
        viewPager.onSwipeOutAtStart = {
            Toast.makeText(this,"已到第一页", Toast.LENGTH_SHORT).show()
        }
        // Swiping past the last page opens the completion screen. This never happens from the
        // cover, so a book with no chapters (count 1) cannot trigger it.
        viewPager.onSwipeOutAtEnd = {
            if(viewPager.currentItem > 0 )
                if(viewPager.currentItem+1 == viewPager.adapter?.count) {
                    ReadCompleteActivity.start(this, bookId)
                }
        }
        // Optional cover bitmap passed as bytes. It is kept hidden and shrunk away after 200 ms by
        // BookCoverZoomRunnable.
        val byteArray: ByteArray? = intent.getByteArrayExtra("bitmap")
        if (byteArray != null) {
            val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            bookCoverImage.visibility = View.GONE
            bookCoverImage.setImageBitmap(bitmap)
            ViewCompat.setTransitionName(bookCoverImage, "cover")
            bookCoverImage.postDelayed(BookCoverZoomRunnable(this), 200)
        }
    }

    /**
     * INVISIBLE keeps the banner's space in the layout, whereas GONE would release it.
     */
    fun setAdEnable(isAdEnable: Boolean) {
        if(isAdEnable) {
            bannerContainer?.visibility = View.VISIBLE
        } else {
            bannerContainer?.visibility = View.INVISIBLE
        }
    }
    /**
     * Requests up to three express banners sized to the screen width in dp by 60 dp; for example,
     * 1080 px at density 3 gives 360 dp. Only the first returned ad is bound and rendered.
     */
    fun loadBannerAd() {
        if(!LocalAccountManager.getInstance().isShowAd)
            return
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        val width = outMetrics.widthPixels / outMetrics.density
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_BANNER_AD_CODE_ID")
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(width, 60f)
            .setImageAcceptedSize(640, 100)
            .setAdCount(3)
            .build()
        mTTAdNative.loadBannerExpressAd(adSlot, object :
            TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Timber.e(message)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                if (ads == null || ads.isEmpty()) {
                    return
                }

                //获取广告view并绑定到容器中

                val ad = ads.first()
                // The ad's own slide interval equals the 30 s reload period of adCountDownTimer.
                ad.setSlideIntervalTime(30 * 1000)
                bindRenderAd(ad)
                ad.render()
            }

        })
    }
    /**
     * Only a successful render changes the screen, by putting its view into bannerContainer.
     * Clicks and shows are ignored, and render failures are only logged.
     */
    fun bindRenderAd(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object :
            TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {

            }

            override fun onAdShow(view: View?, type: Int) {
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                if (msg != null) {
                    Timber.e(msg)
                }
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                //返回view的宽高 单位 dp
                if(view!=null) {
                    bannerContainer.setupRenderAd(view)
                }
            }
        })
    }
    /**
     * Requests a reward video with a reward amount of 15. Loading results go to
     * RewardVideoAdLoadListener, which receives this activity and the blocking dialog.
     */
    fun showRewardVideoAd() {
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_REWARD_AD_CODE_ID")
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080,1920)
            .setRewardName("时长") //奖励的名称
            .setRewardAmount(15)   //奖励的数量
            .build()

        // Blocks the screen until the video loads or loading fails; either dismisses it.
        val progressDialog = KProgressHUD(this)
            .setCancellable(false)
            .apply { show() }
        Timber.e("devadlog:showRewardVideoAd")
        mTTAdNative.loadRewardVideoAd(adSlot, RewardVideoAdLoadListener(this, progressDialog))
    }
    /**
     * Rebuilds the pager with a fresh adapter for the saved page type. The old adapter is detached
     * first and the current fragment reference is dropped. The new adapter holds no chapters, so
     * callers follow with reloadChapters.
     */
    fun setupAdapter() {
        currChapterReadFragment = null
        val pageType = settingViewModel.getPageType()
        viewPager.setAdapter(null)
        when (pageType) {
            ReaderSettingViewModel.PageType.上下 -> {
                adapter = FragmentPagerAdapter(supportFragmentManager).apply { this.pageType = pageType }
            }
            else -> {
                adapter = FragmentPagerAdapter(supportFragmentManager).apply { this.pageType = pageType }
            }
        }
        adapter.bookId = bookId
        viewPager.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    /**
     * Stops both repeating timers, releases the synthesizer and cancels the sleep timer.
     * readTimeTimer is cancelled in onStop instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCountDownTimer.cancel()
        adCountDownTimer.cancel()
        anSyntherizer?.release()
        speakCountDown.cancel()
    }

    /**
     * Back first closes any open setting layer. Only when none is open does it leave, through the
     * shelf check.
     */
    override fun onBackPressed() {
        if(isLayerShow()) {
            dismissAllLayer()
        } else {
            backCheckShelf()
        }
    }

    /**
     * Leaves directly when the book is on the shelf or was just added; otherwise it asks to add
     * the book. BackCheckShelfAction handles the confirm button and BackCheckShelfDialogListener
     * handles the cancel button.
     */
    private fun backCheckShelf() {
        if(shelfBook!=null||isAddShelfSuccess) {
            finish()
        } else {
            val dialog = SYAlertWithoutTitleDialog.create(
                this,
                "喜欢就加入书架吧！",
                BackCheckShelfAction(this))
            dialog.doneText.setText("加入书架")
            dialog.cancelButton.setOnClickListener(BackCheckShelfDialogListener(dialog, this))
            dialog.show()
        }

    }

    /**
     * Every exit goes through here, including checkShowAd's restart. It clears the saved last
     * book, closes any open timing span, and posts the total seconds read and the number of page
     * selections.
     */
    override fun finish() {
        settingViewModel.saveLastBook(0)
        if(startTime!=0L) {
            umanReadTimeCount+=((System.currentTimeMillis() - startTime)/1000).toInt()
            startTime = 0
        }
        UMAnalytics.postEvent(this, UMEvent.停留时间_阅读页, mapOf("time" to umanReadTimeCount))
        UMAnalytics.postEvent(this, UMEvent.阅读_阅读章节数, mapOf("count" to umanReadChapterCount))
        super.finish()
    }

    /**
     * When volume-key paging is on, both volume keys are published and consumed; returning true
     * keeps the system volume unchanged. Otherwise the keys fall through to normal handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(settingViewModel.getUseVolumeKey()) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    val action = KeyDownAction(keyCode)
                    keyDownActionPublishSubject.onNext(action)
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    val action = KeyDownAction(keyCode)
                    keyDownActionPublishSubject.onNext(action)
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * With no stored chapters it fetches the catalogue and closes the reader on failure. Meanwhile
     * the empty list at the end leaves the pager on the cover alone until the fetch succeeds. With
     * stored chapters it shows them now and also calls updateBookChapters.
     */
    private fun setup() {
        if(viewModel.countChapter() == 0) {
            viewModel.fetchBookChapters(onFail = {
                Toast.makeText(this, "目录获取失败", Toast.LENGTH_SHORT).show()
                finish()
            }, onSuccess = {
                reloadChapters(viewModel.findAllChapter())
            })
        }
        else {
            viewModel.updateBookChapters()
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every selection, including the cover and moves backward, adds one to
            // umanReadChapterCount. It also updates the title and percentage, toggles the status
            // texts, and rechecks ads with a toast.
            override fun onPageSelected(position: Int) {
                umanReadChapterCount++
                readerTitleText.text = adapter.getPageTitle(position)
                // Shows the share of pages before this one. With 101 pages, page 50 gives 49.5,
                // shown as 50%, and the last page (100) gives 99%.
                progressText.text = String.format("%.0f", position*100f/adapter.count)+"%"
                // 封面页
                if(position == 0) {
                    readerTitleText.visibility = View.GONE
                    progressText.visibility = View.GONE
                    timeText.visibility = View.GONE
                    batteryProgress.visibility = View.GONE
                } else {
                    readerTitleText.visibility = View.VISIBLE
                    progressText.visibility = View.VISIBLE
                    timeText.visibility = View.VISIBLE
                    batteryProgress.visibility = View.VISIBLE
                }
                checkShowAd(true)
                Timber.e("devlog onPageSelected $position")
                // Speech follows the page only when the new chapter's fragment was already
                // created. In OneChapter mode the page change ends speech; otherwise reading
                // restarts at sentence 0. A ScrollChapterReadFragment casts to null, and
                // speakChapter then does nothing.
                val bookChapter = adapter.getBookChapter(position)
                createdChapterReadFragment.find{
                    bookChapter != null && bookChapter.chapterid == it.chapterId
                }?.also {
                    Timber.e("devlog finded")
                    if(isSpeakMode) {
                        if(speakCountDown.getType() == SpeakCountDown.Type.OneChapter) {
                            speakCountDown.cancel()
                            exitSpeakMode()
                        } else {
                            speakChapter(true, it as? PageChapterReadFragment)
                        }
                    }
                }
            }
        })
        reloadChapters(viewModel.findAllChapter())
        // A chapter id from the intent takes priority. An id of 0 means resume from the history
        // that the view model fetches.
        val chapterId = intent.getLongExtra("chapterId",0)
        if(chapterId==0L) {
            viewModel.fetchHistory { history->
                if(history!=null) {
                    toChapter(history.chapterId)
                }
            }
        } else {
            toChapter(chapterId)
        }
        // setupLayerSetting reads readHistory, which both callers of setup assign first.
        setupLayerSetting()
    }

    /**
     * Chapter id 0 stands for the cover, so the status texts are hidden. Otherwise the chapter's
     * list index plus 1 is its page, because page 0 is the cover. An id not in the list leaves the
     * pager where it is.
     */
    fun toChapter(chapterId: Long) {
        if(chapterId==0L) {
            readerTitleText.visibility = View.GONE
            progressText.visibility = View.GONE
            timeText.visibility = View.GONE
            batteryProgress.visibility = View.GONE
        } else {
            for ((index, chapter) in adapter.dataSet.withIndex()) {
                if (chapter.chapterid == chapterId) {
                    viewPager.setCurrentItem(index + 1)
                    readerTitleText.text = adapter.getPageTitle(viewPager.currentItem)
                    break
                }
            }
        }
    }
    /**
     * When the intent had no chapter, or toHistory is set, it jumps to the history chapter after
     * refilling. The seek bar max is count - 1, the last page index: 100 chapters give 101 pages
     * and a max of 100.
     */
    fun reloadChapters(chapters: List<BookChapter>, toHistory: Boolean = false) {
        adapter.dataSet = chapters
        adapter.notifyDataSetChanged()
        val chapterId = intent.getLongExtra("chapterId",0)
        if(chapterId==0L||toHistory) {
            viewModel.findHistory()?.run {
                toChapter(this.chapterId)
            }
        }
        mainReaderSettingView.findViewById<SeekBar>(R.id.chapterSeekbar).max = adapter.count - 1
    }

    /**
     * Wires every setting layer once; it must run after readHistory is set because the share card
     * reads it. Buttons on the speech, sleep-timer, main, page-type and brightness panels all get
     * their handlers here.
     */
    fun setupLayerSetting() {
        speakCountDownView.setOnClickListener {
            dismissAllLayer()
        }
        // Button 1 gets the reset listener and buttons 2 to 5 get types M15, M30, M60 and M90.
        // Button 6 gets the OneChapter listener.
        speakCountDownView.findViewById<ImageView>(R.id.countBackButton).setOnClickListener(SpeakCountDownDismissListener(speakCountDownView, this))
        speakCountDownView.findViewById<FrameLayout>(R.id.countDown1Button).setOnClickListener(SpeakCountDownResetListener(speakCountDownView, this))
        speakCountDownView.findViewById<FrameLayout>(R.id.countDown2Button).setOnClickListener(SpeakCountDownTimeListener(SpeakCountDown.Type.M15, speakCountDownView, this))
        speakCountDownView.findViewById<FrameLayout>(R.id.countDown3Button).setOnClickListener(SpeakCountDownTimeListener(SpeakCountDown.Type.M30, speakCountDownView, this))
        speakCountDownView.findViewById<FrameLayout>(R.id.countDown4Button).setOnClickListener(SpeakCountDownTimeListener(SpeakCountDown.Type.M60, speakCountDownView, this))
        speakCountDownView.findViewById<FrameLayout>(R.id.countDown5Button).setOnClickListener(SpeakCountDownTimeListener(SpeakCountDown.Type.M90, speakCountDownView, this))
        speakCountDownView.findViewById<FrameLayout>(R.id.countDown6Button).setOnClickListener(SpeakCountDownOneChapterListener(speakCountDownView, this))

        speakSettingView.findViewById<FrameLayout>(R.id.exitButton).setOnClickListener {
            exitSpeakMode()
            dismissAllLayer()
        }
        speakSettingView.setOnClickListener {
            dismissAllLayer()
        }
        // Swaps the speech panel for the sleep-timer panel, with the current timer type
        // preselected.
        speakSettingView.findViewById<FrameLayout>(R.id.countDownButton).setOnClickListener { _->
            speakSettingView.dismiss()
            speakCountDownView.setType(speakCountDown.getType())
            speakCountDownView.show()
        }
        // Button order follows SpeakSettingView.changeVoiceTypeUI.
        speakSettingView.findViewById<TextView>(R.id.voiceType1Button).setOnClickListener(OfflineDuXiaoYaoVoiceListener(speakSettingView, this))
        speakSettingView.findViewById<TextView>(R.id.voiceType2Button).setOnClickListener(OfflineMaleVoiceListener(speakSettingView, this))
        speakSettingView.findViewById<TextView>(R.id.voiceType3Button).setOnClickListener(OfflineFemaleVoiceListener(speakSettingView, this))
        speakSettingView.findViewById<TextView>(R.id.voiceType4Button).setOnClickListener(OfflineDuYaYaVoiceListener(speakSettingView, this))
        val speedNames = arrayListOf("最慢", "较慢", "正常", "较快", "最快")
        // The saved speed sets both the label and the seek bar position when the panel is wired.
        speakSettingView.settingViewModel?.getSpeakSpeed()?.also {
            speakSettingView.findViewById<TextView>(R.id.speedTextView).text = "语速：${speedNames[it]}"
            speakSettingView.findViewById<SeekBar>(R.id.speedSeekbar).progress = it
        }
        // Progress indexes speedNames, so the speed must stay within 0 to 4.
        speakSettingView.findViewById<FrameLayout>(R.id.speedUpButton).setOnClickListener(SpeedUpListener(speakSettingView, speedNames, this))
        speakSettingView.findViewById<FrameLayout>(R.id.speedDownButton).setOnClickListener(SpeedDownListener(speakSettingView, speedNames, this))
        // Dragging only updates the label; the speed is applied when the drag ends.
        speakSettingView.findViewById<SeekBar>(R.id.speedSeekbar).setOnSeekBarChangeListener(SpeedSeekBarListener(speakSettingView, speedNames, this))
        val mainReader = mainReaderSettingView
        val taskDao = RoomManager.appDatabase!!.bookDao()
        // Two observers watch the same download task. DownloadTaskObserver receives the main
        // panel, and the observer below sets the cache label.
        taskDao.findLiveTaskByBookId(bookId).observe(this, DownloadTaskObserver(mainReader))
        taskDao.findLiveTaskByBookId(bookId).observe(this, object: Observer<DLTask?> {
            override fun onChanged(t: DLTask?) {
                if(t!=null) {
                    // Progress is measured against the task's chapter count: 25 of 50 done shows
                    // 50.0%. The download states then override this text.
                    mainReader.findViewById<TextView>(R.id.cacheText).text = "缓存(${
                        t.completeCount * 100f / Math.max(t.count, 1)
                    }%)"
                    // Later checks win, so a running, finished or paused task shows its state word
                    // instead of the percentage. Any other state keeps the percentage.
                    if (t.dlState == DLState.下载中) {
                        mainReader.findViewById<TextView>(R.id.cacheText).text = "缓存中"
                    }
                    if (t.dlState == DLState.完成) {
                        mainReader.findViewById<TextView>(R.id.cacheText).text = "已缓存"
                    }
                    if (t.dlState == DLState.暂停中) {
                        mainReader.findViewById<TextView>(R.id.cacheText).text = "缓存暂停"
                    }
                } else {
                    // No download task exists for this book, so the plain label is shown.
                    mainReader.findViewById<TextView>(R.id.cacheText).text = "缓存"
                }
            }
        })
        mainReader.findViewById<FrameLayout>(R.id.speakButton).setOnClickListener(SpeakClickListener(this))
        mainReader.findViewById<FrameLayout>(R.id.cacheButton).setOnClickListener(CacheClickListener(this))
        mainReader.findViewById<ImageView>(R.id.backBt).setOnClickListener {
            dismissAllLayer()
            backCheckShelf()
        }
        mainReader.findViewById<ImageView>(R.id.backProgress).setOnClickListener {
            currChapterReadFragment?.toProgress(seekLastProgress)
        }
        mainReader.findViewById<SeekBar>(R.id.chapterSeekbar).setOnSeekBarChangeListener(ChapterSeekBarListener(mainReader, this))
        mainReader.findViewById<FrameLayout>(R.id.chapterListButton).setOnClickListener {
            UMAnalytics.postEvent(this, UMEvent.阅读_设置栏_点击目录)
            ChapterListActivity.startForResult(this, bookId, readHistory.bookName,"章节阅读页")
        }
        mainReader.findViewById<TextView>(R.id.nextChapter).setOnClickListener { _->
            nextChapter()
        }
        mainReader.findViewById<TextView>(R.id.previousChapter).setOnClickListener { _->
            previousChapter()
        }
        mainReader.findViewById<FrameLayout>(R.id.settingButton).setOnClickListener(ReaderSettingClickListener(mainReader, this))
        mainReader.findViewById<FrameLayout>(R.id.brightnessButton).setOnClickListener(BrightnessSettingClickListener(mainReader, this))
        // The share card takes its cover, name and author from readHistory at the moment this
        // runs. Later history updates do not refresh them.
        mainReader.findViewById<ImageView>(R.id.shareCoverImage).loadBookCover(readHistory.bookCover)
        mainReader.findViewById<FrameLayout>(R.id.shareLayout).setOnClickListener { _->
            BookDetailActivity.startActivity(this, bookId)
        }
        mainReader.findViewById<TextView>(R.id.shareNameText).text = readHistory.bookName
        mainReader.findViewById<TextView>(R.id.shareAuthorText).text = readHistory.bookAuthor
        mainReader.findViewById<FrameLayout>(R.id.nightModeButton).setOnClickListener(NightModeClickListener(mainReader, this))
        // Logged-in users add the book through the server call whose result addCollectLiveData
        // reports. Others get a local shelf entry.
        mainReader.findViewById<LinearLayout>(R.id.addShelfButton).setOnClickListener { _->
            if(LocalAccountManager.getInstance().isLogin) {
                bookShelfViewModel.addCollect(listOf(bookId))
            } else {
                bookShelfViewModel.addLocalCollect(bookId)
            }
        }

        mainReader.findViewById<FrameLayout>(R.id.shareButton).setOnClickListener { _->
            dismissAllLayer()
            shareBook(readHistory.bookId, readHistory.bookCover,readHistory.bookName, readHistory.bookDesc)
        }
        // Logged-in users go to PayActivity with an entrance extra; others are sent to log in
        // first.
        mainReader.findViewById<TextView>(R.id.payVipButton).setOnClickListener { _ ->
            UMAnalytics.postEvent(this, UMEvent.阅读_设置栏_不想看广告)
            if(LocalAccountManager.getInstance().isLogin) {
                startActivity<PayActivity>(entrancePair("章节阅读页-不想看广告"))
            } else {
                startActivity<LoginActivity>()
            }
        }
        // VIP status is checked only here, so the button's visibility is set once per setup.
        if(LocalAccountManager.getInstance().isVip)
            mainReader.findViewById<TextView>(R.id.payVipButton).visibility = View.GONE
        readerSettingView.apply {
            changePageTypeUI(settingViewModel!!.getPageType())
            pageTypeButtons[0].setOnClickListener(CoverPageTypeClickListener(this, this@BookReaderActivity))
            pageTypeButtons[1].setOnClickListener(NoAnimationPageTypeClickListener(this, this@BookReaderActivity))
            // Saves the 上下 type and posts speech mode off, which re-enables paging through the
            // isSpeakMode observer, before the pager is rebuilt.
            pageTypeButtons[2].setOnClickListener { _ ->
                settingViewModel?.savePageType(ReaderSettingViewModel.PageType.上下)
                settingViewModel?.isSpeakMode?.postValue(false)
                refMaskView()
                setupAdapter()
                // The new adapter starts empty: refill it and go back to the chapter being read.
                reloadChapters(viewModel.findAllChapter(), true)
                changePageTypeUI(ReaderSettingViewModel.PageType.上下)
            }
        }
        // The slider runs from 0 to 100 and maps to window brightness 0.0 to 1.0. The window keeps
        // the system brightness unless a saved value above 0 exists; for example, a saved 80 sets
        // 0.8.
        brightnessReaderSettingView.findViewById<SeekBar>(R.id.brightnessSeekbar).apply {
            max = 100
            progress = 50
        }
        settingViewModel.getBrightness().also {
            if(it>0) {
                brightnessReaderSettingView.findViewById<SeekBar>(R.id.brightnessSeekbar).progress = it
                val lp = window.attributes
                lp.screenBrightness = settingViewModel.getBrightness() / 100f
                window.attributes = lp
            }
        }
        // Dragging changes the window brightness live, but the value is saved only when the drag
        // ends.
        brightnessReaderSettingView.findViewById<SeekBar>(R.id.brightnessSeekbar).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val lp = window.attributes
                lp.screenBrightness = progress / 100f
                window.attributes = lp
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    settingViewModel.saveBrightness(seekBar.progress)
                }
            }
        })
        brightnessReaderSettingView.findViewById<TextView>(R.id.protectEyeButton).setOnClickListener(ReadModeClickListener(brightnessReaderSettingView, this))
        // Keep-screen-on is applied to viewPager. exitSpeakMode restores it from the same setting
        // after speech has forced it on.
        brightnessReaderSettingView.changeCheckState(settingViewModel.getScreenOn(), brightnessReaderSettingView.findViewById<TextView>(R.id.keepScreenOnButton))
        viewPager.setKeepScreenOn(settingViewModel.getScreenOn())
        brightnessReaderSettingView.findViewById<TextView>(R.id.keepScreenOnButton).setOnClickListener(KeepScreenOnClickListener(brightnessReaderSettingView, this))
    }

    /**
     * The screen-on flag returns to the user's setting, the synthesizer stops, and both the
     * isSpeakMode value and the ExitSpeakMode event are posted. dismissAllLayer runs after
     * isSpeakMode becomes false, so it does not resume speech.
     */
    fun exitSpeakMode() {
        Toast.makeText(this, "朗读结束", Toast.LENGTH_SHORT).show()
        if(!settingViewModel.getScreenOn()) {
            viewPager.keepScreenOn = false
        }
        anSyntherizer?.stop()
        isSpeakMode = false
        settingViewModel.isSpeakMode.postValue(isSpeakMode)
        settingViewModel.speechEventLiveData
            .postValue(ANSyntherizer.SpeechEvent(ANSyntherizer.EventType.ExitSpeakMode, ""))
        dismissAllLayer()
    }

    /**
     * Reads a page-mode chapter aloud from its stored file, starting at sentence 0 when all is
     * true, otherwise at findStartSentence. The fragment's sentence list is filled from the
     * synthesizer only when empty, so repeated calls do not duplicate it.
     */
    fun speakChapter(all: Boolean, chapterReadFragment: PageChapterReadFragment?) {
        if(anSyntherizer == null) {
            Toast.makeText(this, "朗读人未初始化", Toast.LENGTH_SHORT).show()
            return
        }
        if(chapterReadFragment!=null) {
            val chapterId = chapterReadFragment.chapterId
            val chapter = viewModel.findChapter(chapterId)
            val content = FileUtils.readFileToString(File(chapter!!.filePath), "utf8")
            if(content!=null) {
                isSpeakMode = true
                viewPager.keepScreenOn = true
                settingViewModel.isSpeakMode.postValue(isSpeakMode)
                anSyntherizer?.speakChapter(chapterReadFragment.chapterId, chapter.name, content, if(all) 0 else chapterReadFragment.findStartSentence())
                chapterReadFragment.sentenceDataList?.also {
                    if(it.isEmpty()) {
                        anSyntherizer?.sentenceList?.also { list->
                            it.addAll(list)
                        }
                    }

                }
                dismissAllLayer()
            }
        }
    }
    /**
     * Index 0 passes the history chapter and 50, index 1 passes the history chapter alone, and
     * index 2 passes only the book. startDownload50 is called for any index, including one that
     * marked nothing.
     */
    fun cacheBook(index : Int) {
        when(index) {
            0->BookDownloadManager.instance.markDownloadChapters(bookId, readHistory.chapterId, 50)
            1->BookDownloadManager.instance.markDownloadChapters(bookId, readHistory.chapterId)
            2->BookDownloadManager.instance.markDownloadChapters(bookId)
        }
        BookDownloadManager.instance.startDownload50(readHistory.bookId)
    }
    fun initSeekbar(max: Int, progress:Int) {
        // The maximum first: a SeekBar clamps the progress to the maximum it has then.
        mainReaderSettingView.findViewById<SeekBar>(R.id.chapterSeekbar).max = max
        mainReaderSettingView.findViewById<SeekBar>(R.id.chapterSeekbar).progress = progress
        Timber.e("initSeekbar:$max  ${progress}")
    }
    /**
     * On the cover, currentItem - 1 is -1, which ViewPager clamps to 0, so the pager stays on the
     * cover.
     */
    fun previousChapter() {
        viewPager.setCurrentItem(viewPager.currentItem - 1)
    }

    /**
     * On the last chapter page this opens the completion screen instead of moving. The cover never
     * does, matching the swipe-out rule.
     */
    fun nextChapter(){
        if(viewPager.currentItem > 0 )
            if(viewPager.currentItem+1 == viewPager.adapter?.count) {
                ReadCompleteActivity.start(this, bookId)
                return
            }
        viewPager.setCurrentItem(viewPager.currentItem + 1)
    }
    /**
     * True while any of the five setting layers is visible.
     */
    private fun isLayerShow() =
        mainReaderSettingView.visibility==View.VISIBLE
        || readerSettingView.visibility==View.VISIBLE
        || brightnessReaderSettingView.visibility==View.VISIBLE
        || speakSettingView.visibility==View.VISIBLE
        || speakCountDownView.visibility == View.VISIBLE

    /**
     * Hides all five layers. Speech that showSettingLayer paused resumes here while speech mode is
     * on.
     */
    fun dismissAllLayer() {
        mainReaderSettingView.dismiss()
        readerSettingView.dismiss()
        brightnessReaderSettingView.dismiss()
        speakSettingView.dismiss()
        speakCountDownView.dismiss()
        if(isSpeakMode) {
            anSyntherizer?.resume()
        }
    }
    /**
     * In speech mode, the speech panel opens and speech pauses until dismissAllLayer runs.
     * Otherwise, the main setting panel opens.
     */
    fun showSettingLayer() {
        if(isSpeakMode) {
            speakSettingView.show()
            anSyntherizer?.pause()
        } else {
            UMAnalytics.postEvent(this@BookReaderActivity, UMEvent.阅读_唤起设置栏)
            mainReaderSettingView.show()
        }
    }

    /**
     * The window regains focus after dialogs or shown system bars, so full screen is reapplied
     * each time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        /**这是一个特殊的生命周期，当为true的时候跟普通activity一样，但是当为false的时候，有多种可能，**/
        if (hasFocus) {
            hideSystemUI()
        }
    }
    /**
     * IMMERSIVE_STICKY with HIDE_NAVIGATION hides the navigation bar; an edge swipe shows it
     * briefly, and it then hides again by itself.
     */
    fun hideSystemUI() {
        val decorView = window.decorView
        // 设置View为全屏模式
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }


    /**
     * Opens the chapter picked in ChapterListActivity. A missing id reads as 0, which leaves the
     * status texts hidden as for the cover.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode== ChapterListActivity.requestCode&& resultCode== Activity.RESULT_OK) {
            data?.let {
                toChapter(it.getLongExtra("chapterId", 0))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * readTimeCount starts at -1 because CountDownTimer ticks as soon as it starts, which makes it
     * 0; it then rises by one per full minute. Ads are rechecked on each return to the foreground.
     */
    override fun onStart() {
        super.onStart()
        readTimeCount = -1
        readTimeTimer = object : CountDownTimer(Long.MAX_VALUE, 1000 * 60L) {
            override fun onTick(millisUntilFinished: Long) {
                readTimeCount++
            }

            override fun onFinish() {
            }
        }.start()
        checkShowAd()
    }
    /**
     * When the account's ad setting no longer matches isShowAd, the reader finishes after 1 s and
     * starts again for the same book. The new start has chapterId 0, so it resumes from history.
     * When the settings match nothing happens, and onDone never runs.
     */
    fun checkShowAd(showToast : Boolean = false, onDone:()->Unit = {}) {
        if(isShowAd!=LocalAccountManager.getInstance().isShowAd) {
            viewPager.postDelayed({
                if(showToast) {
                    if(LocalAccountManager.getInstance().isShowAd) {
                        Toast.makeText(this, "免广告权益已到期", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "已免去广告", Toast.LENGTH_SHORT).show()
                    }
                }
                finish()
                start(this, bookId)
                onDone()
            },1000)
        }
    }

    /**
     * Adds the open timing span to umanReadTimeCount, as finish does, and resetting startTime
     * keeps the two from counting it twice. It also stops the minute counter.
     */
    override fun onStop() {
        super.onStop()
        if(startTime!=0L) {
            umanReadTimeCount+=((System.currentTimeMillis() - startTime)/1000).toInt()
            startTime = 0
        }
        readTimeTimer?.cancel()
    }

    /**
     * Speech mode observes drags but never consumes them: every event still reaches the views
     * through super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if(isSpeakMode) {
            when(ev.actionMasked) {
                MotionEvent.ACTION_DOWN->{
                    lastDownPointY = ev.y
                    offsetCount = 0
                }
                // Any vertical movement pauses speech, and previewSentence receives the current
                // count of 50 px steps, so the preview follows the finger.
                MotionEvent.ACTION_MOVE->{
                    Timber.e("devlog: move ${ev.y - lastDownPointY}")
                    if(Math.abs(ev.y - lastDownPointY)>0) {
                        anSyntherizer?.pause()
                        anSyntherizer?.previewSentence(((ev.y - lastDownPointY) / 50).toInt())
                    }
                }
                MotionEvent.ACTION_UP->{
                    // Every 50 px of vertical drag is one sentence step. A 130 px downward drag
                    // gives 2, and an upward drag gives a negative offset. toInt truncates toward
                    // zero, so less than 50 px gives 0, and speech that the move paused goes on.
                    val offset = ((ev.y - lastDownPointY)/ 50).toInt()
                    if(offset != 0) {
                        anSyntherizer?.restartByOffset(offset)
                    } else if (ev.y != lastDownPointY) {
                        anSyntherizer?.resume()
                    }

                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Position 0 is the cover and position p shows dataSet[p - 1]. FragmentStatePagerAdapter
     * destroys off-screen fragments and keeps their state, so each chapter page gets only its
     * chapter id as arguments.
     */
    class FragmentPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        var dataSet = listOf<BookChapter>()
        var bookId = 0L
        var pageType = ReaderSettingViewModel.PageType.无

        /**
         * The page type decides the fragment class: 上下 gives ScrollChapterReadFragment, and any
         * other type gives PageChapterReadFragment. pageType must be set before the pager requests
         * items.
         */
        override fun getItem(position: Int): Fragment {
            if(position == 0) {
                return BookCoverFragment.newInstance(bookId)
            }
            val bookChapter = dataSet[position - 1]
            when(pageType) {
                ReaderSettingViewModel.PageType.上下->{
                    return ScrollChapterReadFragment().apply {
                        arguments = Bundle().also {
                            it.putLong("chapterId", bookChapter.chapterid)
                        }
                    }
                }
                else -> {
                    return PageChapterReadFragment().apply {
                        arguments = Bundle().also {
                            it.putLong("chapterId", bookChapter.chapterid)
                        }
                    }
                }
            }
        }

        /**
         * One more than the chapter count, for the cover. An empty list still gives 1 page.
         */
        override fun getCount(): Int  = dataSet.size + 1

        override fun getPageTitle(position: Int): CharSequence? {
            if(position == 0)
                return "封面"
            return dataSet[position - 1].name
        }

        /**
         * Returns null for the cover; a position past the list throws.
         */
        fun getBookChapter(position: Int) :BookChapter? {
            if(position == 0)
                return null
            return dataSet[position - 1]
        }
    }

    /**
     * A volume-key event sent through keyDownActionPublishSubject, with used starting false.
     */
    class KeyDownAction(val keyCode:Int, var used : Boolean = false)
}
