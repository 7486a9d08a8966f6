/*
 * Gathers app-wide helpers: building and sending analytics events, keeping campaign and offer
 * state in preferences, scheduling offer start and expiry through WorkManager, hosting Compose
 * screens inside ComposeViews, and formatting prices and reading network and device facts.
 * trackPageDuration, sendDataItemEvent, trackSearch, trackUserEvent and reportError each build a
 * parameter map and hand it to sendDHEvent, which merges it over a common event map and forwards
 * it to Analytics.sendEvent only when ga is true. Top-level vars such as currentSection,
 * campaignResponse and lastPageTimeMillis are shared by these functions. trackPageView stamps
 * lastPageTimeMillis and trackPageDuration measures from that stamp, so a page view is expected
 * before its duration.
 */
@file:JvmName("UtilsKt")

package com.talvarex.evrorex.utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.android.billingclient.api.ProductDetails
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.compose.components.MultiTargetTooltip
import com.talvarex.evrorex.compose.presentation.nudges.NudgeViewModel
import com.talvarex.evrorex.compose.presentation.nudges.subscriptionNudgeScreen
import com.talvarex.evrorex.magazineLogo
import com.talvarex.evrorex.magazineLogoToolbar
import com.talvarex.evrorex.models.AnalyticsModel
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.Issues
import com.talvarex.evrorex.models.MGCampaignRequest
import com.talvarex.evrorex.models.MGCampaignResponse
import com.talvarex.evrorex.models.MagData
import com.talvarex.evrorex.models.OnMyDevice
import com.talvarex.evrorex.models.SearchedHistory
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.search.model.MagHit
import com.talvarex.evrorex.workmanager.CampaignStartWorker
import com.talvarex.evrorex.workmanager.OfferExpiryWorker
import com.google.gson.Gson
import analytics.Analytics
import app.coupon.CouponItem
import app.database.MagazineDatabase
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel
import explore.drawExplorePlanScreen
import theme.AppScaffold
import app.tier.TierResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.util.Currency
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Invokes callback with result code 0 and the given referrer and section. The call runs on the
 * shared background scope, so it happens on a Dispatchers.Default thread, and a callback that
 * touches views must switch threads itself.
 */
fun dispatchResult(
    dbHelper: MagazineDatabase,
    currentReferrer: String,
    currentSection: String,
    callback: (Int, String, String) -> Unit
) {
    scope.launch {

        callback(0, currentReferrer, currentSection)
    }
}

/**
 * Works out the per-month price text and the discount percentage for a plan. Example: planType 1
 * with a yearly offer of 1200 and a condition price of "₹1,500" gives a discount of (1500 − 1200)
 * / 1500 × 100 = 20 and a monthly price of 1200 / 12 = 100, so the result is ("₹" plus 100
 * formatted by oneDecFormater, 20). The result is ("", 0) when the SKU is missing, and the text
 * stays empty when conditionMap is null or empty.
 */
@SuppressLint("DefaultLocale")
fun computeGoldDiscount(
    goldSkuDetailsMap: Map<String, ProductDetails>,
    conditionMap: HashMap<String, Any?>?,
    enabled: Boolean,
    sharedPreferenceUtility: UserPrefs,
    oneDecFormater: DecimalFormat,
    planType: Int
): Pair<String, Int> { // returns DiscountText, DiscountPercent
    // planType 5 selects the six-month keys with divisor 6, 0 and 2 select monthly keys with
    // divisor 1, and 1 selects a yearly key with divisor 12. Any other value, including negatives,
    // falls through to the gold yearly plan.
    val (planKey, conditionKey, divormon) = when (planType) {
        5 -> Triple(
            "goldsixmonth",
            "SIX_MONTH",
            6
        )

        0 -> Triple("liteonemonth", "LITE_MONTH", 1)
        1 -> Triple("liteoneyear", "LITE_YEAR", 12)
        2 -> Triple("goldonemonth", "MONTH", 1)
        else -> Triple("goldoneyear", "YEAR", 12)
    }
    // The preference value stored under planKey, not planKey itself, is the product id looked up
    // in goldSkuDetailsMap. An empty or unknown id finds no entry and takes the early ("", 0)
    // return.
    val planName = sharedPreferenceUtility.getStringPref(planKey)

    val skuDetails = goldSkuDetailsMap[planName] ?: return Pair("", 0)
    // Divides the micros of the offer that AppUtils.selectOffer picks by one million to get
    // currency units, e.g. 1,199,000,000 micros becomes 1199.0.
    var priceAval = AppUtils.selectOffer(skuDetails.subscriptionOfferDetails).priceAmountMicros/1000000.0
    var discountText = ""
    var discountPercent = 0.0

    if (conditionMap?.isNotEmpty() == true) {
        val pr = CampaignSkuUtils.getNudgeValue(conditionMap, conditionKey)
        // Removes everything except digits and dots, so "₹1,499.00" becomes "1499.00". Text with
        // no digits, or with more than one dot, fails to parse and gives 0.0, which skips the
        // discount.
        val priceOg = pr
            .replace(Regex("[^\\d.]"), "").toDoubleOrNull() ?: 0.0
        if (priceOg > 0.0) {
            // This value is negative when the offer costs more than the original price, and the
            // next line clamps it to zero.
            discountPercent = ((priceOg - (priceAval)) / priceOg) * 100
            if (discountPercent < 0) discountPercent = 0.0
        }
       // The division comes after the percentage, so the discount compares whole-plan prices and
       // only the displayed text is per month.
       priceAval/=divormon

        discountText = "₹" + oneDecFormater.format(priceAval)
    }

    // roundToInt rounds ties upward, so 19.5 becomes 20.
    return Pair(discountText, discountPercent.roundToInt())
}


/**
 * Returns "Tablet" when isTablet holds and "Mobile" otherwise.
 */
fun getDeviceType(context: Context): String {
    val isTablet = isTablet(context)


    return if (isTablet) "Tablet" else "Mobile"
}


