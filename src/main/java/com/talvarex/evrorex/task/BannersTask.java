/*
 * Produces the home banner section, or, in its banner-list form, refreshes the stored store
 * banners. The home form opens the database, reads the user row and starts itself in its
 * constructor. buildBannerSections then derives the uid, gold and campaign headers from campaign,
 * gold, trial and coupon state, and either builds a local gold-offer banner or calls the banner
 * API. onPostExecute inserts the parental-control and language blocks before handing the list to
 * the listener. The caller starts the banner-list form, and its result goes to onBannersLoaded
 * instead of the listener.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.models.BannersNew;
import com.talvarex.evrorex.models.BannersResponse;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.ArrayUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.CouponDateHelper;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Builds the home banner section. The banner request parameters depend on the
 * user's campaign, gold and free trial state; gold offer users get a banner
 * built locally instead of one from the backend.
 */
public class BannersTask extends CoroutineAsyncTask<String, Void, ArrayList> {

    // listener callback for UI update
    public interface SectionsListener {
        void onSections(ArrayList sections);
    }

    private SectionsListener listener;
    private Context context;
    /**
     * Opened in both constructors; it serves the access checks on the background thread and the
     * app configs on the main thread.
     */
    MagazineDatabase db;
    private ArrayList items = new ArrayList();
    ArrayList sections;
    /**
     * Currencies accepted for the gold-offer banner URL; any other stored currency is replaced by
     * USD.
     */
    String[] currencies = {"EUR", "MXN", "INR", "USD", "GBP", "ZAR"};
    String language;
    private UserDetails userDetails;

    /**
     * Set in buildBannerSections by the campaign or nudge branch, and sent as campaign_id only
     * when non-empty.
     */
    String campaignId;

    // Set by the banner-list form, which refreshes the stored banners and hands them to
    // onBannersLoaded instead of building sections.
    private boolean bannerList;

    /**
     * Returns at most one banner section. If an exception is thrown, it returns the empty
     * placeholder section.
     */
    private ArrayList buildBannerSections() {
        ApiServices apiServices;

        // The test flag switches the whole banner request to a different service.
        if (AnalyticsConfig.useTestKey) {
            apiServices = ApiServiceFactory.soundzterMagServices();
        } else {
            apiServices = ApiServiceFactory.evrorexMagServicesDefault();
        }

        ArrayList sections = new ArrayList();
        // When no store language is stored, the default filter string is sent as-is in the lan
        // header.
        String storeLanguage = UserPrefs.getInstance(context).getStringWithDefault("store_language", "mag_lang='All'");

        String currency = UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "");

        SharedPreferences prefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        // Both referrers default to empty strings and go into the referrer and google_referrer
        // headers.
        String oldReferral = "", newReferral = "";
        if (prefs != null) {
            oldReferral = prefs.getString("referrer", "");
            newReferral = prefs.getString("referrer_api", "");
        }

        String countryCode = "";
        if (userDetails != null && userDetails.getCountry_Code() != null
                && !userDetails.getCountry_Code().equalsIgnoreCase("")) {
            countryCode = userDetails.getCountry_Code();
        }
        // gold stays "1" only when the user has active gold access and no cancellation time is
        // stored; every other branch below sets it to "0".
        String userId = "", gold = "1";

