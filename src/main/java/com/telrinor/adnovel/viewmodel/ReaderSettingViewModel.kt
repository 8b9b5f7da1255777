/*
 * Holds the reader's display settings for observers and keeps them, along with other reader
 * preferences, in one private SharedPreferences store. Text size, theme, line spacing and page
 * type are loaded at construction into a ReaderSetting that settingLiveData publishes. The text,
 * spacing, theme and page-type setters change that same instance, write the changed key with
 * apply(), and then post it again so observers redraw. The other preferences are read and written
 * straight through the store and never touch the live data. getThemeDetail maps theme indices to
 * fixed colour and drawable sets, and getNightTheme returns its own separate set.
 */
package com.telrinor.adnovel.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.tts.ANSyntherizer

class ReaderSettingViewModel(val context: Application) : AndroidViewModel(context) {
    /**
     * Only this class writes this backing holder; outside code observes settingLiveData.
     */
    private val _settingLiveData = MutableLiveData<ReaderSetting>()
    val settingLiveData: LiveData<ReaderSetting>
        get() = _settingLiveData

    //更新听书播放/暂停状态
    val speechEventLiveData = MutableLiveData<ANSyntherizer.SpeechEvent>()

    /**
     * Set to false in init; no method in this class changes it afterwards.
     */
    val isSpeakMode = MutableLiveData<Boolean>()

    /**
     * Non-null after construction because init assigns the live value. It returns the same mutable
     * instance that observers get, so editing it directly skips persistence.
     */
    val readerSetting: ReaderSetting
        get() = settingLiveData.value!!

    /**
     * Must stay above the init block, because property initialisers and init run in order;
     * readSetting in init needs this store already assigned.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("readersetting", Context.MODE_PRIVATE)

    init {
        _settingLiveData.value = readSetting()
        isSpeakMode.value = false
    }


    /**
     * Builds a fresh ReaderSetting from stored values. If a key was never written, it falls back
     * to size 19, theme 0, spacing 1.4 and the page type from getPageType.
     */
    private fun readSetting(): ReaderSetting {
        return ReaderSetting(
            sharedPreferences.getFloat("textSize", 19f),
            sharedPreferences.getInt("theme", 0),
            sharedPreferences.getFloat("lineSpacing", 1.4f),
            getPageType().type
        )


    }

    /**
     * Returns a freshly read copy and does not update settingLiveData, so observers keep the
     * instance they already hold.
     */
    fun readReadSetting() = readSetting()

    fun addTextSize(): ReaderSetting {

        // Edits the live instance in place; LiveData.setValue still notifies observers even though
        // the reference does not change.
        val setting = settingLiveData.value!!
        // Upper bound is 32: at 31 the size becomes 32, at 32 it stays 32, and the unchanged value
        // is still saved and posted.
        if (setting.textSize < 32) {
            setting.textSize += 1f
        }
        sharedPreferences.edit().putFloat("textSize", setting.textSize).apply()
        _settingLiveData.value = setting
        return setting
    }


    fun minusTextSize(): ReaderSetting {
        val setting = settingLiveData.value!!
        // Lower bound is 16, mirroring addTextSize: 17 becomes 16, and 16 stays 16.
        if (setting.textSize > 16) {
            setting.textSize += -1f
        }
        sharedPreferences.edit().putFloat("textSize", setting.textSize).apply()
        _settingLiveData.value = setting
        return setting
    }

    fun setLineSpacing(spacing: Float): ReaderSetting {
        val setting = settingLiveData.value!!
        // No range check here; the caller's value is stored as given.
        setting.lineSpacing = spacing
        sharedPreferences.edit().putFloat("lineSpacing", setting.lineSpacing).apply()
        _settingLiveData.value = setting
        return setting
    }

    fun setTheme(theme: Int): ReaderSetting {
        val setting = settingLiveData.value!!
        // Accepts any Int; getThemeDetail maps values it does not recognise to the default
        // palette.
        setting.theme = theme
        sharedPreferences.edit().putInt("theme", setting.theme).apply()
        _settingLiveData.value = setting
        return setting
    }