fun isTablet(context: Context): Boolean {
    val config = context.resources.configuration
    // The infix and binds tighter than >=, so the size bits are masked first and then compared.
    // LARGE and XLARGE screens count as tablets, while NORMAL and SMALL do not.
    return config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * Turns each visible item into an AnalyticsModel and appends it to trackedList unless contains
 * already finds it. Items get consecutive positions whether or not they are recorded, and items of
 * any other type produce null and are skipped. Once the list holds 10 or more entries,
 * scrollReached runs, and it runs again on every later call.
 */
fun collectVisibleAnalytics(
    visibleItems: List<Any?>,
    firstVisibleIndex: Int,
    sectionTitle: String,
    trackedList: ArrayList<AnalyticsModel>?,
    cardDepth: String,
    startPosition: Int,
    lastVisibleIndex: Int,
    scrollReached: () -> Unit
) {
    // Positions start at firstVisibleIndex, or at startPosition when the index is −1. Example:
    // index 4 with three items gives positions "4", "5" and "6".
    var position = if (firstVisibleIndex == -1) startPosition else firstVisibleIndex
    for (i in visibleItems.indices) {
        val model: AnalyticsModel? = if (visibleItems[i] is Articles) {
            val articles = visibleItems[i] as Articles?
            AnalyticsModel(
                articles?.magid ?: "",
                articles?.magname ?: "",
                articles?.issueid ?: "",
                articles?.langName ?: "",
                "article",
                articles?.agerate ?: "",
                cardDepth,
                position.toString(),
                sectionTitle,
                "",
                articleId = articles?.artid ?: ""
            ).apply {
                // Only articles carry experiment data, which buildAnalyticsParams later copies
                // into the event map.
                dynamicParams = articles?.experiment
            }
        } else if (visibleItems[i] is MagData) {
            // MagData passes its objectID in the two places where Articles passes magid and
            // issueid, and leaves the language empty.
            val data = visibleItems[i] as MagData?
            AnalyticsModel(
                data?.objectID ?: "",
                data?.magName ?: "",
                data?.objectID ?: "",
                "",
                "magazine",
                data?.ageRat ?: "",
                cardDepth,
                position.toString(),
                sectionTitle,
                ""
            )
        } else if (visibleItems[i] is MagHit) {
            // A MagHit without an age rating is reported as "1", while the other non-article types
            // report "" there.
            val hit = visibleItems[i] as MagHit?
            AnalyticsModel(
                hit?.objectID ?: "",
                hit?.magName ?: "",
                hit?.objectID ?: "",
                "",
                "magazine",
                (hit?.ageRat ?: 1).toString(),
                cardDepth,
                position.toString(),
                sectionTitle,
                ""
            )
        } else if (visibleItems[i] is SearchedHistory) {
            // This cast is non-null, so the SearchedHistory fields are used without fallbacks.
            val history = visibleItems[i] as SearchedHistory
            AnalyticsModel(
                history.magId,
                history.magName,
                history.magId,
                "",
                "magazine",
                "",
                cardDepth,
                position.toString(),
                sectionTitle,
                ""
            )
        } else if (visibleItems[i] is OnMyDevice) {
            val device = visibleItems[i] as OnMyDevice?
            AnalyticsModel(
                device?.mid ?: "",
                device?.mn ?: "",
                device?.eid ?: "",
                "",
                "magazine",
                "",
                cardDepth,
                position.toString(),
                sectionTitle,
                ""
            )
        } else {
            null
        }
        // Null models and models already in the list are not added. When trackedList is null,
        // nothing is recorded, positions still advance, and scrollReached never fires because the
        // size counts as 0.
        if (trackedList != null && !trackedList.contains(model) && model != null) {
            trackedList.add(model)
        }
        position++
    }
    if ((trackedList?.size ?: 0) >= 10) {
        scrollReached()
    }
}

/**
 * Pulls a key-to-number entry from each comparison in a condition string, ignoring the operator
 * and the joins. Example: "SESSIONS >= 3 && DAYS < 7" gives {SESSIONS=3, DAYS=7}. A repeated key
 * keeps its last number, and "X > 1.5" is read as 1.
 */
fun parseConditionMap(data: String): HashMap<String, Long> {
    val result = hashMapOf<String, Long>()

    // Regex: captures the key and the number of each "KEY <op> <number>" condition
    val regex = Regex("""(\w+)\s*[><=]+\s*(\d+)""")

    regex.findAll(data).forEach { match ->
        val key = match.groupValues[1]
        // A digit run longer than a Long can hold makes toLong throw NumberFormatException, which
        // escapes to the caller.
        val value = match.groupValues[2].toLong()
        result[key] = value
    }
    return result
}

// Evaluates conditions joined by && / || from left to right, without precedence
fun evaluateCondition(expression: String, actualValues: Map<String, Long>): Boolean {
    // split yields the condition pieces and findAll yields the joining operators in the same
    // order, so operators[i] combines the running result with results[i + 1]. Example: "A>1 || B>1
    // && C>1" with A=2, B=0, C=0 gives [true, false, false]; true || false is true, then true &&
    // false is false.
    val conditions = Regex("(\\s*&&\\s*|\\s*\\|\\|\\s*)").split(expression)
    val operators = Regex("(\\s*&&\\s*|\\s*\\|\\|\\s*)").findAll(expression)
        .map { it.value.trim() }
        .toList()
    val results = conditions.map { condition ->
        val match = Regex("(\\w+)\\s*(>=|<=|>|<|=)\\s*(\\d+)").find(condition)
        if (match != null) {
            val key = match.groupValues[1]
            val operator = match.groupValues[2]
            val expected = match.groupValues[3].toLong()
            val actual = actualValues[key] ?: 0L
            when (operator) {
                ">=" -> actual >= expected
                "<=" -> actual <= expected
                ">" -> actual > expected
                "<" -> actual < expected
                "=" -> actual == expected
                else -> false
            }
        } else {
            false
        }
    }
    // An empty expression splits into a single empty piece, which evaluates to false.
    var result = results.firstOrNull() ?: false
    for (i in operators.indices) {
        when (operators[i]) {
            "&&" -> result = result && results[i + 1]
            "||" -> result = result || results[i + 1]
        }
    }
    return result
}

/**
 * requestApplyInsets only takes effect on an attached view, so for a detached view the request is
 * postponed to its first attach.
 */
fun View.requestInsetsWhenAttached() {
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself before requesting, so later re-attachments do not
                // trigger it again.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/**
 * Replaces the view's padding with the system-bar insets and returns the insets unconsumed, so
 * children still receive them. The request that follows makes the listener run even when insets
 * were dispatched before it was installed.
 */
fun View.applyWindowInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        insets
    }
    requestInsetsWhenAttached()
}




