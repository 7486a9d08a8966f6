/*
 * Shows a subscription offer in a modal bottom sheet and turns a plan choice into a checkout.
 * SubscriptionNudgeScreen reads the plans from the first nudge campaign and has PlanPriceManager
 * fill in store prices. It then hands the plans, the selected-plan state and a login launcher to
 * the sheet content. When the login screen returns result code 111, an order request is built from
 * device, user and preference data and sent through the view model. Once the view model's state
 * carries an init-order response, the purchase flow is launched and the sheet closes; helpers
 * build the price label, the policy links, feature rows, a tilted looping carousel and a browser
 * launch.
 */
package com.talvarex.evrorex.presentation.ui.nudges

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
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.PlansItem
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.presentation.nudges.NudgeViewModel
import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceCallback
import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.UserPrefs
import com.evrorex.googleinapp.billing.models.Device
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import app.database.MagazineDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppTheme
import kotlin.math.abs

/**
 * Six image addresses used by SubscriptionNudgeScreen: their count sets the page count of its
 * pager and the wrap-around point of centerIndex.
 */
private val carouselImages = listOf(
    "https://files.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.example/resize/magazine/1523352681/1754905878/view/1.jpg",
    "https://files.example/resize/magazine/1523352681/1754905878/view/1.jpg"
)

/**
 * Renders the purchase notice followed by two tappable links; each link's text is wrapped in a
 * string annotation so that a tap offset can be mapped back to the link it hit.
 */
