/*
 * Finds a magazine edition by id, decides whether the signed-in user may have it, then records it
 * on the device and passes a DownloadTask to DownloadScheduler. Control runs from downloadIssue to
 * the GetIssueDetailsTask callback, then to fetchAndDownload. From there it goes to startDownload,
 * either directly or after a remote IsIssuePurchasedTask check. The MagazineDatabase opened in the
 * constructor is used by every step and by IssueSaveThread. userDetails is loaded only in
 * downloadIssue, and getPaymentStatus reads its UUID for editions that are not free, so
 * downloadIssue must run before the other public methods. Failures reach the caller only as text
 * through the optional DownloadErrorListener.
 */
package download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.crypto.StringUtils;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.models.Format;
import com.talvarex.evrorex.models.GetMagazineSeiSample;
import com.talvarex.evrorex.models.GetSubscribedIssues;
import com.talvarex.evrorex.models.IsIssuePurchased;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.AccessResolver;
import com.talvarex.evrorex.task.GetIssueDetailsTask;
import com.talvarex.evrorex.task.IsIssuePurchasedTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.workmanager.DownloadScheduler;

import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadManager {

    private Context context;
    /**
     * Optional; every error path checks it for null first, so without a listener errors are
     * silently dropped.
     */
    private DownloadErrorListener listener;

    /**
     * Package-private so that IssueSaveThread can read it; it also keys the subscription and
     * purchased-issue lookups in getPaymentStatus.
     */
    String magazineKey;
    /**
     * Read only by downloadIssue and passed on to fetchAndDownload, so changing it affects the
     * next downloadIssue call, not one already in progress.
     */
    private boolean autoDownload = true;
    /**
     * Null until downloadIssue loads it from the database.
     */
    private UserDetails userDetails;
    /**
     * Replaced by the magazine name of each issue fetched in downloadIssue, then written into the
     * device records.
     */
    private String magazineName;

    /**
     * Package-private because IssueSaveThread writes through it on its own thread.
     */
    MagazineDatabase database;


    public DownloadManager(Context context, String magazineKey, String magazineName) {
        this.context = context;
        this.magazineKey = magazineKey;
        this.magazineName = magazineName;
        database = new MagazineDatabase(context);
        // The database is opened here only if it is not already open, so every later query can
        // assume it is open.
        if (!database.getDatabase().isOpen())
            database.openDatabase();
    }

    //region DATABASE HELPERS
    private boolean isSubscribed(String magKey, Long cDate) {
        // Returns true when cDate lies inside any subscription's start and end, both ends
        // included. Long.compareTo yields -1, 0 or 1 here, so -1 means before the start and 1
        // means after the end. Example: with start 100 and end 200, a cDate of 150 or 200 matches,
        // while 201 moves on to the next entry. If an exception is thrown, it is printed and the
        // result is false, and any remaining entries are not checked.
        ArrayList<GetSubscribedIssues> subscribedList = database.getSubscribedIssues(magKey);
        if (subscribedList != null && subscribedList.size() > 0) {
            try {
                for (int i = 0; i < subscribedList.size(); i++) {
                    Long subStart = subscribedList.get(i).getStartDate();
                    Long subEnd = subscribedList.get(i).getEndDate();
                    int minDate = cDate.compareTo(subStart);
                    int maxDate = cDate.compareTo(subEnd);
                    if (minDate == -1 || maxDate == 1)
                        continue;
                    else
                        return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    //endregion

    private void startDownload(CurrentIssue currentIssue, boolean isSpecialIssue, String editionId) {
        // A null issue does nothing. Only the first format entry is used for the path, page count,
        // format type and flags.
        if (currentIssue != null) {

            String issue_path = currentIssue.getFormats().get(0).getPath();
            String issue_three = String.valueOf(currentIssue.getFormats().get(0).getIssthree());
            String no_of_pages = String.valueOf(currentIssue.getFormats().get(0).getNumberPages());
            String formatType = currentIssue.getFormats().get(0).getFormatType();
            String bucketName1 = "";
            String editionUrl = StringUtils.resolvePath(issue_path, editionId);
            editionUrl = editionUrl.replace("http://", "https://");
            // For SEI content an extra path segment is appended. If no stored data exists for this
            // edition, the method returns before anything is recorded or scheduled.
            if (String.valueOf(currentIssue.getFormats().get(0).getIsSei()).equalsIgnoreCase("1")) {
                if (database.isEditionPresent(editionId)) {
                    ArrayList<GetMagazineSeiSample> seiSamplesPwd = database.getSeiSamples(editionId);
                    if (seiSamplesPwd != null && seiSamplesPwd.size() > 0) {
                        // Uses the fp of the first stored SEI sample for this edition.
                        editionUrl = editionUrl + "/" + seiSamplesPwd.get(0).getFp();
                    } else {
                        return;
                    }
                } else {
                    if (database.hasEdition(currentIssue.getMagazineId(), editionId)) {
                        Values values = Values.getInstance();
                        // Here the segment is computed from the magazine's first SEI sample fp,
                        // the edition id and the value from Values, not stored as is.
                        String pwd = StringUtils.derivePassword(database.getMagazineSeiSamples(currentIssue.getMagazineId(), editionId).get(0).getFp(), editionId, values.seiAKey());
                        editionUrl = editionUrl + "/" + pwd;
                    } else {
                        return;
                    }
                }
            }
            // When issthree is not "1", the URL is rebuilt through the multi-argument URI
            // constructor, which escapes characters not allowed in a URI. For example, a space in
            // the path becomes %20. If that fails, the error is logged and the unescaped URL is
            // kept. When issthree is "1", bucketName1 is filled instead.
            if (!issue_three.equalsIgnoreCase("1")) {
                try {
                    URL oldUrl = new URL(editionUrl);
                    URI uri = new URI(
                            oldUrl.getProtocol(),
                            oldUrl.getUserInfo(),
                            oldUrl.getHost(),
                            oldUrl.getPort(),
                            oldUrl.getPath(),
                            oldUrl.getQuery(),
                            oldUrl.getRef());
                    editionUrl = uri.toURL().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                }
            } else
                bucketName1 = StringUtils.resolvePath("", editionId);

            try {
                // A null format type counts as bulk; only the exact string "2" turns bulk download
                // off.
                boolean bulkDownload = formatType == null || !formatType.equals("2");
                // Comma-joined descriptor, for example "E1,M9,1,2", passed to DownloadTask as its
                // zeroUrlPdf_Position argument.
                String file_sub_root = editionId + "," + currentIssue.getMagazineId() + ",1," + formatType;


                boolean mSpecialIssue = isSpecialIssue;
                // The magazine id appears twice, for example storagePath/M9/M9/E1; fileSubRoot is
                // the same path without the storage prefix.
                String fileRoot = EvrorexApp.storagePath + "/" + currentIssue.getMagazineId() + "/" + currentIssue.getMagazineId() + "/" + editionId;
                String fileSubRoot = currentIssue.getMagazineId() + "/" + currentIssue.getMagazineId() + "/" + editionId;
                // Every task gets notification id 121 and download slot 6.
                DownloadTask downloadTask = new DownloadTask(editionUrl, fileRoot, fileSubRoot, bucketName1,
                        no_of_pages, file_sub_root, editionId, bulkDownload, mSpecialIssue,
                        currentIssue.getEditionName(), magazineName, magazineKey, 121, 6);

                String downloadDate = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
                String id = System.currentTimeMillis() + "";
                // The device record is written before scheduling, with payment status "1" and a
                // millisecond timestamp as its id. Both callers pass currentIssue.getEditionId()
                // as editionId, so both ids agree.
                database.saveOnMyDevice(currentIssue.getMagazineId(), currentIssue.getEditionId(), "1", downloadDate, currentIssue.getEditionName(), magazineName, currentIssue.getFormats().get(0).getFormatType(), id, "", "1", currentIssue.getNew_imgPath(), false);
                DownloadScheduler.INSTANCE.startDownload(context, downloadTask);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects what the remote purchase check needs: the ANDROID_ID, the stored "reg_id" (default
     * "0"), the versionCode (left empty if the package lookup fails) and the user token. The
     * payment status is computed up front even when the local branch skips the remote check.
     */
    public void fetchAndDownload(final CurrentIssue currentIssue, final boolean isSpecialIssue, final String userId, final boolean autoDownload) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String deviceToken = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");
        String app_version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            app_version = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String userToken = UserPrefs.getInstance(context).getUserTokenFrom(context);
        final String paymentStatus = getPaymentStatus(currentIssue);

        // In Java && binds tighter than ||, so this reads as (SEI and edition present) or
        // hasEdition. Either stored case skips the remote check.
        if (String.valueOf(currentIssue.getFormats().get(0).getIsSei()).equalsIgnoreCase("1") && database.isEditionPresent(currentIssue.getEditionId()) || database.hasEdition(currentIssue.getMagazineId(), currentIssue.getEditionId())) {
            startDownload(currentIssue, isSpecialIssue, currentIssue.getEditionId());
        } else {
            // The referrer stored in the "referral" preferences, or an empty string, is sent along
            // with the purchase check.
            new IsIssuePurchasedTask("IsIssuePurchasedTask").checkPurchase(userToken, userId, currentIssue.getMagazineId(), currentIssue.getEditionId(), android_id, "", paymentStatus, deviceToken, app_version, context.getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer", ""), new IsIssuePurchasedTask.IsIssuePurchasedListener() {
                @Override
                public void onPurchaseChecked(IsIssuePurchased isIssuePurchased) {
                    // A result of "1" allows the download; any other result, or a null response,
                    // goes to the listener instead.
                    if (isIssuePurchased != null) {
                        final String status = isIssuePurchased.getResult();
                        if (status.equals("1")) {
                            String editionId = currentIssue.getEditionId();
                            String isSeiContent = String.valueOf(currentIssue.getFormats().get(0).getIsSei());
                            // Saving fp and pw for SEI content means that on a later call the
                            // check above can find the edition locally and skip the remote
                            // request.
                            if (isSeiContent != null && isSeiContent.equals("1")) {
                                database.saveEditionDetail(currentIssue.getMagazineId(), editionId, isIssuePurchased.getFp(), isIssuePurchased.getPw());
                            }
                            // When enabled, a device record carrying the computed payment status
                            // is written here, and startDownload then writes its own record with
                            // status "1".
                            if (autoDownload) {
                                try {
                                    String dateFormat = "dd-MMM-yyyy";
                                    String downloadDate = new SimpleDateFormat(dateFormat).format(new Date());
                                    String id = System.currentTimeMillis() + "";
                                    database.saveOnMyDevice(currentIssue.getMagazineId(), currentIssue.getEditionId(), "1", downloadDate, currentIssue.getEditionName(), magazineName, currentIssue.getFormats().get(0).getFormatType(), id, "", paymentStatus, currentIssue.getNew_imgPath(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            startDownload(currentIssue, isSpecialIssue, currentIssue.getEditionId());
                        } else {
                            // The server message is shown unless it is null, empty or "0"; in
                            // those cases the generic error_fetching string is used.
                            String msg = isIssuePurchased.getMsg();
                            if (listener != null)
                                if (msg != null && !msg.isEmpty() && !msg.equals("0"))
                                    listener.onError(isIssuePurchased.getMsg());
                                else
                                    listener.onError(context.getResources().getString(R.string.error_fetching));
                        }
                    } else {
                        if (listener != null)
                            listener.onError("Kindly subscribe to this " + currentIssue.getMagazineName() + " to read this issue.");
                    }
                }
            });
        }

    }

    /**
     * Maps the edition to a code string, checked in this order. "5" is returned if the price text
     * contains free, Free or FREE. Otherwise an access code of "1" or "2" from AccessResolver is
     * returned unchanged. "3" means a subscription covers the current time in epoch seconds, and
     * "4" means the edition is in the purchased list. Anything else gives "7". Example: a price of
     * "Free issue" returns "5" without touching userDetails. Any other price needs userDetails to
     * be loaded first.
     */
    public String getPaymentStatus(CurrentIssue currentIssue) {
        if (currentIssue.getEditionPrice().contains("free") || currentIssue.getEditionPrice().contains("Free") || currentIssue.getEditionPrice().contains("FREE")) {
            return "5";
        } else {
            String accessCode = new AccessResolver().getAccessCode(context, database, magazineKey, userDetails.getUuID());
            if (accessCode.equalsIgnoreCase("1")) {
                return "1";
            } else if (accessCode.equalsIgnoreCase("2")) {
                return "2";
            } else if (isSubscribed(magazineKey, System.currentTimeMillis() / 1000)) { //Subscription
                return "3";
            } else {
                ArrayList<String> purchasedList = database.getPurchasedIssueIds(magazineKey);
                if (purchasedList.contains(currentIssue.getEditionId()))
                    return "4";
            }
        }
        return "7";
    }

    //region PUBLIC SETTERS
    public void setAutoDownload(boolean autoDownload) {
        // Takes effect on the next downloadIssue call.
        this.autoDownload = autoDownload;
    }

    public void setListener(DownloadErrorListener listener) {
        this.listener = listener;
    }
    //endregion

    public interface DownloadErrorListener {
        /**
         * Receives text meant to be shown to the user, either from the server or from string
         * resources.
         */
        void onError(String message);
    }


    /**
     * Entry point. With no active transport it reports no_internet and stops. It also stops with a
     * login message when the stored user id is null, empty or "0".
     */
    public void downloadIssue(String mEditionId) {
        if (AppUtils.hasActiveTransport(context)) {
            userDetails = database.getUserDetails();
            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                if (listener != null)
                    listener.onError(context.getResources().getString(R.string.kindly_login_to_download));
            } else {
                String userId = userDetails.getUserID();
                GetIssueDetailsTask task = new GetIssueDetailsTask("GetMagCurrentIssueTask");
                // The callback records the magazine name and starts IssueSaveThread, which stores
                // the issue while the purchase check and download go ahead. An issue is treated as
                // special only when its flag is exactly "1".
                task.start(mEditionId, currentIssue -> {
                    if (currentIssue != null) {
                        magazineName = currentIssue.getMagazineName();
                        new IssueSaveThread(DownloadManager.this, currentIssue).start();
                        boolean isSpecialIssue = currentIssue.getIsSpecialIssue() != null && currentIssue.getIsSpecialIssue().equals("1");
                        fetchAndDownload(currentIssue, isSpecialIssue, userId, autoDownload);
                    } else {
                        if (listener != null)
                            listener.onError(context.getResources().getString(R.string.error_fetching));
                    }
                });

            }
        } else {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.no_internet));
            }
        }
    }
}