/**
 * Background scope shared by the database helpers. Its SupervisorJob keeps one failing task from
 * cancelling the others, and nothing here cancels the scope, so its work outlives the caller.
 */
private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/**
 * Delivers a new, empty list to callback on a Dispatchers.Default thread.
 */
fun loadAnalyticsModels(dbHelper: MagazineDatabase, callback: (ArrayList<AnalyticsModel>) -> Unit) {
    scope.launch {

        val result = arrayListOf<AnalyticsModel>()
        callback(result)
    }
}

/**
 * Action 1 saves the list and action 3 clears events; any other action does nothing. A null list
 * is passed to saveAnalytics as null.
 */
fun runDbTask(
    dbHelper: MagazineDatabase,
    action: Int,
    list: List<AnalyticsModel>?
) {
    // The copy is taken on the caller's thread before launch, so later changes to the caller's
    // list do not affect what gets saved.
    val copiedList = list?.let { ArrayList(it) } // no 'list' reference inside coroutine
    scope.launch {
        when (action) {
            1 -> dbHelper.saveAnalytics(copiedList)
            3 -> dbHelper.clearDhEvents()
        }
    }
}

/**
 * Hands the map unchanged to AppUtils.trackEngagement.
 */
fun pushCleverTapEvent(context: Context, dataMap: Map<String, Any?>) {
    AppUtils.trackEngagement(context, dataMap)
}

/** The key an account sync runs under: the stored user token, as CheckSyncTask sends it. */
fun getSyncKey(context: Context): String = UserPrefs.getInstance(context).getUserTokenFrom(context) ?: ""

/**
 * Calling toString on a null id gives the text "null", so a missing response or campaign returns
 * "null" rather than "".
 */
fun getCampaignSourceId(response: MGCampaignResponse?): String {
    return response?.nudgeCampaigns?.firstOrNull()?.sourceId.toString()
}
/**
 * As with the source id, a missing campaign or expiry yields the text "null".
 */