@Composable
fun TermsAndConditionsText(
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit
) {
    val blueColor = colorResource(R.color.new_blue)
    val text = buildAnnotatedString {
        // The purchase sentence comes from resources and gets a trailing space so it does not run
        // into the first link.
        append(stringResource(R.string.if_you_choose_to_purchase_payment_will_be_charged)+" ")

        // The PRIVACY annotation covers exactly the characters appended before the matching pop(),
        // which is the range the click handler tests.
        pushStringAnnotation("PRIVACY", "privacy")
        withStyle(
            SpanStyle(
                color = blueColor,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append("Privacy Policy")
        }
        // pop() closes the annotation; without it, the text that follows would also carry the
        // PRIVACY tag, so a tap on the terms link would fire both callbacks.
        pop()

        append(" & ")

        pushStringAnnotation("TERMS", "terms")
        withStyle(
            SpanStyle(
                color = blueColor,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append("Terms of Use")
        }
        pop()
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        contentAlignment = Alignment.Center
    ) {
        // ClickableText passes the tapped character offset, and annotations are looked up at that
        // single offset, so taps on the plain sentence or on " & " match neither tag and do
        // nothing.
        ClickableText(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp),
            style = TextStyle(
                color = Color.Gray,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            ),
            onClick = { offset ->
                text.getStringAnnotations("PRIVACY", offset, offset).firstOrNull()?.let {
                    onPrivacyClick()
                }
                text.getStringAnnotations("TERMS", offset, offset).firstOrNull()?.let {
                    // The two annotated ranges do not overlap, so at most one callback runs per
                    // tap.
                    onTermsClick()
                }
            }
        )
    }
}

/**
 * Draws one icon-and-label row. A non-empty icon string is loaded as a remote SVG; otherwise
 * iconRes is drawn, so a caller that passes no icon must supply a real drawable id.
 */
@Composable
fun FeatureItem(
    icon: String? = null,
    @DrawableRes iconRes: Int = 0,
    iconTint: Color = MaterialTheme.colorScheme.onSurface,
    text: String = ""
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (!icon.isNullOrEmpty()) {
            // The SvgDecoder factory lets Coil decode SVG data, and the crossfade softens the
            // change from empty to loaded image.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(icon)
                    .decoderFactory(SvgDecoder.Factory())
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
        } else {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
        // The last colour parameter colours the label text
        HindText(
            text = text,
            color = iconTint
        )
    }
}

/**
 * Shows images in a looping, overlapping pager in which the centred card is largest and upright,
 * while its neighbours shrink, tilt and slide under it. Looping comes from a large page count that
 * is pulled back to the middle near either end.
 */
@Composable
fun SlantedCarousel(imageResource: List<String>) {
    // With no images there is nothing to page, and the modulo by imageResource.size further down
    // could not be computed.
    if (imageResource.isEmpty()) return

    // Several images get 1000 virtual pages; a single image gets one page and no looping.
    val safeInfinite = if (imageResource.size > 1) 1000 else imageResource.size
    // Starting in the middle leaves room to swipe both ways; with six images, page 500 first shows
    // image 500 % 6 = 2.
    val CENTER_START_INDEX = safeInfinite / 2

    val pagerState = rememberPagerState(
        initialPage = CENTER_START_INDEX,
        pageCount = { safeInfinite }
    )

    val scope = rememberCoroutineScope()

    // Auto-scroll carousel
    LaunchedEffect(pagerState, imageResource.size) {
        // This check runs once when the effect starts, and a single image never auto-scrolls. The
        // loop lasts until the pager state or the image count changes, which cancels the effect.
        if (pagerState.isScrollInProgress || imageResource.size <= 1) return@LaunchedEffect
        while (true) {
            delay(3000)
            // Each tick moves one page to the right. The animation runs in its own coroutine, so
            // the 3-second timer keeps counting while it plays.
            scope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        val configuration = LocalConfiguration.current
        // All card sizes, offsets and pager padding scale with the screen width in dp.
        val screenWidth: Dp = configuration.screenWidthDp.dp


        // Cards are 40% of the screen width and 1.2 times as tall as they are wide; for example,
        // 360dp gives 144dp by about 173dp before scaling.
        val itemWidthDp = screenWidth * 0.4f
        val cardHeight =  itemWidthDp*1.2f

        // Ensure page reset for infinite scroll
        LaunchedEffect(pagerState.currentPage) {

            val size = safeInfinite
            // Near either end, the pager jumps without animation to the middle page. With six
            // images and 1000 pages, this fires below page 6 or above page 994; a jump from page
            // 995 to page 500 changes the shown image from index 5 to index 2.
            if (pagerState.currentPage < imageResource.size ||
                pagerState.currentPage > size - imageResource.size
            ) {
                pagerState.scrollToPage(
                    safeInfinite / 2
                )
            }
        }

        // Side padding of 30% of the width on each side leaves room for the neighbours, and a
        // negative spacing of a quarter width makes them overlap the centre card. A single image
        // gets no padding, no spacing and no swiping.
        HorizontalPager(
            state = pagerState,
            contentPadding = if(imageResource.size>1){
                PaddingValues(
                    horizontal = screenWidth * 0.3f
                )
            }else{
                PaddingValues(0.dp)
            },
            pageSpacing = if (imageResource.size > 1) -screenWidth * 0.25f else 0.dp,
            userScrollEnabled = imageResource.size > 1,
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    if (imageResource.size > 1)
                        (LocalConfiguration.current.screenHeightDp * 0.3).dp
                    else
                        (LocalConfiguration.current.screenHeightDp * 0.35).dp
                )
                .padding(horizontal = 20.dp),

            key = { page -> page }
        ) { page ->
            val itemIndex = page % imageResource.size
            // pageOffset counts how many pages this page is from the current one: 0 for the
            // centre, -1 to the left, +1 to the right.
            val pageOffset = (page - pagerState.currentPage).toFloat()
            val absOffset = abs(pageOffset)

            // Scale drops by 0.2 per page of distance, but by no less than 0.1. The centre card
            // gets 0.9, direct neighbours 0.8 and pages two away 0.6.
            val scale = 1f - (absOffset * 0.2f).coerceAtLeast(0.1f)
            // The centred card is drawn above its neighbours
            val layerIndex = if (pageOffset == 0f) 1f else -absOffset
            // Pages on the left slide by 0.2 of the screen width value per page and those on the
            // right by 0.35, so the fan spreads further to the right.
            val translationFactor = if (pageOffset < 0f) {
                screenWidth.value * 0.2f
            } else {
                screenWidth.value * 0.35f
            }

            // A single image lets the card wrap its content; otherwise the card takes the scaled
            // width and height. All four card colours are transparent.
            Card(
                modifier = Modifier
                    .then(
                        if (imageResource.size == 1)
                            Modifier
                                .wrapContentWidth()
                                .wrapContentHeight()
                        else
                            Modifier
                                .width(itemWidthDp * scale)
                                .height(cardHeight * scale)
                    )
                    .graphicsLayer {
                        // The slide and tilt apply only when there are several images; a single
                        // image is drawn flat.
                        if (imageResource.size > 1) {
                            translationX = pageOffset * translationFactor
                            // A page one to the right rotates -6 degrees and one to the left +6
                            // degrees, while every card keeps a fixed 5-degree lean about the X
                            // axis.
                            rotationZ = pageOffset * -6f
                            rotationX = 5f
                        }
                    }
                    .zIndex(layerIndex),
                shape = RoundedCornerShape(5.dp),
                colors = CardColors(
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = if (imageResource.size > 1) 4.dp else 0.dp
                )
            ) {
                // The clip and the border share the same 4dp corner, so the image edges stay
                // inside the black outline.
                val modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(4.dp))
                    .border(
                        width = 0.5.dp,
                        color = Color.Black,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .background(Color.Transparent) // ensures inside is clear

                // Both branches build the same kind of request; the single-image branch reads
                // index 0, and the other reads the page's wrapped index.
                if (imageResource.size == 1) {
                    // Single image: show centered, fill the card
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(imageResource[0])
                            .crossfade(true)
                            .build(),
                        contentDescription = "Carousel image",
                        contentScale = ContentScale.Crop,
                        modifier = modifier
                    )
                } else {

                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(imageResource[itemIndex])
                            .crossfade(true)
                            .build(),
                        contentDescription = "Carousel image",
                        contentScale = ContentScale.Crop,
                        modifier = modifier
                    )
                }
            }
        }
    }
}


