package com.telrinor.adnovel.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.telrinor.adnovel.http.UserInfoDTO;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The local account (login token, saved user info) and the app preferences kept with it, all in
 * one SharedPreferences file. Written in Java so Kotlin callers can use both `instance` and
 * getInstance(), and both `isLogin` and isLogin().
 */
public class LocalAccountManager {

    private static final String PREFS_NAME = "account";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_INFO = "userinfo";
    private static final String KEY_AD_FREE_UNTIL = "adfreeuntil";
    private static final String KEY_SHELF_LIST_MODE = "shelflistmode";
    private static final String KEY_LIKE_TAGS = "liketags";
    private static final String KEY_LOCAL_SEX = "localsex";
    private static final String KEY_NIGHT_MODE = "nightmode";
    private static final String KEY_READ_MODE = "readmode";
    private static final String KEY_LAST_VERSION = "lastversion";
    private static final String KEY_LAST_CLICKED_VERSION = "lastclickedversion";
    private static final String KEY_STATUS_BAR_HEIGHT = "statusbarheight";

    /**
     * A reward video turns ads off for this long.
     */
    private static final long REWARD_AD_FREE_MILLIS = 15 * 60 * 1000L;

    /**
     * Set by setup(context), which App.onCreate calls before anything reads it.
     */
    public static LocalAccountManager instance;

    public static void setup(Context context) {
        instance = new LocalAccountManager(context.getApplicationContext());
    }

    public static LocalAccountManager getInstance() {
        return instance;
    }

    private final SharedPreferences preferences;

    /**
     * Dates are stored with an explicit offset, so a saved vip_time reads back the same in any
     * locale or time zone.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    /**
     * Parsed once from the preferences and kept in step with every save.
     */
    private UserInfoDTO userInfo;
    private boolean userInfoRead = false;

    private LocalAccountManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- login ----

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Clears the token and the saved user info, so readUserInfo() returns null afterwards.
     */
    public synchronized void logoutLocal() {
        preferences.edit().remove(KEY_TOKEN).remove(KEY_USER_INFO).apply();
        userInfo = null;
        userInfoRead = true;
    }

    // ---- user info ----

    public synchronized void saveUserInfo(UserInfoDTO info) {
        if (info == null) {
            preferences.edit().remove(KEY_USER_INFO).apply();
        } else {
            preferences.edit().putString(KEY_USER_INFO, gson.toJson(info)).apply();
        }
        userInfo = info;
        userInfoRead = true;
    }

    /**
     * The user info saved by the last saveUserInfo, or null when none is saved.
     */
    public synchronized UserInfoDTO readUserInfo() {
        if (!userInfoRead) {
            userInfoRead = true;
            String json = preferences.getString(KEY_USER_INFO, null);
            if (json != null) {
                try {
                    userInfo = gson.fromJson(json, UserInfoDTO.class);
                } catch (JsonParseException e) {
                    userInfo = null;
                }
            }
        }
        return userInfo;
    }

    public UserInfoDTO getUserInfo() {
        return readUserInfo();
    }

    /**
     * VIP while logged in with a saved vip_time that has not passed yet.
     */
    public boolean isVip() {
        if (!isLogin()) {
            return false;
        }
        UserInfoDTO info = readUserInfo();
        if (info == null) {
            return false;
        }
        Date vipTime = info.getVip_time();
        return vipTime != null && vipTime.getTime() > System.currentTimeMillis();
    }

    // ---- ads ----

    /**
     * Ads show unless the user is a VIP or a reward video's ad-free time is still running.
     */
    public boolean isShowAd() {
        if (isVip()) {
            return false;
        }
        return System.currentTimeMillis() >= preferences.getLong(KEY_AD_FREE_UNTIL, 0L);
    }

    /**
     * A watched reward video turns ads off for the next 15 minutes.
     */
    public void rewardVideo() {
        long until = System.currentTimeMillis() + REWARD_AD_FREE_MILLIS;
        preferences.edit().putLong(KEY_AD_FREE_UNTIL, until).apply();
        EventManager.INSTANCE.getBookActionPublishSubject().onNext(new BookAction(BookAction.Type.RewardChanged, 0L));
    }

    // ---- preferences ----

    public boolean isShelfListMode() {
        return preferences.getBoolean(KEY_SHELF_LIST_MODE, false);
    }

    public void setShelfListMode(boolean listMode) {
        preferences.edit().putBoolean(KEY_SHELF_LIST_MODE, listMode).apply();
    }

    /**
     * The chosen category ids, or null when the reading preference was never saved.
     */
    public Set<String> getLikeTags() {
        Set<String> tags = preferences.getStringSet(KEY_LIKE_TAGS, null);
        // A copy, because the set returned by SharedPreferences must not be changed.
        return tags == null ? null : new HashSet<>(tags);
    }

    public void saveLikeTags(Collection<String> tags) {
        preferences.edit().putStringSet(KEY_LIKE_TAGS, new HashSet<>(tags)).apply();
    }

    /**
     * 1 = male, 2 = female; male until a preference is saved.
     */
    public int readLocalSex() {
        return preferences.getInt(KEY_LOCAL_SEX, 1);
    }

    public void saveLocalSex(int sex) {
        preferences.edit().putInt(KEY_LOCAL_SEX, sex).apply();
    }

    public boolean readNightMode() {
        return preferences.getBoolean(KEY_NIGHT_MODE, false);
    }

    public void saveNightMode(boolean nightMode) {
        preferences.edit().putBoolean(KEY_NIGHT_MODE, nightMode).apply();
    }

    /**
     * Eye-protection (护眼) mode.
     */
    public boolean readReadMode() {
        return preferences.getBoolean(KEY_READ_MODE, false);
    }

    public void saveReadMode(boolean readMode) {
        preferences.edit().putBoolean(KEY_READ_MODE, readMode).apply();
    }

    /**
     * The newest version code the server reported, 0 until an update check found one.
     */
    public int readLastVersion() {
        return preferences.getInt(KEY_LAST_VERSION, 0);
    }

    public void saveLastVersion(int version) {
        boolean newer = version > readLastVersion();
        preferences.edit().putInt(KEY_LAST_VERSION, version).apply();
        if (newer) {
            EventManager.INSTANCE.getUserActionPublishSubject().onNext(UserAction.LastVersionChanged);
        }
    }

    /**
     * The version code the user last looked at in the settings; below readLastVersion() a red
     * dot shows.
     */
    public int readLastClickedVersion() {
        return preferences.getInt(KEY_LAST_CLICKED_VERSION, 0);
    }

    public void saveLastClickedVersion(int version) {
        preferences.edit().putInt(KEY_LAST_CLICKED_VERSION, version).apply();
    }

    /**
     * In pixels; 0 until the main screen has saved it once.
     */
    public int readStatusBarHeight() {
        return preferences.getInt(KEY_STATUS_BAR_HEIGHT, 0);
    }

    public void saveStatusBarHeight(int height) {
        preferences.edit().putInt(KEY_STATUS_BAR_HEIGHT, height).apply();
    }
}
