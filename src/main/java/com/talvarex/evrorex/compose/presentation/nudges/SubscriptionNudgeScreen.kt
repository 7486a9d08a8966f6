/*
 * Shows a subscription offer in a modal bottom sheet and carries it from plan choice to the store
 * purchase. The sheet lists the first nudge campaign's plans as price cards under an endlessly
 * scrolling, tilted carousel of cover images, and tapping a card stores it in selectedPlan.
 * Continue runs the login launcher, whose result goes to onPurchaseResult, which builds an
 * InitPlaceOrderRequest for the selected plan and passes it to NudgeViewModel.placeOrder. When the
 * view model's state later carries an initOrderResponse, the screen passes its two parts to
 * PlanPriceManager.launchPurchaseFlow, resets the view model and dismisses itself. Billing is
 * started once, when the screen enters composition, with a callback that holds the plan list
 * state.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.zIndex
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.PlansItem
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.campaignResponse
import com.evrorex.googleinapp.billing.models.Device
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import app.database.MagazineDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppTheme
import kotlin.math.abs

/**
 * Cover URLs for SlantedCarousel. Because the list has more than one entry, the carousel uses its
 * endless scrolling, overlap and tilt.
 */
private val magazineImages = listOf<String>(
    "https://files.reader.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.reader.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.reader.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.reader.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.reader.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.reader.example/resize/magazine/1523352681/1754905878/view/1.jpg"
)

