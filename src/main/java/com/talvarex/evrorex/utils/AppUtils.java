/*
 * Static helpers shared by the app's screens: many methods fill a property map and send it to
 * CleverTap as a named event or a profile update, adding common fields such as platform, a fixed
 * version string and the stored A/B campaign. Other methods read the SharedPreferences-backed
 * UserPrefs and the local MagazineDatabase to answer gates for trials, offers, age limits and
 * login, and to check connectivity, first through the connectivity manager and then by ping and
 * DNS lookup. Guest sign-in and profile updates call ApiServices synchronously, which blocks the
 * calling thread, and then write the returned ids into UserPrefs and the user table. The class
 * keeps shared static state: gender, genderIndex, year, month and day are set by the gender dialog
 * and the date listener and later saved by updateUserDetails, and deviceId caches the Android ID
 * after its first read. Formatting helpers turn counts, seconds and timestamps into display text,
 * and image helpers watermark and save clippings.
 */
package com.talvarex.evrorex.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.ProductDetails;
import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.SearchedHistory;
import com.talvarex.evrorex.models.Status;
import com.talvarex.evrorex.models.UserDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.crypto.StringUtils;
import app.database.MagazineDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never instantiated.
 */
public abstract class AppUtils {
    private static String alphanumericChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    /**
     * Label chosen in showGenderDialog ("Male", "Female", or "" before any choice);
     * updateUserDetails writes it into the user row.
     */
    public static String gender = "";
    /**
     * 0 means no choice, 1 male, 2 female; showGenderDialog reads it when it opens to decide which
     * row starts selected.
     */
    public static int genderIndex = 0;
    /**
     * Captured once when the class loads, so year, month and day start at that day's date and only
     * change when the date listener writes them.
     */
    static final Calendar calendar = Calendar.getInstance();
    public static int year = calendar.get(Calendar.YEAR);
    /**
     * Kept zero-based, as Calendar.MONTH gives it: January is 0, December 11.
     */
    public static int month = calendar.get(Calendar.MONTH);
    public static int day = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Cache for getDeviceId; null until a first read returns a value.
     */
    private static String deviceId;
    /**
     * The last listener built by createDateSetListener; each call replaces it.
     */
    public static DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Sends a "Login" event with the caller's map. On success (the map's "Action" is "Success") it
     * adds Identity and Email to the same map, sets Firebase user properties, and passes the map
     * to addCommonUserProperties, which completes it and sends it as a CleverTap login profile.
     */
    public static void trackLogin(Context mContext, HashMap map, String userID, String email) {

        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                // The event is pushed before the success branch adds Identity and Email, which are
                // added for the profile step that follows.
                cleverTap.pushEvent("Login", map);
                // A map without an "Action" key makes get return null and equals throw; the catch
                // below absorbs it and nothing after the event runs.
                if (map.get("Action").equals("Success")) {
                    map.put("Identity", userID);
                    map.put("Email", email);
                    // ANDROID_ID is read directly here rather than through getDeviceId. The two
                    // Firebase calls that follow need the application object to be EvrorexApp;
                    // otherwise the cast throws and the catch ends the method after the event has
                    // already gone out.
                    String deviceId = Settings.Secure.getString(
                            mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    ((EvrorexApp) mContext.getApplicationContext()).getFirebaseAnalytics().setUserProperty("userid", userID);
                    ((EvrorexApp) mContext.getApplicationContext()).getFirebaseAnalytics().setUserProperty("deviceid", deviceId);
                    AppUtils.addCommonUserProperties(mContext,map);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as trackLogin, but the event is named "Register"; a successful registration also
     * ends in a CleverTap onUserLogin through addCommonUserProperties.
     */
    public static void trackRegistration(Context mContext, HashMap map, String userID, String email) {

        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Register", map);
                if (map.get("Action").equals("Success")) {
                    map.put("Identity", userID);
                    map.put("Email", email);
                    String deviceId = Settings.Secure.getString(
                            mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    ((EvrorexApp) mContext.getApplicationContext()).getFirebaseAnalytics().setUserProperty("userid", userID);
                    ((EvrorexApp) mContext.getApplicationContext()).getFirebaseAnalytics().setUserProperty("deviceid", deviceId);
                    AppUtils.addCommonUserProperties(mContext,map);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Completes a login map with currency, store, language, store id and app version, then calls
     * CleverTap onUserLogin with it. The data comes from UserPrefs ("defaultStore", default "US")
     * and the local database (forex rates for that store and the stored user). A null map, or any
     * exception, leaves the profile unsent.
     */
    public static void addCommonUserProperties(Context mContext, HashMap map) {
        String currency = "USD";
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                Locale locale = Locale.getDefault();
                MagazineDatabase magazineDatabase = new MagazineDatabase(mContext);
                String defaultStore = UserPrefs.getInstance(mContext).getStringWithDefault("defaultStore", "US");
                // The database is opened before the rate and user queries below use it.
                magazineDatabase.openDatabase();
                ArrayList<Forex> forexList = magazineDatabase.getForexRates(defaultStore);
                UserDetails userDetails = magazineDatabase.getUserDetails();
                // An absent user row or store id gives "", so "StoreId" is still sent, just empty.
                String storeId = userDetails != null && userDetails.getStoreID() != null ? userDetails.getStoreID() : "";
                // Nothing is added or pushed unless forex rates exist for the default store; with
                // a null or empty list the method returns and the map is left as the caller passed
                // it.
                if (forexList != null && forexList.size() != 0) {
                    int version = 0;
                    try {
                        if (forexList.size() > 0) {
                            // Currency is taken from the first rate; "USD" stays only if reading
                            // it fails. Example: rates for store "GB" whose first entry has code
                            // "GBP" send Currency "GBP".
                            currency = forexList.get(0).getCurrencyCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // "Payment Country" and "Country" both carry the default store code, e.g.
                    // "US".
                    map.put("Currency", currency);
                    map.put("Payment Country", defaultStore);
                    map.put("Country", defaultStore);
                    map.put("Language", locale.getLanguage());
                    map.put("StoreId", storeId);
                    // The lower-case "storeID" key repeats the store id, but only when the stored
                    // user has one, unlike "StoreId" above.
                    if (magazineDatabase.getUserDetails() != null && magazineDatabase.getUserDetails().getStoreID() != null) {
                        map.put("storeID", magazineDatabase.getUserDetails().getStoreID());
                    }
                    Log.i("@@@currency code", Currency.getInstance(locale).getCurrencyCode() + "@@" + locale.getCountry() + "@@"
                            + locale.getLanguage() + "@@" + locale.getDisplayLanguage());
                    UserPrefs userPrefs = UserPrefs.getInstance(mContext);
                    String orderIds = userPrefs.getStringPref("mag_orderid");
                    if (orderIds.contains(",")) {
                        String[] orderIdArray = orderIds.split(",");
                        List<String> orderIdList = new ArrayList<>();
                        for (int i = 0; i < orderIdArray.length; i++) {
                            orderIdList.add("" + orderIdArray[i]);
                        }
                    }
                    String storiesLang = userPrefs.getStringWithDefault("stories_lang", "");
                    if (!storiesLang.equals("")) {
                        storiesLang.split(",");
                    }
                    CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                    // Copies the current CleverTap ID into UserPrefs under "clevertapID".
                    UserPrefs.getInstance(mContext).putStringValue("clevertapID", clevertap.getCleverTapID());
                    try {
                        // versionCode of the installed package; it stays 0 when the lookup fails,
                        // and that 0 is still sent as "appversion".
                        version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    map.put("appversion", version);
                    // onUserLogin receives the fully built map, including Identity and Email when
                    // trackLogin or trackRegistration added them.
                    cleverTap.onUserLogin(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh profile map keyed by Identity and sends it with pushProfile, gathering the
     * same currency, store, language and version fields as addCommonUserProperties. It updates the
     * current profile rather than calling onUserLogin, and it starts from its own map instead of a
     * caller's.
     */
    public static void pushUserProfile(Context mContext, String userId) {
        String currency = "USD";
        try {
            // A null, empty or "0" id means no signed-in user, so nothing is sent;
            // pushUserProfile(ctx, "0") returns at once.
            if (userId != null && !userId.isEmpty() && !userId.equals("0")) {
                HashMap<String, Object> props = new HashMap<>();
                Locale locale = Locale.getDefault();
                props.put("Identity", userId);
                MagazineDatabase magazineDatabase = new MagazineDatabase(mContext);
                String defaultStore = UserPrefs.getInstance(mContext).getStringWithDefault("defaultStore", "US");
                magazineDatabase.openDatabase();
                ArrayList<Forex> forexList = magazineDatabase.getForexRates(defaultStore);
                UserDetails userDetails = magazineDatabase.getUserDetails();
                String storeId = userDetails != null && userDetails.getStoreID() != null ? userDetails.getStoreID() : "";
                // As in addCommonUserProperties, without forex rates for the store there is no
                // push, even though Identity is already in the map.
                if (forexList != null && forexList.size() != 0) {
                    int version = 0;
                    try {
                        if (forexList.size() > 0) {
                            currency = forexList.get(0).getCurrencyCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    props.put("Currency", currency);
                    props.put("Payment Country", defaultStore);
                    props.put("Country", defaultStore);
                    props.put("Language", locale.getLanguage());
                    props.put("StoreId", storeId);
                    if (magazineDatabase.getUserDetails() != null && magazineDatabase.getUserDetails().getStoreID() != null) {
                        props.put("storeID", magazineDatabase.getUserDetails().getStoreID());
                    }
                    Log.i("@@@currency code", Currency.getInstance(locale).getCurrencyCode() + "@@" + locale.getCountry() + "@@"
                            + locale.getLanguage() + "@@" + locale.getDisplayLanguage());
                    UserPrefs userPrefs = UserPrefs.getInstance(mContext);
                    String orderIds = userPrefs.getStringPref("mag_orderid");
                    if (orderIds.contains(",")) {
                        String[] orderIdArray = orderIds.split(",");
                        List<String> orderIdList = new ArrayList<>();
                        for (int i = 0; i < orderIdArray.length; i++) {
                            orderIdList.add("" + orderIdArray[i]);
                        }
                    }
                    String storiesLang = userPrefs.getStringWithDefault("stories_lang", "");
                    if (!storiesLang.equals("")) {
                        storiesLang.split(",");
                    }
                    CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                    UserPrefs.getInstance(mContext).putStringValue("clevertapID", clevertap.getCleverTapID());
                    try {
                        version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    props.put("appversion", version);
                    // pushProfile merges these keys into the current CleverTap profile.
                    clevertap.pushProfile(props);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "Payment" event after adding platform, a fixed version string, the OS release name
     * (Build.VERSION.RELEASE, e.g. "13") and the stored A/B campaign when there is one. The
     * caller's map is changed in place.
     */
    public static void trackPayment(Context mContext, HashMap map) {
        try {
            if (map != null) {
                map.put("Platform", "Android");
                map.put("Version", "8.70.0");
                map.put("OSVersion", Build.VERSION.RELEASE);
                map.put("OS", "Android");
                // The "dh_campaign" preference is read twice; when it is empty, no "abtesting" key
                // is added at all rather than an empty one.
                if (!UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", "").equalsIgnoreCase("")) {
                    map.put("abtesting", UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", ""));
                }
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Payment", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends a "Page View" event, adding "abtesting" when a campaign is stored. Because it takes
     * any Map, an unmodifiable map makes put throw, and the catch then drops the event.
     */
    public static void trackPageView(Context mContext, Map map) {

        try {
            if (map != null) {
                try {
                    String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (!UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", "").equalsIgnoreCase("")) {
                    map.put("abtesting", UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", ""));
                }
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Page View", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the map unchanged as an "ecommerce" event. The plain trackers below have the same
     * shape: a null map sends nothing, and any exception is printed and swallowed.
     */
    public static void trackEcommerce(Context mContext, HashMap map) {
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("ecommerce", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds a lower-case "version" key (trackPayment uses "Version") and the optional campaign,
     * then sends "Engagement". trackFavoriteEngagement and trackUiModeChange both send through
     * here.
     */
    public static void trackEngagement(Context mContext, Map map) {
        try {
            if (map != null) {
                map.put("version", "8.70.0");
                if (!UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", "").equalsIgnoreCase("")) {
                    map.put("abtesting", UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", ""));
                }
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                // Prints the whole map to standard output before sending; on Android that appears
                // in logcat under System.out.
                System.out.println("@@@cleverTapEvent" + map);
                cleverTap.pushEvent("Engagement", map);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackMagazineViewed(Context mContext, HashMap map) {
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Magazine viewed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds "version" and a lower-case "os" key, unlike the "OS" used by the other trackers, then
     * sends "Referrer".
     */
    public static void trackReferrer(Context mContext, HashMap map) {

        try {
            if (map != null) {
                map.put("version", "8.70.0");
                map.put("os", "Android");

                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Referrer", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * device is manufacturer plus model, e.g. "Acme" and "X1" give "Acme X1". OSVersion here is
     * the integer API level (e.g. 33), not the release name that trackPayment sends.
     */
    public static void trackDeeplink(Context mContext, HashMap map) {
        try {
            if (map != null) {
                map.put("OS", "Android");
                map.put("device", (Build.MANUFACTURER + " " + Build.MODEL));
                map.put("OSVersion", Build.VERSION.SDK_INT);
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Deeplink", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackGoldPopup(Context mContext, HashMap map) {
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Gold popup", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackTechError(Context mContext, HashMap map) {
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Tech Error", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackContest(Context mContext, HashMap map) {
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Contest", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackArticleRead(Context mContext, HashMap map) {
        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Article Read", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackSmartReadingZone(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Smart Reading Zone", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like the other clip, hashtag and profile trackers, it adds the fixed lower-case "version"
     * before sending.
     */
    public static void trackNewClipProfile(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("New Clip Profile", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackClipsUnliked(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Clips Unliked", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackClipsLiked(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");

                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Clips Liked", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackCouponRedeemed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Coupon Redeemed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackClipsShared(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Clips Shared", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackBannerClicked(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Banner Clicked", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds platform, OS release, version and a device class before sending "3 Month Reactivation
     * Offer".
     */
    public static void trackReactivationOffer(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                map.put("Platform", "Android");
                map.put("OSVersion", Build.VERSION.RELEASE);
                map.put("Version", "8.70.0");
                // screen_type "1" is the phone layout; any other value, including "2" and "3", is
                // reported as "Tablet".
                if(mContext.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
                    map.put("device", "Mobile");
                }else{
                    map.put("device", "Tablet");
                }
                cleverTap.pushEvent("3 Month Reactivation Offer", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackBookmarked(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Bookmarked", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the installed versionName as "version".
     */
    public static void trackInstantAppVisit(Context mContext, HashMap map) {


        try {
            if (map != null) {
                // The fixed string is kept only when the package lookup fails.
                String versionName = "8.70.0";
                try {
                    versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                map.put("version", versionName);
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Instant App Visit", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the stored A/B campaign when present, as trackPayment and trackEngagement do, then
     * sends "Magazine Read".
     */
    public static void trackMagazineRead(Context mContext, HashMap map) {


        try {
            if (map != null) {
                if (!UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", "").equalsIgnoreCase("")) {
                    map.put("abtesting", UserPrefs.getInstance(mContext.getApplicationContext()).getStringWithDefault("dh_campaign", ""));
                }
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Magazine Read", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackHashtagFollowed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Hashtag Followed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackHashtagUnfollowed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Hashtag Un-Followed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackUnused(Context mContext, HashMap map) {
    }

    public static void trackClippingPage(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Clipping Page", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackSearch(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Search", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackLogout(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                // The event name ends with a space; CleverTap receives "Log out " and treats it as
                // a different name from "Log out".
                cleverTap.pushEvent("Log out ", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackStoreChanged(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Store Changed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackProfileFollowed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Profile Followed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackProfileViewed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Profile Viewed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackProfileUnfollowed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Profile Un-Followed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackHashtagViewed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Hashtag Viewed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackNewClips(Context mContext, HashMap map) {


        try {
            if (map != null) {
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("New Clips", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackClipsViewed(Context mContext, HashMap map) {


        try {
            if (map != null) {
                map.put("version", "8.70.0");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Clips Viewed", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a fixed Engagement event for the Favorite landing page on the magazine page with the
     * caller's label, and sends it through trackEngagement so version and campaign are added.
     */
    public static void trackFavoriteEngagement(Context mContext, String engagement) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Landing Page", "Favorite");
        map.put("Engagement", engagement);
        map.put("Page", "Magazine Page");
        AppUtils.trackEngagement(mContext, map);
    }

    /**
     * Records a UI mode change twice: as an Engagement event, and through pushTheme as the profile
     * property "Theme" with the same label.
     */
    public static void trackUiModeChange(Context mContext, String engagement) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Landing Page", "UIMode");
        map.put("Engagement", engagement);
        map.put("Page", "Home Page");
        AppUtils.trackEngagement(mContext, map);
        AppUtils.pushTheme(mContext, engagement);
    }

    /**
     * Reads the JSON array stored under "newspaperAvailableCountries" with Gson. Missing or empty
     * text gives an empty list; the text ["US","GB"] gives a list of two strings.
     */
    public static List getAvailableCountries(Context c) {
        String lstcountry = UserPrefs.getInstance(c).getStringPref("newspaperAvailableCountries");
        List lst = new ArrayList<>();
        if (lstcountry != null && !lstcountry.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            lst = gson.fromJson(lstcountry, type);
        }
        return lst;
    }


    /**
     * Keeps a recently viewed list as JSON in UserPrefs. The new entry goes first and earlier
     * entries follow in stored order; an earlier entry with the same magazine name, or one equal
     * to an entry already kept, is dropped. Returns the JSON it wrote.
     */
    public static String saveSearchHistory(String openAccessId, String magName, String imageBase64String, Context mContext) {
        String searchedString = "";
        Gson gson = new Gson();
        List<SearchedHistory> lst = new ArrayList<>();
        SearchedHistory history = new SearchedHistory();
        history.setMagId(openAccessId);
        history.setMagName(magName);
        history.setMagImage(imageBase64String);
        // Empty stored text leaves lst as the empty list made above, so only the new entry is
        // saved.
        searchedString = UserPrefs.getInstance(mContext).getRecentlyViewedHistory();
        if (searchedString != null && !searchedString.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            lst = gson.fromJson(searchedString, type);
        }

        // With more than 20 stored entries, index 0 is dropped before merging; that is the most
        // recent earlier entry, since new entries are written first.
        if (lst != null && lst.size() > 20)
            lst.remove(0);

        List<SearchedHistory> newList = new ArrayList<>();
        newList.add(history);

        for (SearchedHistory searchHistory : lst) {
            boolean addBasket = true;
            for (SearchedHistory history1 : newList) {
                // Each stored entry is checked against everything kept so far, so duplicates
                // inside the stored list also collapse to their first occurrence: stored [B, A, B]
                // plus new A gives [A, B]. A kept entry with a null magazine name makes this
                // equals throw.
                if (history1.getMagName().equals(searchHistory.getMagName()) || history1.equals(searchHistory))
                    addBasket = false;
            }

            if (addBasket)
                newList.add(searchHistory);
        }
        // Only index 15 is removed, trimming 16 entries to 15. Example: 15 distinct stored entries
        // plus a new one make 16, and the oldest is cut.
        if (newList.size() > 15)
            newList.remove(15);
        searchedString = gson.toJson(newList);

        // The merged list replaces the stored history, and the same text is returned to the
        // caller.
        UserPrefs.getInstance(mContext).setRecentlyViewedHistory(searchedString);
        return searchedString;

    }

    /**
     * Adds a user id to the comma-separated "blockeduser" property of the CleverTap profile and
     * pushes it back. When the property is missing or empty the id becomes the whole value;
     * otherwise it is appended only if not already present. Each push also sets the
     * "clip_profile_refresh" and "home_fragment_refresh" flags in UserPrefs; a duplicate id
     * changes nothing.
     */
    public static void blockUser(Context mContext, String blockedUser) {
        HashMap<String, Object> props = new HashMap<>();
        CleverTapAPI defaultInstance = CleverTapAPI.getDefaultInstance(mContext);
        // When getDefaultInstance returns null, clevertap stays null and the method does nothing.
        CleverTapAPI clevertap = defaultInstance == null ? null : CleverTapAPI.getDefaultInstance(mContext, defaultInstance.getCleverTapID());

        if (clevertap != null) {
            if (clevertap.getProperty("blockeduser") == null || clevertap.getProperty("blockeduser").toString().isEmpty()) {

                props.put("blockeduser", blockedUser);
                clevertap.pushProfile(props);

                UserPrefs.getInstance(mContext).setBoolean("clip_profile_refresh", true);
                UserPrefs.getInstance(mContext).setBoolean("home_fragment_refresh", true);

            } else {
                // The current list comes from getBlockedUsers and is split on commas for the
                // duplicate check.
                String[] bloockedUsers = getBlockedUsers(mContext).split(",");

                List<String> list = new ArrayList<String>(ArrayUtils.asFixedList(bloockedUsers));
                if (!list.contains(blockedUser)) {
                    // Example: "u1,u2" plus "u3" becomes "u1,u2,u3"; adding "u2" again is skipped
                    // by the check above.
                    props.put("blockeduser", clevertap.getProperty("blockeduser").toString() + "," + blockedUser);
                    clevertap.pushProfile(props);
                    UserPrefs.getInstance(mContext).setBoolean("clip_profile_refresh", true);
                    UserPrefs.getInstance(mContext).setBoolean("home_fragment_refresh", true);

                }
            }
        }


    }

    /**
     * Removes one occurrence of the id from the blocked list and pushes the result, or "" when
     * nothing is left. It pushes and raises both refresh flags even when the id was not in the
     * list. Example: "u1,u2,u3" without "u2" becomes "u1,u3".
     */
    public static void unblockUser(Context mContext, String blockedUser) {
        HashMap<String, Object> props = new HashMap<>();
        CleverTapAPI defaultInstance = CleverTapAPI.getDefaultInstance(mContext);
        CleverTapAPI clevertap = defaultInstance == null ? null : CleverTapAPI.getDefaultInstance(mContext, defaultInstance.getCleverTapID());

        if (clevertap != null) {
            String[] bloockedUsers = getBlockedUsers(mContext).split(",");
            List<String> list = new ArrayList<String>(ArrayUtils.asFixedList(bloockedUsers));
            // An empty stored list splits into one "" element; removing any other id leaves it,
            // and the join then writes "".
            list.remove(blockedUser);

            String blockedUsersStr = "";
            if (list.size() > 0) {
                blockedUsersStr = String.join(",", list);
            }

            props.put("blockeduser", blockedUsersStr);
            clevertap.pushProfile(props);
            UserPrefs.getInstance(mContext).setBoolean("home_fragment_refresh", true);
            UserPrefs.getInstance(mContext).setBoolean("clip_profile_refresh", true);

        }


    }

    public static String getBlockedUsers(Context mContext) {

        // the check below is for an app without a CleverTap instance (no account set up): its id is asked only of one that is there
        CleverTapAPI defaultInstance = CleverTapAPI.getDefaultInstance(mContext);
        CleverTapAPI clevertap = defaultInstance == null ? null : CleverTapAPI.getDefaultInstance(mContext, defaultInstance.getCleverTapID());
        // The property text is returned only when it is present and non-empty; any missing piece
        // gives "", which split(",") in the callers turns into one empty element.
        if (clevertap != null && !TextUtils.isEmpty(clevertap.toString()) && clevertap.getProperty("blockeduser") != null && !TextUtils.isEmpty(clevertap.getProperty("blockeduser").toString())) {
            return clevertap.getProperty("blockeduser").toString();
        } else {
            return "";
        }


    }

    /**
     * Sends a "Logs" event tagged with OS; performGuestAuth uses it to report guest sign-in
     * failures.
     */
    public static void sendLogEvent(Context mContext, HashMap map) {
        try {
            if (map != null) {
                map.put("OS", "Android");
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(mContext.getApplicationContext());
                cleverTap.pushEvent("Logs", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Google Play services for the advertising id, a call that does blocking I/O. When Play
     * services is missing, needs repair or the I/O fails, the error is printed and "" is returned.
     */
    public static String getAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            final String id = adInfo.getId();
            return id;
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return "";
    }

    public static void logMessage(String message) {
    }

    /**
     * Does nothing when "stories_lang" is empty; otherwise it pushes a profile update whose only
     * key is "appversion", the package versionCode (0 if the lookup fails).
     */
    public static void pushStoriesLanguage(Context con) {
        String storiesLang = UserPrefs.getInstance(con).getStringWithDefault("stories_lang", "");
        if (!storiesLang.equals("")) {

            HashMap<String, Object> props = new HashMap<>();
            String[] array = storiesLang.split(",");
            CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(con.getApplicationContext());

            if (clevertap != null) {
                int version = 0;
                try {
                    version = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                props.put("appversion", version);

                clevertap.pushProfile(props);
            }
        }


    }


    /**
     * Pushes the theme label as "Theme" together with versionCode as "appversion"; without a
     * CleverTap instance nothing is sent.
     */
    public static void pushTheme(Context con, String theme) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Theme", theme);
        CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(con.getApplicationContext());
        if (clevertap != null) {

            int version = 0;
            try {
                version = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            props.put("appversion", version);

            clevertap.pushProfile(props);
        }
    }

    /**
     * Returns a date listener and also stores it in the static dateSetListener, so the latest call
     * replaces the shared one. On selection it writes the date into the static year, month and
     * day, shows it as day-month-year, and makes the given layout visible. Example: picking 5
     * March 2001 delivers month 2 and shows "5-3-2001".
     */
    public static DatePickerDialog.OnDateSetListener createDateSetListener(final TextView mTextDate, final LinearLayout mLayout) {
        return dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // These statics start at the class-load date and are read later by
                // updateUserDetails, which saves year into the user row.
                AppUtils.year = selectedYear;
                AppUtils.month = selectedMonth;
                AppUtils.day = selectedDay;
                // month is zero-based
                mTextDate.setText(AppUtils.day + "-" + (AppUtils.month + 1) + "-" + AppUtils.year);
                mLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The count stored under "article_count"; 0 when nothing has been stored.
     */
    public static int getArticleCount(Context mContext) {
        return UserPrefs.getInstance(mContext).getIntWithDefault("article_count", 0);
    }

    /**
     * Checks the Wi-Fi entry from getNetworkInfo; a null context answers false without touching
     * the system service.
     */
    public static boolean isWifiConnected(Context mContext) {
        if (mContext == null)
            return false;

        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Inserts only when the key is absent and returns null; otherwise returns the current value
     * and leaves it. A key mapped to null counts as present, so it is not replaced and null is
     * returned. Example: with {a=1}, putting a→2 returns 1 and keeps 1.
     */
    public static <K, V> V putIfAbsent(HashMap<K, V> hashMap, K key, V value) {
        if(!hashMap.containsKey(key)) {
            hashMap.put(key, value);
            return null;
        } else {
            return hashMap.get(key);
        }
    }

    /**
     * Null or empty text is rejected before Android's e-mail pattern is matched against the whole
     * input.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Strips the listed punctuation and every space, lower-cases the rest, then appends one space.
     * Example: "Time & Co." becomes "timeco. ", since the dot is not in the removed set. A null
     * input throws.
     */
    public static String sanitizeForSearch(String input) {
        String result = input.replaceAll("[-;\\/:*?\"<>|&{}_+/%~`@#$%^()']", "").replace(" ", "").toLowerCase() + " ";
        if (!result.isEmpty())
            return result;
        return "";
    }

    /**
     * Stored under "purchase_type"; setPurchaseSource writes the same key.
     */
    public static void savePurchaseType(Context context, String purchaseType) {
        UserPrefs.getInstance(context).putStringValue("purchase_type", purchaseType);
    }

    public static void showLoginForPurchase(Context context) {
        // Inside IssueActivityNew the activity opens its own login screen and no intent is
        // started.
        if (context instanceof IssueActivityNew) {
            ((IssueActivityNew) context).openLoginScreen();
            return;
        }
        // From any other context LoginNewActivity starts with extras naming the issue screen and
        // the purchase-success callback.
        Intent intent = new Intent(context, LoginNewActivity.class);
        intent.putExtra("fromActivity", "IssueScreen");
        intent.putExtra("onPurchaseSuccess", "onPurchaseSuccess");
        context.startActivity(intent);
    }

    /**
     * titleFree "1" is free to everyone; "2" grants access only when userSubscribed is "1"; any
     * other value denies. Example: ("2", "0") gives false. A null titleFree throws, and a null
     * userSubscribed throws only when titleFree is "2".
     */
    public static boolean isEligibleForAccess(String titleFree, String userSubscribed) {
        if (titleFree.equals("1"))
            return true;
        else if (titleFree.equals("2") && userSubscribed.equals("1"))
            return true;
        else
            return false;
    }

    /**
     * Shows the gender chooser, keeps the choice in the static gender and genderIndex, and writes
     * the label into the given TextView. Opening it with index 0 selects male and sets gender to
     * "Male" before any tap.
     */
    public static void showGenderDialog(final Context context, final TextView mTextGender) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_gender);
        dialog.show();

        final LinearLayout mLinearMale = (LinearLayout) dialog.findViewById(R.id.mLinearMale);
        final LinearLayout mLinearFemale = (LinearLayout) dialog.findViewById(R.id.mLinearFemale);
        final ImageView mImageMale = (ImageView) dialog.findViewById(R.id.mImageMale);
        final ImageView mImageFemale = (ImageView) dialog.findViewById(R.id.mImageFemale);

        // Each row takes its image's id; the click handlers compare the tapped row's id against
        // the image ids to pick a branch.
        mLinearMale.setId(mImageMale.getId());
        mLinearFemale.setId(mImageFemale.getId());
        mTextGender.setTextColor(Color.parseColor("#000000"));
        // Any index other than 0 or 1 opens with "Female" shown; the text is set, but the static
        // gender keeps its previous value.
        if (AppUtils.genderIndex != 0 && AppUtils.genderIndex != 1) {
            mTextGender.setText("Female");
            mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
            mLinearFemale.setId(mImageFemale.getId());
        } else {
            if (AppUtils.genderIndex == 0) {
                AppUtils.gender = "Male";
                AppUtils.genderIndex = 1;
            }
            mTextGender.setText("Male");
            mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
            mLinearMale.setId(mImageMale.getId());
        }
        mLinearMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LinearLayout mImage = (LinearLayout) view;

                // The male branch marks its radio active, clears the female one, sets index 1 and
                // "Male", and the dialog then closes; the else branch resets to no choice with the
                // grey "Gender" hint.
                if (mImage.getId() == mImageMale.getId()) {
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
                    mLinearMale.setId(mImageMale.getId());
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearFemale.setId(mImageFemale.getId());
                    AppUtils.genderIndex = 1;
                    AppUtils.gender = "Male";
                    mTextGender.setText("Male");
                    mTextGender.setTextColor(Color.parseColor("#000000"));

                } else {
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearMale.setId(mImageMale.getId());
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearFemale.setId(mImageFemale.getId());
                    AppUtils.genderIndex = 0;
                    mTextGender.setText("Gender");
                    mTextGender.setTextColor(Color.parseColor("#7f7f7f"));
                }
                dialog.dismiss();
            }
        });

        mLinearFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LinearLayout mImage = (LinearLayout) view;

                // The female branch mirrors the male one with index 2 and "Female"; either branch
                // closes the dialog afterwards.
                if (mImage.getId() == mImageFemale.getId()) {
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
                    mLinearFemale.setId(mImageFemale.getId());
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearMale.setId(mImageMale.getId());
                    AppUtils.genderIndex = 2;
                    AppUtils.gender = "Female";
                    mTextGender.setText("Female");
                    mTextGender.setTextColor(Color.parseColor("#000000"));

                } else {
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearFemale.setId(mImageFemale.getId());
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearMale.setId(mImageMale.getId());
                    AppUtils.genderIndex = 0;
                    mTextGender.setText("Gender");
                    mTextGender.setTextColor(Color.parseColor("#7f7f7f"));
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Short snackbar with yellow message text laid out with FILL gravity; the message is joined to
     * "", so a null message shows as "null".
     */
    public static void showSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, "" + message, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        // snackbar_text is the Material library's id for the message view inside the snackbar
        // layout.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * A guest purchase belongs to this user only when a guest order id is stored, the user has a
     * non-empty uuid, and that uuid equals the stored "guest_user_unique_id". Example: order "A1",
     * stored id "g7", user uuid "g7" gives true; uuid "g8" gives false.
     */
    public static boolean isGuestPurchaseUser(Context mContext, UserDetails userDetails) {
        String guest_purchase_order_id =
                UserPrefs.getInstance(mContext).getStringWithDefault("guest_purchase_order_id", "");
        String guest_purchase_user_id =
                UserPrefs.getInstance(mContext).getStringWithDefault("guest_user_unique_id", "");
        if (!guest_purchase_order_id.isEmpty() && userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty()) {
            if (!guest_purchase_user_id.isEmpty() && userDetails.getUuID().equals(guest_purchase_user_id))
                return true;
            else
                return false;

        } else {
            return false;
        }
    }

    /**
     * Reads the install referrer saved in the "referral" preferences file and answers true only
     * when it contains "splogin" and both partner markers; a missing referrer reads as "" and
     * gives false.
     */
    public static boolean isVodafoneRedReferral(Context mContext) {
        boolean isVodafone = false;
        SharedPreferences referralPreferences = mContext.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = referralPreferences.getString("referrer", "");
        if (referrer.contains("splogin") && referrer.contains("vodafone") && referrer.contains("red"))
            isVodafone = true;
        return isVodafone;
    }

    /**
     * Needs only "splogin" and the partner marker in the referrer.
     */
    public static boolean isVodafoneSpReferral(Context mContext) {
        boolean isVodafone = false;
        SharedPreferences referralPreferences = mContext.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = referralPreferences.getString("referrer", "");
        // A set "referral" flag answers false before the referrer is looked at.
        if (AppUtils.isReferralFlagSet(mContext))
            return isVodafone;
        if (referrer.contains("splogin") && referrer.contains("vodafone"))
            isVodafone = true;
        return isVodafone;
    }

    /**
     * The boolean "referral" key in the "referral" preferences file; a null context or a missing
     * key gives false.
     */
    public static boolean isReferralFlagSet(Context mContext) {
        if (mContext != null) {
            SharedPreferences referralPreferences = mContext.getSharedPreferences("referral", Context.MODE_PRIVATE);
            return referralPreferences.getBoolean("referral", false);
        }
        return false;
    }

    /**
     * A guest is anyone with a non-empty "guest_user_unique_id" in UserPrefs.
     */
    public static boolean isGuestUser(Context mContext) {
        String guest_user_unique_id = UserPrefs.getInstance(mContext).getStringWithDefault("guest_user_unique_id", "");
        if (guest_user_unique_id.equals(""))
            return false;
        return true;
    }

    /**
     * Looks only at the first offer and returns its first pricing phase, except that a free first
     * phase followed by at least one more phase gives the second phase. Example: phases [free for
     * 7 days, 4.99 monthly] give the 4.99 phase. An empty offer or phase list throws.
     */
    public static ProductDetails.PricingPhase selectOffer(List<ProductDetails.SubscriptionOfferDetails> selectedOfferDetailsList) {
        ProductDetails.PricingPhase selectedOfferPhase = selectedOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList().
                get(0);
        if (selectedOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList().size() > 1) {

            // A phase counts as free when its formatted price reads "Free" in any case or its
            // amount is 0 micros.
            if (selectedOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList().
                    get(0).getFormattedPrice().equalsIgnoreCase("Free") || selectedOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList().
                    get(0).getPriceAmountMicros() == 0) {
                //for free trial
                selectedOfferPhase = (selectedOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList().
                        get(1));

            }
        }
        return selectedOfferPhase;

    }

    /**
     * Looks only at the active network: none (null info) gives false, otherwise it must be both
     * available and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
        if (netinfo != null) {
            boolean ret = netinfo.isAvailable() && netinfo.isConnected();
            return ret;
        }
        return false;
    }

    /**
     * Runs the system ping binary for one packet and waits for it to exit, blocking the calling
     * thread meanwhile. Exit status 0 means a reply came back; any exception, such as a missing
     * binary, gives false.
     */
    public static boolean canPingGoogle() {
        try {
            Process p = Runtime.getRuntime().exec("/system/bin/ping -c 1 www.google.com");
            try {
                int returnVal = p.waitFor();
                boolean reachable = (returnVal == 0);
                return reachable;
            } finally {
                // The process is destroyed whether waitFor returned or threw.
                p.destroy();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts the host as reachable when its name resolves; a failed lookup throws
     * UnknownHostException and gives false. The DNS lookup runs on the calling thread, and on the
     * main thread Android's default strict mode makes it throw, which also gives false.
     */
    public static boolean isHostReachable() {
        try {
            InetAddress inetaddress = InetAddress.getByName("www.google.com");
            if (inetaddress != null && !inetaddress.equals("")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A network must be reported first; only then is the ping tried, and the DNS lookup only if
     * the ping fails.
     */
    public static boolean isInternetReachable(Context mContext) {
        if (AppUtils.isNetworkAvailable(mContext)) {
            if (AppUtils.canPingGoogle() || AppUtils.isHostReachable())
                return true;
        }
        return false;
    }

    /**
     * Signs the user out locally. When a real uid is stored (non-empty and not "0"), the id, uuid
     * and email preferences are cleared, isNewUser becomes "1", guest_purchase "0", and the user
     * row gets empty ids.
     */
    public static UserDetails clearUserSession(Context context){
        MagazineDatabase magazineDatabase = new MagazineDatabase(context);
        // The database is opened only when its handle reports closed.
        if (!magazineDatabase.getDatabase().isOpen()) {
            magazineDatabase.openDatabase();
        }
        String uid = UserPrefs.getInstance(context).getStringWithDefault("uid", "");
        if (uid != null && !uid.isEmpty() && !uid.equals("0")) {
            UserPrefs.getInstance(context).putStringValue("uid", "");
            UserPrefs.getInstance(context).putStringValue("uuid", "");
            UserPrefs.getInstance(context).putStringValue("email", "");
            UserPrefs.getInstance(context).putStringValue("isNewUser", "1");
            UserPrefs.getInstance(context).putStringValue("guest_purchase", "0");

            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", "");
            contentValues.put("uuid", "");
            magazineDatabase.saveUserDetails(contentValues);

        }
        // Returns the row after the update, or the unchanged row when no real uid was stored.
        return magazineDatabase.getUserDetails();

    }

    /**
     * Calls the guest auth endpoint synchronously, then stores the returned ids in UserPrefs and
     * the user table and the token in the "usersync" preferences. It returns the refreshed user
     * only when a valid id and a non-empty token came back. A rejected id or any exception returns
     * the row read before the call; a missing id or body is reported through sendLogEvent and
     * returns null.
     */
    public static UserDetails performGuestAuth(Context context, String uniqueId, String uuid) {

        MagazineDatabase magazineDatabase = new MagazineDatabase(context);
        if (!magazineDatabase.getDatabase().isOpen()) {
            magazineDatabase.openDatabase();
        }
        UserDetails userDetails = magazineDatabase.getUserDetails();
        try {
            ApiServices st = ApiServiceFactory.servicesHost();
            UserNew guestUser = null;
            // AnalyticsConfig.useTestKey picks the dev endpoint; both endpoints take the same
            // arguments with platform "Android".
            if (AnalyticsConfig.useTestKey)
                guestUser = st.guestAuthDev(uniqueId, uuid, "Android").execute().body();
            else guestUser = st.guestAuth(uniqueId, uuid, "Android").execute().body();

            if (guestUser != null) {
                if (guestUser.getUserId() != null) {
                    String uid = StringUtils.valueOrDefault(guestUser.getUserId(), "");
                    String guestUuid = StringUtils.valueOrDefault(guestUser.getUuid(), "");
                    // Ids "", "-1", "-2", "-3" and "0" count as rejections; "-2", for example,
                    // leaves prefs and the database untouched and returns the earlier row.
                    if (!uid.equals("") && !uid.equals("-1") && !uid.equals("-2") && !uid.equals("-3") && !uid.equals("0")) {
                        UserPrefs.getInstance(context).putStringValue("uid", uid);
                        UserPrefs.getInstance(context).putStringValue("uuid", guestUuid);
                        UserPrefs.getInstance(context).putStringValue("email", "");
                        UserPrefs.getInstance(context).putStringValue("isNewUser", "1");


                        ContentValues contentValues = new ContentValues();
                        contentValues.put("user_id", uid);
                        contentValues.put("uuid", guestUuid);
                        magazineDatabase.saveUserDetails(contentValues);
                        userDetails = magazineDatabase.getUserDetails();
                        // The token goes into its own "usersync" file under "MGZ_TKN", written
                        // with commit so it is on disk before the method goes on.
                        if (guestUser.getToken() != null && !guestUser.getToken().equalsIgnoreCase("")) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                            SharedPreferences.Editor uu = sharedPreferences.edit();
                            uu.putString("MGZ_TKN", guestUser.getToken());
                            uu.commit();
                        }
                        // A valid id without a token still saves the ids, but falls through to
                        // return null.
                        if (userDetails != null && guestUser.getToken() != null && !guestUser.getToken().equalsIgnoreCase("")) {
                            return userDetails;
                        }
                    } else {
                        return userDetails;
                    }
                } else {
                    // The server answered without a user id: its message is logged as a Guest Auth
                    // error along with the device id, and null is returned.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("Action", "Guest Auth");
                    map.put("Msg", guestUser.getMsg());
                    map.put("Page", "Login Page");
                    map.put("Type", "Error");
                    map.put("DeviceId", AppUtils.getDeviceId(context));
                    AppUtils.sendLogEvent(context, map);
                }
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Action", "Guest Auth");
                map.put("Msg", "Error fetching details from server. Please try again after some time");
                map.put("Page", "Login Page");
                map.put("Type", "Error");
                map.put("DeviceId", AppUtils.getDeviceId(context));
                AppUtils.sendLogEvent(context, map);
            }
        } catch (Exception e) {
            // Network or parsing failures return the row read before the call, which may be null
            // or an earlier user.
            return userDetails;
        }
        return null;
    }

    /**
     * Only the exact code "INR" counts; an empty or other sku_currency is false.
     */
    public static boolean isIndianCurrency(Context context) {
        String currency = UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "");
        if (currency.equals("INR"))
            return true;
        else
            return false;
    }

    /**
     * A missing key defaults to "0", which means no offer.
     */
    public static boolean isGoldOfferAvailable(Context context) {
        String goldOfferAvailable = UserPrefs.getInstance(context).getStringWithDefault("isGoldOfferAvailable", "0");
        if (goldOfferAvailable.equals("1"))
            return true;
        else
            return false;
    }

    /**
     * The trial counts as used unless the stored app config offers it ("isFreeTrialAvailable" is "1").
     */
    public static boolean isTrialConsumed(Context context) {
        return !"1".equals(UserPrefs.getInstance(context).getStringWithDefault("isFreeTrialAvailable", ""));
    }

    /**
     * Restricted when the stored boolean flag is set, or else when the store currency is "RUB" or
     * "UAH"; isFreeTrialAvailable needs this to be false.
     */
    public static boolean isFreeTrialRestricted(Context context) {

        boolean isFreeTrialRestricted = UserPrefs.getInstance(context).getBoolean("isFreeTrialRestricted", false);
        if (isFreeTrialRestricted) {
            return true;
        }
        String currency = UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "");
        if (currency.equals("RUB") || currency.equals("UAH"))
            return true;
        else
            return false;

    }

    /**
     * Missing, empty or "0" values on either side count as 8, and access is allowed when the user
     * value does not exceed the title value. Example: title "5", user "" gives 8 ≤ 5, false; title
     * "", user "3" gives 3 ≤ 8, true. Non-numeric text throws NumberFormatException.
     */
    public static boolean isAgeAllowed(String titleAgeRest, String userAgeRest) {
        if (titleAgeRest == null || titleAgeRest.isEmpty() || titleAgeRest.equals("0"))
            titleAgeRest = "8";
        if (userAgeRest == null || userAgeRest.isEmpty() || userAgeRest.equals("0"))
            userAgeRest = "8";

        int tagerRes = Integer.parseInt(titleAgeRest);
        int userAge = Integer.parseInt(userAgeRest);
        if (userAge <= tagerRes)
            return true;
        else
            return false;

    }

    /**
     * Columns come from the screen_type resource and orientation, where 1 is
     * Configuration.ORIENTATION_PORTRAIT: type 1 gives 2; type 2 gives 3 in portrait, 4 in
     * landscape; type 3 gives 4 and 6; unknown types give 2.
     */
    public static int getGridColumnCount(Context mContext) {
        if (mContext.getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            return 2;
        else if (mContext.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if (mContext.getResources().getConfiguration().orientation == 1)
                return 3;
            else return 4;
        } else if (mContext.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if (mContext.getResources().getConfiguration().orientation == 1)
                return 4;
            else return 6;

        } else return 2;
    }

    /**
     * Result code 0 is ConnectionResult.SUCCESS; any other status, even one the user could
     * resolve, answers false.
     */
    public static boolean isGooglePlayServicesAvailable2(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode == 0) {
            return true;
        } else {

            return false;
        }
    }

    public static String getCampaign(Context context) {
        String campaign = UserPrefs.getInstance(context).getStringWithDefault("campaign", "");
        return campaign;
    }

    public static String getDynamicCampaign(Context context) {
        String dynamicCampaign = UserPrefs.getInstance(context).getStringWithDefault("dynamiccampaign", "");
        return dynamicCampaign;
    }

    /**
     * Reads ANDROID_ID once and caches it; later calls return the cached value whatever context
     * they pass. A null read is not cached, so the next call reads again.
     */
    public static String getDeviceId(Context mContext) {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * True when the active network carries VPN, cellular, Ethernet or Wi-Fi transport. A null
     * context, a missing manager, no active network or any Throwable from these calls gives false.
     */
    public static boolean hasActiveTransport(Context context) {
        boolean hasTransport = false;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (networkCapabilities != null) {
                        hasTransport = (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    }
                } catch (Throwable t) {
                }
            }
        }

        return hasTransport;
    }


    /**
     * Looks for an exact match in the comma-separated "free_article_id" preference. Example:
     * "12,34" with "34" gives true, with "3" false.
     */
    public static boolean isFreeArticle(Context mContext, String artId) {
        String read_free_art_id = UserPrefs.getInstance(mContext).getStringPref("free_article_id");
        String[] list = read_free_art_id.split(",");
        for (int i = 0; i < list.length; i++) {
            String s = list[i];
            if (s.equals(artId))
                return true;
        }

        return false;
    }

    /**
     * Combines four limits into the user's age restriction: a title limit from currency and store,
     * the store's lowest rating "age_rating", the app filter "filter_age", and parental control.
     * At each step 0 means no limit, so a 0 on either side takes the other value (max), and two
     * non-zero limits take the smaller one (min).
     */
    public static int getAgeRestriction(Context context) {
        int titleAgeRest = 0;
        String ageRestr = "";

        ///Get Title Currency
        String currency = UserPrefs.getInstance(context).getStringPref("sku_currency");
        // AED or SAR sets the title limit to 7; with USD the limit is 7 only when the default
        // store appears in the comma list "adultRestrictCountries"; any other currency leaves ""
        // and so 0.
        if (currency.equals("AED") || currency.equals("SAR")) {
            ageRestr = "7";
        } else if (currency.equals("USD")) {
            String appDefaultStore = UserPrefs.getInstance(context).getStringPref("defaultStore");

            String adultRestrictedCountries = UserPrefs.getInstance(context).getStringPref("adultRestrictCountries");
            List<String> lstRestrictCountries = Arrays.asList(adultRestrictedCountries.split(","));
            if (lstRestrictCountries != null && !lstRestrictCountries.isEmpty()) {
                for (int i = 0; i < lstRestrictCountries.size(); i++) {
                    AppUtils.logMessage("lstRestrictCountries.get(i): " + lstRestrictCountries.get(i) + "Default Store : " + appDefaultStore);
                    if (appDefaultStore.equals(lstRestrictCountries.get(i))) {
                        AppUtils.logMessage("lstRestrictCountries.get(i) = Restricted : " + lstRestrictCountries.get(i));
                        ageRestr = "7";
                    }
                }
            }
        }

        // A magazine-level "adult_restrict" of "1" forces 7 whatever the currency step found.
        String magazineRestriction = UserPrefs.getInstance(context).getStringWithDefault("adult_restrict", "");
        if (magazineRestriction != null && !magazineRestriction.isEmpty() && magazineRestriction.equals("1"))
            titleAgeRest = 7;
        else
            titleAgeRest = AppUtils.parseIntSafe(ageRestr);

        // Get Store Lowest Age Rating.
        int storeAgeRestriction = AppUtils.parseIntSafe(UserPrefs.getInstance(context).getStringPref("age_rating"));
        ageRestr = "";
        // Example: title 7 with age_rating "5" gives min 5; with age_rating missing, parseIntSafe
        // gives 0 and max keeps 7.
        if (storeAgeRestriction == 0 || titleAgeRest == 0)
            storeAgeRestriction = Math.max(titleAgeRest, storeAgeRestriction);
        else
            storeAgeRestriction = Math.min(titleAgeRest, storeAgeRestriction);

        // Get App Age Restrict.
        int appAgeRestriction =
                AppUtils.parseIntSafe(UserPrefs.getInstance(context).getStringWithDefault("filter_age", "8"));
        // filter_age defaults to "8"; with a running value of 5 the result stays min(5, 8) = 5.
        if (storeAgeRestriction == 0 || appAgeRestriction == 0)
            storeAgeRestriction = Math.max(storeAgeRestriction, appAgeRestriction);
        else
            storeAgeRestriction = Math.min(storeAgeRestriction, appAgeRestriction);

        // Parental control counts only while "selected_parental_control" is true; its age defaults
        // to "8", and a stored 4 is used as 3. When it is off, ageRestr is "" and counts as 0.
        if (UserPrefs.getInstance(context).getBoolean("selected_parental_control", false)) {
            ageRestr = UserPrefs.getInstance(context).getStringWithDefault("parental_age", "8");
            if (AppUtils.parseIntSafe(ageRestr) == 4) {
                ageRestr = "3";
            }
        }
        int appParentalControl = AppUtils.parseIntSafe(ageRestr);
        int userAgeRestriction = appParentalControl;

        // Traced through: AED, no adult_restrict, age_rating 5, filter_age 8, parental off gives
        // 7, then 5, then 5, then max(5, 0) = 5; with parental age 4, read as 3, the last step
        // gives min(5, 3) = 3.
        if (storeAgeRestriction == 0 || appParentalControl == 0)
            userAgeRestriction = Math.max(storeAgeRestriction, appParentalControl);
        else
            userAgeRestriction = Math.min(storeAgeRestriction, appParentalControl);

        return userAgeRestriction;


    }

    /**
     * Height over width in pixels from the display metrics, e.g. 2400 / 1080 ≈ 2.22.
     */
    public static float getScreenAspectRatio(Context context, int screenWidth, int screenHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (float) metrics.heightPixels / metrics.widthPixels;
    }

    /** With the "gold only" filter ("showMagazines" "2") only gold titles show; otherwise all do. */
    public static boolean isMagazineVisible(String showMagazines, String magGold) {
        return !"2".equals(showMagazines) || "1".equals(magGold);
    }

    /** True while the stored gold subscription of the signed-in user is active. */
    public static boolean isGoldUser(Context context) {
        MagazineDatabase database = new MagazineDatabase(context).openDatabase();
        UserDetails user = database.getUserDetails();
        return user != null && user.getUuID() != null && database.hasActiveGoldAccess(user.getUuID(), "1");
    }

    /** The signed-in user as the local store holds it. */
    public static UserDetails getUserDetails(Context context) {
        return new MagazineDatabase(context).openDatabase().getUserDetails();
    }

    /**
     * Sends the profile fields to updateUserDet synchronously. When the server status is present
     * and not "-1", it writes name, id, email, country, the static gender and year, and
     * is_new_user "0" into the local user row. Returns the stored user after that write, or null
     * when the call fails, is refused or throws; exceptions are swallowed.
     */
    public static UserDetails updateUserDetails(Context context, String email, String name, String Fname, String phoneNumber
            , String age, String lname, String country, String address1
            , String address2, String city, String sUID) {
        UserDetails userDetails = null;
        try {
            ApiServices st = ApiServiceFactory.servicesHost();
            Status up = st.updateUserDet(name, Fname, phoneNumber, age, lname, country, address1, address2, city, sUID).execute().body();
            if (up != null) {
                if (up.getStatus() != null && !up.getStatus().equals("-1")) {
                    ContentValues cv = new ContentValues();
                    cv.put("usr_f_name", Fname);
                    cv.put("user_id", sUID);
                    // The email is saved locally only; it is not among the arguments sent to the
                    // server.
                    cv.put("usr_email", email);
                    cv.put("country_code", country);
                    cv.put("is_new_user", "0");
                    // gender and year come from the statics set by showGenderDialog and the date
                    // listener; if neither ran, gender is "" and year is the class-load year.
                    cv.put("gender", "" + gender);
                    cv.put("year", "" + year);

                    MagazineDatabase magazineDatabase = new MagazineDatabase(context);
                    if (!magazineDatabase.getDatabase().isOpen())
                        magazineDatabase.openDatabase();

                    magazineDatabase.saveUserDetails(cv);
                    userDetails = magazineDatabase.getUserDetails();
                }
            }
        } catch (Exception e) {
        }

        return userDetails;
    }

    /**
     * Converts a dp value to pixels from densityDpi over the 160 dpi baseline; 10 at 480 dpi gives
     * 30.
     */
    public static float scaleToDensity(float floatValue, Context con) {
        int densityDpi = con.getResources().getDisplayMetrics().densityDpi;
        return (float)(floatValue * (densityDpi / 160f));
    }
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
    /**
     * Sums the file sizes under the folder named by "user_storage", which defaults to .Evrorex at
     * the external storage root. A missing path gives 0 and a plain file gives its own length; a
     * folder is walked breadth-first with a work list.
     */
    public static long calculateStorageSize(Context mContext) {
        String storage = UserPrefs.getInstance(mContext).getStringWithDefault("user_storage", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex");
        File directory = new File(storage);
        long size = 0;
        if (!directory.exists()) {
            return size;
        }
        if (!directory.isDirectory()) {
            return directory.length();
        }
        List<File> dirs = new LinkedList<File>();
        dirs.add(directory);
        while (!dirs.isEmpty())
        {
            File dir = dirs.remove(0);
            if (!dir.exists()) {
                continue; // just in case
            }
            // listFiles returns null on an I/O error or without permission; such folders, and
            // empty ones, are skipped.
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                continue;
            }
            for (File child : listFiles)
            {
                // Every child's length is added, directories included, whose length File leaves
                // unspecified; subfolders are queued so their contents are counted too.
                size += child.length();

                if (child.isDirectory())
                    dirs.add(child);
            }
        }
        return size;
    }

    /**
     * getExternalFilesDirs lists the primary volume first, so index 1 is the first secondary
     * volume; a missing or null entry (an unavailable volume) gives "".
     */
    public static String getSecondaryStoragePath(Context context) {
        File[] externalDirs = context.getExternalFilesDirs(null);
        if (externalDirs != null && externalDirs.length > 1) {
            File secondaryDir = externalDirs[1];
            if (secondaryDir != null) {
                return secondaryDir.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Null or unparseable text gives 0: "12" gives 12, while "12a" and " 12" give 0, since
     * parseInt does not trim.
     */
    public static int parseIntSafe(String num) {
        int numericVal = 0;
        try {
            if (num != null)
                numericVal = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            numericVal = 0;
        }
        return numericVal;
    }

    /**
     * Only the first subscription offer is checked, and only when its offer id is "freetrial" in
     * any case. Its first phase's ISO 8601 billing period picks the text: P7D or P1W gives the
     * seven-day string, P4W2D or P1M the thirty-day one, anything else "".
     */
    public static String getFreeTrialText(Context mContext, ProductDetails selectedProductDetail) {
        String freeTrailText = "";
        if (selectedProductDetail != null && selectedProductDetail.getSubscriptionOfferDetails().get(0).getOfferId() != null && selectedProductDetail.getSubscriptionOfferDetails().get(0).getOfferId().equalsIgnoreCase("freetrial")) {
            String freeTrialPeriod = selectedProductDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
            if (freeTrialPeriod.equals("P7D") || freeTrialPeriod.equals("P1W")) {
                freeTrailText = mContext.getResources().getString(R.string.seven_days_then);
            } else if (freeTrialPeriod.equals("P4W2D") || freeTrialPeriod.equals("P1M")) {
                freeTrailText = mContext.getResources().getString(R.string.thirty_days_then);
            }
        }
        return freeTrailText;
    }

    /**
     * Counts below 10000 are shown whole, e.g. 9999. Larger ones take exp as the whole part of log
     * base 1000 of the count, pick suffix letter exp − 1 from "KMBTPE", and keep one decimal:
     * 12345 gives exp 1, 12.3 and "12.3K"; 1500000 gives "1.5M".
     */
    public static String formatCount(long count) {
        String s = "";

        try{
            if(count < 10000) {
                s = count+"";
                return s;
            }

            int exp = (int) (Math.log(count) / Math.log(1000));
            DecimalFormat format = new DecimalFormat("0.#");
            String value = format.format(count / Math.pow(1000, exp));
            // DecimalFormat follows the default locale, so the separator can be a comma, e.g.
            // "12,3K"; any exception falls back to the plain number.
            s =  String.format("%s%c", value, "KMBTPE".charAt(exp - 1));
        }
        catch (Exception e){
            s=String.valueOf(count);
            e.printStackTrace();
        }
	    return s;
    }

    /**
     * Turns a seconds string into a read-time label from the Min_Read and Mins_Read strings;
     * non-numeric text gives "".
     */
    public static String formatReadTime(Context mContext, String readTime) {
        try {
            int uTime = Integer.parseInt(readTime);
            long second = TimeUnit.SECONDS.toSeconds(uTime);
            long minutes = TimeUnit.SECONDS.toMinutes(uTime);
            // round up to the next minute
            if (second - (TimeUnit.SECONDS.toMinutes(uTime) * 60) < 60) {
                // The remainder of whole minutes is below 60 for any input, so one minute is added
                // each time: 30 s gives 1 ("Min Read"), 90 s gives 2 and 120 s gives 3 ("Mins
                // Read").
                minutes += 1;
            }
            String minstr = mContext.getString(R.string.Min_Read);
            // Above 10 the label is capped: 600 s gives 10 + 1 = 11 and shows "10+ Mins Read".
            if(minutes > 10){
                return "10+ " + mContext.getString(R.string.Mins_Read);
            }
            else if(minutes > 1) {
                return minutes + " " + mContext.getString(R.string.Mins_Read);
            }
            return minutes + " " + minstr;
        }
        catch (Exception e){
            return "";
        }
    }

    /**
     * Reads a Unix timestamp in seconds and labels its age: under 4 minutes "Just now", under an
     * hour minutes, under a day hours, under 365 days days, otherwise "1 year ago". Non-numeric
     * text gives "".
     */
    public static String getTimeAgo(String timestamp) {
        try {
            Date past = new Date(Long.parseLong(timestamp) * 1000);
            Date now = new Date();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
            // Future timestamps give a negative difference and land here as "Just now"; 90 minutes
            // old passes the minute checks and becomes hour 1, "An hour ago".
            if (minutes < 4)
                return "Just now";
            if (minutes < 60)
                return minutes + " minutes ago";
            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
            if (hours < 24) {
                if (hours == 1)
                    return "An hour ago";
                return hours + " hours ago";
            }
            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());
            if (days < 365) {
                if (days == 1)
                    return "A day ago";
                return days + " days ago";
            }
            return "1 year ago";
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * The context must be an Activity, since the size comes from its window manager; a
     * non-activity context makes the cast throw. The size is in pixels.
     */
    public static Point getScreenSize(Context context){

        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);

        Point prefsSize = new Point();
        prefsSize.x = size.x;
        prefsSize.y = size.y;

        return prefsSize;

    }

    public static long getCurrentTimeMillis() {
        Calendar mCal = Calendar.getInstance();
        return mCal.getTimeInMillis();
    }

    /**
     * Uses the absolute difference, so argument order does not matter; conversion truncates, so
     * 90000 ms in MINUTES gives 1.
     */
    public static long getTimeDifference(long dateStart, long dateStop, TimeUnit timeUnit) {
        long diffInMillisec = Math.abs(dateStop - dateStart);
        return timeUnit.convert(diffInMillisec,TimeUnit.MILLISECONDS);
    }

    /**
     * Returns a mutable ARGB_8888 copy of the bitmap with the gray logo drawn in its bottom-right
     * corner; the input bitmap is not drawn on. A null bitmap gives null.
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();

            Bitmap dest = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            Canvas cs = new Canvas(dest);
            Bitmap sbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.evrorex_logogray_new);
            Bitmap sbitmapScaled = null;
            // The logo width is one third of the shorter side, with the height scaled to keep its
            // aspect. Example: a 900×600 image and a 400×100 logo give a 200×50 logo drawn at
            // (690, 540), 10 px from the right and bottom edges.
            if (bWidth > bHeight) {
                sbitmapScaled = Bitmap.createScaledBitmap(sbitmap, (bHeight / 3)
                        , (int) ((float) (bHeight / 3) * sbitmap.getHeight() / sbitmap.getWidth()), false);
            } else {
                sbitmapScaled = Bitmap.createScaledBitmap(sbitmap, (bWidth / 3)
                        , (int) ((float) (bWidth / 3) * sbitmap.getHeight() / sbitmap.getWidth()), false);
            }

            // The decoded logo is recycled once its scaled copy exists, and the scaled copy after
            // drawing; only dest is returned.
            sbitmap.recycle();
            // Alpha 80 of 255 draws the logo at about 31 % opacity.
            paint.setAlpha(80);
            paint.setAntiAlias(true);
            cs.drawBitmap(sbitmapScaled, bWidth - sbitmapScaled.getWidth() - 10, bHeight - sbitmapScaled.getHeight() - 10, paint);
            sbitmapScaled.recycle();

            return dest;
        }
        return null;
    }

    /**
     * Writes the bitmap as a full-quality PNG into ClippingImages under the app's internal files
     * folder, named by the current time in milliseconds, and returns a content Uri for sharing.
     * Any failure is printed and returns null.
     */
    public static Uri saveClippingImage(Bitmap bitmap, Context mContext) {
        File mFolder = new File(mContext.getFilesDir().getAbsolutePath() + "/ClippingImages/");
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        File file = new File(mFolder, System.currentTimeMillis() + ".png");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The authority is the package name plus ".clipsprovider"; getUriForFile throws
            // IllegalArgumentException when the file lies outside what that provider is configured
            // to share, and the catch turns that into null.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".clipsprovider", file.getAbsoluteFile());
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- gates and helpers read by the purchase, reader and issue screens ----
    // Each gate answers from what the app has stored (app config, store answers, the signed-in
    // user); a gate with nothing stored for it says no.

    /** The family plan is offered when the stored app config says so ("isFamilyOfferAvailable" "1"). */
    public static boolean isFamilyPlanOffer(Context context) {
        return "1".equals(UserPrefs.getInstance(context).getStringWithDefault("isFamilyOfferAvailable", "0"));
    }

    /**
     * isFamilyPlan, isFamilyPlanAvailable and isFamilyPlanEnabled each give the same answer as
     * isFamilyPlanOffer.
     */
    public static boolean isFamilyPlan(Context context) {
        return isFamilyPlanOffer(context);
    }

    public static boolean isFamilyPlanAvailable(Context context) {
        return isFamilyPlanOffer(context);
    }

    public static boolean isFamilyPlanEnabled(Context context) {
        return isFamilyPlanOffer(context);
    }

    /** Family sharing stays restricted unless the stored config offers the family plan. */
    public static boolean isFamilySharingRestricted(Context context) {
        return !isFamilyPlanOffer(context);
    }

    /** The gold offer is active when the stored config says so ("isGoldOfferAvailable" "1"). */
    public static boolean isOfferActive(Context context) {
        return isGoldOfferAvailable(context);
    }

    /** A trial is offered when the stored config offers one and the region is not restricted. */
    public static boolean isFreeTrialAvailable(Context context) {
        return !isTrialConsumed(context) && !isFreeTrialRestricted(context);
    }

    /**
     * isTrialOfferEligible and isIntroOfferEligible both give the same answer as
     * isFreeTrialAvailable.
     */
    public static boolean isTrialOfferEligible(Context context) {
        return isFreeTrialAvailable(context);
    }

    public static boolean isIntroOfferEligible(Context context) {
        return isFreeTrialAvailable(context);
    }

    /** The lite offer is enabled when the stored config names a lite monthly product. */
    public static boolean isLiteOfferEnabled(Context context) {
        return !UserPrefs.getInstance(context).getStringWithDefault("liteonemonth", "").isEmpty();
    }

    /** Nothing stores a promo-offer flag: no. */
    public static boolean isPromoOfferUser(Context context) {
        return false;
    }

    /** Nothing stores a special-offer flag: no. */
    public static boolean isSpecialOfferUser(Context context) {
        return false;
    }

    /** Nothing stores a promo price flag: no. */
    public static boolean isPromoPricing(Context context) {
        return false;
    }

    /** Nothing stores a regional price flag: no. */
    public static boolean isRegionalPricing(Context context) {
        return false;
    }

    /** Nothing stores a low-price region flag: no. */
    public static boolean isLowPriceRegion(Context context) {
        return false;
    }

    /** Nothing stores an alternate price flag: no. */
    public static boolean isAlternatePricing(Context context) {
        return false;
    }

    /**
     * isAlternateMonthlyPlan and useAlternateTrialSku follow isAlternatePricing, so they are false
     * as well.
     */
    public static boolean isAlternateMonthlyPlan(Context context) {
        return isAlternatePricing(context);
    }

    public static boolean useAlternateTrialSku(Context context) {
        return isAlternatePricing(context);
    }

    /** Nothing stores a monthly promo flag: no. */
    public static boolean isMonthlyPromoEnabled(Context context) {
        return false;
    }

    /** Nothing stores a yearly offer flag: no. */
    public static boolean isYearlyOfferEnabled(Context context) {
        return false;
    }

    /** Nothing stores an installment plan flag: no. */
    public static boolean isInstallmentPlanEnabled(Context context) {
        return false;
    }

    /** Nothing stores a flag for the monthly in-app dialog: no. */
    public static boolean isGoldMonthlyDialogEnabled(Context context) {
        return false;
    }

    /** Nothing stores an app-wide buy-now flag: no. */
    public static boolean isBuyNowEnabled(Context context) {
        return false;
    }

    /**
     * Follows isBuyNowEnabled, so it is false.
     */
    public static boolean showBuyNow(Context context) {
        return isBuyNowEnabled(context);
    }

    /** Nothing stores a default-header flag: no, so the config's header type is used. */
    public static boolean shouldUseDefaultHeaderType(Context context) {
        return false;
    }

    /** Nothing stores a flag to skip the acknowledgement: no. */
    public static boolean isAcknowledgementSkipped(Context context) {
        return false;
    }

    /** Nothing stores a subscription permission for a family member: no. */
    public static boolean isSubscriptionAllowed(Context context) {
        return false;
    }

    /** Nothing stores consent to background location tracking: no. */
    public static boolean isTrackingEnabled(Context context) {
        return false;
    }

    /**
     * Follows isTrackingEnabled, so it is false.
     */
    public static boolean shouldTrackLocation(Context context) {
        return isTrackingEnabled(context);
    }

    /** The reader setting "is_auto_play" (on unless switched off). */
    public static boolean isAutoPlayAllowed(Context context) {
        return UserPrefs.getInstance(context).getInt("is_auto_play", 1) == 1;
    }

    /** The signed-in user's stored country is India. */
    public static boolean isIndiaUser(Context context) {
        UserDetails user = getUserDetails(context);
        return user != null && "IN".equalsIgnoreCase(user.getCountry_Code());
    }

    /**
     * isIndianRegion and isIndianUser answer exactly as isIndiaUser; unlike isIndianCurrency, they
     * look at the stored user's country rather than the store currency.
     */
    public static boolean isIndianRegion(Context context) {
        return isIndiaUser(context);
    }

    public static boolean isIndianUser(Context context) {
        return isIndiaUser(context);
    }

    /** A free article already read is one whose id is in the stored "free_article_id" list. */
    public static boolean isArticleAlreadyRead(Context context, String artId) {
        return isFreeArticle(context, artId);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Store billing needs Google Play services on the device. */
    public static boolean isPlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable2(context);
    }

    /**
     * This gate and the next four give the same answer as isPlayServicesAvailable.
     */
    public static boolean isBillingSupported(Context context) {
        return isPlayServicesAvailable(context);
    }

    public static boolean isBillingEnabled(Context context) {
        return isPlayServicesAvailable(context);
    }

    public static boolean isIabEnabled(Context context) {
        return isPlayServicesAvailable(context);
    }

    public static boolean isStoreBillingAvailable(Context context) {
        return isPlayServicesAvailable(context);
    }

    public static boolean canPurchase(Context context) {
        return isPlayServicesAvailable(context);
    }

    /** A purchase is verified with the stored sign-in token; without one it waits. */
    public static boolean canVerifyPurchase(Context context) {
        String token = UserPrefs.getInstance(context).getUserTokenFrom(context);
        return token != null && !token.isEmpty();
    }

    /**
     * Follows canVerifyPurchase: true only with a stored non-empty token.
     */
    public static boolean isAcknowledgeEnabled(Context context) {
        return canVerifyPurchase(context);
    }

    /**
     * Same checks as isInternetReachable, including the blocking ping and DNS lookup.
     */
    public static boolean isServerReachable(Context context) {
        return isInternetReachable(context);
    }

    /** Login is required while the stored user has no user id. */
    public static boolean isLoginRequired(Context context) {
        UserDetails user = getUserDetails(context);
        // A null user row, a null or empty id, and the id "0" all count as having no user id.
        return user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0");
    }

    /**
     * Same answer as isLoginRequired.
     */
    public static boolean requiresLogin(Context context) {
        return isLoginRequired(context);
    }

    /** A new user ("isNewUser" "1") is sent to login before reading or buying. */
    public static void handleNewUser(Context context) {
        showLoginForPurchase(context);
    }

    /**
     * This method and the four below it each forward to handleNewUser.
     */
    public static void handleNewUserPurchase(Context context) {
        handleNewUser(context);
    }

    public static void showNewUserAlert(Context context) {
        handleNewUser(context);
    }

    public static void showNewUserDialog(Context context) {
        handleNewUser(context);
    }

    public static void showNewUserMessage(Context context) {
        handleNewUser(context);
    }

    public static void showWelcome(Context context) {
        handleNewUser(context);
    }

    /**
     * Writes the same "purchase_type" key as savePurchaseType.
     */
    public static void setPurchaseSource(Context context, String source) {
        savePurchaseType(context, source);
    }

    /**
     * onUserLogin, pushProfileData and registerUserId all forward to pushUserProfile, so an empty
     * or "0" id sends nothing.
     */
    public static void onUserLogin(Context context, String userId) {
        pushUserProfile(context, userId);
    }

    public static void pushProfileData(Context context, String userId) {
        pushUserProfile(context, userId);
    }

    public static void registerUserId(Context context, String userId) {
        pushUserProfile(context, userId);
    }

    /**
     * Forwards to trackLogin with the same map, so a guest login is reported as a "Login" event.
     */
    public static void logGuestLoginEvent(Context context, HashMap map, String userId, String email) {
        trackLogin(context, map, userId, email);
    }

    /**
     * The countryCode argument is passed on as performGuestAuth's uuid parameter.
     */
    public static UserDetails loginAsGuest(Context context, String uniqueId, String countryCode) {
        return performGuestAuth(context, uniqueId, countryCode);
    }

    /**
     * Returns the single stored "dynamiccampaign" value, as getDynamicCampaign does.
     */
    public static String getDynamicCampaigns(Context context) {
        return getDynamicCampaign(context);
    }

    /** Store ids that carry newspapers, from the stored app config. */
    public static List getNewsStoreIds(Context context) {
        return getAvailableCountries(context);
    }

    /** End of the running campaign offer in milliseconds, 0 when none is stored. */
    public static long getOfferEndTime(Context context) {
        return UserPrefs.getInstance(context).getLongWithDefault("campaign_offer_end", 0L);
    }

    /**
     * Same value as getOrientation, the Configuration orientation constant (1 portrait, 2
     * landscape).
     */
    public static int getDeviceOrientation(Context context) {
        return getOrientation(context);
    }

    /** The screen_type resource: 1 phone, 2 and 3 tablets. */
    public static int getScreenType(Context context) {
        // parseIntSafe turns an unexpected resource value into 0.
        return parseIntSafe(context.getResources().getString(R.string.screen_type));
    }

    public static int getDeviceType(Context context) {
        return getScreenType(context);
    }

    /** Like Map.putIfAbsent for a typed map. */
    public static <K, V> void putDefault(HashMap<K, V> map, K key, V value) {
        // The existing value that putIfAbsent returns is discarded here.
        putIfAbsent(map, key, value);
    }

    /** A seconds timestamp as time ago; "" when it is not a number. */
    public static String formatDate(String timestamp) {
        return getTimeAgo(timestamp);
    }

    /** A video length in seconds as m:ss; "" when it is not a number. */
    public static String formatVideoReadTime(String seconds) {
        try {
            int total = Integer.parseInt(seconds.trim());
            // Splits whole seconds into minutes and zero-padded seconds: " 125 " is trimmed and
            // gives "2:05", 3600 gives "60:00"; null or non-numeric text reaches the catch and
            // gives "".
            return String.format(Locale.ENGLISH, "%d:%02d", total / 60, total % 60);
        } catch (Exception e) {
            return "";
        }
    }

    /** The trial text and price for a store product, or "Subscribe now" without a known trial. */
    public static String getTrialButtonText(Context context, com.android.billingclient.api.SkuDetails details) {
        // Uses the older SkuDetails type: its trial period is an ISO 8601 string, and the same
        // periods as getFreeTrialText pick the seven- or thirty-day text, followed by the
        // formatted price.
        String period = details.getFreeTrialPeriod();
        if (period.equals("P7D") || period.equals("P1W")) {
            return context.getString(R.string.seven_days_then) + " " + details.getPrice();
        } else if (period.equals("P4W2D") || period.equals("P1M")) {
            return context.getString(R.string.thirty_days_then) + " " + details.getPrice();
        }
        // Any other period, including an empty one, falls back to the subscribe_now text without a
        // price.
        return context.getString(R.string.subscribe_now);
    }
}
