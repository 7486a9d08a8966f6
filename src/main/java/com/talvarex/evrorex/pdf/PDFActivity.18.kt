package com.talvarex.evrorex.pdf

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.bookmark.AddBookMarkTask
import app.bookmark.AddOfflineBookMarkTask
import app.bookmark.DeleteBookMarkTask
import app.bookmark.DeleteOfflineBookMarkTask
import clip.PostClipDialog
import app.crypto.StringUtils
import app.database.MagazineDatabase
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.PurchaseDialogFragment
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientHolder
import com.talvarex.evrorex.api.ApiServices
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.fragment.IssueDialogFragment
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.models.Bookmarks
import com.talvarex.evrorex.models.DeleteBookmark
import com.talvarex.evrorex.models.IsIssuePurchased
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.task.IssuesLoaderTask
import com.talvarex.evrorex.task.MagazineMetaDataTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorLogger
import com.talvarex.evrorex.utils.ProductIds
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Random
import org.json.JSONObject
import reader.articles.EZReaderPlusDialogListener

class PDFActivity : AppCompatActivity(), MagazineMetaDataTask.MagazineDataListener,
    ReaderSettingsSheet.ReaderSettingsListener, FavoriteToggleTask.ToggleListener,
    IssueDialogFragment.OnConfirmListener, PurchaseDialogFragment.PurchaseCallback,
    EZReaderPlusDialogListener, AddBookMarkTask.AddBookMarkListener,
    DeleteBookMarkTask.BookMarkDeleteListener, AddOfflineBookMarkTask.OfflineBookMarkAddListener,
    DeleteOfflineBookMarkTask.OfflineBookMarkDeleteListener, IssuesLoaderTask.IssuesListener {
    /**
     * Along with initialPage, pageHeight and maxPages, this is compared against activity request
     * or result codes in onActivityResult.
     */
    private var clipRequestCode = 0
    private var initialPage = 0
    private var maxPages = 0
    private var pageHeight = 0

    private lateinit var appContext: Context

    // Collections
    private var pageList: ArrayList<Any?>? = null
    private var bookmarkList2: ArrayList<Bookmarks>? = null
    private val bookmarkEntries = ArrayList<Bookmarks>()

    // UI
    private var readerView: ReaderView? = null
    private var progressDialog2: ProgressDialog? = null
    private var progressDialog: LoadingDialog? = null
    private var actionButton: Button? = null
    private var bottomLayout2: LinearLayout? = null
    private var bottomBar2: LinearLayout? = null

    // Adapters
    private var pageAdapter: PdfPageAdapter? = null

    // Database & ids
    private var database: MagazineDatabase? = null
    private var magazineId2: String? = null
    private var issueId2: String? = null
    private var magazineName: String? = null
    private var magazineName2: String? = null
    private var issueId: String? = null
    private var formatType: String? = null
    private var fileName2: String? = null
    private var contentKey: String? = null
    private var issueTitle: String? = null

    // Purchase
    private var purchaseData: String? = null
    private var productId: String? = null
    private var magazineLanguage: String? = null

    private var primaryCategory: String? = null
    private var secondaryCategory: String? = null
    private var goldFlag: String? = null
    private var magazineOrigin: String? = null
    private var ageRating: String? = null

    // Bookmarks
    private var bookmarkPageNo: String? = null
    private var isBookmarked2 = false
    private var isBookmarked4 = false

    // Misc
    private var cropMode: String? = null
    private var clipPageNo = 0
    private var userDetails: UserDetails? = null
    private var isActive: Boolean = false

    fun checkIssuePurchased(
        item_id: String?,
        user_id: String?,
        issue_id: String?,
        is_publisher: String?,
        udid: String?,
        device_name: String?,
        dev: String?,
        downloadType: String?,
        magazineId: String?,
        library_id: String?
    ) {
        // The execute arguments arrive in params in call order: item_id, user_id, magazineId,
        // issue_id, library_id, is_publisher, udid, device_name, dev, downloadType, reg_id. This
        // is not the order of this method's parameters.
        object : CoroutineAsyncTask<String, String, IsIssuePurchased?>("soapParseDownloadStarted") {
            override fun doInBackground(vararg params: String): IsIssuePurchased? {
                val service: ApiServices = ApiClientHolder.servicesHost()
                return try {
                    val verCode = this@PDFActivity.getActivityContext().packageManager
                        .getPackageInfo(this@PDFActivity.packageName, 0).versionCode.toString()
                    // An empty default language is sent as "en".
                    val localeLang = Locale.getDefault().language.let { if (it.isNullOrEmpty()) "en" else it }
                    this@PDFActivity.getActivityContext().getSharedPreferences("referral", MODE_PRIVATE)
                        .getString("referrer", "")
                    val token = UserPrefs.getInstance(this@PDFActivity).getUserTokenFrom(this@PDFActivity)
                    service.getIsUserPurchasedPost(
                        token,
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        params[5],
                        params[6],
                        params[7],
                        params[8],
                        params[9],
                        params[10],
                        verCode,
                        "500",
                        localeLang,
                        this@PDFActivity.getSharedPreferences("referral", MODE_PRIVATE).getString("referrer", "") ?: ""
                    ).execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                    // Any failure, including a missing package info, becomes null, which
                    // onPostExecute reports as error_fetching.
                    null
                }
            }

            override fun onPostExecute(issuePurchased: IsIssuePurchased?) {
                super.onPostExecute(issuePurchased)
                // The request can finish after the activity is closing, so no UI work is done
                // then.
                if (isFinishing) return

                if (issuePurchased != null) {
                    this@PDFActivity.setFlipping(false)
                    if (issuePurchased.result == "1") {
                        this@PDFActivity.setDownloadPending(true)
                        if (this@PDFActivity.getEditionName3() == "1") {
                            // If either value is empty, both are replaced from the response.
                            if (this@PDFActivity.getShareText().equals("", ignoreCase = true) ||
                                this@PDFActivity.getShareUrl2().equals("", ignoreCase = true)) {
                                this@PDFActivity.setShareText(
                                    StringUtils.decrypt(issuePurchased.fp, this@PDFActivity.getEditionName2(), this@PDFActivity.getAppValues()!!.seiAKey())
                                )
                                this@PDFActivity.setShareLink(
                                    StringUtils.decrypt(issuePurchased.pw, this@PDFActivity.getEditionName2(), this@PDFActivity.getAppValues()!!.seiBKey())
                                )
                                if (!this@PDFActivity.isBusy()) {
                                    // The raw fp and pw values are stored, not the decrypted ones.
                                    // Storage and reader start are skipped while busy.
                                    this@PDFActivity.getBookmarkDb()!!.saveEditionDetail(
                                        this@PDFActivity.getMagazineId(),
                                        this@PDFActivity.getEditionName2(),
                                        issuePurchased.fp,
                                        issuePurchased.pw
                                    )
                                    this@PDFActivity.initReader(null)
                                    this@PDFActivity.fetchDecryptedUrl(this@PDFActivity.getDocumentTitle(), this@PDFActivity.getEditionName2())
                                }
                            }
                        }
                    } else {
                        // Any result other than "1" is passed, with its msg, to PurchaseCheckTask.
                        PurchaseCheckTask(this@PDFActivity, issuePurchased).execute(issuePurchased.msg)
                    }
                } else {
                    this@PDFActivity.forwardMessage(this@PDFActivity.resources.getString(R.string.error_fetching))
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // The progress layout replaces the current content view before the request starts.
                this@PDFActivity.setContentView(R.layout.activity_pdf_progress)
            }
        }.execute(
            item_id, user_id, magazineId, issue_id, library_id, is_publisher,
            udid, device_name, dev, downloadType,
            UserPrefs.getInstance(this).getStringWithDefault("reg_id", "0")
        )
    }

    override fun onReloadRequested() {
        this.openArticleReader()
    }

    fun checkLastPage(i: Int) {
        // The continue-reading entry is cleared only when i equals the page count, e.g. 40 for a
        // 40-page list.
        if (pageList?.size == i) {
            database?.clearContinueReading(this.issueId2)
        }
    }

    fun getEditionKey(): String? {
        return formatType
    }

    fun openIssueList(mMagazineId: String?) {
        val intIsList = Intent(this, IssueActivityNew::class.java)
        intIsList.putExtra("magazine_id", mMagazineId)
        this.finish()
        startActivityForResult(intIsList, 250)
    }

    override fun onBookMarkDeleted(
        databaseMsg: DeleteBookmark?,
        selectedPage: String?,
        bookmarkId1: String,
        removePos: String?
    ) {
        // Connectivity is read once and decides both the queueing and the local update below.
        val isInternetPresent = AppUtils.hasActiveTransport(this)
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        }
        // The local update runs when the server reports "Success" with entries pending, or
        // whenever there is no connection, whatever the response.
        if ((databaseMsg != null && databaseMsg.status == "Success" && bookmarkEntries.size > 0) || !isInternetPresent) {
            // Offline deletes of a bookmark whose id is not the locally made
            // "0_offline_<issueId2>_<page>" form are recorded in the "Bookmark-<issueId2>" string
            // set as "<id>___<page>", for example "881___7".
            if (!isInternetPresent && bookmarkId1 != "0_offline_" + issueId2 + "_" + selectedPage) {
                try {
                    val userPrefs: UserPrefs =
                        UserPrefs.getInstance(this)
                    val bookmarkIds: MutableSet<String> =
                        userPrefs.getStringSet("Bookmark-" + issueId2, HashSet<String>())
                    bookmarkIds.add(bookmarkId1 + "___" + selectedPage)
                    userPrefs.putStringSet("Bookmark-" + issueId2, bookmarkIds)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logException(e)
                }
            }
            // Expects at least one item in bookmarkEntries. Its first id is removed from both
            // bookmark tables before the whole list is written back with status "2".
            database!!.deleteBookmark(bookmarkEntries[0].id)
            database!!.deleteBookmarkSub(bookmarkEntries[0].id)
            database!!.insertBookmarks(bookmarkEntries, "2")
            val bookmarks: MutableList<Bookmarks> = ArrayList()
            for (i in 0 until bookmarkList2!!.size - 1) {
                val mBookmark = Bookmarks()
                // removePos is parsed as an Int on every pass, so a null or non-numeric value
                // throws NumberFormatException.
                if (i != Integer.valueOf(removePos)) {
                    bookmarks.add(bookmarkList2!![i])
                }
            }
            // A copy replaces the old list before the bookmark views reload.
            bookmarkList2 = ArrayList(bookmarks)
            reloadBookmarks()
            Log.d("@@@#", "OnDeleteBookMarkTask: ")
            val bookmarkpop = HashMap<String, String?>()
            bookmarkpop["Magazine ID"] = magazineId2
            bookmarkpop["Issue ID"] = issueId2
            bookmarkpop["Page Number"] = selectedPage
            bookmarkpop["Action"] = "Removed"
            bookmarkpop["OS"] = "Android"
            AppUtils.trackBookmarked(appContext, bookmarkpop)
            // The indicator is refreshed only after the list has been rebuilt.
            this.updatePageIndicator2()
        }
    }

    fun getActionButton(): Button? {
        return actionButton
    }

    fun getMagazineId(): String? {
        return magazineId2
    }

    fun showUpdateDialog(messageBody: String?) {
        val builder = AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle)
        builder.setTitle("Update your app")
        val mdialog = builder.setMessage(messageBody)
            .setPositiveButton("Update") { dialog: DialogInterface?, which: Int ->
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                    // If no app handles the market URI, the error is logged and the reader stays
                    // open. finish runs only after startActivity succeeds.
                    startActivity(intent)
                    this.finish()
                } catch (notFound: ActivityNotFoundException) {
                    ErrorLogger.logException(notFound)
                }
            }
            .create()
        mdialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 55, result 65 exits only when the data carries edition_name. Result 66 exits
        // unconditionally.
        if (requestCode == 55) {
            if (resultCode == 65) {
                if (data != null) {
                    if (data.hasExtra("edition_name")) {
                        this.exitReader(true)
                    }
                }
            } else if (resultCode == 66) {
                this.exitReader(true)
            }
        } else if (resultCode == 78) {
            this.finish()
        } else if (requestCode == RELOAD_REQUEST_CODE && resultCode == 111) {
            this.exitReader(true)
        } else if (requestCode == 500 && resultCode == 111) {
            this.exitReader(true)
        } else if (requestCode == 120) {
            // Result 101 shows the progress dialog. Result 102 resets the session.
            if (resultCode == 101) {
                progressDialog2!!.show()
            } else if (resultCode == 102) {
                userDetails = AppUtils.clearUserSession(this)
            }
        } else if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA")
                    val dataSignature = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT")
                    try {
                        val jo = JSONObject(purchaseData)
                        // If parsing fails, productId keeps whatever value it held before.
                        productId = jo.getString("productId")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (productId != null && ProductIds.isValidProductId(productId!!)) {
                        this.showProgressMessage(this.getString(R.string.verfying_your_purchase))
                        // An id that is null, "0" or empty is replaced by the user stored in the
                        // database.
                        if (userDetails!!.getUserID() == null || userDetails!!.getUserID() == "0" || userDetails!!.getUserID() == "") userDetails =
                            database!!.userDetails
                        var paymentType = this.resources.getString(R.string.flurry_payment_type_gold)
                        // Gold is the default label. The special monthly SKU is labelled "Gold
                        // TapJoy", the listed yearly SKUs stay Gold, and the two lite SKUs become
                        // Gold Lite.
                        if (productId.equals(ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU, ignoreCase = true)) paymentType = "Gold TapJoy" else if (productId.equals(ProductIds.GOLD_1YEAR_149_99_SKU, ignoreCase = true)
                            || productId.equals(ProductIds.GOLD_1YEAR_OFFER_INR1999_SKU, ignoreCase = true)
                            || productId.equals(ProductIds.GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU, ignoreCase = true)) paymentType =
                            this.resources.getString(R.string.flurry_payment_type_gold) else if (productId.equals(ProductIds.GOLDLITE_1MONTH_SKU, ignoreCase = true) || productId.equals(ProductIds.GOLDLITE_1YEAR_SKU, ignoreCase = true)) paymentType =
                            this.resources.getString(R.string.flurry_payment_type_gold_lite)
                        this.logPurchase(paymentType, purchaseData, this.resources.getString(R.string.flurry_payment_mode_google))
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled purchase is logged and the user session is reset.
                this.logPaymentError(this.resources.getString(R.string.flurry_record_user_cancelled), "")
                userDetails = AppUtils.clearUserSession(this)
            }
        }
        // This block runs separately from the chain above, so a result handled there is tested
        // again here.
        if (data != null) {
            if (resultCode == 111) {
                this.exitReader(true)
            } else if (requestCode == initialPage && resultCode == pageHeight) {
                readerView!!.setDisplayedViewIndex(data.extras!!.getString("pageNo")!!.toInt())
            } else if (requestCode == clipRequestCode) {
                if (resultCode == RESULT_OK) {
                    val dialog_frag = PostClipDialog.newInstance()
                    dialog_frag.setPostResult(
                        data.getStringExtra("message"),
                        data.getBooleanExtra("isPublic", false),
                        false
                    )
                    dialog_frag.show(supportFragmentManager, "Post_clipdialog")
                    try {
                        val PopHashMap2 = HashMap<String, Any?>()
                        PopHashMap2["Magazine ID"] = magazineId2
                        PopHashMap2["Magazine Name"] = magazineName
                        PopHashMap2["Issue ID"] = issueId
                        // A missing isPublic counts as Public here, although the dialog above
                        // reads it with a default of false.
                        if (data.getBooleanExtra("isPublic", true)) {
                            PopHashMap2["Post"] = "Public"
                        } else {
                            PopHashMap2["Post"] = "Private"
                        }
                        if (goldFlag == "1") {
                            PopHashMap2["Is Gold"] = 1
                        } else {
                            PopHashMap2["Is Gold"] = 0
                        }
                        // A null or non-numeric ageRating throws into the catch below. That skips
                        // the tracking event after the dialog has been shown.
                        PopHashMap2["Age Rating"] = ageRating!!.toInt()
                        PopHashMap2["OS"] = "Android"
                        PopHashMap2["Magazine Language"] = magazineLanguage
                        userDetails = database!!.userDetails
                        PopHashMap2["Profile Name"] = userDetails!!.getNickName()
                        // Empty categories are stored back into the fields as "0", so later events
                        // see "0" too.
                        if (primaryCategory == null || primaryCategory == "") primaryCategory =
                            "0"
                        PopHashMap2["Primary Category"] = primaryCategory
                        if (secondaryCategory == null || secondaryCategory == "") secondaryCategory =
                            "0"
                        PopHashMap2["Secondary Category"] = secondaryCategory
                        PopHashMap2["Magazine Origin"] = magazineOrigin
                        PopHashMap2["Clip ID"] = data.getStringExtra("clip_id")
                        PopHashMap2["Clip Page No"] = clipPageNo
                        AppUtils.trackNewClips(this, PopHashMap2)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (data.getStringExtra("message") != null) {
                    val dialog_frag = PostClipDialog.newInstance()
                    dialog_frag.setPostResult(data.getStringExtra("message"), false, true)
                    dialog_frag.show(supportFragmentManager, "Post_clipdialog")
                }
            } else if (resultCode == maxPages) {
                if (!isFinishing) {
                    if (cropMode.equals("crop", ignoreCase = true)) {
                        this.openPostClip()
                    }
                    val clippinghashmap = HashMap<String, String>()
                    clippinghashmap["Action"] = "Done"
                    clippinghashmap["OS"] = "Android"
                    AppUtils.trackClippingPage(appContext, clippinghashmap)
                }
            }
        }
    }

    companion object {
        /**
         * Request code for the reload flow, checked against result 111.
         */
        private val RELOAD_REQUEST_CODE = 2000

        // Five random alphanumeric characters followed by the current time in epoch seconds.
        private fun generate(): String {
            val sb = StringBuilder()
            val possible =
                "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val rnd = Random()
            repeat(5) { sb.append(possible[rnd.nextInt(possible.length)]) }
            // Ten digits of seconds after five letters gives a 15-character string.
            val time = (System.currentTimeMillis() / 1000L).toString()
            return sb.toString() + time
        }
    }
}