/**
 * The caller owns sheetState and onDismiss. onDismiss runs when the user dismisses the sheet and
 * again after a purchase flow has been launched, so it must cope with being reached by either
 * path.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun subscriptionNudgeScreen(
    sheetState: SheetState,
    viewModel: NudgeViewModel,
    onDismiss: () -> Unit
) {
    // Needed only so the non-suspending dismiss callback can call the suspending sheetState.hide.
    val scope = rememberCoroutineScope()
    val magazines: List<String> = magazineImages
    var centerIndex by remember { mutableIntStateOf(1) }
    var isDragging by remember { mutableStateOf(value = false) }
    val isProcessing = remember { mutableStateOf(false) }
    val selectedPlan = remember { mutableStateOf<PlansItem?>(null) }
    val pagerState = rememberPagerState(initialPage = 3) { magazineImages.size }
    // Plans of the first nudge campaign that have an Android SKU, shortest duration first
    val buttonStateList = remember {
        // Built once per entry into composition, since remember has no keys, so later changes to
        // campaignResponse do not reach this list on their own. Null plans are dropped by the
        // filter because their SKU reads as null. With no campaign the list is empty, no cards
        // appear, and selectedPlan stays null.
        mutableStateOf<List<PlansItem?>>(
            campaignResponse?.nudgeCampaigns?.firstOrNull()?.planDetails?.plans
                ?.filter { !it?.baseSku?.android.isNullOrEmpty() }
                ?.sortedBy { it?.duration }
                ?: emptyList()
        )
    }
    val context = LocalContext.current
    // This is null when the composition is not hosted by an activity. In that case the purchase
    // effect below skips launching and the pending order stays in the view model state.
    val activity = LocalActivity.current
    // Keyed on context, so a new context gets a new database helper. The database is opened in an
    // effect, and effects run after the composition that starts them.
    val dbHelper = remember(context) { MagazineDatabase(context) }
    LaunchedEffect(dbHelper) {
        dbHelper.openDatabase()
    }

    // Read again on every recomposition. The record is a key of the login launcher, so a changed
    // user record rebuilds the Continue action.
    val userDetail = dbHelper.getUserDetails()
    // The result callback captures the selectedPlan state object, not its value. When login
    // returns, onPurchaseResult therefore reads the plan that was chosen before Continue was
    // tapped.
    val launchLogin = rememberLoginFlowLauncher(
        data = userDetail,
        onResult = { result ->

            onPurchaseResult(
                context, viewModel, dbHelper, selectedPlan, result
            )
        }
    )
    val initOrderState = viewModel.state.collectAsState()
    val isOrderPlaced = remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

            }
        }
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter("offerExpiry"))

        onDispose {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }

    // Keyed on the response, so it runs each time the view model publishes a different value,
    // including null. A null value does nothing.
    LaunchedEffect(initOrderState.value.initOrderResponse) {
        val pendingOrder = initOrderState.value.initOrderResponse
        if (pendingOrder != null && activity != null) {
            // The first and second parts of the pending pair are passed through unchanged, with
            // the current activity as host.
            PlanPriceManager.launchPurchaseFlow(
                activity,
                pendingOrder.first,
                pendingOrder.second
            )
            // Runs only after the store flow has been launched, and the sheet is dismissed last. A
            // response that arrives while the activity is null is therefore not cleared.
            viewModel.resetInitOrder()
            onDismiss()
        }
    }

    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, so billing starts once per entry into composition. The callback receives
        // the plan list state holder, not a copy of its current list.
        PlanPriceManager.startBilling(context, PlanPriceCallback(buttonStateList))
    }
    LaunchedEffect(Unit) {
        while (true) {
            delay(3000)
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % pagerState.pageCount)
        }
    }
    LaunchedEffect(isDragging) {
        if (isDragging) return@LaunchedEffect
        while (true) {
            delay(3000)
            centerIndex = (centerIndex + 1) % magazines.size
        }
    }
    AppTheme {
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch {
                    sheetState.hide()
                }
                onDismiss()
            },
            sheetState = sheetState,
            containerColor = Color.White
        ) {

            Column(
                modifier = Modifier
                    .navigationBarsPadding()
            ) {
                SlantedCarousel(
                    imageResource = magazineImages,
                )
                HindText(
                    text = "Your Ultimate Reading Companion",
                    color = Color(0xFF0F0D0E)
                )

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 16.dp,
                            vertical = 10.dp
                        ),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // One card per plan. isSelected compares each plan with selectedPlan by
                    // equality, and the choice shows only in the price text colour: blue when
                    // selected, black otherwise.
                    buttonStateList.value.forEach { plan ->
                        val isSelected = selectedPlan.value == plan
                        Card(
                            shape = RoundedCornerShape(16.dp),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selectedPlan.value = plan }
                        ) {
                            Text(
                                text = buildPriceText(
                                    plan,
                                    if (isSelected) Color(0xFF0058FF) else Color.Black
                                ),
                                modifier = Modifier.padding(12.dp)
                            )
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 16.dp,
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Both links open fixed URLs through openUrlInBrowser, which shows a toast
                    // instead when nothing can handle them.
                    TermsAndConditionsText(
                        onPrivacyClick = {
                            openUrlInBrowser(context, "https://reader.example/static/privacy-policy.html")
                        },
                        onTermsClick = {
                            openUrlInBrowser(context, "https://reader.example/static/terms-of-use.html")
                        }
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // Continue only triggers the login launcher. The order is built from the login
                    // result, not from this click, and it needs a plan to have been picked before
                    // the tap.
                    Button(
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF0058FF)
                        ),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = 8.dp,
                            pressedElevation = 0.dp,
                            focusedElevation = 8.dp,
                            hoveredElevation = 8.dp,
                            disabledElevation = 0.dp
                        ),
                        modifier = Modifier

                            .clip(RoundedCornerShape(16.dp))
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(16.dp),
                                ambientColor = Color(0xFF0058FF),
                                spotColor = Color(0xFF0058FF)
                            )
                            .fillMaxWidth(),
                        onClick = { launchLogin() }
                    ) {
                        Box(
                            modifier = Modifier
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "Continue",
                                fontSize = 16.sp,
                                modifier = Modifier,
                                color = Color.White
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(align = Alignment.CenterHorizontally)
                        .navigationBarsPadding()
                        .padding(bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    HindText("Trusted by Customers Everywhere")
                }


            }


        }
        DisposableEffect(Unit) {
            onDispose { }
        }
    }
}


/**
 * Builds one paragraph with two tagged link ranges. Each tap is routed by looking up which tag
 * covers the tapped character.
 */
