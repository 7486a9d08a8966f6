/*
 * Runs the settings screen: a tabbed pager of account, optional coupon, storage, family-sharing
 * and location pages, plus the purchase, file-move and auto-clear flows those pages start.
 * onCreate opens the database, sets up billing and decides country eligibility before building
 * tabs and pager, because both read that flag to pick four or five pages. A family upgrade runs
 * onManageRequested, InitPlaceOrderTask, onInitPlaceOrder, startPayment and the billing flow,
 * whose outcome returns through onPurchaseComplete or onPurchasesReceived and is synced by
 * PurchaseSyncTask. Fields such as skuDetailsMap, placeOrderRequest, placeOrderResponse, sku and
 * isPurchaseInProgress carry state between these asynchronous steps.
 */
package com.talvarex.evrorex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.BillingCallback;
import app.billing.BillingLifecycle;
import app.billing.ConsumeCallback;
import app.billing.PurchaseCallback;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.evrorex.client.MagazineApiClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.AccountFragment;
import com.talvarex.evrorex.fragment.CouponFragment;
import com.talvarex.evrorex.fragment.FamilySharingFragment;
import com.talvarex.evrorex.fragment.GoldPriceVodafoneFragment;
import com.talvarex.evrorex.fragment.InterestGridFragment;
import com.talvarex.evrorex.fragment.StorageFragment;
import com.talvarex.evrorex.fragment.StoreFragment;
import com.talvarex.evrorex.hawk.HawkUtil;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FileMoveTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.GoldSubscription;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.views.SwipeControlledViewPager;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.evrorex.googleinapp.billing.models.Device;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;
import com.evrorex.googleinapp.billing.models.InitUpgradeResponse;

import androidx.core.content.ContextCompat;
import app.database.MagazineDatabase;
import java.util.Arrays;
import java.util.Objects;
import payment.InitPlaceOrderTask;
import payment.PurchaseSyncTask;
import payment.UpgradeOptionsTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback interfaces of its fragments, the file-move task, the billing helper and
 * the order, sync and upgrade tasks, so each of them reports back here and the activity routes
 * results between them.
 */
