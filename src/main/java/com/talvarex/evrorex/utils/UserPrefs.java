/*
 * Keeps the app's settings in the default SharedPreferences of the application context, behind
 * typed getters and setters on fixed keys plus generic put and get methods for any key.
 * getInstance hands out one shared instance made on the first call, while direct construction
 * gives a separate object over the same file. Every write method except putList goes through one
 * shared Editor and commits synchronously on the calling thread; putList uses a fresh editor and
 * apply. The user token lives in a separate private file named usersync, and lists are stored as
 * JSON text through Gson.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.talvarex.evrorex.AppConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class UserPrefs {

    /**
     * Set once by getInstance and never reset, so later calls ignore whatever context they pass.
     */
    private static UserPrefs instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds the context as passed, not its application context. getUserToken() and
     * getSharedPreferences read through it, and the shared instance keeps it referenced.
     */
    private Context context;
    private final Gson gson = new Gson();

    public UserPrefs(Context context) {
        // With a null context, preferences and editor stay null, so every later read or write
        // throws NullPointerException.
        if (context != null) {
            this.context = context;
            // Using the application context means every instance works on the same default file,
            // whatever context it was given.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // One editor is reused by the setters below. Each put is followed by commit, so no
            // changes wait in it between calls.
            editor = preferences.edit();

        }

    }

    /**
     * Returns the object made on the first call. If that call passed null, every later caller
     * receives that same unusable instance.
     */
    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    public String getStringOrEmpty(String key) {
        return preferences.getString(key, "");
    }

    public void setFontSize(int val) {
        editor.putInt("font_size", val);
        editor.commit();
    }

    public String getEventSection() {
        return preferences.getString("event_section", AppConstants.DEFAULT_EVENT_SECTION);
    }

    public void setGoldLastUpdated(String val) {
        editor.putString("gold_lud", val);
        editor.commit();
    }

    public boolean isRateDialogShown() {
        return preferences.getBoolean("rate_dialog", false);
    }

    public void setFromLogin(boolean isLogin) {
        editor.putBoolean("is_from_login", isLogin);
        editor.commit();
    }

    public long getRateUsTime() {
        return preferences.getLong("rate_us_time", 0);
    }

    public void setLoginResultCode(int code) {
        editor.putInt("login_result_code", code);
        editor.commit();
    }

    public String getRecentlyViewedHistory() {
        return preferences.getString("recently_viewed_history", "");
    }

    public void setMagSubscriptionLud(String val) {
        editor.putString("mag_subscription_lud", val);
        editor.commit();
    }

    public String getSearchedHistory() {
        return preferences.getString("searched_history", "");
    }

    public void setMyInterestLud(String val) {
        editor.putString("my_interest_lud", val);
        editor.commit();
    }

    public String getSearchedQuery() {
        return preferences.getString("searched_query", "");
    }

    public void setNewFontSize(double val) {
        // The double is narrowed to float. getNewFontSize reads it back as a float, returning 1.0
        // when nothing is stored.
        editor.putFloat("new_font_size", (float) val);
        editor.commit();
    }

    public String getSearchFilter() {
        return preferences.getString("search_filter", "");
    }

    public void putString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    public SharedPreferences getSharedPreferences(String pref_name) {
        // Opens a named private file that is separate from the default preferences used by the
        // other methods.
        return context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
    }

    public void setRecentlyViewedHistory(String val) {
        editor.putString("recently_viewed_history", val);
        editor.commit();
    }

    public String getSingleIssueLud() {
        return preferences.getString("singleissue_lud", "0");
    }

    public void setSearchedHistory(String val) {
        editor.putString("searched_history", val);
        editor.commit();
    }

    public String getStringPref(String key) {
        return preferences.getString(key, "");
    }

    public void setSearchedQuery(String val) {
        editor.putString("searched_query", val);
        editor.commit();
    }

    public String getStringWithDefault(String key, String defaultString) {
        return preferences.getString(key, defaultString);
    }

    public void setSingleIssueLud(String val) {
        editor.putString("singleissue_lud", val);
        editor.commit();
    }

    public Set<String> getStringSet(String key, Set<String> prefsSet) {
        // When the key is absent, the set passed in is returned.
        return preferences.getStringSet(key, prefsSet);
    }

    public void setUserPreference(String val) {
        editor.putString("user_preference", val);
        editor.commit();
    }

    public String getUserPreference() {
        return preferences.getString("user_preference", "");
    }

    public String getUserToken() {
        // The token is stored under MGZ_TKN in the private usersync file, not in the default
        // preferences; this overload reads it through the stored context.
        return context.getSharedPreferences("usersync", Context.MODE_PRIVATE).getString("MGZ_TKN", "");
    }

    public String getUserToken(Context context) {
        return getUserTokenFrom(context);
    }

    public String getUserTokenFrom(Context context) {
        return context.getSharedPreferences("usersync", Context.MODE_PRIVATE).getString("MGZ_TKN", "");

    }

    /**
     * Returns the same stored token as getUserToken, since there is no separate key for an auth
     * token.
     */
    public String getAuthToken(Context context) {
        return getUserTokenFrom(context);
    }

    public String getString(String key) {
        return getStringPref(key);
    }

    public String getString(String key, String defaultString) {
        return getStringWithDefault(key, defaultString);
    }

    public void setAutoClearMemoryEnabled(boolean flag) {
        editor.putBoolean("auto_clear_memory_enabled", flag);
        editor.commit();
    }

    public boolean isAutoClearMemoryEnabled() {
        return preferences.getBoolean("auto_clear_memory_enabled", false);
    }

    public void setBookmarksViewAll(boolean status) {
        editor.putBoolean("bookmarks_viewall", status);
        editor.commit();
    }

    public boolean isBookmarksViewAll() {
        return preferences.getBoolean("bookmarks_viewall", false);
    }

    public Boolean getClipProfileRefresh() {
        // The boxed Boolean is never null here, because getBoolean falls back to false.
        return preferences.getBoolean("clip_profile_refresh", false);
    }

    public Boolean isLoginTClips() {
        return preferences.getBoolean("is_login_t_clips", false);
    }

    public void setLoginTClips(Boolean status) {
        // A null status throws NullPointerException when it is unboxed for putBoolean. The same
        // holds for the other Boolean and Long object parameters below.
        editor.putBoolean("is_login_t_clips", status);
        editor.commit();
    }

    public Boolean isUserFollowed() {
        return preferences.getBoolean("is_user_followed", false);
    }

    public void setUserFollowed(Boolean status) {
        editor.putBoolean("is_user_followed", status);
        editor.commit();
    }

    public void putBoolean(String key, Boolean val) {
        // putBooleanValue, setBoolean and setBooleanValue perform this same write.
        editor.putBoolean(key, val);
        editor.commit();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void putInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    public int getAppCount() {
        return preferences.getInt("app_count", 0);
    }

    public void putLong(String key, long val) {
        editor.putLong(key, val);
        editor.commit();
    }

    public String getAppOpenedTimestamp() {
        // Defaults to "0". Each ImageLoader reads this once, at construction, as its Glide cache
        // signature.
        return preferences.getString("app_opened_timestamp", "0");
    }

    public void putBooleanValue(String key, Boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public ArrayList getLanguageList(String key) {
        // Reads a JSON array written by putList. When nothing is stored the result is a
        // one-element list holding "en"; a stored ["en","hi"] comes back as two elements.
        // Malformed text makes Gson throw JsonSyntaxException.
        String prefValue = preferences.getString(key, "");
        ArrayList list = new ArrayList();
        if (prefValue.isEmpty()) {
            list.add("en");
        } else {
            TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {
            };
            list = gson.fromJson(prefValue, token.getType());
        }
        return list;
    }

    public void putStringValue(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    public String getArticleLastUpdated() {
        return preferences.getString("article_lud", "0");
    }

    public void putStringSet(String key, Set val) {
        editor.putStringSet(key, val);
        editor.commit();
    }

    public boolean isArticleRefresh() {
        // Unlike most flags here, this one defaults to true when unset.
        return preferences.getBoolean("article_refresh", true);
    }

    public void putLongObject(String key, Long val) {
        editor.putLong(key, val);
        editor.commit();
    }

    public int getAutoClearMemorySize() {
        return preferences.getInt("auto_clear_memory_size", 1024);
    }

    public void remove(String key) {
        // removePref performs this same removal.
        editor.remove(key);
        editor.commit();
    }

    public String getBookmarkLastUpdated() {
        return preferences.getString("bookmark_lud", "1");
    }

    public void removePref(String key) {
        editor.remove(key);
        editor.commit();
    }

    public boolean getBooleanDefaultTrue(String key) {
        return preferences.getBoolean(key, true);
    }

    public void putList(String key, ArrayList list) {

        // A separate editor with apply() updates the in-memory values at once but writes to disk
        // later, unlike the commit-based setters.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, gson.toJson(list));
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setAccountSynced(Boolean status) {
        editor.putBoolean("account_synced", status);
        editor.commit();
    }

    /** The region of the user's store, as stored under "store_region" ("" when none). */
    public String getStoreRegion() {
        return preferences.getString("store_region", "");
    }

    public void setBoolean(String key, boolean status) {
        editor.putBoolean(key, status);
        editor.commit();
    }

    public boolean getBooleanDefaultFalse(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean status) {
        editor.putBoolean(key, status);
        editor.commit();
    }

    public String getCatIds() {
        return preferences.getString("cat_ids", "");
    }

    public void setClipProfileRefresh(Boolean status) {
        editor.putBoolean("clip_profile_refresh", status);
        editor.commit();
    }

    public String getClipsLastUpdated() {
        return preferences.getString("clips_lud", "0");
    }

    public void setFirstTime(boolean status) {
        editor.putBoolean("first_time", status);
        editor.commit();
    }

    public String getFavLastUpdated() {
        return preferences.getString("fav_lud", "0");
    }

    public void setEventSection(String section) {
        editor.putString("event_section", section);
        editor.commit();
    }

    public String getFollowingLastUpdated() {
        return preferences.getString("following_lud", "0");
    }

    public void setSearchFilter(String filter) {
        editor.putString("search_filter", filter);
        editor.commit();
    }

    public int getFontSize() {
        return preferences.getInt("font_size", 70);
    }

    public void setShowEzReadInfo(boolean show) {
        editor.putBoolean("show_ezread_info", show);
        editor.commit();
    }

    public String getGoldLastUpdated() {
        return preferences.getString("gold_lud", "0");
    }

    public void setAppCount(int count) {
        editor.putInt("app_count", count);
        editor.commit();
    }

    public void setAppOpenedTimestamp(String timeStamp) {
        // ImageLoaders created after this call pick up the new value, while existing ones keep the
        // old one.
        editor.putString("app_opened_timestamp", timeStamp);
        editor.commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultVal) {
        // Delegates to getIntWithDefault; the one-argument overload uses 0 as its default.
        return getIntWithDefault(key, defaultVal);
    }

    public void setArticleLastUpdated(String articleId) {
        editor.putString("article_lud", articleId);
        editor.commit();
    }

    public int getIntWithDefault(String key, int defaultVal) {
        return preferences.getInt(key, defaultVal);
    }

    public void setArticleRefresh(boolean status) {
        editor.putBoolean("article_refresh", status);
        editor.commit();
    }

    public boolean isFirstTime() {
        return preferences.getBoolean("first_time", false);
    }

    public void setAutoClearMemorySize(int value) {
        editor.putInt("auto_clear_memory_size", value);
        editor.commit();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void setBookmarkLastUpdated(String value) {
        editor.putString("bookmark_lud", value);
        editor.commit();
    }

    public long getLongWithDefault(String key, long defaultVal) {
        return preferences.getLong(key, defaultVal);
    }

    public void setCatIds(String value) {
        editor.putString("cat_ids", value);
        editor.commit();
    }

    public String getMagSubscriptionLud() {
        return preferences.getString("mag_subscription_lud", "0");
    }

    public void setClipsLastUpdated(String value) {
        editor.putString("clips_lud", value);
        editor.commit();
    }

    public String getMyInterestLud() {
        return preferences.getString("my_interest_lud", "0");
    }

    public void setFavLastUpdated(String value) {
        editor.putString("fav_lud", value);
        editor.commit();
    }

    public float getNewFontSize() {
        return preferences.getFloat("new_font_size", 1.0f);
    }

    public void setFollowingLastUpdated(String value) {
        editor.putString("following_lud", value);
        editor.commit();
    }

    /** The device's country (SIM, then network, then locale), upper case. */
    public String getCountryCode(Context context) {
        // Example: a SIM country of "in" gives "IN". With no SIM country but a network country of
        // "gb", the result is "GB". Without the telephony service or either value, the default
        // locale's country is used, and that may be empty.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? "" : telephony.getSimCountryIso();
        if ((country == null || country.isEmpty()) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the upper-casing independent of the device language, so a Turkish
        // locale, for example, does not change how "i" maps.
        return country.toUpperCase(Locale.ROOT);
    }

    public int getFlipCount(String articleId) {
        // Keeps one counter per article id; a null id gives the key flip_count_null.
        return preferences.getInt("flip_count_" + articleId, 0);
    }

    public void setCampaignEnabled(boolean enabled) {
        editor.putBoolean("campaign_enabled", enabled);
        editor.commit();
    }

    public void setCampaignRemindTime(long time) {
        editor.putLong("campaign_remind_time", time);
        editor.commit();
    }

    public boolean isStorageWarningShown() {
        return preferences.getBoolean("storage_warning_shown", false);
    }

    public void setShowPurchased(boolean show) {
        editor.putBoolean("show_purchased", show);
        editor.commit();
    }

    public void setSyncRequired(boolean required) {
        editor.putBoolean("sync_required", required);
        editor.commit();
    }

    public void saveCredentials(String email, String password) {
        // The key joins the prefix with the email, so each email has its own entry and saving
        // again for that email replaces it.
        editor.putString("saved_password_" + email, password);
        editor.commit();
    }

    public String getSavedPassword(String email) {
        return preferences.getString("saved_password_" + email, "");
    }
}
