/*
 * Builds the body of a subscription nudge sheet and decides what happens when one of its plan
 * buttons is tapped. Content() reads the first nudge campaign in the shared campaignResponse to
 * get carousel images, a title and feature rows. It then draws buttons for the first two entries
 * of plansState: the first calls onSubscribeClick and the second calls onPlanClick. Both handlers
 * check the login and active-plan state first. Logged-out users and users with an active plan get
 * selectedPlanState set and onSubscribed called. Other logged-in users get either an order request
 * sent through tracker.placeOrder or a payment activity started, with analytics sent through the
 * NudgeViewModel along the way.
 */
package com.talvarex.evrorex.presentation.ui.nudges

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvarex.evrorex.R
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.goldpayment.GoldPaymentActivityNew
import com.talvarex.evrorex.models.PlansItem
import com.talvarex.evrorex.compose.components.SubscribePlanButton
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.presentation.nudges.NudgeViewModel
import com.talvarex.evrorex.compose.presentation.nudges.openUrlInBrowser
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.EventTracker
import com.evrorex.googleinapp.billing.models.Device
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest

import app.database.MagazineDatabase

/**
 * Holds the callbacks and shared state for one sheet. plansState supplies the plans that Content
 * draws, and the click handlers write selectedPlanState before they call onSubscribed, so the
 * receiver can read the chosen plan. userSession may be null, which every user check treats as
 * logged out.
 */
