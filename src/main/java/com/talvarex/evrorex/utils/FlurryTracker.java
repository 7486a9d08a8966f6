/*
 * Sends analytics events to Flurry through FlurryAgent. The constructor opens the magazine
 * database if needed, reads the user's details once and caches device and package data; later
 * methods reuse that same details object. Most methods fill a string map and call
 * FlurryAgent.logEvent; many append "" so a null argument is sent as the text "null", while others
 * put their arguments in as given. The purchase and memory methods wrap their event in their own
 * onStartSession and onEndSession calls and print any exception instead of throwing it. The
 * generic methods build their maps through the private log helper, which turns a flat key-value
 * list into a map.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.UserDetails;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/* Logs analytics events to Flurry */

public class FlurryTracker {
    Context context;
    /**
     * Database handle. The constructor opens it only when getDatabase reports it closed.
     */
    MagazineDatabase dbHelper;
    String deviceModel;
    String deviceManufacturer;
    String osRelease;
    String buildId;
    /**
     * Stays null when the package lookup in the constructor fails.
     */
    PackageInfo packageInfo = null;
    /**
     * Loaded once in the constructor and never re-read. Methods such as logLogin,
     * logLibrarySession and the reader preview and purchase events call its getters with no null
     * check, so they need the database to have returned a user.
     */
    private UserDetails userDetails = null;
    /**
     * Set in the constructor. The purchase methods call UserPrefs.getInstance(context) again
     * instead of using this field.
     */
    UserPrefs preferences;

    public FlurryTracker(Context context) {
        this.context = context;

        dbHelper = new MagazineDatabase(context);

        // Reopening is skipped when the handle is already open; getUserDetails below reads from
        // it.
        if (!dbHelper.getDatabase().isOpen())
            dbHelper.openDatabase();


        this.userDetails = dbHelper.getUserDetails();
        preferences = UserPrefs.getInstance(context);

        deviceModel = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;
        osRelease = Build.VERSION.RELEASE;
        buildId = Build.ID;

        // A failed package lookup is printed and reported through ErrorReporter, leaving
        // packageInfo null; construction still completes.
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    public void logReferrer(String referrer, String deviceID) {
        Map<String, String> referrerParams = new HashMap<String, String>();

        // Appending an empty string turns a null argument into the text "null", so neither map
        // value is null.
        deviceID = deviceID + "";
        referrer = referrer + "";
        referrerParams.put("referrer", referrer);
        referrerParams.put("deviceID", deviceID);
        FlurryAgent.logEvent("Referrer", referrerParams);
    }

    public void logSavedArticle(String saved, String headline, String sourcename) {
        Map<String, String> map = new HashMap<String, String>();
        headline = headline + "";
        sourcename = sourcename + "";
        // saved goes in unchanged and may be null, while headline and sourcename have already been
        // made non-null.
        map.put("saved", saved);
        map.put("sourcename", sourcename);
        map.put("headline", headline);
        FlurryAgent.logEvent("SavedArticles", map);
    }

    /**
     * Uses the SHARE event name, which logShareIssue also uses with userId and issueId keys
     * instead.
     */
    public void logShare(String screen, String platform) {

        Map<String, String> map = new HashMap<String, String>();

        screen = screen + "";
        platform = platform + "";

        map.put("Shared Screen", screen);
        map.put("platform", platform);
        FlurryAgent.logEvent("SHARE", map);
    }

    public void logSearchedKeyword(String keyword) {

        Map<String, String> searchedKeywordParams = new HashMap<String, String>();

        keyword = keyword + "";

        searchedKeywordParams.put("searched_keyword", keyword);
        FlurryAgent.logEvent("Searched Keywords", searchedKeywordParams);
    }

    public void logPopularMagazine(String magazineName) {
        Map<String, String> popularMagazineParams = new HashMap<String, String>();

        popularMagazineParams.put("magazine_name", magazineName + "");
        FlurryAgent.logEvent("Popular Magazines", popularMagazineParams);
    }

    public void trackCategory(String categoryName) {
        Map<String, String> categoryParams = new HashMap<String, String>();

        categoryParams.put("categoryName", categoryName + "");
        FlurryAgent.logEvent("Category", categoryParams);
    }

    public void logPopularTopic(String topicName) {
        Map<String, String> popularTopicParams = new HashMap<String, String>();

        popularTopicParams.put("topic_name", topicName + "");
        FlurryAgent.logEvent("Popular Topics", popularTopicParams);
    }

    public void logVideo(String videoTitle) {
        Map<String, String> videosParams = new HashMap<String, String>();

        videosParams.put("video_title", videoTitle + "");
        FlurryAgent.logEvent("Videos", videosParams);
    }

    public void logEasyReadTapped() {
        FlurryAgent.logEvent("EasyReadTapped");
    }

    public void logTocTapped() {
        FlurryAgent.logEvent("TOCTapped");
    }

    /**
     * Values are put in as given, so a null argument becomes a null map value.
     */
    public void logShareIssue(String userId, String issueId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("issueId", issueId);
        FlurryAgent.logEvent("SHARE", params);
    }

    /**
     * None of the three values is converted from null.
     */
    public void logIssueSyncLog(String className, String userId, String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("className", className);
        params.put("userId", userId);
        params.put("msg", msg);
        FlurryAgent.logEvent("ISSUESYNCLOG", params);
    }

    public void logVodafone(String log) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Log", log);
        FlurryAgent.logEvent("VODAFONE", params);
    }