    fun getPageType(): PageType {
        // With no stored key the default is 覆盖 (2). A stored number that matches no enum entry,
        // such as 1, resolves to 无.
        val type = sharedPreferences.getInt("pagetype", PageType.覆盖.type)
        for (pageType in PageType.values()) {
            if (pageType.type == type) return pageType
        }
        return PageType.无
    }

    fun savePageType(type: PageType, isRefresh: Boolean = true) {
        sharedPreferences.edit().putInt("pagetype", type.type).apply()
        // When isRefresh is false only the store changes, so the live setting keeps its old
        // pageType until the next readSetting.
        if (isRefresh) {
            val setting = settingLiveData.value!!
            setting.pageType = type.type
            _settingLiveData.value = setting
        }


    }

    fun getBrightness(): Int {
        // Returns -1 when no brightness was ever saved.
        return sharedPreferences.getInt("brightness", -1)
    }

    fun saveBrightness(brightness: Int) {
        sharedPreferences.edit().putInt("brightness", brightness).apply()
    }


    fun getScreenOn(): Boolean {
        return sharedPreferences.getBoolean("ScreenOn", false)
    }

    fun saveScreenOn(b: Boolean) {
        sharedPreferences.edit().putBoolean("ScreenOn", b).apply()

    }


    fun getUseVolumeKey(): Boolean {
        return sharedPreferences.getBoolean("UseVolumeKey", false)
    }

    fun saveUseVolumeKey(b: Boolean) {
        sharedPreferences.edit().putBoolean("UseVolumeKey", b).apply()

    }


    fun getSoundType(): String {
        // The !! relies on the non-null default. The result is the enum's name string, not the
        // enum value.
        return sharedPreferences.getString("SoundType", ANSyntherizer.SoundModel.离线度逍遥.name)!!
    }

    fun saveSoundType(type: ANSyntherizer.SoundModel) {
        sharedPreferences.edit().putString("SoundType", type.name).apply()
    }


    fun getSpeakSpeed(): Int {
        // Returns 2 when no speed was ever saved.
        return sharedPreferences.getInt("SpeakSpeed", 2)
    }

    fun saveSpeakSpeed(speed: Int) {
        sharedPreferences.edit().putInt("SpeakSpeed", speed).apply()
    }


    fun getTapupNext(): Boolean {
        return sharedPreferences.getBoolean("TapupNext", false)
    }

    fun saveTapupNext(b: Boolean) {
        sharedPreferences.edit().putBoolean("TapupNext", b).apply()

    }


    fun getOpenLastBook(): Boolean {
        return sharedPreferences.getBoolean("OpenLastBook", false)
    }

    fun saveOpenLastBook(b: Boolean) {
        sharedPreferences.edit().putBoolean("OpenLastBook", b).apply()

    }

    fun getLastBook(): Long {
        // Returns 0 when no book was ever saved.
        return sharedPreferences.getLong("LastBook", 0)
    }

    fun saveLastBook(bookId: Long) {
        sharedPreferences.edit().putLong("LastBook", bookId).apply()

    }


    fun getIsFirst(): Boolean {
        // Returns true until saveIsFirst(false) has been called.
        return sharedPreferences.getBoolean("IsFirst", true)

    }

    fun saveIsFirst(b: Boolean) {
        sharedPreferences.edit().putBoolean("IsFirst", b).apply()

    }


    /**
     * The fields are mutable so the setters can change the instance observers hold; pageType
     * stores PageType.type, not the enum.
     */
    data class ReaderSetting(
        var textSize: Float, var theme: Int, var lineSpacing: Float,
        var pageType: Int
    )

    /**
     * The type numbers are what gets persisted; because no entry uses 1, getPageType treats a
     * stored 1 as 无.
     */
    enum class PageType(val type: Int) {
        无(0), 覆盖(2), 上下(3)
    }


    /**
     * Colour values and a text drawable nested inside each Theme.
     */
    data class AdTheme(
        val bgColor: Int,
        val titleColor: Int,
        val desColor: Int,
        val buttonColor: Int,
        val adColor: Int, val adTextRes: Int
    )

