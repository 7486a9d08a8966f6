/*
 * Builds the body of a subscription nudge sheet in Compose and routes plan taps to an in-place
 * order, the full subscription screen, or a caller callback. renderSheet reads the first nudge
 * campaign from the shared campaignResponse to fill the carousel, title and feature rows, then
 * draws at most two plan buttons from selectedMonthlyPlan. The first button calls onPlanClick and
 * the second calls onSubscribeClick, and both log analytics through NudgeViewModel before checking
 * the stored user details. A logged-in user who is not a guest purchaser gets an order through
 * viewModel.placeOrder, or the full plans screen when the second button reads View All Plans. Any
 * other user has the plan written to plansState and then onPlanChosen runs, so that callback can
 * read the new value.
 */
package com.talvarex.evrorex.compose.presentation.nudges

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
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.SubscribePlanButton
import com.talvarex.evrorex.models.PlansItem
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.campaignResponse
import com.evrorex.googleinapp.billing.models.Device
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import app.database.MagazineDatabase

/**
 * Holds the sheet's callbacks and states for renderSheet. selectedMonthlyPlan decides which plan
 * buttons appear, plansState receives the plan picked on the callback path, onPlanChosen is the
 * callback run right after that write, and selectedPlan is a Boolean flag that closing the sheet
 * sets to true.
 */
