/*
 * Runs the settings screen. onCreate opens the magazine database, loads the user and app configs,
 * and renders a Compose tree whose layout depends on screen width: phones get one scrolling column
 * of cards, while screens wider than 600 dp get a side menu and a pane chosen by SettingsMenu.
 * Tapping a card either starts another activity (login, web pages, share sheet) or commits a
 * fragment into content_layout and hides the Compose view. The activity is also the callback for
 * filter, family sharing, storage, sync, billing and subscription events, and it keeps filter
 * choices and purchase state in its fields. dbHelper must be set in onCreate before the other
 * members run, since several of them dereference it with !!.
 */
package com.talvarex.evrorex.settings

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.compose.rememberNavController
import app.billing.BillingLifecycle
import app.billing.SkuDetailsCallback
import app.billing.SkuDetailsFetcher
import com.android.billingclient.api.ProductDetails
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.filter_global.LanguageFilterFragment
import com.talvarex.evrorex.filter_global.ParentalControlFragment
import com.talvarex.evrorex.fragment.AccountFragment
import com.talvarex.evrorex.fragment.FamilySharingFragment
import com.talvarex.evrorex.fragment.GoldPriceVodafoneFragment
import com.talvarex.evrorex.fragment.SettingsLocationFragment
import com.talvarex.evrorex.fragment.StorageFragment
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.AppConfigModel
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.WebPageActivity
import com.talvarex.evrorex.task.FavMagMetaTask
import com.talvarex.evrorex.task.FileMoveTask
import com.talvarex.evrorex.task.SyncTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.GoldSubscription
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.ProductIds
import com.talvarex.evrorex.utils.getCampaignId
import com.google.android.material.snackbar.Snackbar
import com.evrorex.googleinapp.billing.models.Device
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import app.tier.UrlConfig
import app.database.MagazineDatabase
import callback.FilterResultListener
import com.talvarex.evrorex.models.GetLanguages
import fonts.AppTypeface
import payment.InitPlaceOrderTask
import java.text.SimpleDateFormat
import java.util.Date