fun getNudgeExpiry(response: MGCampaignResponse?): String {
    val campaign = response?.nudgeCampaigns?.firstOrNull()
    return campaign?.expiry.toString()
}
var languageCode = "en"
@SuppressLint("DefaultLocale")
@JvmOverloads
fun sendDHEvent(
    context: Context,
    eventName: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    dynamic_params: Map<String, Any?>? = null,
    ga: Boolean = false,
    pageSection: String? = null
) {
    var userD = userDetails
    // Without userDetails, the database is opened on the calling thread to read the stored user.
    if (userDetails == null) {
        val db = MagazineDatabase(context)
        db.openDatabase()
        userD = db.userDetails
    }

    val sp by lazy { UserPrefs.getInstance(context) }
    // Gson returns null for a null or empty JSON string, so with no stored campaign, biz_id and
    // exp_field become "null".
    val campaignResponse = Gson().fromJson(
        sp.getStringPref("campaign_response"),
        MGCampaignResponse::class.java
    )


    // hashMapOf keeps the later pair when a key repeats, so "gender" ends up as the user's gender
    // and "user_handset_model" as the raw Build.MODEL. signed_state is "signed_in" only for a
    // non-blank userID other than "0". event_section always starts with a single "mg_", so "home"
    // and "mg_home" both give "mg_home".
    val eventMap = hashMapOf<String, Any?>(
        "userid" to (userD?.userID ?: ""),
        "partnerId" to sp.getStringWithDefault("login_partner_id", ""),
        "udid" to AppUtils.getDeviceId(context),
        "client_id" to getAndroidId(context),
        "os" to "Android",
        "app_id" to "Evrorex",
        "detected_country" to (userD?.country_Code ?: ""),
        "gender" to  (userD?.country_Code ?: ""),
        "signed_state" to if ((userD?.userID ?: "").isNotBlank() && (userD?.userID ?: "") != "0" ) "signed_in" else "signed_out",
        "Platform" to "Mobile",
        "gender" to (userD?.gender ?: ""),
        "user_os_platform" to "Android",
        "user_os_ver" to Build.VERSION.SDK_INT,
        "user_app_ver" to "8.70.0",
        "user_connection" to if (isNotMetered(context))getNetworkType(context) else "0",
        "user_handset_model" to getDeviceModel(),
        "storeid" to (userD?.storeID ?: ""),
        "created_at" to System.currentTimeMillis(),
        "langauge_filter" to sp.getStringWithDefault("stories_lang", "").split(",".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray().joinToString(","),
        "country" to (userD?.country_Code?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country),
        "user_language_primary" to Locale.getDefault().language,

        "isnewsstand" to "0",
        "first_activation_date" to "",
        "last_activation_date" to "",

        "req_id" to "",
        "event_section" to "mg_"+(section ?: "").removePrefix("mg_"),
        "age_rate_filter" to (userD?.ageRating ?: ""),
        "device" to getDeviceType(context),
        "user_handset_model" to Build.MODEL,

        "version_code" to "860331",
        "referral" to (referral ?: context.getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_api", "Organic").orEmpty()),
        "utm_source" to context.getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_api", "Organic").orEmpty(),

        // Dark theme from SP
        "isdarkmode" to if (sp.getBooleanDefaultFalse("dark_theme_enabled")) "1" else "0",

        "section" to when {
            // A section containing "mg_srz" anywhere becomes "srz". Otherwise pageSection wins
            // over section, and one leading "mg_" is removed, e.g. "mg_mdp" becomes "mdp".
            section?.contains("mg_srz") == true -> "srz"
            pageSection != null -> pageSection.replaceFirst("^mg_".toRegex(), "")
            else -> (section ?: "").replaceFirst("^mg_".toRegex(), "")
        },

        "biz_id" to getCampaignSourceId(campaignResponse),
        "exp_field" to getNudgeExpiry(campaignResponse)
    )



    val extraParams = HashMap<String, Any?>()
    // Copying into extraParams lets the readtype check remove keys without changing the caller's
    // map.
    if (!dynamic_params.isNullOrEmpty()) extraParams.putAll(dynamic_params)

    // Only the explicit read types 5, 6 and 7 override the resolved tier
    if (extraParams.containsKey("readtype") &&
        (extraParams["readtype"] != "5" &&
                extraParams["readtype"] != "6" &&
                extraParams["readtype"] != "7")
    ) {
        // The comparison is against strings, so an Int readtype such as 5 is also removed here.
        extraParams.remove("readtype")
    }
    // The resolved tier is written first and extraParams is merged afterwards, so a kept readtype
    // of "5", "6" or "7" replaces it. The tier is resolved from the userDetails argument, not from
    // the user loaded from the database.
    eventMap.put("readtype",TierResolver.resolveTier(context,userDetails,sp))
    eventMap.putAll(extraParams)
    // The Analytics section comes from dynamic_params["event_section"] when that key is present,
    // otherwise from section. A non-String value there makes the cast throw.
    val ges = dynamic_params?.getOrDefault("event_section", section) as String?
    if (ga)
        Analytics.sendEvent(eventName, ges, eventMap)
}


/**
 * Returns "wifi" or "cellular" from the active network's transports, checking Wi-Fi first, so a
 * network with both reports "wifi". No active network, or any other transport, gives "1".
 */
fun getNetworkType(context: Context): String {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork
    val capabilities = connectivityManager.getNetworkCapabilities(network)

    return when {
        capabilities!=null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        capabilities!=null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
        else -> "1"
    }
}
fun getAndroidId(context: Context): String {
    return Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )
}
/**
 * Avoids repeating the maker. MODEL "Pixel 7" with MANUFACTURER "Google" gives "Google Pixel 7",
 * while MODEL "samsung X1" already starts with its maker (ignoring case) and becomes "Samsung X1"
 * once its first letter is capitalised.
 */
fun getDeviceModel(): String {
    val deviceName = Build.MODEL
    val manufacturer = Build.MANUFACTURER
    val fullModel = if (deviceName.startsWith(manufacturer, ignoreCase = true)) {
        deviceName
    } else {
        "$manufacturer $deviceName"
    }
    // Capitalize the first letter
    return fullModel.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
/**
 * True only when the active network reports the internet capability; whether the network is
 * metered is not inspected.
 */
fun isNotMetered(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork
    val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

    return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}

/**
 * Fixed-argument forwarder to trackPageView that leaves pageNameKey and dynamic_params at their
 * defaults.
 */
fun trackEventBasic(
    context: Context,
    event_name: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean,
    pageSection: String?
) {
    trackPageView(context, event_name, userDetails, referral, section, ga, pageSection)
}

/**
 * Same forwarder as trackEventBasic, but it also passes pageNameKey.
 */
fun trackPageViewWithKey(
    context: Context,
    event_name: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean,
    pageSection: String?,
    pageNameKey: String?
) {
    trackPageView(context, event_name, userDetails, referral, section, ga, pageSection, pageNameKey)
}


/**
 * Returns the first app config's isPayu value, or −1 when db is null, appConfigs is null or empty,
 * or its first entry is null.
 */
fun getPayuFlag(db: MagazineDatabase?): Int {
    var paymentFlag = -1
    if (db != null && db.appConfigs != null) {
        val configList = db.appConfigs
        if (configList.isNotEmpty()) {
            val model = db.appConfigs[0]
            if (model != null) {
                paymentFlag = model.isPayu
            }
        }
    }
    return paymentFlag
}


/**
 * Returns a copy that keeps only the first campaign. Its expiry becomes now + refreshTTLSeconds,
 * and its extended offer duration becomes the old expiry plus the old extension. Example: now
 * 1,000,000 and TTL 3,600 give expiry 1,003,600, and old expiry 900,000 plus extension 86,400
 * gives 986,400. If the first campaign is null, the list holds a single null.
 */
fun extendCampaignOffer(item: MGCampaignResponse?): MGCampaignResponse? {
    val list = item?.nudgeCampaigns

    if (item == null || list.isNullOrEmpty()) {
        return null
    }

    val campaign = list[0]


    val now = Instant.now().epochSecond
    val refreshTtl = campaign?.refreshTTLSeconds ?: 0

    val newStartTime = now + refreshTtl

    // Extend expiry
    val updatedExpiry = (campaign?.expiry ?: 0).toLong() + (campaign?.planDetails?.extendedExclusiveOfferDurationSec ?: 0L)

    val updatedCampaign = campaign?.copy(
        expiry = newStartTime.toInt(),
        planDetails = campaign.planDetails?.copy(
            extendedExclusiveOfferDurationSec = updatedExpiry
        )
    )


    return item.copy(nudgeCampaigns = listOf(updatedCampaign))
}


/**
 * Queues CampaignStartWorker to run at startEpochMillis, passing the response as JSON under
 * "responseJson". A start time that is now or already past schedules nothing. Work Data has a size
 * limit, and build() throws when the JSON exceeds it.
 */
fun scheduleStartOffer(context: Context, startEpochMillis: Long, item: MGCampaignResponse?) {
    val delay = startEpochMillis - System.currentTimeMillis()
    if (delay <= 0) return // already started or invalid
    val gson = Gson()
    val jsonString = gson.toJson(item)
    val data = Data.Builder()
        .putString("responseJson", jsonString)
        .build()
    val request = OneTimeWorkRequestBuilder<CampaignStartWorker>()
        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
        .setInputData(data).build()


    // The unique name includes the start time and uses REPLACE, so scheduling the same start twice
    // replaces the pending request, while different start times each keep their own work.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            "start_offer_$startEpochMillis",
            ExistingWorkPolicy.REPLACE,
            request
        )
}

/**
 * Queues OfferExpiryWorker to run at endEpochMillis, with no input data. A time that is now or
 * already past schedules nothing.
 */
fun scheduleOfferExpiry(context: Context, endEpochMillis: Long) {
    val delay = endEpochMillis - System.currentTimeMillis()
    if (delay <= 0) return // already expired or invalid

    val request = OneTimeWorkRequestBuilder<OfferExpiryWorker>()
        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
        .build()

    // As with the start offer, the same end time replaces its pending request, and different end
    // times keep separate work.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            "expire_offer_$endEpochMillis",
            ExistingWorkPolicy.REPLACE,
            request
        )
}


/**
 * Forwards to sendDHEvent with no pageSection, so the section argument alone decides the "section"
 * field.
 */
