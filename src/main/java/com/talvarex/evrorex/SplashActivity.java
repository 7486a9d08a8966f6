/*
 * Runs the launch screen. It prepares preferences, billing, the local database and deferred link
 * handling, works out what startup work the device needs, and after a minimum on-screen time moves
 * to the home or persona screen. onCreate does the synchronous setup and the campaign check;
 * onPostCreate then calls setupStartupState, which either seeds a first-run store or migrates and
 * syncs an existing install. Background tasks report back through the listener callbacks
 * implemented here: CategoriesLanguageTask ends in onTaskComplete, which leads through
 * continueStartup and restoreUserStorage to proceedToNextScreen, while CheckSyncTask leads to
 * onCheckSyncCompleted and SyncTask to onSyncCompleted. The database, userDetails, referrer and
 * startTimeMillis fields are shared across these steps, and most entry points return early once
 * the activity is finishing.
 */
package com.talvarex.evrorex;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.PurchaseCallback;
import com.android.billingclient.api.GetBillingConfigParams;
import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;
import download.DownloadTask;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.talvarex.evrorex.api.DhServices;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.CheckSync;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.MGCampaignRequest;
import com.talvarex.evrorex.models.MGCampaignResponse;
import com.talvarex.evrorex.models.NudgeCampaignsItem;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.task.AutoClearMemoryTask;
import com.talvarex.evrorex.task.CategoriesLanguageTask;
import com.talvarex.evrorex.task.CheckSyncTask;
import com.talvarex.evrorex.task.FavMagMetaTask;
import com.talvarex.evrorex.task.ForexRateTask;
import com.talvarex.evrorex.task.GetUserStoreTask;
import com.talvarex.evrorex.task.LibraryCleanupTask;
import com.talvarex.evrorex.task.SyncLogOutTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.task.TokenRegistrationTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.FontDownloadWorker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.SafeSupplierUtils;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.widget.EvrorexWidgetProvider;
import com.talvarex.evrorex.workmanager.DownloadScheduler;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.instantapps.PackageManagerCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements GetUserStoreTask.StoreListener,
        CategoriesLanguageTask.TaskListener, PurchaseCallback, SyncTask.SyncCompletedListener,
        ForexRateTask.ForexListener, CheckSyncTask.CheckSyncListener {
    /**
     * Created lazily by initBilling; queryBillingSkus closes its connection once the product
     * lookup has answered.
     */
    private BillingLifecycle billingManager;
    /**
     * Loaded by initUserSession and reloaded by UpdateMagazineTask on a background thread;
     * hasUserId and the sync and campaign code read it.
     */
    UserDetails userDetails;
    private Context context;
    /**
     * Last sync payload from CheckSyncTask; it keeps its earlier value when a later response has
     * no msg, so syncUserState may receive the previous payload or null.
     */
    private CheckSync checkSyncResult;
    SharedPreferences referralPrefs;
    SharedPreferences referEarnPrefs;
    /**
     * Encoded query of the referral link as stored when onCreate ran; a link handled during this
     * launch does not update this field.
     */
    private String referrer;
    /**
     * Set when startMainSync begins. It stays 0 when that path is not taken, so
     * proceedToNextScreen then sees a huge elapsed time and launches without extra wait.
     */
    private long startTimeMillis;
    UserPrefs prefs;
    /**
     * True until the first onSyncCompleted call, which starts the secondary tasks instead of
     * library cleanup.
     */
    private boolean firstSyncPending = true;
    private boolean syncRunning = false;
    /**
     * Assigned in UpdateMagazineTask before CheckSyncTask is posted, so syncUserState can hand it
     * to SyncTask.
     */
    private MagazineApiClient deviceHelper;
    private String syncId;
    /**
     * Retry panel shown when a first run has no network; its button reruns setupStartupState.
     */
    private LinearLayout connectionLayout;
    private MagazineDatabase database;
    /**
     * Online: starts the categories and language sync, whose completion continues startup through
     * onTaskComplete, and runs UpdateMagazineTask for the sync check. Offline: skips both and
     * continues startup directly.
     */
    private void checkNetworkAndUpdate() {
        if (isFinishing()) return;

        if (AppUtils.hasActiveTransport(this)) {
            startMainSync();
            new UpdateMagazineTask("UpdateMagazineTask").execute();
        } else {
            continueStartup();
        }
    }
    /**
     * Used as an Optional filter when reading a fetched campaign; the list is non-null there
     * because Optional.map turns a null list into an empty Optional.
     */
    public static boolean hasAnyItems(List<?> list) {
        return !list.isEmpty();
    }
    /**
     * Called only after hasAnyItems passed, so index 0 exists.
     */
    public static NudgeCampaignsItem firstNudgeCampaign(List<NudgeCampaignsItem> list) {
        return list.get(0);
    }
    /**
     * Builds one analytics event for an install that came from an instant app, tagged with the
     * cookie's label.
     */
    private void trackInstantAppVisit(String id, PackageManagerCompat packageManagerCompat) {
        HashMap<String, String> instantAppVisit = new HashMap<>();
        instantAppVisit.put("OS", "Android");
        instantAppVisit.put("Page", "SplashActivity");
        instantAppVisit.put("Visit", id);
        instantAppVisit.put("Type", "Installed From Instant Application");
        AppUtils.trackInstantAppVisit(SplashActivity.this, instantAppVisit);
        //Clearing the instant installed cookie, so the event is generated only once
        packageManagerCompat.setInstantAppCookie(null);
    }

    /**
     * With no user_storage saved yet, the app folder is saved as the storage path; otherwise the
     * saved path is pushed to the application object. Both paths then go on to
     * proceedToNextScreen. buildStartupConfig is called on the first path, and either of its
     * outcomes saves the same folder.
     */
    private void restoreUserStorage() {
        if (isFinishing()) return;

        String source = UserPrefs.getInstance(this)
                .getStringWithDefault("user_storage", "");

        if (source.isEmpty()) {
            AppStartConfig config = buildStartupConfig();
            if (config != null) {
                saveUserStorage(((EvrorexApp) getApplication()).getEvrorexFolder());
                proceedToNextScreen();
            } else {
                saveUserStorage(((EvrorexApp) getApplication()).getEvrorexFolder());
                proceedToNextScreen();
            }
        } else {
            ((EvrorexApp) getApplicationContext()).setStoragePath(source);
            proceedToNextScreen();
        }
    }

    /**
     * Single continuation point used by the offline path, onTaskComplete and the login message
     * dialog.
     */
    private void continueStartup() {
        if (isFinishing()) return;
        restoreUserStorage();
    }

    /**
     * Posts creation and start of the library cleanup task to the main looper; the task shares
     * this activity's database handle.
     */
    private void deleteLibraryFilesOnSync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            LibraryCleanupTask task = new LibraryCleanupTask("DeleteLibraryFiles");
            task.setDatabase(database);
            task.execute();
        });
    }

    /**
     * Removes leftover share and clipping image folders in the background; DeleteSharingFilesTask
     * lists the paths tried.
     */
    private void deleteOldSharingFiles(String basePath) {
        new DeleteSharingFilesTask(basePath).execute();
    }

    /**
     * Moves the news tables from the older database file into evrorex.db, then drops old publisher
     * and book tables. ATTACH lets one statement copy across files; CREATE TABLE ... AS SELECT
     * copies rows and columns but not keys or indexes, and IF NOT EXISTS keeps a table already
     * copied as it is.
     */
    private void migrateLegacyDatabase() {
        String livePath = getDatabasePath("magzterlive.db").toString();
        SQLiteDatabase db = openOrCreateDatabase("evrorex.db", Context.MODE_PRIVATE, null);
        db.execSQL("ATTACH DATABASE '" + livePath + "' AS tempDb");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_category AS SELECT * FROM tempDb.category_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_following AS SELECT * FROM tempDb.following_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_language AS SELECT * FROM tempDb.language_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_saved_articles AS SELECT * FROM tempDb.save_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source AS SELECT * FROM tempDb.live_source_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source_dynamodb AS SELECT * FROM tempDb.live_source_table_dynamodb");
        // The attachment is detached before deleteDatabase removes the old file.
        db.execSQL("DETACH tempDb");
        deleteDatabase("magzterlive.db");
        db.execSQL("DROP TABLE IF EXISTS book_cat");
        db.execSQL("DROP TABLE IF EXISTS pub_Book_Details");
        db.execSQL("DROP TABLE IF EXISTS gold_analytics_table");
        db.execSQL("DROP TABLE IF EXISTS publisher_magazine_table");
        db.execSQL("DROP TABLE IF EXISTS publisher_magazine_issues_table");
        db.execSQL("DROP TABLE IF EXISTS publisher_book_table");
        db.close();
        // Clearing db stops setupStartupState from running this migration again.
        UserPrefs.getInstance(this).setBoolean("db", false);
    }

    /**
     * Wraps the app's storage root in a config marked as not taken from cache; restoreUserStorage
     * only checks it for null.
     */
    private AppStartConfig buildStartupConfig() {
        String source;

        try {
            source = ((EvrorexApp) getApplication()).getStorageRoot();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            source = ((EvrorexApp) getApplication()).getStorageRoot();
        }

        AppStartConfig config = new AppStartConfig();
        config.setSource(source);
        config.setFromCache(false);

        return config;
    }

    /**
     * Records when startup work began, for the minimum splash time, and starts
     * CategoriesLanguageTask, which reports to onTaskComplete.
     */
    private void startMainSync() {
        startTimeMillis = System.currentTimeMillis();
        CategoriesLanguageTask task = new CategoriesLanguageTask();
        task.setup(this, database);
        task.execute();
    }

    /**
     * Builds a ForexRateTask on the main looper; its result comes back through onForexLoaded.
     */
    private void startSecondaryTasks() {
        new Handler(Looper.getMainLooper()).post(() -> new ForexRateTask(context, database));
    }
    /**
     * Looks up one subscription product to learn the store currency and, separately, asks for the
     * billing country. The currency comes from the first pricing phase of the first offer of the
     * first product returned; an empty product list stores an empty sku_currency.
     */
    private void queryBillingSkus() {
        final List<String> skuList = new ArrayList<>();
        skuList.add(ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String s : skuList) {
            productList.add(QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(s)
                    .setProductType(BillingClient.ProductType.SUBS.toString())
                    .build());
        }
        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingManager.getClient().queryProductDetailsAsync(
                params,
                (billingResult, skuDetailsResult) -> {
                    if (!skuDetailsResult.getProductDetailsList().isEmpty()) {
                        ProductDetails skuDetials = null;
                        for (ProductDetails details :
                                skuDetailsResult.getProductDetailsList()) {
                            // Only the first product is used; the loop exits after one pass.
                            skuDetials = details;
                            break;
                        }
                        if (skuDetials != null) {
                            final ProductDetails.PricingPhase pricingPhase =
                                    skuDetials
                                            .getSubscriptionOfferDetails()
                                            .get(0)
                                            .getPricingPhases()
                                            .getPricingPhaseList()
                                            .get(0);
                            final String currency = pricingPhase.getPriceCurrencyCode();
                            prefs.putStringValue("sku_currency", currency);

                        } else {
                            prefs.putStringValue("sku_currency", "");
                        }
                    } else {
                        prefs.putStringValue("sku_currency", "");
                    }
                    // The billing connection is closed once the product answer has been handled.
                    if (billingManager != null) {
                        billingManager.closeConnection();
                    }
                }
        );
        // When the config arrives with a country it is saved as storeCountry; a null config leaves
        // any earlier value in place.
        billingManager.getClient().getBillingConfigAsync(
                GetBillingConfigParams.newBuilder().build(),
                (billingResult, storeCountry) -> {
                    if (storeCountry != null) {
                        String mCountryCode = storeCountry.getCountryCode();
                        UserPrefs.getInstance(this).putStringValue("storeCountry", mCountryCode);
                        Log.d("BillingCountry", "Country: " + mCountryCode);
                    }
                }
        );
    }
    /**
     * Same test as hasAnyItems; used as the filter for the campaign start lookup.
     */
    public static boolean hasEntries(List<?> list) {
        return !list.isEmpty();
    }

    /**
     * Loads the user's store; the task reports to onStoreSet, which continues with
     * checkNetworkAndUpdate.
     */
    private void startDataTask() {
        GetUserStoreTask task = new GetUserStoreTask();
        task.init(this, database);
        task.execute();
    }

    /**
     * Runs the logout sync on the main looper after the server reports a logout status.
     */
    private void logoutUser() {
        new Handler(Looper.getMainLooper()).post(() -> new SyncLogOutTask(context).execute());
    }
    /**
     * Clears syncRunning and starts a full sync followed by a reload for the current user's ids.
     * It needs userDetails with a uuid and deviceHelper already set, which onCheckSyncCompleted
     * and UpdateMagazineTask provide before this runs.
     */
    private void syncUserState(String syncId, CheckSync checkSyncResult) {
        new Handler(Looper.getMainLooper()).post(() -> {
            syncRunning = false;
            SyncTask task = new SyncTask();
            task.startSync(context, deviceHelper, database,
                    userDetails.getUserID(), userDetails.getUuID(),
                    syncId, checkSyncResult);
            task.startReloadSync();
        });
    }
    /**
     * mgetPayu is true only when the first stored app config has isPayu equal to 1. Initialisation
     * runs only when there is no client or it is not ready; onBillingReady then triggers
     * queryBillingSkus. Any exception here is logged and skips the rest of the setup.
     */
    private void initBilling() {
        try {
            boolean mgetPayu = false;
            if (database != null && database.getAppConfigs() != null &&
                    database.getAppConfigs().get(0) != null && ((AppConfigModel) database.getAppConfigs().get(0)).getIsPayu() == 1)
                mgetPayu = true;


            if (billingManager == null) {
                billingManager = new BillingLifecycle(this).getInstance();
            }

            if (billingManager.getClient() == null || !billingManager.isReady()) {
                billingManager.initialize(new BillingCallback() {
                    @Override
                    public void onAlternateBilling() {
                        System.out.println("Alternate Billing");
                    }

                    @Override
                    public void onBillingReady() {
                        queryBillingSkus();
                    }
                }, this, mgetPayu);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    /**
     * Same test again; used as the filter for the campaign end lookup.
     */
    public static boolean hasElements(List<?> list) {
        return !list.isEmpty();
    }
    /**
     * Writes a starting user_details row on a first run, taking age rating and age block from a
     * referral link if one was stored earlier. Clearing db afterwards means a seeded install never
     * runs migrateLegacyDatabase.
     */
    private void seedDefaultStoreData() {
        SharedPreferences rpref = getSharedPreferences("referral", Context.MODE_PRIVATE);
        ContentValues cv = new ContentValues();
        cv.put("age_rating", rpref.getString("referrer_age_rating", "8"));			//Default value for Age Rating - 8
        cv.put("age_block", rpref.getString("referrer_age_block", "0"));				//Default value for Age Block - 0
        cv.put("mag_lst_ad_dt", "1483747220");
        cv.put("update_mag_banner_cat", "" + System.currentTimeMillis());				//Current Timestamp
        cv.put("update_magazines_for_category", "" + System.currentTimeMillis());		//Current Timestamp
        cv.put("store_id", "4");													//Default value for Store ID - 4
        cv.put("country_code", "US");												//Default value for Country Code - US
        UserPrefs.getInstance(this).putStringValue("defaultStore","US");
        database.saveUserDetails(cv);
        UserPrefs.getInstance(this).setBoolean("db", false);
    }
    /**
     * True only for loaded user details with a non-empty id other than 0.
     */
    final boolean hasUserId() {
        if (userDetails != null && userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
            return true;
        return false;
    }

    /**
     * Final startup step: registers the push token if online, clears old share folders, sends
     * one-time analytics, seeds default interests, then waits out the minimum splash time before
     * launching the next screen.
     */
    private void proceedToNextScreen() {
        if (isFinishing()) return;

        new TokenRegistrationTask(this, true).sendTokenIfOnline();

        deleteOldSharingFiles(EvrorexApp.storagePath);

        // Each of these version-keyed pushes runs while its flag reads true, which is the default
        // for an unset key.
        if (UserPrefs.getInstance(SplashActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME_V8.13.3")) {
            AppUtils.pushStoriesLanguage(SplashActivity.this);
        }
        if (UserPrefs.getInstance(SplashActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME_V8.17.1")) {
            if (UserPrefs.getInstance(SplashActivity.this).getBooleanDefaultFalse("dark_theme_enabled")) {
                AppUtils.pushTheme(SplashActivity.this, "Dark");
            } else AppUtils.pushTheme(SplashActivity.this, "Light");
        }

        if (UserPrefs.getInstance(SplashActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME_V8.22.1")) {
            // Converts bytes to GB and truncates to two decimals: 2,518,000,000 bytes is about
            // 2.345 GB; times 100 gives 234.5, the int cast gives 234, so 2.34 GB is logged. A
            // zero result sends nothing.
            double usedStorage = ((int) (AppUtils.calculateStorageSize(SplashActivity.this) / (1024 * 1024 * 1024.0) * 100.0)) / 100.0;
            if (usedStorage > 0) {
                HashMap<String, String> memoryUsage = new HashMap<>();
                memoryUsage.put("Size", usedStorage + " GB");
                new FlurryTracker(SplashActivity.this).logMemoryUsed(memoryUsage);
            }
        }

        UserPrefs pre = UserPrefs.getInstance(SplashActivity.this);
        // With no saved interest selection, a default category order is stored and copied as the
        // current selection, and myinterest_changed is set.
        if(pre.getStringPref("mag_temp_selected").isEmpty()) {
            pre.setBoolean("myinterest_selected", false);
            pre.setBoolean("refresh_myinterest", false);
            pre.putStringValue("mag_orderid", "21,8,38,12,14,15");
            pre.putStringValue("mag_temp_selected", pre.getStringPref("mag_orderid"));
            pre.setBoolean("myinterest_changed", true);
        }

        // The delay is what remains of 3200 ms: after 1200 ms elapsed the launch waits 2000 ms;
        // after 4000 ms it runs at once. launchHomeScreen then adds its own 1000 ms.
        long minSplashDuration = 3200;
        long elapsedTime = System.currentTimeMillis() - startTimeMillis;

        // A stored referrer containing this marker sends the user to the persona flow instead of
        // home.
        if (referrer.contains("accenture")) {
            new Handler().postDelayed(this::launchPersonaScreen,
                    elapsedTime > minSplashDuration ? 0 : minSplashDuration - elapsedTime);
        } else {
            new Handler().postDelayed(this::launchHomeScreen,
                    elapsedTime > minSplashDuration ? 0 : minSplashDuration - elapsedTime);
        }
    }

    /**
     * Same as firstNudgeCampaign; paired with hasEntries.
     */
    public static NudgeCampaignsItem firstCampaignItem(List<NudgeCampaignsItem> nudgeCampaigns) {
        return nudgeCampaigns.get(0);
    }


    /**
     * Tells every placed instance of the app widget to reload its list view; a null manager skips
     * the update.
     */
    private void refreshWidget() {
        ComponentName me = new ComponentName(context, EvrorexWidgetProvider.class.getName());
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        if (mgr != null) {
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(me), R.id.listViewWidget);
        }
    }

    /**
     * Renames the storage folder in the background to a sibling named .Evrorex, so /a/b/Data
     * becomes /a/b/.Evrorex. On failure the task returns an empty string and user_storage keeps
     * the old path.
     */
    private void renameStorageDirectory(String sourcePath) {
        new CoroutineAsyncTask<String, Void, String>("renameRootDirectory") {

            private String renameDirectory(String... params) {
                try {
                    File from = new File(params[0]);
                    String parentPath = from.getParent();
                    File renamed = new File(parentPath, ".Evrorex");
                    // renameTo reports failure by returning false, which is mapped to the same
                    // empty result as an exception.
                    if (!from.renameTo(renamed)) return "";
                    return renamed.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            public String doInBackground(String... params) {
                return renameDirectory(params);
            }

            private void onRenameComplete(String path) {
                super.onPostExecute(path);
                // Only a successful rename updates the saved and in-memory storage path.
                if (path == null || path.isEmpty()) return;
                saveUserStorage(path);
            }

            @Override
            public void onPostExecute(String path) {
                onRenameComplete(path);
            }
        }.execute(sourcePath);
    }

    /**
     * Same as firstNudgeCampaign; paired with hasElements.
     */
    public static NudgeCampaignsItem firstNudge(List<NudgeCampaignsItem> nudgeCampaigns) {
        return nudgeCampaigns.get(0);
    }

    /**
     * ANDROID_ID is passed to the listener as the deviceId for referrer events. The listener is
     * tied to this activity, so Play services drops it if the activity stops before the lookup
     * completes.
     */
    private void handleDynamicLinks() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new DynamicLinkListener(this, androidId));
    }

    /**
     * Keeps the persisted preference and the application's current storage path in step.
     */
    private void saveUserStorage(String value) {
        prefs.putStringValue("user_storage", value);
        ((EvrorexApp) getApplicationContext()).setStoragePath(value);
    }

    /**
     * Pressing OK continues startup. If the activity is already finishing, the dialog is not shown
     * and startup does not continue from here.
     */
    private void showLoginMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok_small), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                continueStartup();
            }
        });
        if (!isFinishing()) {
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Normalises the stored validity to seconds and logs the user out once it has passed, but only
     * when the stored referral query contains both markers checked below.
     */
    private void checkEvriVoValidity() {
        Long mValidity = UserPrefs.getInstance(SplashActivity.this).getLong("evrivo_valdity");

        String validityStr = String.valueOf(mValidity);
        Long time = System.currentTimeMillis() / 1000;
        // A value longer than 12 digits is taken as milliseconds: a 13-digit value divided by 1000
        // becomes a 10-digit second count and is written back, so the conversion happens once.
        if (validityStr.length() > 12) {
            mValidity = mValidity / 1000;
            UserPrefs.getInstance(SplashActivity.this).putLongObject("evrivo_valdity", mValidity);
        }
        SharedPreferences pref = getSharedPreferences("referral", MODE_PRIVATE);
        if (pref.getString("referrer", "").contains("tcs") && pref.getString("referrer", "").contains("splogin")) {
            if (time > mValidity) {
                new SyncLogOutTask(this).execute();
            }
        }
    }
    /**
     * Waits a further second, then picks the compose entry screen for a first launch (either
     * first-run flag still true) with network, and the home screen otherwise. resolveActivity
     * guards startActivity, and finish removes the splash from the back stack.
     */
    private void launchHomeScreen() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isFinishing() || getPackageManager() == null) return;
            try {
                Intent intent;
                if (UserPrefs.getInstance(SplashActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME") ||
                        UserPrefs.getInstance(SplashActivity.this).getBooleanDefaultTrue("APP_FIRST_TIME_V8.60")) {
                    if (AppUtils.hasActiveTransport(this)) {
                        intent = new Intent(this, ComposeMainActivity.class);
                    } else {
                        intent = new Intent(this, HomeActivity.class);
                    }
                } else {
                    intent = new Intent(this, HomeActivity.class);
                }
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else {
                    Log.e("SplashActivity", "Target activity not found");
                }
            } catch (Exception e) {
                Log.e("SplashActivity", "Error starting home activity", e);
            }
        }, 1000);
    }

    /**
     * Opens the compose entry screen only on the first persona visit, for a user without an id
     * whose login flag checked below is false; everyone else goes home.
     */
    private void launchPersonaScreen() {
        if (isFinishing() || getPackageManager() == null) return;
        try {
            Intent intent;
            SharedPreferences appPrefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
            boolean isFirstTime = appPrefs.getBoolean("APP_FIRST_TIME_PERSONA", true);
            // A blank id counts the same as a missing one.
            if (isFirstTime && (userDetails == null || userDetails.getUserID() == null
                    || (userDetails.getUserID() != null && userDetails.getUserID().isBlank()))
                    && !UserPrefs.getInstance(this).getBoolean("accentureLogin", false)) {
                intent = new Intent(this, ComposeMainActivity.class);
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                Log.e("SplashActivity", "Target activity not found");
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "Error starting home activity", e);
        }
    }

    /**
     * Runs after onCreate and again from the retry button. A first run needs network: with it,
     * default store data is seeded and the store task started; without it, only the retry panel
     * shows until the button is pressed. Later runs migrate the legacy database once, then start
     * syncing.
     */
    private void setupStartupState() {
        // Store Android ID
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UserPrefs.getInstance(this).putStringValue("androidid", androidId);

        // Ensure storage directory is renamed if needed
        String storagePath = UserPrefs.getInstance(this).getStringWithDefault("user_storage", "");
        // Only a saved path not already under .Evrorex is renamed, so this is attempted on each
        // launch until a rename succeeds.
        if (storagePath != null && !storagePath.isEmpty() && !storagePath.contains(".Evrorex")) {
            renameStorageDirectory(storagePath);
        }

        if (UserPrefs.getInstance(this).getBooleanDefaultTrue("APP_FIRST_TIME")
                && UserPrefs.getInstance(this).getBooleanDefaultTrue("APP_FIRST_TIME_V6")) {
            if (AppUtils.hasActiveTransport(this)) {
                connectionLayout.setVisibility(View.GONE);
                seedDefaultStoreData();
                startDataTask();
            } else {
                connectionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (UserPrefs.getInstance(this).getBooleanDefaultTrue("db")) {
                migrateLegacyDatabase();
            }
            checkNetworkAndUpdate();
            // While APP_FIRST_TIME_V8.60 reads true the store task runs again; once it is cleared,
            // only the remote config is refreshed.
            if (UserPrefs.getInstance(this).getBooleanDefaultTrue("APP_FIRST_TIME_V8.60")) {
                startDataTask();
            } else {
                DhServices.refreshConfig();
            }
        }

        // Store app version code
        try {
            // versionCode is stored as a string; a lookup failure is logged and leaves the old
            // value.
            UserPrefs.getInstance(this).putStringValue("versioncode", "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Called when CategoriesLanguageTask ends. A pending login title and message are shown in a
     * dialog whose OK continues startup; if either is missing, startup continues directly.
     */
    @Override
    public void onTaskComplete() {
        if (isFinishing()) return;

        String message = UserPrefs.getInstance(context).getStringWithDefault("splogin_message", "");
        String title = UserPrefs.getInstance(context).getStringWithDefault("splogin_title", "");
        if (title != null && !title.isEmpty() && message != null && !message.isEmpty()) {
            showLoginMessageDialog(title, message);
            // Cleared right after showing, so the message appears on one launch only.
            UserPrefs.getInstance(context).putStringValue("splogin_message", "");
            UserPrefs.getInstance(context).putStringValue("splogin_title", "");
        } else {
            continueStartup();
        }
    }
    @Override
    public void onStoreSet() {
        if (isFinishing()) return;

        checkNetworkAndUpdate();
        // Flurry user install tracking
        FlurryAgent.onStartSession(this);
        new FlurryTracker(this).logInstall(database.getUserDetails().getCountry_Code());
        FlurryAgent.onEndSession(this);
    }
    /**
     * Left empty; purchases are not handled on this screen.
     */
    @Override
    public void onPurchaseComplete(Purchase purchase) {

    }
    /**
     * Opens the shared database and loads userDetails before links are read, since
     * DynamicLinkListener reads userDetails and writes to the database. A failure starting the
     * link lookup is logged and does not stop startup.
     */
    public void initUserSession() {
        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen())
            database.openDatabase();
        userDetails = database.getUserDetails();
        try {
            handleDynamicLinks();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    @Override
    public void onPurchasesReceived(BillingResult result, List<Purchase> purchaseList) {

    }
    /**
     * Logout status triggers a logout sync, and Failure stops here. A guest without a uuid skips
     * the user sync and goes to the secondary tasks. Otherwise the sync id and any new payload are
     * kept and a full sync starts; a null response also reaches that sync, with the previous
     * payload.
     */
    @Override
    public void onCheckSyncCompleted(CheckSyncResponse response, String syncId) {
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Logout")) {
            logoutUser();
            return;
        }
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Failure")) {
            return;
        }
        if (userDetails == null || userDetails.getUuID() == null || userDetails.getUuID().isEmpty() || userDetails.getUuID().equalsIgnoreCase("0")) {
            startSecondaryTasks();
            return;
        }
        if ((response != null && response.getMsg() != null)) {
            checkSyncResult = response.getMsg();
        }
        this.syncId = syncId;
        syncUserState(syncId, checkSyncResult);
    }
    /**
     * Order matters: the window feature must be requested before super.onCreate and
     * setContentView, preferences must be read before referrer, and initUserSession must run
     * before the campaign block at the end, which reads database and userDetails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        Log.e("DeepLinkFlow", "Splash "+System.currentTimeMillis());
        try {
            UserPrefs.getInstance(SplashActivity.this).setBoolean("tts_service_running", false);
            UserPrefs.getInstance(SplashActivity.this).setBoolean("tts_article_playing", false);
            prefs = UserPrefs.getInstance(SplashActivity.this);
            referralPrefs = getSharedPreferences("referral", MODE_PRIVATE);
            referEarnPrefs = getSharedPreferences("refer_earn", MODE_PRIVATE);
        } catch (RuntimeException e) {
            ErrorReporter.logException(e);
        }

        // Read once here and not refreshed, so later code sees the link stored on an earlier
        // launch.
        referrer = referralPrefs.getString("referrer", "");
        SharedPreferences singleTimePref = getSharedPreferences("EvrorexPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = singleTimePref.edit();
        if (referrer.contains("accenture")) {
            editor1.putBoolean("isAccentureLogin", true);
        } else {
            editor1.putBoolean("isAccentureLogin", false);
        }
        // commit writes synchronously, so the flag is on disk before other code reads
        // EvrorexPrefs.
        editor1.commit();
        try {

            //Instant App Events walkthrough
            PackageManagerCompat packageManagerCompat = InstantApps.getPackageManagerCompat(SplashActivity.this);
            // Each known cookie label is tracked under its own name and any other value under
            // InstantPromptClick; trackInstantAppVisit then clears the cookie.
            if (packageManagerCompat.getInstantAppCookie() != null) {
                switch (new String((packageManagerCompat.getInstantAppCookie()))) {
                    case "TrendingClipsInstantPromptClick":
                        trackInstantAppVisit("TrendingClipsInstantPromptClick", packageManagerCompat);
                        break;
                    case "MPTrendingStoriesInstantPromptClick":
                        trackInstantAppVisit("MPTrendingStoriesInstantPromptClick", packageManagerCompat);
                        break;
                    case "PopularCategoriesInstantPromptClick":
                        trackInstantAppVisit("PopularCategoriesInstantPromptClick", packageManagerCompat);
                        break;
                    case "RelatedMagazinesInstantPromptClick":
                        trackInstantAppVisit("RelatedMagazinesInstantPromptClick", packageManagerCompat);
                        break;
                    case "MPInstantPromptClick":
                        trackInstantAppVisit("MPInstantPromptClick", packageManagerCompat);
                        break;
                    case "UPInstantPromptClick":
                        trackInstantAppVisit("UPInstantPromptClick", packageManagerCompat);
                        break;
                    case "SearchPageInstantPromptClick":
                        trackInstantAppVisit("SearchPageInstantPromptClick", packageManagerCompat);
                        break;
                    default:
                        trackInstantAppVisit("InstantPromptClick", packageManagerCompat);
                        break;
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        LottieAnimationView animationView = findViewById(R.id.lottieView);
        if (animationView != null) {
            // Night mode picks the dark animation; every other mode, including follow-system, gets
            // the light one.
            switch (AppCompatDelegate.getDefaultNightMode()) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    animationView.setAnimation(R.raw.splash_intro_dark);
                    break;
                case AppCompatDelegate.MODE_NIGHT_NO:
                default:
                    animationView.setAnimation(R.raw.splash_intro_light);
                    break;
            }
        }


        /*
         * Initializing context variable
         * */
        context = SplashActivity.this;


        /*
         * Initializing runtime offline database and getting connection
         * parameters for purchasing gold subscription from Google Play
         * */
        if (AppUtils.hasActiveTransport(this))
            UserPrefs.getInstance(SplashActivity.this).setAppOpenedTimestamp(String.valueOf(System.currentTimeMillis()));
        // Billing starts before initUserSession opens the database, so on this path initBilling
        // sees database as null and mgetPayu stays false.
        initBilling();
        initUserSession();

        // The section is reset to splash unless the launch came from a deep link or push, which
        // keep their label.
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") &&
                !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection(ScreenNames.SPLASH);
        }
        UtilsKt.trackEventBasic(this, "page_view", userDetails, null, ScreenNames.SPLASH, true, null);

        ImageView partnerLogo = (ImageView) findViewById(R.id.splash_vodafone_logo);

        connectionLayout = findViewById(R.id.layout_try_internet_connection);
        Button tryConnection = findViewById(R.id.try_internet_connection);
        tryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking for a active network
                if (AppUtils.hasActiveTransport(SplashActivity.this)) {
                    connectionLayout.setVisibility(View.GONE);
                    setupStartupState();
                } else {
                    connectionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        if (AppUtils.isVodafoneSpReferral(this)) {
            partnerLogo.setVisibility(View.VISIBLE);
        }

        // Launcher shortcuts are set from API 25 on, and each launch replaces the whole set:
        // collections and search always, plus a last-read issue shortcut when an issue id was
        // saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            ShortcutInfo myCollectionShortCut;
            Intent myCollectionShortcutIntent = new Intent(this, HomeActivity.class);
            myCollectionShortcutIntent.putExtra("fragment", "mycollections");
            myCollectionShortcutIntent.setAction(Intent.ACTION_VIEW);
            myCollectionShortCut = ShortcutHelper.newShortcutBuilder(this, "mycollection")
                    .setShortLabel("My Collections")
                    .setLongLabel("My Collections")
                    .setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_mycollection))
                    .setIntent(myCollectionShortcutIntent)
                    .build();
            ShortcutInfo searchShortCut;
            Intent searchShortcutIntent = new Intent(this, SearchNewActivity.class);
            searchShortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            searchShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            searchShortcutIntent.setAction(Intent.ACTION_VIEW);
            searchShortCut = ShortcutHelper.newShortcutBuilder(this, "search")
                    .setShortLabel("Search")
                    .setLongLabel("Search")
                    .setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_search))
                    .setIntent(searchShortcutIntent)
                    .build();

            UserPrefs store = UserPrefs.getInstance(SplashActivity.this);
            if (!store.getStringWithDefault("shortcut_issue_id", "").isEmpty()) {
                String issueId = store.getStringPref("shortcut_issue_id");
                String magId = store.getStringPref("shortcut_mag_id");
                String magName = store.getStringPref("shortcut_mag_name");
                String page = store.getStringPref("shortcut_page_no");
                ShortcutInfo magShortcut;
                Intent pdfIntent = new Intent(this, IssueActivityNew.class);
                pdfIntent.putExtra("magazine_id", magId);
                pdfIntent.putExtra("isPush", "1");
                pdfIntent.putExtra("issueId", issueId);
                pdfIntent.putExtra("pNo", page);
                pdfIntent.setAction(Intent.ACTION_VIEW);
                magShortcut = ShortcutHelper.newShortcutBuilder(SplashActivity.this, "pdf")
                        .setShortLabel("Last read")
                        .setLongLabel(("Last read (" + magName) + ")")
                        .setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_mag))
                        .setIntent(pdfIntent)
                        .build();
                shortcutManager.setDynamicShortcuts(Arrays.asList(myCollectionShortCut, searchShortCut, magShortcut));
            } else {
                shortcutManager.setDynamicShortcuts(Arrays.asList(myCollectionShortCut, searchShortCut));
            }
        }
        //Screen tracking
        HashMap<String, String> screenTracker = new HashMap<>();
        screenTracker.put("OS", "Android");
        screenTracker.put("Page", "Splash Page");
        AppUtils.trackPageView(SplashActivity.this, screenTracker);

        //Checking Smart Zone Validity
        checkEvriVoValidity();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Only a successful fetch copies these three keys into UserPrefs; after a failure the
        // earlier stored values stay.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    prefs.putStringValue("ss_allowed", remoteConfig.getString("ss_allowed"));
                    prefs.putStringValue("update_priority", remoteConfig.getString("update_priority"));
                    prefs.putBoolean("is_onboarding_language_required", remoteConfig.getBoolean("is_onboarding_language_required"));
                }
            }
        });
        refreshWidget();
        // Font download is queued three seconds later as a one-time WorkManager job.
        new Handler(getMainLooper()).postDelayed(() -> {
            WorkManager.getInstance(SplashActivity.this).enqueue(new OneTimeWorkRequest.Builder(FontDownloadWorker.class).build());
        }, 3000);


        UserPrefs pref = UserPrefs.getInstance(SplashActivity.this);
        // Despite its name, this is true only when the user holds none of the gold access types 1,
        // 2 or 4 for this uuid.
        boolean isGoldOrPlus = !database.hasActiveGoldAccess(userDetails.getUuID(), "1") && !database.hasActiveGoldAccess(userDetails.getUuID(), "2") && !database.hasActiveGoldAccess(userDetails.getUuID(), "4");
        // A missing campaign_end defaults to the current second, so a campaign never fetched is
        // not marked expired here.
        long campaignEnd = pref.getLongWithDefault("campaign_end", Instant.now().getEpochSecond());
        if (Instant.now().getEpochSecond() > campaignEnd) {
            UtilsKt.updateCampaignState(SplashActivity.this, "expired", true);
        }
        String srzLibId = pref.getStringWithDefault("evrivo_libId", "");
        String campaignSrzId = pref.getStringWithDefault("campaign_srz_id", "");
        // campaign_ttl also defaults to the current second when missing.
        long campaignTtl = pref.getLongWithDefault("campaign_ttl", Instant.now().getEpochSecond());
        String campaignStatus = pref.getStringPref("campaignStatus");
        long now = Instant.now().getEpochSecond();
        boolean libEmpty = Objects.equals(srzLibId, "");
        boolean isSame = Objects.equals(srzLibId, campaignSrzId);
        boolean isAfterTtl = now > campaignTtl;
        pref.getStringWithDefault("campaignPlanDetails", "");
        if (Instant.now().getEpochSecond() > campaignEnd) {
            UtilsKt.updateCampaignState(SplashActivity.this, "expired", true);
        }


        // The stored campaign is reused when the user has gold access, no SRZ library id is saved,
        // or the saved library matches the campaign's source and its TTL has not passed. It is
        // then either scheduled to start, if its start time is still ahead, or has its expiry
        // scheduled from the extended offer duration in milliseconds.
        if (!isGoldOrPlus || libEmpty || (isSame && !isAfterTtl)) {
            MGCampaignResponse mgCampaignResponse = new Gson().fromJson(pref.getStringPref("campaign_response"), MGCampaignResponse.class);
            UtilsKt.setCampaignResponse(mgCampaignResponse);
            MGCampaignResponse finalMgCampaignResponse = mgCampaignResponse;
            if (SafeSupplierUtils.INSTANCE.getIntOrDefault(() -> finalMgCampaignResponse.getNudgeCampaigns().get(0).getStart(), 0) > Instant.now().getEpochSecond()) {
                UtilsKt.scheduleStartOffer(this, SafeSupplierUtils.INSTANCE.getIntOrDefault(() -> finalMgCampaignResponse.getNudgeCampaigns().get(0).getStart(), 0), finalMgCampaignResponse);
            } else {
                try {
                    long dur = SafeSupplierUtils.INSTANCE.getLongOrDefault(() -> UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getExtendedExclusiveOfferDurationSec() * 1000L, 0L);
                    UtilsKt.scheduleOfferExpiry(SplashActivity.this, dur);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (Instant.now().getEpochSecond() < campaignEnd || !Objects.equals(campaignStatus, "expired") && !isSame) {
            MGCampaignRequest request = new MGCampaignRequest("SRZ", srzLibId, userDetails.getUserID(), userDetails.getUuID());
            UtilsKt.fetchCampaign(request, (Function1<Response<MGCampaignResponse>, Unit>) response -> {
                try {
                    // An unsuccessful or missing response is reported and leaves the stored
                    // campaign data untouched.
                    if (response == null || !response.isSuccessful()) {
                        UtilsKt.reportError(response, null, "https://sls.campaigns.example/campaigns/getMGCaaampaign", this, userDetails);
                        return null;
                    }
                    MGCampaignResponse mgCampaignResponse1 = response.body();

                    // A usable response has at least one nudge campaign with a source id; anything
                    // else marks the campaign invalid and is reported.
                    if (mgCampaignResponse1 != null &&
                            mgCampaignResponse1.getNudgeCampaigns() != null &&
                            !mgCampaignResponse1.getNudgeCampaigns().isEmpty() &&
                            mgCampaignResponse1.getNudgeCampaigns().get(0).getSourceId() != null) {
                        pref.putStringValue("campaign_srz_id", mgCampaignResponse1.getNudgeCampaigns().get(0).getSourceId());
                        // A campaign id different from the stored one marks the old state invalid;
                        // with nothing stored, this lookup throws and is only logged.
                        try {
                            MGCampaignResponse storedResponse = new Gson().fromJson(UserPrefs.getInstance(this).getStringPref("campaign_response"), MGCampaignResponse.class);
                            int storedId = storedResponse.getNudgeCampaigns().get(0).getId();
                            int apiId = mgCampaignResponse1.getNudgeCampaigns().get(0).getId();
                            if (storedId != apiId) {
                                UtilsKt.updateCampaignState(SplashActivity.this, "invalid", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Campaign has not started yet: schedule its start and stop here
                        if (SafeSupplierUtils.INSTANCE.getIntOrDefault(() -> mgCampaignResponse1.getNudgeCampaigns().get(0).getStart(), 0) > Instant.now().getEpochSecond()) {
                            UtilsKt.scheduleStartOffer(SplashActivity.this, SafeSupplierUtils.INSTANCE.getIntOrDefault(() -> mgCampaignResponse1.getNudgeCampaigns().get(0).getStart(), 0), mgCampaignResponse1);
                            return null;
                        }
                    } else {
                        UtilsKt.updateCampaignState(SplashActivity.this, "invalid", true);
                        UtilsKt.reportError(null, new RuntimeException("SRZ Campaign missing or invalid"), "https://sls.campaigns.example/campaigns/getMGCaaampaign", this, userDetails);
                        return null;
                    }
                    // The three values come from the first nudge campaign, each 0 when missing.
                    // Example: an exclusive duration of 86400 s stores campaign_ttl as now plus
                    // 86400, so the cached copy is reused for a day while the library stays the
                    // same.
                    Integer ttlSeconds = Optional.ofNullable(mgCampaignResponse1)
                            .map(MGCampaignResponse::getNudgeCampaigns)
                            .filter(SplashActivity::hasAnyItems)
                            .map(SplashActivity::firstNudgeCampaign)
                            .map(item -> item.getPlanDetails().getExclusiveOfferDurationSec())
                            .orElse(0);
                    Integer campaignStart = Optional.ofNullable(mgCampaignResponse1)
                            .map(MGCampaignResponse::getNudgeCampaigns)
                            .filter(SplashActivity::hasEntries)
                            .map(SplashActivity::firstCampaignItem)
                            .map(NudgeCampaignsItem::getStart)
                            .orElse(0);
                    Integer campaignEndTime = Optional.ofNullable(mgCampaignResponse1)
                            .map(MGCampaignResponse::getNudgeCampaigns)
                            .filter(SplashActivity::hasElements)
                            .map(SplashActivity::firstNudge)
                            .map(NudgeCampaignsItem::getExpiry)
                            .orElse(0);

                    pref.putLongObject("campaign_ttl", Instant.now().getEpochSecond() + ttlSeconds);
                    pref.putInt("campaign_start", campaignStart);
                    // campaign_end holds the expiry in seconds; intValue then widens back to long.
                    pref.putLong("campaign_end", campaignEndTime.intValue());

                    // The response goes through extendCampaignOffer before it is cached and made
                    // current, so later reads see that result.
                    MGCampaignResponse finalMgCampaignResponse1 = UtilsKt.extendCampaignOffer(mgCampaignResponse1);

                    pref.putStringValue("campaign_response", new Gson().toJson(finalMgCampaignResponse1));
                    UtilsKt.setCampaignResponse(finalMgCampaignResponse1);


                    // When an extended offer duration is present, campaign_end is overwritten with
                    // that duration value.
                    if (SafeSupplierUtils.INSTANCE.getLongOrDefault(() -> finalMgCampaignResponse1.getNudgeCampaigns().get(0).getPlanDetails().getExtendedExclusiveOfferDurationSec(), 0L) != 0L) {
                        pref.putLong(
                                "campaign_end",
                                SafeSupplierUtils.INSTANCE.getLongOrDefault(() -> finalMgCampaignResponse1
                                        .getNudgeCampaigns()
                                        .get(0)
                                        .getPlanDetails()
                                        .getExtendedExclusiveOfferDurationSec(), 0L)
                        );
                    }
                    try {

                        // Expiry is scheduled from the extended duration in ms, and
                        // campaign_offer_end is expiry plus that duration, also in ms: an expiry
                        // of 1,000 s and an extension of 3,600 s give 1,000,000 + 3,600,000 =
                        // 4,600,000.
                        long dur = SafeSupplierUtils.INSTANCE.getLongOrDefault(() -> UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getExtendedExclusiveOfferDurationSec() * 1000L, 0L);
                        UtilsKt.scheduleOfferExpiry(SplashActivity.this, dur);
                        pref.putLong("campaign_offer_end", SafeSupplierUtils.INSTANCE.getLongOrDefault(() -> UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getExpiry() * 1000L, 0L)
                                + SafeSupplierUtils.INSTANCE.getLongOrDefault(() -> UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getExtendedExclusiveOfferDurationSec() * 1000L, 0L));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Any other failure while handling the response is logged and reported with
                    // the response; the lambda returns null as its Unit result.
                    e.printStackTrace();
                    UtilsKt.reportError(response, e, "https://sls.campaigns.example/campaigns/getMGCaaampaign", this, userDetails);
                    return null;
                }
                return null;
            });
        } else if (Instant.now().getEpochSecond() >= campaignEnd && !CampaignSkuUtils.INSTANCE.isCampaignActive(SplashActivity.this)) {
            UtilsKt.updateCampaignState(SplashActivity.this, "expired", true);
        }
    }
    /**
     * Only defers to the superclass; getIntent still returns the launch intent, so a link
     * delivered here is not read by handleDynamicLinks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Startup state is set up here rather than in onCreate, so the views and fields prepared
     * there, including connectionLayout, already exist.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupStartupState();
    }

    AlertDialog.Builder permissionDialog;

    /**
     * Request code 0: a grant continues storage setup. A denial shows a non-cancelable dialog
     * whose allow button opens this app's settings page and whose deny button closes the splash.
     * If a builder is still kept from an earlier denial it is dropped instead, and the next denial
     * builds and shows a new one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                restoreUserStorage();
            } else {
                if (permissionDialog == null) {
                    permissionDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    permissionDialog.setTitle(getResources().getString(R.string.permission_required));
                    permissionDialog.setCancelable(false);
                    permissionDialog.setMessage(getResources().getString(R.string.pemission_message));
                    permissionDialog.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(i, 326);
                        }
                    });
                    permissionDialog.setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        permissionDialog.show();
                    }
                } else {
                    permissionDialog = null;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Logs how long the splash page was shown before the activity stops.
        UtilsKt.trackPageDurationBasic(this, "page_view", userDetails, null, ScreenNames.SPLASH, true, "splash"
        );
        super.onStop();
    }

    /**
     * The first sync completion starts the secondary tasks; later completions run library cleanup.
     * Favourite magazine metadata is refreshed after every completion.
     */
    @Override
    public void onSyncCompleted() {
        if (firstSyncPending) {
            firstSyncPending = false;
            startSecondaryTasks();
        } else {
            deleteLibraryFilesOnSync();
        }
        new FavMagMetaTask(context).execute();
    }

    /**
     * progress[0] becomes the download's first argument and a progress[1] of 1, in any case, marks
     * a bulk download; each report schedules one download through DownloadScheduler.
     */
    @Override
    public void onProgress(String[] progress) {
        if (isFinishing() || progress == null || progress.length <= 0) return;

        try {
            DownloadTask task = new DownloadTask(
                    progress[0],
                    null, null, null,
                    null, null, null,
                    false, false,
                    null, null, null,
                    121, 4
            );

            if (progress[1].equalsIgnoreCase("1")) {
                task.setBulkDownload(true);
            } else {
                task.setBulkDownload(false);
            }

            DownloadScheduler.INSTANCE.startDownload(this, task);

        } catch (IllegalArgumentException e) {
            ErrorReporter.logException(e);
        }
    }


    /**
     * Users with a uuid return here; for them cleanup runs from later onSyncCompleted calls, while
     * guests run it once the rates load.
     */
    @Override
    public void onForexLoaded() {
        if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0"))
            return;
        deleteLibraryFilesOnSync();
    }

    /**
     * Deletes each sharing folder both inside basePath/.EvrorexShare and directly under basePath:
     * for /s that means /s/.EvrorexShare/.EvrorexImages, then /s/.EvrorexImages, and so on for
     * each name.
     */
    private static class DeleteSharingFilesTask extends CoroutineAsyncTask<Void, Void, Void> {
        private final String[] sharingFolders = {
                "/.EvrorexImages", "/.EvrorexShare", "/.ClippingImages"
        };
        private final String basePath;

        public DeleteSharingFilesTask(String basePath) {
            super("DeleteOldSharingFiles");
            this.basePath = basePath;
        }

        /**
         * Children go first because File.delete removes only empty directories. A plain file skips
         * the walk and is deleted by the final call, and a missing path is a no-op.
         */
        private void deleteRecursively(File dir) {
            if (dir.exists() && dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        File file = new File(dir, child);
                        if (file.isDirectory()) {
                            deleteRecursively(file);
                        } else {
                            file.delete();
                        }
                    }
                }
            }
            dir.delete();
        }

        @Override
        public Void doInBackground(Void... params) {


            // Delete from the .EvrorexShare subfolder of basePath
            for (String folder : sharingFolders) {
                File folderDir = new File(basePath + "/.EvrorexShare" + folder);
                deleteRecursively(folderDir);
            }

            // Delete from basePath directly
            for (String folder : sharingFolders) {
                File folderDir = new File(basePath + folder);
                deleteRecursively(folderDir);
            }

            return null;
        }
    }
    /**
     * Background part of the online startup: reloads userDetails, tags Crashlytics with the user
     * id or Guest, creates the API client, then posts CheckSyncTask and AutoClearMemoryTask to the
     * main looper. deviceHelper is assigned before the check is posted, so syncUserState never
     * sees it unset.
     */
    class UpdateMagazineTask extends CoroutineAsyncTask<Void, Void, Void> {
        UpdateMagazineTask(String tag) {
            super(tag);
        }

        @Override
        public Void doInBackground(Void... params) {
            database = new MagazineDatabase(context);
            if (!database.getDatabase().isOpen())
                database.openDatabase();
            userDetails = database.getUserDetails();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (userDetails != null && (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")))
                crashlytics.setUserId(userDetails.getUserID());
            else crashlytics.setUserId("Guest");
            deviceHelper = new MagazineApiClient(context);
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> new CheckSyncTask(getOuterActivity().context, getOuterActivity()).execute());

            handler.post(() -> new AutoClearMemoryTask(getOuterActivity().context).execute());
            return null;
        }

        // Outer class reference getter
        private SplashActivity getOuterActivity() {
            return SplashActivity.this;
        }
    }
    /**
     * Holder for the storage source and cache flag built by buildStartupConfig.
     */
    public static class AppStartConfig {
        private String source;
        private boolean fromCache;

        public void setSource(String source) {
            this.source = source;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }
    }

}