class SettingsNewActivity : AppCompatActivity(), FilterResultListener, FamilySharingFragment.FamilySharingListener,
    SkuDetailsCallback, GoldSubscription.OnSubscriptionListener, StorageFragment.MoveFilesListener,
    SyncTask.SyncCompletedListener {

    /**
     * Lets code without an instance of this activity read user details; each call builds a new
     * MagazineDatabase helper on the given context.
     */
    companion object {
        /** The signed-in user's details as the database holds them (empty fields without a user). */
        @JvmStatic
        fun getUserDetails(context: Context): UserDetails? = MagazineDatabase(context).getUserDetails()
    }

    /**
     * Holds the whole Compose UI; replaceContentFragment hides it so the committed fragment in
     * content_layout is what the user sees.
     */
    private lateinit var composeView: ComposeView
    /**
     * Assigned only when onSubscribeRequested runs; reading it before that throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    private lateinit var goldPriceVodafone: GoldPriceVodafoneFragment
    /**
     * Guards onManageRequested: a purchase is only attempted while this is non-null, and
     * requestBillingPurchase dereferences it with !!.
     */
    private var billingHelper: BillingLifecycle? = null
    /**
     * Set to true once an upgrade order is sent in onManageRequested; while true, a second manage
     * request shows the error snackbar instead of sending another order.
     */
    private var orderInProgress = false
    /**
     * lateinit, so it is only readable after onManageRequested has assigned the family upgrade SKU
     * to it.
     */
    private lateinit var itemSku: String
    /**
     * Created and opened in onCreate; later members use it with !!, so they must not run before
     * onCreate.
     */
    private var dbHelper: MagazineDatabase? = null
    private var familySharingFragment: FamilySharingFragment? = null
    private var settingsFragment: AccountFragment? = null
    /**
     * Current user as last read from the database; refreshed in onCreate, onActivityResult and
     * refreshUserDetails, and read by AccountPage, AccountScreen and the order and help URL
     * builders.
     */
    private var userDetails: UserDetails? = null
    /**
     * Fallback currency for the order request when the "sku_currency" preference is missing.
     */
    private var currency: String? = null
    /**
     * Sent as a string in the order's Device record, so it appears as "0" unless set.
     */
    private var appVersionCode = 0
    /**
     * Parent for snackbars; while it is null, showSnackbarMessage shows nothing.
     */
    private var snackbarParent: CoordinatorLayout? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Age filter code set by onAgeRatingSelected; the default 8 is the same code given to any
     * rating other than 3, 7 or 13.
     */
    private var ageRatingFilter: Int = 8
    /**
     * Filter languages last chosen through onLanguagesSelected; its contents are replaced in
     * place, not the list object.
     */
    private var languageList: ArrayList<GetLanguages> = ArrayList()
    /**
     * Gold filter value. clearMagazineFilters does not store it: it writes "1" (all magazines) to
     * both magazine filter keys.
     */
    private var isGold: String = "1"
    /**
     * Mirrors itemSku during onManageRequested; an empty value there shows a toast instead of
     * placing an order.
     */
    private var skuValue: String? = ""
    /**
     * Empty here, so the App Version card and the order's device appVersion both show an empty
     * string.
     */
    private val appVersion: String = ""
    /**
     * Id passed to showDialog when family sharing details change.
     */
    private val dialog_Id = 999
    /**
     * App configuration rows from the database; shareApp reads the first row for the trial length
     * and title count.
     */
    private var appConfigs: ArrayList<AppConfigModel> = ArrayList()
    private val requestCodePurchase = 10001
    private val requestCodeLogin = 310
    private val requestCodeRegister = 311
    private val requestCodePayment = 20001
    private val defaultPosition = -1
    private var listShowType: ArrayList<Any> = ArrayList()

    /**
     * Creates the database helper before any read, since getUserDetails and getAppConfigs need an
     * open database; the Compose content is set last, after userDetails is filled for AccountPage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_new_layout)
        dbHelper = MagazineDatabase(this)
        // Opens the database only if the helper's database is not already open, so a repeated
        // onCreate does not reopen it.
        if (!dbHelper!!.getDatabase().isOpen) {
            dbHelper!!.openDatabase()
        }
        userDetails = dbHelper!!.getUserDetails()
        appConfigs.clear()
        appConfigs = dbHelper!!.getAppConfigs()
        composeView = findViewById<ComposeView>(R.id.compose_view)
        composeView.setContent {
            MainScreen(onClickMenu = {})
        }
    }

    /**
     * Reacts only to result code 111, whatever request code started the activity, so both the
     * login launch and the subscription payment launch can trigger it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including cancel, leaves the screen and preferences untouched.
        if (resultCode != 111) {
            return
        }
        // Reload the user before rebuilding the content so AccountPage sees the newly signed-in
        // user and shows the account card instead of the sign-in prompt.
        userDetails = dbHelper!!.getUserDetails()
        composeView.setContent {
            MainScreen(onClickMenu = {})
        }
        // Records the login in preferences under "login" with value 1, after the UI has been
        // rebuilt.
        UserPrefs.getInstance(applicationContext).putInt("login", 1)
    }

    /**
     * Clears first and then adds, so after each call the list holds exactly the latest selection
     * and nothing from earlier ones.
     */
    override fun onLanguagesSelected(langList: ArrayList<GetLanguages>) {
        languageList.clear()
        languageList.addAll(langList)
    }

    /**
     * Shows a horizontal progress dialog running from 0 to 100 that back presses and outside
     * touches cannot dismiss, then builds a FileMoveTask for the two storage locations.
     */
    override fun moveFiles(fromLocation: String?, toLocation: String?) {
        progressDialog = ProgressDialog(this, R.style.Theme_PurchaseMessage2)
        progressDialog!!.isIndeterminate = false
        progressDialog?.setCancelable(false)
        // A single space as message keeps the message area present in the dialog layout from the
        // start.
        progressDialog?.setMessage(" ")
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.max = 100
        progressDialog?.progress = 0
        progressDialog?.show()

        val moveTask = FileMoveTask(this@SettingsNewActivity, fromLocation, toLocation)
    }

    /**
     * Maps the selected rating text to a filter code: "3" gives 1, "7" gives 2, "13" gives 3, and
     * any other value (for example "18") gives 8.
     */
    override fun onAgeRatingSelected(ageRating: String) {
        ageRatingFilter = when (AppUtils.parseIntSafe(ageRating)) {
            3 -> 1
            7 -> 2
            13 -> 3
            else -> 8
        }
        Log.v("FilterActivity", "Age Rating : $ageRatingFilter")
    }

    /**
     * Stores the gold choice in the field; the parameter shadows the field, hence this.isGold.
     */
    override fun onGoldSelected(isGold: String) {
        this.isGold = isGold
        Log.v("FilterActivity", "Gold : ${this.isGold}")
    }

    /**
     * Asks the billing client for details of one product id; the result comes back through
     * onSkuDetailsLoaded because this activity is passed as the SkuDetailsCallback. billingHelper
     * must be non-null here.
     */
    private fun requestBillingPurchase(editionPriceIdentifier: String) {
        val skuIds: MutableList<String> = ArrayList()
        skuIds.add(editionPriceIdentifier)
        val skuDetailsFetcher = SkuDetailsFetcher()
        skuDetailsFetcher.querySingleSkuDetails(billingHelper!!.client, editionPriceIdentifier, this)
    }

    // Lets the open purchase screens refresh their state on the UI thread
    private fun refreshTopPanel() {
        // Only fragments that are currently added are refreshed, so a stored reference to a
        // fragment that has since been replaced or never attached is skipped.
        runOnUiThread {
            val familyFragment = familySharingFragment
            if (familyFragment != null && familyFragment.isAdded) {
                familyFragment.loadUserDetails()
            }
            val accountFragment = settingsFragment
            if (accountFragment != null && accountFragment.isAdded) {
                accountFragment.updateUserView()
            }
        }
    }

    /**
     * Sends a payment tracking event whose single attribute "Page" carries the given purchase
     * type.
     */
    private fun logPurchaseType(purchaseType: String) {
        AppUtils.trackPayment(this, hashMapOf("Page" to purchaseType))
    }

    /**
     * Closes the billing connection before leaving for the payment screen, then starts it with
     * request code 55; its result comes back through onActivityResult.
     */
    private fun openSubscriptionPayment() {
        logPurchaseType("Settings Page")
        billingHelper?.closeConnection()
        val intent = Intent(this, SubscriptionPaymentIndiaActivityNew::class.java)
        intent.putExtra("isFromIssueActivity", "no")
        startActivityForResult(intent, 55)
    }

    /**
     * Sign-in from the family sharing flow is handled by opening the subscription payment screen,
     * not the login screen.
     */
    override fun onSignInRequested() {
        openSubscriptionPayment()
    }

    /**
     * commitNow applies the replacement synchronously, so the fragment is in content_layout before
     * the Compose view is hidden; each call replaces the fragment shown before.
     */
    private fun replaceContentFragment(fragment: Fragment) {
        val fragTran: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragTran.replace(R.id.content_layout, fragment)
        fragTran.commitNow()
        composeView.visibility = View.GONE
    }

    /**
     * Returns the text and accent color for the account card's validity line, read from the stored
     * gold expiry for this user's uuID (an empty id when the user or uuID is null).
     */
    fun buildValidityText(userDetails: UserDetails?): Pair<CharSequence, Color> {
        val expiryTimeMillis = dbHelper?.getGoldExpiry(userDetails?.uuID ?: "", "1")
        // An expiry of 0 means no subscription record, which falls through to an empty text in
        // DarkGray.
        if (expiryTimeMillis != 0L) {
            val now = System.currentTimeMillis()
            val date = if (expiryTimeMillis != null) Date(expiryTimeMillis) else null
            // Formats as short month name, two-digit day and four-digit year, in the default
            // locale.
            val dateText = date?.let { SimpleDateFormat("MMM dd, yyyy").format(it) } ?: ""

            // Expired means the current time is strictly after the expiry: with expiry 1000 ms and
            // now 2000 ms the text reads "Expired on …"; with now 1000 ms it still reads "Valid
            // till …".
            val isExpired = now > expiryTimeMillis!!
            val accentColor = if (isExpired) {
                Color(0xFFCC0000)
            } else {
                Color(0xFF888888)
            }

            // The expired case is a plain String and the valid case an AnnotatedString with only
            // the date colored; AccountScreen tells them apart by checking for AnnotatedString.
            val validityText: CharSequence = if (isExpired) {
                "Expired on $dateText"
            } else {
                buildAnnotatedString {
                    append("Valid till ")

                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFF00AAFF)
                        )
                    ) {
                        append(dateText)
                    }
                }
            }

            return validityText to accentColor
        }
        return "" to Color.DarkGray
    }

    /**
     * Re-reads the user from the database, stores it in userDetails and returns it, so callers and
     * later compositions see the same value.
     */
    fun refreshUserDetails(): UserDetails? {
        userDetails = dbHelper!!.getUserDetails()
        return userDetails
    }

    /**
     * Family sharing details changed; opens the activity-managed dialog registered under
     * dialog_Id.
     */
    override fun onDetailsChanged() {
        showDialog(dialog_Id)
    }

    /**
     * After a sync finishes, starts FavMagMetaTask on the application context so the task does not
     * hold this activity.
     */
    override fun onSyncCompleted() {
        val favMagMetaTask = FavMagMetaTask(applicationContext)
        favMagMetaTask.execute()
    }

    override fun onSkuDetailsLoaded(
        prodSkuDetailsList: MutableMap<String, ProductDetails>?,
        subSkuDetailsList: MutableMap<String, ProductDetails>?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Runs only while billingHelper exists and no order is in progress; otherwise it shows the
     * generic error snackbar.
     */
    override fun onManageRequested() {
        if (billingHelper != null && !orderInProgress) {
            itemSku = ProductIds.FAMILY_UPGRADE_SKU
            skuValue = itemSku
            val userID: String = dbHelper?.getUserDetails()?.userID!!
            // Starts the product detail query for the family upgrade SKU; the order below is sent
            // without waiting for that callback.
            requestBillingPurchase(itemSku)
            if (skuValue.isNullOrEmpty()) {
                Toast.makeText(this, resources.getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show()
            } else {
                refreshTopPanel()
                // Marks the order as started before sending it, so a repeated tap while this
                // method runs is turned away by the guard above.
                orderInProgress = true
                val android_id =
                    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val initPlaceOrderRequest = InitPlaceOrderRequest()
                initPlaceOrderRequest.deviceId = android_id
                // getCampaignId is called twice; the campaign id is attached only when it is
                // non-empty, otherwise the request keeps its default.
                if (getCampaignId().isNotEmpty()) {
                    initPlaceOrderRequest.campaign_id = getCampaignId()
                }
                initPlaceOrderRequest.sku = itemSku
                initPlaceOrderRequest.userId = userDetails?.userID
                initPlaceOrderRequest.userUniqueId = userDetails?.uuID
                initPlaceOrderRequest.type = "gold"
                initPlaceOrderRequest.app = "evrorex"
                // Fixed order terms for this upgrade: type "gold", six as duration, isUpgrade true
                // and amount "0".
                initPlaceOrderRequest.duration = "6"
                initPlaceOrderRequest.isUpgrade = true
                initPlaceOrderRequest.packageName = applicationContext.packageName
                // Timestamp in whole seconds, cut down from milliseconds by integer division: 5432
                // ms becomes "5".
                initPlaceOrderRequest.timeStamp =
                    (System.currentTimeMillis() / 1000).toString()
                // Uses the stored "sku_currency" value when present, otherwise the currency field.
                initPlaceOrderRequest.currency =
                    UserPrefs.getInstance(this).getStringWithDefault("sku_currency", currency)
                initPlaceOrderRequest.amount = "0"
                // Device record that goes with the order: the same ANDROID_ID as the request,
                // manufacturer and model joined by a space, the user's country code and the OS
                // release.
                val device = Device()
                device.deviceId = android_id
                device.deviceName = Build.MANUFACTURER + " " + Build.MODEL
                device.country = userDetails?.country_Code
                device.os = "Android"
                device.osVersion = Build.VERSION.RELEASE
                device.appVersion = appVersion
                device.appVersionCode = appVersionCode.toString()
                initPlaceOrderRequest.device = device
                initPlaceOrderRequest.token = UserPrefs.getInstance(this).getUserTokenFrom(this@SettingsNewActivity)
                // Partner id from the login preferences; an empty string when no partner was
                // stored.
                val partnerId: String = UserPrefs.getInstance(this).getStringWithDefault("login_partner_id", "")
                val initPlaceOrderTask =
                    InitPlaceOrderTask("InitPlaceOrderTask", partnerId)
                initPlaceOrderTask.execute(initPlaceOrderRequest)
                // Tracks the purchase as initiated with the same request and its duration, right
                // after the order task is started.
                EventTracker().trackPurchaseInitiated(
                    initPlaceOrderRequest,
                    "",
                    initPlaceOrderRequest.duration
                )
            }
        } else {
            showSnackbarMessage(resources.getString(R.string.some_thing_went_wrong))
        }
    }

    /**
     * Builds a long snackbar on snackbarParent with an OK action whose empty handler only
     * dismisses it, then styles the action and message text.
     */
    private fun showSnackbarMessage(message: String) {
        val snackBar = snackbarParent?.let { it1 ->
            Snackbar.make(it1, "" + message, Snackbar.LENGTH_LONG).setAction(
                resources.getString(R.string.ok_small)
            ) { }
        }
        snackBar?.setActionTextColor(android.graphics.Color.WHITE)
        val snackBarView = snackBar?.view
        // Without a parent layout there is no snackbar to show
        val snackText = snackBarView?.findViewById<View>(R.id.snackbar_text) as? TextView ?: return
        // Message text fills the snackbar's text view and is drawn in the second color set here.
        snackText.gravity = Gravity.FILL
        snackText.setTextColor(android.graphics.Color.YELLOW)
        snackBar.show()
    }

    /**
     * Shows a new subscription dialog fragment under a fixed tag, keeping a reference in
     * goldPriceVodafone.
     */
    override fun onSubscribeRequested() {
        val fm = supportFragmentManager
        goldPriceVodafone = GoldPriceVodafoneFragment.newInstance(false)
        goldPriceVodafone.show(fm, "gold_vodafone_subscription")
    }

    /**
     * Whatever the result string, reloads the family sharing fragment's user details; does nothing
     * if that fragment was never opened.
     */
    override fun onSubscriptionResult(result: String?) {
        familySharingFragment?.loadUserDetails()
    }

    /**
     * Pages the tablet layout can show; HamburgerMenu only emits ACCOUNT, Lan and FS, and
     * MainScreen draws a pane for Lan, MEM and HELP.
     */
    enum class SettingsMenu {
        ACCOUNT,
        LOGIN,
        REGISTER,
        FS,
        LOC,
        MEM,
        HELP,
        Lan
    }

    /**
     * Chooses the layout from the current screen width: 800 dp gives the tablet row with menu and
     * pane, while 411 dp gives the phone column of cards.
     */
    @Composable
    fun MainScreen(
        onClickMenu: (SettingsMenu) -> Unit
    ) {
        val isTablet = LocalConfiguration.current.screenWidthDp > 600
        val navController = rememberNavController()
        // Page chosen in the tablet menu; held in remembered state, so a menu click recomposes the
        // right pane. Starts on ACCOUNT.
        var selectedMenu by remember { mutableStateOf(SettingsMenu.ACCOUNT) }
        val showHamburger = remember { mutableStateOf(false) }
        if (isTablet) {
            // Tablet: menu on the left, selected page on the right
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .background(Color(0xFFF9F9F9))
            ) {
                HamburgerMenu(
                    onClickMenu = { menu ->
                        selectedMenu = menu
                    }
                )
                // Right pane of the tablet layout: ACCOUNT, LOGIN, REGISTER, FS and LOC leave it
                // empty, while Lan, MEM and HELP fill it with a colored box.
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    when (selectedMenu) {
                        SettingsMenu.ACCOUNT -> {}
                        SettingsMenu.LOGIN -> {}
                        SettingsMenu.REGISTER -> {}
                        SettingsMenu.FS -> {}
                        SettingsMenu.Lan -> {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(Color.Magenta)
                            ) {}
                        }

                        SettingsMenu.LOC -> {}
                        SettingsMenu.MEM -> {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(Color.Magenta)
                            ) {}
                        }

                        SettingsMenu.HELP -> {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(Color.Gray)
                            ) {}
                        }
                    }
                }
            }
        } else {
            // Phone layout: one scrolling column of cards, each opening a fragment, an activity or
            // a dialog.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .background(Color(0xFFF9F9F9))
            ) {
                // Close button and title appear first, then the account card or the sign-in
                // prompt, depending on the user.
                TopBarLayout()
                AccountPage()
                // On phones, the Clear All Filters confirmation runs closeSettings, which resets
                // the magazine filters and finishes the activity.
                ControlScreen(
                    parentalOnClick = {
                        replaceContentFragment(ParentalControlFragment.newInstance("", ""))
                    },
                    lanuageOnClick = {
                        val attributesCt = HashMap<String, String>()
                        attributesCt["OS"] = "Android"
                        attributesCt["Type"] = "Language Page"
                        attributesCt["Action"] = "HBP - Language"
                        attributesCt["Page"] = "Hamburger Page"
                        AppUtils.trackEngagement(applicationContext, attributesCt)
                        replaceContentFragment(LanguageFilterFragment.newInstance("", ""))
                    },
                    goldTitlesOnClick = {
                        closeSettings()
                    }
                )
                // The family fragment is stored while being committed so refreshTopPanel and
                // onSubscriptionResult can reach it later.
                FamilySharing(
                    onFamilyClick = {
                        replaceContentFragment(FamilySharingFragment.newInstance("", "").also { familySharingFragment = it })
                    }
                )
                LocationScreen(
                    onLocationClick = {
                        replaceContentFragment(SettingsLocationFragment())
                    }
                )
                MemoryScreen(
                    onMemoryClick = {
                        replaceContentFragment(StorageFragment())
                    }
                )
                Spacer(
                    modifier = Modifier.padding(top = 15.dp)
                )
                HelpAndSupport(
                    onHelpAndSupportOnClick = {
                        openHelpAndSupportWeb()
                    }
                )
                Spacer(
                    modifier = Modifier.padding(top = 15.dp)
                )
                ShareScreen(
                    onShareClick = {
                        shareApp()
                    }
                )
                TermsScreen(
                    onTermsOnClick = {
                        openTermsPage()
                    }
                )
                PrivacyPolicyScreen(
                    onPrivacyOnClick = {
                        openPrivacyPolicy()
                    }
                )
                OpenSourceLicenses(
                    onOpenSourceClick = {
                        openLicensesSource()
                    }
                )
                AppVersion(onAppVersionOnClick = {})
                RatingScreen(onRateUsOnClick = {})
            }
        }
    }

    /**
     * Fixed-width (300 dp) side menu for the tablet layout; most items act directly, and only
     * account, language and family change the selected page.
     */
    @Composable
    fun HamburgerMenu(
        onClickMenu: (SettingsMenu) -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(300.dp)
                .background(Color.DarkGray)
        ) {
            // The account card is always shown here, whether or not a user is signed in, unlike
            // AccountPage on phones.
            AccountScreen(
                applicationContext = applicationContext,
                onClickLoginAccount = { onClickMenu(SettingsMenu.ACCOUNT) }
            )
            ControlScreen(
                parentalOnClick = {},
                lanuageOnClick = { onClickMenu(SettingsMenu.Lan) },
                goldTitlesOnClick = {}
            )
            FamilySharing(onFamilyClick = { onClickMenu(SettingsMenu.FS) })
            LocationScreen(onLocationClick = {})
            // Even on tablets, Manage Storage commits StorageFragment and hides the whole Compose
            // view, including this menu.
            MemoryScreen(onMemoryClick = { replaceContentFragment(StorageFragment()) })
            HelpAndSupport(onHelpAndSupportOnClick = { openHelpAndSupportWeb() })
            ShareScreen(onShareClick = { shareApp() })
            TermsScreen(onTermsOnClick = { openTermsPage() })
            PrivacyPolicyScreen(onPrivacyOnClick = { openPrivacyPolicy() })
            OpenSourceLicenses(onOpenSourceClick = { openLicensesSource() })
            AppVersion(onAppVersionOnClick = {})
            RatingScreen(onRateUsOnClick = {})
        }
    }

    /**
     * Chooses the account card or the sign-in prompt. The card needs both "isNewUser" equal to "0"
     * (also the default) and a non-empty userID.
     */
    @Composable
    fun AccountPage() {
        val isNewUser = UserPrefs
            .getInstance(applicationContext)
            .getStringWithDefault("isNewUser", "0")

        if (isNewUser == "0" && userDetails!!.userID != null && userDetails!!.userID != "") {
            AccountScreen(
                applicationContext = applicationContext,
                onClickLoginAccount = {
                    replaceContentFragment(AccountFragment().also { settingsFragment = it })
                }
            )
        } else {
            AccountRegister(
                onSignInAccount = {
                    val attributesCt = HashMap<String, String>()
                    attributesCt["OS"] = "Android"
                    attributesCt["Type"] = "Sign In Page"
                    attributesCt["Action"] = "SP - My Account - Login Click"
                    attributesCt["Page"] = "Settings Page"
                    AppUtils.trackEngagement(applicationContext, attributesCt)
                    startActivityForResult(
                        Intent(applicationContext, LoginNewActivity::class.java),
                        111
                    )
                }
            )
        }
    }

    /**
     * Card showing the user id and the validity line; tapping anywhere in it, padding included,
     * calls onClickLoginAccount.
     */
    @Composable
    fun AccountScreen(
        applicationContext: Context,
        onClickLoginAccount: () -> Unit
    ) {
        // Computed once when the card enters composition and reused on recomposition, so the
        // validity does not change while the card stays composed.
        val (validityText, validityColor) = remember { buildValidityText(userDetails) }

        Card(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            shape = RoundedCornerShape(10.dp)
        ) {
            val fontFamily = FontFamily(AppTypeface.getInstance(applicationContext))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClickLoginAccount() }
                    .padding(15.dp)
            ) {
                Text(
                    text = "ACCOUNT",
                    color = Color(0xFF666666),
                    fontSize = 10.sp,
                    style = TextStyle(fontFamily = fontFamily)
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = userDetails?.userID ?: "",
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = fontFamily)
                )
                Spacer(modifier = Modifier.height(2.dp))
                // An AnnotatedString keeps its colored date span; any other CharSequence is shown
                // as plain text.
                if (validityText is AnnotatedString) {
                    Text(
                        text = validityText,
                        fontSize = 10.sp,
                        style = TextStyle(fontFamily = fontFamily)
                    )
                } else {
                    Text(
                        text = validityText.toString(),
                        fontSize = 10.sp,
                        style = TextStyle(fontFamily = fontFamily)
                    )
                }
            }
        }
    }

    /**
     * Sign-in prompt; only the "Sign in" text is clickable, not the whole card.
     */
    @Composable
    fun AccountRegister(
        onSignInAccount: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            shape = RoundedCornerShape(10.dp)
        ) {
            val fontFamily = FontFamily(AppTypeface.getInstance(applicationContext))
            Row(
                modifier = Modifier.padding(15.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Already Have An Account? ",
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = fontFamily)
                )
                Text(
                    text = "Sign in",
                    color = Color(0xFF015DFB),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = fontFamily),
                    modifier = Modifier.clickable { onSignInAccount() }
                )
            }
        }
    }

    /**
     * Card with language, parental and clear-filter rows; clearing asks for confirmation first,
     * and goldTitlesOnClick runs only when OK is pressed.
     */
    @Composable
    fun ControlScreen(
        parentalOnClick: () -> Unit,
        lanuageOnClick: () -> Unit,
        goldTitlesOnClick: () -> Unit
    ) {
        // Dialog visibility is remembered per ControlScreen instance, so the phone column and the
        // tablet menu each keep their own.
        var showClearDialog = remember { mutableStateOf(false) }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            val fontFamily = FontFamily(AppTypeface.getInstance(applicationContext))
            Column(
                modifier = Modifier.padding(vertical = 10.dp, horizontal = 8.dp)
            ) {
                Text(
                    text = resources.getString(R.string.hamburger_control),
                    fontSize = 14.sp,
                    style = TextStyle(fontFamily = fontFamily)
                )

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable { lanuageOnClick() }
                ) {
                    Text(
                        text = "Language Filter",
                        fontSize = 12.sp,
                        style = TextStyle(fontFamily = fontFamily)
                    )
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable { parentalOnClick() }
                ) {
                    Text(
                        text = "Parental Control",
                        fontSize = 12.sp,
                        style = TextStyle(fontFamily = fontFamily)
                    )
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable { showClearDialog.value = true }
                ) {
                    Text(
                        text = "Clear All Filters",
                        fontSize = 12.sp,
                        style = TextStyle(fontFamily = fontFamily)
                    )
                }
            }

            // Dismissing by OK, CANCEL or outside touch always sets the flag back to false, which
            // removes the dialog on the next recomposition.
            if (showClearDialog.value) {
                AlertDialog(
                    onDismissRequest = { showClearDialog.value = false },
                    text = { Text(text = resources.getString(R.string.clear_all_dialog)) },
                    confirmButton = {
                        TextButton(onClick = {
                            showClearDialog.value = false
                            goldTitlesOnClick()
                        }) {
                            Text(text = "OK")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showClearDialog.value = false }) {
                            Text(text = "CANCEL")
                        }
                    }
                )
            }
        }
    }

    /**
     * The card width is reduced by 15 dp side padding before the 55 dp height is applied, so the
     * whole 55 dp holds the row.
     */
    @Composable
    fun FamilySharing(
        onFamilyClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp)
                .height(55.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onFamilyClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.femily),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = resources.getString(R.string.family_sub_txt),
                    color = Color(0xFF0042D3),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Height is fixed at 55 dp before the 1 dp top padding, so the clickable row is 54 dp tall.
     */
    @Composable
    fun LocationScreen(
        onLocationClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onLocationClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.settings_location_icon),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = resources.getString(R.string.etl_select_location),
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Same card layout as LocationScreen: 55 dp minus 1 dp top padding leaves a 54 dp clickable
     * row with icon and label.
     */
    @Composable
    fun MemoryScreen(
        onMemoryClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onMemoryClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.settings_storage_icon),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = "Manage Storage",
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Height is set before the side-only padding, so the row keeps the full 55 dp height.
     */
    @Composable
    fun HelpAndSupport(
        onHelpAndSupportOnClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onHelpAndSupportOnClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.help_icon),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = "Help & Support",
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Same layout as HelpAndSupport: a 55 dp row with icon and label, clickable across its
     * padding.
     */
    @Composable
    fun ShareScreen(
        onShareClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onShareClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.share_img),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = "Share App",
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Text-only card, with no icon, for the terms link; 54 dp of clickable row after the 1 dp top
     * padding.
     */
    @Composable
    fun TermsScreen(
        onTermsOnClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onTermsOnClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = resources.getString(R.string.hamburger_terms),
                    color = Color(0xFF878787),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Text-only card for the privacy policy, built the same way as TermsScreen.
     */
    @Composable
    fun PrivacyPolicyScreen(
        onPrivacyOnClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onPrivacyOnClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = resources.getString(R.string.hamburger_privacy),
                    color = Color(0xFF878787),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Text-only card that opens the bundled licenses page, built the same way as TermsScreen.
     */
    @Composable
    fun OpenSourceLicenses(
        onOpenSourceClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onOpenSourceClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = resources.getString(R.string.hamburger_licences),
                    color = Color(0xFF878787),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Shows the label next to appVersion; the font family is built once and shared by both texts.
     */
    @Composable
    fun AppVersion(
        onAppVersionOnClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            val fontFamily = FontFamily(AppTypeface.getInstance(applicationContext))
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onAppVersionOnClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "App Version",
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = fontFamily)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = appVersion,
                    color = Color(0xFF878787),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = fontFamily)
                )
            }
        }
    }

    /**
     * Last card in both layouts; the 10 dp bottom padding inside the 55 dp height leaves a 44 dp
     * row.
     */
    @Composable
    fun RatingScreen(
        onRateUsOnClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 15.dp, top = 1.dp, end = 15.dp, bottom = 10.dp),
            shape = RoundedCornerShape(6.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onRateUsOnClick() }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.settings_rate_icon),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = resources.getString(R.string.hamburger_rate),
                    color = Color(0xFF595959),
                    fontSize = 12.sp,
                    style = TextStyle(fontFamily = FontFamily(AppTypeface.getInstance(applicationContext)))
                )
            }
        }
    }

    /**
     * Emits the close row and the title as two siblings with no container, so they stack inside
     * whatever column calls it.
     */
    @Composable
    fun TopBarLayout() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Bottom
        ) {
            Image(
                painter = painterResource(R.drawable.close_btn),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 15.dp, end = 15.dp)
                    .clickable { finish() }
                    .size(23.dp)
            )
        }
        val typeface: Typeface = AppTypeface.getInstance(applicationContext)
        Text(
            text = "Settings",
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            color = Color(0xFF262626),
            textAlign = TextAlign.Start,
            style = TextStyle(
                fontSize = 25.sp,
                fontFamily = FontFamily(typeface)
            )
        )
    }

    /**
     * Logs an engagement and a page view, reloads the user, then opens the help page in
     * WebPageActivity with user, device and language data in the path.
     */
    fun openHelpAndSupportWeb() {
        val attributesCt = HashMap<String, String>()
        attributesCt["OS"] = "Android"
        attributesCt["Type"] = "Help Page"
        attributesCt["Action"] = "HBP - Help"
        attributesCt["Page"] = "Hamburger Page"
        AppUtils.trackEngagement(this, attributesCt)
        val pageAttributes = HashMap<String, String>()
        pageAttributes["OS"] = "Android"
        pageAttributes["Page"] = "Help"
        AppUtils.trackPageView(this, pageAttributes)
        // Reopens the database if it was closed, because refreshUserDetails reads from it just
        // below.
        if (!dbHelper!!.getDatabase().isOpen) {
            dbHelper!!.openDatabase()
        }
        refreshUserDetails()
        var token = UserPrefs.getInstance(applicationContext).getUserTokenFrom(applicationContext)
        // A missing or empty token is sent as "0", so the path never has an empty segment there.
        if (token.isNullOrEmpty()) {
            token = "0"
        }
        val language = UserPrefs.getInstance(applicationContext).getStringWithDefault("lang_selected", "en")
        // The uuid segment becomes "0" when the user is missing or the uuID is null, empty or
        // already "0".
        val uuid = if (userDetails != null && userDetails?.uuID != null && userDetails?.uuID != "0" &&
            !userDetails?.uuID?.isEmpty()!!
        ) {
            userDetails?.uuID!!
        } else {
            "0"
        }
        val storeID = if (userDetails != null && userDetails?.storeID != null) {
            userDetails?.storeID!!
        } else {
            "0"
        }
        val osVersion = Build.VERSION.RELEASE
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val screenType = resources.getString(R.string.screen_type)
        // The screen_type resource picks the device segment: "1" gives "phone", and any other
        // value gives "tablet".
        val deviceType = if (screenType == "1") "phone" else "tablet"
        // Starts as "0" and is replaced only by a non-empty userID.
        var userId = "0"
        if (userDetails != null && userDetails?.userID != null && !userDetails?.userID?.isEmpty()!!) {
            userId = userDetails?.userID!!
        }
        // Path segments identify user, device and language for the support page
        val url = "https://devhelp.readora.example/helpandsupport/" + userId + "/android/" + deviceType +
                "/normal/st/" + language + "/" + uuid + "/-1/" + osVersion + "/" + androidId + "/" + storeID +
                "/" + token
        val intent = Intent(this, WebPageActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * Opens the terms address from UrlConfig inside WebPageActivity through the "url" extra.
     */
    private fun openTermsPage() {
        val intent = Intent(this, WebPageActivity::class.java)
        intent.putExtra("url", UrlConfig.termsUrl)
        startActivity(intent)
    }

    /**
     * Opens a fixed privacy policy address inside WebPageActivity.
     */
    private fun openPrivacyPolicy() {
        val intent = Intent(this, WebPageActivity::class.java)
        intent.putExtra("url", "https://www.readora.example/privacy-policy")
        startActivity(intent)
    }

    /**
     * Loads the licenses page from the app's assets folder, so no network is needed.
     */
    private fun openLicensesSource() {
        val intent = Intent(this, WebPageActivity::class.java)
        intent.putExtra("url", "file:///android_asset/Evrorex_Open_Source_Licenses.html")
        startActivity(intent)
    }

    /**
     * Resets the stored magazine filters before finishing, so the next screen reads the cleared
     * values.
     */
    private fun closeSettings() {
        clearMagazineFilters()
        finish()
    }

    /**
     * Only the two magazine keys are written, both cleared to "1" (all magazines), even when a
     * gold filter was selected. The age rating and language selections are not stored here.
     */
    private fun clearMagazineFilters() {
        UserPrefs.getInstance(this).putString("showMagazines", "1")
        UserPrefs.getInstance(this).putString("filteredMagazines", "1")
    }

    /**
     * Builds the share text from the first app config row and opens the system chooser; any
     * exception, such as an empty appConfigs list, is logged and no chooser appears.
     */
    private fun shareApp() {
        try {
            val appShareText =
                "Download the Readora app and get ${appConfigs[0].free_trial} days of free unlimited access to ${appConfigs[0].mags}+ " +
                        "magazines, newspapers and curated premium stories! https://www.readora.example/app?pid=hamb-page&c=shareappand"

            val intent = Intent(Intent.ACTION_SEND).apply {
                // FLAG_ACTIVITY_NEW_TASK starts the chosen share target in its own task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(Intent.EXTRA_TEXT, appShareText)
                putExtra(Intent.EXTRA_SUBJECT, "Share Readora App")
                type = "text/plain"
            }

            // Wrapping the intent in a chooser lets the user pick the target app each time instead
            // of using a stored default.
            startActivity(
                Intent.createChooser(intent, "Share with")
            )

        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

}