    /**
     * Same two keys and the same null handling as logReferrer, under a different event name.
     */
    public void logAppsFlyerReferrer(String referrerText, String deviceID) {

        Map<String, String> referrerParams = new HashMap<String, String>();

        referrerText = referrerText + "";
        deviceID = deviceID + "";

        referrerParams.put("referrer", referrerText);
        referrerParams.put("deviceID", deviceID);

        FlurryAgent.logEvent("AppsFlyerRefferer", referrerParams);

    }

    /**
     * Three ids put in raw, with no null conversion.
     */
    public void logArticlePush(String articleId, String magazineId, String issueId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("magazineId", magazineId);
        params.put("issueId", issueId);
        FlurryAgent.logEvent("ArticlePush Received", params);
    }

    public void logBannerClick(String bannerName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bannerName",bannerName+"");
        FlurryAgent.logEvent("BANNER CLICKS",params);
    }

    public void logFamilyAddMember(String userId,String emailId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId",userId+"");
        params.put("emailId",emailId+"");
        FlurryAgent.logEvent("FAMILY SHARING ADD MEMBER",params);
    }

    public void logFamilyRemoveMember(String userId,String emailId, String isParent) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId",userId+"");
        params.put("emailId",emailId+"");
        params.put("isParent",isParent+"");
        FlurryAgent.logEvent("FAMILY SHARING REMOVE MEMBER",params);
    }

    public void logInstall(String countryCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("CountryCode",countryCode+"");
        FlurryAgent.logEvent("Installs",params);
    }
    /**
     * Sends magazine_id, edition_id taken from issueId, and URL, each made non-null.
     */
    public void logInteractivePage(String magazineId, String issueId, String userId,String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("magazine_id", magazineId + "");
        params.put("edition_id", issueId + "");
        params.put("URL", url + "");
        FlurryAgent.logEvent("InteractivePage", params);
    }

    /**
     * Adds the stored user's ID under Id, read from the userDetails object loaded in the
     * constructor.
     */
    public void logLibrarySession(String magazineId, String issueId, String readTypeName, String session) {

        HashMap<String, String> params = new HashMap<>();
        params.put("magazine_id", magazineId + "");
        params.put("issue_id", issueId + "");
        params.put("readTypeName", readTypeName + "");
        params.put("session", session + "");
        params.put("Id", userDetails.getUserID() + "");
        FlurryAgent.logEvent("LIBRARY Sessions", params);
    }

    /**
     * The Id key carries the stored user's email, and loginType is made non-null.
     */
    public void logLogin(String loginType) {
        SimpleDateFormat mSDF = new SimpleDateFormat(" HH:mm:ss");
        HashMap<String, String> params = new HashMap<>();
        params.put("Id", userDetails.getUsrEmail() + "");
        params.put("loginType", loginType + "");
        FlurryAgent.logEvent("Login", params);
    }

    public void logMagazine(String magazineName, String magazineId) {

        Map<String, String> magazinesParams = new HashMap<String, String>();

        magazineName = magazineName + "";
        magazineId = magazineId + "";

        magazinesParams.put("magazineName", magazineName);
        magazinesParams.put("magazineId", magazineId);
        FlurryAgent.logEvent("Magazines", magazinesParams);
    }

    /**
     * Keys contain spaces; all three values are made non-null before they go in.
     */
    public void logMagazineArticle(String articleTitle, String magazineTitle, String type) {
        Map<String, String> map = new HashMap<String, String>();
        articleTitle = articleTitle + "";
        magazineTitle = magazineTitle + "";
        type = type + "";
        map.put("Article title", articleTitle);
        map.put("Magazine name", magazineTitle);
        map.put("Read type", type);
        FlurryAgent.logEvent("MAGAZINEARTICLES", map);
    }

    /**
     * The magazine_name and issueName keys carry the ids passed in, and the stored email is added.
     * The whole map is written to DebugLog before it is sent.
     */
    public void logMagazineReaderPreview(String magazineId, String issueId) {
        Map<String, String> magazineReaderPreviewParams = new HashMap<String, String>();

        magazineId = magazineId + "";
        issueId = issueId + "";

        magazineReaderPreviewParams.put("magazine_name", magazineId);
        magazineReaderPreviewParams.put("issueName", issueId);
        magazineReaderPreviewParams.put("email",userDetails.getUsrEmail()+"");
        DebugLog.debug("Flurry", " flurryMagazineReaderPreview Params::"
                + magazineReaderPreviewParams);

        FlurryAgent.logEvent("Magazine Reader Preview",
                magazineReaderPreviewParams);
    }

    /**
     * Same shape as the preview event, except that the issue key is issue_name.
     */
    public void logMagazineReaderPurchased(String magazineId, String issueId) {
        Map<String, String> magazineReaderPurchasedParams = new HashMap<String, String>();
        magazineId = magazineId + "";
        issueId = issueId + "";
        magazineReaderPurchasedParams.put("magazine_name", magazineId);
        magazineReaderPurchasedParams.put("issue_name", issueId);
        magazineReaderPurchasedParams.put("email",userDetails.getUsrEmail()+"");
        DebugLog.debug("Flurry", " flurryMagazineReaderPurchased Params::"
                + magazineReaderPurchasedParams);

        FlurryAgent.logEvent("Magazine Reader Purchased",
                magazineReaderPurchasedParams);
    }

    /**
     * Adds UserId to the caller's own map, so the passed HashMap is changed. The event is wrapped
     * in its own Flurry session, and any exception, including one from a null userDetails, is
     * printed and swallowed.
     */
    public void logMemoryUsed(HashMap testFlight) {
        try {

            testFlight.put("UserId", userDetails.getUserID());
            FlurryAgent.onStartSession(context);
            FlurryAgent.logEvent("Memory Used", testFlight);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * selectedCount comes from count with null made "null"; the other value comes from the stored
     * user's email.
     */
    public void logMyInterests(String userId, String count) {
        Map<String, String> myInterestsParams = new HashMap<String, String>();

        myInterestsParams.put("userId", userDetails.getUsrEmail() + "");
        myInterestsParams.put("selectedCount", count + "");
        FlurryAgent.logEvent("My INTERESTS", myInterestsParams);
    }

    /**
     * Writes the map to DebugLog before sending it.
     */
    public void logNewsCategory(String category, String language) {
        Map<String, String> newsCategoryParams = new HashMap<String, String>();

        newsCategoryParams.put("categoryName", category + "");
        newsCategoryParams.put("Language", language + "");
        DebugLog.debug("Flurry", " flurryNewsCategory Params::"
                + newsCategoryParams);

        FlurryAgent.logEvent("newsCategory", newsCategoryParams);
    }

    public void logNewsPage(String language) {

        Map<String, String> newsPageParams = new HashMap<String, String>();
        newsPageParams.put("Language", language + "");
        DebugLog.debug("Flurry", " flurryNewsPage Params::" + newsPageParams);
        FlurryAgent.logEvent("newsPage", newsPageParams);
    }

    public void logMagazinesFromEvrorex(String category, String sourcename) {
        Map<String, String> map = new HashMap<String, String>();
        category = category + "";
        sourcename = sourcename + "";
        map.put("magazine", category);
        map.put("sourcename", sourcename);
        FlurryAgent.logEvent("MagazinesFromEvrorex", map);
    }

    public void logNotification(String date) {
        Map<String, String> notificationParams = new HashMap<String, String>();
        notificationParams.put("type", date + "");
        DebugLog.debug("Flurry", " flurryNotification Params::"
                + notificationParams);

        FlurryAgent.logEvent("Notification", notificationParams);
    }

    /**
     * Values go in raw. This differs from logNotificationReceived only by the From key.
     */
    public void logNotificationClicked(String deepLink, String type, String uniqId, String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Deep Link", deepLink);
        params.put("Type", type);
        params.put("UniqId", uniqId);
        params.put("From", from);
        FlurryAgent.logEvent("Notification Clicked", params);
    }

    public void logNotificationReceived(String deepLink, String type, String uniqId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Deep Link", deepLink);
        params.put("Type", type);
        params.put("UniqId", uniqId);
        FlurryAgent.logEvent("Notification Received", params);
    }

    /**
     * UserId is put in without conversion, unlike the other four keys. Exceptions are printed, not
     * thrown.
     */
    public void logGoogleInapp(String activity,String type,String data,String paymentMode) {

        try {
            FlurryAgent.onStartSession(context);
            HashMap params = new HashMap<String, String>();
            params.put("purchaseData", data + "");
            params.put("purchaseType", type+ "");
            params.put("activity", activity + "");
            params.put("paymentMode", paymentMode + "");
            params.put("UserId", userDetails.getUserID());
            FlurryAgent.logEvent("GoogleInapp", params);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void logSourceCategory(String magazineName, String purchaseType) {
        Map<String, String> buttonClickedParams = new HashMap<String, String>();
        magazineName = magazineName + "";
        purchaseType = purchaseType + "";
        buttonClickedParams.put("magazineName", magazineName + "");
        buttonClickedParams.put("PurchasedType", purchaseType + "");
        DebugLog.debug("Flurry", " flurryPriceButtonClicked Params::"
                + buttonClickedParams);
        FlurryAgent.logEvent("Source Category", buttonClickedParams);
    }

    /**
     * Page comes from the purchase_type preference, read fresh on each call with an empty default,
     * so a missing preference sends an empty Page.
     */
    public void logPurchasingItem(String activity) {
        try {
            FlurryAgent.onStartSession(context);
            String pageType = UserPrefs.getInstance(context).getStringWithDefault("purchase_type","");

            HashMap params = new HashMap<String, String>();
            params.put("Page", "" + pageType);
            params.put("activity", activity + "");
            params.put("UserId", userDetails.getUserID());
            FlurryAgent.logEvent("PURCHASING ITEM", params);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same session wrapping and Page lookup as logPurchasingItem, plus a Data key.
     */
    public void logPurchaseSuccess(String activity,String data) {
        try {
            FlurryAgent.onStartSession(context);
            String pageType = UserPrefs.getInstance(context).getStringWithDefault("purchase_type","");

            HashMap params = new HashMap<String, String>();
            params.put("Page", "" + pageType);
            params.put("activity", activity + "");
            params.put("Data", data + "");
            params.put("UserId", userDetails.getUserID());
            FlurryAgent.logEvent("PURCHASING SUCCESSFULL", params);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error goes in without null conversion, as UserId does; the other values are made non-null.
     */
    public void logPurchaseFailed(String activity,String error,String data) {
        try {
            FlurryAgent.onStartSession(context);
            String pageType = UserPrefs.getInstance(context).getStringWithDefault("purchase_type","");

            HashMap params = new HashMap<String, String>();
            params.put("Page", "" + pageType);
            params.put("activity", activity + "");
            params.put("Error", error);
            params.put("Data", data + "");
            params.put("UserId", userDetails.getUserID());
            FlurryAgent.logEvent("PURCHASING FAILED", params);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the arguments in pairs, key then value. Values get "" appended but keys do not, and a
     * later duplicate key overwrites the earlier one.
     */
    private void log(String event, String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        // An odd trailing key is dropped. With ("a", "1", "b") the loop runs only for i = 0,
        // because at i = 2 the test 3 < 3 fails, giving {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] + "");
        }
        FlurryAgent.logEvent(event, map);
    }

    public void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    /**
     * Sends one key, type, through log.
     */
    public void logEvent(String event, String type) {
        log(event, "type", type);
    }

    /**
     * The second parameter is the event name. The first goes under screen, and key and value add
     * one more pair.
     */
    public void logEvent(String screen, String event, String key, String value) {
        log(event, "screen", screen, key, value);
    }

    /**
     * Starts a Flurry timed event named by screen, which endTimedEvent with the same name ends.
     */
    public void startTimedEvent(String screen) {
        FlurryAgent.logEvent(screen, true);
    }

    /**
     * Also sends a separate TimedEvent event with screen and type, so each call produces two
     * Flurry events.
     */
    public void startTimedEvent(String screen, String type) {
        FlurryAgent.logEvent(screen, true);
        log("TimedEvent", "screen", screen, "type", type);
    }

    public void endTimedEvent(String screen) {
        FlurryAgent.endTimedEvent(screen);
    }

    /**
     * Ends the timed event named by screen, then sends event with screen and productId.
     */
    public void endTimedEvent(String screen, String event, String productId) {
        FlurryAgent.endTimedEvent(screen);
        log(event, "screen", screen, "productId", productId);
    }

    public void logStart(String screen) {
        log("Start", "screen", screen);
    }

    public void logFailure(String screen, String action, String label) {
        log("Failure", "screen", screen, "action", action, "label", label);
    }

    public void logScreen(String screen) {
        log("Screen", "screen", screen);
    }

    public void logScreenEvent(String screen, String name) {
        log("ScreenEvent", "screen", screen, "name", name);
    }

    public void logPaymentMode(String screen, String type, String name, String paymentMode) {
        log("PaymentMode", "screen", screen, "type", type, "name", name, "paymentMode", paymentMode);
    }

    public void logPaymentType(String screen, String paymentType, String source, String status) {
        log("PaymentType", "screen", screen, "paymentType", paymentType, "source", source, "status", status);
    }

    public void logPaymentSource(String screen, String customerId) {
        log("PaymentSource", "screen", screen, "customerId", customerId);
    }

    public void logPurchase(String magazineName, String status) {
        log("Purchase", "magazineName", magazineName, "status", status);
    }

    public void logPurchaseError(String screen, String event, String message) {
        log("PurchaseError", "screen", screen, "event", event, "message", message);
    }

    public void logGoldSubscribe(String magazineName, String type) {
        log("GoldSubscribe", "magazineName", magazineName, "type", type);
    }

    public void logSubscriptionEvent(String magazineName, String type) {
        log("Subscription", "magazineName", magazineName, "type", type);
    }

    public void logReadTime(String articleTitle, String magazineName, String readType) {
        log("ReadTime", "articleTitle", articleTitle, "magazineName", magazineName, "readType", readType);
    }

    public void logFilterSettings(String deviceId, String languages, String ageRating, String filterType, String userId, String countryCode) {
        log("FilterSettings", "deviceId", deviceId, "languages", languages, "ageRating", ageRating, "filterType", filterType,
                "userId", userId, "countryCode", countryCode);
    }

    /**
     * Eleven key-value pairs routed through log, so each null value is sent as "null".
     */
    public void sendNotificationSettings(String regId, String deviceId, String countryCode, String language, String timeZone,
                                         String currentTime, String timestamp, String selectedHours, String rangeType,
                                         String imageCheck, String userId) {
        log("NotificationSettings", "regId", regId, "deviceId", deviceId, "countryCode", countryCode, "language", language,
                "timeZone", timeZone, "currentTime", currentTime, "timestamp", timestamp, "selectedHours", selectedHours,
                "rangeType", rangeType, "imageCheck", imageCheck, "userId", userId);
    }

    /**
     * Only sends a NewsLanguage event with the language key; nothing is set or stored here.
     */
    public void setLanguage(String languageCode) {
        log("NewsLanguage", "language", languageCode);
    }
}