fun trackUserEvent(
    context: Context,
    event_name: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    dynamic_params: Map<String, Any>?,
    ga: Boolean
) {
    sendDHEvent(context, event_name, userDetails, referral, section, dynamic_params, ga,)

}


/**
 * Sends the lowercased keyword with action "search". By position, currentSection goes in as the
 * referral and lastPageName as the section. Exceptions are printed and not rethrown, so a tracking
 * failure does not reach the search flow.
 */
fun trackSearch(
    context: Context,
    lastPageName: String?,
    searchText: String,
    userDetails: UserDetails,
    eventName: String?
) {
    val eventMap = hashMapOf<String, Any>()
    eventMap["keyword"] = searchText.lowercase()
    eventMap["action"] = "search"
    try {
        sendDHEvent(context, eventName, userDetails, currentSection, lastPageName ?: "", eventMap, true)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Marks the start of a page for trackPageDuration by stamping lastPageTimeMillis. It also prepares
 * a map with page, a zero duration, the page type and content_language.
 */
@JvmOverloads
fun trackPageView(
    context: Context,
    eventName: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean = false,
    pageSection: String? = null,
    pageNameKey: String? = null,
    dynamic_params: Map<String, Any>? = null
) {
    val eventMap = hashMapOf<String, Any>()
    if (dynamic_params != null) {
        eventMap.putAll(dynamic_params)

    }

    // Uses pageSection, or currentSection when pageSection is null, with one leading "mg_"
    // removed.
    eventMap["page"] = (pageSection ?: currentSection).replaceFirst("^mg_".toRegex(), "")


    eventMap["duration"] = "0"
    eventMap["type"] = if (pageSection == "mdp") "magazine_detail_page" else "feed"
    // stories_lang holds a comma-separated list. All empty pieces are dropped, so "hi,,en," gives
    // "hi,en", and an empty result falls back to "en".
    val result = UserPrefs.getInstance(context).getStringWithDefault("stories_lang", "")
        .split(",".toRegex())
        .dropLastWhile { it.isEmpty() }
        .filter { it.isNotEmpty() }

    eventMap["content_language"] =
        result.takeIf { it.isNotEmpty() }?.joinToString(",") ?: "en"

    lastPageTimeMillis = System.currentTimeMillis()
}


/**
 * subEvent fills the ga parameter of sendDataItemEvent, so it decides whether the event is sent,
 * with page "" and no pageSection.
 */
fun trackDataItem(
    context: Context,
    section: String?,
    dataItem: AnalyticsModel,
    userDetails: UserDetails?,
    event_name: String?,
    subEvent: Boolean
) {
    sendDataItemEvent(context, section, dataItem, userDetails, event_name, subEvent, "", null)
}

/**
 * Same as trackDataItem, but with the page name passed through.
 */
fun trackDataItemWithPage(
    context: Context,
    section: String?,
    dataItem: AnalyticsModel,
    userDetails: UserDetails?,
    event_name: String?,
    subEvent: Boolean,
    page: String
) {
    sendDataItemEvent(context, section, dataItem, userDetails, event_name, subEvent, page, null)
}

/**
 * Copies each non-null field under its event key. issueId fills both "articleid" and "issid", and
 * a non-null articleId written later replaces "articleid". Orientation "1" maps to "portrait" and
 * any other value to "landscape". dynamicParams are copied last, so they replace any key set
 * before them.
 */
fun buildAnalyticsParams(dataItem: AnalyticsModel): MutableMap<String, String> {
    val map: MutableMap<String, String> = HashMap()
    dataItem.magazineId?.let { map["magid"] = it }
    dataItem.issueId?.let { map["articleid"] = it }
    dataItem.issueId?.let { map["issid"] = it }
    dataItem.formatType?.let { map["formattype"] = it }
    dataItem.cardDepth?.let { map["card_depth"] = it }
    dataItem.cardPosition?.let { map["card_position"] = it }
    dataItem.magazineLanguage?.let { map["content_language"] = it }
    dataItem.carouselSection?.let { map["carousel_section"] = it.lowercase() }
    dataItem.orientation?.let { map["orientation"] = if (it == "1") "portrait" else "landscape" }
    dataItem.isInteractive?.let { map["isinteractive"] = it }
    dataItem.duration?.let { map["duration"] = it }
    dataItem.pagNo?.let { map["pageno"] = it }
    dataItem.readTypeId?.let { map["readtype_id"] = it }
    dataItem.articleId?.let { map["articleid"] = it }
    dataItem.dynamicParams?.let {
        for ((key, value) in it) {
            map[key] = value
        }
    }
    return map
}

fun sendDataItemEvent(
    context: Context,
    section: String?,
    dataItem: AnalyticsModel,
    userDetails: UserDetails?,
    event_name: String? = "card_click",
    ga: Boolean = true,
    page: String = "",
    pageSection: String? = null
) {
    // "page" is set after the parameters, so it replaces any "page" coming from dynamicParams. The
    // referral is taken from the data item itself.
    val eventMap = buildAnalyticsParams(dataItem)
    eventMap["page"] = page
    val daItem = UserPrefs.getInstance(context).getStringWithDefault("stories_lang", "")
        .split(",".toRegex())
        .dropLastWhile { it.isEmpty() }
        .filter { it.isNotEmpty() }
    daItem.takeIf { it.isNotEmpty() }?.joinToString(",")

    // Exceptions from sending are printed and not rethrown.
    try {
        sendDHEvent(context, event_name, userDetails, dataItem.referral, section, eventMap, ga, pageSection)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Start time of the current page. If trackPageDuration runs before any trackPageView, the duration
 * is counted from the epoch.
 */
private var lastPageTimeMillis: Long = 0

/**
 * Fixed-argument forwarder to trackPageDuration that leaves the remaining parameters at their
 * defaults.
 */
fun trackPageDurationBasic(
    context: Context,
    eventName: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean,
    pageSection: String?
) {
    trackPageDuration(context, eventName, userDetails, referral, section, ga, pageSection)
}

/**
 * Forwarder like trackPageDurationBasic that also passes pageNameKey.
 */
fun trackPageDurationWithKey(
    context: Context,
    eventName: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean,
    pageSection: String?,
    pageNameKey: String?
) {
    trackPageDuration(context, eventName, userDetails, referral, section, ga, pageSection, pageNameKey)
}

/**
 * Forwarder like trackPageDurationWithKey that also passes dynamic_params.
 */
fun trackPageDurationWithMap(
    context: Context,
    eventName: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean,
    pageSection: String?,
    pageNameKey: String?,
    dynamic_params: Map<String, Any>?
) {
    trackPageDuration(context, eventName, userDetails, referral, section, ga, pageSection, pageNameKey, dynamic_params)
}

/**
 * Reports the whole seconds since lastPageTimeMillis and restarts the timer. pageNameKey is passed
 * as sendDHEvent's pageSection, so it drives the "section" field, while this function's
 * pageSection only picks the type and the page.
 */
fun trackPageDuration(
    context: Context,
    eventName: String?,
    userDetails: UserDetails?,
    referral: String?,
    section: String?,
    ga: Boolean = false,
    pageSection: String? = null,
    pageNameKey: String? = null,
    dynamic_params: Map<String, Any>? = null,
    languageFiltered: String? = ""
) {
    val eventMap = hashMapOf<String, Any>()
    if (dynamic_params != null) {
        eventMap.putAll(dynamic_params)
    }
    var result = UserPrefs.getInstance(context).getStringWithDefault("stories_lang", "")
        .split(",".toRegex())
        .dropLastWhile { it.isEmpty() }
        .filter { it.isNotEmpty() }

    if(result.isEmpty()){
        result = listOf("en")
    }

    // Integer division truncates, so 999 ms gives 0 and 61,500 ms gives 61.
    val pageTime = (System.currentTimeMillis() - lastPageTimeMillis) / 1000
    eventMap["duration"] = pageTime.toString()
    eventMap["type"] = if (pageSection == "mdp") "magazine_detail_page" else "feed"
    // The timer restarts even when nothing is sent, so a sub-second visit is dropped and not
    // carried into the next page.
    lastPageTimeMillis = System.currentTimeMillis()

    eventMap["content_language"] =
        languageFiltered?.takeIf { it.isNotEmpty() } ?: result.joinToString(",")
    eventMap["page"] = (pageSection ?: currentSection).replaceFirst("^mg_".toRegex(), "")

    if (pageTime != 0L) {
        sendDHEvent(context, eventName, userDetails, referral, section, eventMap, ga, pageNameKey)
    }
}

/**
 * Classifies a failure and sends it as "error_occurred" with ga set, in the section stored in
 * preferences. A thrown error gives type "FE" with its message (or its class name when the message
 * is null) and its stack trace. Otherwise a response gives "BE" with the HTTP code and error body,
 * and with neither the type is "UNKNOWN" with code "0".
 */
fun reportError(
    response: Response<*>?,
    e: Throwable?,
    url: String?,
    context: Context,
    userDetails: UserDetails
) {
    var errorType: String
    var errorMessage: String
    var errorCode: String
    var errorDetails: String

    if (e != null) {
        errorType = "FE"
        errorMessage = e.javaClass.simpleName
        e.message?.let { errorMessage = it }
        errorCode = ""
        errorDetails = Log.getStackTraceString(e)
    } else if (response != null) {
        val code = response.code()
        errorCode = code.toString()
        var errorBodyStr = ""
        try {
            // Reading the error body consumes it, so it cannot be read again after this call.
            errorBodyStr = response.errorBody()?.string() ?: ""
        } catch (ex: Exception) {
            errorBodyStr = "Failed to parse error body"
        }
        errorType = "BE"
        errorMessage = "API_ERROR"
        errorDetails = errorBodyStr
    } else {
        errorType = "UNKNOWN"
        errorMessage = "Unknown error"
        errorCode = "0"
        errorDetails = ""
    }
    val params = HashMap<String, String>()
    params["error_type"] = errorType
    params["error_name"] = errorMessage
    params["error_code"] = errorCode
    params["error_url"] = url ?: ""
    params["error_stacktrace"] = errorDetails
    val section = UserPrefs.getInstance(context).eventSection

    sendDHEvent(
        context = context,
        eventName = "error_occurred",
        userDetails = userDetails,
        referral = null,
        section = section,
        dynamic_params = params,
        ga = true
    )
}

var enabled = true
/**
 * Fallback page name for trackPageView and trackPageDuration, and the referral passed by
 * trackSearch.
 */
var currentSection = ""

var currentTab = "home"


/**
 * Returns the first in-memory campaign's id, or "" when there is none, unlike the "null" text of
 * getCampaignSourceId.
 */
fun getCampaignId(): String {
    val campaign = campaignResponse?.nudgeCampaigns?.firstOrNull()
    return campaign?.id?.toString() ?: ""
}

/**
 * In-memory campaign used by getCampaignId and updateCampaignState, which clears it when a
 * campaign ends. sendDHEvent reads the stored "campaign_response" JSON instead.
 */
var campaignResponse: MGCampaignResponse? = null
/**
 * Refreshes plan details, then stores the campaign's planDetails as JSON while the campaign is
 * active. Otherwise it restores the monthly and yearly gold ids from their config copies and
 * blanks the six-month id. It then records the status; on campaign end it also clears all campaign
 * preferences, restores the banner and drops campaignResponse. Finally campaign_srz_id is removed
 * unless it still matches evrivo_id.
 */
fun updateCampaignState(context: Context, status: String?, isCampaignEnd: Boolean) {
    CampaignSkuUtils.fetchPlanDetails(context)
    val sharedPreferenceUtility = UserPrefs.getInstance(context)
    // Captured before any clearing, so the banner check below still sees the details of the ending
    // campaign.
    val planDetails =
        campaignResponse?.nudgeCampaigns?.getOrNull(0)?.planDetails

    // This local value is separate from the top-level campaignActive var.
    val campaignActive = CampaignSkuUtils.isCampaignActive(context)
    if (planDetails != null && campaignActive) {
        sharedPreferenceUtility.putStringValue(
            "campaignPlanDetails",
            Gson().toJson(planDetails)
        )
    } else {
        sharedPreferenceUtility.removePref("campaignPlanDetails")
        sharedPreferenceUtility.removePref("campaign_offer_end")

        val orignalOneMonth = sharedPreferenceUtility.getStringWithDefault("configgoldonemonth", "")
        val orignalOneYear = sharedPreferenceUtility.getStringWithDefault("configgoldoneyear", "")

        sharedPreferenceUtility.putStringValue("goldonemonth", orignalOneMonth)
        sharedPreferenceUtility.putStringValue("goldsixmonth", "")
        sharedPreferenceUtility.putStringValue("goldoneyear", orignalOneYear)
    }

    // Written for every call, then removed again below when the campaign ends.
    sharedPreferenceUtility.putStringValue("campaignStatus", status ?: "")
    if(isCampaignEnd) {
        sharedPreferenceUtility.removePref("campaignStatus")
        sharedPreferenceUtility.removePref("campaignPlanDetails")
        sharedPreferenceUtility.removePref("campaign_offer_end")

        val orignalOneMonth = sharedPreferenceUtility.getStringWithDefault("configgoldonemonth", "")
        val orignalOneYear = sharedPreferenceUtility.getStringWithDefault("configgoldoneyear", "")

        sharedPreferenceUtility.putStringValue("goldonemonth", orignalOneMonth)
        sharedPreferenceUtility.putStringValue("goldoneyear", orignalOneYear)
        sharedPreferenceUtility.putStringValue("goldsixmonth", "")

        // The saved original banner is put back only when the ending campaign had its own banner
        // image, and then the saved copy is removed.
        if(!planDetails?.bannerImage.isNullOrEmpty()){
            val originalEvrivoBanner = sharedPreferenceUtility.getStringPref("original_evrivo_banner")
            sharedPreferenceUtility.putStringValue( "evrivo_banner", originalEvrivoBanner)

            sharedPreferenceUtility.removePref("original_evrivo_banner")

        }

        sharedPreferenceUtility.removePref("campaign_response")
        sharedPreferenceUtility.removePref("campaign_freq_cap")
        sharedPreferenceUtility.removePref("campaign_ttl")
        sharedPreferenceUtility.removePref("campaign_start")
        sharedPreferenceUtility.removePref("campaign_end")
        campaignResponse = null
    }


    // campaign_srz_id is kept only while it matches the current evrivo and the campaign has not
    // ended.
    if (sharedPreferenceUtility.getStringPref("evrivo_id") == sharedPreferenceUtility.getStringPref("campaign_srz_id") && !isCampaignEnd)
        return
    // The id is removed from this named preferences file; apply writes to disk asynchronously.
    val prefs = sharedPreferenceUtility.getSharedPreferences("com.talvarex.evrorex_preferences")
    val editor = prefs.edit()
    editor.remove("campaign_srz_id")
    editor.apply()

}

var campaignActive = false

/**
 * Requests campaigns with the fixed source "SRZ" and platform "android", adding sourceId, userId
 * and udid only when non-empty. Any exception becomes a null response. The result is handed to
 * CampaignResponseCallback on the main dispatcher. Each call uses a new scope that nothing
 * cancels.
 */
fun fetchCampaign(
    request: MGCampaignRequest,
    callback: (Response<MGCampaignResponse>?) -> Unit
) {
    CoroutineScope(Dispatchers.Default).launch {
        val apiservice = ApiClientFactory().mainService()
        val paramMap = HashMap<String, String>()
        paramMap["source"] = "SRZ"
        if (!request.sourceId.isNullOrEmpty()) paramMap["sourceId"] = request.sourceId
        if (!request.userId.isNullOrEmpty()) paramMap["userId"] = request.userId
        if (!request.udid.isNullOrEmpty()) paramMap["udid"] = request.udid
        paramMap["platform"] = "android"
        val response = try {
            apiservice.getMGCampaign(paramMap)
        } catch (e: Exception) {
            null
        }
        withContext(Dispatchers.Main, CampaignResponseCallback(callback, response))
    }
}


/**
 * Hosts the calendar renderer inside AppScaffold. A null appSource becomes "", and null months
 * reach onCalendarClosed as an empty list.
 */
fun setCalendarContent(
    composeView: ComposeView,
    betaExperiment: String?,
    appSource: String?,
    variantId: Long,
    onCalendarClosed: (
        LocalDate?,
        LocalDate?,
        List<*>
    ) -> Unit
) {

    composeView.setContent {
        AppScaffold {
            CalendarContentRenderer(betaExperiment, appSource ?: "", {startDate, endDate, months->

                onCalendarClosed(startDate, endDate, months ?: emptyList<Any>())

                },variantId).renderContent()
        }
    }
}

/**
 * Hosts the coupon entry and passes on the applied flag and the entered code.
 */
fun setCouponCompose(
    composeView: ComposeView,
    controller: ComposeStateHolder,
    onCouponEntered: (Boolean, String) -> Unit
) {

    composeView.setContent {
        CouponItem(controller) { applied, enteredCoupon ->
            onCouponEntered(applied, enteredCoupon)
        }
    }
}

/**
 * When the tooltip finishes, the host view is set to GONE before onFinish runs, so the callback
 * sees it hidden.
 */
fun setMultiTargetTooltip(
    composeView: ComposeView,
    rectFList: ArrayList<RectF>,
    targetCornerRadiusPx: Float,
    horizontalPaddingPx: Float,
    intendedForSrz: Boolean?,
    onFinish: () -> Unit
) {

    composeView.setContent {
        MultiTargetTooltip(
            rectFList, targetCornerRadiusPx, horizontalPaddingPx, intendedForSrz,composeView
        ) {
            composeView.visibility = View.GONE
            onFinish()
        }
    }
}

/**
 * Hosts the explore-plan screen with the given plans, state holder and purchase callback.
 */
fun setExplorePlanCompose(
    composeView: ComposeView,
    stateHolder: ComposeStateHolder?,
    explorePlanModel: ArrayList<ExplorePlanModel>,
    planPageInterface : PurchaseCallback
) {

    composeView.setContent {
        drawExplorePlanScreen(explorePlanModel,stateHolder,planPageInterface)
    }
}
/**
 * Hosts the magazine logo view, passing the URL, back-click flag, type and state callback.
 */
fun setContent(
    composeView: ComposeView,
    url: String,
    onBackClick: Boolean,
    navigateConfirmationDialog: Boolean,
    type: String?,
    callbackState: (String) -> Unit
) {

    composeView.setContent {
            magazineLogo(Modifier, url, onBackClick, type, callbackState)
    }
}
/**
 * Hosts the magazine toolbar with the brand name and title.
 */
fun setComposeToolbar(
    composeView: ComposeView,
    title: String?,
    brandName: String?
) {

    composeView.setContent {
            magazineLogoToolbar(brandName, title)
    }
}

/**
 * dialogOpen is remembered across recompositions and starts true. When DialogCloseContent's close
 * callback sets it to false, the content leaves the composition. onDialogDismiss is passed to
 * DialogCloseContent as it stands.
 */
fun setComposeContent(
    composeView: ComposeView,
    onDialogDismiss: () -> Unit
) {

    composeView.setContent {
        var dialogOpen by remember { mutableStateOf(true) }
        if (dialogOpen)
            AnimatedVisibility(
                true,
                enter = fadeIn() + scaleIn(),
                exit = fadeOut() + scaleOut()
            ) {
                DialogCloseContent(onDialogDismiss) {
                    dialogOpen = false
                }
            }
    }
}

/**
 * Returns the packed bits of the Compose Color, not an ARGB int.
 */
fun getThemeColor(context: Context, colorResId:Int): Long {
    val colorValue = Color(ContextCompat.getColor(context, colorResId))
    return colorValue.value.toLong()
}

var currentQuery = ""

var currentPage = ""

/**
 * Shows the subscription nudge in a bottom sheet. The ViewModel is scoped to the given owner, so
 * recompositions reuse one instance. confirmValueChange rejects Hidden, so swipe or outside-tap
 * dismissals are refused, and hideSheet and the auto-dismiss coroutine handle hiding instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun setNudgeScreen(
    context: ViewModelStoreOwner,
    application: Application, composeView: ComposeView, nudgeDelaySeconds: Long, onDismissed: () -> Unit
) {
    composeView.setContent {
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = { newState ->
                newState != SheetValue.Hidden
            }
        )
        val scope = rememberCoroutineScope()
        val viewModel= ViewModelProvider(
            context, ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[NudgeViewModel::class.java]


        var showSheet by rememberSaveable { mutableStateOf(false) }

        // Notifies onDismissed first, then launches the sheet coroutine and clears showSheet.
        val hideSheet: () -> Unit = {
            onDismissed()
            scope.launch(block = SheetExpandCoroutine(sheetState))
            showSheet = false
        }


        subscriptionNudgeScreen(
            sheetState = sheetState,
            viewModel = viewModel,
            onDismiss = hideSheet
        )

        // Auto-dismiss after set delay
        LaunchedEffect(nudgeDelaySeconds) {
            // Keyed on nudgeDelaySeconds, so a different delay restarts the countdown.
            SheetAutoDismissCoroutine(scope, nudgeDelaySeconds, { showSheet = it }, sheetState).invoke(this)
        }
}
}
/**
 * Copies the stored download percentage onto each issue whose editionId matches an on-device
 * entry's eid; issues without a match keep their value. The same list is changed in place and
 * returned. If eids repeat, associateBy keeps the last entry, and a null device list leaves every
 * issue unchanged.
 */
fun mergeDownloadPercentages(
    context: Context,
    sourceList: ArrayList<Issues>
): ArrayList<Issues> {
    val db = MagazineDatabase(context)
    db.openDatabase()

    val onMyDeviceList = db.getOnMyDeviceList("1", "8")
    val downloadMap: Map<String, OnMyDevice>? = onMyDeviceList?.associateBy { it.eid }

    // Assign the stored download percentage to each issue
    sourceList.forEach { issue ->
        downloadMap?.get(issue.editionId)?.let { device ->
            issue.downnloadPercentage = device.downloadPercentage
        }
    }

    return sourceList
}

/**
 * Walks directories depth-first and returns only non-directory entries. When listFiles returns
 * null, for a non-directory or an I/O error, that directory adds nothing.
 */
fun listFilesRecursive(parentDir: File): List<File> {
    val files: MutableList<File> = ArrayList()
    val entries = parentDir.listFiles()
    if (entries != null) {
        for (entry in entries) {
            if (entry.isDirectory()) {
                files.addAll(listFilesRecursive(entry))
            } else {
                files.add(entry)
            }
        }
    }
    return files
}


/**
 * Launches in the caller's scope and returns at once while the snackbar shows.
 */
fun showSnackBar(coroutineScope: CoroutineScope, snackBarHostState: SnackbarHostState, message: String) {
    coroutineScope.launch {
        snackBarHostState.showSnackbar(message)
    }
}

/**
 * Converts micros to units and formats them in the default locale with the pricing phase's
 * currency. A dot followed only by zeros is then removed, so "₹199.00" becomes "₹199", while
 * "$4.99" and "$1.05" stay unchanged.
 */
fun formatPrice(pricingPhase: ProductDetails.PricingPhase): String {
    val priceMicros = pricingPhase.priceAmountMicros
    val currencyCode = pricingPhase.priceCurrencyCode
    val amount = priceMicros / 1_000_000.0

    val format = NumberFormat.getCurrencyInstance().apply {
        currency = Currency.getInstance(currencyCode)
    }

    return format.format(amount).replace(Regex("(\\.0+)(?!\\d)"), "")
}

/**
 * Formats with no fraction digits; NumberFormat rounds half-even by default, so 99.5 shows as 100
 * and 98.5 as 98.
 */
fun formatPriceRounded(amount: Double, pricingPhase: ProductDetails.PricingPhase): String {
    val currencyCode = pricingPhase.priceCurrencyCode
    val format = NumberFormat.getCurrencyInstance().apply {
        currency = Currency.getInstance(currencyCode)
        maximumFractionDigits = 0
        minimumFractionDigits = 0
    }

    return format.format(amount)
}

fun getComposeColor(context: Context, colorResId: Int): Color = Color(ContextCompat.getColor(context, colorResId))

/** The amount written with the currency sign of an already formatted price, e.g. (99.9, "₹1,199") gives "₹99.90". */
fun formatAmount(amount: Double, formattedPrice: String): String {
    // Every character that is not a digit, dot, comma or whitespace is kept in order as the
    // prefix, so a sign written after the number moves in front of it.
    val currency = formattedPrice.replace(Regex("[\\d.,\\s]"), "")
    return currency + DecimalFormat("#,##0.00").format(amount)
}
