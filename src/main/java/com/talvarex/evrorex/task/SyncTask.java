/*
 * Pulls a user's purchased issues, subscriptions, interests, favourites, bookmarks, followed
 * keywords and gold membership from the server into the local database, choosing the parts from a
 * sync-type code. A caller first calls initSync or startSync to supply the context, API client,
 * database and credentials, then one of the start methods, which executes the task with the array
 * [type, api key, user id]. doSync runs the gold sync directly, then submits the type-specific
 * work to a five-thread pool. Most steps compare a server stamp in the CheckSync with the stamp
 * cached from preferences, fetching when the stamp is missing, "0" or different. The mixed type
 * also sets up Google Play billing to consume the owned purchases it reports.
 */
package com.talvarex.evrorex.task;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.CheckSync;
import com.talvarex.evrorex.models.GetFollowing;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.Mid;
import com.talvarex.evrorex.models.MyFavourite;
import com.talvarex.evrorex.models.PurchasedMagazine;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.workmanager.MagGoldLiteCleanupWorker;
import com.flurry.android.FlurryAgent;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;

import app.evrorex.client.MagazineApiClient;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncTask extends CoroutineAsyncTask implements IabHelper.QueryInventoryFinishedListener {
    /**
     * Sync-type codes carried in params[0] and matched in runSyncType; reload ("3") runs the same
     * steps as all ("1").
     */
    private final String typeAll = "1";
    private final String typePartial = "2";
    private final String typeReload = "3";
    private final String typeMixed = "4";
    private final String typePurchase = "5";
    private final String typeSubscription = "6";
    private final String typeGold = "7";
    /**
     * Created only in setupBilling and released by disposeBilling once the owned purchases are
     * consumed or none are found.
     */
    private IabHelper mHelper;
    /**
     * Replaced by each initSync or startSync call; runSyncType runs on it.
     */
    private ExecutorService mExecutor;
    private MagazineDatabase mDbHelper;
    private Context mContext;
    private MagazineApiClient mRepository;
    private String mDeviceId;
    private String mUserId;
    /**
     * The cache fields hold last-updated stamps read from UserPrefs by loadSyncState before
     * saveSyncValues overwrites those preferences, so they keep the previous stamps for comparison
     * with mSyncState. They are only filled when startSync is used.
     */
    private String mBookmarkCache;
    private String mFavouriteCache;
    private String mClipsCache;
    private String mArticleCache;
    private String mIssueCache;
    private String mSubsCache;
    private String mGoldCache;
    /**
     * Server stamps per table; null after initSync, which sends every guarded step down its first
     * fetch branch.
     */
    private CheckSync mSyncState;
    private String mStoreVersion;
    private String mApikey;
    private String mAccessToken;
    private String mInterestCache;
    private String mLiveFollowCache;
    /**
     * Set only by startPurchaseSync and startSubscriptionSync and never reset in this class, so a
     * true value also applies to later purchase and subscription syncs on the same instance.
     */
    private boolean mForceSyncRequired = false;
    private SyncCompletedListener mListener;

    public SyncTask() {
        super("SyncUserDatas");
        mStoreVersion = AnalyticsConfig.getApiKey();
    }

    private void setupBilling() {

        // Billing is set up only when the store name is "Google" and Play services are available;
        // otherwise mHelper stays null.
        if (AnalyticsConfig.getStoreName().equals("Google") && AppUtils.isGooglePlayServicesAvailable2(mContext)) {
            String base64EncodedPublicKey = Values.getInstance().gKey();
            mHelper = new IabHelper(mContext, base64EncodedPublicKey);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // The inventory is queried only after setup succeeds, and the answer comes
                    // back to onQueryInventoryFinished on this object.
                    if (result.isSuccess()) {

                        mHelper.queryInventoryAsync(SyncTask.this);
                    }
                }
            });
        }
    }

    private void disposeBilling() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        // The field is cleared even when it was already null.
        mHelper = null;
    }

    public Void doSync(String... params) {
        // Creates the client and database lazily when the init methods supplied none, opening the
        // database if it is closed.
        if (mRepository == null) {
            mRepository = new MagazineApiClient(mContext);
        }
        if (mDbHelper == null) {
            mDbHelper = new MagazineDatabase(mContext);
            if (!mDbHelper.getDatabase().isOpen()) {
                mDbHelper.openDatabase();
            }
        }

        // The gold sync runs on the task's background thread for every sync type before the other
        // work is handed off; typeGold runs it again on the executor.
        syncMagGold(params[2]);
        // doSync returns null right after submitting, so onPostExecute and the listener can run
        // while the executor steps are still in progress.
        mExecutor.submit(() -> runSyncType(params));
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return doSync((String[]) objects);
    }

    private void runSyncType(String... params) {
        // params[2] is the user id for every step, and params[1] is passed as syncInterests's
        // second argument. An unknown code does nothing.
        switch (params[0]) {
            case typeAll:
                syncPurchases(params[2]);
                syncSubscriptions(params[2]);
                syncInterests(params[2], params[1]);
                syncFavourites(params[2]);
                syncAds(params[2]);
                syncFollowing(params[2]);
                markLiveFollowStale(params[2]);
                break;
            case typePartial:
                syncPurchases(params[2]);
                syncSubscriptions(params[2]);
                break;
            case typeReload:
                syncPurchases(params[2]);
                syncSubscriptions(params[2]);
                syncInterests(params[2], params[1]);
                syncFavourites(params[2]);
                syncAds(params[2]);
                syncFollowing(params[2]);
                markLiveFollowStale(params[2]);
                break;
            case typeMixed:
                syncFavourites(params[2]);
                syncAds(params[2]);
                syncFollowing(params[2]);
                markLiveFollowStale(params[2]);
                // setupBilling returns before billing setup completes; consumption happens later
                // in the billing callbacks, apart from syncPurchases.
                setupBilling();
                syncPurchases(params[2]);
                break;
            case typePurchase:
                syncPurchases(params[2]);
                break;

            case typeSubscription:
                syncSubscriptions(params[2]);
                break;
            case typeGold:
                syncMagGold(params[2]);
                break;
        }
    }

    private void syncFollowing(String userId) {
        try {
            ArrayList<GetFollowing> following = new ArrayList<>();
            // Fetches when there is no sync state, no live-follow stamp, or a stamp of "0";
            // otherwise only when the cached stamp differs. If neither holds, the list stays empty
            // and the stored rows are kept.
            if (null == mSyncState || (null != mSyncState && null == mSyncState.getTbl_live_follow()) || (null != mSyncState.getTbl_live_follow() && mSyncState.getTbl_live_follow().equalsIgnoreCase("0"))) {
                following = mRepository.getFollowing(userId, mAccessToken, mDeviceId);
            } else if (!mLiveFollowCache.equalsIgnoreCase(mSyncState.getTbl_live_follow())) {
                following = mRepository.getFollowing(userId, mAccessToken, mDeviceId);
            }
            // A non-empty result replaces the table: it is cleared first, then each keyword is
            // saved with its date and uid and an empty last field.
            if (following != null && following.size() > 0) {
                mDbHelper.clearFollowing();
                for (GetFollowing follow : following) {
                    mDbHelper.saveNewsFollowing(follow.getKeyword(), follow.getAdate(), follow.getUid(), "");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);

        }
    }

    private void loadSyncState(Context context) {
        // ANDROID_ID becomes the device id sent with every request.
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mFavouriteCache = UserPrefs.getInstance(context).getFavLastUpdated();
        mBookmarkCache = UserPrefs.getInstance(context).getBookmarkLastUpdated();
        mClipsCache = UserPrefs.getInstance(context).getClipsLastUpdated();
        mArticleCache = UserPrefs.getInstance(context).getArticleLastUpdated();
        mIssueCache = UserPrefs.getInstance(context).getSingleIssueLud();
        mSubsCache = UserPrefs.getInstance(context).getMagSubscriptionLud();
        mGoldCache = UserPrefs.getInstance(context).getGoldLastUpdated();
        mInterestCache = UserPrefs.getInstance(context).getMyInterestLud();
        mLiveFollowCache = UserPrefs.getInstance(context).getFollowingLastUpdated();
        // Saving comes after all caches are read; reversing the order would make the caches equal
        // the new stamps and suppress the changed-stamp fetches.
        saveSyncValues(mSyncState);
    }

    private void markLiveFollowStale(String userId) {
        try {
        // Sets the article-refresh flag when the state or its live-follow stamp is missing, or the
        // article stamp is "0"; otherwise it does so when the cached live-follow stamp differs.
        // Nothing is fetched here.
        if (null == mSyncState || (null != mSyncState && null == mSyncState.getTbl_live_follow()) || (null != mSyncState.getTbl_article() && mSyncState.getTbl_article().equalsIgnoreCase("0"))) {
            UserPrefs.getInstance(mContext).setArticleRefresh(true);
            return;
        } else if (!mLiveFollowCache.equalsIgnoreCase(mSyncState.getTbl_live_follow())) {
            UserPrefs.getInstance(mContext).setArticleRefresh(true);
            return;
        }
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    private void syncAds(String userId) {
        try {
            ArrayList adsArrayList = new ArrayList<>();
            // Uses the same stamp rule as the other steps, keyed on getAd and the bookmark cache,
            // and fetches through getUserBookmarks.
            if (null == mSyncState || (null != mSyncState && null == mSyncState.getAd()) || (null != mSyncState.getAd() && mSyncState.getAd().equalsIgnoreCase("0"))) {
                adsArrayList = mRepository.getUserBookmarks(userId, mAccessToken, mDeviceId);
            } else if (!mBookmarkCache.equalsIgnoreCase(mSyncState.getAd())) {
                adsArrayList = mRepository.getUserBookmarks(userId, mAccessToken, mDeviceId);
            }
            // A non-empty result clears bookmark subscriptions and bookmarks before the new list
            // is inserted.
            if (adsArrayList != null && adsArrayList.size() > 0) {
                mDbHelper.clearBookmarkSubscriptions();
                mDbHelper.clearBookmarks();
                mDbHelper.insertBookmarks(adsArrayList);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);

        }
    }

    private void syncMagGold(String userId) {
        try {
            // The lite table is cleared before the fetch and regardless of its outcome, so an
            // empty or failed fetch leaves it empty.
            mDbHelper.clearMagGoldLite();
            ArrayList<GetMagGold> form = mRepository.getMagGold2(userId, "0", mAccessToken, mDeviceId);
            if (form != null && form.size() > 0) {
                for (GetMagGold magGold : form) {
                    // Only entries of type "2" or "4" with a non-empty mid list carry magazine
                    // ids; for example mid "10,11" becomes ["10","11"]. Other entries are inserted
                    // with null ids and their sd.
                    if (magGold.getMid() != null && !magGold.getMid().equalsIgnoreCase("") && magGold.getType() != null && (magGold.getType().equals("2") || magGold.getType().equals("4"))) {
                        String[] mids = magGold.getMid().split(",");
                        mDbHelper.insertGoldLiteMags(mids, magGold.getSd());
                    } else {
                        mDbHelper.insertGoldLiteMags(null, magGold.getSd());
                    }
                }
                if (!UserPrefs.getInstance(mContext).getBoolean("gold_offer_user", false)) {
                    UserPrefs.getInstance(mContext).setBoolean("gold_offer_user", false);
                }
                // The full gold table is replaced with the whole fetched list for this user.
                mDbHelper.clearMagGold();
                mDbHelper.saveMagGold(userId,form);

                MagGoldLiteCleanupWorker.enqueueCleanup(mContext, userId);
                // Saves the first entry's type as goldType; the non-empty check above guarantees
                // get(0) exists.
                String type = form.get(0).getType();
                UserPrefs.getInstance(mContext).putStringValue("goldType", type);
                ContentValues values = new ContentValues();
                // Seconds since the epoch as a string; for example 12345 ms becomes "12".
                values.put("mag_gold_lst_ad_dt", "" + (System.currentTimeMillis() / 1000L));
                mDbHelper.saveUserDetails(values);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);
        }
    }

    private void syncInterests(String userId, String pushNoti) {
        ArrayList<PurchasedMagazine> myInterest = new ArrayList<>();
        try {
            if (null == mSyncState || (null != mSyncState && null == mSyncState.getMy_interest()) || (null != mSyncState.getMy_interest() && mSyncState.getMy_interest().equalsIgnoreCase("0"))) {
                myInterest = mRepository.getInterests(userId + "", mAccessToken, mDeviceId);
            } else if (!mInterestCache.equalsIgnoreCase(mSyncState.getMy_interest())) {
                myInterest = mRepository.getInterests(userId + "", mAccessToken, mDeviceId);
            }

            String mag_cid = "";
            // With fewer than four interests, a pending comma-separated id list in mag_orderid is
            // uploaded with the current seconds as its stamp, and the interests are read again. A
            // null list skips this.
            if (myInterest != null && myInterest.size() < 4) {
                String oId = UserPrefs.getInstance(mContext).getStringPref("mag_orderid");
                if (oId.length() > 0) {
                    String[] arrSelectedCat = oId.split(",");
                    String lud = String.valueOf(System.currentTimeMillis() / 1000);
                    mRepository.addInterest(userId + "", oId, lud, mAccessToken, mDeviceId);

                    myInterest = mRepository.getInterests(userId + "", mAccessToken, mDeviceId);
                }
            }
            // The pending list is removed whether or not it was uploaded; it is rebuilt below from
            // the server's interests.
            UserPrefs.getInstance(mContext).removePref("mag_orderid");
            if (myInterest != null && myInterest.size() > 0) {
                for (int i = 0; i < myInterest.size(); i++) {
                    // Each item's cids are appended after a comma; for example "3,5" and "7" give
                    // ",3,5,7", which the substring below trims to "3,5,7".
                    mag_cid += "," + myInterest.get(i).getCids();

                }
            }
            String trimmedCatIds = "";
            if (mag_cid.length() > 0) {
                trimmedCatIds = mag_cid.substring(1, mag_cid.length());
                if (trimmedCatIds.length() > 3) {
                    UserPrefs.getInstance(mContext).putStringValue("mag_orderid", trimmedCatIds);
                    UserPrefs.getInstance(mContext).putStringValue("mag_temp_selected", UserPrefs.getInstance(mContext).getStringPref("mag_orderid"));
                } else {
                    UserPrefs.getInstance(mContext).putStringValue("mag_orderid", trimmedCatIds);
                }
                UserPrefs.getInstance(mContext).putStringValue("mag_temp_selected", UserPrefs.getInstance(mContext).getStringPref("mag_orderid"));
            }
            // Each stored id is mapped to its category name and the names are joined with commas,
            // then sent to Flurry inside a session opened and closed around the single log call.
            String cat = UserPrefs.getInstance(mContext).getStringPref("mag_orderid");
            String[] categoryIds = cat.split(",");
            String interest = "";
            for (int i = 0; i < categoryIds.length; i++) {
                if (i != 0) {
                    interest = interest + "," + mDbHelper.getCategoryName(categoryIds[i]);
                } else {
                    interest = mDbHelper.getCategoryName(categoryIds[i]);
                }
            }
            FlurryAgent.onStartSession(mContext);

            FlurryTracker flurryTracker = new FlurryTracker(mContext);
            flurryTracker.logMyInterests(pushNoti, interest);
            FlurryAgent.onEndSession(mContext);
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);
        }
    }

    private void syncFavourites(String userId) {
        try {
            ArrayList<String> favouriteList = new ArrayList<>();
            ArrayList<MyFavourite.Msg> myFavouritesList = new ArrayList<>();
            if (null == mSyncState || (null != mSyncState && null == mSyncState.getMy_favourite()) || (null != mSyncState.getMy_favourite() && mSyncState.getMy_favourite().equalsIgnoreCase("0"))) {
                // The cast throws ClassCastException if the client returns another List type; the
                // catch below logs it.
                myFavouritesList = (ArrayList<MyFavourite.Msg>) mRepository.getFavourites(userId, mAccessToken, mDeviceId);
            } else if (!mFavouriteCache.equalsIgnoreCase(mSyncState.getMy_favourite())) {
                myFavouritesList = (ArrayList<MyFavourite.Msg>) mRepository.getFavourites(userId, mAccessToken, mDeviceId);
            }
            if (myFavouritesList != null && myFavouritesList.size() > 0) {
                for (int i = 0; i < myFavouritesList.size(); i++) {
                    Mid mid = myFavouritesList.get(i).getMid();
                    if (mid != null && mid.getValues() != null && mid.getValues().size() > 0) {
                        // The values of every favourite's Mid are flattened into one list.
                        favouriteList.addAll(mid.getValues());
                    }
                }
            }
            if (favouriteList.size() > 0) {
                // The list is saved with the lud of the first message, though its values come from
                // all messages.
                mDbHelper.saveFavorites(favouriteList, myFavouritesList.get(0).getLud());

                ContentValues values = new ContentValues();
                // Stored as a Long, while the other last-added columns here are written as
                // strings.
                values.put("fav_lst_ad_dt", (System.currentTimeMillis() / 1000L));
                mDbHelper.saveUserDetails(values);

            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);
        }
    }

    private void syncPurchases(String userId) {
        try {
            ArrayList<PurchasedMagazine> magazines = new ArrayList<>();
            // Forcing skips the stamp comparison and requests the full list with "0".
            if (mForceSyncRequired) {
                magazines = mRepository.getUserIssues2(userId, "0", mAccessToken, mDeviceId, "0");
            } else {
                if (null == mSyncState || (null != mSyncState && null == mSyncState.getUser_issue()) || (null != mSyncState.getUser_issue() && mSyncState.getUser_issue().equalsIgnoreCase("0"))) {
                    magazines = mRepository.getUserIssues2(userId, "0", mAccessToken, mDeviceId, "0");
                } else if (!mIssueCache.equalsIgnoreCase(mSyncState.getUser_issue())) {
                    // When only the stamp changed, the cached stamp is passed as the last argument
                    // instead of "0"; the subscription sync always passes "0".
                    magazines = mRepository.getUserIssues2(userId, "0", mAccessToken, mDeviceId, mIssueCache);
                }
            }
            if (magazines != null && magazines.size() > 0) {
                // Nothing is saved when the fetch was skipped or returned nothing, so existing
                // rows remain.
                mDbHelper.savePurchases(magazines);
                ContentValues values = new ContentValues();
                values.put("pur_lst_ad_dt", (System.currentTimeMillis() / 1000L) + "");
                mDbHelper.saveUserDetails(values);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);
        }
    }

    private void syncSubscriptions(String userId) {
        try {
            ArrayList<PurchasedMagazine> subscriptions = new ArrayList<>();
            if (mForceSyncRequired) {
                subscriptions = mRepository.getUserSubscribedMagazines2(userId, "0", mAccessToken, mDeviceId, "0");
            } else {
                if (null == mSyncState || (null != mSyncState && null == mSyncState.getMag_subs()) || (null != mSyncState.getMag_subs() && mSyncState.getMag_subs().equalsIgnoreCase("0"))) {
                    subscriptions = mRepository.getUserSubscribedMagazines2(userId, "0", mAccessToken, mDeviceId, "0");
                } else if (!mSubsCache.equalsIgnoreCase(mSyncState.getMag_subs())) {
                    subscriptions = mRepository.getUserSubscribedMagazines2(userId, "0", mAccessToken, mDeviceId, "0");
                }
            }
            if (subscriptions != null && subscriptions.size() > 0) {
                mDbHelper.saveSubscriptions(subscriptions);
                ContentValues values = new ContentValues();
                values.put("sub_lst_ad_dt", "" + (System.currentTimeMillis() / 1000L));
                mDbHelper.saveUserDetails(values);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);
        }
    }

    private void saveSyncValues(CheckSync syncValues) {
        // Each server stamp is copied into its preference only when it is non-null, non-empty and
        // not "0", so "0" never overwrites a stored stamp.
        if (syncValues != null && syncValues.getMy_favourite() != null && !syncValues.getMy_favourite().equalsIgnoreCase("") && !syncValues.getMy_favourite().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setFavLastUpdated(syncValues.getMy_favourite());
        }
        if (syncValues != null && syncValues.getAd() != null && !syncValues.getAd().equalsIgnoreCase("") && !syncValues.getAd().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setBookmarkLastUpdated(syncValues.getAd());
        }
        if (syncValues != null && syncValues.getMy_clips() != null && !syncValues.getMy_clips().equalsIgnoreCase("") && !syncValues.getMy_clips().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setClipsLastUpdated(syncValues.getMy_clips());
        }
        if (syncValues != null && syncValues.getTbl_article() != null && !syncValues.getTbl_article().equalsIgnoreCase("") && !syncValues.getTbl_article().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setArticleLastUpdated(syncValues.getTbl_article());
        }
        if (syncValues != null && syncValues.getUser_issue() != null && !syncValues.getUser_issue().equalsIgnoreCase("") && !syncValues.getUser_issue().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setSingleIssueLud(syncValues.getUser_issue());
        }
        if (syncValues != null && syncValues.getMag_subs() != null && !syncValues.getMag_subs().equalsIgnoreCase("") && !syncValues.getMag_subs().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setMagSubscriptionLud(syncValues.getMag_subs());
        }
        if (syncValues != null && syncValues.getMag_gold() != null && !syncValues.getMag_gold().equalsIgnoreCase("") && !syncValues.getMag_gold().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setGoldLastUpdated(syncValues.getMag_gold());
        }
        if (syncValues != null && syncValues.getMy_interest() != null && !syncValues.getMy_interest().equalsIgnoreCase("") && !syncValues.getMy_interest().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setMyInterestLud(syncValues.getMy_interest());
        }
        if (syncValues != null && syncValues.getTbl_live_follow() != null && !syncValues.getTbl_live_follow().equalsIgnoreCase("") && !syncValues.getTbl_live_follow().equalsIgnoreCase("0")) {
            UserPrefs.getInstance(mContext).setFollowingLastUpdated(syncValues.getTbl_live_follow());
        }
    }

    public void startFullSync(String authToken) {
        // Every start method does nothing until initSync or startSync has set the context. The
        // array order [type, api key, user id] is what doSync and runSyncType index into.
        if (mContext != null) {
            mAccessToken = authToken;
            execute(new String[]{typeAll, mApikey, mUserId});
        }
    }

    public void startPartialSync(String authToken) {
        if (mContext != null) {
            mAccessToken = authToken;
            execute(new String[]{typePartial, mApikey, mUserId});
        }
    }

    /**
     * Reload and gold syncs reuse the token already stored.
     */
    public void startReloadSync() {
        if (mContext != null) {
            execute(new String[]{typeReload, mApikey, mUserId});
        }
    }

    public void startGoldSync() {
        if (mContext != null) {
            execute(new String[]{typeGold, mApikey, mUserId});
        }
    }

    public void startPurchaseSync(boolean canForcesync) {
        if (mContext != null) {
            mForceSyncRequired = canForcesync;
            execute(new String[]{typePurchase, mApikey, mUserId});

        }
    }

    public void startSubscriptionSync(boolean canForcesync) {
        if (mContext != null) {
            mForceSyncRequired = canForcesync;
            execute(new String[]{typeSubscription, mApikey, mUserId});

        }
    }

    /**
     * The listener is passed explicitly, mSyncState is cleared and the caches are not loaded, so
     * every guarded step takes its first fetch branch.
     */
    public void initSync(Context activity, SyncCompletedListener listener, MagazineApiClient mApiClient, MagazineDatabase magazineDatabase, String apikey, String userId, String token) {
        mContext = activity;
        mRepository = mApiClient;
        mDbHelper = magazineDatabase;
        mApikey = apikey;
        mUserId = userId;
        mListener = listener;
        mAccessToken = token;
        // A new five-thread pool is created on each call.
        mExecutor = Executors.newFixedThreadPool(5);
        mSyncState = null;
    }

    public void startSync(Context activity, MagazineApiClient mApiClient, MagazineDatabase magazineDatabase, String apikey, String userId, String token, CheckSync checkSync) {
        mContext = activity;
        mRepository = mApiClient;
        mDbHelper = magazineDatabase;
        mApikey = apikey;
        mUserId = userId;
        // The activity must implement SyncCompletedListener; otherwise this cast throws
        // ClassCastException.
        mListener = (SyncCompletedListener) activity;
        mAccessToken = token;
        mSyncState = checkSync;
        mExecutor = Executors.newFixedThreadPool(5);
        // Runs after mContext and mSyncState are assigned, because it reads preferences through
        // the context and saves stamps from the state.
        loadSyncState(activity);
    }

    @Override
    public void onPostExecute(Object o) {
        // Routes the untyped callback to the Void overload below.
        onPostExecute((Void) o);
    }

    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            mListener.onSyncCompleted();
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // On a failed query it returns without consuming anything, and mHelper is kept.
        if (result.isFailure()) {
            return;
        } else {
            List<Purchase> ownedItems = inv.getAllPurchases();
            if (ownedItems != null && ownedItems.size() > 0) {
                {
                    try {
                        // All owned purchases are consumed in one call, and the helper is disposed
                        // once that finishes.
                        mHelper.consumeAsync(ownedItems, new IabHelper.OnConsumeMultiFinishedListener() {
                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                disposeBilling();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // With nothing to consume, the helper is disposed at once.
                disposeBilling();
            }

        }
    }

    /**
     * Notified from onPostExecute when a listener is set.
     */
    public interface SyncCompletedListener {
        void onSyncCompleted();
    }
}