@Composable
fun TermsAndConditionsText(
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit
) {
    val annotatedString = buildAnnotatedString {
        append(stringResource(id = R.string.if_you_choose_to_purchase_payment_will_be_charged))
        append(" ")

        // onClick searches by the tag. The annotation value itself is never read.
        pushStringAnnotation(tag = "PRIVACY", annotation = "privacy")
        withStyle(
            style = SpanStyle(
                color = colorResource(R.color.new_blue),
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append("Privacy Policy")
        }
        // Closing the annotation here keeps the following " & " outside the clickable range.
        pop()

        append(" & ")

        pushStringAnnotation(tag = "TERMS", annotation = "terms")
        withStyle(
            style = SpanStyle(
                color = colorResource(R.color.new_blue),
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append("Terms of Use")
        }
        pop()
    }

    Box(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        contentAlignment = Alignment.Center
    ) {
        // ClickableText reports the character offset of a tap. A zero-width lookup at that offset
        // returns only annotations that cover it, so taps on the leading sentence or on the
        // ampersand match neither tag and do nothing.
        ClickableText(
            modifier = Modifier.fillMaxWidth().padding(
                5.dp
            ),
            text = annotatedString,
            style = TextStyle(
                color = Color.DarkGray,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            ),
            onClick = { offset ->
                annotatedString.getStringAnnotations(tag = "PRIVACY", start = offset, end = offset)
                    .firstOrNull()?.let {
                        onPrivacyClick()
                    }

                annotatedString.getStringAnnotations(tag = "TERMS", start = offset, end = offset)
                    .firstOrNull()?.let {
                        onTermsClick()
                    }
            }
        )
    }
}

/**
 * A non-empty icon string is loaded by Coil with an SVG decoder and a crossfade. Otherwise iconRes
 * is drawn through painterResource, so callers that give no icon must pass a real drawable id.
 */
@Composable
fun FeatureItem(
    icon: String? = null,
    iconRes: Int = 0,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    text: String
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (!icon.isNullOrEmpty()) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(icon)
                    .decoderFactory(SvgDecoder.Factory())
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        } else {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
        HindText(text, color = textColor)
    }
}

/**
 * Draws the image list as an overlapping, tilted, auto-advancing pager. A large virtual page count
 * with periodic recentring makes it appear endless, and each page's scale, offset, rotation and
 * z-order come from its whole-page distance to the current page.
 */
@Composable
fun SlantedCarousel(imageResource: List<String>) {
    val actualCount = imageResource.size
    // An empty list draws nothing. This return also prevents the page % actualCount division by
    // zero further down.
    if (actualCount == 0) return
    // Large virtual page count so the pager can be scrolled endlessly in both directions
    val safeInfinite = if (imageResource.size > 1) 1000 else imageResource.size
    // The pager starts in the middle of its range: page 500 of 1000 for several images, or page 0
    // for a single image, whose pager has only one page.
    val startIndex = safeInfinite / 2
    val pagerState = rememberPagerState(initialPage = startIndex) { safeInfinite }
    val scope = rememberCoroutineScope()
    // isScrollInProgress is checked only when the effect starts. Each 3 second tick launches the
    // next-page animation in its own coroutine, so the loop keeps its timing whatever the
    // animation is doing. With one image the effect exits at once.
    LaunchedEffect(pagerState, actualCount) {
        if (pagerState.isScrollInProgress || imageResource.size <= 1) return@LaunchedEffect
        while (true) {
            delay(3000)
            scope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
        }
    }
    Box(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        val screenWidth = LocalConfiguration.current.screenWidthDp.dp
        // On a 400dp wide screen, cards are 160dp wide and 192dp tall before scaling.
        val itemWidth = 0.4f * screenWidth
        val itemHeight = 1.2f * itemWidth
        // Jump back to the middle before either end of the virtual range is reached
        LaunchedEffect(pagerState.currentPage) {
            // Recentres when the page comes within one image count of either end of the virtual
            // range. With 1000 pages and 6 images, any page below 6 or above 994 jumps back near
            // page 500, to the page showing the same image, so auto-advance and swiping never run
            // off the range.
            if (pagerState.currentPage < imageResource.size ||
                pagerState.currentPage > safeInfinite - imageResource.size
            ) {
                // The target keeps the current image. For example, page 995 with 6 images gives
                // 500 - 2 + 5 = 503, and 503 % 6 is also 5.
                pagerState.scrollToPage(
                    startIndex - startIndex % imageResource.size + pagerState.currentPage % imageResource.size
                )
            }
        }
        val userScrollEnabled = imageResource.size > 1
        // Side padding of 30% of screen width on each side (120dp on a 400dp screen) keeps the
        // current page centred and leaves room for its neighbours.
        val contentPadding = if (actualCount > 1) {
            PaddingValues(start = screenWidth * 0.3f, end = screenWidth * 0.3f)
        } else {
            PaddingValues(0.dp)
        }
        // Negative spacing of a quarter of the screen (minus 100dp on a 400dp screen) pulls
        // neighbouring pages under the centre card so that they overlap.
        val pageSpacing = if (actualCount > 1) (-screenWidth) * 0.25f else 0.dp
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (actualCount > 1) {
                        // Several images get 30% of the screen height. A single image gets 35%.
                        Modifier.height((LocalConfiguration.current.screenHeightDp * 0.3).dp)
                    } else {
                        Modifier.height((LocalConfiguration.current.screenHeightDp * 0.35).dp)
                    }
                )
                .padding(horizontal = 20.dp),
            contentPadding = contentPadding,
            pageSpacing = pageSpacing,
            userScrollEnabled = userScrollEnabled,
            key = { it }
        ) { page ->
            val actualIndex = page % actualCount
            // Distance in whole pages from the current page. It ignores the fractional swipe
            // position, so the transforms change in steps when currentPage changes.
            val pageOffset = (page - pagerState.currentPage).toFloat()
            val absOffset = abs(pageOffset)
            // The centre card gets 0.9, its neighbours 0.8, and pages two away 0.6. The 0.1 floor
            // only affects the centre card, whose distance is 0.
            val scale = 1f - (absOffset * 0.2f).coerceAtLeast(0.1f)
            // The centre card draws on top at 1. Other pages get minus their distance, so nearer
            // pages draw over farther ones.
            val zIndex = if (pageOffset != 0f) -absOffset else 1f
            // Pages left of centre move 20% of screen width per step and pages to the right move
            // 35%. On a 400dp screen the left neighbour shifts by -80dp and the right neighbour by
            // +140dp.
            val shift = screenWidth.value * (if (pageOffset < 0f) 0.2f else 0.35f)
            val tilt = -6f
            Card(
                modifier = Modifier
                    .then(
                        if (actualCount == 1) {
                            Modifier.wrapContentWidth().wrapContentHeight()
                        } else {
                            Modifier.width(itemWidth * scale).height(itemHeight * scale)
                        }
                    )
                    .graphicsLayer {
                        // A single image gets no offset, rotation or shadow, and its card wraps
                        // the image with zero elevation.
                        if (actualCount > 1) {
                            translationX = pageOffset * shift.dp.toPx()
                            // Distance times -6 degrees: the left neighbour turns +6 and the right
                            // neighbour -6.
                            rotationZ = pageOffset * tilt
                            shadowElevation = 5f
                        }
                    }
                    .zIndex(zIndex),
                shape = RoundedCornerShape(5.dp),
                colors = CardColors(Color.White, Color.White, Color.White, Color.White),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = (if (actualCount > 1) 4 else 0).dp
                )
            ) {
                // page % count maps each virtual page back to a list entry. For example, page 500
                // with 6 images shows index 2.
                AsyncImage(
                    model = imageResource[actualIndex],
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}


fun buildPriceText(
    plan: PlansItem?, color: Color
): AnnotatedString = buildAnnotatedString {

    // Only digits and dots are kept before parsing, so "1,499.00" becomes 1499.0. A null plan or a
    // string that still fails to parse counts as 0.0.
    val basePrice = plan?.basePrice?.replace(Regex("[^0-9.]"), "")?.toDoubleOrNull() ?: 0.0
    val finalPrice = plan?.priceFormatted?.replace(Regex("[^0-9.]"), "")?.toDoubleOrNull() ?: 0.0

    append("Subscribe for ")


    // The struck-through original price appears only when the base price parses above the final
    // price. A missing or unparsable base price therefore hides it.
    if (basePrice > finalPrice && basePrice > 0.0) {
        withStyle(
            style = SpanStyle(color = Color.Gray, textDecoration = TextDecoration.LineThrough)
        ) {
            // The raw base string is shown, with its original formatting, rather than the parsed
            // number.
            append("${plan?.basePrice} ")
        }
    }


    withStyle(
        style = SpanStyle(
            color = color,
            fontWeight = FontWeight.Bold
        )
    ) {
        // The trailing spaces give text such as "Subscribe for 1,499 999 /year". With a null plan
        // only the period remains after the prefix.
        append("${plan?.priceFormatted ?: ""} ")
    }

    // Duration 2 reads as month and 5 as 6 months. Every other value, null included, reads as
    // year.
    val period = when (plan?.duration) {
        2 -> "month"
        5 -> "6 months"
        else -> "year"
    }

    append("/$period")
}


/**
 * Runs on the login screen's result. When dbHelper is null, the user id, unique id and country are
 * sent as empty strings.
 */
private fun onPurchaseResult(
    context: Context,
    viewModel: NudgeViewModel,
    dbHelper: MagazineDatabase?,
    selectedPlan: MutableState<PlansItem?>,
    result: ActivityResult
) {
    // Only result code 111 from the login screen, with a plan selected, places an order. Any other
    // result does nothing.
    if (result.resultCode == 111 && selectedPlan.value != null) {

        // ANDROID_ID serves as both the request's device id and the Device's device id.
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        val request = InitPlaceOrderRequest()
        request.deviceId = deviceId
        request.sku = selectedPlan.value?.baseSku?.android ?: ""
        // getUserDetails is called once for each field it feeds, so the user id, unique id and
        // country come from three separate lookups.
        request.userId = dbHelper?.getUserDetails()?.userID ?: ""
        request.userUniqueId = dbHelper?.getUserDetails()?.uuID ?: ""
        request.type = "gold"
        request.app = "evrorex"
        request.duration = selectedPlan.value?.duration?.toString() ?: "0"
        request.abtesting = ""
        // The referrer is copied as stored, possibly empty. referrerId comes from another
        // preference file and is set only when non-empty, so otherwise the request keeps its
        // default.
        request.referrer =
            context.getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_api", "")
        context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE).getString("usr_ref", "")
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                request.referrerId = it
            }

        request.googleId =
            UserPrefs.getInstance(context).getStringWithDefault("googleId", "")
        request.paymentOption = "Debit Card"
        request.packageName = "com.talvarex.evrorex"
        // Epoch time in seconds, sent as a string.
        request.timeStamp = (System.currentTimeMillis() / 1000).toString()
        // Falls back to INR when no SKU currency has been stored.
        request.currency =
            UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "INR")
        request.amount = "0"
        val device = Device()

        device.deviceId = deviceId

        device.deviceName = Build.MANUFACTURER + " " + Build.MODEL
        device.country = dbHelper?.getUserDetails()?.country_Code ?: ""
        device.os = "Android"
        device.osVersion = Build.VERSION.RELEASE
        device.appVersion = "8.70.0"
        device.appVersionCode = "860331"
        request.device = device
        request.token = UserPrefs.getInstance(context).getUserTokenFrom(context)

        // The screen starts the store flow only after the view model's state carries an
        // initOrderResponse. The effect keyed on that response handles this.
        viewModel.placeOrder(
            request
        )
        // Tracked right after placeOrder is called, with empty extra arguments, whatever the
        // order's later outcome.
        EventTracker().trackPurchaseInitiated(
            request, "", ""
        )

    }
}