/**
 * Hosts the subscription bottom sheet and wires plan loading, login and order placement together.
 * An order is placed only after the login screen returns, and checkout opens only once the view
 * model reports an init-order response.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionNudgeScreen(
    bottomSheetState: SheetState,
    viewModel: NudgeViewModel,
    onDismissed: () -> Unit,
) {
    // This scope is used only to animate the sheet away on dismissal.
    val sheetScope = rememberCoroutineScope()
    val magazines = carouselImages
    // centerIndex starts at 1 and is advanced by a timer further down; isDragging pauses that
    // timer while it is true.
    val centerIndex = remember { mutableIntStateOf(1) }
    val isDragging = remember { mutableStateOf(false) }

    // Plans are read once from the first nudge campaign of the shared campaign response. Entries
    // that are null or have no Android base SKU are dropped, and the rest are sorted by duration,
    // shortest first, with null durations first. Any missing level yields an empty list.
    val buttonStateList = remember {
        mutableStateOf<List<PlansItem?>>(
            com.talvarex.evrorex.utils.campaignResponse
                ?.nudgeCampaigns
                ?.firstOrNull()
                ?.planDetails
                ?.plans
                ?.filterNot { it?.baseSku?.android.isNullOrEmpty() }
                ?.sortedBy { it?.duration }
                ?: emptyList()
        )
    }
    val context = LocalContext.current
    // The activity can be null; in that case the checkout effect further down does nothing.
    val activity = LocalActivity.current

    // ==============================HANDLE AUTO SCROLL============================
    val pagerState = rememberPagerState(
        initialPage = carouselImages.size / 2, // start in middle
        pageCount = { carouselImages.size }
    )
    // Moves the six-page pager forward every 3 seconds and wraps from the last page to the first,
    // e.g. page 5 goes to (5 + 1) % 6 = 0. It runs as long as the screen stays composed.
    LaunchedEffect(Unit) {
        while (true) {
            delay(3000) // auto-scroll every 3 sec
            val nextPage = (pagerState.currentPage + 1) % pagerState.pageCount
            pagerState.animateScrollToPage(nextPage)
        }
    }
    // Holds the plan whose SKU and duration go into the order request after login; the same state
    // object is passed to the sheet content.
    val selectedPlan = remember {
        mutableStateOf<PlansItem?>(null) // hoisted here
    }
    // Restarted whenever isDragging changes. While dragging, the effect exits at once; on release
    // the timer resumes, stepping centerIndex 2, 3, 4, 5, 0 through the six images.
    LaunchedEffect(isDragging.value) {
        if (isDragging.value) return@LaunchedEffect
        while (true) {
            delay(3000) // 3 sec interval scroll
            centerIndex.intValue = (centerIndex.intValue + 1) % magazines.size
        }
    }


    // A new database helper is built on each recomposition, and the effect is keyed on that
    // instance, so each new helper is opened once.
    val dbHelper = MagazineDatabase(context)
    LaunchedEffect(dbHelper) {
        dbHelper?.openDatabase()
    }

    // User details are read during composition and passed to the login launcher, which uses them
    // to decide whether login is needed.
    val userDetails = dbHelper.getUserDetails()

    // Receives the login screen's result. Only result code 111 leads on to an order; any other
    // result leaves the sheet as it is.
    val onLoginComplete: (result: ActivityResult) -> Unit = {
        if (it.resultCode == 111) {
            // The platform ANDROID_ID identifies the device both in the request and in its nested
            // Device object.
            val android_id = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val request = InitPlaceOrderRequest()
            request.deviceId = android_id
            // Missing plan data becomes an empty SKU and a duration of "0"; a plan with duration 5
            // is sent as "5".
            request.sku = selectedPlan.value?.baseSku?.android ?: ""
            request.userId = dbHelper?.getUserDetails()?.userID ?: ""
            request.userUniqueId = dbHelper?.getUserDetails()?.uuID ?: ""
            request.type = "gold"
            request.app = "evrorex"
            request.duration = (selectedPlan.value?.duration ?: 0).toString()
            request.abtesting = ""
            // The referrer text defaults to an empty string. The referral id is set only when
            // present; otherwise the request keeps its own default.
            val prefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE)
            val referrer = prefs.getString("referrer_api", "")
            request.referrer = referrer

            val referPref = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE)
            val referrerId = referPref.getString("usr_ref", "")
            if (!referrerId.isNullOrEmpty()) {
                request.referrerId = referrerId
            }
            val googleId = UserPrefs.getInstance(context).getStringWithDefault("googleId", "")
            request.googleId = googleId
            request.paymentOption = "Debit Card"
            request.packageName = "com.talvarex.evrorex"
            // The timestamp is in whole seconds, so 12,345 ms gives "12".
            val timestamp = System.currentTimeMillis() / 1000
            request.timeStamp = timestamp.toString()
            // The currency falls back to INR when no store currency has been saved.
            val currency = UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "INR")
            request.currency = currency
            request.amount = "0" // price
            // Device details describe the handset maker and model, the OS release and the app
            // build.
            val device = Device()
            device.deviceId = android_id
            device.deviceName = Build.MANUFACTURER + " " + Build.MODEL
            device.country = dbHelper?.getUserDetails()?.country_Code ?: ""
            device.os = "Android"
            device.osVersion = Build.VERSION.RELEASE
            device.appVersion = "8.66.2"
            device.appVersionCode = "860202"
            request.device = device
            val token = UserPrefs.getInstance(context).getUserTokenFrom(context)
            request.token = token
            // make API call
            viewModel.placeOrder(request)
            // Purchase initiation is tracked right after the order call, with an empty category
            // id.
            val categoryId: String? = ""
            EventTracker().trackPurchaseInitiated(request, "", categoryId)
        }
    }
    // Calling launchLogin opens the login screen only when login is needed; otherwise it does
    // nothing and onLoginComplete does not run.
    val launchLogin =
        rememberLoginFlowLauncher(
            details = userDetails,
            onResult = onLoginComplete
        )


    // The initOrderResponse in this state drives the checkout effect further down.
    val initOrderState = viewModel
        .state
        .collectAsState()       // Store the flow as state
    val buttonState = remember { mutableStateOf(false) }
    // Listen for offer expiry broadcasts while the screen is shown
    DisposableEffect(Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter("offerExpiry"))
        // Unregistering on dispose limits the registration to the time the screen stays in
        // composition.
        onDispose { LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver) }
    }

    // Open the checkout once the order has been initialised
    LaunchedEffect(initOrderState.value.initOrderResponse) {
        // The response is destructured into the order request and the store response that the
        // purchase flow takes. Without an activity nothing happens, and the state is kept.
        initOrderState.value.initOrderResponse?.let { (request, response) ->
            if (activity != null) {
                PlanPriceManager.launchPurchaseFlow(activity, request, response)
                // Clearing the response before dismissing stops this effect from launching
                // checkout again for the same order.
                viewModel.resetInitOrder()
                onDismissed()
            }
        }
    }
    //----------------------------------------Initialization of required data----------------------------------------
    LaunchedEffect(Unit) {
        // The loaded prices are written into the plans, so the buttons show them
        PlanPriceManager.startBilling(context, PlanPriceCallback(buttonStateList))
    }


    AppTheme {
        // The sheet container is transparent, so any background comes from the content.
        ModalBottomSheet(
            sheetState = bottomSheetState,
            containerColor = Color.Transparent,
            onDismissRequest = {
                sheetScope.launch {
                    // hide() animates the sheet away in the coroutine, while onDismissed runs at
                    // once without waiting for the animation.
                    bottomSheetState.hide()
                }
                onDismissed()
            },
        ) {
            // The sheet body comes from ModalSheetContentComposable, built from the dismiss
            // callback, view model, plan list, context, database helper, login launcher and
            // selected plan. Its Content() is called in that object's scope.
            with(ModalSheetContentComposable(
                onDismissed,
                viewModel,
                buttonStateList,
                context,
                dbHelper,
                launchLogin,
                selectedPlan
            )) { Content() }
        }

        // Clearing the init-order state when the sheet leaves composition keeps an old response
        // from triggering checkout the next time it is shown.
        DisposableEffect(Unit) {
            onDispose {
                viewModel.resetInitOrder()
            }
        }
    }
}

/**
 * Builds the subscribe button label. For a base price of $19.99 and an offer price of $9.99, 19.99
 * > 9.99, so the label reads "Subscribe for $19.99 $9.99 /year" with the first price struck
 * through, when the duration is neither 2 nor 5.
 */