        // Keep campaign precedence above gold/trial/discount paths.
        if (CampaignSkuUtils.INSTANCE.isCampaignActive(context) && !db.hasActiveGoldAccess(userDetails.getUuID(), "1")){
            userId = userDetails.getUserID();
            gold = "0";
            campaignId = UtilsKt.getCampaignId();
        } else {

            System.out.println("Debug" + CouponDateHelper.INSTANCE.hasDiscountCoupon(context));
            // For nudge targeting
            if ((userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty())
                    && !db.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    && !db.isFreeTrialActive(userDetails.getUuID(), "1")
                    || CouponDateHelper.INSTANCE.hasDiscountCoupon(context)) {
                userId = userDetails.getUserID();
                // The nudge path sends a fixed campaign id.
                campaignId = "nudge_SRZ_175802247542345234234_1";
                gold = "0";
            } else if(db.isFreeTrialActive(userDetails.getUuID(), "1")){

                // Trial users send their uid with gold "0" and no campaign id.
                userId = userDetails.getUserID();
                gold = "0";
            } else if (db.hasActiveGoldAccess(userDetails.getUuID(),"1")) {

                // For subscription cancelled user
                String subscriptionCanceled_paidMillis = UserPrefs.getInstance(context)
                        .getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0");

                // A stored non-zero cancellation time marks a gold user as cancelled, so their uid
                // is sent and gold becomes "0"; otherwise uid stays empty and gold stays "1".
                if (CouponDateHelper.INSTANCE.isNonZeroDate(
                        subscriptionCanceled_paidMillis)) {
                    userId = userDetails.getUserID();
                    gold = "0";
                }
            } else{
                // Users who match no branch are sent with an empty uid.
                userId = "";
                gold = "0";
            }
        }