/**
 * Only ActivityNotFoundException is caught, and it becomes a short toast. Any other exception from
 * startActivity propagates to the caller.
 */
fun openUrlInBrowser(context: Context, url: String) {

    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            // The intent is left unrestricted to any package, so the system may pick any activity
            // able to view a browsable URL.
            setPackage(null)
        }
        context.startActivity(intent)
    } catch (exception: ActivityNotFoundException) {
        Toast.makeText(context, "No browser found to open link", Toast.LENGTH_SHORT).show()
    }

}

/**
 * Returns a remembered click action for the caller to invoke. The action is rebuilt when the user
 * record, context or launcher changes.
 */
@Composable
fun rememberLoginFlowLauncher(
    data: UserDetails?, onResult: (ActivityResult) -> Unit
): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(), onResult = onResult
    )

    return remember(
        data, context, launcher
    ) {
        {
            // Login opens when there is no user record, when the user id is null or empty, or when
            // the record has a unique id and AppUtils.isGuestPurchaseUser returns true. Otherwise
            // the action returns without launching, and onResult is never called.
            if (data == null || data.userID.isNullOrEmpty() || (data.uuID != null && AppUtils.isGuestPurchaseUser(
                    context, data
                ))
            ) {
                val intent = Intent(context, LoginNewActivity::class.java)
                // This extra marks the launch as coming from the nudge. Whatever result
                // LoginNewActivity sets is delivered to onResult.
                intent.putExtra("fromNudge", true)
                launcher.launch(intent)
            }
        }
    }
}