fun buildSubscribeText(plan: PlansItem?, priceColor: Color): AnnotatedString {
    // Prices are parsed by stripping everything but digits and dots. Text that still does not
    // parse, such as "1.299.00", or a null plan counts as 0.0, which hides the struck-through
    // price.
    val basePrice = plan?.basePrice
        ?.let { Regex("[^0-9.]").replace(it, "") }
        ?.toDoubleOrNull() ?: 0.0
    val offerPrice = plan?.priceFormatted
        ?.let { Regex("[^0-9.]").replace(it, "") }
        ?.toDoubleOrNull() ?: 0.0
    return buildAnnotatedString {
        append("Subscribe for ")
        // Show the struck-through base price only when there is a discount
        if (basePrice > offerPrice && basePrice > 0.0) {
            withStyle(
                SpanStyle(
                    color = Color.LightGray,
                    textDecoration = TextDecoration.LineThrough
                )
            ) {
                append("${plan?.basePrice} ")
            }
        }
        // The offer price is always shown bold in priceColor, even when there is no discount; a
        // null price appends only the space.
        withStyle(SpanStyle(color = priceColor, fontWeight = FontWeight.Bold)) {
            append("${plan?.priceFormatted ?: ""} ")
        }
        // Duration codes map to periods: 2 is month, 5 is six months, and every other value,
        // including null, is year.
        val period = when (plan?.duration) {
            2 -> "month"
            5 -> "6 months"
            else -> "year"
        }
        // The slash follows the price's trailing space, e.g. "$9.99 /month".
        append("/$period")
    }
}

