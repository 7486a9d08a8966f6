/*
 * Builds the scrollable body of the plans page as Compose content. invoke hands the stored
 * constructor values to drawPlanBody, which picks a layout by screen size and then adds an
 * optional coupon entry and a legal notice with two tappable links. On large screens the plan
 * items sit in a card laid over a background image, whose gradient fades into the card's colour.
 * On other screens the items are drawn straight into the column. A coupon submission goes through
 * onCouponEntered, which clears couponState on success before reporting to the PurchaseCallback.
 * Each link handler records a tracking event and then opens WebPageActivity with that page's
 * address.
 */
package app.explore

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH30
import com.talvarex.evrorex.compose.components.MultiClickableText
import com.talvarex.evrorex.newstoryreader.isLargeScreen
import com.talvarex.evrorex.pdf.WebPageActivity
import com.talvarex.evrorex.utils.ComposeStateHolder
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.PurchaseCallback
import com.talvarex.evrorex.utils.currentTab
import app.coupon.CouponItem
import app.tier.UrlConfig
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds the page inputs so one instance can be passed to a Scaffold as its content. couponState is
 * shared between the plan items and the coupon handler.
 */
internal class ExplorePlanBody(
    private val planItems: ArrayList<Any>,
    private val couponState: MutableState<String>,
    private val couponHolder: ComposeStateHolder?,
    private val purchaseCallback: PurchaseCallback,
    private val activity: Activity?
) {

    // The Scaffold content; the compiler skips it while paddingValues is unchanged.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        drawPlanBody(
            paddingValues,
            this.planItems,
            this.couponState,
            this.couponHolder,
            this.purchaseCallback,
            this.activity
        )
    }

    /**
     * Draws from top to bottom: the plan items (in a card or plain), the optional coupon input, a
     * 30 dp spacer and the payment notice.
     */
    @Composable
    private fun drawPlanBody(
        paddingValues: PaddingValues,
        planItems: ArrayList<Any>,
        couponState: MutableState<String>,
        couponHolder: ComposeStateHolder?,
        purchaseCallback: PurchaseCallback,
        activity: Activity?
    ) {
        val modifier = Modifier
        // padding(paddingValues) comes before fillMaxSize, so the Scaffold insets are applied
        // before the column fills. verticalScroll comes last, so the coupon input and notice
        // scroll together with the plan items.
        val columnModifier = modifier.padding(paddingValues).fillMaxSize().verticalScroll(rememberScrollState())

        // Scrollable column holding the whole plan page
        Column(columnModifier) {
            // Both branches call drawExplorePlanItems with the same items and couponState. Only
            // the background image and the card around the items differ.
            if (isLargeScreen()) {
                // Outer box: background image with the card on top
                Box(modifier) {
                    // Inner box: background image and gradient overlay
                    Box(modifier) {
                        val backgroundPainter = painterResource(R.drawable.bg_explore_plan)
                        // FillWidth scales the image to the box width and keeps its aspect ratio,
                        // so the image height follows the screen width.
                        val contentScale = ContentScale.FillWidth
                        Image(
                            backgroundPainter,
                            null,
                            modifier.fillMaxWidth(),
                            contentScale = contentScale
                        )
                        // The 300 dp strip is pinned to the bottom of the image box. It runs from
                        // transparent to the card's colour, so the image fades into the colour the
                        // card uses.
                        Box(
                            modifier.fillMaxWidth().height(300.dp).align(Alignment.BottomCenter).background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, colorResource(R.color.bookmarkItemBg))
                                )
                            )
                        )
                    }
                    // The card takes 70% of the width and is centred at the top. The 80 dp top
                    // padding lowers it onto the image, and the 24 dp start padding narrows it
                    // from the left within that 70%.
                    val cardModifier = modifier.fillMaxWidth(0.7f).align(Alignment.TopCenter)
                        .padding(start = 24.dp, top = 80.dp)
                    // This is the same colour resource that ends the gradient, so the card blends
                    // with the bottom of the image.
                    val cardBackground = colorResource(R.color.bookmarkItemBg)
                    Card(
                        cardModifier,
                        colors = CardDefaults.cardColors(containerColor = cardBackground),
                        elevation = CardDefaults.cardElevation(defaultElevation = 7.dp)
                    ) {
                        CardListContent(planItems, couponState)
                    }
                }
            } else {
                // On other screens there is no image or card, and the items sit directly in the
                // scrolling column.
                drawExplorePlanItems(planItems, couponState)
            }

            // The spacer and coupon input appear only with a couponHolder.
            if (couponHolder != null) {
                // SpacerH10 keeps the coupon input 10 dp below the plan items.
                SpacerH10()
                // The lambda is rebuilt only when purchaseCallback changes; otherwise the stored
                // lambda is reused, along with the couponState it captured.
                val onCouponSubmit = remember(purchaseCallback) {
                    { applied: Boolean, enteredCoupon: String ->
                        onCouponEntered(couponState, purchaseCallback, applied, enteredCoupon)
                    }
                }
                // The submit lambda takes an applied flag and the entered text, matching the
                // parameters of onCouponEntered.
                CouponItem(couponHolder, onCouponSubmit)
            }
            SpacerH30()

            val paymentNotice = stringResource(R.string.if_you_choose_to_purchase_payment_will_be_charged)
            val noticeFontSize = 12.sp

            val privacyPolicyLabel = stringResource(R.string.privacy_policy)
            // Keyed on activity, so the same lambda instance is reused across recompositions until
            // the activity changes. As a result, the link map passed below keeps equal values.
            val openPrivacyPolicyClick = remember(activity) { { openPrivacyPolicy(activity) } }
            val privacyPolicyLink = Pair(privacyPolicyLabel, openPrivacyPolicyClick)

            val termsOfUseLabel = stringResource(R.string.terms_of_use)
            val openTermsClick = remember(activity) { { openTermsOfUse(activity) } }

            // The map keys are the link labels and the values are their click handlers. mapOf
            // keeps insertion order, so privacy policy comes first and terms of use second.
            MultiClickableText(
                paymentNotice,
                noticeFontSize,
                mapOf(privacyPolicyLink, Pair(termsOfUseLabel, openTermsClick)),
                TextAlign.Center,
                modifier.padding(horizontal = 10.dp)
            )
        }
    }

    /**
     * On success, couponState is reset to empty before the callback runs, so the callback sees it
     * already cleared. On failure the entered state is kept. In both cases the callback receives
     * the flag and the text entered.
     */
    private fun onCouponEntered(
        couponState: MutableState<String>,
        callback: PurchaseCallback,
        applied: Boolean,
        enteredCoupon: String
    ) {
        if (applied) {
            couponState.value = ""
        }
        callback.onResult(applied, enteredCoupon)
    }

    /**
     * The event is tracked before the intent is built, with currentTab as referrer; the page
     * link goes in the "url" extra.
     */
    private fun openTermsOfUse(activity: Activity?) {
        // The link is read before tracking, but it is used only if an activity is present.
        val termsOfUseLink = UrlConfig.links.termsOfUseUrl()
        val eventMap = HashMap<String, String?>()
        eventMap.put("interaction_type", "action")
        eventMap.put("action", "Terms and conditions")
        eventMap.put("ui_type", "fullscreen")
        eventMap.put("feature_type", "plans_page")
        eventMap.put("referrer", currentTab)
        // A new EventTracker is created on each tap. The event is sent even when activity is null,
        // so a tap is counted even if no page opens.
        EventTracker().trackEvent(eventMap)

        if (activity == null) return
        // The intent is built from the application context but started from the activity.
        val webPageActivity = Intent(activity.applicationContext, WebPageActivity::class.java)
            .putExtra("url", termsOfUseLink)
        activity?.startActivity(webPageActivity)
    }

    private fun openPrivacyPolicy(activity: Activity?) {
        // Follows the same steps as openTermsOfUse, using the privacy policy link and the "Privacy
        // Policy" action name.
        val privacyPolicyLink = UrlConfig.links.privacyPolicyUrl()
        val eventMap = HashMap<String, String?>()
        eventMap.put("interaction_type", "action")
        eventMap.put("action", "Privacy Policy")
        eventMap.put("ui_type", "fullscreen")
        eventMap.put("feature_type", "plans_page")
        eventMap.put("referrer", currentTab)
        EventTracker().trackEvent(eventMap)

        if (activity == null) return
        val webPageActivity = Intent(activity.applicationContext, WebPageActivity::class.java)
            .putExtra("url", privacyPolicyLink)
        activity?.startActivity(webPageActivity)
    }

    /**
     * Card body for large screens: the same plan items as the narrow layout, followed by
     * SpacerH10.
     */
    @Composable
    private fun ColumnScope.CardListContent(
        items: ArrayList<Any>,
        couponState: MutableState<String>
    ) {
        // Runs inside the card's ColumnScope, so the items stack vertically inside the card. The
        // trailing spacer adds room at the card's bottom edge.
        drawExplorePlanItems(items, couponState)
        SpacerH10()
    }
}