    fun getThemeDetail(theme: Int): Theme {
        /**
         * Indices 1 to 4 pick their own palettes; 0 (the stored default) and any other value fall
         * to the else branch.
         */
        return when (theme) {
            1 ->
                Theme(
                    0xff8aaf8a.toInt(), R.drawable.themebg2,
                    R.drawable.readercoverbg2,
                    0xff416241.toInt(),
                    0xff416241.toInt(),
                    0xff7c9b7f.toInt(),
                    0xffa8d3ad.toInt(),
                    AdTheme(
                        0xffe6fbe8.toInt(),
                        0xff333333.toInt(),
                        0xff999999.toInt(),
                        0xff858585.toInt(),
                        0xffd3d3d3.toInt(), R.drawable.adtext1
                    )
                )
            2 -> Theme(
                0xffaf9a9a.toInt(), R.drawable.themebg3,
                R.drawable.readercoverbg3,
                0xff5b4343.toInt(),
                0xff5b4343.toInt(),
                0xffa98a8a.toInt(), 0xffecb7bf.toInt(), AdTheme(
                    0xfffff0f3.toInt(),
                    0xff333333.toInt(),
                    0xff999999.toInt(),
                    0xff858585.toInt(),
                    0xffd3d3d3.toInt(), R.drawable.adtext2
                )
            )
            3 -> Theme(
                0xff8e8e8e.toInt(), R.drawable.themebg4,
                R.drawable.readercoverbg4,
                0xff94969c.toInt(),
                0xff94969c.toInt(),
                0xff777a82.toInt(),
                0xff6a757a.toInt(), AdTheme(
                    0xff5a6468.toInt(),
                    0xffffffff.toInt(),
                    0xffbcbcbc.toInt(),
                    0xffa6a6a6.toInt(),
                    0xff909090.toInt(), R.drawable.adtext3
                )
            )
            4 -> Theme(
                0xff9f9f9f.toInt(), R.drawable.themebg5,
                R.drawable.readercoverbg5,
                0xff444444.toInt(),
                0xff444444.toInt(),
                0xff999999.toInt(), 0xffdadada.toInt(), AdTheme(
                    0xffedece8.toInt(),
                    0xff333333.toInt(),
                    0xff999999.toInt(),
                    0xff858585.toInt(),
                    0xffd3d3d3.toInt(), R.drawable.adtext4
                )
            )
            else ->
                Theme(
                    0xff666666.toInt(), R.drawable.themebg1,
                    R.drawable.readercoverbg,
                    0xff444444.toInt(),
                    0xff444444.toInt(),
                    0xff80765c.toInt(), 0xffe7cb92.toInt(), AdTheme(
                        0xffeddca7.toInt(),
                        0xff333333.toInt(),
                        0xff857d67.toInt(),
                        0xff858585.toInt(),
                        0xffc9b580.toInt(), R.drawable.adtext
                    )
                )
        }
    }


    data class Theme(
        val coverSubColor: Int, val bgRes: Int,
        val coverBG: Int,
        val titleColor: Int,
        val color: Int, val subColor: Int, val textBG: Int, val adTheme: AdTheme
    )


    /**
     * 夜间模式切换
     */
    fun saveNightMode(b: Boolean) {
        /**
         * The night flag is kept by the account manager, not in this store, so readSetting never
         * sees it.
         */
        LocalAccountManager.getInstance().saveNightMode(b)
        if (settingLiveData.value != null)
            /**
             * Posting the same value again makes observers re-render for night or day; it is
             * skipped when nothing has been posted yet.
             */
            _settingLiveData.value = settingLiveData.value//主动刷新一次 通知观察者
    }


    /**
     * 获取夜间模式
     */
    fun getNightTheme(): Theme {
        // A fixed palette that ignores the stored theme index; each call builds a new instance.
        return Theme(0xff626c70.toInt(),
            R.drawable.themebgnight, R.drawable.readercoverbgn, 0xff5c6365.toInt(), 0xff5c6365.toInt()
            , 0xff52585a.toInt(), 0xff3d474b.toInt(), AdTheme(
                0xff515657.toInt(),
                0xffb9bdbe.toInt(),
                0xff777a7a.toInt(),
                0xffa6a6a6.toInt(),
                0xff6c787a.toInt(), R.drawable.adtextn
            )
        )
    }
}