public class SettingsActivity extends AppCompatActivity implements
        InterestGridFragment.OnInterestChangeListener, StoreFragment.OnStoreChosenListener, GoldSubscription.OnSubscriptionListener, FileMoveTask.MoveFilesListener,
        StorageFragment.MoveFilesListener, CouponFragment.CouponHost, GoldPriceVodafoneFragment.VodafoneOfferListener, FamilySharingFragment.FamilySharingListener,
        SkuDetailsCallback, PurchaseCallback, PurchaseDialogFragment.PurchaseCallback,
        InitPlaceOrderTask.InitPlaceOrderListener, PurchaseSyncTask.PurchaseSyncListener, UpgradeOptionsTask.UpgradeOptionsListener {


    /**
     * Filled in onActivityResult from the first forex row for the user's country, or USD with rate
     * 1 when there are none; currencyCode is also the currency fallback in onManageRequested when
     * no sku_currency preference is stored.
     */
    private String currencyCode;
    private String exchangeRate;
    private String dcrValue;
    /**
     * goldRequestCode is the request code used when starting the offer payment activity; only a
     * return of goldResultCode under it dismisses the subscription dialog and re-verifies the
     * subscription.
     */
    private final int goldRequestCode = 310;
    private final int goldResultCode = 311;
    /**
     * onActivityResult acts on this request code only with result 0, the platform's
     * RESULT_CANCELED value.
     */
    private final int cancel_request_code = 10001;
    /**
     * -1 is the value of Activity.RESULT_OK, so the purchaseRequestCode branch in onActivityResult
     * runs only on a successful result.
     */
    private final int invalidCode = -1;
    private final int purchaseRequestCode = 20001;
    private Toolbar toolbar;
    private android.content.Context activityContext;
    private DrawerLayout drawerLayout;
    private CoordinatorLayout coordinatorLayout;
    private MagazineDatabase dataManager;
    private MagazineApiClient appSession;
    /**
     * Created only for the Google store build when Play services are available, and disposed under
     * the same two checks in onDestroy.
     */
    private IabHelper iabHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    private Values appValues;
    private TabLayout tabLayout;
    private SwipeControlledViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    /**
     * Category names kept by onCategorySelectionChanged; a category moves from one list to the
     * other each time it is toggled.
     */
    private ArrayList enabledItems = new ArrayList();
    private ArrayList disabledItems = new ArrayList();
    private boolean dialogShown = false;
    private UserDetails userDetails;
    private String lastOrderId;
    private TextView headerView;
    private CouponFragment couponFragment;
    private AccountFragment accountFragment;
    private StorageFragment storageFragment;
    private GoldPriceVodafoneFragment subscriptionDialog;
    private FamilySharingFragment familySharingFragment;
    private GoldSubscription goldSubscription;
    /**
     * True while an upgrade-options request runs; onBackPressed ignores back presses until
     * onUpgradeResponse or onTaskFinished clears it.
     */
    private boolean isPaymentPending = false;

    /**
     * logError logs only while this is true and clears it before logging, so each time the flag is
     * raised at most one failure event is sent.
     */
    private boolean shouldLog = false;
    /**
     * Product id of the current purchase attempt, set in onManageRequested and copied into every
     * payment tracking map.
     */
    private String sku;
    private BillingLifecycle billingHelper;
    /**
     * Last successful purchase handed over by the IabHelper purchase listener.
     */
    private Purchase pendingPurchase;
    /**
     * Saved by startPayment only when billing is actually launched, so retryPayment can relaunch
     * the same order and the tracking code can fall back to the server order id when the store
     * returns an empty one.
     */
    private InitPlaceOrderRequest placeOrderRequest;
    private InitPlaceOrderResponseNew placeOrderResponse;
    private ArrayList forexList = new ArrayList();
    private String pendingSku = "";
    /**
     * Set from the lock intent extra; while true, back opens the threshold dialog instead of
     * closing the screen.
     */
    private boolean isLocked = false;
    private String screenType;

    private HawkUtil hawkUtil;

    /**
     * Shown in the threshold dialog; keeps this default until MemorySizeTask returns a non-empty
     * size.
     */
    private String storageUsed = "0 GB";
    /**
     * Raised by onManageRequested and cleared on the completion, failure and cancel paths below;
     * while true, another manage request only shows the error snackbar.
     */
    private boolean isPurchaseInProgress = false;

    /**
     * Starts true and is set false after the first onPurchasesReceived; while true,
     * handleBillingResult gives the error dialog a null result instead of the billing result.
     */
    private boolean firstPurchaseAttempt = true;


    /**
     * Autofill exclusion exists only from API 26, so older versions skip the call.
     */
    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }


    /**
     * Shown by onMoveFailed; its single button only dismisses the dialog.
     */
    private void showInsufficientMemoryDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                SettingsActivity.this);
        alertDialog.setMessage(getResources().getString(R.string.sufficent_memory_msg));
        alertDialog.setPositiveButton(getResources().getString(R.string.ok_small), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });


        alertDialog.create().show();
    }

    /**
     * Nulling the field after dispose makes a second call a no-op.
     */
    private void disposeIabHelper() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    /**
     * Sends one purchase-failed event with this screen's name, the event type and order id, then
     * lowers shouldLog so repeated failures are not logged again.
     */
    private void logError(String eventType, String orderId) {
        if (shouldLog) {
            shouldLog = false;
            FlurryTracker flurryTracker = new FlurryTracker(SettingsActivity.this);
            flurryTracker.logPurchaseFailed("SettingsActivity", eventType, orderId);
        }
    }


    /**
     * Divides by 1024 up to three times to pick B, KB, MB or GB. Example: 1536 bytes gives 1.5 and
     * "1.5 KB"; 3,221,225,472 bytes gives "3.0 GB"; 500 bytes gives "500.0 B". Sizes of 1024 GB
     * and more stay in GB.
     */
    private String formatSize(long size) {
        String suffix = null;
        double value = size;

        if (value >= 1024) {
            suffix = " KB";
            value /= 1024;
            if (value >= 1024) {
                suffix = " MB";
                value /= 1024;
                if (value >= 1024) {
                    suffix = " GB";
                    value /= 1024;
                }
            }
        }

        // keep two decimal places
        double result = (int) (value * 100) / 100.0;

        String mStorage = "";
        // A null suffix means the size stayed under 1024 bytes.
        if (suffix != null) {
            mStorage = mStorage + result + suffix;
        } else {
            mStorage = mStorage + result + " B";
        }

        return mStorage;
    }

    /**
     * The external ".Evrorex" folder is used only if it already exists. Otherwise the internal
     * path is returned without checking it, and computeStorageUsage then reports 0 if it is
     * absent.
     */
    private String getEvrorexDirectory() {
        String mEvrorexImagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
        File mDirectory = new File(mEvrorexImagesPath);
        String internalEvrorexPath = this.getFilesDir().getAbsolutePath() + "/.Evrorex";
        if (mDirectory.exists()) {
            mEvrorexImagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
        } else {
            mEvrorexImagesPath = internalEvrorexPath;
        }
        return mEvrorexImagesPath;
    }

    /**
     * Asks the billing client for one product's details; the answer arrives later in
     * onSkuDetailsLoaded because this activity is the callback, so skuDetailsMap is not yet filled
     * when this returns.
     */
    private void queryProductDetails(String sku) {

        List<String> productIds = new ArrayList<>();
        productIds.add(sku);

        new SkuDetailsFetcher().querySingleSkuDetails(billingHelper.getClient(), sku, this);

    }

    /**
     * Returns 0 when the folder is missing and the path's own length when it is a plain file;
     * otherwise adds up the whole tree.
     */
    private long computeStorageUsage() {
        String mEvrorexImagesPath = getEvrorexDirectory();
        File directory = new File(mEvrorexImagesPath);
        if (!directory.exists())
            return 0;
        if (!directory.isDirectory())
            return directory.length();

        long result = 0;
        // The LinkedList acts as a queue: each directory is taken from the front and its child
        // directories are appended, so the walk is breadth-first with no recursion depth limit.
        final List<File> dirs = new LinkedList<File>();
        dirs.add(directory);
        while (!dirs.isEmpty()) {
            final File dir = dirs.remove(0);
            if (!dir.exists())
                continue;
            final File[] listFiles = dir.listFiles();
            // listFiles returns null for unreadable directories or on I/O errors; such
            // directories, like empty ones, add nothing.
            if (listFiles == null || listFiles.length == 0)
                continue;
            for (final File child : listFiles) {
                // Every child's length is added, directories included, so the total also counts
                // whatever length the file system reports for directory entries.
                result += child.length();
                if (child.isDirectory())
                    dirs.add(child);
            }
        }
        return result;
    }

    /**
     * Re-verifies the subscription with the user token stored in preferences; called when the
     * offer payment or in-app purchase result comes back.
     */
    private void refreshSubscription() {

        UserPrefs storeInstance = UserPrefs.getInstance(this);
        String token = storeInstance.getUserTokenFrom(this);
        goldSubscription.verifyPurchase(token);

    }

    /**
     * Builds the older IabHelper from the licensing key in Values, fetching Values first if it is
     * still null. The setup callback ignores its result, and the purchase listener either logs a
     * failure or stores a successful purchase in pendingPurchase.
     */
    private void setupIabHelper() {
        if (appValues == null) {
            appValues = Values.getInstance();
        }
        String publicKey = appValues.licensingKey();
        iabHelper = new IabHelper(
                SettingsActivity.this, publicKey);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.v("", "");
            }
        });

        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                if (result.isFailure()) {
                    logError(result.getMessage(), "");
                } else {
                    pendingPurchase = purchase;
                }
            }
        };
    }

    /**
     * Runs from onCreate and every onResume but only initializes when there is no client or it is
     * not ready, so a live connection is reused. The flag passed to initialize is true only when
     * the payu flag read from the database is 1. Any exception is printed and swallowed.
     */
    private void initBilling() {
        try {
            if (billingHelper == null) {
                billingHelper = new BillingLifecycle(this).getInstance();
            }
            if (billingHelper.getClient() == null || !billingHelper.isReady()) {
                int environment;
                if (UtilsKt.getPayuFlag(dataManager) == 1)
                    environment = 1;
                else
                    environment = 2;

                billingHelper.initialize(new BillingCallback() {
                    @Override
                    public void onAlternateBilling() {
                        System.out.println("Alternate Billing");
                    }

                    @Override
                    public void onDefaultBilling() {
                    }
                }, this, environment == 1);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A user counts as logged in only with a non-null, non-empty id other than "0"; otherwise
     * tracking maps record the uid as Guest.
     */
    private boolean isUserLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Compares lower-cased copies; both arguments must be non-null, which is why onCreate checks
     * storeCountryCode before calling it.
     */
    public static boolean isSameIgnoreCase(final String cs, final String cs2) {
        return Objects.equals(cs2.toLowerCase(), cs.toLowerCase());
    }

    /**
     * Builds a tracking map for a failed or cancelled billing result and shows the error dialog.
     * Response code 1 is the billing library's user-cancelled code; cancellations skip the payment
     * trackers, and for them, as on the first attempt, the dialog receives null instead of
     * billingResult.
     */
    public void handleBillingResult(BillingResult billingResult, List purchases) {
        boolean isServiceTimeout = false;
        // response code 1: the user cancelled the purchase
        if (firstPurchaseAttempt || billingResult.getResponseCode() == 1) {
            isServiceTimeout = true;
        }


        HashMap<String, Object> transactionParams = new HashMap<>();
        // Action is "cancelled" for code 1 and "failure" for every other code passed here.
        transactionParams.put("Action", billingResult.getResponseCode() == 1 ? "cancelled" : "failure");
        transactionParams.put("Page", "Settings Page");
        transactionParams.put("Payment mode", "Google");
        transactionParams.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));

        if (purchases != null && purchases.size() > 0) {
            if (skuDetailsMap != null && skuDetailsMap.size() != 0) {
                if (((com.android.billingclient.api.Purchase) purchases.get(0)).getProducts().size() > 0
                        && skuDetailsMap.containsKey(((com.android.billingclient.api.Purchase) purchases.get(0)).getProducts().get(0))) {
                    // Amount is the first pricing phase of the first subscription offer of the
                    // first purchased product, in micros divided by 1,000,000 with integer
                    // division: 4,990,000 micros is logged as 4.
                    transactionParams.put("Amount", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(((com.android.billingclient.api.Purchase) purchases.get(0)).getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000L);
                }
            }
            // An empty order id from the store falls back to the server order id saved by
            // startPayment.
            if (!((com.android.billingclient.api.Purchase) purchases.get(0)).getOrderId().isEmpty()) {
                transactionParams.put("Transaction ID", ((com.android.billingclient.api.Purchase) purchases.get(0)).getOrderId());
            } else {
                transactionParams.put("Transaction ID", placeOrderResponse.getOrderId());
            }

        } else {
            transactionParams.put("Transaction ID", placeOrderResponse.getOrderId());
        }
        transactionParams.put("sku", sku);
        transactionParams.put("currency", UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("sku_currency", "NA"));
        if (isUserLoggedIn()) {
            transactionParams.put("uid", userDetails.getUserID());
        } else {
            transactionParams.put("uid", "Guest");
        }

        if (billingResult.getResponseCode() != 1) {
            if (!billingResult.getDebugMessage().isEmpty()) {
                transactionParams.put("notes", billingResult.getDebugMessage());
            } else {
                transactionParams.put("notes", "NA");
            }
            AppUtils.trackPayment(SettingsActivity.this, transactionParams);
            new AppsFlyerTracker(SettingsActivity.this)
                    .addPlatformInfo(SettingsActivity.this, transactionParams);
        }
        // A dialog already showing under the same tag is dismissed first, so repeated errors do
        // not stack dialogs.
        PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("Purchase Error");
        if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
            purchaseDialog.dismiss();
        }
        purchaseDialog = new PurchaseDialogFragment((isServiceTimeout) ? null : billingResult, purchases, false, SettingsActivity.this, transactionParams);
        purchaseDialog.show(getSupportFragmentManager(), "Purchase Error");

    }

    /**
     * Saves the page name as the purchase type before the payment activity opens.
     */
    private void trackPage(String page) {
        AppUtils.savePurchaseType(this, page);
    }

    /**
     * Eligible countries get five labels with Redeem second; others get four. This order must
     * match SettingsPagerAdapter.getItem, the tab tracking listener and the intent tab handling,
     * which all branch on isEligibleCountry the same way.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        String[] tabLabels;
        if (isEligibleCountry) {
            tabLabels = new String[]{
                    getResources().getString(R.string.settings_account),
                    getResources().getString(R.string.settings_redeem),
                    getResources().getString(R.string.settings_storage),
                    getResources().getString(R.string.settings_familyplan),
                    getResources().getString(R.string.settings_location),
            };
        } else {
            tabLabels = new String[]{
                    getResources().getString(R.string.settings_account),
                    getResources().getString(R.string.settings_storage),
                    getResources().getString(R.string.settings_familyplan),
                    getResources().getString(R.string.settings_location),
            };
        }
        for (String label : tabLabels) {
            tabLayout.addTab(tabLayout.newTab().setText(label));
        }
    }

    @Override
    public void onMoveComplete(String mStoragePath) {
        // Skipped once the activity is finishing. Persists the new path in preferences and in the
        // application object, then notifies the pager so getItemPosition refreshes the storage
        // page.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            UserPrefs.getInstance(getApplicationContext()).putStringValue("user_storage", mStoragePath);
            ((EvrorexApp) getApplicationContext()).setStoragePath(mStoragePath);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only for a billing-library purchase in state 1, the purchased state. A new
     * acknowledgement dialog for it is shown only when one with that tag is already visible;
     * otherwise nothing is shown.
     */
    @Override
    public void onPurchaseAcknowledged(Object purchase) {
        dismissProgress();
        if (purchase instanceof com.android.billingclient.api.Purchase) {
            com.android.billingclient.api.Purchase localPurchase = (com.android.billingclient.api.Purchase) purchase;
            if (localPurchase.getPurchaseState() == 1) {
                isPurchaseInProgress = false;
                PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("Payment Acknowledgement Pending");
                if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
                    purchaseDialog = new PurchaseDialogFragment(false, SettingsActivity.this, true, localPurchase);
                    purchaseDialog.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    /**
     * Opens a non-cancelable horizontal progress dialog with range 0 to 100, then creates the
     * FileMoveTask with this activity; onMoveProgress, onMoveComplete and onMoveFailed update or
     * close this same dialog.
     */
    @Override
    public void moveFiles(String newPath, String oldPath) {

        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage2);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog
                .setMessage(" ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);


        progressDialog.show();

        new FileMoveTask(this, newPath, oldPath);
    }

    /**
     * Requests upgrade options only for a logged-in user with active gold access whose first gold
     * record has a non-empty mids string. That string is split on underscores and needs at least
     * five parts; fewer throw, and the outer catch reports it. Example: "1_a_b_0_1" passes because
     * part 0 is "1" and part 3 is "0".
     */
    public void loadUpgradeOptions() {
        String mAppVersionName = "";
        int mAppVersionCode = 0;
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mAppVersionName = pInfo.versionName;
            mAppVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {

            if (isUserLoggedIn() && dataManager.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                ArrayList mGold = dataManager.getMagGold(userDetails.getUuID(), "1");
                if (mGold.size() > 0) {
                    if (!((GetMagGold) mGold.get(0)).getMids().equalsIgnoreCase("")) {
                        String[] midsArr = ((GetMagGold) mGold.get(0)).getMids().split("_");
                        if (midsArr[0].equalsIgnoreCase("1") && (midsArr[3].equalsIgnoreCase("0") || midsArr[4].equalsIgnoreCase("0"))) {
                            // Without a transport only a snackbar is shown and isPaymentPending is
                            // left unchanged.
                            if (AppUtils.hasActiveTransport(SettingsActivity.this)) {
                                refreshFragments();
                                // Raised before the task runs so back presses are ignored until
                                // onUpgradeResponse or onTaskFinished clears it.
                                isPaymentPending = true;
                                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                HashMap<String, String> upgradePlanRequest = new HashMap<>();
                                upgradePlanRequest.put("deviceId", deviceId);
                                upgradePlanRequest.put("userId", userDetails.getUserID());
                                upgradePlanRequest.put("userUniqueId", userDetails.getUuID());
                                upgradePlanRequest.put("app", "evrorex");
                                upgradePlanRequest.put("currency", UserPrefs.getInstance(SettingsActivity.this).getStringPref("sku_currency"));
                                upgradePlanRequest.put("deviceName", (Build.MANUFACTURER + " " + Build.MODEL));
                                upgradePlanRequest.put("country", userDetails.getCountry_Code());
                                upgradePlanRequest.put("os", "Android");
                                upgradePlanRequest.put("osVersion", Build.VERSION.RELEASE);
                                upgradePlanRequest.put("appVersion", mAppVersionName);
                                upgradePlanRequest.put("appVersionCode", String.valueOf(mAppVersionCode));
                                upgradePlanRequest.put("token", UserPrefs.getInstance(SettingsActivity.this).getUserTokenFrom(this));
                                String loginPartnerId = UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("login_partner_id","");
                                UpgradeOptionsTask upgradeOptionsTask = new UpgradeOptionsTask("UpgradeOptionsTask", loginPartnerId);
                                upgradeOptionsTask.setContext(this);
                                upgradeOptionsTask.setParams(upgradePlanRequest);
                                upgradeOptionsTask.execute();
                            } else {
                                showSnackbar(getResources().getString(R.string.please_check_your_internet));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Refreshes pages only after the account or coupon page has been created; both branches do the
     * same thing.
     */
    public void notifyPagerChanged() {
        if (couponFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        } else if (accountFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the flag straight to setSwipeEnabled and gives each tab view a touch listener
     * returning the flag, so when true every tab tap is consumed before the tab sees it. Relies on
     * the TabLayout's first child being the LinearLayout holding the tab views; any other layout
     * makes the cast fail.
     */
    public void setViewPagerLocked(boolean locked) {
        viewPager.setSwipeEnabled(locked);
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return locked;
                }
            });
        }
    }

    /**
     * Reads a boolean "status" from the server response. On true for a billing-library purchase,
     * the order saved by onPurchaseComplete is deleted from local storage and the success dialog
     * is shown; on false only progress is cleared.
     */
    @Override
    public void onPurchaseVerified(Object purchase, JsonObject data) {
        dismissProgress();
        isPurchaseInProgress = false;
        boolean status;
        status = data.get("status").getAsBoolean();
        if (status) {
            if (purchase instanceof com.android.billingclient.api.Purchase) {
                com.android.billingclient.api.Purchase localPurchase = (com.android.billingclient.api.Purchase) purchase;
                hawkUtil.deleteOrder(localPurchase.getOrderId());
                PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment("Northpage Family Sharing Upgrade", "", true, SettingsActivity.this);
                purchaseDialog.show(getSupportFragmentManager(), "Purchase Success");
            }
        }
    }

    /**
     * The lite, trial and one-month offers all open the same payment activity, differing only in
     * the isGold extra: "2", "3" and "1".
     */
    @Override
    public void onLiteOfferRequested() {
        openFortumoPayment("2");
    }

    /**
     * Replaces userDetails with what AppUtils.clearUserSession returns, ends the purchase attempt
     * and shows the init-failure dialog.
     */
    @Override
    public void onPurchaseInitFailed() {
        dismissProgress();
        userDetails = AppUtils.clearUserSession(this);
        isPurchaseInProgress = false;
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(false, SettingsActivity.this);
        purchaseDialog.show(getSupportFragmentManager(), "Purchase Init Failure");
    }

    /**
     * Three or fewer selected interests use one header colour and four or more the other; once
     * finishing, the first colour is used whatever the count.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        if (headerView != null) {
            if (!isFinishing()) {
                if (count <= 3) {
                    headerView.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
                } else {
                    headerView.setBackgroundColor(getResources().getColor(R.color.magColor));
                }
            } else {
                headerView.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
            }
        }
    }

    /**
     * Clears isPaymentPending so back presses work again.
     */
    public void onTaskFinished() {
        isPaymentPending = false;
        dismissProgress();

    }

    @Override
    public void onMoveFailed() {
        // Ignored once finishing; otherwise closes the move progress and shows the
        // insufficient-memory dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showInsufficientMemoryDialog();
        }
    }

    /**
     * Stores the purchase locally as 1 when its state is 1, the billing library's purchased state,
     * and as 2 otherwise. A completed purchase is synced with the server when a transport exists
     * and the internet is reachable, else an acknowledgement-pending dialog is shown. Any other
     * state shows the processing dialog and still starts a sync. Both paths then report to the
     * payment trackers.
     */
    @Override
    public void onPurchaseComplete(com.android.billingclient.api.Purchase purchase) {
        try {

            if (purchase != null) {
                refreshFragments();
                hawkUtil.insertOrderPurchase(purchase.getOrderId(), purchase, (purchase.getPurchaseState() == 1) ? 1 : 2);
                if (purchase.getPurchaseState() == 1) {
                    isPurchaseInProgress = false;
                    PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("Purchase Processing");
                    if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
                        purchaseDialog.dismiss();
                    }

                    try {
                        // A missing transport and an unreachable internet both lead to the same
                        // acknowledgement-pending dialog.
                        if (AppUtils.hasActiveTransport(SettingsActivity.this)) {
                            if (AppUtils.isInternetReachable(SettingsActivity.this)) {
                                String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                                String loginPartnerId = UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("login_partner_id", "");
                                PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(SettingsActivity.this, purchase, token,
                                        UtilsKt.getCampaignId(), loginPartnerId);

                                purchaseSyncTask.execute();
                            } else {
                                PurchaseDialogFragment purchaseDialog2 = new PurchaseDialogFragment(false, SettingsActivity.this, true, purchase);
                                purchaseDialog2.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                            }
                        } else {
                            PurchaseDialogFragment purchaseDialog2 = new PurchaseDialogFragment(false, SettingsActivity.this, true, purchase);
                            purchaseDialog2.show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isPurchaseInProgress = false;
                    dismissProgress();
                    ArrayList<com.android.billingclient.api.Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);

                    PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("Purchase Processing");
                    if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
                        purchaseDialog.dismiss();
                    }
                    // The dialog gets a null result and a one-item list holding the
                    // not-yet-completed purchase.
                    purchaseDialog = new PurchaseDialogFragment(null, purchases, false, SettingsActivity.this);
                    purchaseDialog.show(getSupportFragmentManager(), "Purchase Processing");
                    String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
                    String loginPartnerId = UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("login_partner_id", "");
                    PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(SettingsActivity.this, purchase, token,
                            UtilsKt.getCampaignId(), loginPartnerId);
                    purchaseSyncTask.execute();
                }
                HashMap<String, Object> transactionParams = new HashMap<>();
                // Only state 1 counts as success; a pending purchase is tracked as a failure with
                // the note "Payment Pending".
                if (purchase.getPurchaseState() == 1) {

                    transactionParams.put("Action", "success");
                } else {
                    transactionParams.put("Action", "failure");
                    transactionParams.put("notes", "Payment Pending");
                }

                transactionParams.put("Page", "Settings Page");
                transactionParams.put("Payment mode", "Google");
                transactionParams.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));

                if (skuDetailsMap != null && skuDetailsMap.size() != 0) {
                    // The price source depends on product type: "subs" uses the first pricing
                    // phase of the first offer, "inapp" the one-time offer; both divide micros by
                    // 1,000,000 with integer division, and a product missing from skuDetailsMap
                    // adds no Amount.
                    if (purchase.getProducts().size() > 0 && skuDetailsMap.containsKey(purchase.getProducts().get(0)) && ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("subs")) {
                        transactionParams.put("Amount", ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000L);
                    } else if (skuDetailsMap != null && skuDetailsMap.size() != 0) {
                        if (purchase.getProducts().size() > 0 && skuDetailsMap.containsKey(purchase.getProducts().get(0)) && ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getProductType().equals("inapp")) {
                            transactionParams.put("Amount", ((ProductDetails) skuDetailsMap.get(purchase.getProducts().get(0))).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L);
                        }
                    }
                }
                if (!purchase.getOrderId().isEmpty()) {
                    transactionParams.put("Transaction ID", purchase.getOrderId());
                } else {
                    transactionParams.put("Transaction ID", placeOrderResponse.getOrderId());
                }
                transactionParams.put("sku", sku);
                transactionParams.put("currency", UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("sku_currency", "NA"));
                if (isUserLoggedIn()) {
                    transactionParams.put("uid", userDetails.getUserID());
                } else {
                    transactionParams.put("uid", "Guest");
                }
                AppUtils.trackPayment(SettingsActivity.this, transactionParams);
                new AppsFlyerTracker(SettingsActivity.this)
                        .addPlatformInfo(SettingsActivity.this, transactionParams);
            }
            // Runs even when purchase is null, after the tracking block above was skipped.
            new EventTracker().trackPayment(null, "", purchase, skuDetailsMap, placeOrderRequest);
        } catch (Exception exception) {
            // Any exception from the dialogs, tasks or trackers only resets isPurchaseInProgress
            // so a new attempt can start.
            isPurchaseInProgress = false;
            exception.printStackTrace();
        }
    }

    @Override
    public void onInitPlaceOrder(InitPlaceOrderRequest placeOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse) {
        // Billing starts only when the server status equals "True" ignoring case; any other status
        // launches nothing here.
        if (initPlaceOrderResponse.getStatus().equalsIgnoreCase("True")) {
            startPayment(placeOrderRequest, initPlaceOrderResponse);
        }
    }

    @Override
    public void onUpgradeResponse(HashMap upgradePlanRequest, InitUpgradeResponse response) {
        // Stores "subscription" when the active plan's sku type says so and "singlepayment" for
        // any other non-empty type; a failed response or an empty type writes nothing. Every case
        // then clears progress and finishes the activity.
        if (response != null && response.isStatus() && response.getData().getActivePlan().getSkuType() != null && !response.getData().getActivePlan().getSkuType().isEmpty()) {
            if (response.getData().getActivePlan().getSkuType().equalsIgnoreCase("subscription")) {
                UserPrefs.getInstance(SettingsActivity.this).putStringValue("upgrade_sku_type", "subscription");
            } else {
                UserPrefs.getInstance(SettingsActivity.this).putStringValue("upgrade_sku_type", "singlepayment");
            }
        }
        dismissProgress();
        isPaymentPending = false;
        finishActivity();

    }



    /**
     * Product details keyed by product id, replaced wholesale by onSkuDetailsLoaded and read by
     * startPayment and the tracking code for prices.
     */
    private Map skuDetailsMap = new HashMap();

    /**
     * Launches billing only when skuDetailsMap already holds details for the requested sku;
     * otherwise it clears the in-progress flag and progress and stops. Because onManageRequested
     * starts the details query and the order request together, billing starts only if the details
     * arrive before the order response.
     */
    private void startPayment(InitPlaceOrderRequest placeOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse) {

        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                ProductDetails skuItem = (ProductDetails) skuDetailsMap.get(placeOrderRequest.getSku());
                if (skuItem != null) {
                    this.placeOrderRequest = placeOrderRequest;
                    this.placeOrderResponse = initPlaceOrderResponse;
                    Log.e("initPlaceOrderResponse", initPlaceOrderResponse.toString());

                    dismissProgress();

                    // Example: device id d1, user id 42 and unique id u9 give "d1|42|u9"; the
                    // server order id is passed as the profile id.
                    String obfuscatedAccountId = placeOrderRequest.getDeviceId() + "|" + placeOrderRequest.getUserId() + "|" + placeOrderRequest.getUserUniqueId();
                    String obfuscatedProfileId = initPlaceOrderResponse.getOrderId();
                    billingHelper.launchBillingFlow(SettingsActivity.this, skuItem, obfuscatedAccountId, obfuscatedProfileId);
                    HashMap<String, Object> transactionParams = new HashMap<>();
                    transactionParams.put("Action", "initiated");
                    transactionParams.put("Payment mode", "Google");
                    transactionParams.put("Page", "Settings Page");
                    transactionParams.put("Purchase Type", "Gold - " + getResources().getString(R.string.one_year_event));
                    transactionParams.put("sku", sku);
                    transactionParams.put("currency", UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("sku_currency", "NA"));
                    if (isUserLoggedIn()) {
                        transactionParams.put("uid", userDetails.getUserID());
                    } else {
                        transactionParams.put("uid", "Guest");
                    }
                    AppUtils.trackPayment(SettingsActivity.this, transactionParams);
                } else {
                    isPurchaseInProgress = false;
                    dismissProgress();
                }

            } else {
                isPurchaseInProgress = false;
                dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Billing_Error", e.getMessage());
            isPurchaseInProgress = false;
            dismissProgress();
        }

    }

    @Override
    public void onSkuDetailsLoaded(Map inAppSkuList, Map subsSkuList) {
        // In-app details win when both maps arrive; if both are null the previous map is kept.
        if (inAppSkuList != null) {
            skuDetailsMap = inAppSkuList;
        } else if (subsSkuList != null) {
            skuDetailsMap = subsSkuList;
        }

    }

    @Override
    public void onSignInRequested() {
        // Opens the subscription payment activity with request code 55; onActivityResult reloads
        // family-sharing details when it returns 65 or 66.
        openIndiaPayment();
    }

    private void openIndiaPayment() {
        trackPage("Settings Page");
        // The billing connection is closed before leaving; onResume calls initBilling to reconnect
        // on return.
        if (billingHelper != null)
            billingHelper.closeConnection();
        Intent subscribe = new Intent(this, SubscriptionPaymentIndiaActivityNew.class);
        subscribe.putExtra("isFromIssueActivity", "no");
        startActivityForResult(subscribe, 55);
    }

    @Override
    public void onMoveProgress(String filename, int progress) {
        // Updates only a dialog that is still showing and only while the activity is not
        // finishing.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage("Moving files of " + filename);
                progressDialog.setProgress(progress);
            }
        }

    }

    @Override
    public void onSubscribeRequested() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Kept in subscriptionDialog so onActivityResult can dismiss it after a successful offer
        // payment.
        subscriptionDialog = GoldPriceVodafoneFragment.newInstance(false);
        subscriptionDialog.show(fragmentManager, "gold_vodafone_subscription");
    }

    private void startAutoClearService() {
        Intent i = new Intent(SettingsActivity.this.activityContext, MoveToInternalFGService.class);
        i.putExtra("AutoClearMemory", true);
        // ContextCompat uses startForegroundService on API 26 and later and startService before,
        // so on newer versions the service must call startForeground promptly.
        ContextCompat.startForegroundService(SettingsActivity.this.activityContext, i);
    }

    /**
     * The argument is passed unchanged as the isGold extra; the result returns to onActivityResult
     * under goldRequestCode.
     */
    private void openFortumoPayment(String array) {

        Intent fortumoLite = new Intent(this, FortumoPaymentActivity.class);
        fortumoLite.putExtra("isGold", array);
        startActivityForResult(fortumoLite, goldRequestCode);
    }

    private void showSnackbar(String msg) {
        // The OK action has an empty handler, so tapping it only dismisses the snackbar; the text
        // view is found by the material library's snackbar_text id and restyled.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + msg, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Handles a billing result that did not complete a purchase. Code 7, the billing library's
     * item-already-owned code, first queries existing purchases; the error dialog appears only if
     * nothing was consumed, and firstPurchaseAttempt is then set from whether that query returned
     * 0. Every other code goes straight to handleBillingResult.
     */
    @Override
    public void onPurchasesReceived(BillingResult billingResult, List purchases) {
        dismissProgress();
        userDetails = AppUtils.clearUserSession(this);
        int responseCode = billingResult.getResponseCode();

        if (responseCode == 7) {
            billingHelper.queryPurchases(new ConsumeCallback() {
                @Override
                public void onConsumeFinished(BillingResult consumeResult, boolean isConsumed) {
                    if (!isConsumed) {
                        firstPurchaseAttempt = consumeResult.getResponseCode() == 0;
                        handleBillingResult(billingResult, purchases);
                    }
                }
            });
        } else {
            handleBillingResult(billingResult, purchases);
        }

        // Marks the first attempt as used; the code-7 callback can still set the flag again if it
        // runs after this line.
        firstPurchaseAttempt = false;
        isPurchaseInProgress = false;

        // When an order was placed, its failure goes to the server: the order id, the error code
        // and debug message, and device details with the version read in onCreate.
        if (placeOrderResponse != null) {
            UserDetails details = dataManager.getUserDetails();

            String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            HandleTransaction handleTransaction = new HandleTransaction();
            handleTransaction.setMagOrderId(placeOrderResponse.getOrderId());
            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            error.setMessage(billingResult.getDebugMessage());
            handleTransaction.setError(error);


            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(deviceId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(details.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion(appVersionName);
            device.setAppVersionCode(String.valueOf(appVersionCode));
            handleTransaction.setDevice(device);

            Log.e("handleTransaction", handleTransaction.toString());

            String token = UserPrefs.getInstance(SettingsActivity.this).getUserTokenFrom(this);
            String loginPartnerId = UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("login_partner_id", "");
            new PurchaseSyncTask(this, handleTransaction, token, loginPartnerId).execute();

        }
        new EventTracker().trackPayment(null, "", null, skuDetailsMap, placeOrderRequest);
    }


    /**
     * Read once in onCreate; stays empty and 0 if the package lookup fails.
     */
    private String appVersionName = "";
    private int appVersionCode = 0;

    /**
     * Each request code leads to its own branch; only the cancel and offer-payment branches return
     * early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent purchaseData) {
        super.onActivityResult(requestCode, resultCode, purchaseData);
        if (requestCode == 55 && (resultCode == 65 || resultCode == 66)) {
            if (familySharingFragment != null)
                familySharingFragment.loadUserDetails();
        }
        if (requestCode == cancel_request_code && resultCode == 0) {
            logError(getResources().getString(R.string.flurry_record_user_cancelled), "");
            UserDetails localUserDetails = AppUtils.clearUserSession(this);
            familySharingFragment.setUserDetails(localUserDetails);
            return;
        }
        if (requestCode == goldRequestCode
                && resultCode == goldResultCode) {
            if (subscriptionDialog != null && subscriptionDialog.isVisible()) {
                subscriptionDialog.dismiss();
                subscriptionDialog = null;
            }
            refreshSubscription();
            return;
        }
        // Reloads user details, takes the country's forex rates and keeps the first row's
        // currency, rate and dcr; an empty table falls back to USD with rate and dcr 1, then the
        // subscription is re-verified.
        if (purchaseRequestCode == requestCode && invalidCode == resultCode) {
            String purchase = purchaseData
                    .getStringExtra("INAPP_PURCHASE_DATA");
            String accountId = purchaseData
                    .getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            UserDetails userDetails = this.dataManager.getUserDetails();
            String userId = userDetails.getUserID();
            String countryCode = userDetails.getCountry_Code();
            this.forexList.clear();
            this.forexList = dataManager.getForexRates(countryCode);

            if (forexList.size() == 0) {
                currencyCode = "USD";
                exchangeRate = "1";
                dcrValue = "1";
            } else {
                currencyCode = ((Forex) forexList.get(0)).getCurrencyCode();
                exchangeRate = ((Forex) forexList.get(0)).getRate();
                dcrValue = ((Forex) forexList.get(0)).getDcr();
            }
            refreshSubscription();
        }
    }

    /**
     * Shown on back while the screen is locked; both texts use storageUsed. With auto-clear on,
     * the stored size divided by 1024 is shown as GB: 3072 gives "3" and 2560 gives "2.5" under
     * the ##.## pattern.
     */
    private void showThresholdDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.set_threshold_alert, null, false);
        dialogBuilder.setView(dialogView);

        final Button okBtn = (Button) dialogView.findViewById(R.id.oklayout);
        final Button setThreshold = (Button) dialogView.findViewById(R.id.change_threshold);

        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView desc = (TextView) dialogView.findViewById(R.id.desc);
        final boolean isAutoEnabled = UserPrefs.getInstance(this).isAutoClearMemoryEnabled();

        if (isAutoEnabled) {
            Double defaultThreshold = (double) UserPrefs.getInstance(this).getAutoClearMemorySize() / 1024;
            title.setText("Northpage is currently occupying " + storageUsed + " storage space");
            desc.setText("The threshold value you have chosen to auto-clear the memory is "
                    + new DecimalFormat("##.##").format(defaultThreshold) +
                    " GB. Once the threshold value is reached, old downloads will be deleted automatically.");
        } else {
            title.setText("Northpage is currently occupying " + storageUsed + " storage space");
            desc.setText("The default threshold value to auto-clear the memory is 2 GB. Once the " +
                    "threshold value is reached, old downloads will be deleted automatically.");
        }

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Landing Page", "Memory Page");
                map.put("Engagement", "SP - Pop Up - AutoClear " + (isAutoEnabled ? "Enabled" : "Default"));
                map.put("Page", "Settings Page");
                AppUtils.trackEngagement(SettingsActivity.this, map);

                // Choosing OK while auto-clear is off turns it on with 2 * 1024 = 2048, the value
                // the default text presents as 2 GB.
                if (!isAutoEnabled) {
                    UserPrefs.getInstance(SettingsActivity.this).setAutoClearMemoryEnabled(true);
                    UserPrefs.getInstance(SettingsActivity.this).setAutoClearMemorySize(2 * 1024);
                }
                // Starts the clearing service, unlocks the tabs and leaves through finishActivity.
                startAutoClearService();
                setViewPagerLocked(false);
                finishActivity();
            }
        });

        // Changing the threshold only tracks the tap and closes the dialog, leaving the screen
        // locked.
        setThreshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Landing Page", "Memory Page");
                map.put("Engagement", "SP - Pop Up - ThresholdChange");
                map.put("Page", "Settings Page");
                AppUtils.trackEngagement(SettingsActivity.this, map);
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Three states: locked shows the threshold dialog; a pending upgrade request swallows the
        // press; otherwise the billing connection closes and the screen finishes unless the
        // file-move progress dialog is showing.
        if (isLocked) {
            showThresholdDialog();
        } else if (!isPaymentPending) {
            if (billingHelper != null)
                billingHelper.closeConnection();
            if (progressDialog == null) {
                finishActivity();
            } else {
                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {
                        finishActivity();
                    }
                }

            }
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Notifying the pager runs each page's refresh through getItemPosition, including
        // updateLayoutParams on the account page.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Decided in onCreate before the tabs and pager exist, and read by setupTabs, the adapter and
     * tab tracking; changing it later would leave tab labels out of step with pages.
     */
    private boolean isEligibleCountry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        hawkUtil = HawkUtil.getInstance(this);
        disableAutofill();

        screenType = getResources().getString(R.string.screen_type);
        // A screen_type resource of "1" locks the screen to portrait.
        if (screenType.equals("1"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        activityContext = this;
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        UserPrefs.getInstance(this).setBoolean("myinterest_changed", false);
        // The database is opened here, before getUserDetails and GoldSubscription use it.
        dataManager = new MagazineDatabase(this);
        dataManager.openDatabase();
        appSession = new MagazineApiClient(this);

        userDetails = dataManager.getUserDetails();

        goldSubscription = new GoldSubscription(this, null, dataManager, appSession);
        goldSubscription.setUserDetails(userDetails);
        // Snapshot of mag_orderid at entry; finishActivity compares it with the current value to
        // pick a result code.
        lastOrderId = UserPrefs.getInstance(this).getStringPref("mag_orderid");
        setSupportActionBar(toolbar);
        // IabHelper is set up only when the store name is "Google" and Play services are
        // available.
        if (AnalyticsConfig.getStoreName().equals("Google")) {
            if (AppUtils.isGooglePlayServicesAvailable2(this)) {
                appValues = Values.getInstance();
                setupIabHelper();
            }
        }
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initBilling();
        String[] goldEligibleCountries = new String[]{"AT", "AU", "BE", "BG", "BR", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU",
                "ID", "IE", "IN", "IS", "IT", "JP", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK", "US", "ZA"};

        String storeCountryCode = UserPrefs.getInstance(this).getStringPref("storeCountry");

        // The storeCountry preference is matched case-insensitively against the list; a match adds
        // the Redeem coupon tab.
        if (storeCountryCode != null && Arrays.stream(goldEligibleCountries).anyMatch(country -> isSameIgnoreCase(storeCountryCode, country))) {
            isEligibleCountry = true;
        }

        // Initialize tabs and ViewPager
        setupTabs();
        setupViewPager();

        // Sizes the storage folder off the main thread; until it finishes the threshold dialog
        // shows the default storageUsed.
        MemorySizeTask memoryTask = new MemorySizeTask("GetMemoryDetails");
        memoryTask.execute(new String[0]);
    }

    /**
     * Computes the storage folder size in the background and stores the formatted text in
     * storageUsed when done.
     */
    private class MemorySizeTask extends CoroutineAsyncTask {
        public MemorySizeTask(String params) {
            super(params);
        }

        /**
         * Returns a one-item list holding the formatted size, or an empty string when the folder
         * is missing or reports zero bytes.
         */
        public List computeMemoryInBackground(String... params) {

            String mLoc = "";
            long mStorageSize = SettingsActivity.this.computeStorageUsage();
            if (mStorageSize != 0)
                mLoc = SettingsActivity.this.formatSize(mStorageSize);

            List resultSet = new ArrayList();
            resultSet.add(mLoc);

            return resultSet;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // onCreate starts the task with an empty String array, which this cast passes on
            // unchanged.
            return computeMemoryInBackground((String[]) params);
        }

        public void applyMemoryResult(List values) {
            // An empty result keeps the previous storageUsed value.
            if (values.get(0) != null && !((String) values.get(0)).isEmpty()) {
                storageUsed = (String) values.get(0);
            }

        }

        @Override
        public void onPostExecute(Object values) {
            applyMemoryResult((List) values);
        }
    }


    private void setupViewPager() {
        viewPager = (SwipeControlledViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Page swipes move the tab indicator and tab selections move the pager without animation,
        // keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Page", "Settings Page");
                // The page view is tracked before the landing page and engagement keys are added
                // to the same map.
                AppUtils.trackPageView(SettingsActivity.this, map);

                // Positions map to pages as in setupTabs; with five tabs, position 4 is the
                // Country page.
                if (isEligibleCountry) {
                    if (tab.getPosition() == 0) {
                        map.put("Landing Page", "My Account Page");
                        map.put("Engagement", "SP - My Account");
                    } else if (tab.getPosition() == 1) {
                        map.put("Landing Page", "Redeem Coupon Page");
                        map.put("Engagement", "SP - Redeem");
                    } else if (tab.getPosition() == 2) {
                        map.put("Landing Page", "Memory Page");
                        map.put("Engagement", "SP - Memory");
                    } else if (tab.getPosition() == 3) {
                        map.put("Landing Page", "Family Plan Page");
                        map.put("Engagement", "SP - Family Plan");
                    } else if (tab.getPosition() == 4) {
                        map.put("Landing Page", "Country Page");
                        map.put("Engagement", "SP - Country");
                    } else if (tab.getPosition() == 6) {
                        map.put("Landing Page", "Text to Speech Page");
                        map.put("Engagement", "SP - Text to Speech");
                    }
                } else {
                    if (tab.getPosition() == 0) {
                        map.put("Landing Page", "My Account Page");
                        map.put("Engagement", "SP - My Account");
                    } else if (tab.getPosition() == 1) {
                        map.put("Landing Page", "Memory Page");
                        map.put("Engagement", "SP - Memory");
                    } else if (tab.getPosition() == 2) {
                        map.put("Landing Page", "Family Plan Page");
                        map.put("Engagement", "SP - Family Plan");
                    } else if (tab.getPosition() == 3) {
                        map.put("Landing Page", "Country Page");
                        map.put("Engagement", "SP - Country");
                    } else if (tab.getPosition() == 4) {
                        map.put("Landing Page", "Text to Speech Page");
                        map.put("Engagement", "SP - Text to Speech");
                    }
                }

                AppUtils.trackEngagement(SettingsActivity.this, map);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // fromupgrade opens family sharing, position 3 with the coupon tab and 2 without.
        boolean shouldStartFromShareFamily = getIntent().hasExtra("fromupgrade");
        if (shouldStartFromShareFamily) {

            int position = 3;
            if (!isEligibleCountry) {
                position = 2;
            }
            viewPager.setCurrentItem(position, false);

        } else if (getIntent().hasExtra("displayTab")) {
            String tab = getIntent().getStringExtra("displayTab");
            switch (tab) {
                // "coupon" always selects position 1, which is Redeem in eligible countries and
                // Storage elsewhere.
                case "coupon": {
                    viewPager.setCurrentItem(1, false);
                    break;
                }
                case "storage": {
                    int position = 1;
                    if (isEligibleCountry) {
                        position = 2;
                    }
                    viewPager.setCurrentItem(position, false);
                    break;
                }
                case "familyShare": {
                    int position = 3;
                    if (!isEligibleCountry) {
                        position = 2;
                    }
                    viewPager.setCurrentItem(position, false);
                    break;
                }
                default:
                    viewPager.setCurrentItem(0, false);
                    break;
            }
        } else {
            viewPager.setCurrentItem(0, false);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("OS", "Android");
            map.put("Landing Page", "My Account Page");
            map.put("Engagement", "SP - My Account");
            map.put("Page", "Settings Page");
            AppUtils.trackEngagement(SettingsActivity.this, map);
        }
        // The lock extra is applied last, so it holds on whichever tab was selected.
        if (getIntent().hasExtra("lock")) {
            isLocked = getIntent().getBooleanExtra("lock", false);
            setViewPagerLocked(isLocked);
        }
    }

    /**
     * Posts to the UI thread so it may be called from any thread; pages not yet created or not
     * attached are skipped.
     */
    private void refreshFragments() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (familySharingFragment != null && familySharingFragment.isAdded()) {
                    familySharingFragment.showLoadingDialog();
                }
                if (accountFragment != null && accountFragment.isAdded()) {
                    accountFragment.showAccountAnimate();
                }
            }
        });
    }

    /**
     * Counterpart of refreshFragments, hiding the same loading indicators under the same checks.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (familySharingFragment != null && familySharingFragment.isAdded()) {
                    familySharingFragment.dismissLoadingDialog();
                }
                if (accountFragment != null && accountFragment.isAdded()) {
                    accountFragment.hideAccountAnimate();
                }
            }
        });
    }

    /**
     * Picks a result before finishing. A true hasToStartPreviousActivity extra starts the splash
     * screen and sets no result. Otherwise a mag_orderid with fewer than four comma-separated
     * parts, such as "a,b,c", is restored to lastOrderId with result 118; else login 1 gives 1 or
     * 2 by fblogout; else a changed order id gives 115.
     */
    private void finishActivity() {

        if (getIntent().hasExtra("hasToStartPreviousActivity") && getIntent().getBooleanExtra("hasToStartPreviousActivity", false)) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        } else if (UserPrefs.getInstance(this).getStringPref("mag_orderid").split(",").length < 4) {
            UserPrefs.getInstance(this).removePref("mag_orderid");
            UserPrefs.getInstance(this).putStringValue("mag_orderid",
                    lastOrderId);
            UserPrefs.getInstance(this).putStringValue("mag_temp_selected",
                    lastOrderId);
            setResult(118, new Intent());
        } else if (UserPrefs.getInstance(this).getInt("login") == 1) {
            if (UserPrefs.getInstance(this).getInt("fblogout") == 2) {
                setResult(1, new Intent());
            } else {
                setResult(2, new Intent());
            }
        } else if (!lastOrderId.equals(UserPrefs.getInstance(this).getStringPref("mag_orderid"))) {
            setResult(115, new Intent());
        }
        finish();
        // The exit animation pair is applied right after finish so it replaces the default
        // transition.
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    @Override
    public void onStoreChosen(String store) {
        // Result 121 stands only if finishActivity sets no other result when the screen closes.
        setResult(121, new Intent());

    }

    @Override
    public void onDetailsChanged() {
        // Opens the managed dialog with id 999, built in onCreateDialog.
        showDialog(999);
    }

    /**
     * Id 999 builds a date picker from AppUtils' listener and date fields, capped at the current
     * time so no future date can be picked; other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                DatePickerDialog dialog = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.year, AppUtils.year, AppUtils.day);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dialog;

            default:
                break;
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        // Disposes the IabHelper only under the same store and Play-services checks that created
        // it in onCreate.
        if (AnalyticsConfig.getStoreName().equals("Google")) {
            if (AppUtils.isGooglePlayServicesAvailable2(this)) {
                disposeIabHelper();
            }
        }
        super.onDestroy();
    }

    /**
     * Clears the in-progress flag and syncs the purchase with the server using the stored token,
     * campaign id and login partner id.
     */
    @Override
    public void onInternetConnected(com.android.billingclient.api.Purchase purchase) {
        isPurchaseInProgress = false;
        String token = UserPrefs.getInstance(this).getUserTokenFrom(this);
        String loginPartnerId = UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("login_partner_id", "");
        PurchaseSyncTask purchaseSyncTask = new PurchaseSyncTask(SettingsActivity.this, purchase, token,
                UtilsKt.getCampaignId(), loginPartnerId);
        purchaseSyncTask.execute();
    }

    @Override
    public void onInternetNotConnected(com.android.billingclient.api.Purchase purchase) {
        // Shows a dialog holding the purchase under the Check Network tag.
        PurchaseDialogFragment purchaseDialog = new PurchaseDialogFragment(purchase, false, true, this);
        purchaseDialog.show(getSupportFragmentManager(), "Check Network");
    }

    /**
     * Both sync callbacks refresh the pages, reload user details from the database and re-verify
     * the subscription with the stored token.
     */
    @Override
    public void onIssueSyncCompleted(boolean isFreeIssues) {
        refreshFragments();
        userDetails = dataManager.getUserDetails();
        UserPrefs storeInstance = UserPrefs.getInstance(this);
        String token = storeInstance.getUserTokenFrom(this);
        goldSubscription.verifyPurchase(token);
    }

    @Override
    public void onSubSyncCompleted(boolean isFreeIssues) {
        refreshFragments();
        userDetails = dataManager.getUserDetails();

        UserPrefs storeInstance = UserPrefs.getInstance(this);
        String token = storeInstance.getUserTokenFrom(this);
        goldSubscription.verifyPurchase(token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects billing if it was closed, for example by openIndiaPayment or onBackPressed.
        initBilling();
    }

    /**
     * ArrayList.remove(Object) removes only the first matching entry, while add always appends.
     */
    @Override
    public void onCategorySelectionChanged(String category, boolean isSelected) {
        if (isSelected) {
            if (disabledItems.contains(category)) {
                disabledItems.remove(category);
            }
            enabledItems.add(category);
        } else {
            if (enabledItems.contains(category)) {
                enabledItems.remove(category);
            }
            disabledItems.add(category);
        }
    }

    @Override
    public void onSubscriptionResult(String purchaseToken) {
        // Reloads family-sharing user details only if that page has been created.
        if (familySharingFragment != null) {
            familySharingFragment.loadUserDetails();
        }
    }


    /**
     * Does nothing until startPayment has stored a request and response; then relaunches billing
     * for the same order.
     */
    @Override
    public void retryPayment() {
        if (placeOrderRequest != null && placeOrderResponse != null) {
            refreshFragments();
            startPayment(placeOrderRequest, placeOrderResponse);
        }
    }

    /**
     * Serves the four or five settings pages in the same order as setupTabs, and uses
     * getItemPosition as a refresh hook.
     */
    public class SettingsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SettingsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);


        }

        /**
         * Each created page is stored in the activity's field so callbacks such as dismissProgress
         * can reach it; FragmentPagerAdapter calls this only when the fragment manager holds no
         * fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            if (!isEligibleCountry) {
                switch (position) {
                    case 0:
                        accountFragment = new AccountFragment();
                        return accountFragment;
                    case 1:
                        storageFragment = new StorageFragment();
                        return storageFragment;
                    case 2:
                        familySharingFragment = new FamilySharingFragment();
                        return familySharingFragment;
                    case 3:
                        StoreFragment storeFragment = new StoreFragment();
                        storeFragment.setListener(SettingsActivity.this);
                        return storeFragment;
                }
            } else {
                switch (position) {
                    case 0:
                        accountFragment = new AccountFragment();
                        return accountFragment;
                    case 1:
                        couponFragment = new CouponFragment();
                        // The coupon code from the intent is passed both through the setter and as
                        // a fragment argument.
                        if (getIntent().hasExtra("couponCode")) {
                            couponFragment.setCouponCode(getIntent().getStringExtra("couponCode"));

                            Bundle bundle = new Bundle();
                            bundle.putString("couponCode", getIntent().getStringExtra("couponCode"));
                            couponFragment.setArguments(bundle);
                        }
                        return couponFragment;
                    case 2:
                        storageFragment = new StorageFragment();
                        return storageFragment;
                    case 3:
                        familySharingFragment = new FamilySharingFragment();
                        return familySharingFragment;
                    case 4:
                        StoreFragment storeFragment = new StoreFragment();
                        storeFragment.setListener(SettingsActivity.this);
                        return storeFragment;
                }
            }
            // Any position outside the expected range falls back to a new account page rather than
            // null.
            return new AccountFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }


        @Override
        public int getCount() {
            // Must match the label count built in setupTabs: five with the coupon tab, four
            // without.
            if (isEligibleCountry) {
                return 5;
            } else {
                return 4;
            }
        }


        /**
         * Gives each known page its update call, then returns the default unchanged position so
         * notifyDataSetChanged keeps the existing fragments instead of recreating them.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof AccountFragment) {

                ((AccountFragment) object).updateLayoutParams();
            }
            if (object instanceof AccountFragment) {
                ((AccountFragment) object).updateUserView();
            }
            if (object instanceof CouponFragment && isEligibleCountry) {
                ((CouponFragment) object).updateLoginState();
            }
            if (object instanceof StorageFragment) {
                ((StorageFragment) object).refresh();
            }
            return super.getItemPosition(object);
        }
    }


    @Override
    public void onFragmentCreated(String filename) {

    }

    @Override
    public void onTrialOfferRequested() {
        openFortumoPayment("3");
    }

    @Override
    public void onOneMonthOfferRequested() {
        openFortumoPayment("1");
    }

    /**
     * Starts the family upgrade purchase: fixed upgrade sku, a details query, progress, then an
     * order request with type gold, duration 6, upgrade true and amount 0. Currency comes from
     * sku_currency with currencyCode as fallback. The server answer returns to onInitPlaceOrder.
     */
    @Override
    public void onManageRequested() {

        if (billingHelper != null && !isPurchaseInProgress) {
            pendingSku = ProductIds.FAMILY_UPGRADE_SKU;
            sku = pendingSku;
            dataManager.getUserDetails().getUserID();
            queryProductDetails(sku);
            if (pendingSku != null && !pendingSku.isEmpty()) {
                refreshFragments();
                isPurchaseInProgress = true;
                String deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                initPlaceOrderRequest.setDeviceId(deviceId);
                // The campaign id is sent only when non-empty.
                if (!UtilsKt.getCampaignId().isEmpty())
                    initPlaceOrderRequest.setCampaign_id(UtilsKt.getCampaignId());
                initPlaceOrderRequest.setSku(sku);
                initPlaceOrderRequest.setUserId(userDetails.getUserID());
                initPlaceOrderRequest.setUserUniqueId(userDetails.getUuID());
                initPlaceOrderRequest.setType("gold");
                initPlaceOrderRequest.setApp("evrorex");
                initPlaceOrderRequest.setDuration("6");
                initPlaceOrderRequest.setUpgrade(true);
                initPlaceOrderRequest.setPackageName(getApplicationContext().getPackageName());
                // Unix seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
                long timeStamp = System.currentTimeMillis() / 1000L;
                initPlaceOrderRequest.setTimeStamp(timeStamp + "");
                initPlaceOrderRequest.setCurrency(UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("sku_currency", currencyCode));
                initPlaceOrderRequest.setAmount(String.valueOf(0));
                Device device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
                device.setCountry(userDetails.getCountry_Code());
                device.setOs("Android");
                device.setOsVersion(Build.VERSION.RELEASE);
                device.setAppVersion(appVersionName);
                device.setAppVersionCode(String.valueOf(appVersionCode));
                initPlaceOrderRequest.setDevice(device);
                initPlaceOrderRequest.setToken(UserPrefs.getInstance(SettingsActivity.this).getUserTokenFrom(this));
                String loginPartnerId = UserPrefs.getInstance(SettingsActivity.this).getStringWithDefault("login_partner_id","");
                InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask("InitPlaceOrderTask", loginPartnerId);
                initPlaceOrderTask.setListener((InitPlaceOrderTask.InitPlaceOrderListener) this);
                initPlaceOrderTask.execute(initPlaceOrderRequest);

                new EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, "", "");

            } else {
                Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
            }
        } else {
            // Shown when billing is not set up or another purchase is still in progress.
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }
}