/**
 * Opens a link in any app that handles browsable views and shows a toast when no such app is
 * installed.
 */
fun openUrl(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // BROWSABLE limits the match to activities that accept links from a browser, and
        // setPackage(null) leaves the choice of app open.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.setPackage(null)
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Only ActivityNotFoundException is caught; other exceptions from startActivity reach the
        // caller.
        Toast.makeText(context, "No browser found to open link", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Registers an activity-result launcher for the login screen and returns a lambda that starts
 * login when needed; results go to onResult. The launcher is created during composition, so this
 * must be called from a composable before any tap.
 */
@Composable
fun rememberLoginFlowLauncher(
    details: UserDetails?,
    onResult: (ActivityResult) -> Unit
): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = onResult
    )
    // The returned lambda captures details as passed in, so newer user details take effect only
    // after recomposition calls this again.
    return {
        // Ask for login when there is no signed-in user or the session needs it
        if (details == null || details.userID.isNullOrEmpty() ||
            (details.uuID != null && AppUtils.isGuestPurchaseUser(context, details))
        ) {
            val intent = Intent(context, LoginNewActivity::class.java)
            // The fromNudge extra is set to true for LoginNewActivity to read.
            intent.putExtra("fromNudge", true)
            launcher.launch(intent)
        }
    }
}