class SheetContent(
    private val onDismiss: () -> Unit,
    private val viewModel: NudgeViewModel,
    private val selectedPlan: MutableState<Boolean>,
    private val selectedMonthlyPlan: MutableState<List<PlansItem?>>,
    private val context: Context,
    private val database: MagazineDatabase?,
    private val onPlanChosen: () -> Unit,
    private val plansState: MutableState<PlansItem?>,
) {

    /**
     * The parameters shadow the constructor fields of the same names, and renderSheet passes those
     * fields in. The sheet is dismissed first, then the cross action is logged, then the flag is
     * raised.
     */
    private fun closeSheet(
      onDismiss: () -> Unit,
      viewModel: NudgeViewModel,
      selectedPlan: MutableState<Boolean>,
  ) {
      onDismiss()
      viewModel.trackEngagement("action", "cross")
      selectedPlan.value = true
  }

    /**
     * Handler for the second plan button. plans is the whole list shown in the sheet, and its size
     * decides whether this tap is a direct purchase of selectedPlan or a request to see all plans.
     */
    fun onSubscribeClick(
        plans: MutableState<List<PlansItem?>>,
        viewModel: NudgeViewModel,
        selectedPlan: PlansItem?,
        database: MagazineDatabase?,
        context: Context,
        selectedPlanStates: () -> Unit,
        selectedPlanState: MutableState<PlansItem?>,
    ) {
        // With two or fewer plans the second button showed a price, so the tap buys that plan.
        // With more than two it read View All Plans.
        if (plans.value.size <= 2) {
            // The label maps duration 2 to month, 5 to 6 months and any other value to year. For
            // example, priceFormatted "₹99" with duration 2 gives "Subscribe for ₹99 /month", and
            // a null plan gives "Subscribe for  /year".
            viewModel.trackEngagement(
                "action",
                "Subscribe" + " for " + (selectedPlan?.priceFormatted ?: "") + " /" +
                        (if (selectedPlan?.duration == 2) {
                            "month"
                        } else if (selectedPlan?.duration == 5) {
                            "6 months"
                        } else {
                            "year"
                        })
            )
            // Missing user details, or a null or empty userID, count as not logged in, and that
            // user takes the callback path further down instead of placing an order.
            if (database?.userDetails != null) {
                if (database.userDetails?.userID != null && database.userDetails?.userID?.isNotEmpty() == true) {
                    // The guest check runs only when uuID is present. A logged-in user with a null
                    // uuID skips it and gets an order with an empty userUniqueId.
                    if (database.userDetails?.uuID != null && (AppUtils.isGuestPurchaseUser(
                            context,
                            database.userDetails
                        ))
                    ) {
                        // The state is written before the callback runs, so onPlanChosen sees the
                        // plan that was just tapped.
                        selectedPlanState.value = selectedPlan
                        selectedPlanStates()
                    } else {
                        // The ANDROID_ID is read once and used for both the request and its nested
                        // Device, so the two deviceId fields always match.
                        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                        // Subscribe action
                        val orderRequest = InitPlaceOrderRequest().apply {
                            this.deviceId = deviceId
                            // A missing plan or baseSku leaves sku empty, and a null plan turns
                            // duration into "0".
                            sku = selectedPlan?.baseSku?.android ?: ""
                            userId = database.userDetails?.userID ?: ""
                            userUniqueId = database.userDetails?.uuID ?: ""
                            type = "gold"
                            app = "reader"
                            duration = (selectedPlan?.duration ?: 0).toString()
                            abtesting = ""

                            // The referrer comes from the referrer_api key of the referral
                            // preferences and falls back to an empty string.
                            val referrer = context.getSharedPreferences("referral", Context.MODE_PRIVATE)
                            this.referrer = referrer?.getString("referrer_api", "")
                            val refer =
                                context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE)
                            val usrRef = refer.getString("usr_ref", "")
                            // referrerId is set only when a non-empty referral code is stored, so
                            // otherwise the request keeps its own default for that field.
                            if (!usrRef.isNullOrEmpty()) {
                                referrerId = usrRef
                            }
                            googleId = UserPrefs.getInstance(context)
                                .getStringWithDefault("googleId","")
                            paymentOption = "Debit Card"

                            packageName = "com.example.reader"
                            // Epoch milliseconds are cut down to whole seconds by integer
                            // division. For example, 12345678 ms becomes "12345".
                            timeStamp = (System.currentTimeMillis() / 1000).toString()
                            // The currency falls back to INR when no sku_currency preference is
                            // stored.
                            currency = UserPrefs.getInstance(context)
                                .getStringWithDefault("sku_currency", "INR")
                            amount = "0"
                            device = Device().apply {
                                this.deviceId = deviceId
                                deviceName = Build.MANUFACTURER + " " + Build.MODEL
                                country = database.userDetails?.country_Code ?: ""
                                os = "Android"
                                osVersion = Build.VERSION.RELEASE
                                appVersion = "8.70.0"
                                appVersionCode = "860331"
                            }
                            token = UserPrefs.getInstance(context)
                                .getUserTokenFrom(context)
                        }
                        // The order goes to the view model first, and then a purchase-initiated
                        // event is logged with the same request object.
                        viewModel.placeOrder(orderRequest)
                        EventTracker().trackPurchaseInitiated(orderRequest, "", "")
                    }
                } else {
                    selectedPlanState.value = selectedPlan
                    selectedPlanStates()
                }
            } else {
                selectedPlanState.value = selectedPlan
                selectedPlanStates()
            }
        } else {
            // Only the nudge action is logged on this branch, with no price label, because the
            // button did not show a price.
            viewModel.trackNudgeAction("View All Plans")
            if (database?.userDetails != null) {
                if (database.userDetails?.userID != null && database.userDetails?.userID?.isNotEmpty() == true) {
                    if (database.userDetails?.uuID != null && (AppUtils.isGuestPurchaseUser(
                            context,
                            database.userDetails
                        ))
                    ) {
                        selectedPlanState.value = selectedPlan
                        selectedPlanStates()
                    } else {
                        // The full subscription screen opens without the tapped plan, and neither
                        // plansState nor the callback is touched.
                        context.startActivity(
                            Intent(
                                context,
                                SubscriptionPaymentIndiaActivityNew::class.java
                            )
                        )
                    }
                } else {
                    selectedPlanState.value = selectedPlan
                    selectedPlanStates()
                }
            } else {
                selectedPlanState.value = selectedPlan
                selectedPlanStates()
            }
        }
    }

    /**
     * Handler for the first, highlighted plan button. Unlike onSubscribeClick it does not check
     * the plan count, and it logs the same price label twice, once as an engagement action and
     * once as a nudge action.
     */
    fun onPlanClick(
        viewModel: NudgeViewModel,
        selectedPlan: PlansItem?,
        database: MagazineDatabase?,
        context: Context,
        selectedPlanStates: () -> Unit,
        selectedPlanState: MutableState<PlansItem?>,
    ) {
        viewModel.trackEngagement(
            "action",
            "Subscribe" + " for " + (selectedPlan?.priceFormatted ?: "") + " /" +
                    (if (selectedPlan?.duration == 2) {
                        "month"
                    } else if (selectedPlan?.duration == 5) {
                        "6 months"
                    } else {
                        "year"
                    })
        )
        viewModel.trackNudgeAction(
            "Subscribe" + " for " + (selectedPlan?.priceFormatted ?: "") + " /" +
                    (if (selectedPlan?.duration == 2) {
                        "month"
                    } else if (selectedPlan?.duration == 5) {
                        "6 months"
                    } else {
                        "year"
                    })
        )
        // One combined check takes the place of the nested userDetails and userID checks in
        // onSubscribeClick. A null database, null details or an empty userID all fall through to
        // the callback path at the end.
        if (database?.userDetails?.userID != null && database.userDetails?.userID?.isNotEmpty() == true) {
            if (database.userDetails?.uuID != null && (AppUtils.isGuestPurchaseUser(
                    context,
                    database.userDetails
                ))
            ) {
                selectedPlanState.value = selectedPlan
                selectedPlanStates()
            } else {
                // The request built here matches the one in onSubscribeClick field for field, so a
                // change to one leaves the two out of step unless it is made in both.
                val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                // Subscribe action
                val orderRequest = InitPlaceOrderRequest().apply {
                    this.deviceId = deviceId
                    sku = selectedPlan?.baseSku?.android ?: ""
                    userId = database.userDetails?.userID ?: ""
                    userUniqueId = database.userDetails?.uuID ?: ""
                    type = "gold"
                    app = "reader"
                    duration = (selectedPlan?.duration ?: 0).toString()
                    abtesting = ""

                    val referrer = context.getSharedPreferences("referral", Context.MODE_PRIVATE)
                    this.referrer = referrer?.getString("referrer_api", "")
                    val refer = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE)
                    val usrRef = refer.getString("usr_ref", "")
                    if (!usrRef.isNullOrEmpty()) {
                        referrerId = usrRef
                    }
                    googleId = UserPrefs.getInstance(context)
                        .getStringWithDefault("googleId","")
                    paymentOption = "Debit Card"

                    packageName = "com.example.reader"
                    timeStamp = (System.currentTimeMillis() / 1000).toString()
                    currency = UserPrefs.getInstance(context)
                        .getStringWithDefault("sku_currency", "INR")
                    amount = "0"
                    device = Device().apply {
                        this.deviceId = deviceId
                        deviceName = Build.MANUFACTURER + " " + Build.MODEL
                        country = database.userDetails?.country_Code ?: ""
                        os = "Android"
                        osVersion = Build.VERSION.RELEASE
                        appVersion = "8.70.0"
                        appVersionCode = "860331"
                    }
                    token = UserPrefs.getInstance(context).getUserTokenFrom(context)
                }
                viewModel.placeOrder(orderRequest)
                EventTracker().trackPurchaseInitiated(orderRequest, "", "")
            }
        } else {
            selectedPlanState.value = selectedPlan
            selectedPlanStates()
        }
    }

    /**
     * The privacy handler opens the page and then logs the action. The terms handler below does
     * the same two steps in the reverse order.
     */
    fun onPrivacyClick(context: Context, viewModel: NudgeViewModel) {
        openUrlInBrowser(context, "https://www.reader.example/app/privacy-policy")
        viewModel.trackNudgeAction("privacy-policy")
    }

    fun onTermsClick(viewModel: NudgeViewModel, context: Context) {
        viewModel.trackNudgeAction("terms of use")
        openUrlInBrowser(context, "https://www.reader.example/app/terms")
    }

    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column. It reads
     * the constructor fields directly and passes them on to the handlers above.
     */
    @Composable
    fun ColumnScope.renderSheet() {
        // wrapContentHeight sizes the sheet to its content, and verticalScroll lets that content
        // scroll when it is taller than the space the sheet gets.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .verticalScroll(rememberScrollState())
                .padding(top = 25.dp)
        ) {
            // The close icon sits at the end of the row, and tapping it runs closeSheet with the
            // constructor's dismiss callback, view model and flag.
            Image(
                painter = painterResource(R.drawable.close_icon),
                contentDescription = "Close",
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(16.dp)
                    .clickable { closeSheet(onDismiss, viewModel, selectedPlan) }
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surface,
                        RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp)
                    )
                    .padding(vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // campaignResponse is a shared value read each time this composes. getOrNull(0)
                // yields null for an empty campaign list, so every value below then takes its
                // fallback.
                val campaign = campaignResponse

                val items = campaign?.nudgeCampaigns?.getOrNull(0)
                val imageUrlsIndia = items?.planDetails?.images?.imagesIn

                // India images first, the default set otherwise
                val imageUrls = imageUrlsIndia ?: items?.planDetails?.images?.jsonMemberDefault ?: emptyList()
                // SlantedCarousel gets an empty list when the campaign has neither image set.
                SlantedCarousel(imageUrls)

                // The English campaign title is used when present, and the bundled subscription
                // string is used otherwise.
                val title = items?.planDetails?.title?.en ?: stringResource(R.string.subscription_content)
                HindText(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    fontSize = 24.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // A null description list draws no feature rows, but the 10dp-spaced
                        // column is still composed.
                        val features = items?. planDetails?.description

                        // Bundled icon for each feature position
                        val fallbackIcons = listOf(
                            R.drawable.unlimited,
                            R.drawable.newspaper,
                            R.drawable.freeexperience
                        )

                        features?.forEachIndexed { index, feature ->
                            val icon = feature?.icon
                            // Bundled icons are matched by position. Features past the third reuse
                            // the first icon. The remote icon is passed alongside so FeatureItem
                            // can choose between the two.
                            val iconRes = fallbackIcons.getOrElse(index) { R.drawable.unlimited }
                            // A feature with no English text shows the bundled subscription string
                            // instead.
                            val featureText = feature?.text?.en ?: stringResource(R.string.subscription_content)

                            FeatureItem(icon, iconRes, text = featureText)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))

                // Only indexes 0 and 1 get a button or a badge. Later entries still compose an
                // empty row and its spacer.
                selectedMonthlyPlan.value.forEachIndexed { index, plan ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                    ) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // index % 2 == 0 combined with index < 2 is true only for index 0, so
                            // only the first plan gets the filled, highlighted button wired to
                            // onPlanClick.
                            if (index % 2 == 0 && index < 2) {
                                SubscribePlanButton(
                                    context = context,
                                    text = buildPriceText(plan, Color.White),
                                    backgroundColor = colorResource(R.color.linkColorNew),
                                    textColor = Color.White,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(60.dp),
                                    onClick = {
                                        onPlanClick(viewModel, plan, database, context, onPlanChosen, plansState)
                                    }
                                )
                            } else if (index < 2) {
                                // The second button's text depends on the whole list size. With
                                // three plans it reads View All Plans, and with two it shows the
                                // second plan's price.
                                val buttonText = if (selectedMonthlyPlan.value.size > 2) {
                                    AnnotatedString("View All Plans")
                                } else {
                                    buildPriceText(plan, colorResource(R.color.background_text_color))
                                }
                                SubscribePlanButton(
                                    context = context,
                                    text = buttonText,
                                    backgroundColor = colorResource(R.color.background_container_color),
                                    textColor = colorResource(R.color.background_text_color),
                                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(60.dp),
                                    onClick = {
                                        onSubscribeClick(
                                            selectedMonthlyPlan,
                                            viewModel,
                                            plan,
                                            database,
                                            context,
                                            onPlanChosen,
                                            plansState
                                        )
                                    }
                                )
                            }
                            // Discount badge, not shown for six-month plans
                            if ((plan?.discountPercent ?: 0) > 0 && index < 2) {
                                if (plan?.duration != 5) {
                                    // Aligned to the top end of the button box and moved up 19dp,
                                    // so the badge straddles the button's top edge 15dp in from
                                    // the right.
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(end = 15.dp)
                                            .offset(y = (-19).dp)
                                            .background(
                                                Brush.horizontalGradient(
                                                    listOf(Color(0xFFD93131), Color(0xFFEF8D3A))
                                                ),
                                                RoundedCornerShape(50)
                                            )
                                            .padding(horizontal = 15.dp, vertical = 4.dp)
                                    ) {
                                        // For example, a plan with discountPercent 20 shows "Save
                                        // 20%".
                                        Text(
                                            text = "Save ${plan?.discountPercent}%",
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // This 12dp spacer is added after every entry, including entries past the
                    // second that draw no button.
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // This composition context shadows the constructor's context field, and only the
                // privacy and terms handlers below use it.
                val context = LocalContext.current

                // Both lambdas capture the local context and the view model, and they pass them to
                // the handlers in the order each handler's signature expects.
                TermsAndConditionsText(
                    onPrivacyClick = { onPrivacyClick(context, viewModel) },
                    onTermsClick = {
                        onTermsClick(viewModel, context)
                    }
                )
            }
        }
    }
}