class ModalSheetContentComposable(
    private val onDismiss: () -> Unit,
    private val tracker: NudgeViewModel,
    private val plansState: MutableState<List<PlansItem?>>,
    private val context: Context,
    private val userSession: MagazineDatabase?,
    private val onSubscribed: () -> Unit,
    private val selectedPlanState: MutableState<PlansItem?>
) {

    /**
     * Dismisses the sheet first and then records the "cross" engagement, so the event is sent even
     * though the sheet is already closing.
     */
    private fun onCloseClick() {
        onDismiss()
        tracker.trackEngagement("action", "cross")
    }
    /**
     * Handles taps on the second plan button only. With two or fewer plans it acts as a subscribe
     * tap for that plan. With more plans the button reads "View All Plans" and sends logged-in
     * users without an active plan to a payment screen.
     */
    private fun onPlanClick(item: PlansItem?) {
        // Uses the same threshold as hasBackground in Content, where more than two plans switches
        // the button label to "View All Plans", so the label and the behaviour stay in step.
        if (plansState.value.size <= 2) {
            // Duration 2 maps to "month", 5 to "6 months", and any other non-null plan or a null
            // plan to "year". For example, duration 5 with priceFormatted "₹299" yields "Subscribe
            // for ₹299 /6 months".
            val planName = when {
                item?.duration == 2 -> "month"
                item?.duration == 5 -> "6 months"
                item != null -> "year"
                else -> "year"
            }
            tracker.trackEngagement("action", "Subscribe for ${item?.priceFormatted ?: ""} /$planName")
            // A user counts as logged in only when the details exist and userID is neither null
            // nor empty. getUserDetails is called again for each field below rather than reusing
            // this value.
            val userDetails = userSession?.getUserDetails()
            val isUserLoggedIn = userDetails != null && userDetails.userID.isNullOrEmpty().not()
            if (isUserLoggedIn) {
                // An active plan needs a non-null uuID as well as AppUtils.isGoldUser. A
                // missing uuID skips the check and is treated as no active plan.
                val hasActiveSubscription = userSession?.getUserDetails()?.uuID != null && AppUtils.isGoldUser(context)
                if (hasActiveSubscription) {
                    selectedPlanState.value = item
                    onSubscribed()
                } else {
                    // The same ANDROID_ID value becomes both the request's device id and the
                    // nested Device's id.
                    val deviceToken = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    val initPlaceOrderRequest = InitPlaceOrderRequest()
                    initPlaceOrderRequest.setDeviceId(deviceToken)
                    // A plan without a base Android SKU sends an empty SKU, and a missing duration
                    // below is sent as "0".
                    initPlaceOrderRequest.setSku(item?.baseSku?.android ?: "")
                    initPlaceOrderRequest.setUserId(userSession?.getUserDetails()?.userID ?: "")
                    initPlaceOrderRequest.setUserUniqueId(userSession?.getUserDetails()?.uuID ?: "")
                    initPlaceOrderRequest.setType("gold")
                    initPlaceOrderRequest.setApp("evrorex")
                    initPlaceOrderRequest.setDuration((item?.duration ?: 0).toString())
                    initPlaceOrderRequest.setAbtesting("")
                    // The referrer comes from the "referral" preferences under "referrer_api" and
                    // falls back to an empty string when it has never been stored.
                    initPlaceOrderRequest.setReferrer(
                        context.getSharedPreferences(
                            "referral",
                            Context.MODE_PRIVATE
                        )?.getString("referrer_api", "")
                    )
                    val referrerId =
                        context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE)
                            .getString(
                                "usr_ref",
                                ""
                            )
                    // The referrer id is set only when "usr_ref" holds a non-empty value, so the
                    // field stays unset when no value is stored.
                    if (referrerId?.isNotEmpty() == true)
                        initPlaceOrderRequest.setReferrerId(referrerId)

                    initPlaceOrderRequest.setGoogleId(
                        UserPrefs.getInstance(context).getStringWithDefault("googleId", "")
                    )
                    initPlaceOrderRequest.setPaymentOption("Debit Card")
                    initPlaceOrderRequest.setPackageName("com.talvarex.evrorex")
                    // The timestamp is in whole seconds: 1700000000123 ms becomes "1700000000".
                    initPlaceOrderRequest.setTimeStamp((System.currentTimeMillis() / 1000).toString())
                    // The currency falls back to "INR" when no "sku_currency" preference exists.
                    // The amount below is always sent as "0" from this sheet.
                    initPlaceOrderRequest.setCurrency(
                        UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "INR")
                    )
                    initPlaceOrderRequest.setAmount("0")
                    val device = com.evrorex.googleinapp.billing.models.Device()
                    device.setDeviceId(deviceToken)
                    device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL)
                    device.setCountry(userSession?.getUserDetails()?.country_Code ?: "")
                    device.setOs("Android")
                    device.setOsVersion(Build.VERSION.RELEASE)
                    device.setAppVersion("8.66.2")
                    device.setAppVersionCode("860202")
                    // The Device object must be fully populated before it is attached, because it
                    // is built separately and handed over in a single call.
                    initPlaceOrderRequest.setDevice(device)
                    initPlaceOrderRequest.setToken(UserPrefs.getInstance(context).getUserTokenFrom(context))
                    // The purchase-initiated event is logged before the order is handed to the
                    // view model, so it is recorded even if placing the order fails later.
                    EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, "", "")
                    tracker.placeOrder(initPlaceOrderRequest)
                }
            } else {
                // Logged-out users are not sent to payment here. The chosen plan is stored and
                // onSubscribed decides what comes next.
                selectedPlanState.value = item
                onSubscribed()
            }
        } else {
            // Any list of more than two plans lands here. This is tracked as "View All Plans",
            // matching the button's label.
            tracker.trackNudgeAction("View All Plans")
            val userDetails = userSession?.getUserDetails()
            val isUserLoggedIn = userDetails != null && userDetails.userID.isNullOrEmpty().not()
            if (isUserLoggedIn) {
                val hasActiveSubscription = userSession?.getUserDetails()?.uuID != null && AppUtils.isGoldUser(context)
                if (hasActiveSubscription) {
                    selectedPlanState.value = item
                    onSubscribed()
                } else {
                    // Users with an Indian currency get the India subscription payment screen, and
                    // everyone else gets the gold payment screen. In both cases the chosen plan is
                    // not passed in the Intent.
                    context.startActivity(
                        if (AppUtils.isIndianCurrency(context))
                            Intent(context, SubscriptionPaymentIndiaActivityNew::class.java)
                        else
                            Intent(context, GoldPaymentActivityNew::class.java)
                    )
                }
            } else {
                selectedPlanState.value = item
                onSubscribed()
            }
        }
    }
    /**
     * Runs for the filled first button. It builds the same label as onPlanClick and records it
     * both as an engagement and as a nudge action, then follows the same login and active-plan
     * branches as onPlanClick's two-or-fewer path.
     */
    private val onSubscribeClick: (PlansItem?) -> Unit = { item ->
        tracker.trackEngagement("action", "Subscribe for ${item?.priceFormatted ?: ""} /${when {
            item?.duration == 2 -> "month"
            item?.duration == 5 -> "6 months"
            item != null -> "year"
            else -> "year"
        }}")
        tracker.trackNudgeAction("Subscribe for ${item?.priceFormatted ?: ""} /${when {
            item?.duration == 2 -> "month"
            item?.duration == 5 -> "6 months"
            item != null -> "year"
            else -> "year"
        }}")
        val userDetails = userSession?.getUserDetails()
        val isUserLoggedIn = userDetails != null && userDetails.userID.isNullOrEmpty().not()
        if (isUserLoggedIn) {
            // Same active-plan test as in onPlanClick: a null uuID counts as no active plan,
            // whatever AppUtils.isGoldUser reports.
            val hasActiveSubscription = userSession?.getUserDetails()?.uuID != null && AppUtils.isGoldUser(context)
            if (hasActiveSubscription) {
                selectedPlanState.value = item
                onSubscribed()
            } else {
                // This request is built field for field like the one in onPlanClick, so any field
                // change must be made in both places to keep purchases from either button
                // identical.
                val deviceToken = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                val initPlaceOrderRequest = InitPlaceOrderRequest()
                initPlaceOrderRequest.setDeviceId(deviceToken)
                initPlaceOrderRequest.setSku(item?.baseSku?.android ?: "")
                initPlaceOrderRequest.setUserId(userSession?.getUserDetails()?.userID ?: "")
                initPlaceOrderRequest.setUserUniqueId(userSession?.getUserDetails()?.uuID ?: "")
                initPlaceOrderRequest.setType("gold")
                initPlaceOrderRequest.setApp("evrorex")
                initPlaceOrderRequest.setDuration((item?.duration ?: 0).toString())
                initPlaceOrderRequest.setAbtesting("")
                initPlaceOrderRequest.setReferrer(
                    context.getSharedPreferences("referral", Context.MODE_PRIVATE)
                        ?.getString("referrer_api", "")
                )
                val referrerId =
                    context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE)
                        .getString("usr_ref", "")
                // An empty or missing "usr_ref" leaves the referrer id unset.
                if (referrerId?.isNotEmpty() == true) initPlaceOrderRequest.setReferrerId(referrerId)
                initPlaceOrderRequest.setGoogleId(
                    UserPrefs.getInstance(context).getStringWithDefault("googleId", "")
                )
                initPlaceOrderRequest.setPaymentOption("Debit Card")
                initPlaceOrderRequest.setPackageName("com.talvarex.evrorex")
                initPlaceOrderRequest.setTimeStamp((System.currentTimeMillis() / 1000).toString())
                initPlaceOrderRequest.setCurrency(
                    UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "INR")
                )
                // Amount, payment option and package name are fixed values for every order from
                // this sheet, and only SKU, duration, user and device details vary.
                initPlaceOrderRequest.setAmount("0")
                val device = Device()
                device.setDeviceId(deviceToken)
                device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL)
                device.setCountry(userSession?.getUserDetails()?.country_Code ?: "")
                device.setOs("Android")
                device.setOsVersion(Build.VERSION.RELEASE)
                device.setAppVersion("8.66.2")
                device.setAppVersionCode("860202")
                initPlaceOrderRequest.setDevice(device)
                initPlaceOrderRequest.setToken(
                    UserPrefs.getInstance(context).getUserTokenFrom(context)
                )
                // As in onPlanClick, the initiation event is logged first and the order is then
                // placed through the view model.
                EventTracker().trackPurchaseInitiated(initPlaceOrderRequest, "", "")
                tracker.placeOrder(initPlaceOrderRequest)
            }
        } else {
            // Without a logged-in user, the plan is stored in selectedPlanState before
            // onSubscribed runs, so the callback can read it.
            selectedPlanState.value = item
            onSubscribed()
        }
    }
    /**
     * Takes the Context as a parameter, and Content passes in its composition context. The privacy
     * link opens before tracking, while openTermsOfUse below tracks first.
     */
    private val openPrivacyPolicy: (Context) -> Unit = { context ->
        openUrlInBrowser(context, "https://www.reader-app.example/app/privacy-policy")
        tracker.trackNudgeAction("privacy-policy")
    }
    private val openTermsOfUse: (Context) -> Unit = { context ->
        tracker.trackNudgeAction("terms of use")
        openUrlInBrowser(context, "https://www.reader-app.example/app/terms")
    }

    /**
     * Declared on ColumnScope, so it can only be called from inside a Column's content lambda,
     * such as the sheet's own.
     */
    @Composable
    fun ColumnScope.Content() {
        // The vertical scroll keeps every plan button and the terms text reachable when the
        // content is taller than the sheet.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .verticalScroll(rememberScrollState())
                .padding(top = 25.dp)
        ) {
            // The close icon sits at the end edge, and a tap runs onCloseClick, which dismisses
            // the sheet and then tracks the action.
            Image(
                painter = painterResource(R.drawable.close_icon),
                contentDescription = "Close",
                modifier = Modifier.align(Alignment.End).padding(16.dp).clickable { onCloseClick() }
            )
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp))
                    .padding(vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Carousel
                val images = com.talvarex.evrorex.utils.campaignResponse?.nudgeCampaigns?.getOrNull(0)?.planDetails?.images?.imagesIn
                    ?: com.talvarex.evrorex.utils.campaignResponse?.nudgeCampaigns?.getOrNull(0)?.planDetails?.images?.jsonMemberDefault ?: emptyList()
                // Gets imagesIn when present, otherwise jsonMemberDefault, and an empty list when
                // the campaign or both image lists are missing.
                SlantedCarousel(images)
                // Title
                HindText(
                    text = com.talvarex.evrorex.utils.campaignResponse?.nudgeCampaigns?.getOrNull(0)?.planDetails?.title?.en ?: stringResource(R.string.subscription_content),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    fontSize = 24.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The Box centres the feature column as a block while the rows inside it stay
                // start-aligned.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Features

                        val featureList = com.talvarex.evrorex.utils.campaignResponse?.nudgeCampaigns?.getOrNull(0)?.planDetails?.description

                        // These local icons are matched to features by position. A fourth or later
                        // feature falls back to the "unlimited" icon through getOrElse.
                        val icons = listOf(
                            R.drawable.unlimited,
                            R.drawable.newspaper,
                            R.drawable.freeexperience
                        )

                        // A null description list draws no feature rows. A feature without English
                        // text shows the generic subscription string instead.
                        featureList?.forEachIndexed { index, item ->
                            FeatureItem(
                                icon = item?.icon,
                                iconRes = icons.getOrElse(index) { R.drawable.unlimited },
                                text = item?.text?.en ?: stringResource(R.string.subscription_content)
                            )
                        }
                    }
                }
                // Subscription Buttons
                Spacer(modifier = Modifier.height(20.dp))
                // Reading plansState.value during composition makes this section redraw whenever
                // the plan list is replaced.
                val plans = plansState.value
                // Every plan goes through the loop, but only indexes 0 and 1 draw a button or a
                // badge. With four plans the sheet shows two buttons, and the last two plans add
                // only empty boxes and spacers.
                plans.forEachIndexed { index, item ->
                    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // The first plan gets the filled subscribe button; the second shows its price,
                            // or "View All Plans" when more than two plans exist
                            if (index % 2 == 0 && index < 2) {
                                // The first button's price text is white to contrast with the
                                // link-coloured fill.
                                val subscribeText = buildSubscribeText(item, Color.White)

                                SubscribePlanButton(
                                    context = context,
                                    text = subscribeText,
                                    modifier = Modifier.fillMaxWidth().height(60.dp),
                                    backgroundColor = colorResource(R.color.linkColorNew),
                                    textColor = Color.White,
                                    onClick = {
                                        onSubscribeClick(item)
                                    },
                                )
                            } else if (index < 2) {
                                // Only the label depends on the plan count. The background, text
                                // colour and outline stay the same either way.
                                val hasBackground = plansState.value.size > 2
                                val text = if (hasBackground) {
                                    AnnotatedString("View All Plans")
                                } else {
                                    // With two or fewer plans, the second button shows this plan's
                                    // own price text in the container text colour.
                                    buildSubscribeText(item, colorResource(R.color.background_text_color))
                                }
                                val backgroundColor = colorResource(R.color.background_container_color)
                                val textColor = colorResource(R.color.background_text_color)
                                SubscribePlanButton(
                                    context = context,
                                    text = text,
                                    modifier = Modifier.fillMaxWidth().height(60.dp),
                                    backgroundColor = backgroundColor,
                                    textColor = textColor,
                                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                                    onClick = {
                                        onPlanClick(item = item)
                                    },
                                )
                            }
                            // Discount badge
                            if ((item?.discountPercent ?: 0) > 0 && index < 2 && item?.duration != 5) {
                                // The badge shows only when the discount is above zero, the plan
                                // is one of the first two, and its duration is not 5. The -19dp
                                // offset lifts it over the button's top edge, and a discount of 20
                                // reads "Save 20%".
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(end = 15.dp)
                                        .offset(y = (-19).dp)
                                        .background(
                                            Brush.horizontalGradient(listOf(Color(0xFFD93131), Color(0xFFEF8D3A))),
                                            shape = RoundedCornerShape(50)
                                        )
                                        .padding(horizontal = 15.dp, vertical = 4.dp)
                                ) {
                                    Text(
                                        text = "Save ${item?.discountPercent}%",
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                    // A 12dp gap follows every plan, including those past the second that draw no
                    // button.
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // This local value shadows the class's context field, so the policy and terms
                // links open with the context of the current composition.
                val context = LocalContext.current
                // Each link passes the composition context to its handler, and the handler opens
                // the browser and records a nudge action.
                TermsAndConditionsText(
                    onPrivacyClick = { openPrivacyPolicy(context) },
                    onTermsClick = { openTermsOfUse(context) }
                )
            }
        }
    }
}