        String storeId;
        // A store with no id falls back to store "4".
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase(""))
            storeId = userDetails.getStoreID();
        else storeId = "4";

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("sid", storeId);
        headerMap.put("lan", storeLanguage);
        headerMap.put("dev", "android");
        headerMap.put("currency", currency);
        headerMap.put("gold", gold);
        headerMap.put("referrer", newReferral);
        headerMap.put("google_referrer", oldReferral);
        // The device language goes into both lang and langCode.
        headerMap.put("lang", language);
        headerMap.put("langCode", language);
        headerMap.put("v", "8.70.0");
        // A null user id from UserDetails is sent as an empty uid.
        headerMap.put("uid", userId != null ? userId : "");
        if (campaignId != null && !campaignId.isEmpty()) {
            headerMap.put("campaign_id", campaignId);
        }

        ArrayList banners = new ArrayList();

        ArrayList<BannersNew> items = new ArrayList();


        CdnUrls cdnUrls = new CdnUrls(context);

        try {

            // gold offer users get a banner built here instead of calling the API
            if (UserPrefs.getInstance(context).getBoolean("gold_offer_user", false) && gold.equals("0")) {
                String sku_currency =
                        UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "");
                // e.g. a stored "JPY" is not in currencies and becomes "USD", while "INR" is kept.
                if (!ArrayUtils.asFixedList(currencies).contains(sku_currency)) {
                    sku_currency = "USD";
                }

                BannersNew banner = new BannersNew();
                // All three image paths point at the same CDN URL for the chosen currency.
                banner.setImagePath(cdnUrls.bannerUrl(sku_currency));
                banner.setImagePath2(cdnUrls.bannerUrl(sku_currency));
                banner.setImagePath3(cdnUrls.bannerUrl(sku_currency));
                banner.setType("5");
                banner.setBannerName("Gold Offer");
                banner.setUnit_id("");
                items.add(banner);
            } else {

                Call<BannersResponse> bannersCall = apiServices.getBanners(headerMap);


                retrofit2.Response<BannersResponse> response = bannersCall.execute();

                // A missing body is handled like an HTTP failure: the banners stay empty and the
                // section becomes type 8.
                if (response.isSuccessful() && response.body() != null) {
                    banners = response.body().getBanners();
                    items.addAll(banners);
                } else {
                    String errorCode = String.valueOf(response.code());
                    String requestUrl = bannersCall.request().url().toString();

                    EventTracker tracker = new EventTracker();
                    tracker.trackError(new Exception("GetBanners API failed"), errorCode, requestUrl);
                }
            }
            HomeSection section;
            // Non-empty banners make a type 3 section; an empty list still yields a type 8
            // section, so the try block always adds exactly one entry.
            if (items.size() > 0) {

                section = new HomeSection("", "", 3, items, false);
            } else section = new HomeSection("", "", 8, items, false);
            sections.add(section);
        } catch (Exception e) {
            // Any exception inside the try, network failure included, is tracked with code "-1"
            // and still yields the type 8 section.
            new EventTracker().trackError(e, "-1", "");
            sections.add(new HomeSection("", "", 8, items, false));
        }
        return sections;
    }

    // executes background work and returns result
    @Override
    public ArrayList doInBackground(String... params) {
        // The banner-list form returns a list of Banners instead of home sections.
        if (bannerList) return refreshBanners();
        return buildBannerSections();
    }

    // receives result on main thread
    @Override
    public void onPostExecute(ArrayList sections) {
        // The banner-list form skips the home blocks and the listener entirely.
        if (bannerList) {
            super.onPostExecute(sections);
            onBannersLoaded(sections);
            return;
        }

        // Only the first stored config row decides parental control, and it is read from the
        // database on the main thread.
        if (db.getAppConfigs() != null && !db.getAppConfigs().isEmpty()) {
            AppConfigModel appConfig = db.getAppConfigs().get(0);
            if (appConfig.getParental_control() == 1) {
                // Inserted at index 0 ahead of the banner, so [banner] becomes [parental(204),
                // banner].
                sections.add(0, new HomeSection("", "", 204, null, true));
            }
        }

        // Add language selection block as second item when enabled
        if (UserPrefs.getInstance(context)
                .getBoolean("SHOW_LANGUAGE_ITEM", true)
                && !sections.isEmpty()) {

            // Index 1 needs at least one item, hence the isEmpty check. With parental control on,
            // [parental, banner] becomes [parental, language(29), banner]; otherwise the result is
            // [banner, language].
            sections.add(1, new HomeSection("", "", 29, null, false));
        }

        super.onPostExecute(sections);
        if (listener != null && sections != null) {
            listener.onSections(sections);
        }
    }

    // constructor that wires context, db, and listener
    public BannersTask(HomeFragmentNew fragment, Context ctx, ArrayList sections) {
        super("GetBannersTask");
        listener = fragment;
        context = ctx;
        this.sections = sections;
        // The user row is read once here, before execute runs, and the background work uses it.
        db = new MagazineDatabase(context);
        db.openDatabase();
        userDetails = db.getUserDetails();

        // resolve user language or default to English
        language = Locale.getDefault().getLanguage();
        if (language == null || language.equalsIgnoreCase("")) {
            language = "en";
        }

        // The home form starts itself, and doInBackground ignores the empty argument list.
        execute();
    }

    /**
     * The banner-list form: the caller starts it. It fetches the store's banners, saves them as
     * the cached set that CachedBannersTask reads, and hands them to onBannersLoaded.
     */
    public BannersTask(Context ctx) {
        super("GetBannersTask");
        bannerList = true;
        context = ctx;
        db = new MagazineDatabase(context);
        db.openDatabase();
        userDetails = db.getUserDetails();
    }

    /** Called on the main thread with the fetched banners; empty when the request failed. */
    public void onBannersLoaded(List<Banners> banners) {
    }

    /**
     * Requests banners by the user's country and store plus the referrer_banner preference, and
     * returns them as Banners.
     */
    private ArrayList refreshBanners() {
        ArrayList<Banners> banners = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        Call<List<Banners>> bannersCall = ApiServiceFactory.devMobileV4ClService().getBanners(userDetails.getCountry_Code(),
                userDetails.getStoreID(), "1", "android", prefs.getString("referrer_banner", ""));
        try {
            retrofit2.Response<List<Banners>> response = bannersCall.execute();
            if (response.isSuccessful() && response.body() != null) {
                banners.addAll(response.body());
                // Saved as type "0", apart from the newspaper banners of type "1".
                db.saveNewspaperBanners(banners, "0", userDetails.getStoreID());
            } else {
                new EventTracker().trackError(new Exception("GetBanners API failed"),
                        String.valueOf(response.code()), bannersCall.request().url().toString());
            }
        } catch (Exception e) {
            // Exceptions are tracked with code "-1" and the call's URL; the returned list is then
            // empty, so onBannersLoaded receives an empty list.
            new EventTracker().trackError(e, "-1", bannersCall.request().url().toString());
        }
        return banners;
    }
}
